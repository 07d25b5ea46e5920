package com.tordanor.android.core.network;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A phone's login through RequestEngine against a server on the loopback: the request it sends and what it makes of the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestEngineLoginTest {

    private HttpServer server;
    private final AtomicReference<String> requestPath = new AtomicReference<>();
    private final AtomicReference<String> requestBody = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestPath.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                requestBody.set(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
            }
            byte[] answer = ("{\"status\":\"OK\",\"payload\":{\"accountNumber\":\"1001\",\"subscriberName\":\"Ann\","
                    + "\"timezone\":\"Europe/Berlin\",\"tvEnabled\":\"true\",\"libEnabled\":true,\"profileId\":7}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        Field engine = RequestEngine.class.getDeclaredField("engine");
        engine.setAccessible(true);
        engine.set(null, null);
    }

    @Test
    public void phoneLoginPostsDeviceDataAndReadsTheAccount() throws Exception {
        String serverUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        RequestEngine engine = RequestEngine.getInstance(app(serverUrl));

        LoginData loginData = new LoginData();
        loginData.setSerialNumber("SERIAL42");
        loginData.setMacAddress("02:00:00:00:00:01");

        final AtomicReference<UserData> userData = new AtomicReference<>();
        final AtomicReference<Object> failure = new AtomicReference<>();
        engine.doLogin(false, loginData, new RetrofitMigrationCallback<UserData>() {
            @Override
            public void success(UserData responseData, Response response) {
                userData.set(responseData);
            }

            @Override
            public void failure(Throwable throwable, Response response) {
                failure.set(throwable != null ? throwable : response);
            }
        });

        long end = System.currentTimeMillis() + 10000;
        while (userData.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNull(failure.get());
        assertEquals("POST /android/auth", requestPath.get());
        assertTrue(requestBody.get().contains("\"serialNumber\":\"SERIAL42\""));
        assertNotNull(userData.get());
        assertEquals("1001", userData.get().getAccountNumber());
        assertEquals(Integer.valueOf(7), userData.get().getProfileId());
        assertTrue(userData.get().isLibEnabled());
        assertTrue(engine.getCookieStr().contains("JSESSIONID"));
    }

    /**
     * The app as RequestEngine sees it: the server's address, a trusted certificate, the Android context.
     */
    private static AppTordanor app(final String serverUrl) {
        final Application application = RuntimeEnvironment.getApplication();
        return (AppTordanor) Proxy.newProxyInstance(AppTordanor.class.getClassLoader(), new Class<?>[]{AppTordanor.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getServerUrl":
                            return serverUrl;
                        case "getCertificate":
                            return application.getResources().openRawResource(com.tordanor.android.R.raw.lets_encrypt_x3_cross_signed);
                        case "getAppContext":
                            return application;
                        case "isDebug":
                            return false;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
