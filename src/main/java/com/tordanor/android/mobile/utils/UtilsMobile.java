/*
 * Static helpers for the mobile app. They cover the black or white theme kept in default shared
 * preferences, landscape and tablet checks, whether a channel has programmes for its EPG, and
 * wrapping text in HTML bold or in a theme color. getAppTheme reads the saved name, and
 * refreshTheme maps it to a style on the application. applyTheme saves a new choice, runs
 * refreshTheme again and recreates the activity.
 */
package com.tordanor.android.mobile.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;

import java.util.List;

public class UtilsMobile {

    private static final String PREFS_KEY_APP_THEME = "PREFS_KEY_MOBILE_APP_THEME";
    /**
     * A smallest width of 600dp or more counts as a tablet: a 411dp-wide phone does not, a 600dp
     * device does.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private UtilsMobile() {
    }

    public static AppTheme getAppTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing key yields BLACK. A saved name matching no AppTheme constant makes valueOf
        // throw, and that also falls back to BLACK.
        String themeName = preferences.getString(PREFS_KEY_APP_THEME, AppTheme.BLACK.name());
        try {
            return AppTheme.valueOf(themeName);
        } catch (IllegalArgumentException e) {
            return AppTheme.BLACK;
        }
    }

    public static boolean isWhiteTheme(Context context) {
        return getAppTheme(context) == AppTheme.WHITE;
    }

    private static int getThemeStyle(AppTheme appTheme) {
        // Every theme other than BLACK maps to the white style.
        return appTheme == AppTheme.BLACK ? R.style.BlackTheme : R.style.WhiteTheme;
    }

    /**
     * Sets the saved theme as the application's theme (called before the first activity is created).
     */
    public static void refreshTheme(Application application) {
        application.setTheme(getThemeStyle(getAppTheme(application)));
    }

    /**
     * Saves the chosen theme and recreates the activity so that it is drawn with it.
     */
    public static void applyTheme(AppTheme appTheme, Activity activity) {
        // Choosing the current theme does nothing, so the activity is not recreated.
        if (getAppTheme(activity) == appTheme) {
            return;
        }
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so getAppTheme inside refreshTheme already sees the new name.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putString(PREFS_KEY_APP_THEME, appTheme.name())
                .apply();
        // Order: the preference is saved, then the application theme is set, then the activity is
        // recreated, so the new instance is built after both changes.
        refreshTheme(activity.getApplication());
        activity.recreate();
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * EPG of a channel can be shown when its programmes are loaded and there are any.
     */
    public static boolean canShowEpgForChannel(Channel channel) {
        if (channel == null) {
            return false;
        }
        // Raw List: only null and emptiness are checked, never the element type.
        List programmes = channel.getAllChildrenList();
        return programmes != null && !programmes.isEmpty();
    }

    public static String formHtmlBoldString(String text) {
        return "<b>" + text + "</b>";
    }

    public static String formThemeHtmlColoredString(Context context, String text) {
        return formThemeHtmlColoredString(context, text, android.R.attr.textColorPrimary);
    }

    public static String formThemeHtmlColoredString(Context context, String text, @AttrRes int colorAttr) {
        return UtilsCore.formHtmlColoredString(text, getThemeColor(context, colorAttr));
    }

    @ColorInt
    private static int getThemeColor(Context context, @AttrRes int colorAttr) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference to a color resource leaves its id in resourceId and
        // the color is read from resources. Otherwise data holds the literal color.
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        if (typedValue.resourceId != 0) {
            return context.getResources().getColor(typedValue.resourceId);
        }
        return typedValue.data;
    }
}
