/*
 * Runs rewind speed control for a live stream by stepping through paired arrays of labels and
 * rewind steps. In speed mode a runnable posted on the video view calls refreshTime about once per
 * second. Each tick adds the current step to the channel's rewind count and sends the result to
 * the stream. Changing mode removes any pending tick and reports the label, step and speed-mode
 * flag to the listener.
 */
package com.tordanor.android.stb.ui.tv;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tordanor.android.core.media.TordanorVideo;

public class TVRewindSpeedManager implements PlayerManagable {

    /**
     * Index of "X1" with step 0, the only entry that maps to normal mode.
     */
    private static final int NEUTRAL_SPEED_INDEX = 4;

    private PlayerMode currentMode;
    private final PlayerMode normalMode;
    private final PlayerMode speedMode;
    private final RefreshTime refreshTimeRunnable;
    private TordanorVideo viewIsDriven;

    private SpeedModeChangingListener speedModeChangingListener;

    private int speedXIndex = NEUTRAL_SPEED_INDEX;
    /**
     * speedX and speedInRewindStep are read with the same index, so both arrays must stay the same
     * length and in the same order.
     */
    private final String speedX[] = new String[]{"-X32", "-X16", "-X8", "-X2", "X1", "X2", "X8", "X16", "X32"};
    private final byte speedInRewindStep[] = new byte[]{8, 4, 2, 1, 0, -1, -2, -4, -8};

    public TVRewindSpeedManager(TordanorVideo viewIsDriven) {
        refreshTimeRunnable = new RefreshTime();
        normalMode = new NormalMode();
        speedMode = new SpeedMode();
        this.viewIsDriven = viewIsDriven;
    }

    public void setSpeedModeListener(SpeedModeChangingListener speedModeChangingListener) {
        this.speedModeChangingListener = speedModeChangingListener;
    }

    /**
     * Increase from index 4 or above steps right and wraps to 4 past the end, so 8 goes to 4.
     * Increase from below 4 jumps straight to 4, and decrease mirrors this. For example,
     * decreasing from 4 gives index 3, "-X2" with step 1.
     */
    @Override
    public void speedSwitch(boolean increase) {
        if (increase) {
            if (speedXIndex >= NEUTRAL_SPEED_INDEX) {
                speedXIndex++;
                if (speedXIndex >= speedX.length) {
                    speedXIndex = NEUTRAL_SPEED_INDEX;
                }
            } else {
                speedXIndex = NEUTRAL_SPEED_INDEX;
            }
        } else {
            if (speedXIndex <= NEUTRAL_SPEED_INDEX) {
                speedXIndex--;
                if (speedXIndex < 0) {
                    speedXIndex = NEUTRAL_SPEED_INDEX;
                }
            } else {
                speedXIndex = NEUTRAL_SPEED_INDEX;
            }
        }
        Log.d("REFRESH", "speedIndex " + speedXIndex);
        // A step of 0 picks normal mode; any other step starts the periodic refresh.
        if (speedInRewindStep[speedXIndex] == 0) {
            setMode(normalMode);
        } else {
            setMode(speedMode);
        }
    }

    @Override
    public void setNormalSpeed() {
        setMode(normalMode);
    }

    @Override
    public boolean isSpeedMode() {
        return currentMode instanceof SpeedMode;
    }

    /**
     * Removing the callback first stops a second refresh loop from being queued when switching
     * between speed settings.
     */
    private void setMode(PlayerMode playerMode) {
        viewIsDriven.removeCallbacks(refreshTimeRunnable);
        currentMode = playerMode;
        if (isSpeedMode()) {
            // Runs one tick at once; the runnable then posts itself again after 1000 ms.
            refreshTimeRunnable.run();
        } else {
            // Normal mode always reports the neutral label and step 0.
            speedXIndex = NEUTRAL_SPEED_INDEX;
        }
        if (speedModeChangingListener != null) {
            speedModeChangingListener.onSpeedModeChange(getLabelSpeedX(), getSpeedInRewindStep(), isSpeedMode());
        }
    }

    @Override
    public void refreshTime() {
        currentMode.onRefreshTime();
    }

    @Override
    public void play() {
        setNormalSpeed();
    }

    @Override
    public void pause() {

    }

    @Override
    public void next() {

    }

    @Override
    public void preview() {

    }

    /**
     * @return time which needed for dlr manager
     */
    @Override
    public int getSpeed() {
        // Step times 30, for example index 8 with step -8 gives -240.
        return speedInRewindStep[speedXIndex] * 30;
    }

    /**
     * @return step count which needed for dlr manager
     */
    @Override
    public int getSpeedInRewindStep() {
        return speedInRewindStep[speedXIndex];
    }

    @Override
    public String getLabelSpeedX() {
        return speedX[speedXIndex];
    }

    @Override
    public boolean onProgressKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onProgressTouch(View v, MotionEvent motionEvent) {
        return false;
    }

    class NormalMode implements PlayerMode {
        @Override
        public void onRefreshTime() {
        }
    }

    /**
     * Each tick moves the rewind count by the step, so index 0 (step 8) adds 8 per second.
     */
    private class SpeedMode extends NormalMode {
        @Override
        public void onRefreshTime() {
            int countStep = viewIsDriven.getCountRewindCurrentChannel() + getSpeedInRewindStep();
            viewIsDriven.dlrStream(countStep);
            // Drops back to normal speed once the count reaches zero or below, or when the view
            // reports the programme time has started.
            if (countStep <= 0 || viewIsDriven.isProgrammeTimeStarted()) {
                setNormalSpeed();
            }
        }
    }

    /**
     * Shared single instance, so removeCallbacks in setMode can find the posted copy.
     */
    private class RefreshTime implements Runnable {
        @Override
        public void run() {
            refreshTime();
            viewIsDriven.postDelayed(this, 1000);
        }
    }
}
