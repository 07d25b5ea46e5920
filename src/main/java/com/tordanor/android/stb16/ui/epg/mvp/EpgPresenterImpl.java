/*
 * Starts channel and programme loading through its interactor and relays each interactor callback
 * to the current view. The view may be null or replaced with onBind, and each callback checks it,
 * so results arriving after onDestroy are dropped. onDestroy also cancels paging through the
 * interactor.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.List;

import retrofit2.Response;

public class EpgPresenterImpl implements EpgPresenter, EpgInteractor.OnLoadFinished {

    @Nullable
    private EpgView epgView;
    private EpgInteractor epgInteractor;
    private AppTordanor app;

    public EpgPresenterImpl(AppTordanor app, @Nullable EpgView epgView, DataLoader dataLoader, ChannelsAdapter dataKeeper, int itemsOnPageCount) {
        this.app = app;
        this.epgView = epgView;
        // The presenter passes itself as the interactor's listener, so all load outcomes come back
        // through the methods below.
        epgInteractor = new EpgInteractorImpl(dataLoader, dataKeeper, itemsOnPageCount, this);
    }

    /**
     * Rebinding lets a new view receive later callbacks, including results of loads started for an
     * earlier view.
     */
    @Override
    public void onBind(EpgView epgView) {
        this.epgView = epgView;
    }

    @Override
    public void onEmptyResponse() {
        if (epgView != null) {
            epgView.onEmptyResponse();
        }
    }

    @Override
    public void onUnsuccessful(Response error) {
        if (epgView != null) {
            epgView.onUnsuccessful(error);
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (epgView != null) {
            epgView.onError(error);
        }
    }

    @Override
    public void onMediaObjectsFinished(List<TVChannel> mediaItems, long start, long end) {
        if (epgView != null) {
            epgView.mediaObjectsLoaded(mediaItems, start, end);
        }
    }

    @Override
    public void onAnnouncement() {
        if (epgView != null) {
            epgView.getAnnouncement();
        }
    }

    @Override
    public void loadMediaItems(long categoryId) {
        epgInteractor.loadMediaObjects(app, categoryId);
    }

    @Override
    public void startPagination(int startPage) {
        Log.d("EPG", "start page " + startPage);
        epgInteractor.startPagination(app, startPage);
    }

    /**
     * Only paging is cancelled; a channel list request already in flight still calls back, and the
     * null view then drops it.
     */
    @Override
    public void onDestroy() {
        epgView = null;
        epgInteractor.unSubscribe();
    }
}
