/*
 * A fullscreen black view that consumes every key and touch event and closes when a key or touch
 * is released. showScreenSaver passes an extra that says whether leaving should call
 * continueSession on the app's RequestEngine. That call only happens when the application object
 * is AppTordanor.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.RequestEngine;

/**
 * The screen saver: a black screen over the app until the user presses a key or touches the screen.
 */
public class ScreenSaverActivity extends AppCompatActivity {
    private static final String EXTRA_CONTINUE_SESSION_ON_EXIT = "EXTRA_CONTINUE_SESSION_ON_EXIT";

    private boolean continueSessionOnExit;

    /**
     * @param continueSessionOnExit true if the server session is to be continued when the user leaves the screen saver
     */
    public static void showScreenSaver(Context context, boolean continueSessionOnExit) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        intent.putExtra(EXTRA_CONTINUE_SESSION_ON_EXIT, continueSessionOnExit);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so no session call is made on exit.
        continueSessionOnExit = getIntent().getBooleanExtra(EXTRA_CONTINUE_SESSION_ON_EXIT, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View blackScreen = new View(this);
        blackScreen.setBackgroundColor(Color.BLACK);
        setContentView(blackScreen);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down events are consumed too, since every event returns true. The key that wakes the
        // screen never reaches any view; only its release closes the screen saver.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            exitScreenSaver();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            exitScreenSaver();
        }
        return true;
    }

    private void exitScreenSaver() {
        if (continueSessionOnExit && getApplicationContext() instanceof AppTordanor) {
            RequestEngine.getInstance((AppTordanor) getApplicationContext()).continueSession();
        }
        // The session is continued before finishing, while the activity's context is still valid.
        finish();
    }
}
