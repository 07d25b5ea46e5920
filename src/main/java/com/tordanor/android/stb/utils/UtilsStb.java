/*
 * Groups static helpers for the set-top-box UI: applying the app theme, reading the highlighted
 * text color, recognising media keys and refreshing only the rows currently on screen.
 */
package com.tordanor.android.stb.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;

public class UtilsStb {

    public static void refreshTheme(Application application) {
        application.setTheme(R.style.AppStbTheme);
    }

    @ColorInt
    public static int getHighlightedTextColor(Context context) {
        // Context.getColor exists from API 23 (M); older releases fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(R.color.stb_guest_font_color_selected);
        } else {
            return context.getResources().getColor(R.color.stb_guest_font_color_selected);
        }
    }

    public static void showDebugErrorViewWithText(final String viewText, final LinearLayout container) {
    }

    public static boolean isMediaButtonKey(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || event.getKeyCode() == KeyEvent.KEYCODE_TV
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    }

    public static void notifyVisibleOnly(VerticalDataLoader verticalGridView) {
        if (verticalGridView != null) {
            int first = verticalGridView.getRecyclerViewPositionHelper().findFirstVisibleItemPosition();
            int last = verticalGridView.getRecyclerViewPositionHelper().findLastVisibleItemPosition();

            // Rebinds only the visible rows. With first 3 and last 7 the count is 7 - 3 + 1 = 5,
            // covering positions 3 to 7. A null loader is ignored.
            verticalGridView.getAdapter().notifyItemRangeChanged(first, last - first + 1);
        }
    }
}
