package com.tordanor.android.mobile.ui.catchup.start;

/**
 * Keeps the data loaded for one group (a catch-up or a channel) of the catch-up list.
 *
 * @param <T> the data of a group
 */
public interface DataKeeper<T> {

    void addMediaData(T data, long groupId);
}
