/*
 * Drives the data side of VOD playback. It pages through VOD content with PaginationEngineOld,
 * reads and writes a video's saved playback position, and reports failures to the OnLoadFinished
 * listener. The constructor picks one of two VodDoRequestAbs instances, plain or trailer, and
 * stores it as doRequest. setSearchStr and setCategoryId configure that chosen request, which
 * startPagination later hands to the engine. Both request error handlers call unSubscribe before
 * reporting, so paging stops on the first failure.
 */
package com.tordanor.android.core.mvp.vod.play;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.vods.DBVodUtils;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngineOld;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.ui.vod.start.reqmvp.VodDoRequestAbs;

import java.io.IOException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class VodPlayIteractorImpl implements VodPlayIteractor {
    private final static String DB_INSERT_VODS_RUNNABLE_IDENTIFICATION = "DB_INSERT_VODS_RUNNABLE_IDENTIFICATION";
    private VodPlayIteractor.OnLoadFinished onLoadListener;
    private VideoPagingSwitcherLogic<Vod, Content<Vod>> videoPagingSwitcherLogic;
    private DataKeeper<Content<Vod>> dataKeeper;
    private Subscription pagingSubscription;
    private VodDoRequestAbs doRequest;
    private int pageNum;
    private int numberOfElements;

    /**
     * Full constructor used for paging; isTrailer decides which request object is used. The two
     * request fields below are instance initializers, so they are already built when this body
     * runs, even though they are declared later.
     */
    VodPlayIteractorImpl(VodPlayIteractor.OnLoadFinished onLoadListener,
                         VideoPagingSwitcherLogic<Vod, Content<Vod>> videoPagingSwitcherLogic,
                         DataKeeper<Content<Vod>> dataKeeper, int numberOfElements, int pageNum, boolean isTrailer) {
        this.onLoadListener = onLoadListener;
        this.videoPagingSwitcherLogic = videoPagingSwitcherLogic;
        this.numberOfElements = numberOfElements;
        this.pageNum = pageNum;
        this.dataKeeper = dataKeeper;
        if (isTrailer) {
            doRequest = doVodTrailerRequest;
        } else {
            doRequest = doVodRequest;
        }
    }

    /**
     * Leaves videoPagingSwitcherLogic and dataKeeper null and numberOfElements and pageNum at 0,
     * and startPagination would pass these to the engine unchanged.
     */
    VodPlayIteractorImpl(VodPlayIteractor.OnLoadFinished onLoadListener, boolean isTrailer) {
        this.onLoadListener = onLoadListener;
        if (isTrailer) {
            doRequest = doVodTrailerRequest;
        } else {
            doRequest = doVodRequest;
        }
    }

    /**
     * Trailer variant: it runs the base request for the page and passes the resulting content
     * through UtilsCore.createTrailerContent before returning it to the engine.
     */
    private final VodDoRequestAbs doVodTrailerRequest = new VodDoRequestAbs() {
        @Override
        public Content<Vod> doRequest(AppTordanor app, int numberOfElements, int pageNum) throws IOException, TordanorServerException {
            Content<Vod> content = super.doRequest(app, numberOfElements, pageNum);
            return UtilsCore.createTrailerContent(content);
        }

        @Override
        public void response(Content<Vod> content) {

        }

        @Override
        public void error(@Nullable Throwable error) {
            // Stops the paging stream before reporting, so nothing more is delivered after a
            // failure. A TordanorServerException carries the server's errorResponse for
            // onUnsuccessful; any other error, including null (instanceof is false for null), goes
            // to onError.
            unSubscribe();
            if (error instanceof TordanorServerException) {
                TordanorServerException exception = (TordanorServerException) error;
                onLoadListener.onUnsuccessful(exception.errorResponse);
            } else {
                onLoadListener.onError(error);
            }
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadListener;
        }
    };

    private final VodDoRequestAbs doVodRequest = new VodDoRequestAbs() {
        @Override
        public void response(Content<Vod> content) {

        }

        @Override
        public void error(@Nullable Throwable error) {
            // Same routing as the trailer request: unsubscribe first, then server errors to
            // onUnsuccessful and everything else to onError.
            unSubscribe();
            if (error instanceof TordanorServerException) {
                TordanorServerException exception = (TordanorServerException) error;
                onLoadListener.onUnsuccessful(exception.errorResponse);
            } else {
                onLoadListener.onError(error);
            }
        }

        @Override
        public OnResponseListener getOnResponseListener() {
            return onLoadListener;
        }
    };

    @Override
    public void startPagination(AppTordanor app) {
        // The engine receives the request chosen in the constructor plus the page size and
        // starting page. Results are observed on the Android main thread by a subscriber the
        // engine builds around dataKeeper. The subscription is kept so that unSubscribe can cancel
        // it.
        PaginationEngineOld<Content<Vod>> engine = new PaginationEngineOld<>(app, videoPagingSwitcherLogic, doRequest, numberOfElements, pageNum);
        Subscriber<Content<Vod>> subscriber = engine.createSubscriber(dataKeeper);
        pagingSubscription = engine.getPagingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    public void setSearchStr(String search) {
        doRequest.setSearchStr(search);
    }

    @Override
    public void setCategoryId(long categoryId) {
        doRequest.setCategoryId(categoryId);
    }

    @Override
    public void insertVod(final AppTordanor appContext, final Vod vod, final long currentPosition, final long date) {
        // The write is wrapped as a DBPendingRequestEngine.Invoke and handed to the shared engine
        // instance; runQuery returns null because the Invoke is typed Void.
        DBPendingRequestEngine.Invoke<Void> request = new DBPendingRequestEngine.Invoke<Void>() {
            @Override
            public Void runQuery() {
                DBVodUtils.insertVod(appContext, vod, currentPosition, date);
                return null;
            }
        };
        DBPendingRequestEngine.getInstance().runWriteInMainThread(request);
    }

    @Override
    public long getVodCurrentPosition(AppTordanor appTordanor, Vod selectVideo) {
        // The position is returned directly from DBVodUtils on the caller's thread; the two logs
        // bracket the read and record the value found.
        Log.d("DBVodUtils", " open readconnection for position ");
        long result = DBVodUtils.getVodCurrentPosition(appTordanor, selectVideo);
        Log.d("DBVodUtils", " close readconnection for position " + result);
        return result;
    }

    @Override
    public void unSubscribe() {
        // The field is null until startPagination has run, and the isUnsubscribed check makes
        // repeated calls harmless.
        if (pagingSubscription != null && !pagingSubscription.isUnsubscribed()) {
            pagingSubscription.unsubscribe();
        }
    }
}
