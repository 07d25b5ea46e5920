package com.tordanor.android.core.data;

import android.support.annotation.NonNull;

/**
 * Something the user can play: a channel, a VOD, a catch-up programme, a record.
 */
public interface MediaObject {

    long getMediaId();

    String getName();

    MediaStatisticsType getMediaStatisticType();

    @NonNull
    MediaType getMediaType();

    boolean isLocked();

    boolean isLiveRewind();
}
