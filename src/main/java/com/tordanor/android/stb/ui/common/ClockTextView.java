/*
 * A text view that shows the current time and re-posts its own update so that each run lands on
 * the next minute boundary. The clock runs only while the view is attached and its on flag is set.
 * Attaching starts it, detaching stops it, and switchClock changes the flag and restarts or stops
 * it.
 */
package com.tordanor.android.stb.ui.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tordanor.android.core.utils.DateFormatUtils;

/**
 * The clock of the title bars: shows the current time and refreshes it at every minute while it is on.
 */
public class ClockTextView extends AppCompatTextView {

    private static final long MINUTE_MILLIS = 60 * 1000;

    /**
     * Starts true, so a clock attached without any switchClock call runs.
     */
    private boolean isClockOn = true;

    public ClockTextView(Context context) {
        super(context);
    }

    public ClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), DateFormatUtils.getCurrentTime()));
            // The delay is to the next whole minute: at 45300 ms past a minute, now % 60000 is
            // 45300, so the next run is 14700 ms later.
            postDelayed(this, MINUTE_MILLIS - now % MINUTE_MILLIS);
        }
    };

    /**
     * Starts or stops the clock.
     */
    public void switchClock(boolean isOn) {
        isClockOn = isOn;
        // Removing first keeps only one pending tick, so repeated switchClock(true) calls never
        // stack timers.
        removeCallbacks(tick);
        if (isOn && isAttachedToWindow()) {
            tick.run();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isClockOn) {
            // Clears any tick still queued before starting, so a re-attach runs one timer and
            // updates the text at once.
            removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
