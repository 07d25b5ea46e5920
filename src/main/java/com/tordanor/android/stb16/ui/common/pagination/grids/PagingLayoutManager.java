/*
 * A GridLayoutManager that changes how far the list scrolls when a child asks to be brought on
 * screen: the requested rectangle is widened to the full size of the child's parent before the
 * normal handling runs.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PagingLayoutManager extends GridLayoutManager {
    private static final String TAG = "PagingLayoutManager";

    public PagingLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PagingLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public PagingLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate) {

        ViewGroup p = (ViewGroup) child.getParent();
        if (p != null) {
            // The rectangle is set in the child's coordinates to the parent's width and height;
            // when the child has no parent, the original rectangle is passed on.
            rect.set(0, 0, p.getWidth(), p.getHeight());
        }

        return super.requestChildRectangleOnScreen(parent, child, rect, immediate);
    }
}
