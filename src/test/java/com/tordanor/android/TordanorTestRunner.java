package com.tordanor.android;

import com.tordanor.stubs.server.TordanorServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's tests and start: starts the server replacement (stubs/server) once
 * on a free loopback port and points the app at it, before Robolectric creates the application.
 * The server replacement and this runner stay outside Robolectric's sandbox, so a test reaches the same server
 * through startServer(). The device is a phone unless a test's @Config(qualifiers = "television") makes it a TV box.
 */
public class TordanorTestRunner extends RobolectricTestRunner {

    private static TordanorServer server;

    public TordanorTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    /**
     * The server package and this runner are kept out of Robolectric's class loader, so the static
     * server field is one instance shared by the runner and every test's sandbox. A sandboxed copy
     * of the class would hold its own null field and start a second server.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.tordanor.stubs.server")
                .doNotAcquireClass(TordanorTestRunner.class)
                .build();
    }

    /**
     * Synchronized, and starts the server only once per process. Port 0 lets the system pick a
     * free port.
     */
    public static synchronized TordanorServer startServer() {
        if (server == null) {
            server = TordanorServer.start(0);
            // These properties must be set before Robolectric creates the application, which is
            // why the constructor calls this.
            System.setProperty("tordanor.server.url", server.url());
            System.setProperty("tordanor.weather.url", server.url() + "/data/2.5/");
        }
        return server;
    }
}
