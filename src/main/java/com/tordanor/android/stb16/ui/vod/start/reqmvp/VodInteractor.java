package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.network.OnResponseListener;

import java.util.List;

import retrofit2.Response;

public interface VodInteractor {

    void loadCategories(AppTordanor app);

    void loadMediaObjects(AppTordanor app, long categoryId, int startPage);

    void loadMediaObjects(AppTordanor app, String searchStr, int startPage);

    void clearSearchParam();

    void clearCategoryParam();

    void unSubscribe();

    interface OnLoadFinished extends OnResponseListener {
        void onCategoriesLoadFinished(List<Category> list);

        void onMediaObjectsFinished();

        void onEmptyResponse();

        void onError(@Nullable Throwable throwable);

        void onUnsuccessful(Response response);
    }
}
