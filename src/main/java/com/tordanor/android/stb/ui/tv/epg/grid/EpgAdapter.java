/*
 * Binds the rows of a programme guide grid for a TV box. Each row shows a channel's name, number,
 * logo, lock and rewind icons, and a strip of programmes for the current time block. Channels come
 * from a ChannelStorage that prepareAdapter fills and addMediaData extends page by page.
 * Recordings are kept per channel id in recordsMap, which both pages and record-negotiator
 * callbacks update. The focused row of the attached VerticalDataLoader is the selected channel; it
 * drives the record-status icons, the save button and channel switching. The adapter must be
 * attached before prepareAdapter runs, because several steps dereference verticalDataLoader.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelContainer;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.mvp.library.LibraryUtilsCoreKt;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.TemporaryJavaKotlinMigrationUtilsKt;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Besides feeding the RecyclerView, it serves as a ChannelsAdapter, so pages of channels and
 * records arrive through addMediaData and positions map to pages through positionToPage.
 */
@SuppressWarnings("Convert2Lambda")
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> implements ChannelsAdapter {
    /**
     * Same value as RecyclerView.NO_POSITION, which getChildAdapterPosition returns when a view
     * has no adapter position.
     */
    public static final int NOT_FOUND = -1;
    /**
     * Page size for positionToPage: positions 0 to 14 are page 0, 15 to 29 are page 1, and so on.
     */
    public static final int ITEMS_ON_PAGE = 15;
    private Context context;
    /**
     * Set only in onAttachedToRecyclerView; the selection, focus and callback code all dereference
     * it.
     */
    private VerticalDataLoader verticalDataLoader;
    private View.OnClickListener onClickListener;
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    /**
     * Given to each row as it is created, so rows created before prepareAdapter stores it get
     * whatever value this field held then.
     */
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;

    /**
     * Legacy catch-up list, read only by isChannelHasCatchups to decide the rewind icon.
     */
    @Deprecated
    @Nullable
    private List<TVChannel> catchUpsChannelList;

    /**
     * Holds the position-to-channel mapping that binding, item ids, selection and lookups all
     * read.
     */
    private ChannelStorage innerChanelStorage;
    /**
     * Channels having an EPG-type catch-up; record icons, the save button and the expandable
     * record part only apply to channels contained here, matched with List.contains.
     */
    private List<TVChannel> epgCatchUpsChannelListV3;
    /**
     * Key is the channel id cast to int; each list holds that channel's records, matched to
     * programmes by title and start time.
     */
    @SuppressLint("UseSparseArrays") private Map<Integer, List<LibraryRecord>> recordsMap;

    @Nullable private List<CatchUp> catchUpsV3List;
    /**
     * Present only when the Context implements the negotiator interface; while null, no save
     * requests, pre-pending checks or record refreshes are made.
     */
    @Nullable private EpgView.EPGRecordNegotiator epgRecordNegotiator;

    /**
     * Normalised start of the period shown; every bound row receives it through setProgrammes.
     */
    private long currentTimeBlock;

    /**
     * Passed to the selected row's selectList on every bind; set by changeTime.
     */
    private boolean selectFirst;
    /**
     * Channel to scroll to and focus after prepareAdapter; an unknown id falls back to position 0.
     */
    private long beginChannelID;

    /**
     * Loaded once here and shared by every row's status display.
     */
    private final Drawable recordedDrawable;
    private final Drawable retryDrawable;
    private final Drawable readyDrawable;
    private final Drawable pendingDrawable;
    private final Drawable errorDrawable;
    private final Drawable scheduledDrawable;

    private final String recordButtonText;
    private final String errorButtonText;
    private final String readyButtonText;
    private final String pendingButtonText;
    private final String retryButtonText;
    private final String scheduledButtonText;

    /**
     * Read once at construction and final, so a later change to the user's library setting is not
     * picked up by this adapter.
     */
    private final boolean isLibraryEnabled;

    /**
     * Field initialisers run before this body, so epgRecordNegotiatorListener already exists when
     * it is handed to setListener below.
     */
    public EpgAdapter(Context context) {
        innerChanelStorage = new ChannelStorage();
        epgCatchUpsChannelListV3 = new ArrayList<>();
        recordsMap = new HashMap<>();
        // A row click resolves the channel at click time from the focused row, not from the
        // clicked view.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChannel();
            }
        };

        this.context = context;
        if (context instanceof EpgView.EPGRecordNegotiator) {
            epgRecordNegotiator = (EpgView.EPGRecordNegotiator) context;
            epgRecordNegotiator.setListener(epgRecordNegotiatorListener);
        }
        // Item ids are channel numbers (see getItemId), which lets RecyclerView keep row views
        // matched across notifyDataSetChanged.
        setHasStableIds(true);

        errorButtonText = context.getString(R.string.stb_dvr_error_status);
        recordButtonText = context.getString(R.string.stb_dvr_record_status);
        readyButtonText = context.getString(R.string.stb_dvr_recorded_status);
        pendingButtonText = context.getString(R.string.stb_dvr_pending_status);
        retryButtonText = context.getString(R.string.stb_dvr_retry_status);
        scheduledButtonText = context.getString(R.string.stb_dvr_scheduled_status);

        isLibraryEnabled = UtilsCore.isLibraryEnabledForThisUser(context.getApplicationContext());

        // Context.getDrawable(int) exists from API 21; older systems go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recordedDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_record_type_24dp);
            retryDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp);
            readyDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_cloud_ready_type_24dp);
            pendingDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp);
            errorDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp);
            scheduledDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp);
        } else {
            recordedDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_record_type_24dp);
            retryDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp);
            readyDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_cloud_ready_type_24dp);
            pendingDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp);
            errorDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp);
            scheduledDrawable = context.getResources().getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp);
        }
    }

    /**
     * Sets the save button's text, icon and clickability from the record found for the selected
     * programme. Only "no record" and a retry that should be shown leave it clickable. If the
     * library is off or the channel has no EPG catch-up, only the icon is cleared and the text and
     * visibility are left unchanged.
     */
    private void updateRecordStatusForProgrammsControlsAfterTransition(EpgItem epgItem, Programme selectedProgramme) {
        TextView saveButton = epgItem.getSaveButton();

        if (isLibraryEnabled && !epgCatchUpsChannelListV3.isEmpty() && epgCatchUpsChannelListV3.contains(getSelectedChannel())) {
            // A programme whose name is empty or marked as not available cannot be recorded, so
            // the button is hidden.
            if (!UtilsCore.isProgrammNameNotEmptyOrNA(selectedProgramme)) {
                saveButton.setVisibility(View.GONE);
                saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                LibraryRecord libraryRecord = findRecordsForSelectedChannel(selectedProgramme);
                if (libraryRecord == null) {
                    saveButton.setText(recordButtonText);
                    saveButton.setClickable(true);
                    saveButton.setCompoundDrawablesWithIntrinsicBounds(recordedDrawable, null, null, null);
                } else {
                    // Any status not handled below keeps the button's earlier text and icon, but
                    // it is still made visible afterwards.
                    switch (libraryRecord.getStatus()) {
                        case READY:
                            saveButton.setText(readyButtonText);
                            saveButton.setClickable(false);
                            saveButton.setCompoundDrawablesWithIntrinsicBounds(readyDrawable, null, null, null);
                            break;
                        case PENDING:
                            saveButton.setText(pendingButtonText);
                            saveButton.setClickable(false);
                            saveButton.setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, null, null, null);
                            break;
                        case ERROR:
                            saveButton.setText(errorButtonText);
                            saveButton.setClickable(false);
                            saveButton.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
                            break;
                        case SCHEDULED:
                            saveButton.setText(scheduledButtonText);
                            saveButton.setClickable(false);
                            saveButton.setCompoundDrawablesWithIntrinsicBounds(scheduledDrawable, null, null, null);
                            break;
                        // A retry that should not be shown yet is presented as scheduled and is
                        // not clickable.
                        case RETRY:
                            if (LibraryUtilsCoreKt.isRetryStatusNeededToShow(libraryRecord)) {
                                saveButton.setText(retryButtonText);
                                saveButton.setClickable(true);
                                saveButton.setCompoundDrawablesWithIntrinsicBounds(retryDrawable, null, null, null);
                            } else {
                                saveButton.setText(scheduledButtonText);
                                saveButton.setClickable(false);
                                saveButton.setCompoundDrawablesWithIntrinsicBounds(scheduledDrawable, null, null, null);
                            }
                            break;
                    }
                }
                saveButton.setVisibility(View.VISIBLE);
            }
        } else {
            saveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Chooses the status icon on the description name for the selected programme. No record gives
     * the record icon, unless the negotiator reports a pre-pending status; then the icon is chosen
     * by end time. A SCHEDULED record whose stop time passes
     * isCurrentTimeMoreThanProgrammTimeEndOn30 also asks the negotiator to refresh it by record
     * id.
     */
    private void updateRecordStatusForSelectedProgramme(EpgItem epgItem, Programme selectedProgramme) {
        if (isLibraryEnabled && !epgCatchUpsChannelListV3.isEmpty() && epgCatchUpsChannelListV3.contains(getSelectedChannel())) {
            if (!UtilsCore.isProgrammNameNotEmptyOrNA(selectedProgramme)) {
                epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                LibraryRecord libraryRecord = findRecordsForSelectedChannel(selectedProgramme);
                if (libraryRecord == null) {
                    // Takes the same ended-or-not choice that saveProgrammeListener makes right
                    // after sending a save request.
                    if (epgRecordNegotiator != null && epgRecordNegotiator.isPrePendingStatus((int) getSelectedChannel().getId(), selectedProgramme)) {
                        configureItemWhenRecordNullORDependsTime(epgItem, selectedProgramme);
                    } else {
                        epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(recordedDrawable, null, null, null);
                    }
                } else {
                    switch (libraryRecord.getStatus()) {
                        case READY:
                            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(readyDrawable, null, null, null);
                            break;
                        case PENDING:
                            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, null, null, null);
                            break;
                        case ERROR:
                            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
                            break;
                        // When the retry is not to be shown, this icon falls back to pending,
                        // while the save button shows the scheduled text instead.
                        case RETRY:
                            if (LibraryUtilsCoreKt.isRetryStatusNeededToShow(libraryRecord)) {
                                epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(retryDrawable, null, null, null);
                            } else {
                                epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, null, null, null);
                            }
                            break;
                        case SCHEDULED:
                            // The refresh is only requested here; the icon below is still chosen
                            // from the end time, and any new status comes back through
                            // onLoadRecord.
                            if (epgRecordNegotiator != null
                                    && LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEndOn30(selectedProgramme.getStop().getTime())) {
                                epgRecordNegotiator.refreshRecord((int) libraryRecord.getId());
                            }
                            configureItemWhenRecordNullORDependsTime(epgItem, selectedProgramme);
                            break;
                        default:
                            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(recordedDrawable, null, null, null);
                            break;
                    }
                }
            }
        } else {
            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Example: a programme that stopped at 20:00, checked at 20:05, gets the pending icon; one
     * still running or upcoming gets the scheduled icon.
     */
    private void configureItemWhenRecordNullORDependsTime(EpgItem epgItem, Programme selectedProgramme) {
        if (LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEnd(selectedProgramme.getStop().getTime())) {
            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, null, null, null);
        } else {
            epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(scheduledDrawable, null, null, null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the host RecyclerView to be a VerticalDataLoader; any other
        // RecyclerView throws ClassCastException here.
        verticalDataLoader = (VerticalDataLoader) recyclerView;
    }

    @NonNull
    @Override
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_epg_item, parent, false);
        EpgViewHolder epgViewHolder = new EpgViewHolder(itemView);
        // Each programme strip gets the time-change listener and a back-reference to its own row,
        // so it can report selection changes to that row.
        epgViewHolder.epgItem.getEpgProgrammesListItem().setOnSelectedTimeChangedListener(onSelectedTimeChanged);
        epgViewHolder.epgItem.getEpgProgrammesListItem().setEpgItem(epgViewHolder.epgItem);
        return epgViewHolder;
    }

    /**
     * Binds the channel at this position. Loaded programmes are shown LOCKED or OK according to
     * the pin-code session check; unloaded channels get a null list in the LOADING state. Focus is
     * read at bind time, so only the currently focused row is selected and expanded.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
        TVChannel channel = innerChanelStorage.getChannel(position);
        holder.epgItem.getEpgChannelLayout().getCaption().setText(channel.getName());
        holder.epgItem.getEpgChannelLayout().getChannelNumber().setText(String.valueOf(channel.getChannelNumber()));
        Picasso.with(context)
                .load(channel.getSmallLogoUrl())
                .noPlaceholder()
                .into(holder.epgItem.getEpgChannelLayout());

        // One check feeds both the programme state and the lock icon, so the two always agree for
        // this bind.
        boolean isLockedNow = PinCodeUtils.pinCodeSessionTimeCheck(channel);
        Log.d("EPG", " channel " + channel.isChildItemsLoaded() + " "
                + (channel.getAllChildrenList() != null ? channel.getAllChildrenList().size() : "null") + "\n" + holder);

        if (channel.isChildItemsLoaded()) {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, channel.getAllChildrenList(), isLockedNow ? EpgProgrammesListItem.ProgrammesState.LOCKED : EpgProgrammesListItem.ProgrammesState.OK);
        } else {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, null, EpgProgrammesListItem.ProgrammesState.LOADING);
        }
        holder.epgItem.setOnClickListener(onClickListener);
        holder.epgItem.getEpgChannelLayout().setVisibilityLockedIcon(isLockedNow);
        // The rewind icon needs both the channel's live-rewind flag and a catch-up for it in
        // either catch-up list.
        holder.epgItem.getEpgChannelLayout().setVisibilityRewindIcon(channel.isLiveRewind() && isChannelHasCatchups(channel));
        // selectFirst only takes effect on the focused row, because the other rows get false as
        // their first argument.
        holder.epgItem.getEpgProgrammesListItem().selectList(position == getSelectedPosition(), selectFirst);
        holder.epgItem.expandIfNecessary(position == getSelectedPosition());
    }

    /**
     * Scans the legacy list and then the V3 list, comparing channel ids; the first match returns
     * true, and null lists are skipped.
     */
    private boolean isChannelHasCatchups(TVChannel channel) {
        if (catchUpsChannelList != null) {
            for (Channel catchupsChannel : catchUpsChannelList) {
                if (catchupsChannel.getId() == channel.getId()) {
                    return true;
                }
            }
        }
        if (catchUpsV3List != null) {
            for (CatchUp catchUp : catchUpsV3List) {
                if (catchUp.getTVChannel().getId() == channel.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the list as given and rebinds only when channels are already loaded, so setting it
     * earlier has effect at the first bind.
     */
    @Deprecated
    public void setCatchUpsChannels(@Nullable List<TVChannel> channels) {
        this.catchUpsChannelList = channels;
        if (innerChanelStorage.getChannelsSize() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the V3 list with a copy (null gives an empty list). Channels of EPG-type catch-ups
     * are appended to epgCatchUpsChannelListV3, which is not cleared here.
     */
    public void setCatchUpsV3(List<CatchUp> catchUps) {
        catchUpsV3List = new ArrayList<>();
        if (catchUps != null) {
            catchUpsV3List.addAll(catchUps);

            for (CatchUp recordedCatchUp : catchUps) {
                if (recordedCatchUp.getScheduleType() == CatchUp.CatchUpScheduleType.EPG) {
                    epgCatchUpsChannelListV3.add(recordedCatchUp.getTVChannel());
                }
            }
        }
        // With a negotiator present no rebind happens here; rows pick up the new lists on their
        // next bind.
        if (epgRecordNegotiator == null) {
            if (innerChanelStorage.getChannelsSize() > 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Normalises the time block, stores selectFirst and rebinds every row so each strip moves to
     * the new period.
     */
    public void changeTime(long timeBlock, boolean selectFirst) {
        changeTimeBlock(timeBlock);
        this.selectFirst = selectFirst;
        notifyDataSetChanged();
    }

    private void changeTimeBlock(long timeBlock) {
        // Keeps only the start of the period that DateFormatUtils computes for the given time.
        this.currentTimeBlock = (long) DateFormatUtils.getPeriod(timeBlock).first;
    }

    @Override
    public long getItemId(int position) {
        // Uses the channel number rather than the position, matching the stable ids enabled in the
        // constructor.
        return innerChanelStorage.getChannel(position).getChannelNumber();
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int adapterPosition) {
        return innerChanelStorage.getChannel(adapterPosition);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        // Integer division; for example, position 31 gives page 2 with 15 rows per page.
        return adapterPosition / ITEMS_ON_PAGE;
    }

    @Override
    public int getItemCount() {
        return innerChanelStorage.getChannelsSize();
    }

    /**
     * Returns false when the focused row has no view holder laid out, so the caller can handle the
     * key elsewhere.
     */
    public boolean moveProgrammeSelection(RecyclerView recyclerView, int keyCode) {
        boolean isMoveSuccess = false;
        EpgViewHolder vh = ((EpgViewHolder) recyclerView.findViewHolderForAdapterPosition(getSelectedPosition()));
        if (vh != null) {
            vh.epgItem.getEpgProgrammesListItem().selectNextProgramme(keyCode);
            isMoveSuccess = true;
        }
        return isMoveSuccess;
    }

    /**
     * Maps the focused child to its adapter position and returns null when that is NOT_FOUND;
     * callers that dereference the result rely on a row being focused.
     */
    private TVChannel getSelectedChannel() {
        return verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild()) != NOT_FOUND ? innerChanelStorage.getChannel(verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild())) : null;
    }

    private int getSelectedPosition() {
        return verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild());
    }

    /**
     * Looks up the records of the selected channel and matches the title case-insensitively and
     * the start exactly. Record starts are in seconds and programme starts in milliseconds: a
     * record start of 3600 only matches a programme starting at 3600000 ms.
     */
    @SuppressLint("DefaultLocale")
    private LibraryRecord findRecordsForSelectedChannel(Programme programme) {
        if (recordsMap != null && getSelectedChannel() != null) {
            List<LibraryRecord> libraryRecords = recordsMap.get((int) getSelectedChannel().getId());
            if (libraryRecords != null && !libraryRecords.isEmpty()) {
                for (LibraryRecord record : libraryRecords) {
                    if (record.getName().equalsIgnoreCase(programme.getTitle()) && (programme.getStart().getTime() == TimeUnit.SECONDS.toMillis(record.getStart())))
                        return record;
                }
            }
        }
        return null;
    }

    /**
     * Merges the new page of channels into storage, then rebinds every row.
     */
    private void updateChannels(Map<Integer, TVChannel> uploadedData) {
        innerChanelStorage.updateChannels(uploadedData);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no row is focused; otherwise it forwards the channel with false to the
     * listener set by prepareAdapter.
     */
    private void switchChannel() {
        TVChannel selectedChannel = getSelectedChannel();
        if (selectedChannel != null)
            channelSwitchListener.switchOnChannel(selectedChannel, false);
    }

    /**
     * Acts only when the given RecyclerView has a focused child; the channel itself is still taken
     * from the attached loader.
     */
    public void chooseChannel(RecyclerView recyclerView) {
        View focusedView = recyclerView.getFocusedChild();
        if (focusedView != null) {
            switchChannel();
        }
    }

    /**
     * A null container is logged to the crash logger and ignored. Otherwise channels are merged
     * first and records second; putAll replaces the whole record list of any channel id already in
     * the map.
     */
    @Override
    public void addMediaData(@Nullable ChannelContainer channelContainer) {
        if (channelContainer == null) {
            QAUtils.CrashLoggerUtils.log("Epg Pagination. STB->EpgAdapter->addMediaData data is NULL!");
        } else {
            updateChannels(channelContainer.getChannelsMap());
            recordsMap.putAll(channelContainer.getRecordsMap());
            Log.d("EPG", " addMediaData " + (channelContainer == null ? "null" : "not null"));
        }
    }

    /**
     * Order matters: time block and listeners first, then channels and a rebind, then the start
     * position is found, scrolled to and focused. Focus is requested only if a view holder for
     * that position is currently available. Returns the start position.
     */
    @SuppressLint("RestrictedApi")
    public int prepareAdapter(long beginTime, List<TVChannel> channels, EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged, TVActivity.ChannelSwitchListener listener, long beginChannelID) {
        changeTimeBlock(beginTime);
        this.onSelectedTimeChanged = onSelectedTimeChanged;
        this.channelSwitchListener = listener;
        this.beginChannelID = beginChannelID;
        innerChanelStorage.setChannels(channels);
        notifyDataSetChanged();
        int result = prepareAfterFirstLoad();
        verticalDataLoader.scrollToPosition(result);
        Log.d("EPG", " generateOnLoadEvent " + result);
        RecyclerView.ViewHolder viewHolder = verticalDataLoader.findViewHolderForAdapterPosition(result);
        if (viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
        return result;
    }

    /**
     * Any id not found in storage (-1) falls back to the first row.
     */
    private int prepareAfterFirstLoad() {
        int result = innerChanelStorage.findChannelById(beginChannelID);
        return (result != -1) ? result : 0;
    }

    /**
     * Returns -1 when no channel has this id, the same sentinel onLoadRecord checks.
     */
    public int getAdapterPositionByChannelId(long id) {
        TVChannel channelById = innerChanelStorage.getChannelById(id);
        return channelById != null ? innerChanelStorage.getAdapterPositionBtChannel(channelById) : -1;
    }

    /**
     * Wires the row's listeners once per created view; the save button is tagged with its EpgItem
     * so the shared saveProgrammeListener can find the row it belongs to.
     */
    class EpgViewHolder extends RecyclerView.ViewHolder {
        EpgItem epgItem;
        View watchButton;

        EpgViewHolder(View itemView) {
            super(itemView);
            epgItem = itemView.findViewById(R.id.epg_item);
            epgItem.setFocusable(true);
            epgItem.setFocusableInTouchMode(true);
            epgItem.setProgrammeSelectListener(programmeSelectListener);

            TextView saveButton = epgItem.getSaveButton();
            saveButton.setTag(R.string.tag_save_buttons_epg_item, epgItem);
            watchButton = epgItem.getWatchButton();
            saveButton.setOnClickListener(saveProgrammeListener);
            watchButton.setOnClickListener(watchClickListener);
        }

        /**
         * The epgItem used inside this listener is the holder's own field, not a parameter,
         * wherever the method has none.
         */
        EpgItem.ProgrammeSelectListener programmeSelectListener = new EpgItem.ProgrammeSelectListener() {
            @Override
            public void onProgrammeSelect(EpgItem epgItem, Programme selectedProgramme) {
                // Re-reads the selected programme from the strip instead of using the passed one,
                // so the icon follows the strip's current selection.
                updateRecordStatusForSelectedProgramme(epgItem, epgItem.getEpgProgrammesListItem().getSelectedProgramme());
            }

            // True only when the library is on, a programme is selected, the channel has an EPG
            // catch-up, no matching record exists, no pre-pending save is reported and the
            // programme name is valid.
            @Override
            public boolean isExpandDescriptionPartPossible() {
                if (isLibraryEnabled) {
                    Programme currentProgr = epgItem.getEpgProgrammesListItem().getSelectedProgramme();
                    if (currentProgr != null && !epgCatchUpsChannelListV3.isEmpty() && epgCatchUpsChannelListV3.contains(getSelectedChannel())) {
                        LibraryRecord record = findRecordsForSelectedChannel(currentProgr);
                        // Only programmes without a record and not already being saved can be recorded
                        return record == null && (epgRecordNegotiator == null || getSelectedChannel() == null
                                || !epgRecordNegotiator.isPrePendingStatus((int) getSelectedChannel().getId(), currentProgr)) && UtilsCore.isProgrammNameNotEmptyOrNA(currentProgr);
                    }
                }
                return false;
            }

            @Override
            public void onControlsExpand(EpgItem epgItem) {
                // Refreshes the save button each time the controls expand, so its text and
                // clickability reflect the records known at that moment.
                updateRecordStatusForProgrammsControlsAfterTransition(epgItem, epgItem.getEpgProgrammesListItem().getSelectedProgramme());
            }
        };
    }

    /**
     * Hides the controls and sends the focused channel id with start and stop converted from
     * milliseconds to seconds and the source "EPG". It then sets the pending or scheduled icon
     * straight away, by end time, before any record comes back.
     */
    private final View.OnClickListener saveProgrammeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpgItem epgItem = (EpgItem) v.getTag(R.string.tag_save_buttons_epg_item);
            if (epgItem != null) {
                Programme selectedProgramme = epgItem.getEpgProgrammesListItem().getSelectedProgramme();
                if (selectedProgramme != null && epgRecordNegotiator != null) {
                    epgItem.hideControlButtons();
                    epgRecordNegotiator.needSaveProgramme((int) getSelectedChannel().getId(), TimeUnit.MILLISECONDS.toSeconds(selectedProgramme.getStart().getTime()), TimeUnit.MILLISECONDS.toSeconds(selectedProgramme.getStop().getTime()), "EPG");
                    if (LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEnd(selectedProgramme.getStop().getTime())) {
                        epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(pendingDrawable, null, null, null);
                    } else {
                        epgItem.getEpgDescName().setCompoundDrawablesWithIntrinsicBounds(scheduledDrawable, null, null, null);
                    }
                }
            }
        }
    };

    /**
     * The watch button does the same as a row click: it switches to the focused channel.
     */
    private final View.OnClickListener watchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchChannel();
        }
    };

    /**
     * Merges a loaded record: an existing match gets its status and last retry time updated in
     * place, otherwise the record is added to its channel's list, creating the list if needed.
     * Then, if that channel's row is laid out and the record matches its selected programme, the
     * row's icon is refreshed.
     */
    private EpgView.EPGRecordNegotiator.EPGRecordNegotiatorListener epgRecordNegotiatorListener = new EpgView.EPGRecordNegotiator.EPGRecordNegotiatorListener() {
        @Override
        public void onLoadRecord(LibraryRecord record) {
            LibraryRecord adaptersRecord = TemporaryJavaKotlinMigrationUtilsKt.findRecord(recordsMap, record);
            if (adaptersRecord != null) {
                adaptersRecord.setStatus(record.getStatus());
                adaptersRecord.setLastRetryTime(record.getLastRetryTime());
            } else {
                // The channel id is cast to int to match the keys used when pages are merged.
                int channelID = (int) record.getChannel().getId();
                List<LibraryRecord> channelRecords = recordsMap.get(channelID);
                if (channelRecords == null) {
                    channelRecords = new ArrayList<>();
                    recordsMap.put(channelID, channelRecords);
                }
                channelRecords.add(record);
            }

            int adapterPos = getAdapterPositionByChannelId(record.getChannel().getId());
            if (adapterPos != -1) {
                RecyclerView.ViewHolder viewHolder = verticalDataLoader.findViewHolderForAdapterPosition(adapterPos);
                if (viewHolder != null) {
                    EpgViewHolder vh = (EpgViewHolder) viewHolder;
                    EpgItem epgItem = vh.epgItem;
                    Programme selectedProgr = epgItem.getEpgProgrammesListItem().getSelectedProgramme();
                    // Other rows and programmes pick up the record on their next selection or
                    // bind, since they read recordsMap at that time.
                    if (LibraryUtilsCoreKt.isRecordParamsSameProgrammParams(record, selectedProgr)) {
                        updateRecordStatusForSelectedProgramme(epgItem, selectedProgr);
                    }
                }
            }
        }
    };
}
