/*
 * Contract of the VOD start screen's model: loading categories, loading media objects by category
 * id or by search string from a start position, clearing the search or category parameter, and
 * unsubscribing. OnLoadFinished gets categories, a completion signal that carries no data, and
 * empty, error and unsuccessful results.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface VodInteractor {

    void loadCategories(AppTordanor app);

    void loadMediaObjects(AppTordanor app, long categoryId, int startPositionCount);

    void loadMediaObjects(AppTordanor app, String searchStr, int startPositionCount);

    void clearSearchParam();

    void clearCategoryParam();

    void unSubscribe();

    interface OnLoadFinished extends OnResponseListener {
        void onCategoriesLoadFinished(List<Category> vodCategories);

        void onMediaObjectsFinished();

        void onEmptyResponse();

        void onError(@Nullable Throwable error);

        void onUnsuccessful(Response response);
    }
}
