/*
 * Shows TV channels as expandable groups whose children are their catch-up programmes, loading
 * each channel's programmes on demand. setChannelList puts every channel id into dataStorage with
 * a null value, meaning not yet loaded. Tapping an unloaded header asks the OnLoadListener for
 * data and queues the channel in waitListForOpen. addMediaData stores the per-day map, filters the
 * children to the newest day and expands a queued channel. Each header holds date buttons that
 * refilter its children to one day, and a programme tap hands the channel, programme and date map
 * to ScreenLauncher; listeners and holder creation read recyclerView, so they work only after
 * onAttachedToRecyclerView.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.library.LibraryItemUtils;
import com.tordanor.android.mobile.ui.library.RecordStates;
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

@Deprecated
public class CatchUpChannelsAdapter extends ExpandableAdapter<CatchupHelper, CatchUpChannelsAdapter.ViewHolderHeader, CatchUpChannelsAdapter.ViewHolderChild>
        implements DataLoader, DataKeeper<HashMap<Date, ArrayList<CatchupHelper>>> {

    /**
     * Number of date buttons each header inflates; binding walks only these buttons, so dates past
     * this count in a channel's map get no button.
     */
    public static final int MAX_CATCHUP_DAYS_COUNT = 10;
    /**
     * Keys are the channel ids from the last setChannelList, and a null value means no data yet or
     * null data delivered. addMediaData ignores ids that are not keys, so data for channels
     * outside the current list is dropped.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>> dataStorage = new HashMap<>();
    /**
     * Set to true by the first setChannelList call, even one with a null list, and never set back
     * to false.
     */
    private boolean isChannelLoaded;
    /**
     * Channels waiting to expand once their programmes arrive. A repeated tap before loading adds
     * the channel again, and each addMediaData call removes only its first occurrence.
     */
    private LinkedList<Channel> waitListForOpen = new LinkedList<>();

    /**
     * Background colour for the date buttons under the white theme, resolved once in the
     * constructor.
     */
    @ColorInt
    private int colorBg;
    private RecyclerView recyclerView;

    private ScreenLauncher screenLauncher;

    /**
     * Receives load requests; it is null after removeOnLoadListener, and then a tap on an unloaded
     * channel toggles the group instead of requesting data.
     */
    private DataLoader.OnLoadListener onLoadEvent;

    @SuppressWarnings("unchecked")
    private final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Converts the tapped card's adapter position into its channel group through the
            // expandable list's unflattened position.
            int childPosition = recyclerView.getChildAdapterPosition(v);
            Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(childPosition));
            // Ignores only channels that are loaded with zero programmes; a loaded channel with 5
            // programmes toggles, and an unloaded one requests data.
            if(!channel.isChildItemsLoaded() || channel.getChildItemsCount() != 0) {
                if(onLoadEvent != null && !channel.isChildItemsLoaded()) {
                    onLoadEvent.onChannelLoadEvent(channel);
                    // Queued rather than expanded now, because the group has no children yet;
                    // addMediaData expands it when the data comes.
                    waitListForOpen.add(channel);
                } else {
                    expandCollapseController.toggleGroup(childPosition);
                }
            }
        }
    };

    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findContainingViewHolder finds the row that holds v, and it returns null when the
            // view is no longer in the list.
            ViewHolderChild viewHolderChild = (ViewHolderChild) recyclerView.findContainingViewHolder(v);
            if (viewHolderChild != null) {
                int childPosition = viewHolderChild.getLayoutPosition();
                Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(childPosition));
                if (screenLauncher != null) {
                    // The row's tag is the CatchupHelper stored by onBindChildViewHolder; the
                    // channel's whole date map goes along with it.
                    screenLauncher.showCatchupPlayScreen(channel, (CatchupHelper) viewHolderChild.itemView.getTag(), dataStorage.get(channel.getId()));
                }
            }
        }
    };

    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) recyclerView.findContainingViewHolder(v);
            if (viewHolderHeader != null) {
                int childPosition = viewHolderHeader.getLayoutPosition();
                Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(childPosition));
                // The tag is the Date written onto this button in onBindGroupViewHolder.
                Date date = (Date) v.getTag();
                long id = channel.getId();

                // filter window spans one day (in milliseconds) from the selected date
                channel.setFilteredChildrenList(dataStorage.get(id).get(date), date.getTime(), date.getTime() + 86400000L);
                // Rebinds every row so the group shows the chosen day's programmes and its header
                // count.
                notifyDataSetChanged();

                // The date block's tag holds the button selected now, set during binding or by an
                // earlier click; swapping it keeps only one button selected.
                View lastSelectedViewDate = (View) viewHolderHeader.dateBlock.getTag();
                lastSelectedViewDate.setSelected(false);
                v.setSelected(true);
                viewHolderHeader.dateBlock.setTag(v);
            }
        }
    };

    /**
     * Drawables keyed by record state; only the LOADING drawable is read here, when the
     * add-to-library button is tapped.
     */
    private HashMap<RecordStates, Drawable> states;
    CatchUpChannelsAdapter(Context context) {
        super();
        // Context.getColor exists from API 23 (M); older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.colorBg = context.getColor(R.color.white_10_perc_transparent);
        } else {
            this.colorBg = context.getResources().getColor(R.color.white_10_perc_transparent);
        }

        states = LibraryItemUtils.Companion.initStatesDrawableMap(context);
    }

    boolean isChannelLoaded() {
        return isChannelLoaded;
    }

    /**
     * Resets every channel id to unloaded, which discards all stored programme maps. A null list
     * empties the storage but keeps the current groups, because setParentItemList is skipped.
     */
    void setChannelList(List<TVChannel> channelList) {
        dataStorage.clear();
        isChannelLoaded = true;
        if (channelList != null) {
            for (Channel channel : channelList) {
                dataStorage.put(channel.getId(), null);
            }
            setParentItemList(channelList);
        }
        notifyDataSetChanged();
    }

    /**
     * Queues a channel to expand when addMediaData delivers its data, just as a header tap does.
     */
    void addChannelToWaitListForExpand(TVChannel channel) {
        waitListForOpen.addLast(channel);
    }


    @Override
    public void setOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        this.onLoadEvent = onLoadEvent;
    }

    @Override
    public void removeOnLoadListener() {
        onLoadEvent = null;
    }

    @Override
    public void addMediaData(HashMap<Date, ArrayList<CatchupHelper>> data, long requestedID) {
        // Ignores data whose id is not a key from the current channel list.
        if (dataStorage.containsKey(requestedID)) {
            dataStorage.put(requestedID, data);
            Channel channel = getChannelByID(requestedID);
            if(channel != null) {
                channel.setChildItemsLoaded(true);
                if (data != null) {
                    // Sorts the date keys newest first, so list.get(0) is the latest day. With
                    // keys D1 < D2 < D3, the first filter runs from D3's time to that time plus
                    // 86,400,000 ms.
                    List<Date> list = new ArrayList<>(data.keySet());
                    Collections.sort(list, Collections.reverseOrder());
                    channel.setAllChildListsCollection(data.values());
                    channel.setFilteredChildrenList(data.get(list.get(0)), list.get(0).getTime(), list.get(0).getTime() +
                            86400000L);

                    // A queued channel expands now that it has children; any other channel only
                    // refreshes to show its new count.
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                        expandCollapseController.toggleGroup(channel);
                    } else {
                        notifyDataSetChanged();
                    }
                } else {
                    // A null map still marks the channel as loaded, with no children. Any queued
                    // entry is removed without expanding.
                    channel.setAllChildListsCollection(null);
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Channel getChannelByID(long id) {
        Channel channel = null;
        java.util.List<? extends ParentItem> channelLists = getGroups();
        for (ParentItem item : channelLists) {
            if(((TVChannel)item).getId() == id) {
                channel = (TVChannel) item;
                break;
            }
        }
        return channel;
    }

    @Override
    public CatchUpChannelsAdapter.ViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_catch_up_list_item_header, parent, false);
        return new CatchUpChannelsAdapter.ViewHolderHeader(view);
    }

    @Override
    public CatchUpChannelsAdapter.ViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new CatchUpChannelsAdapter.ViewHolderChild(view);
    }

    @Override
    public void onBindChildViewHolder(CatchUpChannelsAdapter.ViewHolderChild holder, int flatPosition,
                                      ParentItem catchupHelperList, int itemIndex) {
        CatchupHelper mediaItem = (CatchupHelper) catchupHelperList.getChildItems().get(itemIndex);
        if (mediaItem != null) {

            // Skips the rebind when the holder already shows this same CatchupHelper instance,
            // compared by reference, so its views and listener stay as they are.
            if (null == holder.itemView.getTag() || holder.itemView.getTag() != mediaItem) {
                holder.itemView.setTag(mediaItem);

                // A named programme shows its name, time and add-to-library button; any other
                // programme shows only a time line.
                if (UtilsCore.isProgrammNameNotEmptyOrNA(mediaItem)) {
                    holder.programmeName.setVisibility(View.VISIBLE);
                    holder.programmeTime.setVisibility(View.VISIBLE);
                    holder.timeOnlyTv.setVisibility(View.GONE);
                    holder.addLibrary.setVisibility(View.VISIBLE);

                    String mediaItemName = mediaItem.getName();
                    String timeText = DateFormatUtils.formCatchUpTimeString(holder.programmeTime.getContext()
                            .getApplicationContext(), mediaItem);
                    holder.programmeName.setText(mediaItemName);
                    holder.programmeTime.setText(timeText);

                    // A new listener is set on each full bind. On tap it gives LibraryItemUtils
                    // the button, the indicator, the LOADING drawable and the text views to change
                    // the button's state.
                    holder.addLibrary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LibraryItemUtils.Companion.changeState(holder.programmeTime.
                                    getContext().getApplicationContext(), holder.addLibrary, holder.indicator,
                                    states.get(RecordStates.LOADING), holder.programmeName, holder.programmeTime);
                        }
                    });
                } else {
                    holder.programmeName.setVisibility(View.GONE);
                    holder.programmeTime.setVisibility(View.GONE);
                    holder.timeOnlyTv.setVisibility(View.VISIBLE);
                    holder.addLibrary.setVisibility(View.GONE);

                    holder.timeOnlyTv.setText(DateFormatUtils.formCatchUpTimeString(holder.timeOnlyTv.
                            getContext().getApplicationContext(), mediaItem));

                    holder.programmeTime.setText("");
                    holder.programmeName.setText("");
                }
            }
        } else {
            // A null item clears the tag, so the next bind of any programme redraws the row;
            // visibilities stay as they were.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.programmeName.setText("");
            holder.programmeTime.setText("");

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindGroupViewHolder(CatchUpChannelsAdapter.ViewHolderHeader holder,
                                      int flatPosition, ParentItem channel) {

        TVChannel theChannel = (TVChannel) channel;
        if (theChannel != null) {
            // The switch icon and card selection follow the expansion state on every bind, even
            // when the rest of the redraw is skipped.
            holder.imageViewSwitch.setActivated(expandCollapseController.isGroupExpanded(flatPosition));
            ((SelectableCardView) holder.itemView).setSelection
                    (expandCollapseController.isGroupExpanded(flatPosition));

            // Redraws fully only when the tag is missing or holds a channel with a different id.
            if (null == holder.itemView.getTag() || ((Channel) holder.itemView.getTag()).getId()
                    != theChannel.getId()) {
                Log.d("Keeper", " onBindViewHolder " + theChannel.getName() + " tag " + holder.itemView.getTag()
                        + " position " + flatPosition + " size " + ((theChannel.getAllChildrenList() != null) ?
                        (String.valueOf(theChannel.getAllChildrenList().size())) : ("null")));

                // Only a loaded channel is kept as the tag, so an unloaded channel is redrawn on
                // every bind and shows its data once addMediaData has stored it.
                holder.itemView.setTag(theChannel.isChildItemsLoaded() ? theChannel : null);
                holder.imageView.setVisibility(View.GONE);

                // The holder is the Picasso Target. The logo view is hidden first and then shown
                // by onBitmapLoaded, or left hidden if loading fails.
                Picasso.with(holder.itemView.getContext()).load(theChannel.getSmallLogoUrl()).into(holder);
                holder.channelTextView.setText(theChannel.getName());

                if (theChannel.isChildItemsLoaded()) {
                    int programCnt = theChannel.getChildItemsCount();
                    if (programCnt > 0) {
                        holder.catchupCount.setText(String.format(holder.itemView.getContext().getString(R.string.catch_ups_total_count),
                                Integer.valueOf(programCnt)));
                    } else {
                        holder.catchupCount.setText(R.string.epg_programms_none);
                    }

                    // Start of the current day filter; the date button whose time equals it is
                    // marked selected and stored in the date block's tag for dateClickListener.
                    long currentChannelStartTime = theChannel.getFilterChildrenStart();
                    HashMap<Date, ArrayList<CatchupHelper>> mediaItems = dataStorage.get(theChannel.getId());
                    if (mediaItems != null) {
                        // The date row is shown only while the group is expanded.
                        holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);

                        List<Date> list = new ArrayList<>(mediaItems.keySet());
                        Collections.sort(list, Collections.reverseOrder());
                        int size = list.size();
                        int index = 0;
                        // Fills the buttons newest first; with 3 dates, buttons 0 to 2 show them,
                        // and buttons 3 to 9 are hidden, untagged and unselected.
                        for (TextView dateView : holder.viewDates) {
                            if (index < size) {
                                Date catchUpDate = list.get(index);
                                dateView.setText(DateFormatUtils.getDay(catchUpDate) + "\n" +
                                        DateFormatUtils.getDayOfWeekString(catchUpDate));
                                dateView.setVisibility(View.VISIBLE);
                                dateView.setTag(catchUpDate);
                                if (catchUpDate.getTime() == currentChannelStartTime) {
                                    dateView.setSelected(true);
                                    holder.dateBlock.setTag(dateView);
                                } else {
                                    dateView.setSelected(false);
                                }
                            } else {
                                dateView.setTag(null);
                                dateView.setText("");
                                dateView.setSelected(false);
                                dateView.setVisibility(View.GONE);
                            }
                            index++;
                        }
                    } else {
                        holder.dateBlock.setVisibility(View.GONE);
                    }
                } else {
                    holder.dateBlock.setVisibility(View.GONE);
                    holder.catchupCount.setText(R.string.click_to_catchups_for_loading);
                }
            } else if (dataStorage.get(theChannel.getId()) != null) {
                holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);
            }
        } else {
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            // A null group clears the tag and empties the card.
            holder.itemView.setTag(null);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setImageBitmap(null);
            holder.catchupCount.setText("");
            holder.channelTextView.setText("");
            holder.dateBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for the click listeners and the ViewHolderHeader constructor, which both need the
        // list.
        this.recyclerView = recyclerView;
    }

    void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    class ViewHolderChild extends RecyclerView.ViewHolder {
        TextView addLibrary;
        ImageView indicator;
        ConstraintLayout container;

        TextView programmeName;
        TextView programmeTime;

        /**
         * Shows the time alone for programmes without a usable name; onBindChildViewHolder swaps
         * it with the name and time views.
         */
        final TextView timeOnlyTv;

        ViewHolderChild(View itemView) {
            super(itemView);
            addLibrary = itemView.findViewById(R.id.list_item_add_library_button);
            indicator = itemView.findViewById(R.id.list_item_after_trying_dowload);
            container = itemView.findViewById(R.id.list_item_container);
            programmeName =  itemView.findViewById(R.id.list_item_programme_name);
            programmeTime =  itemView.findViewById(R.id.list_item_programme_time);
            // Every programme row shares programClickListener, which finds its channel from the
            // row's position.
            itemView.setOnClickListener(programClickListener);

            timeOnlyTv = itemView.findViewById(R.id.list_item_programme_time_only);
        }
    }

    /**
     * Also serves as the Picasso Target that receives the channel logo.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder implements Target {
        final TextView channelTextView;
        /**
         * A fixed set of MAX_CATCHUP_DAYS_COUNT date buttons, built once per holder and reused on
         * every bind.
         */
        final TextView[] viewDates;
        final ImageView imageView;
        final ImageView imageViewSwitch;
        final View dateBlock;
        final TextView catchupCount;

        ViewHolderHeader(View itemView) {
            super(itemView);
            channelTextView =  itemView.findViewById(R.id.catch_up_list_item_channel_name);
            ViewGroup containerForDatesViewLayout =  itemView.findViewById(R.id.date_view_container);

            int index = 0;
            TextView lastAddedDateView;
            LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
            viewDates = new TextView[MAX_CATCHUP_DAYS_COUNT];
            while (index < MAX_CATCHUP_DAYS_COUNT) {
                lastAddedDateView = (TextView) layoutInflater.inflate(R.layout.mob_catch_up_date_view_layout, containerForDatesViewLayout, false);
                // Under the white theme each button's selector is redrawn with colorBg and the
                // card corner radius. This reads recyclerView's context, so the holder must be
                // created after the adapter is attached.
                if (UtilsMobile.getAppTheme(recyclerView.getContext()).equals(AppTheme.WHITE)) {
                    AppPainter.refreshDrawableSelector(recyclerView.getContext(), lastAddedDateView,
                            colorBg, R.dimen.mob_selectable_card_view_corner);
                }

                viewDates[index] = lastAddedDateView;
                lastAddedDateView.setOnClickListener(dateClickListener);
                containerForDatesViewLayout.addView(lastAddedDateView);
                index++;
            }

            imageView =  itemView.findViewById(R.id.catch_up_list_item_channel_image);
            imageViewSwitch =  itemView.findViewById(R.id.catch_up_list_item_switch);
            dateBlock = itemView.findViewById(R.id.catch_up_date_block);
            catchupCount =  itemView.findViewById(R.id.catch_up_count);

            // A tap anywhere on the card goes to cardClickListener, which loads or toggles the
            // channel.
            itemView.setOnClickListener(cardClickListener);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load hides the logo.
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
