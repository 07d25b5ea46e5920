package com.tordanor.android.stb16.ui.vod.start.categories;

import android.content.Context;

import com.tordanor.android.stb16.R;

/**
 * The sub-categories of the old boxes' VOD screen: the boxes' one (stb VodSubCategoryAdapter), with the old boxes'
 * item layout.
 */
class VodSubCategoryAdapter extends com.tordanor.android.stb.ui.vod.start.categories.VodSubCategoryAdapter {

    VodSubCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.stb16_vod_subcategory_item;
    }
}
