/*
 * Loads VOD categories and paged VOD items, and reports every outcome to the OnLoadFinished
 * listener it is given. Category loading is a single RequestEngine call with a callback. Item
 * loading first stores a category or search query in the shared doVodRequest, then starts a fresh
 * PaginationEngine run that uses it. Only one paging subscription is kept, and each new run and
 * each request error cancels the current one.
 */
package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodInteractor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb16.ui.common.pagination.engine.PaginationEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class VodInteractorImpl implements VodInteractor {

    private DataLoader dataLoader;
    private DataKeeper<Content<Vod>> dataKeeper;
    private int itemsOnPageCount;
    private OnLoadFinished onLoadFinished;
    /**
     * Subscription of the latest pagination run; null until the first loadMediaObjects call.
     */
    private Subscription pagingSubscription;
    private List<Integer> startPositions = new ArrayList<>();


    VodInteractorImpl(DataLoader dataLoader, DataKeeper<Content<Vod>> dataKeeper, int itemsOnPageCount, OnLoadFinished onLoadFinished) {
        this.dataLoader = dataLoader;
        this.dataKeeper = dataKeeper;
        this.itemsOnPageCount = itemsOnPageCount;
        this.onLoadFinished = onLoadFinished;
    }

    private void startPagination(AppTordanor appTordanor, int startPage) {
        // Cancel the previous run first so pages for an older query stop reaching the shared
        // dataKeeper.
        unSubscribe();
        PaginationEngine<Content<Vod>> pagination = new PaginationEngine<>(appTordanor, dataLoader, doVodRequest,
                itemsOnPageCount, startPage);

        Subscriber<Content<Vod>> paginationSubscriber = pagination.createSubscriber(dataKeeper);

        // Results are delivered on the Android main thread before reaching the subscriber built
        // from dataKeeper.
        pagingSubscription = pagination.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paginationSubscriber);

    }

    @Override
    public void unSubscribe() {
        if (pagingSubscription != null && !pagingSubscription.isUnsubscribed()) {
            pagingSubscription.unsubscribe();
        }
    }

    /**
     * Single query object shared by every pagination run; loadMediaObjects changes it before each
     * run starts.
     */
    private final VodDoRequestAbs doVodRequest = new VodDoRequestAbs() {

        @Override
        public void response(Content<Vod> result) {
            // For an empty page both callbacks fire, the finished one first.
            onLoadFinished.onMediaObjectsFinished();
            if (result.getContent().isEmpty()) {
                onLoadFinished.onEmptyResponse();
            }
        }

        @Override
        public void error(@Nullable Throwable e) {
            // A failed request ends the current pagination run.
            unSubscribe();

            // Server errors pass their error response to onUnsuccessful; any other throwable,
            // including null, goes to onError.
            if (e instanceof TordanorServerException) {
                TordanorServerException serverException = (TordanorServerException) e;
                onLoadFinished.onUnsuccessful(serverException.errorResponse);
            } else {
                onLoadFinished.onError(e);
            }


        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }
    };


    private final RetrofitMigrationCallback<List<Category>> onVodCategoriesCallBack = new RetrofitMigrationCallback<List<Category>>() {
        @Override
        public void failure(@Nullable Throwable throwable, Response error) {
            // A throwable and an error response do not exclude each other here, so when both are
            // present both callbacks fire.
            if (throwable != null) {
                throwable.printStackTrace();
                onLoadFinished.onError(throwable);
            }
            if (error != null) {
                onLoadFinished.onUnsuccessful(error);
                ResponseBody errorBody = error.errorBody();
                if (errorBody != null) {
                    try {
                        System.err.print(errorBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The error body is closed in finally, so it is released even when reading
                        // it throws.
                        errorBody.close();
                    }
                }
            }

            // Logged on every failure; error prints as null when only a throwable was given.
            Log.e(RequestEngine.NETWORK_TAG, " vod categories request " + error);
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(List<Category> list, Response response) {
            onLoadFinished.onCategoriesLoadFinished(list);
        }
    };


    @Override
    public void loadCategories(AppTordanor app) {
        RequestEngine.getInstance(app).getVodCategories(onVodCategoriesCallBack);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, long categoryId, int startPage) {
        doVodRequest.setCategoryId(categoryId);
        startPagination(app, startPage);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, String searchStr, int startPage) {
        doVodRequest.setSearchStr(searchStr);
        startPagination(app, startPage);
    }

    @Override
    public void clearSearchParam() {
        // setSearchStr also resets the category id to 0, so this leaves no query set at all.
        doVodRequest.setSearchStr(null);
    }

    @Override
    public void clearCategoryParam() {
        // Likewise clears any search string as well as the category.
        doVodRequest.setCategoryId(0L);
    }
}
