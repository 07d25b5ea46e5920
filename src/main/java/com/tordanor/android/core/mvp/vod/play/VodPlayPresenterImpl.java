/*
 * Connects the VOD player view to VodPlayIteractorImpl and TrackIteractorImpl. View-side calls are
 * forwarded to the interactor, and the interactor's results come back through this class, since it
 * is the interactor's OnLoadFinished listener. The view is nullable and is cleared in onDestroy,
 * so callbacks arriving after destruction are dropped rather than delivered. Calls into the
 * interactor are guarded by null checks.
 */
package com.tordanor.android.core.mvp.vod.play;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.db.locale.TrackIteractor;
import com.tordanor.android.core.db.locale.TrackIteractorImpl;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;

import retrofit2.Response;

public class VodPlayPresenterImpl implements VodPlayPresenter {
    @Nullable
    private VodPlayIteractor vodPlayIteractor;
    private TrackIteractor trackIteractor;
    @Nullable
    private VodPlayView vodPlayView;
    private AppTordanor app;

    public VodPlayPresenterImpl(AppTordanor app, @Nullable VodPlayView vodPlayView,
                                VideoPagingSwitcherLogic<Vod, Content<Vod>> videoPagingSwitcherLogic,
                                DataKeeper<Content<Vod>> dataKeeper, int numberOfElements, int pageNum, boolean isTrailer) {
        // Passing this makes the presenter the interactor's callback target, so load errors and
        // announcements flow back through onError, onUnsuccessful and onAnnouncement below.
        this.vodPlayIteractor = new VodPlayIteractorImpl(this, videoPagingSwitcherLogic, dataKeeper, numberOfElements, pageNum, isTrailer);
        this.vodPlayView = vodPlayView;
        this.app = app;
        trackIteractor = new TrackIteractorImpl(app);
    }

    /**
     * Uses the interactor's lighter constructor, which has no paging logic or data keeper.
     */
    public VodPlayPresenterImpl(AppTordanor app, @Nullable VodPlayView vodPlayView, boolean isTrailer) {
        this.vodPlayIteractor = new VodPlayIteractorImpl(this, isTrailer);
        this.vodPlayView = vodPlayView;
        this.app = app;
        trackIteractor = new TrackIteractorImpl(app);
    }

    @Override
    public void startPagination() {
        if (vodPlayIteractor != null) {
            vodPlayIteractor.startPagination(app);
        }
    }

    @Override
    public void setSearchStr(String search) {
        if (vodPlayIteractor != null) {
            vodPlayIteractor.setSearchStr(search);
        }
    }

    @Override
    public void setCategoryId(long categoryId) {
        if (vodPlayIteractor != null) {
            vodPlayIteractor.setCategoryId(categoryId);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels paging before dropping the view, so later stream events find no view to notify.
        if (vodPlayIteractor != null) {
            vodPlayIteractor.unSubscribe();
        }
        vodPlayView = null;
    }

    @Override
    public void saveWatchedVod(Vod vod, long currentTimeInMS, long lastWatchedDateInMS) {
        if (app != null && vodPlayIteractor != null) {
            // The stored date is taken from DateFormatUtils.getCurrentTimeMillis() at call time;
            // lastWatchedDateInMS is not passed on.
            vodPlayIteractor.insertVod(app, vod, currentTimeInMS, DateFormatUtils.getCurrentTimeMillis());

        }
    }

    @Override
    public long getVodCurrentPosition(Vod selectVideo) {
        if (app != null && vodPlayIteractor != null) {
            return vodPlayIteractor.getVodCurrentPosition(app, selectVideo);
        }
        // Falls back to 0 when app or the interactor is null.
        return 0;
    }

    @Override
    public void onAnnouncement() {
        if (vodPlayView != null) {
            vodPlayView.getAnnouncement();
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (vodPlayView != null) {
            vodPlayView.onError(error);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (vodPlayView != null) {
            vodPlayView.onUnsuccessful(response);
        }
    }

    @Override
    public void updatePopularDb(Track lang) {
        // This call is not null-guarded like the interactor calls; trackIteractor is assigned in
        // both constructors.
        trackIteractor.insertPopularLang(lang);
    }

}
