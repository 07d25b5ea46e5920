package com.tordanor.android;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * rx (the 1.1.6 copy in the app's libs) asks for android.os.Build$VERSION through the system class loader.
 * Under Robolectric that is the test classpath's raw android-all, whose Build cannot initialise off the
 * sandbox (its SystemProperties natives are only bound for the sandbox's instrumented classes; conscrypt has
 * already tried and left the class failed), so rx's class initialiser throws NoClassDefFoundError.
 * This shadow reads SDK_INT from the sandbox's Build, the Android framework the app runs on, as rx does on a device.
 * Registered in robolectric.properties (shadows=), which also makes Robolectric instrument the class.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
