/*
 * Declares how playback URLs are requested for channels, VOD, trailers, recordings, rewind and
 * catch-up, and how results come back. Methods that return an OkHttp Request start a load whose
 * outcome arrives through OnLoadFinishedListener. Catch-up has two forms: a deprecated one taking
 * a path and file name, and one taking a CatchupHelper.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.RewindRequestChannelUrlBody;
import com.tordanor.android.core.data.RewindResponseDataItem;
import com.tordanor.android.core.network.OnResponseListener;

import okhttp3.Request;

import retrofit2.Response;

/**
 * TordanorVideoInteractor using for encapsulate
 * logic of downloading url stream from server.
 */
public interface TordanorVideoInteractor {

    Request getChannelURL(AppTordanor appTordanor, long mediaId);

    Request getVodURL(AppTordanor appTordanor, long vodId);

    Request getVodTrailerURL(AppTordanor appTordanor, long vodId);

    Request getRecordURL(AppTordanor appTordanor, long recordId);

    Request getRewindChannelURL(AppTordanor appTordanor, long mediaId, RewindRequestChannelUrlBody dateParameter);

    @Deprecated
    void getCatchUpUrl(Context ctx, String path, String fileName);

    void getCatchUpUrl(Context ctx, CatchupHelper catchUpMediaObject);

    /**
     * Success has separate callbacks for plain, rewind and catch-up results, while every kind of
     * load reports failure through onUrlLoadFailure.
     */
    interface OnLoadFinishedListener {
        OnResponseListener getAnnounceListener();

        void onUrlLoadFinished(PlaybackUrl payload, Response response);

        void onUrlRewindLoadFinished(RewindResponseDataItem responseDate, Response response);

        void onUrlLoadFailure(@Nullable Throwable success, Response response);

        void onCatchUpUrlLoadFinished(String pathToCatchUpFile);

        /**
         * Signals a catch-up result that could not be produced, as opposed to a network failure.
         */
        void onFixedCatchUpError();
    }
}
