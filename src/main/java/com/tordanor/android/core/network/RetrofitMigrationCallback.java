package com.tordanor.android.core.network;

import android.support.annotation.Nullable;

import retrofit2.Response;

/**
 * The callback of an asynchronous request of RequestEngine (it took the place of retrofit 1's Callback):
 * success with the body and the response, or failure with the throwable (no response) or the unsuccessful response.
 */
public abstract class RetrofitMigrationCallback<T> {

    /**
     * Who is told about announcements flagged in a successful response; none by default.
     */
    @Nullable
    public OnResponseListener getOnResponseListener() {
        return null;
    }

    public abstract void success(T responseData, Response response);

    public abstract void failure(@Nullable Throwable throwable, @Nullable Response response);
}
