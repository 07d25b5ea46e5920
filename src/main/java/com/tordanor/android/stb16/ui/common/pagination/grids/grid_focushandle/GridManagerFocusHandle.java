/*
 * Grid layout manager that splits failed focus searches by direction. Up and down misses get the
 * grid's own handling, while every other direction goes to a registered OnLostFocus listener,
 * which RecyclerViewFocusHandle sets to itself in setLayoutManager. When a scroll settles, the
 * item at the first visible position takes focus.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.grid_focushandle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tordanor.android.stb16.ui.common.pagination.grids.PagingLayoutManager;

public class GridManagerFocusHandle extends PagingLayoutManager {

    /**
     * Receives each focus-search miss whose direction is neither up nor down, along with the view
     * that held focus.
     */
    interface OnLostFocus {
        void onLostFocus(View focused, int direction);
    }

    /**
     * Set through setLostFocus, and called with no null check, so it must be registered before a
     * sideways focus search can fail.
     */
    private OnLostFocus lostFocus;

    public GridManagerFocusHandle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridManagerFocusHandle(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridManagerFocusHandle(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Only logs the last visible position, then defers to the grid's usual interception.
     */
    public View onInterceptFocusSearch(View focused, int direction) {
        Log.d("FOCUS", " onInterceptFocusSearch lastchild " + findLastVisibleItemPosition());
        return super.onInterceptFocusSearch(focused, direction);
    }

    void setLostFocus(OnLostFocus lostFocus) {
        this.lostFocus = lostFocus;
    }

    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d("FOCUS", " focus scroll onFocusSearchFailed direction " + focusDirection + " state " + state + " lastchild " + findLastVisibleItemPosition());
        // Vertical misses are handled by the grid; horizontal ones go to the listener to turn the page
        if (focusDirection == View.FOCUS_UP || focusDirection == View.FOCUS_DOWN) {
            focused = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        } else {
            lostFocus.onLostFocus(focused, focusDirection);
        }

        // For non-vertical misses the original focused view is returned unchanged.
        return focused;
    }

    @Override
    public void onScrollStateChanged(int state) {
        Log.d("888888", "state== " + state);
        super.onScrollStateChanged(state);
        // Runs after any scroll that ends idle, whether it was started by the listener or by
        // touch.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View firstVisibleView = findViewByPosition(findFirstVisibleItemPosition());
            firstVisibleView.requestFocus();
        }
    }

}
