/*
 * Contract of the TV screen's model layer: loading categories, loading the channels of one
 * category, recording a watched channel with its start and end, and reading stored channel models
 * for a list of channel ids. The last may return null. OnLoadFinished covers categories, channels,
 * guide data, database channel synchronisation, a category id paired with its channel ids, and
 * empty, error and unsuccessful results.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface TVInteractor {

    void loadCategories(AppTordanor app);

    void loadMediaObjects(AppTordanor app, long categoryId);

    void addInWatchedList(TVChannel channel, Date start, Date end);

    @Nullable
    List<DBChannelModel> getChannels(List<Long> channelListForCurrentCategory);

    interface OnLoadFinished extends OnResponseListener {
        void onCategoriesLoadFinished(List<Category> categories);

        void onMediaObjectsFinished(List<TVChannel> channels);

        void onEpgLoaded(Map<String, List<Programme>> mapProgrammeList);

        void onSynchronizeDataBaseChannels();

        void onListChannelIdForCategoryLoaded(Pair<Long, List<Long>> categoryIdWithListChannels);

        void onEmptyResponse();

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
