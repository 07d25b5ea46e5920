package com.tordanor.android.stb16.ui.vod.start.categories;

import android.content.Context;

import com.tordanor.android.stb16.R;

/**
 * The VOD categories of the phone screen: a vertical list beside the grid.
 */
public class VodCategoriesPhoneAdapter extends VodCategoriesAdapter {

    public VodCategoriesPhoneAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.stb16_vod_categories_phone_item;
    }
}
