/*
 * Serves a fixed 100000-row list in which each row inflates a group layout holding three
 * channel-item views. Each of the three gets a placeholder caption built from a label and the row
 * position, for example "Text 12 7" for the second view in row 7.
 */
package com.tordanor.android.stb16.ui.experiments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.tv.grid.TVChannelItemView;

class ExperimentalPageAdapter extends RecyclerView.Adapter<ExperimentalPageAdapter.Holder> {

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_tv_channel_item_group, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.textView11.channelCaptionTv.setText("Text 11 " + position);
        holder.textView12.channelCaptionTv.setText("Text 12 " + position);
        holder.textView13.channelCaptionTv.setText("Text 13 " + position);
    }

    @Override
    public int getItemCount() {
        // Fixed count with no backing data: every position from 0 to 99999 is bound from its index
        // alone.
        return 100000;
    }

    class Holder extends RecyclerView.ViewHolder {
        TVChannelItemView textView11;
        TVChannelItemView textView12;
        TVChannelItemView textView13;

        /**
         * The three wrappers are built once per holder from the group's child ids, so binding only
         * sets captions and never looks up views again.
         */
        Holder(View itemView) {
            super(itemView);
            textView11 = new TVChannelItemView(itemView.findViewById(R.id.tv_channel_item_group_1));
            textView12 = new TVChannelItemView(itemView.findViewById(R.id.tv_channel_item_group_2));
            textView13 = new TVChannelItemView(itemView.findViewById(R.id.tv_channel_item_group_3));
        }
    }
}
