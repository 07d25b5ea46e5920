/*
 * Asks the ScreenSaverView to show its warning after the account's screen saver time, read in
 * seconds from the stored user data. It does this by posting a delayed runnable on the main
 * looper. planScreenSaver starts or restarts the wait. anyEvent restarts it only while a wait is
 * pending, and cancelScreenSaver drops it. isPlanned tracks whether the runnable is pending.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.concurrent.TimeUnit;

/**
 * Shows the screen saver warning of the view when the user did nothing for the screen saver time of the account (seconds, 0 = never).
 */
public class ScreenSaverManager implements ScreenSaverPresenter {
    private static final String TAG = "ScreenSaverManager";

    private final ScreenSaverView screenSaverView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only between posting the runnable and its run or cancel. anyEvent checks it so user
     * activity cannot start a wait that was never planned.
     */
    private boolean isPlanned;

    private final Runnable showScreenSaverRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the dialog shows, so anyEvent while it is up does not schedule
            // another one.
            isPlanned = false;
            screenSaverView.showScreenSaverDialog();
        }
    };

    public ScreenSaverManager(@NonNull ScreenSaverView screenSaverView) {
        this.screenSaverView = screenSaverView;
    }

    @Override
    public void planScreenSaver() {
        // Removing first keeps at most one pending runnable across repeated calls.
        handler.removeCallbacks(showScreenSaverRunnable);
        isPlanned = false;
        long screenSaverMillis = getScreenSaverMillis();
        // Example: a screensaver value of 300 gives 300000 ms. A value of 0, or no user data,
        // schedules nothing.
        if (screenSaverMillis > 0) {
            handler.postDelayed(showScreenSaverRunnable, screenSaverMillis);
            isPlanned = true;
            Log.d(TAG, "planScreenSaver in " + screenSaverMillis + " ms");
        }
    }

    @Override
    public void cancelScreenSaver() {
        handler.removeCallbacks(showScreenSaverRunnable);
        isPlanned = false;
    }

    @Override
    public void anyEvent() {
        if (isPlanned) {
            planScreenSaver();
        }
    }

    private long getScreenSaverMillis() {
        UserData userData = UtilsCore.getUserData(screenSaverView.getContext());
        return userData != null ? TimeUnit.SECONDS.toMillis(userData.getScreensaver()) : 0;
    }
}
