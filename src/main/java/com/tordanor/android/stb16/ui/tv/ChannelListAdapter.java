/*
 * RecyclerView adapter for channel rows of any Channel type. It keeps its own copy of the list,
 * remembers the id of the playing channel to mark that row selected, and reports a row click to
 * the callback given at construction. Callers replace the list with setChannels and move the mark
 * with setPlayingChannelId; both redraw every row.
 */
package com.tordanor.android.stb16.ui.tv;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.stb16.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list of the TV and radio screens: number, logo and name of each channel; the playing one is
 * selected, a click chooses a channel.
 */
public class ChannelListAdapter<C extends Channel<?>> extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {

    public interface OnChannelClick<C> {
        void onChannelClick(C channel);
    }

    private final List<C> channels = new ArrayList<>();
    private final OnChannelClick<C> onChannelClick;
    /**
     * Until this is set, no row matches unless a channel has id -1.
     */
    private long playingChannelId = -1;

    public ChannelListAdapter(OnChannelClick<C> onChannelClick) {
        this.onChannelClick = onChannelClick;
    }

    /**
     * The items are copied into the adapter's own list; null leaves it empty.
     */
    public void setChannels(@Nullable List<C> newChannels) {
        channels.clear();
        if (newChannels != null) {
            channels.addAll(newChannels);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, not a copy, so callers see later setChannels changes.
     */
    public List<C> getChannels() {
        return channels;
    }

    public void setPlayingChannelId(long channelId) {
        playingChannelId = channelId;
        notifyDataSetChanged();
    }

    public int getPlayingPosition() {
        // Linear scan that returns the first row with the playing id, or NO_POSITION when none
        // matches.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == playingChannelId) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_tv_channel_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final C channel = channels.get(position);
        // Numbers are shown only for the Default order type; other orders leave the cell blank.
        holder.numberTv.setText(channel.getOrderType() == OrderType.Default ? String.valueOf(channel.getChannelNumber()) : "");
        holder.nameTv.setText(channel.getName());
        if (channel.getSmallLogoUrl() != null) {
            holder.logoIv.setVisibility(View.VISIBLE);
            Picasso.with(holder.itemView.getContext()).load(channel.getSmallLogoUrl()).into(holder.logoIv);
        } else {
            // INVISIBLE keeps the logo's space so names stay aligned, and clearing the image stops
            // a recycled row from showing a previous channel's logo.
            holder.logoIv.setVisibility(View.INVISIBLE);
            holder.logoIv.setImageDrawable(null);
        }
        holder.itemView.setSelected(channel.getId() == playingChannelId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this bind's channel; rebinding the row replaces it.
                onChannelClick.onChannelClick(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView numberTv;
        final ImageView logoIv;
        final TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            numberTv = (TextView) itemView.findViewById(R.id.tv_channel_item_number);
            logoIv = (ImageView) itemView.findViewById(R.id.tv_channel_item_logo);
            nameTv = (TextView) itemView.findViewById(R.id.tv_channel_item_name);
        }
    }
}
