/*
 * Lists VOD categories in a RecyclerView. The category list, the selected index and getCategory
 * are kept in AbsCategoriesAdapter. setVodList refills the list and rebinds all rows, and each
 * bind sets the name and marks the row selected when its position equals the base class's selected
 * index.
 */
package com.tordanor.android.stb16.ui.vod.start.categories;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesAdapter;

import java.util.List;

/**
 * The VOD categories ("All" first); the selected one is highlighted.
 */
public class VodCategoriesAdapter extends AbsCategoriesAdapter<VodCategoriesAdapter.ViewHolder> {

    public VodCategoriesAdapter(Context context) {
        super(context);
    }

    /**
     * The base class's resetCategories runs first, then the given categories are appended after
     * whatever it keeps in categories.
     */
    public void setVodList(List<Category> categoryList) {
        resetCategories();
        categories.addAll(categoryList);
        notifyDataSetChanged();
    }

    @LayoutRes
    protected int getItemLayout() {
        return R.layout.stb16_vod_categories_item;
    }

    /**
     * Row views look up their name view with this id, so a subclass that changes the item layout
     * must keep this id in it or override this too.
     */
    @IdRes
    protected int getItemNameId() {
        return R.id.vod_categories_item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = getCategory(position);
        if (category != null) {
            holder.nameTv.setText(category.getName());
        }
        holder.nameTv.setSelected(position == getSelectedIndex());
    }

    public class ViewHolder extends AbsCategoriesAdapter.ViewHolder {
        final TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(getItemNameId());
        }
    }
}
