package com.tordanor.android;

import com.tordanor.stubs.server.TordanorServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runner of the app's tests and start: starts the server replacement (stubs/server) once
 * on a free loopback port and points the app at it, before Robolectric creates the application.
 * The device is a phone unless a test's @Config(qualifiers = "television") makes it a TV box.
 */
public class TordanorTestRunner extends RobolectricTestRunner {

    private static TordanorServer server;

    public TordanorTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    public static synchronized TordanorServer startServer() {
        if (server == null) {
            server = TordanorServer.start(0);
            System.setProperty("tordanor.server.url", server.url());
            System.setProperty("tordanor.weather.url", server.url() + "/data/2.5/");
        }
        return server;
    }
}
