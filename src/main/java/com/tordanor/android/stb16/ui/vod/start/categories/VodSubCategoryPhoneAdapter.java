/*
 * Lists the sub-categories of one parent category in a RecyclerView and tracks which row is
 * selected. setSubCategoriesList swaps the list only when the parent id changes, and then clears
 * the selection. setSelectedCategoryPosition moves the highlight by rebinding just the old and new
 * rows. Row clicks go, with their adapter position, to the listener from setItemClickListener.
 */
package com.tordanor.android.stb16.ui.vod.start.categories;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-categories of the chosen VOD category on the phone screen (a list in the sub-categories container).
 */
class VodSubCategoryPhoneAdapter extends RecyclerView.Adapter<VodSubCategoryPhoneAdapter.ViewHolder> {

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<Category> subCategoriesList = new ArrayList<>();
    /**
     * -1 means no parent yet, so a first call with parent id -1 changes nothing and returns false.
     */
    private long currentParentCategoryId = -1L;
    private int selectedCategoryPosition = RecyclerView.NO_POSITION;
    @Nullable
    private OnItemClickListener itemClickListener;

    void setItemClickListener(@Nullable OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * @return true when the list changed (another parent category)
     */
    boolean setSubCategoriesList(@Nullable List<Category> subCategories, long parentCategoryId) {
        // Only the parent id is compared: called with parent 5 twice, the second call returns
        // false and keeps the first list even if the new list differs.
        if (parentCategoryId == currentParentCategoryId) {
            return false;
        }
        currentParentCategoryId = parentCategoryId;
        subCategoriesList.clear();
        if (subCategories != null) {
            subCategoriesList.addAll(subCategories);
        }
        // The old selected position would point into the old list, so it is dropped.
        selectedCategoryPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
        return true;
    }

    long getCurrentParentCategoryId() {
        return currentParentCategoryId;
    }

    int getSelectedCategoryPosition() {
        return selectedCategoryPosition;
    }

    void setSelectedCategoryPosition(int position) {
        int oldPosition = selectedCategoryPosition;
        selectedCategoryPosition = position;
        // Only the rows that lost or gained the highlight are rebound, and NO_POSITION on either
        // side skips that notify. For example, going from none to 2 rebinds only row 2.
        if (oldPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldPosition);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    @Nullable
    Category getCategory(int position) {
        // Out-of-range positions, NO_POSITION included, give null instead of throwing.
        return position >= 0 && position < subCategoriesList.size() ? subCategoriesList.get(position) : null;
    }

    int getCategoryPosition(Category category) {
        for (int i = 0; i < subCategoriesList.size(); i++) {
            // Rows match by id, not by object, and the first match wins.
            if (subCategoriesList.get(i).getId() == category.getId()) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_vod_subcategory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(subCategoriesList.get(position).getName());
        holder.textView.setSelected(position == selectedCategoryPosition);
    }

    @Override
    public int getItemCount() {
        return subCategoriesList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.vod_sub_categories_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION for a row that is being removed or not
                    // yet laid out, so such clicks are dropped; the listener is read at each
                    // click.
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
