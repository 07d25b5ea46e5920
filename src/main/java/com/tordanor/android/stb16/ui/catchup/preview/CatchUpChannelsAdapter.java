/*
 * Shows a list of channels, each with its name and a small logo that Picasso loads into the
 * ViewHolder, which acts as its own image target. Besides binding rows, it looks channels up by
 * selected position, by equality and by id, and can move focus to the selected row. Selection
 * handling comes from CatchUpAbsAdapter.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.stb16.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

@Deprecated
class CatchUpChannelsAdapter extends CatchUpAbsAdapter<CatchUpChannelsAdapter.ViewHolder> {

    private final List<TVChannel> channelList;
    private final Context context;

    CatchUpChannelsAdapter(Context context, View.OnClickListener onChannelSelected) {
        super(onChannelSelected);
        this.context = context;
        this.channelList = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Copies the given channels into this adapter's own list and resets selection to the first row
     * before rebinding.
     */
    public void setChannels(List<TVChannel> channels) {
        this.channelList.clear();
        this.channelList.addAll(channels);
        setRestoredPosition(0);
        notifyDataSetChanged();
    }

    @Nullable
    TVChannel getSelectedChannel() {
        TVChannel channel = null;
        // If the list shrank below the stored selection, the last channel is used: size 3 with
        // selection 5 gives index 2; an empty list gives null.
        if (channelList.size() > getSelectedPosition()) {
            channel = channelList.get(getSelectedPosition());
        } else if (channelList.size() > 0) {
            channel = channelList.get(channelList.size() - 1);
        }
        return channel;
    }

    /**
     * Matches with equals; -1 when the channel is not in the list.
     */
    int getChannelPosition(TVChannel chanel) {
        return channelList.indexOf(chanel);
    }

    @Nullable
    TVChannel getChannelById(long selectedChannelId) {
        for (TVChannel channel : channelList) {
            if (channel.getId() == selectedChannelId) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and null entries both yield -1.
        if (position < channelList.size() && position >= 0) {
            TVChannel channel = channelList.get(position);
            if (channel != null) {
                return channel.getId();
            }
        }
        return -1;
    }

    void focusOnSelectedChannel(RecyclerView recyclerView) {
        // The selected row must already be laid out; otherwise the holder is null and focus does
        // not move.
        CatchUpChannelsAdapter.ViewHolder selectedChannelViewHolder = (CatchUpChannelsAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(getSelectedPosition());
        if (selectedChannelViewHolder != null && selectedChannelViewHolder.itemView != null) {
            selectedChannelViewHolder.itemView.requestFocus();
        }
    }

    @Override
    public CatchUpChannelsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stb16_catch_up_channel_item, parent, false);
        return new CatchUpChannelsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CatchUpChannelsAdapter.ViewHolder holder, int position) {
        // Applies selection and the click listener before filling in the channel data.
        super.onBindViewHolder(holder, position);
        TVChannel channel = channelList.get(position);
        holder.channelTextView.setText(channel.getName());
        String logoUrl = channel.getSmallLogoUrl();

        // A null URL hides the image; a recycled row shows it again only when a later load
        // succeeds in onBitmapLoaded.
        if (logoUrl != null) {
            Picasso.with(context).load(logoUrl).into(holder);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    /**
     * Serves as Picasso's Target, so a logo load shows or hides imageView in this row depending on
     * its result.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements Target {
        final TextView channelTextView;
        final ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            channelTextView = itemView.findViewById(R.id.catch_up_channel_item_tv);
            imageView = itemView.findViewById(R.id.catch_up_channel_item_img);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            imageView.setVisibility(View.GONE);
        }

        /**
         * No placeholder is set, so a recycled row keeps its previous image until the new load
         * finishes.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
