package com.tordanor.android.mobile.ui.common.media;

/**
 * A play screen whose video can be switched between its small bounds and the full screen.
 */
public interface FullScreenVideoSettable {

    void setLockFullScreenVideo(boolean setFullScreen);

    boolean isVideoFullScreen();

    boolean isVideoFullScreenLocked();
}
