package com.tordanor.android.stb.ui.common.subtitle;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

public interface TrackSelectionListener {

    void trackSelected(Track track);

    /**
     * The "none" item of the list was chosen: no track of this type is played.
     */
    void clearTrackSelection(TrackType trackType);
}
