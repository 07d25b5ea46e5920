/*
 * Shows a list of programmes as single-line, focusable text items and keeps two separate marks
 * over it: the selected position, which follows focus, and the chosen position, which is the item
 * being played. setNewProgrammeType replaces the list and drops any mark that now points past its
 * end. changeSelected sets the selected flag directly on views, while choseCatchups and
 * onLiveWasSelected move the chosen mark and redraw only the rows involved. onBindViewHolder
 * reapplies both marks as the selected and activated states, so reused views show them correctly.
 * A click on an item goes through choseCatchups, which tells the listener.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.old;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.stb.ui.tv.channelinfo.view.TVChannelInfoDLRItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The catch-up and live programme row of the old channel info: the focused item is selected,
 * the chosen (playing) one is activated; choosing an item tells the listener.
 */
public class TVChannelInfoCatchUpEpgAdapterOld extends RecyclerView.Adapter<TVChannelInfoCatchUpEpgAdapterOld.ProgrammeViewHolder> {

    /**
     * The adapter's own list; the elements of a new list are copied into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    private final List<ProgrammeType> programmeTypes = new ArrayList<>();
    private int latestSelectedPosition = RecyclerView.NO_POSITION;
    private int latestChosePosition = RecyclerView.NO_POSITION;
    @Nullable
    private View selectedView;
    @Nullable
    private ProgrammeTypeChoseListener programmeTypeChoseListener;

    public interface ProgrammeTypeChoseListener {
        void onProgrammeTypeChoose(@Nullable ProgrammeType programmeType);
    }

    public void setProgrammeTypeChoseListener(@Nullable ProgrammeTypeChoseListener programmeTypeChoseListener) {
        this.programmeTypeChoseListener = programmeTypeChoseListener;
    }

    public void setNewProgrammeType(@Nullable List<ProgrammeType> newProgrammeTypes) {
        programmeTypes.clear();
        if (newProgrammeTypes != null) {
            programmeTypes.addAll(newProgrammeTypes);
        }
        // A kept mark must stay inside the new list. For example, a chosen position of 5 with a
        // new list of 3 items becomes NO_POSITION, while a chosen position of 2 is kept even if it
        // now names a different programme.
        if (latestChosePosition >= programmeTypes.size()) {
            latestChosePosition = RecyclerView.NO_POSITION;
        }
        if (latestSelectedPosition >= programmeTypes.size()) {
            latestSelectedPosition = RecyclerView.NO_POSITION;
        }
        notifyDataSetChanged();
    }

    /**
     * The focus moved onto the item.
     */
    public void changeSelected(int position, View itemView) {
        // The flag is switched on the views themselves instead of rebinding them; the position is
        // also stored so that a later bind of the row keeps the flag.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        latestSelectedPosition = position;
        selectedView = itemView;
        if (itemView != null) {
            itemView.setSelected(true);
        }
    }

    /**
     * Plays the item at the position.
     */
    public void choseCatchups(int position) {
        // Positions outside the list are ignored, so neither the chosen mark nor the listener
        // changes.
        if (position < 0 || position >= programmeTypes.size()) {
            return;
        }
        int old = latestChosePosition;
        latestChosePosition = position;
        // Both the old row and the new row are redrawn so the activated state moves. Choosing the
        // same row again still redraws it and calls the listener again.
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        if (programmeTypeChoseListener != null) {
            programmeTypeChoseListener.onProgrammeTypeChoose(programmeTypes.get(position));
        }
    }

    /**
     * The live channel plays again: no item is chosen.
     */
    public void onLiveWasSelected() {
        // This only clears the chosen mark and redraws that row; the listener is not called.
        int old = latestChosePosition;
        latestChosePosition = RecyclerView.NO_POSITION;
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
    }

    public int getLatestChosePosition() {
        return latestChosePosition;
    }

    public int getLatestSelectedPosition() {
        return latestSelectedPosition;
    }

    @NonNull
    @Override
    public ProgrammeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TVChannelInfoDLRItem item = new TVChannelInfoDLRItem(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setSingleLine(true);
        item.setFocusable(true);
        item.setFocusableInTouchMode(true);
        return new ProgrammeViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgrammeViewHolder holder, int position) {
        holder.item.setProgrammeType(holder.item.getContext(), programmeTypes.get(position));
        holder.item.setActivated(position == latestChosePosition);
        holder.item.setSelected(position == latestSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return programmeTypes.size();
    }

    class ProgrammeViewHolder extends RecyclerView.ViewHolder {
        final TVChannelInfoDLRItem item;

        ProgrammeViewHolder(TVChannelInfoDLRItem itemView) {
            super(itemView);
            item = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is NO_POSITION while the row is being removed or the
                    // data is reset, so a click at that moment does nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        choseCatchups(position);
                    }
                }
            });
        }
    }
}
