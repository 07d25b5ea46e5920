package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The VOD categories row; the "all" category comes first. Sub-categories are shown by VodCategoriesRecyclerView.
 * It is the old boxes' one (stb16 VodCategoriesAdapter), with the boxes' name of the category of all and item layout.
 */
public class VodCategoriesAdapter extends com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesAdapter {

    public VodCategoriesAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setDefaultCategoryName(Context context) {
        categoryAllName = context.getString(R.string.stb_tv_categories_all);
    }

    public void setCategoriesList(List<Category> categoryList) {
        setVodList(categoryList != null ? categoryList : new ArrayList<Category>());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.stb_category_item;
    }

    @Override
    protected int getItemNameId() {
        return R.id.stb_category_item_name;
    }
}
