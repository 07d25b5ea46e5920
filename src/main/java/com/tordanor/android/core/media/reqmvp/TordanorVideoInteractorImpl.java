/*
 * Implements the interactor by delegating each request to the RequestEngine instance for the
 * application and relaying results to one OnLoadFinishedListener. Plain URLs share urlLoadCallBack
 * and rewind URLs use urlRewindLoadCallBack. The CatchupHelper path builds a callback per call,
 * and the deprecated path fixes an M3U8 file locally and reports through onFixedM3U8Listener.
 * Every callback checks the listener for null first, and all network failures go to
 * onUrlLoadFailure.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.RewindRequestChannelUrlBody;
import com.tordanor.android.core.data.RewindResponseDataItem;
import com.tordanor.android.core.media.OnFixedM3U8Listener;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.utils.UtilsCore;

import okhttp3.Request;

import retrofit2.Response;

public class TordanorVideoInteractorImpl implements TordanorVideoInteractor {

    /**
     * Package-private and possibly null; each callback reads it at delivery time, so a later
     * reassignment takes effect.
     */
    TordanorVideoInteractor.OnLoadFinishedListener onLoadFinishedListener;

    TordanorVideoInteractorImpl(OnLoadFinishedListener onLoadFinishedListener) {
        this.onLoadFinishedListener = onLoadFinishedListener;
    }

    @Override
    public Request getChannelURL(AppTordanor appTordanor, long channelID) {
        // The returned Request comes from RequestEngine, and the result arrives through
        // urlLoadCallBack.
        return RequestEngine.getInstance(appTordanor).getChannelURL(channelID, urlLoadCallBack);
    }

    @Override
    public Request getVodURL(AppTordanor appTordanor, long vodId) {
        return RequestEngine.getInstance(appTordanor).getVodURL(vodId, urlLoadCallBack);
    }

    @Override
    public Request getVodTrailerURL(AppTordanor appTordanor, long vodId) {
        return RequestEngine.getInstance(appTordanor).getVodTrailerURL(vodId, urlLoadCallBack);
    }

    @Override
    public Request getRecordURL(AppTordanor appTordanor, long recordId) {
        return RequestEngine.getInstance(appTordanor).getLibraryRecordURL(recordId, urlLoadCallBack);
    }

    @Deprecated
    @Override
    public void getCatchUpUrl(Context ctx, String path, String fileName) {
        // UtilsCore writes the playlist to a file with its URLs rewritten, and the outcome comes
        // through onFixedM3U8Listener.
        UtilsCore.loadM3U8ToFileAndFixUrls(ctx, path, fileName, onFixedM3U8Listener);
    }

    @Override
    public void getCatchUpUrl(Context ctx, CatchupHelper mediaObject) {
        // The application context must be an AppTordanor, or the cast throws ClassCastException.
        RequestEngine.getInstance((AppTordanor) ctx.getApplicationContext()).getCatchUpProgramsUrl(mediaObject.getChannelId(), mediaObject.getCatchUpId(), mediaObject.getId(), new RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>>() {
            @Nullable
            @Override
            public OnResponseListener getOnResponseListener() {
                return onLoadFinishedListener != null ? onLoadFinishedListener.getAnnounceListener() : null;
            }

            @Override
            public void success(BaseResponseData<PlaybackUrl> data, Response response) {
                if (onLoadFinishedListener != null) {
                    // Missing data or a missing payload is reported as onFixedCatchUpError, not as
                    // a load failure.
                    PlaybackUrl responseData = data != null ? data.getPayload() : null;
                    if (responseData != null) {
                        onLoadFinishedListener.onCatchUpUrlLoadFinished(responseData.getPlaybackUrl());
                    } else {
                        onLoadFinishedListener.onFixedCatchUpError();
                    }
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                if (onLoadFinishedListener != null) {
                    // Network failures go to the general failure callback, not to
                    // onFixedCatchUpError.
                    onLoadFinishedListener.onUrlLoadFailure(throwable, response);
                }
            }
        });
    }

    @Override
    public Request getRewindChannelURL(AppTordanor appTordanor, long mediaId, RewindRequestChannelUrlBody dateParameter) {
        return RequestEngine.getInstance(appTordanor).getChannelRewindURL(mediaId, urlRewindLoadCallBack, dateParameter);
    }

    /**
     * The rewind response item is passed on unchanged, with no payload unwrapping.
     */
    private final RetrofitMigrationCallback<RewindResponseDataItem> urlRewindLoadCallBack = new RetrofitMigrationCallback<RewindResponseDataItem>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinishedListener != null ? onLoadFinishedListener.getAnnounceListener() : null;
        }

        @Override
        public void success(RewindResponseDataItem data, Response response) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onUrlRewindLoadFinished(data, response);
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, Response response) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onUrlLoadFailure(throwable, response);
            }
        }
    };

    private final RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>> urlLoadCallBack = new RetrofitMigrationCallback<BaseResponseData<PlaybackUrl>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinishedListener != null ? onLoadFinishedListener.getAnnounceListener() : null;
        }

        @Override
        public void success(BaseResponseData<PlaybackUrl> data, Response response) {
            if (onLoadFinishedListener != null) {
                // Unlike the catch-up callback, a missing payload is passed on as null to
                // onUrlLoadFinished.
                onLoadFinishedListener.onUrlLoadFinished(data != null ? data.getPayload() : null, response);
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, Response response) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onUrlLoadFailure(throwable, response);
            }
        }
    };

    private final OnFixedM3U8Listener onFixedM3U8Listener = new OnFixedM3U8Listener() {
        @Override
        public void onFixed(String pathToCatchUpFile) {
            if (onLoadFinishedListener != null) {
                onLoadFinishedListener.onCatchUpUrlLoadFinished(pathToCatchUpFile);
            }
        }

        @Override
        public void onError() {
            Log.e("M3U8", "M3U8 fixing error");
            // Logs the error and then reports it as a catch-up error.
            if (onLoadFinishedListener != null) onLoadFinishedListener.onFixedCatchUpError();
        }
    };
}
