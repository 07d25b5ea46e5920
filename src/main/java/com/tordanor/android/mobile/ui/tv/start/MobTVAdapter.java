/*
 * Binds TV channels held in a ChannelStorage to grid cards of a RecyclerView and turns taps on a
 * card, its guide button or its catch-up button into callbacks carrying the tapped channel. Lists
 * arrive whole through setChannels or from a ChannelContainer through addMediaData, a search text
 * narrows the storage, and every change rebinds all items with notifyDataSetChanged. The three
 * click listeners are shared by all view holders and resolve the channel at click time through the
 * RecyclerView captured in onAttachedToRecyclerView. When selection is switched on, the card equal
 * to the current channel is bound with a highlighted look.
 */
package com.tordanor.android.mobile.ui.tv.start;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelContainer;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.List;

public class MobTVAdapter extends RecyclerView.Adapter<MobTVAdapter.TVViewHolder>
        implements ChannelsAdapter {

    /**
     * Page size: positionToPage divides by it and TVFragment hands it to the presenter, so
     * position 31 lies on page 2 (31 / 15).
     */
    public static final int CHANNEL_ITEMS_ON_PAGE = 15;
    private ChannelClickListener channelClickListener;

    private ScreenLauncher screenLauncher;
    private RecyclerView recyclerView;
    private Channel currentChannel;
    /**
     * Only when true does onBindViewHolder highlight the card equal to currentChannel and toggle
     * the other cards' blocks; set by setIfChannelSelectionNeeded or the three-argument
     * setChannels.
     */
    private boolean isNeedSelection;

    /**
     * Opens the play screen and notifies the listener, each only if set, with the channel looked
     * up from the tapped view.
     */
    private View.OnClickListener onTVClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (screenLauncher != null) screenLauncher.showTVPlayScreen(findChannelByView(view));
            if (channelClickListener != null) {
                channelClickListener.onChannelClick(findChannelByView(view));
            }
        }
    };

    /**
     * Attached once per holder in its constructor, so the channel is found from the clicked view
     * instead of being bound per position.
     */
    private final View.OnClickListener epgButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (channelClickListener != null) {
                channelClickListener.onChannelEpgBtnClickListener(findChannelByView(view));
            }
        }
    };

    private final View.OnClickListener catchupBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (channelClickListener != null) {
                channelClickListener.onChannelCatchUpClickListener(findChannelByView(view));
            }
        }
    };

    /**
     * Source of the item count, of binding and of lookups by position or channel number;
     * setChannels, addMediaData and setSearch change it and then rebind every item.
     */
    private ChannelStorage internalStorage = new ChannelStorage();

    public void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    public void setChannelClickListener(ChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // findChannelByView needs this reference to map a clicked child back to its holder.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public TVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_list_item, parent, false);
        return new TVViewHolder(view);
    }

    public void setIfChannelSelectionNeeded() {
        isNeedSelection = true;
    }

    @Override
    public void onBindViewHolder(@android.support.annotation.NonNull TVViewHolder holder, int position) {
        // A null channel only clears the info view; no click listener or guide state is set for
        // it.
        Channel channel = internalStorage.getChannel(position);
        Context context = holder.itemView.getContext();
        if (channel != null) {
            if (isNeedSelection) {
                // Highlighted card: in landscape the channel info is hidden, and below Lollipop
                // the whole card too; in portrait the manage block is shown if the layout has one.
                if (channel.equals(currentChannel)) {
                    ((SelectableCardView) holder.itemView).switchOfBackground(true);
                    ((SelectableCardView) holder.itemView).switchRelatedVideoHeaderTextBlock(true);
                    if (UtilsMobile.isLandscapeOrientation(context)) {
                        Log.d("TVAdapter", "onBindViewHolder LandscapeOrientation");
                        holder.tvChannelInfo.setVisibility(View.GONE);
                        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
                            holder.itemView.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.tvManagerBlock != null) {
                            holder.tvManagerBlock.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ((SelectableCardView) holder.itemView).switchOfBackground(false);
                    ((SelectableCardView) holder.itemView).switchRelatedVideoHeaderTextBlock(false);
                    // Every other card undoes the highlight, because a recycled holder may still
                    // carry it from the selected channel.
                    holder.tvChannelInfo.setVisibility(View.VISIBLE);
                    if (holder.tvManagerBlock != null) {
                        holder.tvManagerBlock.setVisibility(View.GONE);
                    }
                    if (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT) {
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The cast holds since the storage returns TVChannel, as getChannelByAdapterPosition
            // shows.
            holder.tvChannelInfo.setChannel((TVChannel) channel);
            holder.itemView.setOnClickListener(onTVClickListener);

            // The guide button is disabled for channels whose EPG cannot be shown.
            holder.disableAllProgramGuide(!UtilsMobile.canShowEpgForChannel(channel));
        } else {
            holder.tvChannelInfo.setChannel(null);
        }
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int itemPosition) {
        return internalStorage.getChannel(itemPosition);
    }

    @Override
    public int positionToPage(int childAdapterPositionStart) {
        // Integer division: positions 0 to 14 give page 0, 15 to 29 page 1.
        return childAdapterPositionStart / CHANNEL_ITEMS_ON_PAGE;
    }

    @Override
    public void addMediaData(ChannelContainer data) {
        // A null container is ignored; otherwise its channel map goes to updateChannels and all
        // items are rebound.
        if (data != null) {
            Log.d("Keeper", " addMediaData " + data.getChannelsMap().size());
            internalStorage.updateChannels(data.getChannelsMap());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return internalStorage.getChannelsSize();
    }

    /**
     * Leaves the selection state as it is; TVFragment calls it with freshly loaded channels.
     */
    void setChannels(List<TVChannel> channels) {
        internalStorage.setChannels(channels);
        notifyDataSetChanged();
    }

    /**
     * Selection state is set before the list so the rebind started by setChannels already uses it.
     */
    public void setChannels(List<TVChannel> channels, TVChannel currentChannel, boolean isNeedSelection) {
        this.isNeedSelection = isNeedSelection;
        this.currentChannel = currentChannel;
        setChannels(channels);
    }

    public void setSearch(String search) {
        // An empty query becomes null, so "" and null reach the storage the same way.
        if (search != null && search.isEmpty()) {
            search = null;
        }
        internalStorage.setFilter(search);
        notifyDataSetChanged();
    }

    private TVChannel findChannelByView(View view) {
        TVChannel channel = null;
        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if (viewHolder != null) {
            // The holder's layout position is used as the index into storage.
            int pos = viewHolder.getLayoutPosition();
            channel = getChannelByAdapterPosition(pos);
        }
        return channel;
    }

    /**
     * Looks the typed text up as a channel number; true only when a channel was found and a
     * launcher is set, after its play screen is opened.
     */
    public boolean gotoChannel(String gotoText) {
        boolean result = false;
        TVChannel tvChannel = internalStorage.getChannelByNumber(gotoText);
        if (tvChannel != null && screenLauncher != null) {
            screenLauncher.showTVPlayScreen(tvChannel);
            result = true;
        }
        return result;
    }

    /**
     * The manage block and both buttons are null-checked, so item layouts without them still bind.
     */
    class TVViewHolder extends RecyclerView.ViewHolder {
        final TVChannelInfo tvChannelInfo;
        final View tvManagerBlock;
        private final View tvBlockEpgButton;

        TVViewHolder(View itemView) {
            super(itemView);
            tvChannelInfo = itemView.findViewById(R.id.tv_channel_info);
            tvManagerBlock = itemView.findViewById(R.id.tv_item_manage_block);

            tvBlockEpgButton = itemView.findViewById(R.id.tv_block_all_epg_btn);
            if (tvBlockEpgButton != null) tvBlockEpgButton.setOnClickListener(epgButtonClickListener);

            View tvBlockCatchUpButton = itemView.findViewById(R.id.tv_block_all_catch_up_btn);
            if (tvBlockCatchUpButton != null) tvBlockCatchUpButton.setOnClickListener(catchupBtnClickListener);
        }

        /**
         * Only the guide button is enabled or disabled; the catch-up button keeps its state.
         */
        void disableAllProgramGuide(boolean disable) {
            if (tvBlockEpgButton != null) {
                UtilsCore.disableOrEnableView(disable, tvBlockEpgButton);
            }
        }
    }

    /**
     * One callback per tap target; each gets the channel found from the view, which may be null.
     */
    public interface ChannelClickListener {
        void onChannelClick(TVChannel channel);

        void onChannelEpgBtnClickListener(TVChannel channel);

        void onChannelCatchUpClickListener(TVChannel channel);
    }
}
