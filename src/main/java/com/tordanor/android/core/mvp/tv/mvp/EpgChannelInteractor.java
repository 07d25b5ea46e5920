/*
 * Contract for loading one channel's programme guide. OnLoadFinished separates a filled map of
 * programme lists, an empty result named by channel id, a possibly null error and an unsuccessful
 * response, and also hears announcements.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface EpgChannelInteractor {

    void loadEpgForChannel(AppTordanor app, TVChannel channel);

    interface OnLoadFinished extends OnResponseListener {
        void onEpgLoaded(Map<String, List<Programme>> mapProgrammeList);

        void onEmptyResponse(long channelId);

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
