package com.tordanor.android;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** What the app's server replacement holds after a job, asked over HTTP as another device of the account. */
public final class ServerCalls {

    private ServerCalls() {
    }

    /**
     * Signs a device in (POST {deviceType}/auth with its LoginData) and answers the api at path in that session:
     * GET when body is null, else POST of body.
     */
    public static JsonNode ask(String deviceType, String login, String path, String body) {
        try {
            // The server's base URL comes from a system property, with no fallback.
            String server = System.getProperty("tordanor.server.url");
            // The login body is never null, so auth is always a POST.
            HttpURLConnection auth = call(server + "/" + deviceType + "/auth", null, login);
            // Only the name=value part of the first Set-Cookie header is kept; for example
            // "SID=abc; Path=/" becomes "SID=abc". The auth reply must set a cookie.
            String cookie = auth.getHeaderField("Set-Cookie").split(";")[0];
            // The auth reply's body is closed without being read, since only its cookie is used.
            auth.getInputStream().close();
            try (InputStream in = call(server + "/" + path, cookie, body).getInputStream()) {
                return new ObjectMapper().readTree(in);
            }
        } catch (IOException e) {
            // I/O failures become test failures, and the callers declare no checked exception.
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection call(String url, String cookie, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // With no body, the request keeps HttpURLConnection's default GET.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the reply. Any status other than 200
        // fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return c;
    }
}
