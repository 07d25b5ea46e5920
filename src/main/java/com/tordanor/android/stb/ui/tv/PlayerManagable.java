package com.tordanor.android.stb.ui.tv;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Controls the playback speed of the TV player (live rewind and smart catch-up speed managers).
 */
public interface PlayerManagable {

    /**
     * Moves the speed one step up or down; back to normal speed when the direction changes.
     */
    void speedSwitch(boolean increase);

    void setNormalSpeed();

    /**
     * @return true if speed mode enable
     */
    boolean isSpeedMode();

    /**
     * Called every second while the speed mode is on.
     */
    void refreshTime();

    void play();

    void pause();

    void next();

    void preview();

    int getSpeed();

    int getSpeedInRewindStep();

    String getLabelSpeedX();

    boolean onProgressKey(int keyCode, KeyEvent event);

    boolean onProgressTouch(View v, MotionEvent motionEvent);

    void setSpeedModeListener(SpeedModeChangingListener speedModeChangingListener);

    interface SpeedModeChangingListener {
        void onSpeedModeChange(String speedText, int speedValue, boolean isSpeedMode);
    }

    interface PlayerMode {
        void onRefreshTime();
    }
}
