/*
 * Lays a translucent dark foreground over a BaseRowItem and removes it while the item is selected.
 * Gaining or losing focus sets the selected state, so the focused item shows undimmed. refreshDim
 * runs at initialisation and after every setSelected call, so the dim follows the selected state
 * whoever changes it.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

/**
 * A row item of the main menu pages that is dimmed unless it is focused (selected): the focused item stands out of its row.
 */
public class BaseRowItemDim extends BaseRowItem {

    /** Half transparent black over the not focused items. */
    private static final int DIM_COLOR = 0x80000000;

    private Drawable dimDrawable;

    public BaseRowItemDim(@NonNull Context context) {
        super(context);
    }

    public BaseRowItemDim(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRowItemDim(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseRowItemDim(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        super.initComponent(context, attrs, defStyleAttr, defResAttr);
        // The check keeps a single drawable if initComponent runs more than once.
        if (dimDrawable == null) {
            dimDrawable = new ColorDrawable(DIM_COLOR);
        }
        // Applies the initial state, so an item that is not yet selected starts dimmed.
        refreshDim();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setSelected(gainFocus);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshDim();
    }

    private void refreshDim() {
        if (dimDrawable != null) {
            // Does nothing until initComponent has created the drawable, so a setSelected call
            // before that leaves the foreground unchanged.
            setForeground(isSelected() ? null : dimDrawable);
        }
    }
}
