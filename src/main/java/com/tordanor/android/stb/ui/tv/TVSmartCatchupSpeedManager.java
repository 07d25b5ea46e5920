/*
 * Runs fast-forward and rewind for catch-up playback by seeking the player a fixed offset once per
 * second. Speed factors come from a shared table; the entry equal to 1 means normal playback.
 * Entering speed mode starts a self-reposting runnable on the video view. Each tick calls
 * refreshTime, which seeks and drops back to normal at either end of the media. Play and pause
 * also reset the speed to normal.
 */
package com.tordanor.android.stb.ui.tv;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb.ui.common.media.MediaPlayerControl;

public class TVSmartCatchupSpeedManager implements PlayerManagable {

    private PlayerMode currentMode;
    private final PlayerMode normalMode;
    private final PlayerMode speedMode;
    private RefreshTime refreshTimeRunnable;
    private SpeedModeChangingListener speedModeChangingListener;

    /**
     * Factors are read by index, and index 4 is taken as the starting position and the point each
     * direction returns to.
     */
    private final byte speedX[] = MediaPlayerControl.DEFAULT_SPEED_X;
    private int speedXIndex = 4;
    private TordanorVideo viewIsDriven;

    public TVSmartCatchupSpeedManager(TordanorVideo viewIsDriven) {
        refreshTimeRunnable = new RefreshTime();
        normalMode = new NormalMode();
        speedMode = new CatchUpSpeedMode();
        this.viewIsDriven = viewIsDriven;
    }

    @Override
    public void setSpeedModeListener(SpeedModeChangingListener speedModeListener) {
        this.speedModeChangingListener = speedModeListener;
    }

    /**
     * Uses the same walk as the rewind manager: moving outward from index 4 advances one slot and
     * wraps back to 4 past either end, while reversing direction jumps straight to 4.
     */
    @Override
    public void speedSwitch(boolean increase) {
        if (increase) {
            if (speedXIndex >= 4) {
                speedXIndex++;
                if (speedXIndex >= speedX.length) {
                    speedXIndex = 4;
                }
            } else {
                speedXIndex = 4;
            }
        } else {
            if (speedXIndex <= 4) {
                speedXIndex--;
                if (speedXIndex < 0) {
                    speedXIndex = 4;
                }
            } else {
                speedXIndex = 4;
            }
        }
        Log.d("REFRESH", "speedIndex " + speedXIndex);
        // Only a factor of exactly 1 selects normal mode; any other factor, including negatives,
        // starts periodic seeking.
        if (speedX[speedXIndex] == 1) {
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
        return currentMode instanceof CatchUpSpeedMode;
    }

    private void setMode(PlayerMode playerMode) {
        // Removes any queued tick before switching so only one refresh loop is pending.
        viewIsDriven.removeCallbacks(refreshTimeRunnable);
        currentMode = playerMode;
        if (isSpeedMode()) {
            refreshTimeRunnable.run();
        } else {
            speedXIndex = 4;
        }
        if (speedModeChangingListener != null) {
            // Unlike the rewind manager, the listener gets the position offset from getSpeed
            // instead of a step count.
            speedModeChangingListener.onSpeedModeChange(getLabelSpeedX(), getSpeed(), isSpeedMode());
        }
    }

    @Override
    public void refreshTime() {
        currentMode.onRefreshTime();
    }

    /**
     * Resets speed before resuming, so playback restarts at normal rate.
     */
    @Override
    public void play() {
        setNormalSpeed();
        if (viewIsDriven.isPaused()){
            viewIsDriven.start();
        }
    }

    /**
     * Pauses the player first, then leaves speed mode so no further seeks are scheduled by the
     * mode change.
     */
    @Override
    public void pause() {
        viewIsDriven.pause();
        setNormalSpeed();
    }

    @Override
    public void next() {

    }

    @Override
    public void preview() {

    }

    /**
     * @return position offset added on each refresh
     */
    @Override
    public int getSpeed() {
        // Factor times 10000, for example a factor of 2 gives 20000 added to the position on each
        // tick.
        return speedX[speedXIndex] * 10000;
    }

    @Override
    public String getLabelSpeedX() {
        int x = speedX[speedXIndex];
        // Gives "-x2" for a factor of -2 and "x4" for 4.
        return String.format("%sx%d", x < 0 ? "-" : "", Math.abs(x));
    }

    /**
     * @return 0, because doesn't need in catch up mode
     */
    @Override
    public int getSpeedInRewindStep() {
        return 0;
    }

    @Override
    public boolean onProgressKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onProgressTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    class NormalMode implements PlayerMode {
        @Override
        public void onRefreshTime() {
        }
    }

    /**
     * Each tick seeks to the current position plus the offset, so a position of 60000 with a
     * factor of 2 becomes 80000.
     */
    private class CatchUpSpeedMode extends NormalMode {
        @Override
        public void onRefreshTime() {
            long progress = viewIsDriven.getCurrentPosition() + getSpeed();
            long duration = viewIsDriven.getDuration();
            viewIsDriven.seekTo((int) progress);
            // Seeking is done before the bounds check, so the last seek may go to a position at or
            // beyond either end before normal speed is restored.
            if (progress <= 0 || progress >= duration) {
                setNormalSpeed();
            }
        }
    }

    /**
     * Reposts itself every 1000 ms after each refresh; it is removed only through removeCallbacks
     * in setMode.
     */
    private class RefreshTime implements Runnable {
        @Override
        public void run() {
            refreshTime();
            viewIsDriven.postDelayed(this, 1000);
        }
    }
}
