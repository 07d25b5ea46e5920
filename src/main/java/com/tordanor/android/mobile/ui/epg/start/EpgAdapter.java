/*
 * Shows an EPG as an expandable RecyclerView list in which each channel is a group header with
 * yesterday, today and tomorrow buttons, and its programmes are the child rows. setChannels must
 * run first: it resets each channel's loaded flag and computes the three day boundaries that
 * headers and updateChannels read. Programme data then arrives through addMediaData, which fills
 * the matching groups, expands channels queued by addChannelToWaitListForExpand and merges library
 * records into recordsMap, keyed by channel id. When the library feature is enabled, every
 * programme row shows a recording state built from those records, the negotiator's pre-pending
 * requests and the EPG catch-ups, and its button asks the negotiator to save the programme. A pin
 * code logic created on attach gates the expansion of locked channels, and touches or date changes
 * collapse expanded locked channels once the pin's valid time has finished.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.LibraryRecordStatus;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeChannelHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelContainer;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.mvp.library.LibraryUtilsCoreKt;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.TemporaryJavaKotlinMigrationUtilsKt;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListPosition;
import com.tordanor.android.mobile.ui.library.LibraryItemUtils;
import com.tordanor.android.mobile.ui.library.RecordStates;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/* EPG list adapter: channels as expandable groups, programmes as their children. */
class EpgAdapter extends ExpandableAdapter<Programme, EpgAdapter.EpgViewHolderHeader, EpgAdapter.EpgViewHolderChild> implements ChannelsAdapter, PinCodeClient {
    /**
     * Reused key for every child bind: it is filled with the bound row's channel id and start and
     * stop seconds, then checked against removeRecordsMap, so it only ever holds the values of the
     * latest bind.
     */
    private ProgrammeChannelHelper programmeChannelHelper = new ProgrammeChannelHelper(0, 0, 0);
    /**
     * Channels whose expansion was asked for before their programmes arrived; updateChannels takes
     * each one out when its data comes in and expands it only if it has programmes and the pin
     * logic reports it unlocked.
     */
    private LinkedList<TVChannel> waitListForOpen = new LinkedList<>();
    /**
     * Collects the channel maps received while a negotiator is present, except when the catch-up
     * list is set and empty.
     */
    @SuppressLint("UseSparseArrays") private Map<Integer, TVChannel> pendingChannelsWithEpg = new HashMap<>();

    /**
     * Fixed at construction; when false the negotiator is never stored and every child row hides
     * its library button and indicator.
     */
    private final boolean isLibraryEnabled;
    /**
     * Left null when the library feature is off, and addMediaData then skips all record
     * bookkeeping.
     */
    private EpgView.EPGRecordNegotiator epgRecordNegotiator;
    /**
     * Null until setCatchUpsV3 is called, then a list holding only EPG-schedule catch-ups,
     * possibly empty; addMediaData treats null, empty and non-empty in different ways.
     */
    private @Nullable List<CatchUp> epgCatchUpsV3List;
    /**
     * Records marked as removed, keyed by channel id with start and end seconds; a matching entry
     * forces its row to rebind, and the entry is dropped once that row has been rebound.
     */
    private HashMap<ProgrammeChannelHelper, LibraryRecord> removeRecordsMap = new HashMap<>();
    /**
     * Library records per channel id, matched to programmes by name and start time in
     * findRecordsForSelectedChannel.
     */
    @SuppressLint("UseSparseArrays") private Map<Integer, List<LibraryRecord>> recordsMap = new HashMap<>();

    private Context context;
    /**
     * Drawables for each recording state, built once from the context and handed to
     * LibraryItemUtils when a row's state is chosen.
     */
    private HashMap<RecordStates, Drawable> states;
    /**
     * Background colour that white-theme headers apply to their date buttons.
     */
    private @ColorInt int colorBg;

    private ScreenLauncher screenLauncher;
    /**
     * Set only between attach and detach; the notify helpers and pin callbacks check it before
     * touching views.
     */
    private @Nullable RecyclerView recyclerView;

    /**
     * Built on attach and released on detach, together with pinCodeLogic.
     */
    private PinCodeView pinCodeManager;
    private PinCodeLogic pinCodeLogic;

    /**
     * Groups per page for positionToPage, which divides the group index by this: group 14 is page
     * 0, group 15 is page 1, group 31 is page 2.
     */
    static final int CHANNEL_ITEMS_ON_PAGE = 15;
    /**
     * Set when a locked channel's header is bound while expanded; it lets
     * collapseLockedChannelsIfNeeded skip the scan of groups when no locked group is open.
     */
    private boolean lockedGroupExpandedExist;

    EpgAdapter(Context context, EpgView.EPGRecordNegotiator epgRecordNegotiator) {
        this.context = context;
        // Context.getColor(int) exists from API 23 on; older versions read the colour through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorBg = context.getColor(R.color.white_10_perc_transparent);
        } else {
            colorBg = context.getResources().getColor(R.color.white_10_perc_transparent);
        }

        this.states = LibraryItemUtils.Companion.initStatesDrawableMap(context);
        isLibraryEnabled = UtilsCore.isLibraryEnabledForThisUser(context.getApplicationContext());

        // Must run after isLibraryEnabled is assigned, since it reads that flag to decide whether
        // to keep the negotiator.
        prepareNDVRFeatureIfNeeded(epgRecordNegotiator);
    }

    /**
     * Stores the negotiator and registers the listener, so loaded records update recordsMap and
     * repaint their visible rows; with the library off both stay unset.
     */
    private void prepareNDVRFeatureIfNeeded(EpgView.EPGRecordNegotiator epgRecordNegotiator) {
        if (isLibraryEnabled) {
            this.epgRecordNegotiator = epgRecordNegotiator;
            this.epgRecordNegotiator.setListener(epgRecordNegotiatorListener);
        }
    }

    public void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The listener returns false, so touches still reach the list for scrolling and clicks;
        // each touch only checks for locked groups to collapse.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                collapseLockedChannelsIfNeeded();
                return false;
            }
        });

        // The pin views use the RecyclerView's context, and the adapter adds itself as a pin code
        // client so the logic can call back into setLocked and onPinPassed.
        pinCodeManager = new EpgPinCodeViewManager(recyclerView.getContext(), pinCodeLayoutButtonClickListener);
        pinCodeLogic = new PinCodeLogic(pinCodeManager);
        pinCodeLogic.addPinCodeClient(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Destroys the pin views and drops the logic; both are built again on the next attach.
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;

        ((EpgPinCodeViewManager) pinCodeManager).destroy();
        pinCodeManager = null;
        pinCodeLogic = null;
    }

    public void collapseLockedChannelsIfNeeded() {
        // Runs the scan only when a locked group was seen expanded and the pin's valid time has
        // ended; toggling an expanded locked group collapses it, and the flag is cleared so later
        // calls skip the scan until another locked header binds expanded.
        if (lockedGroupExpandedExist && PinCodeUtils.pinCodeValidTimeFinished()) {
            final int groupsSize = expandableList.groups.size();
            for (int i = 0; i < groupsSize; i++) {
                final Channel ch = (Channel) expandableList.groups.get(i);
                if (ch.isLocked() && expandCollapseController.isGroupExpandedByGroupPosition(i)) {
                    expandCollapseController.toggleGroup(ch);
                }
            }
            lockedGroupExpandedExist = false;
        }
    }

    @Override
    public com.tordanor.android.core.data.TVChannel getChannelByAdapterPosition(int adapterPosition) {
        // Converts a flat adapter position, header or child row, into its group, so a programme
        // row yields the channel it belongs to.
        final ExpandableListPosition expandableListPosition = expandableList.getUnflattenedPosition(adapterPosition);
        return (com.tordanor.android.core.data.TVChannel) expandableList.getExpandableGroup(expandableListPosition);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        // The same conversion, then the group index divided by CHANNEL_ITEMS_ON_PAGE; a child row
        // is paged with its channel.
        final ExpandableListPosition expandableListPosition = expandableList.getUnflattenedPosition(adapterPosition);
        return expandableListPosition.groupPos / CHANNEL_ITEMS_ON_PAGE;
    }

    public void setChannels(List<TVChannel> data) {
        // Marking every channel unloaded keeps headers untagged and blocks expansion until
        // addMediaData delivers that channel's programmes.
        for (TVChannel channel : data) {
            channel.setChildItemsLoaded(false);
        }
        lockedGroupExpandedExist = false;
        setParentItemList(data);
        // The day boundaries computed here are read by header view holders when they are created,
        // by updateChannels and by the date buttons, so setChannels must run before any of those.
        calculateDataPeriod();
    }

    public void addChannelToWaitListForExpand(TVChannel tvChannel) {
        // The channel is expanded later by updateChannels when its data arrives; a channel queued
        // twice is removed only once per arrival.
        waitListForOpen.addLast(tvChannel);
    }

    /**
     * Starts of the three selectable days, recomputed on each setChannels; they serve as filter
     * bounds and decide which date button is shown selected.
     */
    private Date todayPeriodStart;
    private Date tomorrowPeriodStart;
    private Date yesterdayPeriodStart;

    private void calculateDataPeriod() {
        // Today's start is the date part of now; tomorrow and yesterday take the date part of that
        // start plus or minus 86,400,000 ms, which is 24 hours.
        todayPeriodStart = DateFormatUtils.getDatePartAsDate((new Date()).getTime());
        tomorrowPeriodStart = DateFormatUtils.getDatePartAsDate(todayPeriodStart.getTime() + 86400000L);
        yesterdayPeriodStart = DateFormatUtils.getDatePartAsDate(todayPeriodStart.getTime() - 86400000L);
    }


    @Override
    public void addMediaData(ChannelContainer data) {
       // A null container is ignored. Without a negotiator only the groups are filled. With one,
       // records are merged into recordsMap when catch-ups are still unknown (null) or non-empty,
       // but not when setCatchUpsV3 left an empty list.
       if (data != null) {
            if(epgRecordNegotiator == null) {
                updateChannels(data.getChannelsMap());
            } else {
                if(epgCatchUpsV3List == null) {
                    pendingChannelsWithEpg.putAll(data.getChannelsMap());

                    updateChannels(data.getChannelsMap());
                    recordsMap.putAll(data.getRecordsMap());
                } else {
                    if(epgCatchUpsV3List.isEmpty()) {
                        updateChannels(data.getChannelsMap());
                    } else {
                        pendingChannelsWithEpg.putAll(data.getChannelsMap());

                        updateChannels(data.getChannelsMap());
                        recordsMap.putAll(data.getRecordsMap());
                    }
                }
            }
           Log.d("EPG", " addMediaData " + ((data != null) ? "null" : "not null"));

        }
    }

    public void setCatchUpsV3(List<CatchUp> catchUpsV3) {
        // Replaces the list on each call and keeps only catch-ups whose schedule type is EPG; null
        // or empty input leaves an empty, non-null list, which stops addMediaData from merging
        // records.
        epgCatchUpsV3List = new ArrayList<>();
        if(catchUpsV3 != null && !catchUpsV3.isEmpty()) {
            for(CatchUp catchUp : catchUpsV3) {
                if(catchUp.getScheduleType() == CatchUp.CatchUpScheduleType.EPG) {
                    epgCatchUpsV3List.add(catchUp);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private LibraryRecord findRecordsForSelectedChannel(int channelId, Programme programme) {
        LibraryRecord returnRecord = null;

        if (recordsMap != null) {
            List<LibraryRecord> records = recordsMap.get(channelId);
            if(records != null && !records.isEmpty()) {
                for (LibraryRecord libraryRecord : records) {
                    if (
                            libraryRecord.getName().equalsIgnoreCase(programme.getTitle()) &&
                                    programme.getStart().getTime() == TimeUnit.SECONDS.toMillis(libraryRecord.getStart())
                            ) {
                        returnRecord = libraryRecord;
                        break;
                    }
                }
            }
        }
        return returnRecord;
    }

    public void notifyItem(LibraryRecord libraryRecord) {
        // Scans only the visible adapter positions for the first child row whose tagged programme
        // has the same stop and start (record seconds converted to milliseconds) and the same
        // title, case-sensitive, then repaints its status. Rows off screen pick up the record from
        // recordsMap on their next bind.
        if (recyclerView != null) {
            int lastVisibleItem = UtilsCore.getLastVisiblePosition(recyclerView);
            int firstVisibleItem = UtilsCore.getFirstVisiblePosition(recyclerView);
            RecyclerView.ViewHolder holder;
            for (int indexInList = firstVisibleItem; indexInList <= lastVisibleItem; indexInList++) {
                holder = recyclerView.findViewHolderForAdapterPosition(indexInList);
                if (holder != null && holder.itemView.getTag() instanceof com.tordanor.android.core.data.Programme) {
                    com.tordanor.android.core.data.Programme prog = (com.tordanor.android.core.data.Programme) holder.itemView.getTag();

                    if ((prog.getStop().getTime() == TimeUnit.SECONDS.toMillis(libraryRecord.getStop())) && (prog.getStart().getTime() == TimeUnit.SECONDS.toMillis(libraryRecord.getStart())) && prog.getTitle().equals(libraryRecord.getName())) {
                        libraryRecord.getStatus();
                        configureItemStatusWithRecord(prog, (EpgViewHolderChild) holder, libraryRecord);
                        break;
                    }
                }
            }
        }
    }

    private void notifyItem(int channelId, int startProgrammSec, int stopProgrammSec) {
        // Marks one visible row as loading, matched by channel id and start and stop seconds. The
        // channel id is the Long tag that onBindChildViewHolder writes together with the programme
        // tag, so the Programme check ensures that tag is set.
        if (recyclerView != null) {
            int lastVisibleItem = UtilsCore.getLastVisiblePosition(recyclerView);
            int firstVisibleItem = UtilsCore.getFirstVisiblePosition(recyclerView);
            RecyclerView.ViewHolder holder;
            for (int indexInList = firstVisibleItem; indexInList <= lastVisibleItem; indexInList++) {
                holder = recyclerView.findViewHolderForLayoutPosition(indexInList);
                if (holder != null && holder.itemView.getTag() instanceof com.tordanor.android.core.data.Programme) {
                    com.tordanor.android.core.data.Programme prog = (com.tordanor.android.core.data.Programme) holder.itemView.getTag();
                    long channid = (long) holder.itemView.getTag(R.string.tag_epg_item_programme_channel_id);

                    boolean isEndMatch = prog.getStop().getTime() == TimeUnit.SECONDS.toMillis(stopProgrammSec);
                    boolean isStartMatch = prog.getStart().getTime() == TimeUnit.SECONDS.toMillis(startProgrammSec);
                    boolean isChannelMatch = channelId == channid;

                    if (isEndMatch && isStartMatch && isChannelMatch) {
                        LibraryItemUtils.Companion.chooseState(states.get(RecordStates.LOADING), ((EpgViewHolderChild) holder).indicator, ((EpgViewHolderChild) holder).addLibrary);
                        break;
                    }
                }
            }
        }
    }

    private void updateChannels(Map<Integer, TVChannel> epgChannelMap) {
        // Looks up each group's channel number in the received map; groups without an entry are
        // left untouched.
        for (int i = 0; i < expandableList.groups.size(); i++) {
            TVChannel singleChannel = (TVChannel) expandableList.groups.get(i);
            TVChannel channelFilled = epgChannelMap.get(singleChannel.getChannelNumber());

            if (channelFilled != null) {
                // A loaded channel with an empty window (start equal to end) gets today's bounds
                // before its programmes are replaced.
                singleChannel.setChildItemsLoaded(true);
                if (singleChannel.getFilterChildrenStart() == singleChannel.getFilterChildrenTimeEnd()) {
                    singleChannel.setBounds(todayPeriodStart.getTime(), tomorrowPeriodStart.getTime());
                }
                singleChannel.setAllChildrenList(channelFilled.getAllChildrenList());
                // A queued channel is expanded only if it has programmes and the pin logic reports
                // it unlocked; a queued channel with no programmes is only refreshed, and so is
                // any channel that was not queued.
                if (waitListForOpen.contains(singleChannel)) {
                    waitListForOpen.remove(singleChannel);
                    if (channelFilled.getAllChildrenList() != null && channelFilled.getAllChildrenList().size() > 0) {
                        if (pinCodeLogic.isMediaObjectUnlockedNow(singleChannel)) {
                            expandCollapseController.toggleGroup(singleChannel);
                        }
                    } else {
                        notifyItemChanged(i);
                    }
                } else {
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public EpgViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Group rows use the channel header layout; their click and date listeners are attached in
        // the holder constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_list_item_header, parent, false);
        return new EpgViewHolderHeader(v);
    }

    @Override
    public EpgViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Child rows use the programme card layout; the holder sets the row click that opens the
        // play screen.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new EpgViewHolderChild(view);
    }

    /**
     * Hides the library button and indicator and returns true when the library feature is off, so
     * callers skip choosing a state.
     */
    private boolean disableNDVRFeatureViewsForItemIfNeeded(EpgViewHolderChild holder) {
        boolean disabled = false;
        if (!isLibraryEnabled) {
            holder.addLibrary.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            disabled = true;
        }
        return disabled;
    }

    private void configureItemStatusWithRecord(Programme programme, EpgViewHolderChild holder, LibraryRecord record) {
        if (!disableNDVRFeatureViewsForItemIfNeeded(holder)) {
            LibraryRecordStatus status = record.getStatus();
            // A scheduled record also asks the negotiator to refresh it when
            // isCurrentTimeMoreThanProgrammTimeEndOn30 holds for the programme's stop time, then
            // shows scheduled or loading. A RETRY record that isRetryStatusNeededToShow rejects
            // shows loading; any other status is mapped through getMobileUIRecordStateFromEPG.
            if (record.getStatus() == LibraryRecordStatus.SCHEDULED) {
                if (LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEndOn30(programme.getStop().getTime())) {
                    epgRecordNegotiator.refreshRecord(((int) record.getId()));
                }
                configureItemWhenScheduled(holder, programme);
            } else if (record.getStatus() == com.tordanor.android.core.data.LibraryRecordStatus.RETRY && !LibraryUtilsCoreKt.isRetryStatusNeededToShow(record)) {
                LibraryItemUtils.Companion.chooseState(states.get(RecordStates.LOADING), holder.indicator, holder.addLibrary);
            } else {
                LibraryItemUtils.Companion.chooseState(states.get(LibraryItemUtils.Companion.getMobileUIRecordStateFromEPG(status)), holder.indicator, holder.addLibrary);
            }
        }
    }

    private void configureItemWhenScheduled(EpgViewHolderChild holder, Programme programme) {
        if (!disableNDVRFeatureViewsForItemIfNeeded(holder)) {
            // Shows loading once the programme's end has passed by this check, otherwise the
            // scheduled state.
            if (LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEnd(programme.getStop().getTime())) {
                LibraryItemUtils.Companion.chooseState(states.get(RecordStates.LOADING), holder.indicator, holder.addLibrary);
            } else {
                LibraryItemUtils.Companion.chooseState(states.get(RecordStates.SCHEDULED), holder.indicator, holder.addLibrary);
            }
        }
    }

    private void configureItemStatusWithoutRecord(Programme programme, EpgViewHolderChild holder, ParentItem group) {
        if (!disableNDVRFeatureViewsForItemIfNeeded(holder)) {
            // A save request still pending for this channel and programme counts as scheduled;
            // otherwise the plain add state appears only for channels with an EPG catch-up, and
            // other rows show neither indicator nor button.
            if (epgRecordNegotiator != null && epgRecordNegotiator.isPrePendingStatus((int) ((Channel) group).getId(), programme)) {
                configureItemWhenScheduled(holder, programme);
            } else {
                if (hasChannelEpgCatchUp((Channel) group)) {
                    LibraryItemUtils.Companion.chooseState(states.get(RecordStates.NORMAL), holder.indicator, holder.addLibrary);
                } else {
                    holder.indicator.setImageDrawable(null);
                    holder.indicator.setVisibility(View.GONE);
                    holder.addLibrary.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBindChildViewHolder(final EpgViewHolderChild holder, final int flatPosition, final ParentItem group, final int childIndex) {
        // A null programme falls to the else branch, which clears the row and both tags.
        final Programme programme = (Programme) group.getChildItems().get(childIndex);

        if (programme != null) {
            // Fills the shared key with this row's channel id and stop and start times, cut to
            // whole seconds and stored as int.
            programmeChannelHelper.setChannelId((int) ((Channel) group).getId());
            programmeChannelHelper.setEntTimeSec((int) TimeUnit.MILLISECONDS.toSeconds(programme.getStop().getTime()));
            programmeChannelHelper.setStartTimeSec((int) TimeUnit.MILLISECONDS.toSeconds(programme.getStart().getTime()));
            // The programme tag is compared by identity and the channel tag is the Long stored
            // below; a rebind of the same programme object for the same channel is not new.
            boolean isNewData =
                    (holder.itemView.getTag() == null || holder.itemView.getTag() != programme ||
                            holder.itemView.getTag(R.string.tag_epg_item_programme_channel_id) == null ||
                            ((Long) holder.itemView.getTag(R.string.tag_epg_item_programme_channel_id)).intValue() != ((Channel) group).getId());

            // Row state is rebuilt only for new data or when this programme's key is in
            // removeRecordsMap, so repeated binds of the same row, as after
            // notifyItemRangeChanged, keep the indicator already painted.
            if (isNewData || (!removeRecordsMap.isEmpty() && EpgMobileUtilsKt.isRecordWasChanged(programmeChannelHelper, removeRecordsMap))) {
                // Both views are hidden first so a recycled row shows no state left from its
                // previous programme.
                holder.addLibrary.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.GONE);
                if (!disableNDVRFeatureViewsForItemIfNeeded(holder)) {
                    LibraryRecord record = findRecordsForSelectedChannel((int) ((Channel) group).getId(), programme);
                    if (record != null) {
                        configureItemStatusWithRecord(programme, holder, record);
                    } else {
                        configureItemStatusWithoutRecord(programme, holder, group);
                    }

                    // On tap the save request goes out with start and stop seconds and source
                    // "EPG", and the row switches at once to loading if the programme has ended or
                    // to scheduled otherwise, without waiting for a result; an existing record
                    // gets its last retry time set to now.
                    holder.addLibrary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            epgRecordNegotiator.needSaveProgramme(((int) ((Channel) group).getId()), TimeUnit.MILLISECONDS.toSeconds(programme.getStart().getTime()), TimeUnit.MILLISECONDS.toSeconds(programme.getStop().getTime()), "EPG");
                            LibraryItemUtils.Companion.changeState(EpgAdapter.this.context, holder.addLibrary, holder.indicator,
                                    LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEnd(programme.getStop().getTime()) ?
                                            EpgAdapter.this.states.get(RecordStates.LOADING) :
                                            EpgAdapter.this.states.get(RecordStates.SCHEDULED),

                                    holder.programmeName, holder.programmeTime);

                            if (record != null) {
                                record.setLastRetryTime((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                            }
                        }
                    });
                }

                // Tags are written after the state is chosen; the next bind of the same programme
                // is skipped, and the notifyItem scans read these tags.
                holder.itemView.setTag(programme);
                holder.itemView.setTag(R.string.tag_epg_item_programme_channel_id, Long.valueOf(((Channel) group).getId()));
                // Drops this row's key from removeRecordsMap so later binds of the row are no
                // longer forced.
                if (!removeRecordsMap.isEmpty()) {
                    EpgMobileUtilsKt.removeRecordFromRemoveList(programmeChannelHelper, removeRecordsMap);
                }


                holder.programmeName.setText(programme.getTitle());

                holder.programmeTime.setText(DateFormatUtils.formProgrammeTimeString(holder.programmeTime.getContext().getApplicationContext(), programme));
            }
        } else {
            // Clearing both tags makes the next bind of this holder count as new data.
            holder.addLibrary.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.itemView.setTag(R.string.tag_epg_item_programme_channel_id, null);
            holder.programmeName.setText("");
            holder.programmeTime.setText("");
        }
    }

    private boolean hasChannelEpgCatchUp(Channel channel) {
        // A linear scan for a catch-up on the same channel id; false when setCatchUpsV3 was never
        // called.
        boolean hasCatchUp = false;
        if (epgCatchUpsV3List != null) {
            for (CatchUp catchUp : epgCatchUpsV3List) {
                if(catchUp.getTVChannel().getId() == channel.getId()) {
                    hasCatchUp = true;
                    break;
                }
            }
        }
        return hasCatchUp;
    }

    @Override
    public void onBindGroupViewHolder(final EpgViewHolderHeader holder, final int flatPosition, final ParentItem group) {
        // Restores clickability, which the expand click turns off until the header is bound again.
        holder.itemView.setClickable(true);
        final TVChannel channel = (TVChannel) group;
        if (channel != null) {
            // Expansion state drives the switch icon, card selection, single-line name and the
            // date block, which shows only while expanded.
            final boolean isExpanded = expandCollapseController.isGroupExpanded(flatPosition);
            if (channel.isLocked() && isExpanded) {
                lockedGroupExpandedExist = true;
            }
            holder.itemSwitchIcon.setActivated(isExpanded);
            ((SelectableCardView) holder.itemView).setSelection(isExpanded);
            holder.tvChannelInfo.setNameSingleLine(!isExpanded);
            holder.epgDateBlock.setVisibility(isExpanded ? View.VISIBLE : View.GONE);


            // Channel info is refreshed only when the tag is missing or names another channel; the
            // tag is kept only for loaded channels, so an unloaded header refreshes on every bind
            // until its data arrives.
            if (holder.itemView.getTag() == null || ((Channel) holder.itemView.getTag()).getId() != channel.getId()) {
                Log.d("Keeper", " onBindViewHolder " + channel.getName() + " tag " + holder.itemView.getTag() + " position " + flatPosition + " size " + (channel.getAllChildrenList()==null?"null":channel.getAllChildrenList().size()));
                holder.itemView.setTag(channel.isChildItemsLoaded() ? channel : null);
                holder.tvChannelInfo.setChannel(channel);
            }

            // The selected button follows the channel's filter start: yesterday's start selects
            // yesterday, tomorrow's start selects tomorrow, and any other value, including today's
            // start, selects today.
            final long startDatePeriod = channel.getFilterChildrenStart();
            boolean oldday = false;
            boolean today = false;
            boolean newday = false;

            if (startDatePeriod == yesterdayPeriodStart.getTime()) {
                oldday = true;
            } else if (startDatePeriod == tomorrowPeriodStart.getTime()) {
                newday = true;
            } else today = true;

            holder.yesterday.setSelected(oldday);
            holder.today.setSelected(today);
            holder.tomorrow.setSelected(newday);

        } else {
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);

            // Without a channel the header shows no channel and no selected date.
            holder.tvChannelInfo.setChannel(null);
            holder.itemView.setTag(null);

            holder.yesterday.setSelected(false);
            holder.today.setSelected(false);
            holder.tomorrow.setSelected(false);
        }
    }

    @Override
    public void setLocked(boolean isAnyMediaObjectLocked) {
        // Only a locked state triggers the collapse; an unlocked state changes nothing here.
        if (isAnyMediaObjectLocked) {
            collapseLockedChannelsIfNeeded();
        }
    }

    @Override
    public void setPinLogicPresenter(PinCodeLogicPresenter pinCodeLogicPresenter) {
    }

    @Override
    public void onPinPassed() {
        // Assumes a GridLayoutManager because of the cast below.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            Log.d("EpdAdapter", "gridLayoutManager.findFirstVisibleItemPosition()= " + gridLayoutManager.findFirstVisibleItemPosition()
                    + "\ngridLayoutManager.findLastVisibleItemPosition()= " + gridLayoutManager.findLastVisibleItemPosition());
            final int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            final int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            // Rebinds the visible rows plus 8 more when they fit, otherwise up to the end.
            // Example: first 10, last 19 gives 10 items; with 100 items, 19 + 8 + 10 = 37 fits, so
            // 18 items from 10 are rebound; with 30 items, 37 does not fit, so 20 items, positions
            // 10 to 29.
            int positionStart = firstVisibleItem;
            int itemCount = lastVisibleItem - firstVisibleItem + 1;
            final int keyBoardCompensatorItemCount = 8;
            final int totalItemCount = recyclerView.getAdapter().getItemCount();
            if (lastVisibleItem + keyBoardCompensatorItemCount + itemCount <= totalItemCount) {
                itemCount += keyBoardCompensatorItemCount;
            } else {
                itemCount = totalItemCount - positionStart;
            }

            notifyItemRangeChanged(positionStart, itemCount);

            // Then expands the channel the pin was asked for, if its programmes are loaded and
            // there is at least one.
            final Channel mediaObject = (Channel) pinCodeLogic.getCurrentMediaObject();
            if (mediaObject != null && mediaObject.isChildItemsLoaded() && mediaObject.getChildItemsCount() > 0) {
                expandCollapseController.toggleGroup(mediaObject);
            }
        }
    }

    /**
     * Header of expandable list with expander icon.
     */
    class EpgViewHolderHeader extends RecyclerView.ViewHolder {
        final TVChannelInfo tvChannelInfo;
        ImageView itemSwitchIcon;
        View epgDateBlock;
        private final TextView today;
        private final TextView yesterday;
        private final TextView tomorrow;

        /**
         * Reads the adapter's day boundaries, so headers created before setChannels would have no
         * dates; the labels are fixed at creation and show the boundaries of that moment. data_1
         * is yesterday, data_2 today and data_3 tomorrow, and the white theme gives them a
         * selector with colorBg.
         */
        EpgViewHolderHeader(View headerView) {
            super(headerView);
            itemSwitchIcon = (ImageView) headerView.findViewById(R.id.epg_list_item_switch);
            headerView.setOnClickListener(onExpandListener);
            epgDateBlock = headerView.findViewById(R.id.epg_date_block);
            tvChannelInfo = (TVChannelInfo) headerView.findViewById(R.id.tv_channel_info);
            today = (TextView) epgDateBlock.findViewById(R.id.data_2);
            yesterday = (TextView) epgDateBlock.findViewById(R.id.data_1);
            tomorrow = (TextView) epgDateBlock.findViewById(R.id.data_3);
            if (UtilsMobile.getAppTheme(epgDateBlock.getContext()).equals(AppTheme.WHITE)) {
                AppPainter.refreshDrawableSelector(context, today, colorBg, R.dimen.mob_selectable_card_view_corner);
                AppPainter.refreshDrawableSelector(context, yesterday, colorBg, R.dimen.mob_selectable_card_view_corner);
                AppPainter.refreshDrawableSelector(context, tomorrow, colorBg, R.dimen.mob_selectable_card_view_corner);
            }

            today.setOnClickListener(secondDateClickListener);
            yesterday.setOnClickListener(firstDateClickListener);
            tomorrow.setOnClickListener(thirdDateClickListener);

            today.setText(DateFormatUtils.getDay(todayPeriodStart) + DateFormatUtils.getDayOfWeekString(todayPeriodStart));
            tomorrow.setText(DateFormatUtils.getDay(tomorrowPeriodStart) + DateFormatUtils.getDayOfWeekString(tomorrowPeriodStart));
            yesterday.setText(DateFormatUtils.getDay(yesterdayPeriodStart) + DateFormatUtils.getDayOfWeekString(yesterdayPeriodStart));
        }
    }

    /**
     * Containing programme time and name info.
     */
    class EpgViewHolderChild extends RecyclerView.ViewHolder {
        TextView programmeName;
        TextView programmeTime;
        TextView addLibrary;
        ConstraintLayout container;
        ImageView indicator;

        /**
         * Row clicks go to programClickListener, which opens the play screen of the row's channel.
         */
        EpgViewHolderChild(View childView) {
            super(childView);
            this.programmeName = (TextView) childView.findViewById(R.id.list_item_programme_name);
            this.programmeTime = (TextView) childView.findViewById(R.id.list_item_programme_time);
            this.addLibrary = (TextView) childView.findViewById(R.id.list_item_add_library_button);
            this.container = (ConstraintLayout) childView.findViewById(R.id.list_item_container);
            this.indicator = (ImageView) childView.findViewById(R.id.list_item_after_trying_dowload);
            childView.setOnClickListener(programClickListener);
        }
    }

    private EpgView.EPGRecordNegotiator.EPGRecordNegotiatorListener epgRecordNegotiatorListener = new EpgView.EPGRecordNegotiator.EPGRecordNegotiatorListener() {
        @Override
        public void onLoadRecord(LibraryRecord record) {
            LibraryRecord validRecord = TemporaryJavaKotlinMigrationUtilsKt.findRecord(recordsMap, record);
            if (validRecord != null) {
                validRecord.setStatus(record.getStatus());
                validRecord.setLastRetryTime(record.getLastRetryTime());

            } else {
                int channelFindKey = (int) record.getChannel().getId();
                List<LibraryRecord> list = recordsMap.get(channelFindKey);
                if (list == null) {
                    list = new ArrayList<>();
                    recordsMap.put(channelFindKey, list);
                }
                list.add(record);
            }

            if (recyclerView != null) {
                notifyItem(record);
            }
        }
    };

    private EpgPinCodeViewManager.PinCodeLayoutButtonClickListener pinCodeLayoutButtonClickListener = new EpgPinCodeViewManager.PinCodeLayoutButtonClickListener() {
        // Cancel does nothing; OK hands the entered pin to the logic, which may call back
        // onPinPassed.
        @Override
        public void onCancelButtonClickListener() {
        }

        @Override
        public void onOKButtonClickListener() {
            pinCodeLogic.pinCodeEntered();
        }
    };

    /**
     * Expand channel to show programmes of interval.
     */
    private View.OnClickListener onExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The channel is passed to the pin logic before the unlock check, so the check and a
            // later onPinPassed refer to it. Toggling needs an unlocked channel that is loaded and
            // has programmes; the header then ignores taps until it is bound again.
            final int tvPositionInRecyclerView = recyclerView.getChildAdapterPosition(v);
            final Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(tvPositionInRecyclerView));
            pinCodeLogic.chooseNewMediaObject(channel);
            if (pinCodeLogic.isMediaObjectUnlockedNow(channel) && channel.isChildItemsLoaded() && channel.getChildItemsCount() > 0) {
                v.setClickable(false);
                expandCollapseController.toggleGroup(tvPositionInRecyclerView);
            }
        }
    };

    private View.OnClickListener firstDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            setNeededPeriod(v, yesterdayPeriodStart.getTime(), todayPeriodStart.getTime());
        }
    };

    private View.OnClickListener secondDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            setNeededPeriod(v, todayPeriodStart.getTime(), tomorrowPeriodStart.getTime());
        }
    };

    private View.OnClickListener thirdDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            setNeededPeriod(v, tomorrowPeriodStart.getTime(), tomorrowPeriodStart.getTime() + 86400000L);
        }
    };

    private void setNeededPeriod(View v, long startDatePeriod, long endDataPeriod) {
        // Finds the header that holds the tapped button, sets that group's window and rebinds the
        // whole list, not single rows.
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                int tvPositionInRecyclerView = holder.getLayoutPosition();
                ParentItem group = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(tvPositionInRecyclerView));
                group.setBounds(startDatePeriod, endDataPeriod);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the play screen of the channel the clicked programme belongs to.
     */
    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the row's layout position to its group and opens that channel's play screen;
            // with no launcher set the tap does nothing.
            final RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                final int viewPositionAdap = holder.getLayoutPosition();
                final ParentItem group = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(viewPositionAdap));
                if (screenLauncher != null) {
                    screenLauncher.showTVPlayScreen((TVChannel) group);
                }
            }
        }
    };

    void removeRecords(List<LibraryRecord> removeRecords) {
        // Keys added here force the matching rows to rebind. Each removed record is deleted by id
        // from its channel's list, toggling that channel's group once per deletion; records
        // without a channel are skipped.
        removeRecordsMap.putAll(EpgMobileUtilsKt.createChannelHeplersMap(removeRecords));
        if (recordsMap != null) {
            for (LibraryRecord removeRecord : removeRecords) {
                if (removeRecord.getChannel() != null) {
                    TVChannel channel = removeRecord.getChannel();
                    List<LibraryRecord> list = recordsMap.get((int) channel.getId());
                    if (list != null) {
                        Iterator<LibraryRecord> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            LibraryRecord record = iterator.next();

                            if (record.getId() == removeRecord.getId()) {
                                iterator.remove();
                                expandCollapseController.toggleGroup(channel);
                                break;
                            }
                        }
                    }
                }
            }
            // The negotiator then drops its pre-pending entries for these records, and the whole
            // list is rebound.
            epgRecordNegotiator.removePrePendingRecords(removeRecords);
            if(recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    void setStartRecordMaskForProgramme(int channelId, int programmStart, int programmStop) {
        // Shows the loading state on the matching visible row at once; rows off screen are left as
        // they are.
        if (recyclerView != null) {
            notifyItem(channelId, programmStart, programmStop);
        }
    }

    void setFakeLastRetryForRecord(LibraryRecord record) {

        // The retry time is set to now only when the stored one is non-null and earlier: a stored
        // 100 becomes 200 at time 200, and a null stays null. The visible row of the first record
        // with the same id is repainted.
        final int last_try_time_sec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (recordsMap != null) {
            if (record.getChannel() != null) {
                TVChannel channel = record.getChannel();
                List<LibraryRecord> list = recordsMap.get((int) channel.getId());
                if (list != null) {
                    Iterator<LibraryRecord> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        LibraryRecord libraryRecord = iterator.next();

                        if (libraryRecord.getId() == record.getId()) {
                            if (libraryRecord.getLastRetryTime() != null && libraryRecord.getLastRetryTime() < last_try_time_sec) {
                                libraryRecord.setLastRetryTime(last_try_time_sec);
                            }
                            if (recyclerView != null) {
                                notifyItem(record);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
