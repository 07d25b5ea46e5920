/*
 * Helpers for the stb16 screens: one applies AppStb16Theme to the application, the other reads the
 * highlight colour.
 */
package com.tordanor.android.stb16.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;

import com.tordanor.android.stb16.R;

public class UtilsStb16 {

    public static void refreshTheme(Application application) {
        application.setTheme(R.style.AppStb16Theme);
    }

    @ColorInt
    public static int getHighlightedTextColor(Context context) {
        // Context.getColor exists from API 23; older versions use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(R.color.stb16_default_selected_btn_bg);
        } else {
            return context.getResources().getColor(R.color.stb16_default_selected_btn_bg);
        }
    }
}
