/*
 * Presents TV data to an optional view: requests go to a TV interactor, a paged EPG interactor and
 * a per-channel EPG interactor, and their results come back through callbacks that reach the view
 * only while one is bound. Showing a category's channels needs two results that may arrive in
 * either order: the database channel sync (onSynchronizeDataBaseChannels) and the channel-id list
 * for the category last requested. Whichever of the two arrives second triggers reading those
 * channels from the database. loadMediaItems resets this shared state before each request, and
 * registered channel-load observers are told after every sync.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.db.channels.DBChannelLoadObserver;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.db.locale.TrackIteractor;
import com.tordanor.android.core.db.locale.TrackIteractorImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpHelpersInteractorImpl;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.epg.EpgInteractor;
import com.tordanor.android.core.mvp.epg.EpgInteractorImpl;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Implements the TV interactor's callback interface itself, so it passes this to TVInteractorImpl
 * and receives category, channel and sync results directly.
 */
public class TVPresenterImpl implements TVPresenter, TVInteractor.OnLoadFinished {

    private TVInteractor tvInteractor;
    private EpgInteractor epgInteractor;
    private EpgChannelInteractor epgChannelInteractor;
    private TrackIteractor trackIteractor;
    private AppTordanor app;

    /**
     * Channel ids for lastCategoryId; null until the matching id list arrives, and cleared again
     * by each loadMediaItems.
     */
    private List<Long> channelListForCurrentCategory;
    /**
     * Stays 0 until the first loadMediaItems; id lists for any other category are ignored.
     */
    private long lastCategoryId;

    /**
     * Set by the database sync callback and cleared by each loadMediaItems; one of the two
     * conditions for showing channels.
     */
    private boolean onItemsToBaseWasLoaded;

    private CatchUpHelpersInteractorImpl catchUpInteractor;
    /**
     * Nulled by onDestroy and replaced by onBind; every callback checks it, so results that arrive
     * while it is null are dropped.
     */
    @Nullable
    private TVView tvView;
    /**
     * Created on the first addObserver, so notify and remove do nothing until then.
     */
    @Nullable
    private List<DBChannelLoadObserver> observers;

    /**
     * Java runs the listener field initializers below before this body, so onEpgLoadFinished and
     * onEpgChannelLoadFinished are already set when handed to the interactors; this constructor
     * also passes withDB and the app to TVInteractorImpl.
     */
    public TVPresenterImpl(AppTordanor appTordanor,
                           @Nullable TVView tvView,
                           DataLoader pagination,
                           ChannelsAdapter adapter,
                           int basePageItemsCount,
                           boolean withDB,
                           boolean isRecordNeeded) {
        this.tvView = tvView;
        this.app = appTordanor;
        this.tvInteractor = new TVInteractorImpl(this, withDB, appTordanor);
        this.epgInteractor = new EpgInteractorImpl(pagination, adapter, basePageItemsCount, onEpgLoadFinished, isRecordNeeded);
        this.trackIteractor = new TrackIteractorImpl(appTordanor);
        this.epgChannelInteractor = new EpgChannelInteractorImpl(onEpgChannelLoadFinished);
    }

    /**
     * Same wiring as the other constructor, except TVInteractorImpl gets only this presenter.
     */
    public TVPresenterImpl(AppTordanor appTordanor,
                           @Nullable TVView tvView,
                           DataLoader pagination,
                           ChannelsAdapter adapter,
                           int basePageItemsCount,
                           boolean isRecordNeeded) {
        this.tvView = tvView;
        this.app = appTordanor;
        this.tvInteractor = new TVInteractorImpl(this);
        this.epgInteractor = new EpgInteractorImpl(pagination, adapter, basePageItemsCount, onEpgLoadFinished, isRecordNeeded);
        this.trackIteractor = new TrackIteractorImpl(appTordanor);
        this.epgChannelInteractor = new EpgChannelInteractorImpl(onEpgChannelLoadFinished);
    }

    @Override
    public void loadCategories() {
        tvInteractor.loadCategories(app);
    }

    @Override
    public void loadMediaItems(long categoryId) {
        // The reset must come first, so a late sync or id list from an earlier request cannot fill
        // in the new category.
        prepareMediaItemsLoading(categoryId);
        tvInteractor.loadMediaObjects(app, categoryId);
    }

    @Override
    public void saveWatchedChannel(TVChannel channel, Date start, Date end) {
        tvInteractor.addInWatchedList(channel, start, end);
    }

    private void prepareMediaItemsLoading(long categoryId) {
        onItemsToBaseWasLoaded = false;
        channelListForCurrentCategory = null;
        lastCategoryId = categoryId;
    }

    /**
     * Shows channels only when a view is bound, the sync has finished and the id list for the
     * current category is present. Because both callbacks call this method, the order in which
     * they arrive does not matter.
     */
    private void setChannelsToTVViewIfPossible() {
        if (tvView != null && onItemsToBaseWasLoaded && channelListForCurrentCategory != null) {
            List<TVChannel> tvChannelList = getChannelsFromDataBase();
            // Only a non-null empty list counts as empty; any other result, including null, is
            // handed to mediaObjectsLoaded.
            if (tvChannelList != null && tvChannelList.isEmpty()) {
                tvView.onEmptyResponse();
            } else {
                tvView.mediaObjectsLoaded(tvChannelList);
            }
        }
    }

    @Override
    public void updatePopularDB(Track track) {
        trackIteractor.insertPopularLang(track);
    }

    @Nullable
    private List<TVChannel> getChannelsFromDataBase() {
        // Looks up the stored channels for the current category's ids through the TV interactor
        // and converts the database rows to TVChannel objects.
        return DBChannelUtils.convertDBChannelListToTVChannelList(tvInteractor.getChannels(channelListForCurrentCategory));
    }

    /**
     * Only detaches the view; the interactors stay, and their later results are dropped by the
     * null checks.
     */
    @Override
    public void onDestroy() {
        tvView = null;
    }

    @Override
    public void startPagination(AppTordanor appTordanor, List<Integer> pagesToRefresh) {
        epgInteractor.startPagination(appTordanor, pagesToRefresh);
    }

    @Override
    public void startPagination(AppTordanor appTordanor, int page) {
        epgInteractor.startPagination(appTordanor, page);
    }

    @Override
    public void onBind(TVView view) {
        tvView = view;
    }

    @Override
    public void loadEpgForChannel(TVChannel channel) {
        epgChannelInteractor.loadEpgForChannel(app, channel);
    }

    @Override
    public void loadCatchUpsForChannel(TVChannel channel) {
    }

    @Override
    public void onCategoriesLoadFinished(List<Category> categories) {
        if (tvView != null) {
            tvView.categoriesLoaded(categories);
        }
    }

    @Override
    public void onMediaObjectsFinished(List<TVChannel> channels) {
        if (tvView != null) {
            tvView.mediaObjectsLoaded(channels);
        }
    }

    @Override
    public void onEpgLoaded(Map<String, List<Programme>> mapProgrammeList) {
        if (tvView != null) {
            tvView.epgForChannelLoaded(mapProgrammeList);
        }
    }

    /**
     * Called when the database channel sync completes. It marks the sync as done, sets the
     * app-wide uploaded flag the first time, tries to show channels and then notifies observers.
     */
    @Override
    public void onSynchronizeDataBaseChannels() {
        onItemsToBaseWasLoaded = true;
        if (!app.isChannelsUploaded()) {
            app.setChannelUploaded(true);
        }
        setChannelsToTVViewIfPossible();
        notifyObservers();
    }

    @Override
    public void onListChannelIdForCategoryLoaded(Pair<Long, List<Long>> pairListChannelIdForCategory) {
        // Compares against the latest requested id; for example, after loadMediaItems(5) and then
        // loadMediaItems(7), a late pair whose first is 5 is ignored.
        if (pairListChannelIdForCategory.first == lastCategoryId) {
            channelListForCurrentCategory = pairListChannelIdForCategory.second;
            setChannelsToTVViewIfPossible();
        }
    }

    @Override
    public void onEmptyResponse() {
        if (tvView != null) {
            tvView.onEmptyResponse();
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (tvView != null) {
            tvView.onError(error);
        }
    }

    @Override
    public void onUnsuccessful(Response errorResponse) {
        if (tvView != null) {
            tvView.onUnsuccessful(errorResponse);
        }
    }

    @Override
    public void onAnnouncement() {
        if (tvView != null) {
            tvView.getAnnouncement();
        }
    }

    @Override
    public void addObserver(DBChannelLoadObserver observer) {
        // A duplicate observer is added again and is then notified once for each time it was
        // added.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void removeObserver(DBChannelLoadObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    @Override
    public void notifyObservers() {
        // Observers are called in the order they were added, after the view has been updated.
        if (observers != null) {
            for (DBChannelLoadObserver observer : observers) {
                observer.onChannelUploaded();
            }
        }
    }

    /**
     * Per-channel EPG results go to the view's epgForChannelLoaded, as onEpgLoaded does. Errors,
     * unsuccessful responses and announcements are routed through the presenter's own methods so
     * that they share its view-null check.
     */
    private EpgChannelInteractor.OnLoadFinished onEpgChannelLoadFinished = new EpgChannelInteractor.OnLoadFinished() {
        @Override
        public void onEpgLoaded(Map<String, List<Programme>> mapProgrammeList) {
            if (tvView != null) {
                tvView.epgForChannelLoaded(mapProgrammeList);
            }
        }

        @Override
        public void onEmptyResponse(long channelId) {
        }

        @Override
        public void onError(@Nullable Throwable error) {
            TVPresenterImpl.this.onError(error);
        }

        @Override
        public void onUnsuccessful(Response errorResponse) {
            TVPresenterImpl.this.onUnsuccessful(errorResponse);
        }

        @Override
        public void onAnnouncement() {
            TVPresenterImpl.this.onAnnouncement();
        }
    };

    /**
     * Callback for the paged EPG interactor; of its events, only errors, unsuccessful responses
     * and announcements are passed to the view, through the presenter's own methods.
     */
    private EpgInteractor.OnLoadFinished onEpgLoadFinished = new EpgInteractor.OnLoadFinished() {
        @Override
        public void onEmptyResponse() {
        }

        @Override
        public void onError(@Nullable Throwable error) {
            TVPresenterImpl.this.onError(error);
        }

        @Override
        public void onUnsuccessful(Response errorResponse) {
            TVPresenterImpl.this.onUnsuccessful(errorResponse);
        }

        @Override
        public void onFailAddRecord(Throwable throwableList, Response<?> response) {

        }

        @Override
        public void onSuccessStartAddRecord(BaseEntity baseEntity) {

        }

        @Override
        public void onAnnouncement() {
            TVPresenterImpl.this.onAnnouncement();
        }
    };
}
