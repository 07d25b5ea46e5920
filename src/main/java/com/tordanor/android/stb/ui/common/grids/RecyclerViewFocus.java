/*
 * Row view driven by remote-control keys that keeps the focused item in front and steers scrolling
 * around it. A drawing-order callback draws the focused child after all the others. After
 * scrolling stops, a scroll listener shifts the list by an edge offset when the focused child is
 * the first or last attached view and touches that edge. On each left or right key-down the list
 * scrolls by the focused item's width, so focus stays near holdPosition instead of running to the
 * screen edge. The hold position, the side offset (a fraction of display width) and the overlap
 * size come from styled attributes at construction, and the last two are also passed to any
 * DecoratorOffset added later.
 */
package com.tordanor.android.stb.ui.common.grids;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.annotation.Dimension;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

public class RecyclerViewFocus extends RecyclerViewDataLoader {
    /**
     * Adapter position from which right presses scroll the list; left presses scroll only up to
     * itemCount - holdPosition - 1.
     */
    private int holdPosition;
    /**
     * Edge offset in pixels: display width times the sideOffsetPercent attribute, for example 1920
     * * 0.05 = 96.
     */
    private int offsetSize;
    @Dimension
    private int viewsIntersect;

    public RecyclerViewFocus(Context context) {
        super(context);
        initComponent(context, null, 0);
    }
    public RecyclerViewFocus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0);
    }
    public RecyclerViewFocus(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context, attrs, defStyle);
    }

    private void initComponent(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // The callback below is used only while custom child drawing order is enabled.
        setChildrenDrawingOrderEnabled(true);
        setChildDrawingOrderCallback(drawingOrderCallback);
        addOnScrollListener(onTweakingScrollListener);

        float offsetPercent = 0;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecyclerViewFocus, defStyle, 0);
        try {
            holdPosition = a.getInteger(R.styleable.RecyclerViewFocus_holdPosition, 0);
            offsetPercent = a.getFloat(R.styleable.RecyclerViewFocus_sideOffsetPercent, 0);
            viewsIntersect = (int) a.getDimension(R.styleable.RecyclerViewFocus_viewsIntersect, 0);
        } finally {
            a.recycle();
        }

        // Computed once from the display size at construction; later size changes do not update
        // it.
        Point size = UtilsCore.getDisplaySize(getContext());
        offsetSize = (int) (size.x * offsetPercent);
    }

    /**
     * Constructors have already run initComponent, so offsetSize and viewsIntersect hold their
     * final values when a DecoratorOffset is passed in here.
     */
    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Если установлен DecoratorOffset, выставляем значение смещения краев
        if (decor instanceof DecoratorOffset) {
            ((DecoratorOffset)decor).setOffset(offsetSize);
            ((DecoratorOffset)decor).setViewsIntersect(viewsIntersect);
        }
        super.addItemDecoration(decor);
    }

    /**
     * Задает рендер вьюшки с фокусом последней,
     * чтобы она всегда была спереди
     */
    RecyclerView.ChildDrawingOrderCallback drawingOrderCallback = new RecyclerView.ChildDrawingOrderCallback() {
        // Carries the next index to draw between the iterations of one draw pass and is reset to 0
        // on the last iteration.
        private int nextChildIndexToRender;

        @Override
        public int onGetChildDrawingOrder(int totalCount, int iteration) {
            // Example with 4 children and focus on index 1: iterations return 0, then 2 (index 1
            // skipped), then 3, and on the last iteration 1, so the focused child is drawn on top.
            int focusedPosition = indexOfChild(getFocusedChild());
            // Without a focused child the order is the identity and nextChildIndexToRender is left
            // unchanged.
            if (focusedPosition == -1) {
                // Нет выбранного чайлда
                return iteration;
            } else {
                if (iteration == totalCount - 1) {
                    // Последняя итерация рендера, рендерим чайлд с фокусом
                    nextChildIndexToRender = 0;
                    return focusedPosition;
                } else if (nextChildIndexToRender == focusedPosition) {
                    // Чайлд с фокусом уже был отрендерен, пропускаем рендер
                    nextChildIndexToRender++;
                }
            }
            return nextChildIndexToRender++;
        }
    };

    /**
     * Обработчик скролла: после остановки докручивает список на смещение края,
     * если вьюшка с фокусом упирается в край
     */
    RecyclerView.OnScrollListener onTweakingScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollTweaking(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        private void scrollTweaking(RecyclerView recyclerView, int newState) {

            // Only after scrolling has fully stopped; childIndex is the view's index among
            // attached children, not its adapter position.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View focused = recyclerView.getFocusedChild();
                int childIndex = recyclerView.indexOfChild(focused);
                // When there is no focused child, indexOfChild gives -1, so neither branch runs.
                if (childIndex == 0) {
                    if (focused.getLeft() <= 0) {
                        // Negative distance scrolls back toward the start so the first attached
                        // child clears the left edge.
                        smoothScrollBy(-offsetSize, 0);
                    }
                } else if (focused != null && childIndex == recyclerView.getChildCount() - 1) {
                    if (focused.getRight() >= recyclerView.getRight()) {
                        smoothScrollBy(offsetSize, 0);
                    }
                }
            }
        }
    };

    /**
     * Сдвигает список на ширину вьюшки с фокусом при нажатии влево или вправо,
     * удерживая фокус на позиции holdPosition
     *
     * @param event - инпут с пульта
     */
    private void holdOnCenter(KeyEvent event) {
        // NO_POSITION covers no focused child or one not bound to an adapter position.
        int position = getChildAdapterPosition(getFocusedChild());
        if (position == RecyclerView.NO_POSITION) {
            return;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Example with 10 items and holdPosition 2: left scrolls at positions 1 to 7 and right
            // scrolls at positions 2 to 8.
            if (position > 0 && position <= getAdapter().getItemCount() - holdPosition - 1) {
                // The scroll step is the focused item's own width, so the list moves by one item
                // only when its neighbours have the same width.
                smoothScrollBy(-getFocusedChild().getMeasuredWidth(), 0);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
            if (position < getAdapter().getItemCount() - 1 && position >= holdPosition) {
                smoothScrollBy(getFocusedChild().getMeasuredWidth(), 0);
            }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Scrolling starts on key-down before the event reaches the default handling, which still
        // runs and moves focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            holdOnCenter(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
