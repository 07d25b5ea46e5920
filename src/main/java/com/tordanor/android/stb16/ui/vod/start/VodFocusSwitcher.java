package com.tordanor.android.stb16.ui.vod.start;

/**
 * A part of the VOD screen that can take the focus and show it on its chosen item.
 */
public interface VodFocusSwitcher {

    /**
     * @return true when the focus was shown
     */
    boolean showFocus();
}
