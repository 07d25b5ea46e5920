package com.tordanor.android.stb16.ui.common.categories;

import android.content.Context;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;

/**
 * The categories list of the old boxes' screens: the boxes' one (stb AbsCategoriesAdapter), with the old boxes'
 * name of the category of all and the position of a category open to their screens.
 */
public abstract class AbsCategoriesAdapter<T extends AbsCategoriesAdapter.ViewHolder>
        extends com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter<T> {

    public AbsCategoriesAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setDefaultCategoryName(Context context) {
        categoryAllName = context.getString(R.string.stb16_vod_categories_default_all_radio);
    }

    public int findPositionByCategory(Category finding) {
        return categories.indexOf(finding);
    }
}
