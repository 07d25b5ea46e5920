/*
 * Feeds a list of categories into category rows inherited from AbsCategoriesAdapter and chooses
 * the category of a clicked row. Choosing first marks the row, then either hands the category to
 * the OnCategoryChosen listener or, when none is set, records it through setChooseCategory. The
 * row whose position equals getChosenIndex is drawn selected.
 */
package com.tordanor.android.stb.ui.tv.quickselection.categories;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;

import java.util.List;

/**
 * The TV categories column of the quick channel selection; the "all" category comes first.
 * A click chooses the category: its channels are loaded.
 */
public class TVCategoryAdapter extends AbsCategoriesAdapter<TVCategoryAdapter.ViewHolder> {

    @Nullable
    private TVQuickChannelSelection.OnCategoryChosen onCategoryChosen;

    public TVCategoryAdapter(Context context) {
        super(context);
    }

    public void setOnCategoryChosen(@Nullable TVQuickChannelSelection.OnCategoryChosen onCategoryChosen) {
        this.onCategoryChosen = onCategoryChosen;
    }

    /**
     * resetCategories runs before the append, so repeated calls replace the list rather than
     * accumulate it; a null list leaves whatever resetCategories keeps.
     */
    public void setCategoriesList(List<Category> categoryList) {
        resetCategories();
        if (categoryList != null) {
            categories.addAll(categoryList);
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses the category at the position.
     *
     * @return the chosen category, null if there is none at the position
     */
    @Nullable
    public Category choseCategory(int position) {
        // When getCategory yields null for the position, nothing is marked or reported and null is
        // returned.
        Category category = getCategory(position);
        if (category != null) {
            changeSelected(position);
            // The listener and setChooseCategory are alternatives: with a listener set,
            // setChooseCategory is not called.
            if (onCategoryChosen != null) {
                onCategoryChosen.onCategoryChosen(category);
            } else {
                setChooseCategory(category);
            }
        }
        return category;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = getCategory(position);
        if (category != null) {
            holder.nameTv.setText(category.getName());
        }
        // Selection is set on every bind, even when the category is null, so a recycled row never
        // keeps another row's selected state.
        holder.nameTv.setSelected(position == getChosenIndex());
    }

    public class ViewHolder extends AbsCategoriesAdapter.ViewHolder {
        final TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.stb_category_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or before layout; such
                    // clicks are dropped.
                    if (position != android.support.v7.widget.RecyclerView.NO_POSITION) {
                        choseCategory(position);
                    }
                }
            });
        }
    }
}
