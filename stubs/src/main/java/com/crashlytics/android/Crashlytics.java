package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Crashlytics (not served by any registry): a plain stand-in that lets the app's
 * crash logging run. Log lines and exceptions go to Android's log, custom keys are kept in memory;
 * nothing is sent anywhere.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void setString(String key, String value) {
        KEYS.put(key, String.valueOf(value));
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
