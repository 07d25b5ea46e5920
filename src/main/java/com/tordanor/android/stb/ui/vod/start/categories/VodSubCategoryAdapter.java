/*
 * Supplies the rows of the subcategory popup list. It keeps its own list of Category items and
 * binds each item's name into a row's TextView, reusing inflated rows through a ViewHolder stored
 * in the row's tag.
 */
package com.tordanor.android.stb.ui.vod.start.categories;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

public class VodSubCategoryAdapter extends BaseAdapter {

    private final List<Category> subCategoriesList = new ArrayList<>();
    private final Context context;

    protected VodSubCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole contents. A null or empty argument leaves the adapter empty; otherwise
     * the elements are copied into this adapter's own list. The list view is always notified
     * afterwards.
     */
    public void setSubCategoriesList(List<Category> subCategories) {
        subCategoriesList.clear();
        if (subCategories == null || subCategories.isEmpty()) {
            subCategoriesList.clear();
        } else {
            subCategoriesList.addAll(subCategories);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subCategoriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return subCategoriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the category id, not the position.
        return subCategoriesList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The context given to the constructor must be an Activity, or this cast fails when
            // the first row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(getItemLayout(), viewGroup, false);

            holder = new ViewHolder();

            // Caching the TextView in the tag lets recycled rows skip findViewById.
            holder.textView = (TextView) view.findViewById(R.id.vod_sub_categories_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Category category = subCategoriesList.get(position);

        holder.textView.setText(category.getName());

        return view;
    }

    protected int getItemLayout() {
        return R.layout.stb_vod_subcategory_item;
    }

    class ViewHolder {
        TextView textView;
    }
}
