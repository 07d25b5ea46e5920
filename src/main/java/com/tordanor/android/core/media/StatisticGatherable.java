package com.tordanor.android.core.media;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaStatisticsType;

/**
 * Gathers what media is watched and for how long.
 */
public interface StatisticGatherable {

    /**
     * The url of the media is requested: the media played next.
     */
    void onGetUrl(long mediaId, MediaStatisticsType mediaStatisticsType);

    void onMediaPlayUrl();

    void onMediaStart();

    void onMediaPause();

    void onMediaStop();

    void onEnded();

    /**
     * @return the id of the media played now, null if none
     */
    @Nullable
    Long getCurrentMediaId();
}
