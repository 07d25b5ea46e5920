package com.tordanor.android.core.media;

/**
 * Result of loading a catch-up M3U8 play list into a file with its urls fixed.
 */
public interface OnFixedM3U8Listener {

    void onFixed(String pathToCatchUpFile);

    void onError();
}
