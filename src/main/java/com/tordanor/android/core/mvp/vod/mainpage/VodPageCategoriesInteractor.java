/*
 * Contract for loading every VOD category for the main page. OnLoadFinished receives the list, an
 * empty result, a possibly null error or the unsuccessful response, and also hears announcements.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface VodPageCategoriesInteractor {

    void loadAllCategories(AppTordanor app);

    interface OnLoadFinished extends OnResponseListener {
        void onLoad(List<Category> allCategories);

        void onEmptyResponse();

        void onError(@Nullable Throwable error);

        void onUnsuccessful(Response errorResponse);
    }
}
