/*
 * FrameLayout base for row items that can take a size and rounded corners from XML attributes and
 * that reports selection changes to a listener. Every constructor routes its attributes into
 * initComponent, which builds a SizeHelper kept for measuring and a RoundRectHelper that is given
 * this view. onMeasure then uses the helper's size whenever one is set. setSelected forwards each
 * selection change to the registered OnSelectedItem.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.grids.views_help.size.SizeHelper;

public class BaseRowItem extends FrameLayout {

    private OnSelectedItem onSelectedItem;
    private SizeHelper     sizeHelper;

    public BaseRowItem(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0,0);
    }

    public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0,0);
    }

    public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr,0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public BaseRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Protected so subclasses can extend setup. It runs from each constructor, so sizeHelper is
     * non-null before the view is first measured. The RoundRectHelper is held only in a local,
     * with this view passed to its init.
     */
    protected void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        sizeHelper = new SizeHelper();
        sizeHelper.init(context, attrs, defStyleAttr, defResAttr);
        RoundRectHelper helper = new RoundRectHelper();
        helper.init(context, this , attrs, defStyleAttr, defResAttr);
    }


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizeHelper.isSizeSet()) {
            // The Point's x and y are passed straight to FrameLayout as the width and height
            // measure specs, replacing the specs from the parent.
            Point size = sizeHelper.measure();
            super.onMeasure(size.x, size.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }

    public void setOnSelectedItem(OnSelectedItem onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }
    @Override protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The listener is optional. With none set, the selection still changes and is logged.
        if (onSelectedItem != null) {
            onSelectedItem.onSelectedItem(selected);
        }
        Log.d("FOCUS", " selected " + selected);
    }

    public SizeHelper getSizeHelper() {
        return sizeHelper;
    }

    /**
     * Package-private, so only classes in this package can implement the callback; it receives the
     * new selected state on every setSelected call.
     */
    interface OnSelectedItem{
        void onSelectedItem(boolean isSelected);
    }
}
