/*
 * Steps of loading the video start page, from categories to its Vods.
 */
package com.tordanor.android.mobile.ui.vod.start;

public enum VODRequestStates {
    START,
    CATEGORY_LOADING,
    CATEGORY_LOADED,
    VOD_LOADING,
    VOD_LOADED,
    VOD_EMPTY;
}
