/*
 * Presenter that connects a catch-up list view to three interactors: one for channels and
 * catch-ups, one for catch-up helpers and one that refreshes library records. Calls from the view
 * go to an interactor along with the shared app object. Results come back through three anonymous
 * listeners, which forward to the view only while one is attached, so callbacks arriving after
 * onDestroy are dropped. The helpers interactor is created lazily by the two helper-loading
 * methods. sendRequestForStartRecord, loadAddedRecord and getRecordsForCatchUp use it directly, so
 * one of those loads must have run first.
 */
package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.LibraryRecordStatus;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl;
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractor;
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractorImpl;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class CatchUpListPresenterImpl implements CatchUpListPresenter {
    /**
     * Nulled by onDestroy and replaceable through setCatchUpListView; every listener callback
     * re-reads it at call time instead of capturing it.
     */
    @Nullable
    private CatchUpListView view;
    private CatchUpChannelsInteractor channelsInteractor;
    private CatchUpHelpersInteractor catchUpInteractor;
    /**
     * Fixed at construction and read only when the helpers interactor is first built, so it cannot
     * change for an existing presenter.
     */
    private boolean ifRecordsNeeded;
    private AppTordanor app;

    /**
     * Either a refresher owned by this presenter or a shared
     * CommonRecordsRefreshableInteractorImpl; onDestroy checks which one it is to decide between
     * cancelling and detaching.
     */
    @Nullable
    private RecordsRefreshableInteractor recordsRefreshableInteractor;

    /**
     * Receives channel and catch-up results from channelsInteractor and passes each one straight
     * to the view, unchanged.
     */
    private final CatchUpChannelsInteractor.OnLoadFinished channelIteratorListener = new CatchUpChannelsInteractor.OnLoadFinished() {

        @Override
        public void onChannelsLoadFinished(List<TVChannel> channels) {
            if (view != null) {
                view.setChannels(channels);
            }
        }

        @Override
        public void onCatchUpsLoadFinishedV3(List<CatchUp> catchUps) {
            if (view != null) {
                view.setCatchUpsV3(catchUps);
            }
        }

        @Override
        public void onEmptyResponse() {
            if (view != null) {
                view.onEmptyChannelsResponse();
            }
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
            if (view != null) {
                view.onError(throwable);
            }
        }

        @Override
        public void onUnsuccessful(Response response) {
            if (view != null) {
                view.onUnsuccessful(response);
            }
        }

        @Override
        public void onAnnouncement() {
            if (view != null) {
                view.getAnnouncement();
            }
        }
    };

    /**
     * Receives helper, record and add-record results from catchUpInteractor, reshaping helper
     * lists before they reach the view.
     */
    private CatchUpHelpersInteractor.OnLoadFinished catchUpsIteratorListener = new CatchUpHelpersInteractor.OnLoadFinished() {
        @Override
        @Deprecated
        public void onChannelsLoadFinished(List<CatchupHelper> catchUps, long channelId) {
            HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = UtilsCore.formCatchUpMapFormList(catchUps);

            if (view != null) {
                view.setCatchUpsHelpers(catchUpMap, channelId);
            }
        }

        @Override
        public void onCatchUpsHelpersLoadFinishedOfCatchUps(List<CatchupHelper> catchUpHelpers, long catchUpsId) {
            // Groups the flat helper list into a map keyed by Date, the shape setCatchUpsHelpersV3
            // expects.
            HashMap<Date, ArrayList<CatchupHelper>> dataCatchUpHelpersMap = UtilsCore.formCatchUpMapFormList(catchUpHelpers);

            // Every helper whose record is still PENDING gets a refresh request. These requests go
            // out before the view is updated, and their outcomes arrive later through
            // recordUploadListener.
            for (CatchupHelper catchupHelper : catchUpHelpers) {
                LibraryRecord libraryRecordOfCatchUp = catchupHelper.getLibraryRecord();
                if (libraryRecordOfCatchUp != null && libraryRecordOfCatchUp.getStatus() == LibraryRecordStatus.PENDING) {
                    recordsRefreshableInteractor.refreshRecord(catchupHelper);
                }
            }

            if (view != null) {
                view.setCatchUpsHelpersV3(dataCatchUpHelpersMap, catchUpsId);
            }
        }

        @Override
        public void onSuccessStartAddRecord(BaseEntity result) {
            if (view != null) {
                view.onSuccessStartAddRecord(result);
            }
        }

        // Shares view.onSuccessUploadRecord with recordUploadListener, so the view handles a newly
        // added record the same way as a refreshed one.
        @Override
        public void onSuccessAddRecord(LibraryRecord libraryRecord) {
            if (view != null) {
                view.onSuccessUploadRecord(libraryRecord);
            }
        }

        @Override
        public void onFailAddRecord() {
            if (view != null) {
                view.onFailAddRecord();
            }
        }

        @Override
        public void onRecordsLoadFinished(List<LibraryRecord> libraryRecords, int channelId, int currentCatchUpId) {
            if (view != null) {
                view.onRecordsLoaded(libraryRecords, channelId, currentCatchUpId);
            }
        }

        @Override
        @Deprecated
        public void onEmptyResponse(long channelId) {
            if (view != null) {
                view.onEmptyCatchUpsResponse(channelId);
            }
        }

        @Override
        public void onEmptyResponseV3(long catchupId) {
            if (view != null) {
                view.onEmptyCatchUpsResponseV3(catchupId);
            }
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
            if (view != null) {
                view.onError(throwable);
            }
        }

        @Override
        public void onUnsuccessful(Response response) {
            if (view != null) {
                view.onUnsuccessful(response);
            }
        }

        @Override
        public void onAnnouncement() {
            if (view != null) {
                view.getAnnouncement();
            }
        }
    };

    /**
     * Empty and unsuccessful refresh outcomes are never shown to the user. They are only logged
     * and sent to the crash logger as a non-fatal TordanorServerException wrapping the response;
     * only successful uploads reach the view.
     */
    private RecordsRefreshableInteractor.RecordUploadListener recordUploadListener = new RecordsRefreshableInteractor.RecordUploadListener() {
        @Override
        public void onEmptyResponseForRecord(int libraryRecordID, @org.jetbrains.annotations.Nullable Response<?> response) {
            // The record id in the message lets separate non-fatal reports for different records
            // be told apart.
            String mess = "onEmptyResponseForRecord " + libraryRecordID;
            QAUtils.CrashLoggerUtils.log(mess);
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(mess, response));
        }

        @Override
        public void onEmptyResponseForCatchUpHelper(@NotNull CatchupHelper catchupHelper, @org.jetbrains.annotations.Nullable Response<?> response) {
            String mess = "onEmptyResponseForCatchUpHelper " + catchupHelper.getId();
            QAUtils.CrashLoggerUtils.log(mess);
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(mess, response));
        }

        @Override
        public void onLibraryRecordsUploaded(@NotNull LibraryRecord libraryRecord) {
            if (view != null) {
                view.onSuccessUploadRecord(libraryRecord);
            }
        }

        @Override
        public void onLibraryRecordsUploadedForCatchUpHelper(@NotNull CatchupHelper requestHelper, @NotNull LibraryRecord libraryRecord) {
            // The record is attached to the helper only while a view exists, so after onDestroy
            // the helper object keeps its old record.
            if (view != null) {
                requestHelper.setLibraryRecord(libraryRecord);
                view.onRecordsOfCatchUpHelperUploaded(requestHelper);
            }
        }

        @Override
        public void onUnsuccessfulForRecord(int libraryRecordID, @org.jetbrains.annotations.Nullable Throwable t, @org.jetbrains.annotations.Nullable Response<?> response) {
            String mess = "onUnsuccessfulForRecord " + libraryRecordID;
            QAUtils.CrashLoggerUtils.log(mess);
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(mess, response));
        }

        @Override
        public void onUnsuccessfulForCatchUpHelper(@NotNull CatchupHelper catchupHelper, @org.jetbrains.annotations.Nullable Throwable t, @org.jetbrains.annotations.Nullable Response<?> response) {
            String mess = "onUnsuccessfulForCatchUpHelper " + catchupHelper.getId();
            QAUtils.CrashLoggerUtils.log(mess);
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(new TordanorServerException(mess, response));
        }

        @Override
        public void onAnnouncement() {
            if (view != null) {
                view.getAnnouncement();
            }
        }
    };

    /**
     * Builds its own RecordsRefreshableInteractorImpl, which onDestroy later cancels. isDBRequired
     * chooses the CatchUpChannelsInteractorImpl constructor that also takes app over the one that
     * takes only the listener.
     */
    public CatchUpListPresenterImpl(AppTordanor app, @Nullable CatchUpListView catchUpFragment, boolean isDBRequired, boolean isReceiveRecordsForCatchup) {
        this.view = catchUpFragment;
        this.app = app;

        if (isDBRequired) {
            channelsInteractor = new CatchUpChannelsInteractorImpl(channelIteratorListener, app);
        } else {
            channelsInteractor = new CatchUpChannelsInteractorImpl(channelIteratorListener);
        }

        recordsRefreshableInteractor = new RecordsRefreshableInteractorImpl(app, recordUploadListener);
        ifRecordsNeeded = isReceiveRecordsForCatchup;
    }

    /**
     * Same as the four-argument constructor with isDBRequired set to false.
     */
    public CatchUpListPresenterImpl(AppTordanor app, @Nullable CatchUpListView catchUpFragment, boolean isReceiveRecordsForCatchup) {
        this(app, catchUpFragment, false, isReceiveRecordsForCatchup);
    }

    /**
     * Uses a refresher owned elsewhere, possibly shared with other presenters. This presenter only
     * subscribes to it and never cancels it.
     */
    public CatchUpListPresenterImpl(AppTordanor app, @Nullable CatchUpListView catchUpFragment, boolean isDBRequired, CommonRecordsRefreshableInteractorImpl recordsRefreshableParent, boolean isReceiveRecordsForCatchup) {
        this.view = catchUpFragment;
        this.app = app;

        if (isDBRequired) {
            channelsInteractor = new CatchUpChannelsInteractorImpl(channelIteratorListener, app);
        } else {
            channelsInteractor = new CatchUpChannelsInteractorImpl(channelIteratorListener);
        }

        recordsRefreshableInteractor = recordsRefreshableParent;
        // Each registration here is matched by removeRecordUploadListener in onDestroy; without it
        // the parent would keep calling this presenter after destruction.
        recordsRefreshableParent.addRecordUploadListener(recordUploadListener);
        ifRecordsNeeded = isReceiveRecordsForCatchup;
    }

    /**
     * Same as the five-argument constructor with isDBRequired set to false.
     */
    public CatchUpListPresenterImpl(AppTordanor app, @Nullable CatchUpListView catchUpFragment, CommonRecordsRefreshableInteractorImpl recordsRefreshableParent, boolean isReceiveRecordsForCatchup) {
        this(app, catchUpFragment, false, recordsRefreshableParent, isReceiveRecordsForCatchup);
    }

    /**
     * Because listeners read the view field when results arrive, a newly set view also receives
     * results of requests already in flight.
     */
    @Override
    public void setCatchUpListView(CatchUpListView catchUpListView) {
        view = catchUpListView;
    }

    /**
     * With a shared refresher, only this presenter's listener is detached, so other users'
     * refreshes keep running. With an owned one, all pending refreshes are cancelled. Dropping the
     * view afterwards stops channel and helper callbacks from reaching it.
     */
    @Override
    public void onDestroy() {
        if (recordsRefreshableInteractor instanceof CommonRecordsRefreshableInteractorImpl) {
            ((CommonRecordsRefreshableInteractorImpl) recordsRefreshableInteractor).removeRecordUploadListener(recordUploadListener);
        } else {
            recordsRefreshableInteractor.tryCancelAllRefreshRequests();
        }

        view = null;
    }

    @Override
    public boolean hasCatchUpUListView() {
        return view != null;
    }

    /**
     * The result arrives in channelIteratorListener.onChannelsLoadFinished, or through
     * onEmptyResponse, onError or onUnsuccessful.
     */
    @Override
    @Deprecated
    public void getCatchUpChannels() {
        channelsInteractor.getCatchUpChannels(app);
    }

    /**
     * Catch-ups arrive in onCatchUpsLoadFinishedV3, then in view.setCatchUpsV3.
     */
    @Override
    public void getCatchUpsV3() {
        channelsInteractor.getCatchUpsV3(app);
    }

    @Override
    @Deprecated
    public void getCatchUpsHelpers(long channelID) {
        // Creates the helpers interactor on first use, which also makes the record methods below
        // usable.
        prepareCatchUpsInteractor();
        catchUpInteractor.getCatchUpsHelpers(app, channelID);
    }

    @Override
    public void getCatchUpsHelpersV3(@NonNull CatchUp catchUp) {
        prepareCatchUpsInteractor();
        // The catch-up must carry a TVChannel, since its id is read with no null check.
        TVChannel modelChannel = (catchUp.getTVChannel());
        // Both long ids are narrowed to int. Values up to Integer.MAX_VALUE pass unchanged, but
        // larger ones wrap: 2147483648 becomes -2147483648.
        catchUpInteractor.getCatchUpsHelpersV3(app, (int) modelChannel.getId(), (int) catchUp.getId());
    }

    @Override
    public void sendRequestForStartRecord(CatchupHelper catchupHelper) {
        // Result comes back as onSuccessStartAddRecord or onFailAddRecord on
        // catchUpsIteratorListener.
        catchUpInteractor.sendRequestForStartRecord(app, catchupHelper);
    }

    @Override
    public void loadAddedRecord(long recordID) {
        // Narrowed to int like the ids in getCatchUpsHelpersV3; a value of 5 stays 5, but values
        // past Integer.MAX_VALUE wrap.
        catchUpInteractor.loadAddedRecord(app, (int) recordID);
    }

    @Override
    public void refreshRecord(CatchupHelper catchupHelper) {
        // Outcomes arrive through recordUploadListener, which is registered on whichever refresher
        // this presenter holds.
        recordsRefreshableInteractor.refreshRecord(catchupHelper);
    }

    @Override
    public void refreshRecord(int recordID) {
        recordsRefreshableInteractor.refreshRecord(recordID);
    }

    /**
     * Parameters are passed in the reverse order, channelId before catchUpId. The result returns
     * through onRecordsLoadFinished with both ids echoed back.
     */
    @Override
    public void getRecordsForCatchUp(int catchUpId, int channelId) {
        catchUpInteractor.loadRecordsForChannel(app, channelId, catchUpId);
    }

    /**
     * Builds the interactor at most once, so the listener and ifRecordsNeeded given here last for
     * the presenter's lifetime.
     */
    private void prepareCatchUpsInteractor() {
        if (catchUpInteractor == null) {
            catchUpInteractor = new CatchUpHelpersInteractorImpl(catchUpsIteratorListener, ifRecordsNeeded);
        }
    }
}
