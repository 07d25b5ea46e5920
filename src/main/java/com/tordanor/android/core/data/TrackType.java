package com.tordanor.android.core.data;

/**
 * The kind of a track of the played stream.
 */
public enum TrackType {
    VIDEO, AUDIO, TEXT, UNSUPPORTED
}
