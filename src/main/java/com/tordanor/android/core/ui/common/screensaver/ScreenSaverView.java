package com.tordanor.android.core.ui.common.screensaver;

import android.content.Context;

public interface ScreenSaverView {

    Context getContext();

    /**
     * The user did nothing for the screen saver time: warn that the screen saver starts.
     */
    void showScreenSaverDialog();
}
