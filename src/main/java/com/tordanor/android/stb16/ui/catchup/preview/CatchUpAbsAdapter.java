/*
 * Base adapter that tracks one selected position and pushes the selected state straight into item
 * views already on screen, so a selection change need not rebind every row. Each bound item gets
 * the same click listener.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

abstract class CatchUpAbsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Set only in onAttachedToRecyclerView; setSelectedPosition needs the adapter attached first,
     * or this is null.
     */
    private RecyclerView recyclerView;
    private final View.OnClickListener onSelected;
    private int selectedPosition = 0;

    CatchUpAbsAdapter(final View.OnClickListener onSelected) {
        super();
        this.onSelected = onSelected;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    void clear() {
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Stores the position without touching views; callers follow it with notifyDataSetChanged so
     * binding applies it.
     */
    void setRestoredPosition(int position) {
        this.selectedPosition = position;
    }

    void setSelectedPosition(int newSelectedPosition) {
        int oldPosition = selectedPosition;
        selectedPosition = newSelectedPosition;

        // Returns null for rows not laid out; those rows pick up their state in onBindViewHolder
        // when bound.
        RecyclerView.ViewHolder viewOld = recyclerView.findViewHolderForAdapterPosition(oldPosition);
        Log.d("POSITION", "" + newSelectedPosition + " viewOld " + viewOld + " oldPosition "  + oldPosition + " isSelected " + (viewOld != null ? viewOld.itemView.isSelected() : "null") + " ");
        if (viewOld != null) {
            forceSelection(viewOld.itemView, false);
        }

        RecyclerView.ViewHolder viewNew = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (viewNew != null) {
            forceSelection(viewNew.itemView, true);
        }

        // Only the old row is rebound, which re-applies false through onBindViewHolder; the new
        // row was already set above.
        notifyItemChanged(oldPosition);
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    // Flips the state first so the final setSelected always triggers a state change
    private void forceSelection(View view, boolean on) {
        if (on == view.isSelected()) {
            view.setSelected(!on);
        }

        view.setSelected(on);
    }

    /**
     * Subclasses call this first so selection and the click listener are applied to every bound
     * row.
     */
    @Override
    public void onBindViewHolder(T holder, int position) {
        if (position == selectedPosition) {
            forceSelection(holder.itemView, true);
        } else forceSelection(holder.itemView, false);
        holder.itemView.setOnClickListener(onSelected);
    }
}
