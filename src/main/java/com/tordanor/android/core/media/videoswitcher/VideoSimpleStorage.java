/*
 * Keeps one flat list that grows with each batch handed to it and stays until clear; the switcher
 * reads it by position and by element.
 */
package com.tordanor.android.core.media.videoswitcher;

import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole list of videos a {@link VideoSimpleSwitcherLogic} switches over (no pagination).
 */
public class VideoSimpleStorage<E> implements DataKeeper<List<E>> {

    private final List<E> mediaList = new ArrayList<>();

    @Override
    public void addMediaData(List<E> data) {
        // A null batch is ignored, not an error.
        if (data != null) {
            mediaList.addAll(data);
        }
    }

    public void clear() {
        mediaList.clear();
    }

    public int size() {
        return mediaList.size();
    }

    public boolean isEmpty() {
        return mediaList.isEmpty();
    }

    public E get(int position) {
        return mediaList.get(position);
    }

    /**
     * Matches with equals and returns -1 when the element is absent.
     */
    public int indexOf(E element) {
        return mediaList.indexOf(element);
    }
}
