/*
 * Loads EPG channel pages and starts recordings. Each startPagination call cancels the previous
 * paging subscription, builds a PaginationEngineOld over the shared DataLoader, EpgDoRequest and
 * ChannelsAdapter, and delivers results on the main thread. The request carries a time window
 * fixed at construction and routes page errors to OnLoadFinished. Record creation goes through a
 * nested library-records interactor, whose start success and start failure are forwarded to the
 * same listener.
 */
package com.tordanor.android.core.mvp.epg;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.mvp.library.LibraryRecordsInteractor;
import com.tordanor.android.core.mvp.library.LibraryRecordsInteractorImpl;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EpgInteractorImpl implements EpgInteractor {

    /**
     * 86,400,000 ms. Start and end lie this far on either side of the current time, which gives a
     * 48-hour window.
     */
    public final static long NEXT_PROGRAMMES_EPG_REQUEST_RANGE = 24 * 60 * 60 * 1000;//24 hours
    private DataLoader dataLoader;
    private ChannelsAdapter dataKeeper;
    private int itemsOnPageCount;
    private OnLoadFinished onLoadFinished;
    private Subscription pagingSubscription;

    /**
     * Field initializers run before the constructor body, so both values are set by the time the
     * constructor passes them to setDates. Nothing reassigns them afterwards.
     */
    private long start = DateFormatUtils.getCurrentTimeMillis() - NEXT_PROGRAMMES_EPG_REQUEST_RANGE;
    private long end = DateFormatUtils.getCurrentTimeMillis() + NEXT_PROGRAMMES_EPG_REQUEST_RANGE;

    @Nullable
    private EpgLibraryRecordsIteractor libraryRecordsInteractor;
    private boolean isReceiveRecordsForEpg;

    /**
     * Shared by every engine this class builds. It reads onLoadFinished when it is called, not
     * when it is created, so the constructor's assignment is already in place.
     */
    private EpgDoRequest epgDoRequest = new EpgDoRequestAbs() {

        @Override
        public void response(ChannelContainer content) {

        }

        @Override
        public void error(@Nullable Throwable e) {
            // A TordanorServerException carries the server's error response, which is reported
            // through onUnsuccessful. Any other throwable, including null, goes to onError.
            if (e instanceof TordanorServerException) {
                TordanorServerException tordanorServerException = (TordanorServerException) e;
                onLoadFinished.onUnsuccessful(tordanorServerException.errorResponse);
            } else onLoadFinished.onError(e);
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadFinished;
        }

    };

    /**
     * Configures the shared request before storing the collaborators. isReceiveRecordsForEpg is
     * applied to the request on each position-based startPagination.
     */
    public EpgInteractorImpl(DataLoader dataLoader, ChannelsAdapter channelsAdapter, int itemsOnPageCount, OnLoadFinished onLoadFinished, boolean isReceiveRecordsForEpg) {
        epgDoRequest.setDates(start, end);
        epgDoRequest.setAdapter(channelsAdapter);

        this.dataLoader = dataLoader;
        this.dataKeeper = channelsAdapter;
        this.itemsOnPageCount = itemsOnPageCount;
        this.onLoadFinished = onLoadFinished;
        this.libraryRecordsInteractor = new EpgLibraryRecordsIteractor(new OnRecordsStartLoadFinished());
        this.isReceiveRecordsForEpg = isReceiveRecordsForEpg;
    }

    @Override
    public void startPagination(AppTordanor appTordanor, int adapterPosition) {
        // Cancels earlier paging, so only one subscription feeds the adapter at a time.
        unSubscribe();
        // The field holds an EpgDoRequestAbs, so this overload sets the records flag on every
        // call.
        if (epgDoRequest instanceof EpgDoRequestAbs) {
            ((EpgDoRequestAbs)epgDoRequest).setRecordsNeeded(isReceiveRecordsForEpg);
        }
        PaginationEngineOld engine =
                new PaginationEngineOld(appTordanor, dataLoader, epgDoRequest, itemsOnPageCount, adapterPosition);
        Subscriber subscriber = engine.createSubscriber(dataKeeper);
        // observeOn runs the adapter-bound subscriber's callbacks on the main thread. The
        // subscription is kept so that unSubscribe can cancel it.
        pagingSubscription = engine.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void startPagination(AppTordanor appTordanor, List<Integer> pageIndexes) {
        // Same flow for an explicit list of pages, but this overload does not call
        // setRecordsNeeded.
        unSubscribe();
        PaginationEngineOld engine =
                new PaginationEngineOld(appTordanor, dataLoader, epgDoRequest, itemsOnPageCount, pageIndexes);
        Subscriber subscriber = engine.createSubscriber(dataKeeper);
        pagingSubscription = engine.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public void unSubscribe() {
        // The subscription is null before the first pagination. A finished subscription is left
        // alone, so repeated calls do nothing extra.
        if (pagingSubscription != null && !pagingSubscription.isUnsubscribed()) {
            pagingSubscription.unsubscribe();
        }
    }

    @Override
    public List<DBChannelModel> getAllChannelsFromTV(AppTordanor appTordanor) {
        return DBChannelUtils.getAllChannelsFromTV(appTordanor);
    }

    /**
     * Its record-create call delegates unchanged to LibraryRecordsInteractorImpl. Callbacks go to
     * the listener given at construction.
     */
    class EpgLibraryRecordsIteractor extends LibraryRecordsInteractorImpl{

        public EpgLibraryRecordsIteractor(LibraryRecordsInteractor.OnLoadFinished onLoadFinished){
            super(onLoadFinished);
        }

        @Override
        public void sendRecordCreateRequest(@NotNull AppTordanor app, int channelId, long startTime, long endTime) {
            super.sendRecordCreateRequest(app, channelId, startTime, endTime);
        }
    }

    public void sendRecordCreateRequest(AppTordanor app, int channelId, long startTime, long endTime){
        // The outcome comes back through OnRecordsStartLoadFinished, not as a return value.
        if (libraryRecordsInteractor != null){
            libraryRecordsInteractor.sendRecordCreateRequest(app, channelId, startTime, endTime);
        }
    }

    /**
     * Bridges library-record callbacks to the EPG listener. Only record-start success and failure
     * are forwarded, as onSuccessStartAddRecord and onFailAddRecord; every other callback does
     * nothing.
     */
    private class OnRecordsStartLoadFinished implements LibraryRecordsInteractor.OnLoadFinished {

        @Override
        public void onEmptyResponse() {
        }

        @Override
        public void onError(@org.jetbrains.annotations.Nullable Throwable throwable) {
        }

        @Override
        public void onUnsuccessful(@NotNull Response<?> response) {
        }

        @Override
        public void onRecordsLoaded(@NotNull List<? extends LibraryRecord> records) {
        }

        @Override
        public void onRecordsStartIsSuccess(@org.jetbrains.annotations.NotNull BaseEntity responseData) {
            Log.e("onRecords", "onRecordsStartIsSuccess " + responseData.getId());
            onLoadFinished.onSuccessStartAddRecord(responseData);
        }

        @Override
        public void onRemovedRecords() {
        }

        @Override
        public void onRecordsStartFailed(@org.jetbrains.annotations.Nullable Throwable throwable, @org.jetbrains.annotations.Nullable Response<?> response) {
            Log.e("onRecords", "onRecordsStartFailed");
            onLoadFinished.onFailAddRecord(throwable, response);
        }

        @Override
        public void onRemoveRecordsStartFailed(@org.jetbrains.annotations.Nullable Throwable throwable, @org.jetbrains.annotations.Nullable Response<?> response) {

        }

        @Override
        public void onRecordSuccessReceived(@NotNull LibraryRecord responseData) {
        }

        @Override
        public void onAnnouncement() {
        }
    }

}
