/*
 * Holds the recordings of one day for a RecyclerView in CatchupHelper's natural order, showing
 * each row as time and name. The recording being played is tracked apart from the selected one: a
 * row is marked activated when its recording equals playedCatchUpVideo, and changing that redraws
 * every row. Selection and clicks come from CatchUpAbsAdapter. getSelectedVideo and
 * getVideoPosition map between positions and recordings.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recordings of the chosen day, in time order; the one played last is marked (activated).
 */
class CatchUpVideoAdapter extends CatchUpAbsAdapter<CatchUpVideoAdapter.ViewHolder> {

    private final List<CatchupHelper> videoList = new ArrayList<>();
    private final Context context;
    /**
     * Null when nothing is played. If it is not in the list, no row is marked.
     */
    @Nullable
    private CatchupHelper playedCatchUpVideo;

    CatchUpVideoAdapter(Context context, View.OnClickListener onVideoSelected) {
        super(onVideoSelected);
        this.context = context;
    }

    /**
     * A null list empties the rows. Otherwise a sorted copy replaces them. Either way the
     * selection goes back to position 0.
     */
    void setVideos(@Nullable List<CatchupHelper> videos) {
        videoList.clear();
        if (videos != null) {
            videoList.addAll(videos);
            Collections.sort(videoList);
        }
        setRestoredPosition(0);
        notifyDataSetChanged();
    }

    @Override
    void clear() {
        videoList.clear();
        super.clear();
    }

    int getVideoPosition(CatchupHelper video) {
        // Matched by CatchupHelper.equals; gives -1 when absent.
        return videoList.indexOf(video);
    }

    void setPlayedCatchUpVideo(@Nullable CatchupHelper playedCatchUpVideo) {
        this.playedCatchUpVideo = playedCatchUpVideo;
        // A full refresh clears the mark on the old row and sets it on the new one.
        notifyDataSetChanged();
    }

    @Nullable
    CatchupHelper getSelectedVideo() {
        int position = getSelectedPosition();
        // No selection, or a position past the end, gives null.
        return position >= 0 && position < videoList.size() ? videoList.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_catch_up_video_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CatchupHelper video = videoList.get(position);
        holder.timeTv.setText(DateFormatUtils.formCatchUpTimeString(context.getApplicationContext(), video));
        holder.nameTv.setText(video.getName());
        // Set on every bind, so a recycled row never keeps an earlier mark.
        holder.itemView.setActivated(video.equals(playedCatchUpVideo));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTv;
        final TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.catch_up_video_item_time);
            nameTv = (TextView) itemView.findViewById(R.id.catch_up_video_item_name);
        }
    }
}
