package com.tordanor.android.core.data;

/**
 * A media object whose "watched" mark the server keeps.
 */
public interface Watchable extends MediaObject {

    boolean isWatched();

    void setWatched(boolean watched);
}
