/*
 * Gives activities a common start: it picks the black or white theme from the stored app setting,
 * tints the status bar under the white theme, and hides the navigation bar in sticky immersive
 * mode unless a subclass opts out. The time zone is refreshed on every resume.
 */
package com.tordanor.android.mobile.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.utils.UtilsMobile;

/**
 * Class can be the basemost abstraction for assembling hierarchy any Activity in common way.
 * <ul>
 * <li>theme setting</li>
 * <li>soft nav bar control</li>
 * </ul>
 */

public abstract class FundActivity extends AppCompatActivity {
    protected AppTheme activityTheme = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the chosen theme is in place before the activity's views
        // are created.
        refreshTheme();
        super.onCreate(savedInstanceState);
        if (UtilsMobile.isWhiteTheme(this)) {
            AppPainter.refreshWindowStatusBarColor(this, this);
        }

        if (isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    protected void refreshTheme() {
        AppTheme appTheme = UtilsMobile.getAppTheme(this);
        // activityTheme starts as null, so the first call applies a theme unless getAppTheme
        // returns null.
        if (appTheme != activityTheme) {
            if (!isSplash()) {
                // BLACK maps to BlackTheme and every other value to WhiteTheme; splash activities
                // keep their own theme but still record the current value.
                setTheme(appTheme == AppTheme.BLACK ? R.style.BlackTheme : R.style.WhiteTheme);
            }
        }
        activityTheme = appTheme;
    }

    /**
     * Hides the soft navigation bar in sticky immersive mode.
     */
    @SuppressLint("InlinedApi")
    protected void setFullScreenDecorView() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Subclasses return false to keep the navigation bar visible, both at creation and on focus
     * changes.
     */
    protected boolean isFullScreenNecessary() {
        return true;
    }

    /**
     * Called on every focus change to re-apply soft navigation bar auto-hide.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("BaseActivity", getLocalClassName() + "onWindowFocusChanged +  hasFocus= " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // Flags are reapplied only when focus is gained, not when it is lost.
        if (hasFocus && isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    public abstract boolean isSplash();

    @Override
    protected void onResume() {
        // Reads the time zone again on every resume, so a zone change made while the activity was
        // paused is stored before the resume continues.
        UtilsCore.setAppUserTimezone(UtilsCore.getTimeZone(this));
        super.onResume();
    }
}
