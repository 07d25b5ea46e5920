/*
 * Base activity of the phone screens that ties an announcement presenter and a screen saver
 * presenter to the activity lifecycle, and reports trips to the background to subclasses through
 * two abstract hooks. Every touch and key event is passed to the screen saver presenter, which is
 * planned in onResume and cancelled in onPause. Two flags carry state between callbacks:
 * isOnPauseBackground is set when the user leaves and cleared by onStop and onResume, and the
 * non-full-screen flag is set by onNotFullScreenActivityStart and cleared in onResume. Both
 * presenters are created in onCreate, so every other callback relies on it having run first.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverPresenter;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverView;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverWarningDialogActivity;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Base of the phone screens after log in: announcements, errors of the requests, the screen saver (keep-alive)
 * and the report of going to and coming back from background.
 */
public abstract class MobileBaseActivity extends FundActivity implements GlobView, AnnounceView, NotFullScreenActivityStartListener, ScreenSaverView {

    /**
     * Intent extra read in onCreate; only an explicit false skips the pin code timer reset on a
     * fresh start.
     */
    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";

    /**
     * True from onUserLeaveHint until the next onStop or onResume; onResume calls the background
     * hook only while it is still true.
     */
    protected boolean isOnPauseBackground;
    protected AnnouncePresenter announcePresenter;

    private ScreenSaverPresenter screenSaverManager;
    /**
     * Passed to both background hooks so subclasses can tell whether a non-full-screen activity
     * was started before the leave or return.
     */
    private boolean isNotFullScreenActivityStartReportableStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MobileBaseActivity", "onCreate Bundle=" + savedInstanceState + getLocalClassName());
        screenSaverManager = new ScreenSaverManager(this);
        announcePresenter = new AnnouncePresenterImpl(this);

        // The timer is reset when the activity is recreated from saved state, or when the extra is
        // absent or true; e.g. a first start with the extra set to false keeps it.
        boolean isNeedResetLastTime = savedInstanceState != null || getIntent().getBooleanExtra(ARG_KEY_NEED_RESET_PIN_CODE_TIMER, true);
        if (isNeedResetLastTime) PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the screen saver presenter before the views receive it.
        screenSaverManager.anyEvent();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        screenSaverManager.anyEvent();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    protected void onResume() {
        // Planned before super.onResume and cancelled in onPause, so the screen saver is only
        // pending while the activity is in the foreground.
        screenSaverManager.planScreenSaver();
        super.onResume();
        // The hook fires only when onUserLeaveHint ran and onStop did not run in between; after a
        // full stop, onRestart resets the pin code timer instead and this branch is skipped.
        if (isOnPauseBackground) {
            PinCodeUtils.resetLastSuccessTime();
            onResumeAfterBackgroundOnPause(isNotFullScreenActivityStartReportableStarted);
        }
        isOnPauseBackground = false;
        isNotFullScreenActivityStartReportableStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isOnPauseBackground = true;
        onActivityIsGoingToBackgroundPostUserAction(isNotFullScreenActivityStartReportableStarted);
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenSaverManager.cancelScreenSaver();
    }

    @Override
    public void onNotFullScreenActivityStart() {
        isNotFullScreenActivityStartReportableStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here, so a stop after the user left does not count as a background pause for the
        // next onResume.
        isOnPauseBackground = false;
        // The screen saver activity is opened when the screen is off or locked at stop time.
        if (!UtilsCore.isScreenInteractive(this) || UtilsCore.isScreenLocked(this)) {
            ScreenSaverActivity.showScreenSaver(this, false);
        }
    }

    public abstract void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted);

    public abstract void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted);

    @Override
    protected void onDestroy() {
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void getAnnouncement() {
        announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void onError(@Nullable Throwable error) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, error);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // The error body is read only for logging and is closed in finally even when reading
        // throws; the network error is then shown with a null throwable.
        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            try {
                Log.e("MobileBaseActivity", responseBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                responseBody.close();
            }
        }
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        // Only a non-null, non-empty list opens the announcement screen.
        if (announcements != null && announcements.getAnnouncements() != null && announcements.getAnnouncements().size() > 0) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    @Override
    public void showScreenSaverDialog() {
        // The session is continued before the warning dialog is shown.
        RequestEngine.getInstance((AppTordanor) getApplication()).continueSession();
        ScreenSaverWarningDialogActivity.showScreenSaverWarningDialogActivity(this);
    }
}
