/*
 * Shows a list of EPG rows, one per channel, each with a caption, an optional logo and a programme
 * strip for the current time block, and highlights one row. prepareAdapter must run first: it
 * fills ChannelStorage, sets the block, stores the listener and reports the starting channel as
 * selected without starting playback. Later, addMediaData swaps in channels whose programmes have
 * loaded, moveSelection and moveToPosition move the highlight with wraparound, and chooseChannel
 * reports the programme picked in the highlighted row. Logos load through Picasso with each
 * ViewHolder as the load target, and touches go to listeners the caller supplies.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.epg.mvp.ChannelsAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class EpgChannelsAdapterPhone extends RecyclerView.Adapter<EpgChannelsAdapterPhone.ViewHolder> implements ChannelsAdapter {

    /**
     * Rows per page for positionToPage: position 14 is page 0 and position 15 is page 1.
     */
    private final static int ITEMS_ON_PAGE = 15;

    /**
     * Adapter position of the highlighted row, an index into ChannelStorage's order rather than a
     * channel number.
     */
    private int selectedItem = 0;
    /**
     * First value of the pair DateFormatUtils.getPeriod returns for the chosen time; each bound
     * row lays its programmes out from it.
     */
    private long currentTimeBlock;
    private final EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;
    private ChannelStorage innerChanelStorage = new ChannelStorage();
    private EpgActivity.OnChannelSelected onChannelSelectedListener;
    /**
     * Id compared with TVChannel.getId() to pick the first highlighted row.
     */
    private long beginChannelID;
    /**
     * Set on each row's root view, while onChannelTouchListener goes on the row's caption
     * background; both come from the caller.
     */
    private View.OnTouchListener itemTouchListener;
    private View.OnTouchListener onChannelTouchListener;
    /**
     * Kept for Picasso.with in onBindViewHolder.
     */
    private Context context;

    EpgChannelsAdapterPhone(Context context0, EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged0,
                            View.OnTouchListener itemTouchListener0, View.OnTouchListener onChannelTouchListener0) {
        context = context0;
        itemTouchListener = itemTouchListener0;
        onChannelTouchListener = onChannelTouchListener0;
        onSelectedTimeChanged = onSelectedTimeChanged0;
        notifyDataSetChanged();
    }

    /**
     * Storage, time block, listener and start id are all set before prepareAfterFirstLoad reads
     * them. Returns the selected position for the caller to scroll to.
     */
    int prepareAdapter(long timeStamp, final List<TVChannel> channels, @NonNull EpgActivity.OnChannelSelected listener, long channelID) {
        innerChanelStorage.setChannels(channels);
        changeTimeBlock(timeStamp);
        onChannelSelectedListener = listener;
        beginChannelID = channelID;
        return prepareAfterFirstLoad();
    }

    /**
     * Highlights the channel whose id equals beginChannelID, else row 0, and reports it only
     * through onChannelSelected; playback is not started here. Needs at least one channel, because
     * getChannel(0) throws on an empty list.
     */
    private int prepareAfterFirstLoad() {
        TVChannel defaultSelectedChannel;
        int id = innerChanelStorage.findChannelById(beginChannelID);
        if (id != -1) {
            defaultSelectedChannel = innerChanelStorage.getChannel(id);
            selectedItem = id;
        } else {
            defaultSelectedChannel = innerChanelStorage.getChannel(0);
            selectedItem = 0;
        }

        // Stays null while the channel has no programme list, and is then reported as null.
        Programme defaultSelectedProgram = null;
        if (defaultSelectedChannel.getAllChildrenList() != null) {
            defaultSelectedProgram = UtilsCore.getCurrentProgramme(defaultSelectedChannel.getAllChildrenList());
        }
        onChannelSelectedListener.onChannelSelected(defaultSelectedChannel, defaultSelectedProgram);
        notifyDataSetChanged();
        return selectedItem;
    }

    /**
     * Re-derives the block for timeStamp and rebinds every row.
     */
    void changeTime(long timeStamp) {
        Log.d("EpgChannelAdapter", "changeTime");
        changeTimeBlock(timeStamp);
        notifyDataSetChanged();
    }

    private void changeTimeBlock(final long timeStamp) {
        currentTimeBlock = (Long) DateFormatUtils.getPeriod(timeStamp).first;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stb16_epg_channel_item_phone, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // Set once per created holder and kept across recycling.
        vh.epgProgrammesListItem.setOnSelectedTimeChangedListener(onSelectedTimeChanged);
        Log.d("EpgChannelAdapter", "onCreateViewHolder " + vh);
        return vh;
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int pos) {
        return innerChanelStorage.getChannel(pos);
    }

    @Override
    public int positionToPage(int pos) {
        return pos / ITEMS_ON_PAGE;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d("EpgChannelAdapter", "onBindViewHolder " + holder);
        TVChannel tvChannel = innerChanelStorage.getChannel(position);
        String name;
        // Default order prefixes the number, so channel 7 named Sport shows as "7 Sport"; other
        // orders show only the name.
        if (tvChannel.getOrderType() == OrderType.Default) {
            name = String.valueOf(tvChannel.getChannelNumber()) + " " + tvChannel.getName();
        } else {
            name = tvChannel.getName();
        }

        // Chooses between LOCKED and OK once programmes are loaded; until addMediaData marks the
        // channel loaded, the row shows LOADING with no list.
        boolean lockedNow = PinCodeUtils.pinCodeSessionTimeCheck(tvChannel);

        holder.channelCaption.setText(name);

        if (tvChannel.isChildItemsLoaded()) {
            holder.epgProgrammesListItem.setProgrammes(currentTimeBlock, tvChannel.getAllChildrenList(),
                    lockedNow ? EpgProgrammesListItemPhone.ProgrammesState.LOCKED : EpgProgrammesListItemPhone.ProgrammesState.OK);
        } else {
            holder.epgProgrammesListItem.setProgrammes(currentTimeBlock, null,
                    EpgProgrammesListItemPhone.ProgrammesState.LOADING);
        }
        String url = tvChannel.getSmallLogoUrl();
        // A recycled holder whose icon is hidden here stays hidden on later binds until
        // onBitmapLoaded makes it visible again.
        if (url == null) {
            holder.channelIcon.setVisibility(View.GONE);
        } else {
            // The holder itself is the Target, so the result reaches this row's icon through
            // onBitmapLoaded or onBitmapFailed.
            Picasso.with(context)
                    .load(url)
                    .into(holder);
        }

        // The highlight is recomputed on each bind through the selected state, which is why
        // moveToPosition notifies both the old and the new row.
        holder.channelCaptionBg.setSelected(position == selectedItem);
        holder.channelCaption.setSelected(position == selectedItem);
        holder.epgProgrammesListItem.selectList(position == selectedItem);
    }

    @Override
    public long getItemId(int position) {
        return innerChanelStorage.getChannel(selectedItem).getChannelNumber();
    }

    @Override
    public int getItemCount() {
        return innerChanelStorage.getChannelsSize();
    }

    /**
     * Acts only when the highlighted row currently has a laid-out holder, and returns false
     * otherwise.
     */
    boolean moveProgrammeSelection(RecyclerView recyclerView, int dir) {
        ViewHolder vh = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
        Log.d("EpgChannelAdapter", "moveProgrammeSelection  ViewHolder vh = " + vh);
        if (vh != null) {
            vh.epgProgrammesListItem.selectNextProgramme(dir);
            return true;
        }
        return false;
    }

    /**
     * Сдвигает выделение от текущего элемента на dir, переходя по кругу через начало и конец списка
     */
    boolean moveSelection(final RecyclerView.LayoutManager linearLayoutManager, int dir) {
        // Wraps by clamping, not modulo. In 20 rows: -1 from row 0 becomes 19; +1 from row 19
        // becomes 0; +15 from row 10 (25) also becomes 0.
        int newPosition = selectedItem + (dir);
        if (newPosition < 0) {
            newPosition = getItemCount() - 1;//from protection circle
        }

        if (newPosition >= getItemCount()) {
            newPosition = 0;
        }

        return moveToPosition(linearLayoutManager, newPosition);
    }

    TVChannel getSelectedChannel() {
        return innerChanelStorage.getChannel(selectedItem);
    }

    /**
     * Sends the highlighted channel with its row's selected programme. Nothing is sent if the row
     * is not laid out or no programme is selected.
     */
    void chooseChannel(RecyclerView recyclerView) {
        ViewHolder vh = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
        if (vh != null) {
            TVChannel channel = getSelectedChannel();
            Programme programme = vh.epgProgrammesListItem.getSelectedProgramme();

            Log.d("EPGChannelsAdapterPhone", "chooseChannel " + channel + programme);

            if (channel != null && programme != null) {
                onChannelSelectedListener.onChannelSelected(channel, programme);
            }
        }
    }

    /**
     * newPosition must be in range, because getChannel throws otherwise. Both rows are rebound and
     * the list scrolls to the new one.
     */
    boolean moveToPosition(final RecyclerView.LayoutManager linearLayoutManager, int newPosition) {
        Log.d("EPG", " moveToPosition " + newPosition);
        {
            int oldPos = selectedItem;
            selectedItem = newPosition;
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedItem);
            linearLayoutManager.scrollToPosition(selectedItem);
        }
        TVChannel channel = innerChanelStorage.getChannel(selectedItem);
        if (channel != null) {
            Log.d("EpgChannelAdapter", " adapter moveToPositio ->EpgScrollBar channel" + channel);
            return true;
        }
        return false;
    }

    /**
     * Stores channels whose programmes have loaded and redraws every row; a null map is ignored.
     */
    @Override
    public void addMediaData(@Nullable Map<Integer, TVChannel> newChanels) {
        if (newChanels != null) {
            Log.d("keeper", " addMediaData " + newChanels.size());
            innerChanelStorage.updateChannels(newChanels);
            // Runs the stored block start through getPeriod again before the redraw.
            changeTimeBlock(currentTimeBlock);
            notifyDataSetChanged();
        }
    }

    /**
     * Display order lives in channelNumbers and the current channel per number lives in the map,
     * so replacing a channel by number keeps its position.
     */
    private class ChannelStorage {
        private final TreeMap<Integer, TVChannel> channels = new TreeMap<>();
        private final ArrayList<Integer> channelNumbers = new ArrayList<>();

        /**
         * Positions follow the input order. Duplicate numbers leave two list entries pointing at
         * the one channel the map kept last.
         */
        public void setChannels(final List<TVChannel> channels) {
            this.channels.clear();
            channelNumbers.clear();
            for (TVChannel channel : channels) {
                ChannelStorage.this.channels.put(channel.getChannelNumber(), channel);
                channelNumbers.add(channel.getChannelNumber());
            }
        }

        /**
         * The keys of the given map are not read: each channel goes under its own
         * getChannelNumber() and is marked loaded.
         */
        void updateChannels(final Map<Integer, TVChannel> channelMap) {
            for (TVChannel channel : channelMap.values()) {
                channel.setChildItemsLoaded(true);
                channels.put(channel.getChannelNumber(), channel);
                Log.d("keeper", " addMediaData " + channel.getChannelNumber() + " channel " + channel.getName());
            }
        }

        /**
         * Maps position to number to channel; an out-of-range position throws
         * IndexOutOfBoundsException.
         */
        TVChannel getChannel(int pos) {
            int channelNumber = channelNumbers.get(pos);
            return channels.get(channelNumber);
        }

        /**
         * Map size, equal to the list length only while numbers are unique.
         */
        int getChannelsSize() {
            return channels.size();
        }

        /**
         * Scans in display order by getId() and returns the first matching position, or -1.
         */
        int findChannelById(long channelID) {
            int i = 0;
            for (Integer number : channelNumbers) {
                TVChannel channel = channels.get(number);
                if (channel.getId() == channelID) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    }

    /**
     * Also serves as the Picasso target for its row's channel logo.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements Target {

        final View bgLayout;
        final EpgProgrammesListItemPhone epgProgrammesListItem;
        final TextView channelCaption;
        final View channelCaptionBg;
        private ImageView channelIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            channelCaption = itemView.findViewById(R.id.catch_up_channel_item_tv);
            bgLayout = itemView.findViewById(R.id.epg_channel_item_background_layout);
            channelCaptionBg = itemView.findViewById(R.id.channel_item_bg);
            epgProgrammesListItem = itemView.findViewById(R.id.epg_channel_item_programmes);
            channelIcon = itemView.findViewById(R.id.catch_up_channel_item_img);
            itemView.setOnTouchListener(itemTouchListener);
            channelCaptionBg.setOnTouchListener(onChannelTouchListener);
        }

        /**
         * Receives the downloaded logo and makes the icon visible, undoing an earlier GONE.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            channelIcon.setVisibility(View.VISIBLE);
            channelIcon.setImageBitmap(bitmap);
        }

        /**
         * A failed load hides the icon rather than showing a placeholder.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            channelIcon.setVisibility(View.GONE);
        }

        /**
         * Nothing is cleared here, so a recycled row keeps its previous icon until the new load
         * finishes.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
