/*
 * Loads a category's channel list, then pages through those channels to fetch their programmes,
 * reporting each outcome to the OnLoadFinished listener. A successful channel load configures
 * epgDoRequest with the time window and adapter, so loadMediaObjects must succeed before
 * startPagination. Paging results go to a subscriber built from the adapter and are observed on
 * the Android main thread. Only the latest paging subscription is kept.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class EpgInteractorImpl implements EpgInteractor {

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long NEXT_PROGRAMMES_EPG_REQUEST_RANGE = 1000l * 60 * 60 * 24;

    private OnLoadFinished onLoadFinished;
    private DataLoader dataLoader;
    private ChannelsAdapter dataKeeper;
    private Subscription pagingSubscription;
    private int itemsOnPageCount;
    /**
     * The window runs from one day before to one day after the time this interactor is created and
     * is never moved, so every request uses the same 48-hour range.
     */
    private long start = DateFormatUtils.getCurrentTimeMillis() - NEXT_PROGRAMMES_EPG_REQUEST_RANGE;
    private long end = DateFormatUtils.getCurrentTimeMillis() + NEXT_PROGRAMMES_EPG_REQUEST_RANGE;

    private final RetrofitMigrationCallback<List<TVChannel>> allChannelsCallBack = new RetrofitMigrationCallback<List<TVChannel>>() {
        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

        @Override
        public void success(List<TVChannel> mediaObject, Response response) {
            // An empty list is reported as empty and leaves epgDoRequest unconfigured.
            if (!mediaObject.isEmpty()) {
                List<TVChannel> formattedList = UtilsCore.fixFirstLastChannelNumbers(mediaObject);
                onLoadFinished.onMediaObjectsFinished(formattedList, start, end);
                epgDoRequest.setDates(start, end);
                epgDoRequest.setAdapter(dataKeeper);
            } else {
                onLoadFinished.onEmptyResponse();
            }
        }

        @Override
        public void failure(@Nullable Throwable error, Response response) {
            // A throwable takes precedence over the response; if both are null nothing is
            // reported.
            if (error != null) {
                error.printStackTrace();
                onLoadFinished.onError(error);
            } else if (response != null) {
                onLoadFinished.onUnsuccessful(response);
            }
        }
    };

    private EpgDoRequest epgDoRequest = new EpgDoRequestAbs() {
        @Override
        public void response(Map<Integer, TVChannel> response) {

        }

        @Override
        public void error(@Nullable Throwable throwable) {
            // Server errors carry their response and are reported as unsuccessful; any other
            // throwable, including null, goes to onError.
            if (throwable instanceof TordanorServerException) {
                TordanorServerException tordanorServerException = (TordanorServerException) throwable;
                onLoadFinished.onUnsuccessful(tordanorServerException.errorResponse);

            } else {
                onLoadFinished.onError(throwable);
            }
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }
    };

    /**
     * itemsOnPageCount becomes the page size of every pagination engine this interactor creates.
     */
    EpgInteractorImpl(DataLoader dataLoader, ChannelsAdapter dataKeeper, int itemsOnPageCount, OnLoadFinished onLoadFinished) {
        this.dataLoader = dataLoader;
        this.dataKeeper = dataKeeper;
        this.itemsOnPageCount = itemsOnPageCount;
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void loadMediaObjects(AppTordanor app, long categoryId) {
        RequestEngine.getInstance(app).getTVChannelList(categoryId, MediaStatisticsType.TV, allChannelsCallBack);
    }

    @Override
    public void startPagination(AppTordanor app, int startPage) {
        // Cancels any earlier paging first, so an old engine stops feeding the adapter before a
        // new one starts.
        unSubscribe();
        PaginationEngineOld<Map<Integer, TVChannel>> paginationEngine = new PaginationEngineOld<>(app, dataLoader, epgDoRequest, itemsOnPageCount, startPage);
        Subscriber<Map<Integer, TVChannel>> subscriber = paginationEngine.createSubscriber(dataKeeper);
        // Results are delivered on the main thread, where the adapter-based subscriber runs.
        pagingSubscription = paginationEngine.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void unSubscribe() {
        // Does nothing when no paging was started or it was already cancelled.
        if (pagingSubscription != null && !pagingSubscription.isUnsubscribed()) {
            pagingSubscription.unsubscribe();
        }
    }
}
