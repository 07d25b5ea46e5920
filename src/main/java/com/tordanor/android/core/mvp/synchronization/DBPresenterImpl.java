/*
 * Routes synchronization requests from a screen to two loaders. Channel and VOD loads go to a DB
 * interactor, which reports back through this object's OnLoadFinished methods. Catch-up loads go
 * to a catch-up interactor that has its own listener. Results are forwarded to the view only while
 * it is attached; onDestroy clears it, so later callbacks are dropped. Of the catch-up listener's
 * callbacks, only the announcement is forwarded, and it takes the same path the DB interactor
 * uses.
 */
package com.tordanor.android.core.mvp.synchronization;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.AppTordanorDBUploadable;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.locale.TrackIteractor;
import com.tordanor.android.core.db.locale.TrackIteractorImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpChannelsInteractor;
import com.tordanor.android.core.mvp.catchup.CatchUpChannelsInteractorImpl;

import java.util.List;

import retrofit2.Response;

public class DBPresenterImpl implements DBPresenter, DBInteractor.OnLoadFinished {

    private DBView dbView;
    private DBInteractor dbInteractor;
    private final CatchUpChannelsInteractorImpl catchUpChannelsInteractor;
    private final TrackIteractor trackIteractor;

    public DBPresenterImpl(AppTordanor appContext, DBView dbView, AppTordanorDBUploadable appTordanor) {
        this.dbView = dbView;
        dbInteractor = new DBInteractorImpl(appContext, this);
        // The listener field is assigned by its initializer before the constructor body runs, so a
        // non-null listener is passed here even though it is declared further down.
        catchUpChannelsInteractor = new CatchUpChannelsInteractorImpl(catchUpsChannelLoadFinished, appTordanor);
        trackIteractor = new TrackIteractorImpl(appContext);
    }

    @Override
    public void insertSystemLang() {
        trackIteractor.insertSystemLang();
    }

    @Override
    public void getChannels(AppTordanor appTordanor) {
        dbInteractor.getChannels(appTordanor);
    }

    @Override
    public void getVods(AppTordanor appTordanor) {
        dbInteractor.getVods(appTordanor);
    }

    @Override
    public void getCatchupChannels(AppTordanor appTordanor) {
        catchUpChannelsInteractor.getCatchUpsV3(appTordanor);
    }

    @Override
    public void clearOldCatchUps() {
        catchUpChannelsInteractor.clearOldCatchUps();
    }

    @Override
    public void onChannelsLoaded() {
        // Each callback checks the view because onDestroy may have cleared it while a load was
        // still running.
        if (dbView != null)
            dbView.onChannelsLoaded();
    }

    @Override
    public void onVodsLoaded() {
        if (dbView != null)
            dbView.onVodsLoaded();
    }

    @Override
    public void onError(@Nullable Throwable throwable) {
        if (dbView != null)
            dbView.onError(throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (dbView != null)
            dbView.onUnsuccessful(response);
    }

    @Override
    public void onAnnouncement() {
        if (dbView != null)
            dbView.getAnnouncement();
    }

    /**
     * Catch-up channel lists, errors, unsuccessful responses and empty responses are received and
     * discarded here; only announcements reach the view.
     */
    private CatchUpChannelsInteractor.OnLoadFinished catchUpsChannelLoadFinished = new CatchUpChannelsInteractor.OnLoadFinished() {
        @Deprecated
        @Override
        public void onChannelsLoadFinished(List<TVChannel> tvChannelList) {
        }

        @Override
        public void onCatchUpsLoadFinishedV3(List<CatchUp> catchUpChannelList) {
        }

        @Override
        public void onAnnouncement() {
            DBPresenterImpl.this.onAnnouncement();
        }

        @Override
        public void onUnsuccessful(Response response) {
        }

        @Override
        public void onEmptyResponse() {
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
        }
    };

    @Override
    public void onDestroy() {
        // Only the view is released; the interactors are kept and may still call back, which the
        // null checks absorb.
        dbView = null;
    }
}
