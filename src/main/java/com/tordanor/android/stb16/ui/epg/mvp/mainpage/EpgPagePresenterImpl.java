/*
 * Presenter for one EPG page: forwards programme requests to its interactor and passes each result
 * or error to the page view, using view methods such as onEpgError for errors. Every callback
 * checks the view, so once onDestroy clears it later results are ignored.
 */
package com.tordanor.android.stb16.ui.epg.mvp.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class EpgPagePresenterImpl implements EpgPagePresenter, EpgPageInteractor.OnLoadFinished {

    private EpgPageView epgPageView;
    private EpgPageInteractor epgPageInteractor;

    public EpgPagePresenterImpl(EpgPageView epgPageView) {
        this.epgPageView = epgPageView;
        // The interactor reports back to this presenter, which is its only listener.
        epgPageInteractor = new EpgPageInteractorImpl(this);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, List<TVChannel> channelsPageMediaObject, long fromTime, long toTime) {
        epgPageInteractor.loadMediaObjects(app, channelsPageMediaObject, fromTime, toTime);
    }

    @Override
    public void onEmptyResponse() {
        if (epgPageView != null) {
            epgPageView.onEmptyResponse();
        }
    }

    @Override
    public void onError(@Nullable Throwable throwable) {
        if (epgPageView != null) {
            epgPageView.onEpgError(throwable);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (epgPageView != null) {
            epgPageView.onEpgUnsuccessful(response);
        }
    }

    /**
     * The programme map is handed to the view unchanged.
     */
    @Override
    public void onMediaObjectsFinished(Map<String, List<Programme>> listMap) {
        if (epgPageView != null) {
            epgPageView.mediaObjectsLoaded(listMap);
        }
    }

    @Override
    public void onAnnouncement() {
        if (epgPageView != null) {
            epgPageView.getAnnouncement();
        }
    }

    /**
     * Does not cancel a request in flight; its callback still arrives but reaches no view.
     */
    public void onDestroy() {
        epgPageView = null;
    }
}
