/*
 * Declares the request for a channel's playback URL by id and the listener that receives the URL,
 * which may be null. The listener also gets any error or unsuccessful Retrofit response, and it
 * extends the shared response listener.
 */
package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.network.OnResponseListener;

import retrofit2.Response;

interface MainChannelUrlInteractor {

    void getChannelUrl(AppTordanor appTordanor, long id);

    interface OnLoadFinished extends OnResponseListener {
        void onUrlLoadFinished(@Nullable PlaybackUrl playbackUrl);

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
