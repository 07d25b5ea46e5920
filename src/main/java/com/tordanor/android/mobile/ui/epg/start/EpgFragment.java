/*
 * Shows the programme guide as a paginated, expandable channel list, together with catch-up data
 * and recording actions. The fragment is retained, so on recreation it moves the existing recycler
 * into the new layout and reuses its adapter and presenters instead of reloading. On first
 * creation it builds the adapter, an EPG presenter with a page size of 15 and a catch-up
 * presenter, then starts both loads. The presenters report back through mediaObjectsLoaded,
 * onEmptyResponse and setCatchUpsV3. Record requests are forwarded to the EPG presenter, the
 * adapter and the shared dataSynchronizable.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.epg.EpgPresenter;
import com.tordanor.android.core.mvp.epg.EpgPresenterImpl;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListSpanSizeLookup;
import com.tordanor.android.mobile.ui.main.DataSynchronizable;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class EpgFragment extends BaseFragment implements EpgView, CatchUpListView, EpgView.EPGRecordNegotiator, DataSynchronizable.DataSynchronizeObserver {
    private EpgPresenter epgPresenter;
    private CatchUpListPresenter catchUpListPresenter;
    private EpgAdapter epgAdapter;
    private RecyclerViewDataLoader recyclerView;
    private TextView noEpgView;
    private ProgressBar progressBarCenter;
    private @Nullable
    EPGRecordNegotiator.EPGRecordNegotiatorListener epgRecordNegotiatorListener;
    /**
     * Set to LOADING on first creation, EMPTY on an empty response and LOADED once channels
     * arrive. It is read only to show the empty message again after the view is recreated.
     */
    private EPGRequestStates state;
    /**
     * Recomputed in every onCreateView: 2 on a landscape tablet, otherwise 1.
     */
    private int countColumn = 1;
    private boolean isScrolledToSavedCurrentChannel;
    private boolean isLibraryEnabled;
    /**
     * -1 means no saved channel, so the scroll target stays at position 0.
     */
    private long latestChannelId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the recycler, adapter, presenters and state across
        // configuration changes, and the reuse branch in onCreateView depends on that.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isLibraryEnabled = UtilsCore.isLibraryEnabledForThisUser(context.getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.epg_fragment, container, false);
        // The previous recycler is captured before findViewById overwrites the field with the
        // newly inflated one.
        RecyclerViewDataLoader oldRecycler = recyclerView;

        recyclerView = view.findViewById(R.id.epg_fragment_list);
        noEpgView = view.findViewById(R.id.epg_fragment_no_epg);

        if (UtilsMobile.isTablet(inflater.getContext().getApplicationContext()) && UtilsMobile.isLandscapeOrientation(inflater.getContext().getApplicationContext())) {
            countColumn = 2;
        } else {
            countColumn = 1;
        }

        progressBarCenter = view.findViewById(R.id.epg_fragment_progressbar_center);
        progressBarCenter.setVisibility(View.VISIBLE);

        // Reuse path: all three objects exist only if an earlier onCreateView ran on this retained
        // instance.
        if (oldRecycler != null && epgAdapter != null && epgPresenter != null) {
            epgAdapter.setScreenLauncher(screenLauncher);
            ViewGroup oldParent = (ViewGroup) oldRecycler.getParent();
            // A view can have only one parent, so the old recycler must be detached before
            // addView. This clears every child of the old parent, not only the recycler.
            if (oldParent != null) oldParent.removeAllViews();
            ViewGroup listContainer = view.findViewById(R.id.epg_list_container);
            // The freshly inflated list in the new container is discarded so that the old
            // recycler, with its loaded data, takes its place.
            listContainer.removeAllViews();
            listContainer.addView(oldRecycler);
            recyclerView = oldRecycler;

            // The layout manager is rebuilt so that a changed column count, for example after
            // rotation, takes effect on the reused recycler.
            recyclerPrepare();
            progressBarCenter.setVisibility(View.GONE);
            // The empty message is restored only when the earlier load ended empty and nothing was
            // added since.
            if (epgAdapter.getItemCount() == 0 && state == EPGRequestStates.CHANNELS_EMPTY) {
                emptyResponse();
            }
        } else {
            state = EPGRequestStates.CHANNELS_LOADING;
            epgAdapter = new EpgAdapter(getContext(), this);
            epgAdapter.setScreenLauncher(screenLauncher);
            recyclerPrepare();
            // Added only on first creation, because the reused recycler keeps this listener.
            recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
            // Both constructors pass a page size of 15, which mediaObjectsLoaded also uses to
            // compute the starting page.
            if (dataSynchronizable != null)
                epgPresenter = new EpgPresenterImpl((AppTordanor) inflater.getContext().getApplicationContext(), this, recyclerView, epgAdapter, 15, dataSynchronizable.getCommonRecordsRefreshInteractor(), isLibraryEnabled);
            else
                epgPresenter = new EpgPresenterImpl((AppTordanor) inflater.getContext().getApplicationContext(), this, recyclerView, epgAdapter, 15, isLibraryEnabled);

            catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) inflater.getContext().getApplicationContext(), this, isLibraryEnabled);

            // Requests the first page of channels, starting at offset 0.
            epgPresenter.loadMediaItems(0);
            catchUpListPresenter.getCatchUpsV3();
        }

        // Scrolling to the saved channel is requested by the launching intent only on a fresh
        // start; a restored state never scrolls.
        if (savedInstanceState == null) {
            isScrolledToSavedCurrentChannel = getActivity().getIntent().getBooleanExtra("KEY_SCROLL_TO_SAVED_ELEMENT", false);
            latestChannelId = UtilsCore.getCurrentChannelSimpleModel(inflater.getContext()).getId();
        } else {
            isScrolledToSavedCurrentChannel = false;
            Log.d("EpgFragment", " onCreateView isScrolledToSavedCurrentChannel = false!!! ");
        }
        return view;
    }

    private void recyclerPrepare() {
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ExpandableListSpanSizeLookup(epgAdapter, countColumn, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), countColumn, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(epgAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from another screen.
        epgAdapter.collapseLockedChannelsIfNeeded();
    }

    @Override
    public void onEmptyResponse() {
        state = EPGRequestStates.CHANNELS_EMPTY;
        emptyResponse();
    }

    private void emptyResponse() {
        // The message depends on whether the guide is enabled in the stored user data.
        if (UtilsCore.isItemsEnabled(getContext(), "PREFS_USERDATA_IS_EPG_ENABLED")) {
            noEpgView.setText(getString(R.string.mob_no_available_guides_for_your_channels));
        } else {
            noEpgView.setText(getString(R.string.mob_epg_not_enabled));
        }
        progressBarCenter.setVisibility(View.GONE);
        noEpgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> channels, long globalPeriodStart, long globalPeriodEnd) {
        progressBarCenter.setVisibility(View.GONE);

        int currentChannelPosition = 0;

        // Linear search by id. If no channel matches or no id was saved, position stays 0 and the
        // first channel is queued for expansion instead.
        if (isScrolledToSavedCurrentChannel) {
            if (latestChannelId != -1) {
                int size = channels.size();
                for (int i = 0; i < size; i++) {
                    if (channels.get(i).getId() == latestChannelId) {
                        currentChannelPosition = i;
                        break;
                    }
                }
            }
            epgAdapter.addChannelToWaitListForExpand(channels.get(currentChannelPosition));
        }

        epgAdapter.setChannels(channels);
        // Converts a row position to a page index. For example, position 37 gives 37 / 15 = 2, the
        // page covering positions 30 to 44.
        epgPresenter.startPagination(currentChannelPosition / 15);

        // Scrolls after setChannels so the adapter already has the rows being targeted.
        recyclerView.scrollToPosition(currentChannelPosition);
        state = EPGRequestStates.CHANNELS_LOADED;
    }

    /* --------------------------- UPLOADING RECORDS METHODS --------------------------*/

    @Override
    public void onEmptyResponseForRecordUploading(int libraryRecordID) {

    }

    @Override
    public void onUnsuccessfulResponseForRecordUploading(int libraryRecordID, Throwable t, Response<?> response) {

    }

    @Override
    public void onLibraryRecordUploaded(LibraryRecord libraryRecord) {
        // The listener is optional and set through setListener, so uploads that finish before it
        // is set are not reported.
        if (epgRecordNegotiatorListener != null) {
            epgRecordNegotiatorListener.onLoadRecord(libraryRecord);
        }
    }

    @Override
    public void onSuccessUploadRecord(LibraryRecord libraryRecord) {

    }

    @Override
    public void onRecordsOfCatchUpHelperUploaded(CatchupHelper catchupHelper) {

    }

    @Override
    protected void onForegroundShow() {
        // Rebinds every row when the fragment returns to the foreground.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenters are released here rather than in onDestroyView, because the retained
        // fragment reuses them across views.
        epgPresenter.onDestroy();
        catchUpListPresenter.onDestroy();
    }

    @Override
    public boolean onDispatchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void setListener(EPGRecordNegotiatorListener listener) {
        epgRecordNegotiatorListener = listener;
    }

    /* --------------------------- RECORDS METHODS --------------------------*/
    @Override
    public void needSaveProgramme(int channelId, long begin, long end, String name) {
        // The request goes to the presenter when one exists. The shared synchronizer receives
        // begin and end narrowed to int, together with the programme name.
        if (epgPresenter != null)
            epgPresenter.sendRequestForStartRecord(channelId, begin, end);
        if (dataSynchronizable != null)
            dataSynchronizable.onSendSaveRecordRequest(channelId, (int) begin, (int) end, name);
    }

    @Override
    public void removePrePendingRecords(List<LibraryRecord> fakeRecords) {
        // Pending records are tracked by the presenter, so both removal and the status check go
        // through it.
        epgPresenter.removePrePendingRecords(fakeRecords);
    }

    @Override
    public boolean isPrePendingStatus(int channelID, Programme programme) {
        return epgPresenter.isProgrammeRecordStarting(channelID, programme);
    }

    @Override
    public void onFailAddRecord() {

    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity recordProgrammeInJSON) {

    }

    @Override
    public void onRecordsLoaded(List<LibraryRecord> libraryRecords, int channelId, int recordsReasonCode) {

    }

    @Override
    public void refreshRecord(int recordId) {
        // Delegates to the presenter to reload a single record by its id.
        epgPresenter.refreshRecord(recordId);
    }

    /**
     * Left empty; channels reach this fragment through mediaObjectsLoaded instead.
     */
    @Override
    @Deprecated
    public void setChannels(List<TVChannel> channels) {

    }

    @Override
    public void onEmptyChannelsResponse() {
        // Passing null clears the catch-ups the adapter shows for the channel list.
        if (epgAdapter != null)
            epgAdapter.setCatchUpsV3(null);
    }

    @Override
    public void setCatchUpsV3(List<CatchUp> catchUps) {
        if (epgAdapter != null)
            epgAdapter.setCatchUpsV3(catchUps);
    }

    @Override
    @Deprecated
    public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchupHelperList, long channelID) {

    }

    @Override
    @Deprecated
    public void onEmptyCatchUpsResponse(long channelId) {

    }

    @Override
    public void onEmptyCatchUpsResponseV3(long catchUplId) {

    }

    @Override
    public void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchupHelperList, long catchUpId) {

    }

    @Override
    public void catchUpListPresenterCreate() {

    }

    @Override
    public void onRemoveRecords(List<LibraryRecord> libraryRecordList) {
        // Removes the given records from the rows the adapter displays.
        epgAdapter.removeRecords(libraryRecordList);
    }

    @Override
    public void onRemovePrePendingItems(List<LibraryRecord> recordList) {
        if (epgPresenter != null) {
            epgPresenter.removePrePendingRecords(recordList);
        }
    }

    /**
     * Registers the request with the presenter and marks the programme in the adapter. The mask is
     * applied even when the presenter is absent, so the row shows the starting state immediately.
     */
    @Override
    public void onSendSaveRecordRequest(int channelId, int startTime, int endTime) {
        if (epgPresenter != null) {
            epgPresenter.addRequestForStartRecord(channelId, startTime, endTime);
        }
        epgAdapter.setStartRecordMaskForProgramme(channelId, startTime, endTime);
    }

    @Override
    public void onSendRetryRequest(LibraryRecord libraryRecord) {
        // Marks the record in the adapter as retried.
        epgAdapter.setFakeLastRetryForRecord(libraryRecord);
    }
}
