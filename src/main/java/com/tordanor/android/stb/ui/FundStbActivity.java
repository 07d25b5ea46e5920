package com.tordanor.android.stb.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

/**
 * The basemost activity of the TV box UI (splash screens included):
 * <ul>
 * <li>theme setting</li>
 * <li>soft nav bar control</li>
 * <li>UI blocking while a request runs: key events (but Back) and touches are dropped</li>
 * </ul>
 */
public abstract class FundStbActivity extends AppCompatActivity {

    private boolean isUILocked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        refreshTheme();
        super.onCreate(savedInstanceState);

        if (isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    protected void refreshTheme() {
        if (!isSplash()) {
            setTheme(R.style.AppStbTheme);
        }
    }

    /**
     * Hides the soft navigation bar and the status bar in sticky immersive mode.
     */
    @SuppressLint("InlinedApi")
    protected void setFullScreenDecorView() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected boolean isFullScreenNecessary() {
        return true;
    }

    /**
     * Called on every focus change to re-apply soft navigation bar auto-hide.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("FundStbActivity", getLocalClassName() + " onWindowFocusChanged hasFocus= " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && isFullScreenNecessary()) {
            setFullScreenDecorView();
        }
    }

    public abstract boolean isSplash();

    @Override
    protected void onResume() {
        UtilsCore.setAppUserTimezone(UtilsCore.getTimeZone(this));
        super.onResume();
    }

    /**
     * Blocks the user's input (but the Back key) until {@link #unblockUI()}.
     */
    public void blockUI() {
        isUILocked = true;
    }

    public void unblockUI() {
        isUILocked = false;
    }

    public boolean isUILocked() {
        return isUILocked;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isUILocked || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
        }
        return true;
    }

    /**
     * The key event goes on (to the views) only when the UI is not blocked or the key is Back.
     */
    protected boolean dispatchKeyEventIfUIUnblockedOrBackBtnPressed(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return isUILocked || dispatchTouchEventIfUIUnblocked(ev);
    }

    protected boolean dispatchTouchEventIfUIUnblocked(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
