package com.tordanor.android.stb.ui.common.grids;

import android.graphics.Rect;
import android.support.annotation.Dimension;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a horizontal list (RecyclerViewFocus): an offset before the first and after the last item,
 * and neighbouring items that overlap by viewsIntersect.
 */
public class DecoratorOffset extends RecyclerView.ItemDecoration {

    private int offset;
    @Dimension
    private int viewsIntersect;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setViewsIntersect(@Dimension int viewsIntersect) {
        this.viewsIntersect = viewsIntersect;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? offset : -viewsIntersect / 2;
        outRect.right = position == itemCount - 1 ? offset : -viewsIntersect / 2;
    }
}
