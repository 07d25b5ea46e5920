package com.tordanor.android.core.ui.common.screensaver;

public interface ScreenSaverPresenter {

    /**
     * Starts counting the user's inactivity time.
     */
    void planScreenSaver();

    void cancelScreenSaver();

    /**
     * The user did something: the inactivity time is counted again.
     */
    void anyEvent();
}
