/*
 * A popular-VOD item view. On top of BaseRowItemDim's setup it inflates the item layout into
 * itself and keeps the cover image view for whoever binds the item.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItemDim;

public class VodPopularRowItem extends BaseRowItemDim {
    private AppCompatImageView appCompatImageView;

    public VodPopularRowItem(@NonNull Context context) {
        super(context);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodPopularRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The base setup runs first. Then the item layout is inflated with this view as its parent,
     * and the cover is looked up inside it.
     */
    @Override
    protected void initComponent(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super.initComponent(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_vod_item_layout, this);
        // Looked up once and cached, so every getter call returns the same view.
        appCompatImageView = (AppCompatImageView) findViewById(R.id.vod_list_item_cover);
    }

    /**
     * Returns null until initComponent has run.
     */
    public AppCompatImageView getAppCompatImageView() {
        return appCompatImageView;
    }
}
