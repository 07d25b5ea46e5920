package com.tordanor.android.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The auth code a phone sends with its login: the time it was made and a SHA-256 digest of serial, MAC and that time.
 */
public class AuthUtil {

    private static final String AUTH_CODE_DIVIDER = ".";

    public static String getAuthCode(String serialNumber, String macAddress, long timeMillis) {
        String data = serialNumber + ":" + macAddress + ":" + timeMillis;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return timeMillis + AUTH_CODE_DIVIDER + builder;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
