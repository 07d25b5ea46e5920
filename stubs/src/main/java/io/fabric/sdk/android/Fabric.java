package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (not served by any registry): a plain stand-in that lets the app's
 * crash-logger set-up run. It keeps the kits it was started with and sends nothing anywhere.
 */
public class Fabric {

    private static Crashlytics[] kits = new Crashlytics[0];

    public static void with(Context context, Crashlytics... crashlytics) {
        kits = crashlytics;
    }
}
