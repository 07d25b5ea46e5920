/*
 * Contract of the video playback model: starting pagination, setting a search string and a
 * category id, saving and reading a video's playback position, and unsubscribing. Its listener
 * reports only errors and unsuccessful responses besides announcements.
 */
package com.tordanor.android.core.mvp.vod.play;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;

import retrofit2.Response;

public interface VodPlayIteractor {

    void startPagination(AppTordanor app);

    void setSearchStr(String search);

    void setCategoryId(long categoryId);

    void insertVod(AppTordanor appContext, Vod vod, long currentPosition, long date);

    long getVodCurrentPosition(AppTordanor appTordanor, Vod selectVideo);

    void unSubscribe();

    interface OnLoadFinished extends OnResponseListener {
        void onError(@Nullable Throwable error);

        void onUnsuccessful(Response response);
    }
}
