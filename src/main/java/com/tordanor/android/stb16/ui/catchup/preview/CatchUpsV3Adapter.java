/*
 * Lists catch-ups for a RecyclerView, one row per channel, in the given order, showing the channel
 * name and a logo loaded by Picasso. Each ViewHolder is its own Picasso Target: it shows the logo
 * when loaded and hides the image view on failure or when there is no logo URL. Selection and
 * clicks come from CatchUpAbsAdapter. The lookups by position, object and id, plus
 * focusOnSelectedChannel, map between rows and catch-ups and move focus to the selected row.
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

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.stb16.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * The catch-ups (api v3) of the catch-up screen: one row a channel, name and logo.
 */
class CatchUpsV3Adapter extends CatchUpAbsAdapter<CatchUpsV3Adapter.ViewHolder> {

    private final List<CatchUp> catchUpList = new ArrayList<>();
    private final Context context;

    CatchUpsV3Adapter(Context context, View.OnClickListener onCatchUpSelected) {
        super(onCatchUpSelected);
        this.context = context;
    }

    /**
     * catchUps must not be null. Rows keep its order, and the selection returns to position 0.
     */
    void setChannels(List<CatchUp> catchUps) {
        catchUpList.clear();
        catchUpList.addAll(catchUps);
        setRestoredPosition(0);
        notifyDataSetChanged();
    }

    @Nullable
    CatchUp getSelectedCatchup() {
        // A selected position at or past the end falls back to the last catch-up. For example,
        // position 5 with 3 rows gives the third.
        CatchUp catchUp = null;
        if (catchUpList.size() > getSelectedPosition()) {
            catchUp = catchUpList.get(getSelectedPosition());
        } else if (catchUpList.size() > 0) {
            catchUp = catchUpList.get(catchUpList.size() - 1);
        }
        return catchUp;
    }

    int getCatchupPosition(CatchUp catchUp) {
        // Matched by CatchUp.equals; gives -1 when absent.
        return catchUpList.indexOf(catchUp);
    }

    @Nullable
    CatchUp getCatchUpById(long catchUpId) {
        // Linear search by id; the first match wins, and no match gives null.
        for (CatchUp catchUp : catchUpList) {
            if (catchUp.getId() == catchUpId) {
                return catchUp;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the catch-up ids. A position outside the list gives -1, the same value as
        // RecyclerView.NO_ID.
        if (position >= 0 && position < catchUpList.size()) {
            return catchUpList.get(position).getId();
        }
        return -1;
    }

    void focusOnSelectedChannel(RecyclerView recyclerView) {
        // Only a row that is currently laid out has a ViewHolder, so an off-screen selection gets
        // no focus.
        RecyclerView.ViewHolder selectedViewHolder = recyclerView.findViewHolderForAdapterPosition(getSelectedPosition());
        if (selectedViewHolder != null) {
            selectedViewHolder.itemView.requestFocus();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_catch_up_channel_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CatchUp catchUp = catchUpList.get(position);
        // The TV channel is preferred over the simple catch-ups channel. With neither, the name is
        // empty and the logo hidden.
        Channel channel = catchUp.getTVChannel() != null ? catchUp.getTVChannel() : catchUp.getSimpleCatchUpsChannel();
        holder.channelTextView.setText(channel != null ? channel.getName() : "");
        String logoUrl = channel != null ? channel.getSmallLogoUrl() : null;
        if (logoUrl != null) {
            // Loading into the holder lets the load result decide whether the image view is shown.
            Picasso.with(context).load(logoUrl).into(holder);
        } else {
            // Hidden explicitly, because a recycled holder may still show an earlier channel's
            // logo.
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return catchUpList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements Target {
        final TextView channelTextView;
        final ImageView imageView;

        ViewHolder(View itemView) {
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
            // A failed load hides the image view instead of showing an error image.
            imageView.setVisibility(View.GONE);
        }

        /**
         * Nothing changes while loading, so the view keeps its previous bitmap and visibility
         * until the result arrives.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
