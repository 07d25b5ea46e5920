/*
 * Moves the current video through the storage's list as a ring: up goes to the previous element
 * and down to the next, wrapping at both ends. The switch methods change the current video and
 * notify the listener, while the name methods only look ahead without moving.
 */
package com.tordanor.android.core.media.videoswitcher;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaObject;

/**
 * Switches over the videos of a {@link VideoSimpleStorage} in a circle.
 */
public class VideoSimpleSwitcherLogic<E extends MediaObject> implements VideoSwitcherLogic<E> {

    protected final VideoSimpleStorage<E> dataStorage;
    protected E currentVideo;
    @Nullable
    protected VideoSwitchListener<E> videoSwitchListener;

    public VideoSimpleSwitcherLogic(VideoSimpleStorage<E> dataStorage) {
        this.dataStorage = dataStorage;
    }

    @Override
    public void setLogicListener(@Nullable VideoSwitchListener<E> videoSwitchListener) {
        this.videoSwitchListener = videoSwitchListener;
    }

    @Override
    public E getCurrentVideo() {
        return currentVideo;
    }

    @Override
    public void switchVideoUp() {
        // Nothing happens on an empty list, and the listener is not called.
        E videoUp = getVideoUp();
        if (videoUp != null) {
            switchOn(videoUp);
        }
    }

    @Override
    public void switchVideoDown() {
        E videoDown = getVideoDown();
        if (videoDown != null) {
            switchOn(videoDown);
        }
    }

    @Nullable
    @Override
    public String getNameVideoUp() {
        E videoUp = getVideoUp();
        return videoUp != null ? videoUp.getName() : null;
    }

    @Nullable
    @Override
    public String getNameVideoDown() {
        E videoDown = getVideoDown();
        return videoDown != null ? videoDown.getName() : null;
    }

    /**
     * The current video is set before the listener is told, so the listener can read it back
     * through getCurrentVideo.
     */
    private void switchOn(E video) {
        currentVideo = video;
        if (videoSwitchListener != null) {
            videoSwitchListener.onVideoSwitch(currentVideo);
        }
    }

    @Nullable
    private E getVideoUp() {
        if (dataStorage.isEmpty()) {
            return null;
        }
        // indexOf gives -1 when there is no current video or it is not in the list, so this
        // becomes -2 and wraps to the last element; with 3 videos and the current one at 0, up
        // also wraps to index 2.
        int position = dataStorage.indexOf(currentVideo) - 1;
        if (position < 0) {
            position = dataStorage.size() - 1;
        }
        return dataStorage.get(position);
    }

    @Nullable
    private E getVideoDown() {
        if (dataStorage.isEmpty()) {
            return null;
        }
        // An unknown current video gives -1 + 1 = 0, the first element; with 3 videos and the
        // current one at 2, the result 3 wraps to 0.
        int position = dataStorage.indexOf(currentVideo) + 1;
        if (position >= dataStorage.size()) {
            position = 0;
        }
        return dataStorage.get(position);
    }
}
