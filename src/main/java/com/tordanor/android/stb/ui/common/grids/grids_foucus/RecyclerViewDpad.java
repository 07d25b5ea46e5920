/*
 * Grid list for directional-pad navigation. When focus enters from outside, it passes focus to a
 * child in the column where a child was last focused. While it does not hold focus, the container
 * reports only itself to focus search, so focus lands on it first. onFocusChanged then builds a
 * source rectangle and asks FocusFinder for a child. requestChildFocus keeps lastSelectedColumn
 * current as focus moves inside, and spanCount comes from the layout manager.
 */
package com.tordanor.android.stb.ui.common.grids.grids_foucus;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.View;

import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;

import java.util.ArrayList;

public class RecyclerViewDpad extends RecyclerViewDataLoader {

    /**
     * Columns per row. It stays 1 for non-grid managers, which keeps the modulo in
     * requestChildFocus and the division in the empty case defined.
     */
    private int spanCount = 1;
    /**
     * Zero-based column of the most recently focused child; it starts at 0.
     */
    private int lastSelectedColumn;

    public RecyclerViewDpad(Context context) {
        super(context);
        init();
    }

    public RecyclerViewDpad(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewDpad(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The container must be focusable itself, and FOCUS_BEFORE_DESCENDANTS makes it take focus
        // ahead of its children, so it can redirect focus.
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction, final @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            requestNaturalFocus(direction, previouslyFocusedRect);
        }

    }

    /**
     * A non-null previouslyFocusedRect is always used unchanged. For up or left with no rect, the
     * search starts from an empty rect at the origin. Other directions use a vertical line at x =
     * w. Those directions dereference getLayoutManager(), so a manager must be set.
     */
    private void requestNaturalFocus(int direction, @Nullable Rect previouslyFocusedRect) {
        FocusFinder focusFinder = FocusFinder.getInstance();
        if (direction == FOCUS_UP || direction == FOCUS_LEFT) {
            if (previouslyFocusedRect == null) {
                previouslyFocusedRect = new Rect(0, 0, 0, 0);
            }
        } else {
            int w = 0;
            int addMargin = 0;
            View firstChild = getLayoutManager().getChildAt(0);
            if (firstChild == null) {
                // With no child laid out, x is the column's left edge. For example, width 900,
                // spanCount 3 and column 2 give partWidth 300 and w 600, and the line ends at 10%
                // of the height.
                addMargin = (int) (getMeasuredHeight() * 0.90);
                int partWidth = getMeasuredWidth() / spanCount;
                w = partWidth * lastSelectedColumn;
                Log.d("DPAD", " w=" + w + " part=" + partWidth + " column=" + lastSelectedColumn);
            } else {
                addMargin = firstChild.getMeasuredHeight();
                // With a child present, x is the column centre. For example, child width 200 and
                // column 2 give 400 + 100 = 500, and the line stops one child height above the
                // bottom.
                w = (firstChild.getMeasuredWidth()) * lastSelectedColumn + (firstChild.getMeasuredWidth()) / 2;
                Log.d("DPAD", " getLeft w=" + w + " column=" + lastSelectedColumn + " getMeasuredWidth() " + getMeasuredWidth());
            }
            // Search from the column that was last selected
            if (previouslyFocusedRect == null) {
                previouslyFocusedRect = new Rect(w, 0, w, getMeasuredHeight() - addMargin);
            }
        }

        View nextFocusView = focusFinder.findNextFocusFromRect(this, previouslyFocusedRect, direction);
        // If the search finds nothing, the first attached child takes focus. With no children,
        // nothing is requested.
        if (nextFocusView == null) {
            nextFocusView = getChildAt(0);
        }

        if (nextFocusView != null) {
            nextFocusView.requestFocus();
        }
    }

    @Override
    public void requestChildFocus(View child, @NonNull View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            // For example, spanCount 4 and adapter position 9 give column 1. A child without an
            // adapter position leaves the previous column.
            lastSelectedColumn = position % spanCount;
        }
        Log.d("DPAD", "requestChildFocus  position " + getChildAdapterPosition(child)
                + " lastSelectedColumn " + lastSelectedColumn
                + " " + position);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Until focus is inside, only the container is offered, so onFocusChanged chooses the
        // child. Once inside, children are offered as usual, and a non-focusable container offers
        // nothing.
        if (hasFocus()) {
            super.addFocusables(views, direction, focusableMode);
        } else if (isFocusable()) {
            views.add(this);
        }
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            // The span count is copied only here, when a manager is set.
            spanCount = ((GridLayoutManager) layout).getSpanCount();
        } else {
            spanCount = 1;
        }
    }
}
