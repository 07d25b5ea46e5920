package com.tordanor.android;

import com.tordanor.stubs.server.TordanorServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric runner of the app's tests and start: starts the server replacement (stubs/server) once
 * on a free loopback port and points the app at it, before Robolectric creates the application.
 * The device is a phone unless -Dtordanor.device=tv (UI mode television) or a test's own @Config says.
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

    @Override
    protected Config buildGlobalConfig() {
        boolean tv = "tv".equals(System.getProperty("tordanor.device"));
        return new Config.Builder().setQualifiers(tv ? "television" : "").build();
    }
}
