/*
 * Adds the shared behaviour of TV box screens after sign-in on top of the input-blocking base
 * activity. Every key, touch and generic motion event is reported to the screen-saver manager,
 * which is planned in onResume and cancelled in onPause. The PIN code success time is reset when
 * the activity is recreated, restarted, or resumed after the user left it. Failed requests are
 * logged and shown through the error handler. The class also acts as a Picasso target that puts
 * the loaded picture into the window background.
 */
package com.tordanor.android.stb.ui;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverManager;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverPresenter;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverView;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverWarningDialogActivity;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Base of every screen of the TV box UI after the sign-in: screen saver, announcements, errors display,
 * PIN code session, the Menu key of the launcher build and the window background of the account.
 */
public abstract class BaseStbActivity extends FundStbActivity implements GlobView, AnnounceView, NotFullScreenActivityStartListener, Target, ScreenSaverView {

    /**
     * Read in onCreate and true when absent, so a starter must pass false explicitly to keep the
     * PIN success time.
     */
    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";

    protected boolean isOnPauseBackground;
    protected AnnouncePresenter announcePresenter;

    /**
     * Built in onCreate as a ScreenSaverManager with this activity as its view. The dispatch and
     * lifecycle calls below rely on onCreate having run.
     */
    private ScreenSaverPresenter screenSaverManager;
    /**
     * Set in onNotFullScreenActivityStart and cleared on each onResume.
     */
    private boolean isNotFullScreenActivityStartReportableStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point the base class has already set the theme.
        refreshActivityBackground();
        Log.d("BaseStbActivity", "onCreate Bundle=" + savedInstanceState + getLocalClassName());
        screenSaverManager = new ScreenSaverManager(this);
        announcePresenter = new AnnouncePresenterImpl(this);

        // A recreated activity (saved state non-null) always resets. A fresh start resets unless
        // its intent carries the extra as false.
        boolean isNeedResetLastTime = savedInstanceState != null || getIntent().getBooleanExtra(ARG_KEY_NEED_RESET_PIN_CODE_TIMER, true);
        if (isNeedResetLastTime) PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    public boolean isSplash() {
        return false;
    }

    protected void refreshActivityBackground() {
        AppPainter.refreshActivityBackground(this, this, R.color.stb_base_box_bg_color, R.color.stb_base_box_bg_color);
    }

    protected abstract ServiceConnection getStatisticServiceConnection();

    /**
     * Opens the main menu (the Menu key of the launcher build).
     */
    protected void moveToMainScreen(AppTordanor appTordanor) {
        UtilsCore.moveToMainScreen(this, appTordanor);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before the base class checks the UI block, so even dropped keys count as activity
        // for the screen saver.
        screenSaverManager.anyEvent();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean dispatchKeyEventIfUIUnblockedOrBackBtnPressed(KeyEvent event) {
        AppTordanor appTordanor = (AppTordanor) getApplication();
        // On the launcher build, Menu is consumed on both down and up, and only the down event
        // opens the main screen, so one press opens it once. While the UI is blocked this method
        // is not reached for Menu.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && appTordanor.isLauncher()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                moveToMainScreen(appTordanor);
            }
            return true;
        }
        return super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reported before the base class drops touches on a blocked UI, as with keys.
        screenSaverManager.anyEvent();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        screenSaverManager.anyEvent();
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    protected void onResume() {
        // The account timezone is set here. super.onResume then sets the app timezone again, from
        // UtilsCore.getTimeZone.
        screenSaverManager.planScreenSaver();
        UserData userAccount = UtilsCore.getUserData(this);
        UtilsCore.setAppUserTimezone(userAccount.getTimezone());
        super.onResume();
        // The flag is set by onUserLeaveHint and cleared in onStop. It is still true here only if
        // the activity was paused by the user leaving but never stopped. A stopped one resets
        // through onRestart instead.
        if (isOnPauseBackground) {
            PinCodeUtils.resetLastSuccessTime();
        }
        isOnPauseBackground = false;
        isNotFullScreenActivityStartReportableStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The platform calls onUserLeaveHint when the user leaves by choice, such as pressing
        // Home, before onPause.
        isOnPauseBackground = true;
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
        isOnPauseBackground = false;
        // On devices that are not TV boxes, a stop while the screen is off or locked opens the
        // screen saver.
        if (!UtilsCore.isDeviseTVBox(this)) {
            showScreenSaverIfScreenOff();
        }
    }

    @Override
    protected void onDestroy() {
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    private void showScreenSaverIfScreenOff() {
        if (!UtilsCore.isScreenInteractive(this) || UtilsCore.isScreenLocked(this)) {
            ScreenSaverActivity.showScreenSaver(this, false);
        }
    }

    /* ----- GlobView */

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
        // The error body is read for the log and closed in finally even if reading fails. A null
        // body goes straight to the network error display, which gets the response itself.
        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            try {
                Log.e("BaseStbActivity", responseBody.string());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                responseBody.close();
            }
        }
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }

    /* ----- AnnounceView */

    @Override
    public void showAnnouncements(AnnouncementList announcements) {
        // A null list, a null inner list and an empty list all show nothing.
        if (announcements != null && announcements.getAnnouncements() != null && announcements.getAnnouncements().size() > 0) {
            AnnounceActivity.showAnnouncements(this, announcements);
        }
    }

    /* ----- ScreenSaverView */

    @Override
    public void showScreenSaverDialog() {
        // The session is continued only when the application context is an AppTordanor, before the
        // warning screen opens.
        Context app = getApplicationContext();
        if (app instanceof AppTordanor) {
            RequestEngine.getInstance((AppTordanor) app).continueSession();
        }
        ScreenSaverWarningDialogActivity.showScreenSaverWarningDialogActivity(this);
    }

    /* ----- Target: the background picture of the account */

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A loaded bitmap becomes the window background. On failure, whatever error drawable the
        // request passes is used instead.
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        getWindow().setBackgroundDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
