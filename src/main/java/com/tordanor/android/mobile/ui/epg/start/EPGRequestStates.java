/*
 * Lists the load states of the programme guide's channel list.
 */
package com.tordanor.android.mobile.ui.epg.start;

public enum EPGRequestStates {
    CHANNELS_LOADING, CHANNELS_LOADED, CHANNELS_EMPTY
}
