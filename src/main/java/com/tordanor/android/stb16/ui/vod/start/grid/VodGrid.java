/*
 * A focus and scroll controller for a paged RecyclerView grid of video items driven by the
 * remote's D-pad, with an optional cursor view that slides over the focused item. When an item
 * gains focus while the list is still, requestChildFocus moves the cursor over it. After a scroll
 * settles, or after a page load, focusOnFirstVisibleItem picks the item under the cursor in the
 * first fully visible row. Pressing left or right at an edge item scrolls the list instead of
 * moving focus. The adapter must be a VodAdapter, and showFocus and loadFinish read the cached
 * adapter.
 */
package com.tordanor.android.stb16.ui.vod.start.grid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.vod.start.VodFocusSwitcher;
import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapter;
import com.tordanor.android.stb16.ui.common.pagination.grids.RecyclerViewDataLoader;

public class VodGrid extends RecyclerViewDataLoader implements VodFocusSwitcher {

    public static final String VODGRID_TAG = "VODGRID";

    /**
     * The cached cast of the adapter. showFocus and loadFinish read it, and it stays null in the
     * layout editor.
     */
    private VodAdapter vodAdapter;

    @Nullable
    private VodGridCursor vodGridCursor;
    /**
     * Read only by loadFinish. Setting it to false stops the automatic focus after a page load.
     */
    private boolean requestFocusAfterLoading = true;

    public VodGrid(Context context) {
        super(context);
    }

    public VodGrid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodGrid(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // In edit mode the cast is skipped, so vodAdapter stays null there.
        if (!isInEditMode())
            this.vodAdapter = (VodAdapter) adapter;
    }

    @Override
    public boolean showFocus() {

        // Returning false reports that the grid has nothing to focus.
        if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
            Log.d(VODGRID_TAG, " showfocus vodgrid return false");
            return false;
        }
        if (vodGridCursor != null) {
            // A negative X parks the cursor off to the left. focusOnFirstVisibleItem clamps it to
            // 0, so a later hit-test lands on the first column.
            vodGridCursor.setX(-100);
        }
        // When the adapter already holds a pending element to focus, showFocus leaves focus to it
        // and only reports success.
        if (vodAdapter.getNeedFocusElement() != null) {
            return true;
        }

        // First choice: restore focus to the item that was last focused inside the currently
        // focused row, and put the cursor back over it.
        ViewGroup focusedChild = (ViewGroup) getFocusedChild();
        if (focusedChild != null) {
            View focusedView = ((ViewGroup) focusedChild).getFocusedChild();
            if (focusedView != null) {
                focusedView.requestFocus();
                moveCursor(focusedChild, focusedView);
                Log.d(VODGRID_TAG, " showFocus focusedChild " + focusedChild + " vodAdapter.getNeedFocusElement() " + vodAdapter.getNeedFocusElement());
                return true;
            }
        }

        // Second choice: the leftmost visible item of the first fully visible row.
        int selectedPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        Log.d(VODGRID_TAG, " showFocus  findFirstCompletelyVisibleItemPosition selectedPosition " + selectedPosition);
        PaginationAdapter.ViewHolder holder = (PaginationAdapter.ViewHolder) findViewHolderForAdapterPosition(selectedPosition);
        if (holder == null) {
            Log.e(VODGRID_TAG, " holder from Layout " + selectedPosition);
            // The adapter position may not map to a holder while adapter changes are waiting for
            // layout, so it tries again by layout position.
            holder = (PaginationAdapter.ViewHolder) findViewHolderForLayoutPosition(selectedPosition);
        }
        if (holder != null) {
            View view = findLeftBorderView((ViewGroup) holder.getBgViewGroup());
            view.requestFocus();

            Log.d(VODGRID_TAG, " showfocus focusedView " + view);

        } else {
            Log.e(VODGRID_TAG, " showfocus view holder is null selectedPosition " + selectedPosition);
        }

        // It returns true even when no holder was found and nothing gained focus.
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        Log.d(VODGRID_TAG, " onScrollChanged  ((PagingLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()/((PagingLayoutManager) getLayoutManager()).findLastVisibleItemPosition(\n" +
                ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() + "/" + ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition());
        // requestChildFocus skips cursor moves during a scroll. Once the scroll goes idle, focus
        // is rebuilt from the cursor if the grid lost it.
        if (state == SCROLL_STATE_IDLE) {
            if (!hasFocus()) {
                focusOnFirstVisibleItem();
            }
        }
        Log.d(VODGRID_TAG, " onScrollChanged  getScrollState()==SCROLL_STATE_IDLE " + (getScrollState() == SCROLL_STATE_IDLE) + getScrollState());
    }

    @Override
    public void clearFocus() {
        Log.d(VODGRID_TAG, " clearFocus vodgrid");
        // With no items there is no row to align to, so it returns without hiding the cursor or
        // clearing focus.
        if (getAdapter().getItemCount() <= 0) {
            return;
        }
        // It hides and parks the cursor, then sets its Y to the first fully visible row's column-0
        // background. This lets the next focusOnFirstVisibleItem hit-test fall inside that row.
        if (vodGridCursor != null) {
            vodGridCursor.setVisibility(INVISIBLE);
            vodGridCursor.setX(-100);
            int selectedPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            PaginationAdapter.ViewHolder holder = (PaginationAdapter.ViewHolder) findViewHolderForAdapterPosition(selectedPosition);
            if (holder != null) {
                vodGridCursor.setY(holder.getItemByColNum(0).getBgView().getY());
            }
        }
        View focusedChild = getFocusedChild();
        if (focusedChild != null) {
            focusedChild.clearFocus();
        }
    }

    /**
     * It hit-tests the first fully visible row at the cursor's centre. If nothing is hit, it falls
     * back to the rightmost item. If the row has no holder, it clears focus.
     */
    public void focusOnFirstVisibleItem() {
        int adapterPosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        PaginationAdapter.ViewHolder holder = (PaginationAdapter.ViewHolder) findViewHolderForAdapterPosition(adapterPosition);
        ViewGroup viewGroup = null;
        if (holder != null) {
            viewGroup = (ViewGroup) holder.getBgViewGroup();
        }
        Log.d("Result", " focusOnFirstVisibleItem adapterPosition " + adapterPosition+ " viewGroup " + viewGroup + " holder "  + holder);
        if (viewGroup == null) {
            clearFocus();
        } else {
            View child = null;
            if (vodGridCursor != null) {
                // Example: with the cursor parked at x -100 and 200 wide, absX becomes 0 and the
                // test point x is 0 + 100 = 100.
                float absX = vodGridCursor.getX() < 0 ? 0 : vodGridCursor.getX();
                Log.d(VODGRID_TAG, " focusOnFirstVisibleItem x=" + (absX + vodGridCursor.getWidth() / 2)
                        + ", " + (vodGridCursor.getY() + vodGridCursor.getHeight() / 2) + " viewGroup " + viewGroup + " " + getChildCount() + " adapterPosition " + adapterPosition + " adapter " + vodAdapter.getItemCount());
                child = findChildViewUnder(viewGroup, absX + vodGridCursor.getWidth() / 2, vodGridCursor.getY() + vodGridCursor.getHeight() / 2);
            }

            Log.d(VODGRID_TAG, "onScrollStateChanged focusOnFirstVisibleItem child " + child);
            // requestChildRect may send focus to the row's border item instead, if the hit item
            // sticks out past either edge of the grid.
            if (child!= null && child.getVisibility() == VISIBLE) {
                requestChildRect(child);
                Log.d("Result"," focusOnFirstVisibleItem child.requestFocus()");
            } else {
                child = findRightBorderView(viewGroup);
                Log.d("Result"," focusOnFirstVisibleItem findRightBorderView child " + child);
                if (child != null && child.getVisibility() == VISIBLE) {
                    child.requestFocus();
                }
            }
        }
    }

    /**
     * This is the only place the cursor is assigned. While it is null, cursor moves and
     * cursor-based hit-tests are skipped.
     */
    public void setVodGridCursor(VodGridCursor vodGridCursor) {
        this.vodGridCursor = vodGridCursor;
    }

    /**
     * Example: the first fully visible position is 8 with a span count of 4. Scrolling forward
     * targets 8 + 4 + 1 = 13, and scrolling back targets 8 - 4 = 4.
     */
    public void scroll(boolean toBottom) {
        int firstVisibleItem = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (toBottom) {
            firstVisibleItem = firstVisibleItem + ((GridLayoutManager) getLayoutManager()).getSpanCount() + 1;
            smoothScrollToPosition(firstVisibleItem);
        } else {
            firstVisibleItem = firstVisibleItem - ((GridLayoutManager) getLayoutManager()).getSpanCount();
            smoothScrollToPosition(firstVisibleItem);
        }
    }


    /**
     * It walks the children from last to first, so the child drawn on top wins where children
     * overlap. Bounds include translation and both edges. It returns null when no child contains
     * the point.
     */
    public View findChildViewUnder(ViewGroup viewGroup, float x, float y) {
        final int count = viewGroup.getChildCount();
        View child = null;
        for (int i = count - 1; i >= 0; i--) {
            child = viewGroup.getChildAt(i);
            final float translationX = ViewCompat.getTranslationX(child);
            final float translationY = ViewCompat.getTranslationY(child);

            if (x >= child.getLeft() + translationX
                    && x <= child.getRight() + translationX
                    && y >= child.getTop() + translationY
                    && y <= child.getBottom() + translationY) {
                break;
            }
            child = null;
        }
        return child;
    }

    /**
     * It returns the visible child with the smallest X. Child 0 is the starting candidate whether
     * or not it is visible, and on equal X the earlier child is kept.
     */
    private View findLeftBorderView(ViewGroup viewGroup) {
        View focusedView = viewGroup.getChildAt(0);
        for (int i = 1; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getVisibility() == VISIBLE) {
                if (focusedView.getX() > viewGroup.getChildAt(i).getX()) {
                    focusedView = viewGroup.getChildAt(i);
                }
            }
        }
        return focusedView;
    }

    /**
     * It mirrors findLeftBorderView, keeping the child with the largest X.
     */
    private View findRightBorderView(ViewGroup viewGroup) {
        View focusedView = viewGroup.getChildAt(0);
        for (int i = 1; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getVisibility() == VISIBLE) {
                if (focusedView.getX() < viewGroup.getChildAt(i).getX()) {
                    focusedView = viewGroup.getChildAt(i);
                }
            }
        }
        return focusedView;
    }

    /**
     * Only ACTION_DOWN is handled, so every other action returns false without being dispatched.
     * Left on the leftmost item or right on the rightmost item, as the adapter reports, becomes a
     * scroll. All other keys go to the normal dispatch.
     */
    public boolean onDispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            VodAdapter adapter = (VodAdapter) getAdapter();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (adapter.isLeftSelected()) {
                    scroll(false);
                    handled = true;
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (adapter.isRightSelected()) {
                    scroll(true);
                    handled = true;
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        }
        return handled;

    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean res = super.requestFocus(direction, previouslyFocusedRect);
        Log.d(VODGRID_TAG, "requestFocus RECT  direction " + direction + " previouslyFocusedRect " + previouslyFocusedRect + " focusedChild " + getFocusedChild() + " res " + res);
        return res;
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        Log.d(VODGRID_TAG, "requestRectangleOnScreen RECT ");
        return super.requestRectangleOnScreen(rectangle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        Log.d(VODGRID_TAG, "requestChildFocus child " + child + " focused " + focused);
        // Child views move during a scroll, so the cursor is only moved while the list is still.
        // onScrollStateChanged restores focus once the list is idle again.
        if (getScrollState() == SCROLL_STATE_IDLE) {
            moveCursor((ViewGroup) child, focused);
        }
        super.requestChildFocus(child, focused);
    }

    /**
     * An item cut off by the right edge passes focus to the rightmost item of its row. One cut off
     * by the left edge passes it to the leftmost item. The result is the outcome of the last focus
     * request.
     */
    public boolean requestChildRect(View child) {
        boolean fc = false;
        ViewHolder holder = findContainingViewHolder(child);
        View view = child;
        if (child.getX() + child.getWidth() > getWidth() && holder != null) {
            view = findRightBorderView((ViewGroup) holder.itemView);
            view.requestFocus();
            fc = view.requestFocus();
        } else if (child.getX() < 0 && holder != null) {
            view = findLeftBorderView((ViewGroup) holder.itemView);
            view.requestFocus();
            fc = view.requestFocus();
        } else {
            fc = child.requestFocus();
        }
        return fc;
    }

    /**
     * It returns whether the cursor was moved. This needs a cursor and a visible row.
     */
    private boolean moveCursor(ViewGroup child, View focused) {
        boolean moved = false;
        if (vodGridCursor != null && child != null && child.getVisibility() == VISIBLE) {
            vodGridCursor.move(child, focused);
            moved = true;
        }
        return moved;
    }

    public void setRequestFocusAfterLoading(boolean requestFocusAfterLoading) {
        this.requestFocusAfterLoading = requestFocusAfterLoading;
    }

    @Override
    public void loadFinish() {
        Log.d("Result", " loadFinish focusedChild " + getFocusedChild() + " vodAdapter.getNeedFocusElement() " + vodAdapter.getNeedFocusElement() + " requestFocusAfterLoading " + requestFocusAfterLoading);
        // Auto-focus runs only when it is enabled, no pending element is waiting and no child
        // holds focus, so an existing selection is never taken over.
        if (requestFocusAfterLoading && vodAdapter.getNeedFocusElement() == null && getFocusedChild() == null) {
            // Posting defers the call to a later message on the UI thread, after this load
            // callback has returned.
            post(focusOnFirstVisibleItem);
        }

    }

    /**
     * A single reused Runnable, so repeated loads post the same instance.
     */
    Runnable focusOnFirstVisibleItem = new Runnable() {
        @Override
        public void run() {
            Log.d("Result", "focusOnFirstVisibleItem ");
            focusOnFirstVisibleItem();
        }
    };

}
