/*
 * Feeds a RecyclerView a fixed list of 100000 rows, each a one-line platform list item. No data is
 * stored: every row's text is built at bind time from its adapter position alone.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** VODExperimentalFragment's list: numbered rows, as stb16's ExperimentalPageAdapter lays out its experiment. */
class VodExperAdapter extends RecyclerView.Adapter<VodExperAdapter.Holder> {

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The text comes only from the position, so position 5 reads "Vod 5" whichever holder is
        // recycled into it.
        holder.textView.setText("Vod " + position);
    }

    @Override
    public int getItemCount() {
        return 100000;
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView textView;

        Holder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
