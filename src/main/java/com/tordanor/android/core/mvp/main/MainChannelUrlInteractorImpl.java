/*
 * Requests a channel's playback URL by channel id through the shared request engine and hands the
 * outcome to the listener supplied at construction. Success passes along the unwrapped payload,
 * while failure passes the throwable, the error response or both. One callback instance serves
 * every request.
 */
package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

class MainChannelUrlInteractorImpl implements MainChannelUrlInteractor {

    private MainChannelUrlInteractor.OnLoadFinished loadFinished;

    MainChannelUrlInteractorImpl(MainChannelUrlInteractor.OnLoadFinished finishedListener) {
        this.loadFinished = finishedListener;
    }

    @Override
    public void getChannelUrl(AppTordanor appTordanor, long id) {
        // The id is passed through unchanged; the result arrives asynchronously on
        // channelURLCallBack.
        RequestEngine.getInstance(appTordanor).getChannelURL(id, channelURLCallBack);
    }

    private final RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> channelURLCallBack = new RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>>() {

        @Override
        public OnResponseListener getOnResponseListener() {
            return loadFinished;
        }

        @Override
        public void success(BaseResponseData<PlaybackUrl> responseData, Response response) {
            Log.d("EVENT", "success ");
            // A null reply becomes a null payload here rather than an error, so onUrlLoadFinished
            // must accept null.
            loadFinished.onUrlLoadFinished(responseData != null ? responseData.getPayload() : null);
        }

        @Override
        public void failure(@Nullable Throwable t, Response error) {
            if (t != null) {
                loadFinished.onError(t);
            }
            if (error != null) {
                loadFinished.onUnsuccessful(error);
            }
        }
    };

}
