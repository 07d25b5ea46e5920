/*
 * Keeps a static list of device models with known issues, read by UtilsCore.getDevicesIssues, and
 * handles the issues it reports by writing one crash-log line per issue with the manufacturer and
 * model.
 */
package com.tordanor.android.core.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.qatools.QAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Device models with known issues ({@link UtilsCore#getDevicesIssues}) and what the app does about them.
 */
public class MagicDevicesUtils {

    private static final String AMAZON_MANUFACTURER = "Amazon";

    private static final List<DeviceModelInFo> KNOWN_DEVICES = new ArrayList<>();

    /**
     * Package-private and read-only, so callers outside the list's owner cannot change it.
     */
    static List<DeviceModelInFo> getKnownDevices() {
        return Collections.unmodifiableList(KNOWN_DEVICES);
    }

    public static boolean isAmazon() {
        // Case-insensitive, so "amazon" and "AMAZON" both match.
        return AMAZON_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Null or empty sets are a no-op.
     */
    public static void handleIssues(Context context, @Nullable Set<String> issues) {
        if (issues == null || issues.isEmpty()) {
            return;
        }
        for (String issue : issues) {
            QAUtils.CrashLoggerUtils.log("MagicDevicesUtils: device issue " + issue + " on " + Build.MANUFACTURER + " " + Build.MODEL);
        }
    }
}
