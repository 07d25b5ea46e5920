/*
 * Drives an expandable RecyclerView list of catch-up channels: each group header shows a channel
 * logo, a programme count and a strip of up to ten day buttons, and each child row is one
 * programme of the currently chosen day. Programme data is loaded lazily: clicking an unloaded
 * header asks the OnLoadListener for data and queues the catch-up, and addMediaData later stores a
 * day-to-programmes map in dataStorage, filters the children to the newest day and expands the
 * group if it was queued. setCatchUpsList must run first, because addMediaData only accepts ids it
 * registered. The record-related methods attach or update LibraryRecord objects on CatchupHelper
 * children and repaint the state indicator of visible rows. The adapter must be attached to its
 * RecyclerView before any header holder is created, since the holder constructor and the click
 * listeners use that reference.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.library.LibraryUtilsCoreKt;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.library.LibraryItemUtils;
import com.tordanor.android.mobile.ui.library.RecordStates;
import com.tordanor.android.mobile.ui.main.DataSynchronizable;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CatchUpsAdapter extends ExpandableAdapter<CatchupHelper, CatchUpsAdapter.ViewHolderHeader, CatchUpsAdapter.ViewHolderChild>
        implements DataLoader, DataKeeper<HashMap<Date, ArrayList<CatchupHelper>>> {

    /**
     * Number of day buttons each header inflates; onBindGroupViewHolder loops over exactly this
     * many, so days past the tenth newest are never shown.
     */
    public static final int MAX_CATCHUP_DAYS_COUNT = 10;

    @SuppressLint("UseSparseArrays")
    private HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>> dataStorage = new HashMap<>();
    /**
     * Stamped by removeRecords and passed to removeItems; onBindChildViewHolder compares it with a
     * helper's own refresh time to decide whether an already bound row is redrawn.
     */
    private long catchUpLastRefreshingTime;
    /**
     * Catch-ups whose data load was started by a click or by addChannelToWaitListForExpand;
     * addMediaData expands them once their data arrives. Each click before the data arrives adds
     * another entry, and each delivery removes one.
     */
    private LinkedList<CatchUp> waitListForOpen = new LinkedList<>();
    private ScreenLauncher screenLauncher;
    private DataSynchronizable dataSynchronizable;
    /**
     * Set in onAttachedToRecyclerView and null before that; the click listeners and the
     * ViewHolderHeader constructor dereference it without a check.
     */
    private RecyclerView recyclerView;
    private boolean isLibraryEnabled;
    private OnLoadListener onLoadEvent;
    /**
     * Becomes true on the first setCatchUpsList call, even when that call receives a null list.
     */
    private boolean isCatchupLoaded;
    /**
     * Drawable per record state, built once in the constructor and shared by setCatchUpHelper,
     * notifyItem and the add-record button.
     */
    private HashMap<RecordStates, Drawable> recordStates;
    /**
     * Background colour for the day buttons, applied only in the WHITE theme.
     */
    @ColorInt
    private int colorBg;
    private CatchUpListPresenter catchUpListPresenter;

    /**
     * Resolves the tapped child row to its group through flat position, then unflattened position,
     * then group, and opens the play screen with that catch-up, the helper stored as the row's tag
     * by setCatchUpHelper, and the full day map for that catch-up.
     */
    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolderChild holder = (ViewHolderChild) recyclerView.findContainingViewHolder(view);
            if (holder != null) {
                int index = holder.getLayoutPosition();
                ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(index));

                if (screenLauncher != null) {
                    screenLauncher.showCatchupPlayScreen((CatchUp) parentItem, (CatchupHelper) holder.itemView.getTag(), dataStorage.get(((CatchUp) parentItem).getId()));
                }
            }
        }
    };

    //region initialization
    CatchUpsAdapter(Context context, CatchUpListPresenter catchUpListPresenter, DataSynchronizable dataSynchronizable) {
        // Context.getColor exists only from API 23; older devices go through Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            colorBg = context.getColor(R.color.white_10_perc_transparent);
        } else {
            colorBg = context.getResources().getColor(R.color.white_10_perc_transparent);
        }
        recordStates = LibraryItemUtils.Companion.initStatesDrawableMap(context);
        this.catchUpListPresenter = catchUpListPresenter;
        this.dataSynchronizable = dataSynchronizable;
        // Read once; when false, setCatchUpHelper hides the record button and notifyItem does
        // nothing.
        isLibraryEnabled = UtilsCore.isLibraryEnabledForThisUser(context.getApplicationContext());
    }

    boolean isCatchupLoaded() {
        return isCatchupLoaded;
    }

    /**
     * Clears all stored data, then registers each id with a null value so addMediaData accepts
     * later data for exactly these catch-ups. With a null list the storage ends up empty, but
     * setParentItemList is not called.
     */
    void setCatchUpsList(List<CatchUp> catchUpsList) {
        dataStorage.clear();
        isCatchupLoaded = true;
        if (catchUpsList != null) {
            for (CatchUp catchUp : catchUpsList)
                dataStorage.put(catchUp.getId(), null);
            setParentItemList(catchUpsList);
        }
        notifyDataSetChanged();
    }

    /**
     * Queues a catch-up so that it is expanded as soon as addMediaData delivers its programmes.
     */
    void addChannelToWaitListForExpand(CatchUp catchUp) {
        waitListForOpen.addLast(catchUp);
    }
    //endregion

    @Override
    public void setOnLoadListener(OnLoadListener onLoad) {
        this.onLoadEvent = onLoad;
    }

    @Override
    public void removeOnLoadListener() {
        this.onLoadEvent = null;
    }

    @Override
    public void addMediaData(HashMap<Date, ArrayList<CatchupHelper>> actualData, long groupId) {
        // Data for an id that setCatchUpsList did not register is dropped without any change.
        if (dataStorage.containsKey(groupId)) {
            dataStorage.put(groupId, actualData);
            CatchUp catchUp = getCatchupByID(groupId);

            if (catchUp != null) {
                // Marked as loaded whether or not data came, so cardClickListener stops asking the
                // loader for this catch-up.
                catchUp.setChildItemsLoaded(true);

                if (actualData != null) {
                    List<Date> dates = new ArrayList<>(actualData.keySet());
                    // Newest day first, so index 0 is the most recent day; for example keys for
                    // the 3rd, 5th and 4th sort as 5th, 4th, 3rd.
                    Collections.sort(dates, Collections.<Date>reverseOrder());

                    catchUp.setAllChildListsCollection(actualData.values());
                    // Shows only the newest day's programmes, with a window from that day's time
                    // to 86,400,000 ms (24 hours) later. onBindGroupViewHolder later matches the
                    // window start against each day button to mark the selected one.
                    catchUp.setFilteredChildrenList(actualData.get(dates.get(0)), dates.get(0).getTime(), dates.get(0).getTime() + 86400000);

                    // A queued catch-up is expanded instead of getting a full refresh.
                    if (waitListForOpen.contains(catchUp)) {
                        waitListForOpen.remove(catchUp);
                        expandCollapseController.toggleGroup(catchUp);
                    } else
                        notifyDataSetChanged();
                } else {
                    // No data: the children are cleared and any pending expansion is dropped, so
                    // the header shows the no-programmes text instead of opening.
                    catchUp.setAllChildListsCollection(null);

                    if (waitListForOpen.contains(catchUp))
                        waitListForOpen.remove(catchUp);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Toggles only groups that are currently expanded, because toggling a collapsed group would
     * expand it.
     */
    public void collapseAll() {
        List<? extends ParentItem> groups = getGroups();
        for (ParentItem groupItem : groups) {
            if (isGroupExpanded(groupItem))
                expandCollapseController.toggleGroup(groupItem);
        }
    }

    /**
     * Linear search over all groups; returns null when no group has this id. Every group is cast
     * to CatchUp.
     */
    private CatchUp getCatchupByID(long id) {
        List<? extends ParentItem> groups = getGroups();
        for (ParentItem groupItem : groups) {
            if (((CatchUp) groupItem).getId() == id)
                return (CatchUp) groupItem;
        }
        return null;
    }

    //region add listeners to categories names and cards view
    private final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the flat adapter position of the header card; it is converted to a group
            // index before the lookup.
            int unflattedPosition = recyclerView.getChildAdapterPosition(v);
            CatchUp catchUp = (CatchUp) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(unflattedPosition));

            // loaded catch-ups without programmes are not expandable
            if (!catchUp.isChildItemsLoaded() || catchUp.getChildItemsCount() != 0) {
                // An unloaded catch-up with a listener set triggers a load and waits in
                // waitListForOpen. If no listener is set, the group is toggled directly even
                // though nothing is loaded.
                if (onLoadEvent != null && !catchUp.isChildItemsLoaded()) {
                    onLoadEvent.OnLoadEvent(catchUp);
                    waitListForOpen.add(catchUp);
                } else
                    expandCollapseController.toggleGroup(unflattedPosition);
            }
        }
    };//endregion

    @Override
    public ViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Headers inflate the catch-up header layout; the holder adds the day buttons on top of
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_catch_up_list_item_header, parent, false);
        return new ViewHolderHeader(view);
    }

    @Override
    public ViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new ViewHolderChild(view);
    }

    @Override
    public void onBindChildViewHolder(final ViewHolderChild holder, int flatPosition, ParentItem parentObject, int childPosition) {
        // Reads from the parent's current child list, which holds only the programmes of the
        // selected day.
        CatchupHelper catchupHelper = (CatchupHelper) parentObject.getChildItems().get(childPosition);

        if (catchupHelper != null) {
            // A row is redrawn when its tag is empty or is a different helper object (compared by
            // reference). A row already showing this same helper is redrawn only when the helper's
            // refresh time equals catchUpLastRefreshingTime; otherwise the existing view is kept.
            if (holder.itemView.getTag() == null || holder.itemView.getTag() != catchupHelper)
                holder.setCatchUpHelper(catchupHelper, ((CatchUp) parentObject).getScheduleType() == CatchUp.CatchUpScheduleType.EPG);
            else if (holder.itemView.getTag() == catchupHelper && ((CatchupHelper) holder.itemView.getTag()).getCatchUpLastRefreshingTime() == catchUpLastRefreshingTime) {
                holder.setCatchUpHelper(catchupHelper, ((CatchUp) parentObject).getScheduleType() == CatchUp.CatchUpScheduleType.EPG);
            }
        } else {
            // A null child blanks the row and clears its tag, so the next bind with real data
            // redraws it.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.clearHolder();
        }
    }

    @Override
    public void onBindGroupViewHolder(final ViewHolderHeader holder, int flatPosition, ParentItem parentObject) {
        TVChannel tvChannelCourse = ((CatchUp) parentObject).getTVChannel();
        final CatchUp catchUp = (CatchUp) parentObject;

        if (tvChannelCourse != null) {
            // Switch icon and card highlight follow the expanded state on every bind, even when
            // the rest of the header is reused.
            holder.imageViewSwitch.setSelected(expandCollapseController.isGroupExpanded(flatPosition));
            ((SelectableCardView) holder.itemView).setSelection(expandCollapseController.isGroupExpanded(flatPosition));

            if (holder.itemView.getTag() == null || ((CatchUp) holder.itemView.getTag()).getId() != catchUp.getId()) {
                Log.d("Keeper", " onBindViewHolder " + tvChannelCourse.getName() + " tag " + holder.itemView.getTag() +
                        " position " + flatPosition + " size " + ((catchUp.getAllChildrenList() == null) ? "null" : catchUp.getAllChildrenList().size()));

                holder.itemView.setTag(catchUp.isChildItemsLoaded() ? catchUp : null);
                // The logo stays hidden until the holder, acting as a Picasso Target, gets the
                // bitmap in onBitmapLoaded.
                holder.imageView.setVisibility(View.GONE);
                Picasso.with(holder.itemView.getContext())
                        .load(tvChannelCourse.getSmallLogoUrl())
                        .into(holder);

                holder.channelTextView.setText(tvChannelCourse.getName());

                if (catchUp.isChildItemsLoaded()) {
                    int programsCount = catchUp.getChildItemsCount();
                    if (programsCount > 0)
                        holder.catchupHelpersCount.setText(String.format(holder.itemView.getContext().getString(R.string.catch_ups_total_count), programsCount));
                    else
                        holder.catchupHelpersCount.setText(R.string.epg_programms_none);

                    long filterDateStart = catchUp.getFilterChildrenStart();
                    // The day map is read from dataStorage rather than from the catch-up, because
                    // the buttons need every day, not just the filtered one.
                    HashMap<Date, ArrayList<CatchupHelper>> actualData = dataStorage.get(catchUp.getId());

                    if (actualData != null) {
                        // The day strip is shown only while the group is expanded.
                        holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);

                        List<Date> dates = new ArrayList<>(actualData.keySet());
                        Collections.sort(dates, Collections.<Date>reverseOrder());

                        int datesCount = dates.size();
                        TextView dateUnitView;

                        // Fills buttons from newest to oldest and hides the rest. For example,
                        // with 3 days, buttons 0 to 2 show the dates and buttons 3 to 9 are
                        // emptied, untagged and gone.
                        for (int i = 0; i < holder.viewDates.length; i++) {
                            dateUnitView = holder.viewDates[i];

                            if (i < datesCount) {
                                Date date = dates.get(i);
                                // Each button shows the day and, on a second line, the weekday;
                                // its tag holds the Date so that dateClickListener can read it
                                // back.
                                dateUnitView.setText(DateFormatUtils.getDay(date) + "\n" + DateFormatUtils.getDayOfWeekString(date));
                                dateUnitView.setVisibility(View.VISIBLE);
                                dateUnitView.setTag(date);

                                // The button whose date equals the current filter start is
                                // selected, and that button is stored as the date block's tag so
                                // that dateClickListener can deselect it later.
                                if (date.getTime() == filterDateStart) {
                                    dateUnitView.setSelected(true);
                                    holder.dateBlock.setTag(dateUnitView);
                                } else
                                    dateUnitView.setSelected(false);
                            } else {
                                dateUnitView.setTag(null);
                                dateUnitView.setText("");
                                dateUnitView.setSelected(false);
                                dateUnitView.setVisibility(View.GONE);
                            }
                        }
                    } else
                        holder.dateBlock.setVisibility(View.GONE);
                } else {
                    holder.dateBlock.setVisibility(View.GONE);
                    holder.catchupHelpersCount.setText(R.string.click_to_catchups_for_loading);
                }
            } else if (catchUp.isChildItemsLoaded() && dataStorage.get(catchUp.getId()) != null) {
                holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);
            }
        } else {
            // A catch-up without a channel gets a blank header, and its tag is cleared so it is
            // redrawn in full once bound with a channel.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);

            holder.itemView.setTag(null);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setImageBitmap(null);
            holder.catchupHelpersCount.setText("");
            holder.channelTextView.setText("");
            holder.dateBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for click lookups, visible-row scans and the header holder's theme check.
        this.recyclerView = recyclerView;
    }

    /**
     * Attaches each record to every helper of this catch-up whose parameters match, but never
     * replaces a record a helper already has. It loops over all records times all helpers and does
     * not refresh the list itself.
     */
    void loadedRecords(List<LibraryRecord> records, int channelID, int catchupID) {
        CatchUp catchUp = getCatchupByID(catchupID);
        if (catchUp != null && catchUp.getAllChildrenList() != null) {
            List<CatchupHelper> catchupHelpers = catchUp.getAllChildrenList();

            for (LibraryRecord libraryRecord : records)
                for (CatchupHelper catchupHelper : catchupHelpers) {
                    Log.d("LR", " catchupHelper " + catchupHelper.getStartDate().getTime() + " libraryRecord " + libraryRecord.getStart() * 1000L + " catchupHelper ");

                    if (LibraryUtilsCoreKt.isRecordParamsSameAsCathUpHelpersParams(libraryRecord, catchupHelper)) {
                        Log.d("LR", " SET LIBRARY RECORD " + libraryRecord.getName() + " " + new Date(libraryRecord.getStart()) + " " + catchupHelper.getLibraryRecord());

                        if (catchupHelper.getLibraryRecord() == null)
                            catchupHelper.setLibraryRecord(libraryRecord);
                    }
                }
        }
    }

    /**
     * Finds the first programme on the channel whose start and end, truncated to whole seconds,
     * equal the given values; for example 1,500,000,000,999 ms becomes 1,500,000,000 s. It marks a
     * save request on that programme, refreshes the whole list and stops.
     */
    void setStartRecordMaskForProgramme(int channelId, int programmeStartSec, int programmeEndSec) {
        List<? extends ParentItem> groups = getGroups();

        for (ParentItem groupItem : groups) {
            CatchUp catchUp = (CatchUp) groupItem;

            // The channel is compared through getSimpleCatchUpsChannel, while the catch-up id is
            // compared in uploadRecordState.
            if (catchUp.getSimpleCatchUpsChannel().getId() != channelId)
                continue;

            List<CatchupHelper> catchUpHelpers = catchUp.getAllChildrenList();
            // Catch-ups whose programmes are not loaded are skipped.
            if (catchUpHelpers == null) continue;

            for (CatchupHelper catchupHelper : catchUpHelpers) {
                if (TimeUnit.MILLISECONDS.toSeconds(catchupHelper.getStartDate().getTime()) == programmeStartSec
                        && TimeUnit.MILLISECONDS.toSeconds(catchupHelper.getEndDate().getTime()) == programmeEndSec) {
                    catchupHelper.onRecordSaveRequest();
                    if (recyclerView != null)
                        recyclerView.getAdapter().notifyDataSetChanged();

                    return;
                }
            }
        }
    }

    /**
     * Finds the helper on the record's channel whose attached record has the same id, moves that
     * record's last retry time forward to now, and repaints only that row's indicator.
     */
    void setFakeLastRetryForRecord(LibraryRecord libraryRecord) {
        // Current time in whole seconds, cast to int to match the retry-time field.
        int currentTimeInSec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        List<? extends ParentItem> groups = getGroups();

        for (ParentItem groupItem : groups) {
            CatchUp catchUp = (CatchUp) groupItem;

            if (catchUp.getSimpleCatchUpsChannel().getId() != libraryRecord.getChannel().getId())
                continue;

            List<CatchupHelper> catchUpHelpers = catchUp.getAllChildrenList();
            if (catchUpHelpers == null) continue;

            for (CatchupHelper catchupHelper : catchUpHelpers) {
                LibraryRecord recordInCatchUpList = catchupHelper.getLibraryRecord();

                if (recordInCatchUpList == null)
                    continue;

                if (recordInCatchUpList.getId() == libraryRecord.getId()) {
                    // A null retry time is left as null, and a retry time that is already now or
                    // later is not moved back.
                    if (recordInCatchUpList.getLastRetryTime() != null && recordInCatchUpList.getLastRetryTime() < currentTimeInSec)
                        recordInCatchUpList.setLastRetryTime(currentTimeInSec);
                    notifyItem(catchupHelper);
                    return;
                }
            }
        }
    }

    /**
     * Repaints only rows that are on screen; a row off screen gets its state from setCatchUpHelper
     * on its next bind. It needs recyclerView to be set and does nothing when the library is
     * disabled.
     */
    private void notifyItem(CatchupHelper catchupHelper) {
        if (isLibraryEnabled) {
            int lastVisibleItemPosition = UtilsCore.getLastVisiblePosition(recyclerView);
            int firstVisibleItemPosition = UtilsCore.getFirstVisiblePosition(recyclerView);
            RecyclerView.ViewHolder holder;

            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                holder = recyclerView.findViewHolderForLayoutPosition(i);
                // Header rows carry a CatchUp or null as their tag, so the instanceof check limits
                // the scan to programme rows.
                if (holder != null && holder.itemView.getTag() instanceof CatchupHelper) {
                    CatchupHelper holderCatchUpHelper = (CatchupHelper) holder.itemView.getTag();
                    // Rows are matched by helper id, not by object, so a row bound to an equal-id
                    // copy is repainted too.
                    if (holderCatchUpHelper.getId() == catchupHelper.getId()) {
                        RecordStates state = LibraryItemUtils.Companion.getMobileUIRecordStateByCatchUpRecordState(catchupHelper.getCatchUpHelperRecordsState());
                        Drawable drawable = recordStates.get(state);
                        ((ViewHolderChild) holder).indicator.setImageDrawable(drawable);
                        break;
                    }
                }
            }
        }
    }

    void removeRecords(List<LibraryRecord> arrayList) {
        // Stamped before the null check, so the time advances even when no list is attached.
        catchUpLastRefreshingTime = System.currentTimeMillis();
        if (recyclerView != null) {
            CatchUpMobileUtilsKt.removeItems(dataStorage, arrayList, recyclerView, catchUpLastRefreshingTime);
        }
    }

    /**
     * Sets the record on the first matching helper of the record's channel, replacing any record
     * it already has (unlike loadedRecords), then repaints that row.
     */
    void changeRecordState(LibraryRecord libraryRecord) {
        List<? extends ParentItem> groups = getGroups();

        for (ParentItem groupItem : groups) {
            CatchUp catchUp = (CatchUp) groupItem;

            if (catchUp.getSimpleCatchUpsChannel().getId() != libraryRecord.getChannel().getId())
                continue;

            List<CatchupHelper> catchUpHelpers = catchUp.getAllChildrenList();
            if (catchUpHelpers == null) continue;

            for (CatchupHelper catchupHelper : catchUpHelpers) {

                if (LibraryUtilsCoreKt.isRecordParamsSameAsCathUpHelpersParams(libraryRecord, catchupHelper)) {
                    catchupHelper.setLibraryRecord(libraryRecord);
                    if (recyclerView != null) notifyItem(catchupHelper);
                    return;
                }
            }
        }
    }

    /**
     * Finds the stored helper by catch-up id and helper id and copies the given helper's record
     * onto it. The given helper may be a separate object from the one the list holds.
     */
    public void uploadRecordState(CatchupHelper catchupHelper) {
        List<? extends ParentItem> groups = getGroups();

        for (ParentItem groupItem : groups) {
            CatchUp catchUp = (CatchUp) groupItem;

            if (catchUp.getId() != catchupHelper.getCatchUpId())
                continue;

            List<CatchupHelper> catchUpHelpers = catchUp.getAllChildrenList();
            if (catchUpHelpers == null) continue;

            for (CatchupHelper catchupHelperOfCatchUp : catchUpHelpers) {
                if (catchupHelperOfCatchUp.getId() == catchupHelper.getId()) {
                    catchupHelperOfCatchUp.setLibraryRecord(catchupHelper.getLibraryRecord());
                    if (recyclerView != null) notifyItem(catchupHelperOfCatchUp);
                    return;
                }
            }
        }
    }

    void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    /**
     * The tapped button's tag is its Date. That day's programmes from dataStorage become the
     * children, with a 24-hour window, and the selection moves from the previously selected button
     * (the date block's tag) to this one.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolderHeader holder = (ViewHolderHeader) recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                int index = holder.getLayoutPosition();
                ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(index));
                Date date = (Date) v.getTag();
                long id = ((CatchUp) parentItem).getId();
                ((CatchUp) parentItem).setFilteredChildrenList(dataStorage.get(id).get(date), date.getTime(), date.getTime() + 86400000);
                notifyDataSetChanged();

                ((View) holder.dateBlock.getTag()).setSelected(false);
                v.setSelected(true);
                holder.dateBlock.setTag(v);
            }
        }
    };


    /**
     * Group header holder that also serves as the Picasso target for the channel logo.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder implements Target {

        final TextView channelTextView;
        final TextView[] viewDates;
        final ImageView imageView;
        final ImageView imageViewSwitch;
        final View dateBlock;
        final TextView catchupHelpersCount;

        ViewHolderHeader(View view) {
            super(view);
            channelTextView = ((TextView) view.findViewById(R.id.catch_up_list_item_channel_name));
            // This local container only receives the buttons; the field dateBlock set below is a
            // different view whose visibility is toggled and whose tag holds the selected button.
            ViewGroup dateBlock = ((ViewGroup) view.findViewById(R.id.date_view_container));
            LayoutInflater inflater = LayoutInflater.from(view.getContext());

            // All ten buttons are built up front and shown or hidden on bind, so holders never add
            // or remove views later.
            viewDates = new TextView[MAX_CATCHUP_DAYS_COUNT];
            TextView dateUnitView;

            for (int i = 0; i < MAX_CATCHUP_DAYS_COUNT; i++) {
                dateUnitView = (TextView) inflater.inflate(R.layout.mob_catch_up_date_view_layout, dateBlock, false);

                // Uses the adapter's recyclerView for the theme check, so header holders can be
                // created only after onAttachedToRecyclerView.
                if (UtilsMobile.getAppTheme(recyclerView.getContext()).equals(AppTheme.WHITE))
                    AppPainter.refreshDrawableSelector(recyclerView.getContext(), dateUnitView, colorBg, R.dimen.mob_selectable_card_view_corner);

                viewDates[i] = dateUnitView;
                dateUnitView.setOnClickListener(dateClickListener);

                dateBlock.addView(dateUnitView);
            }

            imageView = ((ImageView) view.findViewById(R.id.catch_up_list_item_channel_image));
            imageViewSwitch = ((ImageView) view.findViewById(R.id.catch_up_list_item_switch));
            this.dateBlock = view.findViewById(R.id.catch_up_date_block);
            catchupHelpersCount = ((TextView) view.findViewById(R.id.catch_up_count));

            view.setOnClickListener(cardClickListener);
        }

        //region Picasso relative events
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A logo that loads successfully becomes visible; a failed load leaves it hidden.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        //endregion
    }

    /**
     * Programme row holder; the itemView tag is its current helper, which onBindChildViewHolder,
     * programClickListener and notifyItem all read.
     */
    class ViewHolderChild extends RecyclerView.ViewHolder {
        ImageView indicator;
        TextView addRecord;
        TextView programmeName;
        TextView programmeTime;
        final TextView timeOnlyTv;
        ConstraintLayout container;

        ViewHolderChild(View view) {
            super(view);
            addRecord = (TextView) view.findViewById(R.id.list_item_add_library_button);
            indicator = (ImageView) view.findViewById(R.id.list_item_after_trying_dowload);
            container = (ConstraintLayout) view.findViewById(R.id.list_item_container);

            programmeName = (TextView) view.findViewById(R.id.list_item_programme_name);
            programmeTime = (TextView) view.findViewById(R.id.list_item_programme_time);
            view.setOnClickListener(programClickListener);

            timeOnlyTv = (TextView) view.findViewById(R.id.list_item_programme_time_only);
            addRecord.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The helper is put on the button by setCatchUpHelper; a null tag
                            // means recording is not offered for this row, so the click does
                            // nothing.
                            CatchupHelper catchupHelper = (CatchupHelper) view.getTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper);

                            if (catchupHelper != null) {
                                // Order of steps: mark the save request, show the LOADING state at
                                // once, ask the presenter to start recording, tell the
                                // synchronizer the channel and the start and end in seconds with
                                // the source "CATCHUP", then stamp the last retry time if a record
                                // already exists.
                                catchupHelper.onRecordSaveRequest();
                                RecordStates state = RecordStates.LOADING;
                                LibraryItemUtils.Companion.changeState(programmeTime.getContext().getApplicationContext(), addRecord, indicator, recordStates.get(state), programmeName, programmeTime);
                                catchUpListPresenter.sendRequestForStartRecord(catchupHelper);
                                dataSynchronizable.onSendSaveRecordRequest((int) catchupHelper.getChannelId(),
                                        (int) TimeUnit.MILLISECONDS.toSeconds(catchupHelper.getStartDate().getTime()),
                                        (int) TimeUnit.MILLISECONDS.toSeconds(catchupHelper.getEndDate().getTime()),
                                        "CATCHUP");
                                if (catchupHelper.getLibraryRecord() != null) {
                                    // Stamps the attached record with the current time in seconds.
                                    catchupHelper.getLibraryRecord().setLastRetryTime((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                                }
                            }
                        }
                    }
            );
        }

        /**
         * The second argument is true when the catch-up's schedule type is EPG. The state
         * indicator and record button are used only when it is true and the library is enabled.
         * Rows that UtilsCore.isProgrammNameNotEmptyOrNA rejects show only the time line.
         */
        void setCatchUpHelper(CatchupHelper catchupHelper, boolean isScheduleTypeNormal) {
            // The tag is set before anything else, because onBindChildViewHolder compares it by
            // reference to skip redundant redraws.
            itemView.setTag(catchupHelper);

            if (UtilsCore.isProgrammNameNotEmptyOrNA(catchupHelper)) {
                if (isLibraryEnabled && isScheduleTypeNormal) {
                    RecordStates state = LibraryItemUtils.Companion.getMobileUIRecordStateByCatchUpRecordState(catchupHelper.getCatchUpHelperRecordsState());
                    Drawable drawableState = recordStates.get(state);

                    // A RETRY state is shown with the LOADING drawable when
                    // isRetryStatusNeededToShow returns false for the attached record.
                    if (catchupHelper.getLibraryRecord() != null && state == RecordStates.RETRY
                            && !LibraryUtilsCoreKt.isRetryStatusNeededToShow(catchupHelper.getLibraryRecord())) {
                        state = RecordStates.LOADING;
                        drawableState = recordStates.get(state);
                    }

                    LibraryItemUtils.Companion.chooseState(drawableState, indicator, addRecord);
                    addRecord.setTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper, catchupHelper);
                } else {
                    addRecord.setTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper, null);
                    addRecord.setVisibility(View.GONE);
                }

                programmeName.setVisibility(View.VISIBLE);
                programmeTime.setVisibility(View.VISIBLE);
                timeOnlyTv.setVisibility(View.GONE);
                programmeName.setText(catchupHelper.getName());
                programmeTime.setText(DateFormatUtils.formCatchUpTimeString(programmeTime.getContext().getApplicationContext(), catchupHelper));
                addRecord.setTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper, catchupHelper);
            } else {
                // Time-only layout: name, time, indicator and record button are hidden, and the
                // button's helper tag is cleared so clicks on it do nothing.
                programmeName.setVisibility(View.GONE);
                programmeTime.setVisibility(View.GONE);
                timeOnlyTv.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
                addRecord.setTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper, null);
                addRecord.setVisibility(View.GONE);
                timeOnlyTv.setText(DateFormatUtils.formCatchUpTimeString(timeOnlyTv.getContext().getApplicationContext(), catchupHelper));
                programmeTime.setText("");
                programmeName.setText("");
            }
        }

        /**
         * Clears the tags and texts only; visibilities and the indicator are left as they were,
         * and the next setCatchUpHelper sets them again.
         */
        void clearHolder() {
            itemView.setTag(null);
            programmeName.setText("");
            programmeTime.setText("");
            addRecord.setTag(R.string.tag_mobile_catch_up_add_btn_catchup_helper, null);
        }
    }
}
