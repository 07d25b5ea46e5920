/*
 * RecyclerView that turns sideways focus misses into page scrolls and then restores focus on the
 * new page. onLostFocus smooth-scrolls one span back or forward from the first fully visible item,
 * and records the focused item's offset from that item along with the direction. When the scroll
 * goes idle, onScrollStateChanged adds that offset to the new first fully visible position and
 * lets the PaginationAdapter correct it. It then focuses the holder's start or end view.
 * focusedRow carries state between the two calls.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.grid_focushandle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapter;

public class RecyclerViewFocusHandle extends RecyclerView implements GridManagerFocusHandle.OnLostFocus {

    private static final String LOG_TAG = RecyclerViewFocusHandle.class.getSimpleName();
    /**
     * Offset of the focused item from the first fully visible item, waiting to be reapplied after
     * the scroll; -1 means nothing is pending.
     */
    private int focusedRow = -1;
    /**
     * Direction of the last page scroll; decides whether the restored holder gets its start or end
     * view focused.
     */
    private int lastScrollDirection;

    public RecyclerViewFocusHandle(Context context) {
        super(context);
    }

    public RecyclerViewFocusHandle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewFocusHandle(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLostFocus(View focused, int focusDirection) {

        RecyclerView.ViewHolder focusedViewHolder = findContainingViewHolder(focused);
        // Skipped while a scroll is still running, so key presses during a smooth scroll don't
        // stack page jumps.
        if (focusedViewHolder != null && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            int focusPosition = getChildAdapterPosition(focusedViewHolder.itemView);
            int topPagePosition = ((GridLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // Directions other than left and right leave the target at position 0.
            int scrollTo = 0;
            int span = getSpanCount();

            if (topPagePosition != -1) {

                if (focusDirection == View.FOCUS_LEFT) {
                    scrollTo = topPagePosition - span;
                } else if (focusDirection == View.FOCUS_RIGHT) {
                    scrollTo = topPagePosition + span;
                }

                Log.d(LOG_TAG, " focus scroll smoothScrollToPosition " + scrollTo + " focusPosition " + focusPosition);
                smoothScrollToPosition(scrollTo);
                // With span 3 and top 6: focus at 8 moving right scrolls to 9 and stores 2. Focus
                // at 10 gives 4, reduced to 1. A difference equal to the span, as with 9, stays 3,
                // because only values above span are reduced.
                focusedRow = Math.abs(focusPosition - topPagePosition);
                if (focusedRow > span) {
                    focusedRow %= span;
                }
                Log.d(LOG_TAG, " focus scroll focusedRow " + focusedRow + " " + topPagePosition);
                lastScrollDirection = focusDirection;
            } else {
                Log.e(LOG_TAG, " focus scroll error when getting top view position. position -1 ");
            }
        } else {
            Log.w(LOG_TAG, " focus scroll: find ViewHolder Containing focused view is null!");
        }

    }

    /**
     * Falls back to 1 when the manager isn't a GridLayoutManager.
     */
    private int getSpanCount() {
        LayoutManager manager = getLayoutManager();
        int size = 1;
        if (manager instanceof GridLayoutManager) {
            size = ((GridLayoutManager) getLayoutManager()).getSpanCount();
        }
        return size;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Every scroll state change first pulls focus back into this view if it has none.
        if (!hasFocus()) {
            requestFocus();
        }

        if (getAdapter() instanceof PaginationAdapter && getLayoutManager() instanceof GridLayoutManager) {
            Log.d(LOG_TAG, " focus scroll onScrollStateChanged " + focusedRow + " state " + state);
            int topPagePosition = ((GridLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // For example, a stored offset of 2 and a new top of 9 give adapter position 11 before
            // the adapter's correction.
            if (state == RecyclerView.SCROLL_STATE_IDLE && focusedRow != -1 && topPagePosition != -1) {

                Log.d(LOG_TAG, " focus scroll idle onScrollStateChanged requestFocus " + focusedRow);
                int needFocusAdapterPosition = topPagePosition + focusedRow;
                needFocusAdapterPosition = ((PaginationAdapter) getAdapter()).correctAdapterPosition(needFocusAdapterPosition);
                Log.d(LOG_TAG, " focus scroll idle setNeedFocusAdapterPosition  " + needFocusAdapterPosition + " " + topPagePosition);
                PaginationAdapter.ViewHolder holder = (PaginationAdapter.ViewHolder) findViewHolderForAdapterPosition(needFocusAdapterPosition);
                if (holder != null) {
                    requestFocusByScrollDirection(holder, lastScrollDirection);
                }
                // Cleared even when no holder is found, so later idle events don't retry the
                // restore.
                focusedRow = -1;
            }

        }
        super.onScrollStateChanged(state);
    }

    /**
     * Leftward or upward scrolls focus the holder's start view, and any other direction its end
     * view; returns whether a view was found.
     */
    private boolean requestFocusByScrollDirection(@NonNull PaginationAdapter.ViewHolder holder, int lastScrollDirection) {
        View v = null;
        if (lastScrollDirection == FOCUS_UP || lastScrollDirection == FOCUS_LEFT) {
            v = holder.getViewForStartPosition();
        } else {
            v = holder.getViewForEndPosition();
        }
        boolean result;
        if (v != null) {
            v.requestFocus();
            result = true;
        } else {
            result = false;
            Log.d(LOG_TAG, " focus scroll no visible views for position " + focusedRow);
        }
        return result;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only a GridManagerFocusHandle reports focus misses back here; any other manager is still
        // installed, but with an error logged.
        if (layout instanceof GridManagerFocusHandle) {
            ((GridManagerFocusHandle) layout).setLostFocus(this);
        } else {
            Log.e(LOG_TAG, "Incorrect layout manager for " + this.getClass().getCanonicalName() + " !!!");
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A non-PaginationAdapter is still set, but the focus restore in onScrollStateChanged then
        // never runs.
        if (!(adapter instanceof PaginationAdapter)) {
            Log.e(LOG_TAG, "Incorrect adapter for " + this.getClass().getCanonicalName() + " !!!");
        }
        super.setAdapter(adapter);
    }


}
