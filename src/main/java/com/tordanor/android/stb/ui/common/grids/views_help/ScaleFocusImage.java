/*
 * An image view that passes focus and selection changes to a scale helper and sets up a
 * rounded-corner helper. Every constructor creates both helpers right after the superclass
 * constructor, from the same attributes and default style. onFocusChanged and setSelected then use
 * the scale helper without a null check.
 */
package com.tordanor.android.stb.ui.common.grids.views_help;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.grids.views_help.scalefocus.ScaleFocusHelper;

/**
 * An image that scales up when it (or its row item) is focused or selected, with rounded corners.
 */
public class ScaleFocusImage extends AppCompatImageView {

    ScaleFocusHelper scaleFocusHelper;
    RoundRectHelper roundRectHelper;

    public ScaleFocusImage(Context context) {
        super(context);
        // Both default style arguments are 0 here. The two-argument constructor also passes 0 as
        // defStyleAttr.
        initComponent(context, null, 0, 0);
    }

    public ScaleFocusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public ScaleFocusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each helper's init gets this view, so both act on this image. The scale helper is set up
     * before the round-rect one.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        scaleFocusHelper = new ScaleFocusHelper();
        scaleFocusHelper.init(context, this, attrs, defStyleAttr, defResAttr);
        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyleAttr, defResAttr);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        // super runs first, so the view's focus state is already updated when the helper is told.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        scaleFocusHelper.onFocusChanged(gainFocus);
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state is set first, and only then passed to the scale helper.
        super.setSelected(selected);
        scaleFocusHelper.onSelected(selected);
    }
}
