/*
 * Stages of the catch-up list request tracked by the list fragment.
 */
package com.tordanor.android.mobile.ui.catchup.start;

public enum CatchupRequestStates {
    CHANNELS_LOADING,
    CHANNELS_LOADED,
    CHANNELS_EMPTY
}
