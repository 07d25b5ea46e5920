/*
 * Adapts a ChannelStorage, which holds the channel list, its search filter and the pages merged
 * through addMediaData, to a focusable grid of channel tiles. The tile whose channel id equals
 * selectedChannelId is drawn selected. A click moves that selection, asks the switch listener to
 * change channel and then asks the hide listener to close the grid; gaining focus reports the
 * channel to the focus listener. Two optional catch-up lists decide the rewind icon, and
 * positionToPage maps positions to pages of CHANNEL_ITEMS_ON_PAGE items.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelContainer;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgChannelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel grid of the quick channel selection (three columns): the playing channel is selected,
 * a focused channel shows its programmes, a click switches to the channel and hides the grid.
 * Pages of channels with their programmes come through addMediaData.
 */
public class TVChannelAdapter extends RecyclerView.Adapter<TVChannelAdapter.ChannelViewHolder> implements ChannelsAdapter {

    /**
     * Page size for positionToPage: positions 0 to 39 fall on page 0, and position 85 falls on
     * page 2 (85 / 40).
     */
    public static final int CHANNEL_ITEMS_ON_PAGE = 40;
    private static final int CHANNEL_GRID_COLUMNS = 3;

    private final Context context;
    private final ChannelStorage channelStorage = new ChannelStorage();

    /**
     * Stays -1 while no channel is selected; getSelectedChannelPosition falls back to position 0
     * whenever this id is not found.
     */
    private long selectedChannelId = -1;

    @Nullable
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    @Nullable
    private HideGridListener hideGridListener;
    @Nullable
    private FocusChanged focusChanged;

    @Deprecated
    @Nullable
    private List<TVChannel> catchUpsChannelList;
    @Nullable
    private List<CatchUp> catchUpsV3List;

    public interface HideGridListener {
        void hideGrid();
    }

    public interface FocusChanged {
        void focusChanged(TVChannel channel);
    }

    public TVChannelAdapter(Context context) {
        this.context = context;
        // Item ids come from getItemId, the channel number, so the RecyclerView can match tiles to
        // channels across the many notifyDataSetChanged calls.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The column count is applied only to a leanback VerticalGridView; any other RecyclerView
        // keeps its own layout manager.
        if (recyclerView instanceof VerticalGridView) {
            ((VerticalGridView) recyclerView).setNumColumns(CHANNEL_GRID_COLUMNS);
        }
    }

    public void setListeners(TVActivity.ChannelSwitchListener channelSwitchListener, HideGridListener hideGridListener, FocusChanged focusChanged) {
        this.channelSwitchListener = channelSwitchListener;
        this.hideGridListener = hideGridListener;
        this.focusChanged = focusChanged;
    }

    public void setMedia(List<TVChannel> channels, long selectedChannelId) {
        this.selectedChannelId = selectedChannelId;
        channelStorage.setChannels(channels);
        notifyDataSetChanged();
    }

    public void setSearch(String search) {
        // An empty search is turned into null, so setFilter gets the same value for an empty
        // search and an absent one.
        if (search != null && search.isEmpty()) {
            search = null;
        }
        channelStorage.setFilter(search);
        notifyDataSetChanged();
    }

    @Deprecated
    public void setCatchUpsChannels(@Nullable List<TVChannel> channels) {
        this.catchUpsChannelList = channels;
        notifyDataSetChanged();
    }

    public void setCatchUpsV3(@Nullable List<CatchUp> catchUps) {
        // Copied, so later changes to the caller's list do not alter the rewind icons until the
        // next call.
        catchUpsV3List = catchUps == null ? null : new ArrayList<>(catchUps);
        notifyDataSetChanged();
    }

    public void changeSelection(Channel channel) {
        // A null channel is ignored and the current selection is kept.
        if (channel != null) {
            selectedChannelId = channel.getId();
            notifyDataSetChanged();
        }
    }

    public int getSelectedChannelPosition() {
        int position = channelStorage.findChannelById(selectedChannelId);
        return position == -1 ? 0 : position;
    }

    @Nullable
    public TVChannel getChannelById(long channelId) {
        return channelStorage.getChannelById(channelId);
    }

    /**
     * Scans both lists linearly by channel id and skips any catch-up without a TV channel; a match
     * in either list is enough.
     */
    private boolean isChannelHasCatchups(TVChannel channel) {
        if (catchUpsChannelList != null) {
            for (Channel catchUpsChannel : catchUpsChannelList) {
                if (catchUpsChannel.getId() == channel.getId()) {
                    return true;
                }
            }
        }
        if (catchUpsV3List != null) {
            for (CatchUp catchUp : catchUpsV3List) {
                if (catchUp.getTVChannel() != null && catchUp.getTVChannel().getId() == channel.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EpgChannelLayout item = new EpgChannelLayout(parent.getContext());
        // plain layout params: the leanback grid makes its own from them
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tile is focusable also in touch mode so that D-pad navigation and the focus callback
        // work on it; the list selector background shows the focused and pressed states.
        item.setFocusable(true);
        item.setFocusableInTouchMode(true);
        item.setBackgroundResource(android.R.drawable.list_selector_background);
        return new ChannelViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        TVChannel channel = channelStorage.getChannel(position);
        holder.item.getChannelNumber().setText(String.valueOf(channel.getChannelNumber()));
        holder.item.getCaption().setText(channel.getName());
        Picasso.with(context)
                .load(channel.getSmallLogoUrl())
                .noPlaceholder()
                .into(holder.item);
        // The lock icon follows PinCodeUtils.pinCodeSessionTimeCheck for this channel; the rewind
        // icon needs both the channel's live-rewind flag and an entry in one of the catch-up
        // lists.
        holder.item.setVisibilityLockedIcon(PinCodeUtils.pinCodeSessionTimeCheck(channel));
        holder.item.setVisibilityRewindIcon(channel.isLiveRewind() && isChannelHasCatchups(channel));
        holder.item.setSelected(channel.getId() == selectedChannelId);
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the channel number, not the position or the channel id.
        return channelStorage.getChannel(position).getChannelNumber();
    }

    @Override
    public int getItemCount() {
        return channelStorage.getChannelsSize();
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int position) {
        return channelStorage.getChannel(position);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        // Integer division by the page size; see CHANNEL_ITEMS_ON_PAGE.
        return adapterPosition / CHANNEL_ITEMS_ON_PAGE;
    }

    @Override
    public void addMediaData(@Nullable ChannelContainer channelContainer) {
        // A null container is ignored without a refresh; otherwise its channels map is merged into
        // the storage and the whole grid rebinds.
        if (channelContainer != null) {
            Log.d("Keeper", " addMediaData " + channelContainer.getChannelsMap().size());
            channelStorage.updateChannels(channelContainer.getChannelsMap());
            notifyDataSetChanged();
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        final EpgChannelLayout item;

        ChannelViewHolder(EpgChannelLayout itemView) {
            super(itemView);
            item = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    TVChannel channel = channelStorage.getChannel(position);
                    // The selection moves first, so the grid already marks the new channel when
                    // the switch and hide listeners run.
                    changeSelection(channel);
                    if (channelSwitchListener != null) {
                        channelSwitchListener.switchOnChannel(channel, false);
                    }
                    if (hideGridListener != null) {
                        hideGridListener.hideGrid();
                    }
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int position = getAdapterPosition();
                    // Only gaining focus is reported, and only for a bound position.
                    if (hasFocus && focusChanged != null && position != RecyclerView.NO_POSITION) {
                        focusChanged.focusChanged(channelStorage.getChannel(position));
                    }
                }
            });
        }
    }
}
