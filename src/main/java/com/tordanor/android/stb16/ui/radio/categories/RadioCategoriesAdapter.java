/*
 * Binds a list of categories to rows that each show the category name, highlighting the row whose
 * position equals the adapter's selected index. The label for the catch-all category comes from a
 * radio-specific string resource. setCategoriesList replaces the whole contents and redraws every
 * row.
 */
package com.tordanor.android.stb16.ui.radio.categories;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesAdapter;

import java.util.List;

public class RadioCategoriesAdapter extends AbsCategoriesAdapter<RadioCategoriesAdapter.ViewHolder> {
    public RadioCategoriesAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setDefaultCategoryName(Context context) {
        // Writes the radio-specific label into the inherited categoryAllName field rather than
        // returning it.
        categoryAllName = context.getString(R.string.stb16_vod_categories_default_all_radio);
    }

    @Override
    public RadioCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_radio_categories_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RadioCategoriesAdapter.ViewHolder holder, int position) {
        Category category = getCategory(position);
        if (category != null) {
            // setText is skipped when the shown name already matches, so rebinding the same
            // category after a selection change leaves the text untouched.
            if (!category.getName().equals(holder.nameTv.getText())) {
                holder.nameTv.setText(category.getName());
            }
        }
        // For example, position 3 with selected index 3 gives true, and every other position gives
        // false.
        boolean isSelected = (position == getSelectedIndex()) ? true : false;
        Log.d("Cat", "position " + position + " name " + (category != null ? category.getName() : null)
                + " isSelected " + isSelected);

        // Selection is set even when the category is null, so a recycled row does not keep an
        // earlier highlight.
        holder.nameTv.setSelected(isSelected);
    }

    public void setCategoriesList(List<Category> categoryList) {
        // Clearing first makes the new list replace the previous categories instead of being
        // appended to them.
        resetCategories();
        categories.addAll(categoryList);
        // A full refresh is used because every position may now hold a different category.
        notifyDataSetChanged();
    }

    public class ViewHolder extends AbsCategoriesAdapter.ViewHolder {
        final TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.radio_categories_item);
        }
    }
}
