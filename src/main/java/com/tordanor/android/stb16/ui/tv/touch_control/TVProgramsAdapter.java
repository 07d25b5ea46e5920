/*
 * Shows programmes in a RecyclerView, one row each with its time and title. setPrograms copies the
 * given entries into the adapter's own list and redraws all rows. Binding reads only that list, so
 * later changes to the caller's list appear only after setPrograms is called again.
 */
package com.tordanor.android.stb16.ui.tv.touch_control;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The programmes list of the TV touch control: time and title of each programme it is given.
 */
class TVProgramsAdapter extends RecyclerView.Adapter<TVProgramsAdapter.ViewHolder> {

    private final List<Programme> programs = new ArrayList<>();
    /**
     * Text shown as the title of a programme whose title is null.
     */
    private final String noneName;

    TVProgramsAdapter(String noneName) {
        this.noneName = noneName;
    }

    /**
     * A null argument empties the list, so the view shows no rows.
     */
    void setPrograms(@Nullable List<Programme> programmes) {
        programs.clear();
        if (programmes != null) {
            programs.addAll(programmes);
        }
        // The whole list may change, so every row is rebound rather than single items.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_tv_program_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Programme programme = programs.get(position);
        holder.timeTv.setText(DateFormatUtils.formProgrammeTimeString(holder.itemView.getContext().getApplicationContext(), programme));
        // A null title falls back to noneName; an empty title is shown as it is.
        holder.titleTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTv;
        final TextView titleTv;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.tv_program_item_time);
            titleTv = (TextView) itemView.findViewById(R.id.tv_program_item_title);
        }
    }
}
