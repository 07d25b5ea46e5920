/*
 * Loads catch-ups from the server and can keep the local catch-up table in line with them.
 * Results, empty responses and failures go to OnLoadFinished, which also serves as the request's
 * response listener.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface CatchUpChannelsInteractor {

    @Deprecated
    void getCatchUpChannels(AppTordanor appTordanor);

    void getCatchUpsV3(AppTordanor appTordanor);

    void clearOldCatchUps();

    interface OnLoadFinished extends OnResponseListener {
        @Deprecated
        void onChannelsLoadFinished(List<TVChannel> channels);

        void onCatchUpsLoadFinishedV3(List<CatchUp> catchUps);

        void onEmptyResponse();

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
