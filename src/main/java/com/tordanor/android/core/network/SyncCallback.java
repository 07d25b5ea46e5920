package com.tordanor.android.core.network;

/**
 * The result of requests RequestEngine runs one after another on a thread of its own.
 */
public interface SyncCallback<T> {

    void success(T result);

    void failure(Throwable throwable);
}
