package com.tordanor.android.core.media.videoswitcher;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Programme;

import java.util.List;

/**
 * Switches the played video to the previous (up) or the next (down) one of a list.
 */
public interface VideoSwitcherLogic<E> {

    void setLogicListener(@Nullable VideoSwitchListener<E> videoSwitchListener);

    E getCurrentVideo();

    void switchVideoUp();

    void switchVideoDown();

    @Nullable
    String getNameVideoUp();

    @Nullable
    String getNameVideoDown();

    interface VideoSwitchListener<E> {
        void onVideoSwitch(E video);

        void onVideoSwitch(E video, boolean flag);

        void onChannelsProgramsLoaded(E video, List<Programme> programmeList);
    }
}
