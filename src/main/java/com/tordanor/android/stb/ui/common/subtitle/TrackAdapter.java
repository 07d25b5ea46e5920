/*
 * RecyclerView adapter that lists audio or subtitle tracks and marks the selected one with a check
 * icon. When a row is clicked, it moves the selection flag to the chosen track and reports the
 * choice to a TrackSelectionListener. For TEXT tracks, a non-empty list gets an extra first row
 * that stands for no track. getTrack maps adapter positions to list indices around that row, and a
 * null result means that row.
 */
package com.tordanor.android.stb.ui.common.subtitle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The audio or subtitle tracks of the playing video. The subtitle list starts with a "none" item that turns subtitles off.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    private final TrackType trackType;
    private final String noneName;
    /**
     * Holds the caller's Track objects rather than copies, so onItemChosen changes their selected
     * flag in place.
     */
    private final List<Track> tracks = new ArrayList<>();
    @Nullable
    private TrackSelectionListener trackSelectionListener;

    public TrackAdapter(TrackType trackType, Context context) {
        this.trackType = trackType;
        this.noneName = context.getString(R.string.none_elastic_resource);
    }

    public void setBaseAndListener(TrackSelectionListener trackSelectionListener) {
        this.trackSelectionListener = trackSelectionListener;
    }

    public void refreshTrackList(@Nullable List<Track> trackList) {
        tracks.clear();
        if (trackList != null) {
            tracks.addAll(trackList);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        tracks.clear();
        notifyDataSetChanged();
    }

    /**
     * The none row exists only for TEXT tracks, and only when there is at least one track to turn
     * off.
     */
    private boolean hasNoneItem() {
        return trackType == TrackType.TEXT && !tracks.isEmpty();
    }

    @Nullable
    private Track getTrack(int position) {
        // Example: three subtitle tracks give four rows, and position 2 maps to tracks.get(1). An
        // empty subtitle list shows no rows, and audio positions map directly.
        int index = hasNoneItem() ? position - 1 : position;
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    private boolean isAnyTrackSelected() {
        for (Track track : tracks) {
            if (track.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private static String getTrackName(Track track) {
        if (!TextUtils.isEmpty(track.getCaption())) {
            return track.getCaption();
        }
        String language = track.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            // A language code becomes its name in the device's default locale. If that name comes
            // back empty, the raw code is shown instead.
            String displayLanguage = new Locale(language).getDisplayLanguage();
            return TextUtils.isEmpty(displayLanguage) ? language : displayLanguage;
        }
        return "";
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_track_item, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        Track track = getTrack(position);
        boolean selected;
        if (track == null) {
            holder.name.setText(noneName);
            // The none row shows as selected when no track carries the selected flag.
            selected = !isAnyTrackSelected();
        } else {
            holder.name.setText(getTrackName(track));
            selected = track.isSelected();
        }
        holder.name.setSelected(selected);
        holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.ic_done_icon_24dp : 0, 0);
    }

    @Override
    public int getItemCount() {
        return hasNoneItem() ? tracks.size() + 1 : tracks.size();
    }

    private void onItemChosen(int position) {
        Track chosen = getTrack(position);
        for (Track track : tracks) {
            // Compares by reference, so exactly the chosen track ends up selected. For the none
            // row, chosen is null and every track is cleared.
            track.setSelected(track == chosen);
        }
        // Every row is rebound, because the old and new selected rows can be anywhere, including
        // the none row.
        notifyDataSetChanged();
        if (trackSelectionListener != null) {
            if (chosen == null) {
                trackSelectionListener.clearTrackSelection(trackType);
            } else {
                trackSelectionListener.trackSelected(chosen);
            }
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TrackViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.stb_track_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A click that arrives while the holder has no adapter position, such as
                    // during a data set change, is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemChosen(position);
                    }
                }
            });
        }
    }
}
