package com.tordanor.android.stb.ui.catchups.play;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;

import java.util.List;

/**
 * Switches over the catch-ups of the list the catch-up screen passed to the player (no pagination).
 */
class CatchUpSwitcherLogic extends VideoSimpleSwitcherLogic<CatchupHelper> {

    CatchUpSwitcherLogic(CatchupHelper currentVideo) {
        super(new VideoSimpleStorage<CatchupHelper>());
        this.currentVideo = currentVideo;
    }

    void setData(List<CatchupHelper> videoList) {
        dataStorage.clear();
        dataStorage.addMediaData(videoList);
    }
}
