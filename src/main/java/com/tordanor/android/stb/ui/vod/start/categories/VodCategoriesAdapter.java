package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;

import java.util.List;

/**
 * The VOD categories row; the "all" category comes first. Sub-categories are shown by VodCategoriesRecyclerView.
 */
public class VodCategoriesAdapter extends AbsCategoriesAdapter<VodCategoriesAdapter.ViewHolder> {

    public VodCategoriesAdapter(Context context) {
        super(context);
    }

    public void setCategoriesList(List<Category> categoryList) {
        resetCategories();
        if (categoryList != null) {
            categories.addAll(categoryList);
        }
        notifyDataSetChanged();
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
        holder.nameTv.setSelected(position == getSelectedIndex());
    }

    public class ViewHolder extends AbsCategoriesAdapter.ViewHolder {
        final TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.stb_category_item_name);
        }
    }
}
