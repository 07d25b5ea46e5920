/*
 * Fetches the VOD category list through the shared request engine and reports each outcome to the
 * single listener given at construction: a non-empty list goes to onLoad, a null or empty list
 * goes to onEmptyResponse, and failures go to onError and onUnsuccessful.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import java.util.List;

import retrofit2.Response;

public class VodPageCategoriesInteractorImpl implements VodPageCategoriesInteractor {

    /**
     * Reads categoriesLoadedListener when the response arrives, so the listener is set by the
     * constructor before any request can finish; getOnResponseListener exposes the same listener
     * to the callback base type.
     */
    private RetrofitMigrationCallback<List<Category>> callback = new RetrofitMigrationCallback<List<Category>>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return categoriesLoadedListener;
        }

        @Override
        public void success(List<Category> listRetrofitResultDTO, Response response) {
            if (categoriesLoadedListener != null) {
                if (listRetrofitResultDTO != null && !listRetrofitResultDTO.isEmpty()) {
                    categoriesLoadedListener.onLoad(listRetrofitResultDTO);
                } else {
                    categoriesLoadedListener.onEmptyResponse();
                }
            }
        }

        @Override
        public void failure(@Nullable Throwable error, @Nullable Response errorResponse) {
            // A failure may carry both a throwable and an error response, and the listener then
            // receives both calls, the error first.
            if (categoriesLoadedListener != null) {
                if (error != null) {
                    categoriesLoadedListener.onError(error);
                }
                if (errorResponse != null) {
                    categoriesLoadedListener.onUnsuccessful(errorResponse);
                }
            }
        }
    };

    private VodPageCategoriesInteractor.OnLoadFinished categoriesLoadedListener;

    VodPageCategoriesInteractorImpl(VodPageCategoriesInteractor.OnLoadFinished categoriesLoadedListener) {
        this.categoriesLoadedListener = categoriesLoadedListener;
    }

    /**
     * Each call starts a new request, and every request reuses the same callback.
     */
    @Override
    public void loadAllCategories(AppTordanor app) {
        RequestEngine.getInstance(app).getVodCategories(callback);
    }
}
