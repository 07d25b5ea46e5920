/*
 * Shows a list of catch-up entries in a grid RecyclerView and passes list and recording events
 * between a presenter and the adapter. onCreate builds the presenter and adapter, registers as the
 * adapter's load listener and requests the catch-up list; because the instance is retained, both
 * outlive view recreation. Presenter callbacks fill the adapter with catch-ups, per-entry helper
 * maps and record states, while adapter load events ask the presenter for an entry's helpers. An
 * inner helper pre-expands, and scrolls once to, the entry matching a saved current channel when
 * the launching intent asks for it.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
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

/**
 * class for showing catch_up list
 * it will load catch_up list from presenter class
 * also do manage logic of recycler
 * by default CatchUpsAdapter empty and not contain catch_ups
 * when user click on  catch_up id in recycler - it send to presenter request for upload cach_ups for channel
 * when response from presenter is complete call method of catchUpListView(this class) for push data in cathupsAdapter adapter
 */
public class CatchUpFragment extends BaseFragment implements
        CatchUpListView,
        DataLoader.OnLoadListener,
        DataSynchronizable.DataSynchronizeObserver {

    /**
     * Created in onCreate and released in onDestroy; the adapter also receives it, and the
     * create-record callback forwards to it.
     */
    private CatchUpListPresenter catchUpListPresenter;
    /**
     * Outlives view recreation because the fragment is retained, so loaded data survives a
     * rotation.
     */
    private CatchUpsAdapter cathupsAdapter;
    private ProgressBar progressBarCenter;
    private TextView notActivatedView;
    /**
     * Grid span count: 2 on a tablet in landscape, otherwise 1; recomputed in every onCreateView.
     */
    private int countColumn = 1;
    private RecyclerScrollingManager recyclerScrollingManager;
    /**
     * Set to CHANNELS_LOADING when loading starts and to CHANNELS_EMPTY on an empty response;
     * onViewCreated reads it to show the empty message again on a new view.
     */
    private CatchupRequestStates state;

    /**
     * Callback that forwards a create-record request for a catch-up helper straight to the
     * presenter.
     */
    CatchUpListPresenter.OnSendCreateRecordRequest onSendCreateRecordRequest = new CatchUpListPresenter.OnSendCreateRecordRequest() {
        @Override
        public void sendCreateRecordRequest(CatchupHelper catchupHelper) {
            catchUpListPresenter.sendRequestForStartRecord(catchupHelper);
        }
    };

    @Override
    protected void onForegroundShow() {
        // filterContainer may be null here, so the filter name is set only when it exists; no
        // second filter name is given.
        if (filterContainer != null)
            filterContainer.setFiltersNames("Select Day", null);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the presenter, adapter, state and scroll manager across
        // configuration changes, so onCreate runs once while the view methods run for each new
        // view.
        setRetainInstance(true);
        // The launching activity's intent is read only here, so whether to scroll to the saved
        // channel is decided once, at creation.
        recyclerScrollingManager = new RecyclerScrollingManager(getActivity().getIntent());

        // With a dataSynchronizable the presenter also gets its common records refresh interactor;
        // both variants pass whether the library is enabled for this user.
        if (dataSynchronizable != null) {
            catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getContext().getApplicationContext(),
                    this,
                    dataSynchronizable.getCommonRecordsRefreshInteractor(),
                    UtilsCore.isLibraryEnabledForThisUser(getContext().getApplicationContext()));
        } else {
            catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getContext().getApplicationContext(),
                    this,
                    UtilsCore.isLibraryEnabledForThisUser(getContext().getApplicationContext()));
        }
        cathupsAdapter = new CatchUpsAdapter(getContext(), catchUpListPresenter, dataSynchronizable);
        // screenLauncher is optional; when it is null the adapter is used without one.
        if (screenLauncher != null)
            cathupsAdapter.setScreenLauncher(screenLauncher);
        cathupsAdapter.setOnLoadListener(this);
        // Requests the catch-up list; the answer arrives through setCatchUpsV3 or
        // onEmptyChannelsResponse.
        catchUpListPresenter.getCatchUpsV3();
        state = CatchupRequestStates.CHANNELS_LOADING;
        Log.d("CatchUpFragment", "onCreate" + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (UtilsMobile.isTablet(inflater.getContext()) && UtilsMobile.isLandscapeOrientation(inflater.getContext())) {
            countColumn = 2;
        } else {
            countColumn = 1;
        }
        return inflater.inflate(R.layout.main_catch_up_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBarCenter = (ProgressBar) view.findViewById(R.id.catchup_fragment_progressbar_center);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.catchup_fragment_list);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ExpandableListSpanSizeLookup(cathupsAdapter, countColumn, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), countColumn, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cathupsAdapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
        notActivatedView = (TextView) view.findViewById(R.id.catch_up_is_not_activated);

        // The manager needs the view before it can scroll, so a scroll target found while no view
        // existed is carried out on this new view instead.
        recyclerScrollingManager.setRecyclerView(recyclerView);
        // On a recreated view the retained adapter may already hold data: the spinner is then
        // hidden and any pending scroll runs now, and a loaded but empty list shows the message
        // view; an unfinished load shows the spinner.
        if (cathupsAdapter.isCatchupLoaded()) {
            progressBarCenter.setVisibility(View.GONE);
            recyclerScrollingManager.scrollRecyclerIfItNeedAndPosible();
            if (cathupsAdapter.getItemCount() > 0) {
                notActivatedView.setVisibility(View.GONE);
            } else {
                notActivatedView.setVisibility(View.VISIBLE);
            }
        } else {
            progressBarCenter.setVisibility(View.VISIBLE);
            notActivatedView.setVisibility(View.GONE);
        }

        // A retained empty state re-applies the empty message to the new view, because
        // onEmptyChannelsResponse may have run before this view existed.
        if (cathupsAdapter.getItemCount() == 0 && state == CatchupRequestStates.CHANNELS_EMPTY) {
            emptyResponse();
        }
    }

    @Override
    public void onEmptyChannelsResponse() {
        state = CatchupRequestStates.CHANNELS_EMPTY;
        emptyResponse();
    }

    private void emptyResponse() {
        // Clears the adapter's list with null; the view fields are null-checked because this can
        // run after onDestroyView, when no view exists.
        cathupsAdapter.setCatchUpsList(null);
        if (notActivatedView != null) {
            // The message depends on the stored catch-up flag: no catch-ups available when it is
            // enabled, catch-up not enabled otherwise.
            if (UtilsCore.isItemsEnabled(getContext(), "PREFS_USERDATA_IS_CATCHUP_ENABLED"))
                notActivatedView.setText(getString(R.string.mob_no_catchups));
            else
                notActivatedView.setText(getString(R.string.mob_cathups_not_enabled));
        }

        if (notActivatedView != null)
            notActivatedView.setVisibility(View.VISIBLE);
        if (progressBarCenter != null)
            progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    @Deprecated
    public void onEmptyCatchUpsResponse(long channelId) {
        // Passes a null helper map for this channel id through the same adapter entry point used
        // for loaded helpers.
        cathupsAdapter.addMediaData(null, channelId);
    }

    @Override
    public void onEmptyCatchUpsResponseV3(long catchUplId) {
        // Passes a null helper map for this catch-up id through the same adapter entry point as
        // setCatchUpsHelpersV3.
        cathupsAdapter.addMediaData(null, catchUplId);
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity baseEntity) {
        // Asks the presenter to refresh the new record by the returned entity's id, narrowed to
        // int.
        catchUpListPresenter.refreshRecord((int)baseEntity.getId());
    }

    @Override
    public void onRecordsLoaded(List<LibraryRecord> libraryRecords, int channelId, int catchUpId) {
        // Passes the records along with the channel and catch-up ids they were loaded for.
        cathupsAdapter.loadedRecords(libraryRecords, channelId, catchUpId);
    }

    @Override
    public void onRecordsOfCatchUpHelperUploaded(CatchupHelper catchupHelper) {
        cathupsAdapter.uploadRecordState(catchupHelper);
    }

    @Override
    public void onSuccessUploadRecord(LibraryRecord libraryRecord) {
        cathupsAdapter.changeRecordState(libraryRecord);
    }

    @Override
    public void onFailAddRecord() {
    }

    @Override
    public void catchUpListPresenterCreate() {
    }

    @Override
    @Deprecated
    public void setChannels(List<TVChannel> channelList) {
        // Only hides the spinner; the channel list itself is not shown.
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCatchUpsV3(List<CatchUp> catchUpsList) {
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }
        // Index of the saved channel in the new list, or -1 when no scroll was requested or no id
        // matches.
        int startPosition = recyclerScrollingManager.onDataLoad(catchUpsList);
        if (startPosition != -1) {
            // Example: saved id 42 and list ids [10, 42, 77] give position 1, whose helpers are
            // requested and which is queued for expansion before the list is set.
            prepareCatchUpsForExpanding(catchUpsList, startPosition);
        }
        cathupsAdapter.setCatchUpsList(catchUpsList);
        // Scrolls now if the view exists; otherwise the position stays pending until
        // onViewCreated.
        recyclerScrollingManager.scrollRecyclerIfItNeedAndPosible();
    }

    @Deprecated
    private void prepareChannelForExpanding(List<TVChannel> channelList, int startPosition) {
    }

    private void prepareCatchUpsForExpanding(List<CatchUp> catchUps, int startPosition) {
        // startPosition is a valid index here because it came from scanning this same list.
        CatchUp catchUp = (CatchUp) catchUps.get(startPosition);
        catchUpListPresenter.getCatchUpsHelpersV3(catchUp);
        cathupsAdapter.addChannelToWaitListForExpand(catchUp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped because the retained instance outlives them; keeping them would hold
        // on to the old layout.
        progressBarCenter = null;
        notActivatedView = null;
        // Detaching the adapter from the old RecyclerView lets the retained adapter be attached to
        // the next view.
        if (recyclerScrollingManager.recyclerView != null)
            recyclerScrollingManager.recyclerView.setAdapter(null);
        recyclerScrollingManager.onDestroyRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only when the fragment is finally destroyed, not when its view
        // is recreated.
        catchUpListPresenter.onDestroy();
    }

    @Override
    @Deprecated
    public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchUpHelpers, long channelId) {
    }

    @Override
    public void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchUpHelpers, long catchUplId) {
        // Helpers grouped by date for one catch-up id go to the adapter, which receives null for
        // this id on an empty answer.
        cathupsAdapter.addMediaData(catchUpHelpers, catchUplId);
    }

    @Override
    public void OnLoadEvent(@NonNull CatchUp catchUp) {
        // The adapter asks for an entry's helpers; the answer comes back through
        // setCatchUpsHelpersV3 or onEmptyCatchUpsResponseV3.
        catchUpListPresenter.getCatchUpsHelpersV3(catchUp);
    }

    @Deprecated
    @Override
    public void onChannelLoadEvent(Channel channel) {
        catchUpListPresenter.getCatchUpsHelpers(channel.getId());
    }

    @Override
    public boolean onDispatchEvent(MotionEvent ev) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    public void onRemoveRecords(List<LibraryRecord> libraryRecords) {
        cathupsAdapter.removeRecords(libraryRecords);
    }

    @Override
    public void onSendSaveRecordRequest(int channelId, int startProgrammeSec, int endProgrammeSec) {
        // Forwards the channel id and the programme's start and end seconds to the adapter's
        // start-record mask.
        cathupsAdapter.setStartRecordMaskForProgramme(channelId, startProgrammeSec, endProgrammeSec);
    }

    @Override
    public void onSendRetryRequest(LibraryRecord libraryRecord) {
        cathupsAdapter.setFakeLastRetryForRecord(libraryRecord);
    }

    @Override
    public void onRemovePrePendingItems(List<LibraryRecord> records) {
    }

    /**
     * Decides once, from the launching intent, whether to scroll to the saved current channel,
     * remembers the matching list position, and scrolls at most once when both data and a view are
     * present.
     */
    private class RecyclerScrollingManager {
        /**
         * Sentinel for no scroll target; setCatchUpsV3 checks the same -1 value.
         */
        public static final int WITHOUT_SCROLLING_POSITION = -1;
        private boolean isScrolledToSavedCurrentChannel;
        /**
         * Stays -1 unless the intent requests scrolling, in which case it holds the current
         * channel's id.
         */
        private long latestSavedChannelId = -1;
        private int scrollingPosition = WITHOUT_SCROLLING_POSITION;
        /**
         * Package-visible so onDestroyView can detach the adapter; null while no view exists.
         */
        RecyclerView recyclerView;

        public RecyclerScrollingManager(Intent startedActivityIntent) {
            defineScrollNecessity(startedActivityIntent);
        }

        private void defineScrollNecessity(Intent startedActivityIntent) {
            // A missing extra counts as false, meaning no scroll.
            isScrolledToSavedCurrentChannel = startedActivityIntent.getBooleanExtra("KEY_SCROLL_TO_SAVED_ELEMENT", false);

            if (isScrolledToSavedCurrentChannel) {
                latestSavedChannelId = UtilsCore.getCurrentChannelSimpleModel(getContext()).getId();
            }
        }

        /**
         * Linear scan that returns the first index whose id equals the saved id; an empty list or
         * no match gives -1.
         */
        private int findScrolingPosition(List<? extends BaseEntity> itemList) {
            if (isScrolledToSavedCurrentChannel && latestSavedChannelId != -1) {
                final int listSize = itemList.size();
                for (int i = 0; i < listSize; i++) {
                    if (itemList.get(i).getId() == latestSavedChannelId) {
                        return i;
                    }
                }
            }
            return WITHOUT_SCROLLING_POSITION;
        }

        /**
         * @param data - use if need find position for scrolling and if Adapter instance not available
         * @return adapter position
         */
        public int onDataLoad(List<? extends BaseEntity> data) {
            // Overwrites any earlier pending position, so each load replaces the scroll target.
            scrollingPosition = findScrolingPosition(data);
            return scrollingPosition;
        }

        public int getScrollingPosition() {
            return scrollingPosition;
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public void onDestroyRecyclerView() {
            recyclerView = null;
        }

        private void scrollRecyclerIfItNeedAndPosible() {
            // All three must hold: a scroll was requested, a view is attached and a position was
            // found.
            if (isScrolledToSavedCurrentChannel && recyclerView != null && scrollingPosition != WITHOUT_SCROLLING_POSITION) {
                recyclerView.scrollToPosition(scrollingPosition);
                // Clearing both makes the scroll one-shot; later loads find no position because
                // findScrolingPosition checks the flag first.
                scrollingPosition = WITHOUT_SCROLLING_POSITION;
                isScrolledToSavedCurrentChannel = false;
            }
        }

    }
}
