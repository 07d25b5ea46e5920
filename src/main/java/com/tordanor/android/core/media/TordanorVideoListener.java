package com.tordanor.android.core.media;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

import java.util.HashMap;
import java.util.List;

/**
 * Events of a {@link PlayerView} for the TordanorVideo holding it.
 */
public interface TordanorVideoListener {

    void onPlayerPrepared();

    void onTracksListReceived(HashMap<TrackType, List<Track>> availablesMap);

    void onShowProgress(boolean show);

    void onShowShutter(boolean show);

    void onInternalPlayerError();

    void onEnded();
}
