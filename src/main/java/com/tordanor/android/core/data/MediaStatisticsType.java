package com.tordanor.android.core.data;

/**
 * The kind of media as the statistics and the channel requests ({@code type=TV|RADIO}) name it.
 */
public enum MediaStatisticsType {
    TV, RADIO, VOD, CATCHUP
}
