package com.tordanor.android.stb.ui.vod.start;

/**
 * A part of the VOD screen that can take the focus back onto its chosen item.
 */
public interface VodFocusSwitcher {

    /**
     * @return true if the focus was set
     */
    boolean showFocus();
}
