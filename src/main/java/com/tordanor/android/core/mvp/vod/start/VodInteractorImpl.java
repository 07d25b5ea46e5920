/*
 * Loads the VOD start screen's data: the category list through RequestEngine and pages of VOD
 * content through PaginationEngineOld. Every outcome is reported to an OnLoadFinished listener. A
 * single VodDoRequestAbs holds the current search string and category id; each loadMediaObjects
 * overload sets one of them and restarts paging, and the clear methods reset them to null or 0. At
 * most one paging subscription is live, because startPagination cancels the previous one before
 * subscribing.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;
import com.tordanor.android.stb16.ui.vod.start.reqmvp.VodDoRequestAbs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class VodInteractorImpl implements VodInteractor {
    private OnLoadFinished onLoadFinished;
    private DataLoader dataLoader;
    private DataKeeper<Content<Vod>> dataKeeper;
    private int itemsOnPageCount;
    private Subscription pagingSubscription;
    private List<Integer> startPositions = new ArrayList<>();

    VodInteractorImpl(DataLoader dataLoader, DataKeeper<Content<Vod>> dataKeeper, int itemsOnPageCount, OnLoadFinished onLoadFinished) {
        this.dataLoader = dataLoader;
        this.dataKeeper = dataKeeper;
        this.itemsOnPageCount = itemsOnPageCount;
        this.onLoadFinished = onLoadFinished;
    }

    /**
     * Per-page callback: the listener always gets onMediaObjectsFinished, and also onEmptyResponse
     * when the page's content list is empty, for example for a search that matches nothing.
     */
    private final VodDoRequestAbs doVodRequest = new VodDoRequestAbs() {
        @Override
        public void response(Content<Vod> content) {
            onLoadFinished.onMediaObjectsFinished();
            if (content.getContent().isEmpty()) {
                onLoadFinished.onEmptyResponse();
            }
        }

        @Override
        public void error(@Nullable Throwable error) {
            // Cancels paging first, then routes a TordanorServerException to onUnsuccessful with
            // its errorResponse, and any other error, including null, to onError.
            unSubscribe();
            if (error instanceof TordanorServerException) {
                TordanorServerException exception = (TordanorServerException) error;
                onLoadFinished.onUnsuccessful(exception.errorResponse);
            } else {
                onLoadFinished.onError(error);
            }
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }
    };

    /**
     * Handles the category list request: on success the list goes to onCategoriesLoadFinished.
     */
    private final RetrofitMigrationCallback<List<Category>> onVodCategoriesCallBack = new RetrofitMigrationCallback<List<Category>>() {

        @Override
        public void success(List<Category> vodCategories, Response response) {
            onLoadFinished.onCategoriesLoadFinished(vodCategories);
        }

        @Override
        public void failure(@Nullable Throwable serverException, Response response) {
            // The exception and the response are reported independently, so when both are present
            // the listener gets onError and then onUnsuccessful.
            if (serverException != null) {
                serverException.printStackTrace();
                onLoadFinished.onError(serverException);
            }

            if (response != null) {
                onLoadFinished.onUnsuccessful(response);

                // The error body is read once to print it, and is closed in finally whether or not
                // the read throws.
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    try {
                        System.err.print(responseBody.string());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        responseBody.close();
                    }
                }

            }
            Log.e(RequestEngine.NETWORK_TAG, " vod categories request " + response);
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }
    };

    private void startPagination(AppTordanor app, int startPage) {
        // Cancels any running stream first, so pages from the previous filter stop arriving once
        // the new stream starts filling dataKeeper.
        unSubscribe();
        // startPage comes from the caller, letting a restored screen resume at a saved page rather
        // than page 0.
        PaginationEngineOld<Content<Vod>> engine = new PaginationEngineOld<>(app, dataLoader, doVodRequest, itemsOnPageCount, startPage);
        Subscriber<Content<Vod>> subscriber = engine.createSubscriber(dataKeeper);
        pagingSubscription = engine.getPagingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void unSubscribe() {
        if (pagingSubscription != null && !pagingSubscription.isUnsubscribed()) {
            pagingSubscription.unsubscribe();
        }
    }

    @Override
    public void loadCategories(AppTordanor app) {
        RequestEngine.getInstance(app).getVodCategories(onVodCategoriesCallBack);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, long categoryId, int startPositionCount) {
        // Only the category is set here; a search string set earlier stays on the request until
        // clearSearchParam.
        doVodRequest.setCategoryId(categoryId);
        startPagination(app, startPositionCount);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, String searchStr, int startPositionCount) {
        // Likewise, a category id set earlier stays on the request until clearCategoryParam resets
        // it to 0.
        doVodRequest.setSearchStr(searchStr);
        startPagination(app, startPositionCount);
    }

    @Override
    public void clearSearchParam() {
        doVodRequest.setSearchStr(null);
    }

    @Override
    public void clearCategoryParam() {
        doVodRequest.setCategoryId(0L);
    }
}
