/*
 * Fills the switcher's storage with the catch-up recordings in CatchupHelper's natural order, so
 * previous and next follow that order. The recording being played is set at construction.
 */
package com.tordanor.android.stb16.ui.catchup.play;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Switches the played catch-up recording to the previous / next one of the catch-up, in time order.
 */
class CatchUpSwitcherLogic extends VideoSimpleSwitcherLogic<CatchupHelper> {

    CatchUpSwitcherLogic(CatchupHelper currentVideo) {
        super(new VideoSimpleStorage<CatchupHelper>());
        this.currentVideo = currentVideo;
    }

    void setData(@Nullable List<CatchupHelper> videoList) {
        // Storage is cleared first, so a null list leaves it empty.
        dataStorage.clear();
        if (videoList != null) {
            // Sorts a copy, leaving the caller's list in its own order.
            List<CatchupHelper> sortedList = new ArrayList<>(videoList);
            Collections.sort(sortedList);
            dataStorage.addMediaData(sortedList);
        }
    }
}
