/*
 * Contract for loading popular videos, either overall or within one category id. OnLoadFinished
 * receives the list, an empty result, a possibly null error or the unsuccessful response, and also
 * hears announcements.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface VodPageVodInteractor {

    void loadPopularVod(AppTordanor app);

    void loadPopularVod(AppTordanor app, long categoryId);

    interface OnLoadFinished extends OnResponseListener {
        void onLoad(List<Vod> vods);

        void onEmptyResponse();

        void onError(@Nullable Throwable error);

        void onUnsuccessful(Response errorResponse);
    }
}
