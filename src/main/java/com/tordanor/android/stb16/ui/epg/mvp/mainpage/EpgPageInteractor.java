/*
 * Contract for loading the programmes of one page of channels between two times. The listener
 * receives them as lists grouped under a string key, or else an empty, failed or unsuccessful
 * outcome.
 */
package com.tordanor.android.stb16.ui.epg.mvp.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface EpgPageInteractor {

    void loadMediaObjects(AppTordanor app, List<TVChannel> channelsPageMediaObject, long fromTime, long toTime);

    interface OnLoadFinished extends OnResponseListener {
        void onEmptyResponse();

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);

        void onMediaObjectsFinished(Map<String, List<Programme>> listMap);
    }
}
