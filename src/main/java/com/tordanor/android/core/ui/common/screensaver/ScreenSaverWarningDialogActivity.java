/*
 * Shows a centred text counting down 30 seconds, updated each second from a string resource with
 * the seconds left. Releasing any key or touch finishes the activity, and onDestroy then cancels
 * the countdown. If the countdown ends, ScreenSaverActivity starts with the session to be
 * continued on exit, and this activity finishes.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tordanor.android.core.R;

import java.util.concurrent.TimeUnit;

/**
 * Warns that the screen saver starts; any key or touch keeps the app, else the screen saver starts when the countdown ends.
 */
public class ScreenSaverWarningDialogActivity extends AppCompatActivity {
    private static final long WARNING_TIME_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private CountDownTimer countDownTimer;
    private TextView warningTv;

    public static void showScreenSaverWarningDialogActivity(Context context) {
        Intent intent = new Intent(context, ScreenSaverWarningDialogActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        warningTv = new TextView(this);
        warningTv.setGravity(Gravity.CENTER);
        warningTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Converts 24 dp to pixels for the screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        warningTv.setPadding(padding, padding, padding, padding);
        setContentView(warningTv);

        countDownTimer = new CountDownTimer(WARNING_TIME_MILLIS, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds rounds down, so 29600 ms left shows as 29.
                warningTv.setText(getString(R.string.screen_saver_warning_message, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // Passes true, so leaving the screen saver continues the server session. Finishing
                // after the start keeps this warning from staying beneath it.
                ScreenSaverActivity.showScreenSaver(ScreenSaverWarningDialogActivity.this, true);
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Only the release finishes. Returning true consumes the down event as well, so the
            // key does nothing else.
            finish();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelled here, so a warning closed by key, touch or the system never launches the
        // screen saver afterwards.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
