/*
 * Declares the contract for loading programme guide data over a channel list and time range, with
 * results delivered asynchronously through the nested listener, and for reading the most watched
 * channels synchronously.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface EpgPageInteractor {
    /**
     * Result arrives later through OnLoadFinished, not as a return value; the two longs bound the
     * requested time span.
     */
    void loadMediaObjects(AppTordanor appTordanor, List<TVChannel> channels, long fromDate, long toDate);

    List<DBChannelModel> getMostWatchedChannels(AppTordanor app);

    /**
     * Listener for the outcome of loadMediaObjects.
     */
    interface OnLoadFinished extends OnResponseListener {
        void onError(@Nullable Throwable t);

        void onEmptyResponse();

        void onMediaObjectsFinished(Map<String, List<Programme>> received);

        void onUnsuccessful(Response response);
    }
}
