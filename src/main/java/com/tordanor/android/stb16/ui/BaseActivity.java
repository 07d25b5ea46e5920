/*
 * Supplies the shared activity behaviour for the app: a full-screen immersive window, screen-saver
 * timing reset by every input event, pin-code timer resets, menu-key routing, and error and
 * announcement display. Two flags are shared across lifecycle callbacks. One is set when the user
 * leaves the activity and the other when a non-full-screen activity is reported, and both are
 * handed to two abstract hooks that subclasses implement. The activity also serves as a Picasso
 * target for its window background and as the view for the announcement presenter and the
 * screen-saver manager.
 */
package com.tordanor.android.stb16.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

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
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.epg.EpgBaseActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity implements GlobView, AnnounceView, NotFullScreenActivityStartListener, Target, ScreenSaverView {

    /**
     * Set in onUserLeaveHint and cleared in onStop and at the end of onResume.
     */
    protected boolean isOnPauseBackground;

    public static final String ARG_KEY_NEED_RESET_PIN_CODE_TIMER = "ARG_KEY_NEED_RESET_PIN_CODE_TIMER";

    /**
     * Created in onCreate by createScreenSaverManager. It is told about every dispatched input
     * event, planned in onResume and cancelled in onPause.
     */
    private ScreenSaverPresenter screenSaverManager;
    /**
     * Set through onNotFullScreenActivityStart, passed to both background hooks and cleared at the
     * end of onResume.
     */
    private boolean              isNotFullScreenActivityStartReportableStarted;
    protected AnnouncePresenter announcePresenter;

    /**
     * Looked up again on each onStart; either may be null when the current layout lacks it.
     */
    private View                 appleButtonImg;
    private View                 appleButtonName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshActivityBackground();
        Log.d("BaseActivity", "onCreate Bundle=" + savedInstanceState + getLocalClassName());
        if (isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
        screenSaverManager = createScreenSaverManager();
        announcePresenter = new AnnouncePresenterImpl(this);

        // On a fresh launch the intent extra decides, defaulting to true when absent; on
        // recreation from saved state the timer is always reset. Example: a fresh start with the
        // extra set to false keeps the last pin success time.
        boolean isNeedResetLastTime = savedInstanceState == null ? getIntent().getBooleanExtra(ARG_KEY_NEED_RESET_PIN_CODE_TIMER, true) : true;
        if (isNeedResetLastTime) PinCodeUtils.resetLastSuccessTime();
    }

    protected void refreshActivityBackground() {
        AppPainter.refreshActivityBackground(this, this, R.drawable.stb16_main_bg, R.color.black);
    }

    /**
     * Subclasses return false to keep the system bars; the result is checked both in onCreate and
     * in onWindowFocusChanged.
     */
    protected boolean isFullScreenNecessary() {
        return true;
    }

    @SuppressLint("InlinedApi")
    protected void setFullScreenDecorView() {
        // Hides the status and navigation bars in sticky immersive mode and lets the layout draw
        // behind them.
        final int fullScreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(fullScreenFlags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("BaseActivity", getLocalClassName() + "onWindowFocusChanged +  hasFocus= " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus, not only once in
        // onCreate.
        if (hasFocus && isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    /**
     * Package-private factory, so a subclass in this package can supply another
     * ScreenSaverPresenter.
     */
    ScreenSaverPresenter createScreenSaverManager() {
        return new ScreenSaverManager(this);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        Log.d("BaseActivity", "dispatchKeyShortcutEvent +  event= " + event);
        screenSaverManager.anyEvent();
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        screenSaverManager.anyEvent();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        Log.d("BaseActivity", "dispatchGenericMotionEvent +  event= " + ev);
        screenSaverManager.anyEvent();
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("BaseActivity", "dispatchKeyEvent +  event= " + event);
        // Every key event restarts the screen-saver countdown before anything else happens.
        screenSaverManager.anyEvent();
        boolean startAppAndConsumeEvent = false;
        AppTordanor appTordanor = (AppTordanor) getApplication();
        // When the app runs as launcher, MENU is consumed on both down and up, but only the down
        // moves to the main screen. Because super.dispatchKeyEvent is skipped in that case,
        // onKeyUp never sees MENU and the EPG does not open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && appTordanor.isLauncher()) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                UtilsCore.moveToMainScreen(this, appTordanor);
            }

            startAppAndConsumeEvent = true;
        }

        boolean dispatchRes = startAppAndConsumeEvent ? true : super.dispatchKeyEvent(event);
        return dispatchRes;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("BaseActivity", "onRestart()" + getLocalClassName());
        PinCodeUtils.resetLastSuccessTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the click listener is bound to whatever layout the subclass has
        // set by then.
        appleButtonPrepare();
        Log.d("BaseActivity", "onStart()" + getLocalClassName() + isOnPauseBackground);
    }

    private void appleButtonPrepare() {
        appleButtonImg = findViewById(R.id.apple_button_back);
        appleButtonName = findViewById(R.id.apple_button_name);
        if (appleButtonImg != null) {
            appleButtonImg.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(final View v) {
                      onAppleButtonPressed(appleButtonImg, appleButtonName);
                  }
              }
            );
        }
    }

    @Override
    protected void onResume() {
        Log.d("BaseActivity", "onResume()1 " + getLocalClassName() + isOnPauseBackground);
        // Restarts the countdown that onPause cancels.
        screenSaverManager.planScreenSaver();
        // The user's timezone is applied again on each resume, before super.onResume and before
        // any subclass code that follows its own call to this method.
        UserData userAccount = UtilsCore.getUserData(this);
        UtilsCore.setAppUserTimezone(userAccount.getTimezone());
        super.onResume();
        // onStop clears the flag, so it is still set only if no onStop came between
        // onUserLeaveHint and this resume. In that case the pin timer is reset and the subclass
        // hook learns whether a non-full-screen activity was started in the meantime.
        if (isOnPauseBackground) {
            PinCodeUtils.resetLastSuccessTime();
            Log.d("BaseActivity", "onResume() isOnPauseBackground");
            onResumeAfterBackgroundOnPause(isNotFullScreenActivityStartReportableStarted);
        }
        isOnPauseBackground = false;
        isNotFullScreenActivityStartReportableStarted = false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("BaseActivity", "onUserLeaveHint() " + getLocalClassName());
        // Marks the leave before onPause and onStop follow; the subclass hook runs immediately
        // with the current non-full-screen flag.
        isOnPauseBackground = true;
        onActivityIsGoingToBackgroundPostUserAction(isNotFullScreenActivityStartReportableStarted);
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity", "onPause() " + getLocalClassName());
        super.onPause();
        screenSaverManager.cancelScreenSaver();
    }

    @Override
    public void onNotFullScreenActivityStart() {
        isNotFullScreenActivityStartReportableStarted = true;
    }

    @Override
    protected void onStop() {
        Log.d("BaseActivity", "onStop() " + getLocalClassName() + isOnPauseBackground);
        super.onStop();
        isOnPauseBackground = false;
        // Only on devices that are not TV boxes does stopping with the screen off or locked open
        // the screen saver.
        if (!UtilsCore.isDeviseTVBox(this)) {
            showScreenSaverIfScreenOf();
        }
    }

    public abstract void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted);

    public abstract void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("BaseActivity", "onBackPressed() " + getLocalClassName());
    }

    @Override
    protected void onDestroy() {
        Log.d("BaseActivity", "onDestroy() " + getLocalClassName());
        announcePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("BaseActivity", "onKeyUp()");
        boolean keyUpDispatche;
        // Reached only when dispatchKeyEvent passed MENU on to super, that is when the app is not
        // the launcher.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d("BaseActivity", "onKeyUp() keyCode == KeyEvent.KEYCODE_MENU");
            startEpgActivity();
            keyUpDispatche = true;
        } else {
            keyUpDispatche = super.onKeyUp(keyCode, event);
        }
        return keyUpDispatche;
    }

    private void showScreenSaverIfScreenOf() {
        Log.d("BaseActivity", "Utils.isScreenInteractive(this)" + UtilsCore.isScreenInteractive(this));
        if (!UtilsCore.isScreenInteractive(this) ||
                UtilsCore.isScreenLocked(this)) {
            Log.d("BaseActivity", "!Utils.isScreenInteractive(this)");
            ScreenSaverActivity.showScreenSaver(this, false);
        }
    }

    /**
     * Handles the apple arrow button.
     */
    public void onAppleButtonPressed(View appleButtonImg, @Nullable View appleButtonName) {
        // Default action for the back arrow button bound in onStart; overrides also receive the
        // name view, which may be null.
        finish();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.d("BaseActivity", "onPictureInPictureModeChanged " + getLocalClassName());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d("BaseActivity", "onMultiWindowModeChanged " + getLocalClassName());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Log.d("BaseActivity", "onUserInteraction() " + getLocalClassName());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("BaseActivity", "onAttachedToWindow() " + getLocalClassName());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("BaseActivity", "onDetachedFromWindow " + getLocalClassName());
    }

    private void startEpgActivity() {
        EpgBaseActivity.moveToEpgActivity(this);
    }

    @Override
    public void getAnnouncement() {
        this.announcePresenter.getAnnouncements((AppTordanor) getApplication());
    }

    @Override
    public void onError(@Nullable Throwable error) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, error);
    }

    @Override
    public void onUnsuccessful(Response response) {
        // The error body is read once, printed to standard error and closed in finally even if
        // reading throws, before the generic network error is shown.
        ResponseBody responseBody = response.errorBody();
        if (responseBody != null) {
            try {
                System.err.print(responseBody.string());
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
        // Opens the announcement screen only for a non-null, non-empty list.
        if (announcements != null && announcements.getAnnouncements() != null && announcements.getAnnouncements().size() > 0) AnnounceActivity.showAnnouncements(this, announcements);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        getWindow().setBackgroundDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A loaded bitmap is wrapped with this activity's resources and replaces the window
        // background.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public Context getContext() {
        // Satisfies the view interfaces' getContext by returning this activity.
        return this;
    }

    @Override
    public void showScreenSaverDialog() {
        // The session is kept alive through RequestEngine only when the application is an
        // AppTordanor; the warning dialog opens either way.
        Context app = getApplicationContext();
        if (app instanceof AppTordanor) {
            RequestEngine.getInstance((AppTordanor) app).continueSession();
        }
        ScreenSaverWarningDialogActivity.showScreenSaverWarningDialogActivity(this);
    }
}
