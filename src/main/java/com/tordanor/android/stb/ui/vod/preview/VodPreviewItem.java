/*
 * A row item view that inflates the preview VOD layout into itself and exposes its cover image so
 * a presenter can load artwork into it. The cover reference is set in initComponent, and until
 * that runs getAppCompatImageView returns null.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItem;

public class VodPreviewItem extends BaseRowItem {

    private AppCompatImageView appCompatImageView;

    public VodPreviewItem(@NonNull Context context) {
        super(context);
    }

    public VodPreviewItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPreviewItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodPreviewItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The super call runs first. The layout is then inflated with this view as its root, which
     * makes the cover a child of this item so findViewById on this view can reach it.
     */
    @Override
    protected void initComponent(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super.initComponent(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.stb_main_preview_vod_item_layout, this);
        appCompatImageView = findViewById(R.id.vod_list_item_cover);
    }

    /**
     * Returns null if initComponent has not run or if the inflated layout has no view with that
     * id.
     */
    public AppCompatImageView getAppCompatImageView() {
        return appCompatImageView;
    }
}
