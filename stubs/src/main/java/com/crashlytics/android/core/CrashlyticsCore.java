package com.crashlytics.android.core;

/**
 * Stand-in for Crashlytics' core kit (not served by any registry): a plain stand-in with only
 * the builder the app calls.
 */
public class CrashlyticsCore {

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
