/*
 * Steps of the TV screen's category and channel loading.
 */
package com.tordanor.android.mobile.ui.tv.start;

public enum TVRequestStates {
    START,
    CATEGORY_LOADING,
    CATEGORY_LOADED,
    CHANNELS_LOADING,
    CHANNELS_LOADED,
    CHANNELS_EMPTY
}
