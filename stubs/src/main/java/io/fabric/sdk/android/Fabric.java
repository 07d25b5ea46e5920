package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (not served by any registry): a plain stand-in that lets the app's
 * crash-logger set-up run. It sends nothing anywhere.
 */
public class Fabric {

    public static void with(Context context, Crashlytics... crashlytics) {
    }
}
