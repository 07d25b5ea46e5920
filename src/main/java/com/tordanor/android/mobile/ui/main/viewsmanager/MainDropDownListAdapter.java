/*
 * Shows filter items as one-line rows and reports the tapped row's item to one optional listener.
 * Each bound row carries its item as a view tag. One shared click listener, attached once per view
 * holder, reads that tag back. A recycled view therefore reports the item it was last bound to.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the main screen's drop down list (the filter the user opened): a click reports the item.
 */
public class MainDropDownListAdapter extends RecyclerView.Adapter<MainDropDownListAdapter.DropDownItemViewHolder> {

    /**
     * The adapter's own list: setItemList copies into it, so later changes to the caller's list
     * don't show until it is set again.
     */
    private final List<FilterItem> items = new ArrayList<>();
    @Nullable
    private OnItemClickListener onItemClickListener;

    /**
     * A null list empties the adapter. notifyDataSetChanged redraws every row either way.
     */
    public void setItemList(@Nullable List<? extends FilterItem> itemList) {
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public DropDownItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new DropDownItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DropDownItemViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.itemName.setText(item.getItemName());
        // The click listener reads this tag, so it is reset on every bind of a recycled view.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared by all rows. Clicks made before a listener is set, or on a view without a FilterItem
     * tag, are dropped.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null && v.getTag() instanceof FilterItem) {
                onItemClickListener.onItemClick((FilterItem) v.getTag());
            }
        }
    };

    class DropDownItemViewHolder extends RecyclerView.ViewHolder {
        final TextView itemName;

        DropDownItemViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FilterItem item);
    }
}
