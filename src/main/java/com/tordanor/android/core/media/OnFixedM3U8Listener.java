package com.tordanor.android.core.media;

/**
 * Result of fetching a catch-up M3U8 playlist and making its entries absolute.
 */
public interface OnFixedM3U8Listener {

    void onFixed(String pathToCatchUpFile);

    void onError();
}
