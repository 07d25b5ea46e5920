/*
 * Presenter for the programme guide screen: it forwards load results from a TV interactor and an
 * EPG interactor to an optional EpgView, and tracks record requests that have been started but not
 * yet confirmed by an uploaded record. Pages are requested through startPagination and
 * loadMediaItems. Results come back through this class's OnLoadFinished methods and the three
 * anonymous fields below, which reach the view only while one is attached. Pending records live in
 * startedRecords until a matching uploaded record arrives or removePrePendingRecords sees one.
 * onDestroy detaches the view, unsubscribes the EPG interactor and releases the records
 * interactor.
 */
package com.tordanor.android.core.mvp.epg;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeChannelHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl;
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractor;
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractorImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVInteractor;
import com.tordanor.android.core.mvp.tv.mvp.TVInteractorImpl;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.TemporaryJavaKotlinMigrationUtilsKt;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class EpgPresenterImpl implements EpgPresenter, EpgInteractor.OnLoadFinished {

    /**
     * Pending-record markers keyed by start second, stop second and channel id; lookups depend on
     * ProgrammeChannelHelper equality, so every caller must build markers in the same units,
     * seconds from Date.getTime, narrowed to int.
     */
    HashSet<ProgrammeChannelHelper> startedRecords = new HashSet<>();
    private AppTordanor app;

    @Nullable
    private EpgView epgView;
    private TVInteractor tvInteractor;
    private EpgInteractor epgInteractor;

    private RecordsRefreshableInteractor recordsRefreshableInteractor;

    /**
     * Only set by the withDB constructors, which hand presenterDataKeeper to the EPG interactor
     * instead; that wrapper delegates here and returns null or 0 once onDestroy clears this field.
     */
    @Nullable
    private ChannelsAdapter viewDataKeeper;

    /**
     * When true, onChannelUploaded and onSynchronizeDataBaseChannels rebuild the channel list from
     * the local channel database; the first two constructors always leave it false.
     */
    private final boolean withDB;

    /**
     * Shares an existing records interactor by registering this presenter's listener on it, so
     * onDestroy later only removes that listener. The adapter goes straight to the EPG interactor,
     * so loaded pages do not trigger pending-record refreshes.
     */
    public EpgPresenterImpl(AppTordanor app, @Nullable EpgView epgView,
                            DataLoader dataLoader, ChannelsAdapter dataKeeper, int itemPerScreen,
                            CommonRecordsRefreshableInteractorImpl previousRecordsRefreshableInteractor, boolean isReceiveRecordsForEpg) {
        this.app = app;
        this.epgView = epgView;
        epgInteractor = new EpgInteractorImpl(dataLoader, dataKeeper, itemPerScreen, this, isReceiveRecordsForEpg);
        // onLoadFinishedTvInt is already assigned here because field initializers run before the
        // constructor body, although the field is declared further down.
        tvInteractor = new TVInteractorImpl(onLoadFinishedTvInt);

        previousRecordsRefreshableInteractor.addRecordUploadListener(recordUploadListener);
        recordsRefreshableInteractor = previousRecordsRefreshableInteractor;
        withDB = false;
    }

    public EpgPresenterImpl(AppTordanor app, @Nullable EpgView epgView,
                            DataLoader dataLoader, ChannelsAdapter dataKeeper, int itemPerScreen, boolean isReceiveRecordsForEpg) {
        this.app = app;
        this.epgView = epgView;
        epgInteractor = new EpgInteractorImpl(dataLoader, dataKeeper, itemPerScreen, this, isReceiveRecordsForEpg);
        tvInteractor = new TVInteractorImpl(onLoadFinishedTvInt);

        // Owns its own records interactor; since it is not a
        // CommonRecordsRefreshableInteractorImpl, onDestroy cancels all of its refresh requests.
        recordsRefreshableInteractor = new RecordsRefreshableInteractorImpl(app, recordUploadListener);
        withDB = false;
    }

    public EpgPresenterImpl(AppTordanor app, @Nullable EpgView epgView,
                            DataLoader dataLoader, @NonNull ChannelsAdapter dataKeeper, int itemPerScreen, boolean withDB,
                            CommonRecordsRefreshableInteractorImpl previousIteractor, boolean isReceiveRecordsForEpg) {
        this.app = app;
        this.epgView = epgView;
        this.viewDataKeeper = dataKeeper;
        // The wrapper, not dataKeeper, goes to the interactor, so each page of channel data first
        // triggers refreshes of its pending records before reaching the view's adapter.
        epgInteractor = new EpgInteractorImpl(dataLoader, presenterDataKeeper, itemPerScreen, this, isReceiveRecordsForEpg);
        tvInteractor = new TVInteractorImpl(onLoadFinishedTvInt, true, app);

        previousIteractor.addRecordUploadListener(recordUploadListener);
        recordsRefreshableInteractor = previousIteractor;
        this.withDB = withDB;
    }

    /**
     * Same wiring as the previous constructor, but with a records interactor of its own that
     * onDestroy cancels.
     */
    public EpgPresenterImpl(AppTordanor app, @Nullable EpgView epgView,
                            DataLoader dataLoader, @NonNull ChannelsAdapter dataKeeper, int itemPerScreen, boolean withDB, boolean isReceiveRecordsForEpg) {
        this.app = app;
        this.epgView = epgView;
        this.viewDataKeeper = dataKeeper;
        epgInteractor = new EpgInteractorImpl(dataLoader, presenterDataKeeper, itemPerScreen, this, isReceiveRecordsForEpg);
        tvInteractor = new TVInteractorImpl(onLoadFinishedTvInt, true, app);
        recordsRefreshableInteractor = new RecordsRefreshableInteractorImpl(app, recordUploadListener);
        this.withDB = withDB;
    }

    @Override
    public void onBind(EpgView view) {
        this.epgView = view;
    }

    @Override
    public void onEmptyResponse() {
        if (epgView != null) {
            epgView.onEmptyResponse();
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (epgView != null) {
            epgView.onUnsuccessful(response);
        }
    }

    /**
     * Sends the throwable to the crash logger, plus the response message when there is a response,
     * but only while a view is attached; the view itself is not told.
     */
    @Override
    public void onFailAddRecord(Throwable t, Response<?> response) {
        if (epgView != null) {
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(t);
            if (response != null) {
                QAUtils.CrashLoggerUtils.log(response.message());
            }
        }
    }

    @Override
    public void refreshRecord(int recordId) {
        recordsRefreshableInteractor.refreshRecord(recordId);
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity data) {
        // Tells the view, then asks the records interactor to poll the new record by its id
        // narrowed to int; the outcome arrives through recordUploadListener.
        if (epgView != null) {
            epgView.onSuccessStartAddRecord(data);
            recordsRefreshableInteractor.refreshRecord((int) data.getId());
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (epgView != null) {
            epgView.onError(error);
        }
    }

    /**
     * start and end are the time window held by the EPG interactor; the TV listener below fills
     * them from epgInteractor.
     */
    public void onMediaObjectsFinished(List<TVChannel> tvChannelsWithProgramme, long start, long end) {
        if (epgView != null) {
            epgView.mediaObjectsLoaded(tvChannelsWithProgramme, start, end);
        }
    }

    @Override
    public void loadMediaItems(long categotyId) {
        tvInteractor.loadMediaObjects(app, categotyId);
    }

    @Override
    public void startPagination(int start) {
        Log.d("EPG", "start page " + start);
        this.epgInteractor.startPagination(app, start);
    }

    @Override
    public void startPagination(List<Integer> pagesList) {
        epgInteractor.startPagination(app, pagesList);
    }

    @Override
    public void onDestroy() {
        // A shared interactor keeps serving other owners, so only this presenter's listener is
        // removed; an owned one has its pending refreshes cancelled instead.
        if (recordsRefreshableInteractor instanceof CommonRecordsRefreshableInteractorImpl) {
            ((CommonRecordsRefreshableInteractorImpl) recordsRefreshableInteractor).removeRecordUploadListener(recordUploadListener);
        } else {
            recordsRefreshableInteractor.tryCancelAllRefreshRequests();
        }
        // After this, every view callback becomes a no-op and presenterDataKeeper reports an empty
        // adapter.
        this.epgView = null;
        this.viewDataKeeper = null;
        epgInteractor.unSubscribe();
    }

    @Override
    public void onAnnouncement() {
        if (epgView != null) {
            epgView.getAnnouncement();
        }
    }

    @Override
    public void removePrePendingRecords(List<LibraryRecord> records) {
        // Drops each marker that matches one of the given records on start, stop and channel id;
        // records with no marker change nothing.
        Iterator<ProgrammeChannelHelper> iterator = startedRecords.iterator();
        while (iterator.hasNext()) {
            ProgrammeChannelHelper programmeChannelHelper = iterator.next();
            for (LibraryRecord record : records) {
                if (record.getStart() == programmeChannelHelper.getStartTimeSec()
                        && record.getStop() == programmeChannelHelper.getEntTimeSec()
                        && programmeChannelHelper.getChannelId() == record.getChannel().getId()) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void sendRequestForStartRecord(int channelId, long start, long stop) {
        epgInteractor.sendRecordCreateRequest(app, channelId, start, stop);
        // The marker is added as soon as the request is sent, so isProgrammeRecordStarting reports
        // the programme as pending before any answer; start and stop are narrowed to int, so they
        // are expected in seconds.
        startedRecords.add(new ProgrammeChannelHelper((int) start, (int) stop, channelId));
    }

    @Override
    public void addRequestForStartRecord(int channelId, long start, long stop) {
        // Marks a programme as pending without sending any request.
        startedRecords.add(new ProgrammeChannelHelper((int) start, (int) stop, channelId));
    }

    @Override
    public boolean isProgrammeRecordStarting(int channelID, Programme programme) {
        // Converts the programme's times from milliseconds to seconds to match the markers: a
        // start of 7,200,000 ms becomes 7200 and matches a marker stored with start 7200 for the
        // same stop and channel.
        return startedRecords.contains(new ProgrammeChannelHelper(
                (int) TimeUnit.MILLISECONDS.toSeconds(programme.getStart().getTime())
                , (int) TimeUnit.MILLISECONDS.toSeconds(programme.getStop().getTime())
                , channelID));
    }

    @Override
    public void onChannelUploaded() {
        if (withDB) {
            // Reads every channel from the database through the EPG interactor; an empty list is
            // reported as an empty response instead of being passed to the view.
            List<TVChannel> allChannels = DBChannelUtils.convertDBChannelListToTVChannelList(epgInteractor.getAllChannelsFromTV(app));
            if (allChannels.isEmpty()) {
                onEmptyResponse();
                Log.d("EpgPresenterImpl", "onChannelUploaded Empty");
            } else {
                Log.d("EpgPresenterImpl", "onChannelUploaded  " + allChannels.size());
                onMediaObjectsFinished(allChannels, epgInteractor.getStart(), epgInteractor.getEnd());
            }
        }
    }

    //////////////////////////
    //////////////////////////    Interactors Listeners
    //////////////////////////

    /// record upload listener
    private RecordsRefreshableInteractor.RecordUploadListener recordUploadListener = new RecordsRefreshableInteractor.RecordUploadListener() {
        @Override
        public void onLibraryRecordsUploaded(@NotNull LibraryRecord uploadedRecord) {
            // The marker is removed only while a view is attached, so an upload that arrives after
            // onDestroy leaves startedRecords unchanged.
            if (epgView != null) {
                startedRecords.remove(new ProgrammeChannelHelper((int) uploadedRecord.getStart(), (int) uploadedRecord.getStop(), (int) uploadedRecord.getChannel().getId()));
                epgView.onLibraryRecordUploaded(uploadedRecord);
            }
        }

        // Announcement and catch-up helper events from the records interactor are ignored here.
        @Override
        public void onAnnouncement() {

        }

        @Override
        public void onEmptyResponseForCatchUpHelper(@NotNull CatchupHelper catchupHelper, @org.jetbrains.annotations.Nullable Response<?> response) {

        }

        @Override
        public void onLibraryRecordsUploadedForCatchUpHelper(@NotNull CatchupHelper catchupHelper, @NotNull LibraryRecord uploadedRecord) {

        }

        @Override
        public void onEmptyResponseForRecord(int libraryRecordID, @org.jetbrains.annotations.Nullable Response<?> response) {
            if (epgView != null) {
                epgView.onEmptyResponseForRecordUploading(libraryRecordID);
            }
        }

        @Override
        public void onUnsuccessfulForRecord(int libraryRecordID, @org.jetbrains.annotations.Nullable Throwable error, @org.jetbrains.annotations.Nullable Response<?> response) {
            if (epgView != null) {
                epgView.onUnsuccessfulResponseForRecordUploading(libraryRecordID, error, response);
            }
        }

        @Override
        public void onUnsuccessfulForCatchUpHelper(@NotNull CatchupHelper catchupHelper, @org.jetbrains.annotations.Nullable Throwable error, @org.jetbrains.annotations.Nullable Response<?> response) {

        }
    };

    ///  channel interactor listener
    private TVInteractor.OnLoadFinished onLoadFinishedTvInt = new TVInteractor.OnLoadFinished() {
        @Override
        public void onAnnouncement() {
            EpgPresenterImpl.this.onAnnouncement();
        }

        @Override
        public void onCategoriesLoadFinished(List<Category> categories) {
        }

        @Override
        public void onEmptyResponse() {
            EpgPresenterImpl.this.onEmptyResponse();
        }

        @Override
        public void onError(@Nullable Throwable error) {
            EpgPresenterImpl.this.onError(error);
        }

        @Override
        public void onUnsuccessful(Response response) {
            EpgPresenterImpl.this.onUnsuccessful(response);
        }

        @Override
        public void onMediaObjectsFinished(List<TVChannel> tvChannelsWithProgramme) {
            // Pairs the channel list with the EPG interactor's current start and end window.
            EpgPresenterImpl.this.onMediaObjectsFinished(tvChannelsWithProgramme, epgInteractor.getStart(), epgInteractor.getEnd());
        }

        @Override
        public void onEpgLoaded(Map<String, List<Programme>> channelProgrammeMap) {
        }

        @Override
        public void onSynchronizeDataBaseChannels() {
            if (withDB) {
                // Reloads the full channel list from the database; unlike onChannelUploaded, an
                // empty list is passed straight to the view.
                onMediaObjectsFinished(DBChannelUtils.convertDBChannelListToTVChannelList(epgInteractor.getAllChannelsFromTV(app)));
            }
        }

        @Override
        public void onListChannelIdForCategoryLoaded(Pair<Long, List<Long>> categoryIdWithListChannels) {
        }
    };

    ///  data keeper passed to the epg interactor, delegates to the view's one
    private ChannelsAdapter presenterDataKeeper = new ChannelsAdapter() {
        @Override
        public TVChannel getChannelByAdapterPosition(int position) {
            // Each method falls back to null or 0 once viewDataKeeper is cleared, so calls after
            // onDestroy see an empty adapter.
            return viewDataKeeper != null ? viewDataKeeper.getChannelByAdapterPosition(position) : null;
        }

        @Override
        public int positionToPage(int positionInAdapter) {
            return viewDataKeeper != null ? viewDataKeeper.positionToPage(positionInAdapter) : 0;
        }

        @Override
        public int getItemCount() {
            return viewDataKeeper != null ? viewDataKeeper.getItemCount() : 0;
        }

        @Override
        public void addMediaData(@Nullable ChannelContainer container) {
            // Pending records in the container are sent for refresh before the page reaches the
            // view's adapter; a null container is still passed on, and nothing is passed once the
            // keeper is cleared.
            if (viewDataKeeper != null) {
                if (container != null) {
                    List<LibraryRecord> allPendingRecords = TemporaryJavaKotlinMigrationUtilsKt.getOnlyPendingRecords(container.getAllRecords());
                    // Covers the helper returning null as well as returning no pending records.
                    if (!(allPendingRecords == null || allPendingRecords.isEmpty())) {
                        for (LibraryRecord pendingRecord : allPendingRecords) {
                            recordsRefreshableInteractor.refreshRecord((int) pendingRecord.getId());
                        }
                    }
                }

                viewDataKeeper.addMediaData(container);
            }
        }
    };
}
