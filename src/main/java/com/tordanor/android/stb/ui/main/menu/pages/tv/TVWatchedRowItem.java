/*
 * Card view for one watched channel that adds a scaling channel logo image to the dimmable base
 * item. The logo view is found after inflation and exposed so the row presenter can load images
 * into it.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImage;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItemDim;

public class TVWatchedRowItem extends BaseRowItemDim {

    private ScaleFocusImage channelLogo;

    public TVWatchedRowItem(@NonNull Context context) {
        super(context);
        // Each constructor passes its own arguments on, using 0 for absent style values, so every
        // path builds the same children.
        this.initComponent(context, null, 0, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initComponent(context, attrs, 0, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initComponent(context, attrs, defStyleAttr, 0);
    }

    public TVWatchedRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        super.initComponent(context, attrs, defStyleAttr, defResAttr);
        // Inflated with this view as root, so the layout's children become children of this item;
        // the base class's setup runs first.
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_tv_item_layout, this);
        channelLogo = findViewById(R.id.main_page_tv_item_channel_logo);
    }

    public ScaleFocusImage getChannelLogo() {
        return channelLogo;
    }
}
