/*
 * A thumb-only vertical scrollbar that mirrors and drives a RecyclerView. setOwner hooks scroll
 * and layout-change listeners on the list and posts placeScroll. placeScroll reads the item and
 * child counts from the layout manager and turns them into a per-item pixel height and a thumb
 * height. Each scroll posts refreshScrolling, which re-reads the first visible adapter position.
 * onDraw places the thumb at that position times the item height. Touches inside the bar do the
 * reverse: Y becomes an item position and the list scrolls there, with thumb and background
 * colours optionally swapped while pressed.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.tordanor.android.stb16.R;

public class EpgScrollBar extends View {

    /**
     * Horizontal slack in pixels beyond either side edge within which a touch still counts as on
     * the bar.
     */
    public static final int FINGER_TOUCH_RADIUS = 48;
    /**
     * Smallest drawn thumb height in pixels; placeScroll adds it to the bottom padding because
     * onDraw subtracts that padding again.
     */
    public static final int MIN_THUMB_BAR_HEIGHT = 1;
    private final Paint thumbPaint = new Paint();
    private RecyclerView recyclerView;
    private int itemsCount;
    private int visibleItemsCount;
    /**
     * Pixel height of the track per adapter item, set in placeScroll and used both to place the
     * thumb and to map touch Y back to a position.
     */
    private float itemHeight;
    /**
     * Track height without vertical padding from the last placeScroll; the layout listener
     * compares against it to decide whether to recompute.
     */
    private float height;
    private float thumbBarHeight;
    private int topVisibleItemIndex;

    /**
     * Set only when the background is not a plain colour; a non-null value turns off the colour
     * swap on touch.
     */
    private Drawable bgDrawable;
    @ColorInt
    private int touchColor;
    @ColorInt
    private int defaultColor;

    private boolean isChangeColorWhenTap;

    public EpgScrollBar(Context context) {
        super(context);
        initComponent(null, 0);
    }

    public EpgScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(attrs, 0);
    }

    public EpgScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(attrs, defStyleAttr);
    }

    private void initComponent(AttributeSet attrs, int defStyle) {
        // The getColor overload taking a Theme exists from API 23; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultColor = getResources().getColor(R.color.stb16_default_selected_btn_bg, null);
        } else {
            defaultColor = getResources().getColor(R.color.stb16_default_selected_btn_bg);
        }

        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.Stb16EpgScrollBar, defStyle, 0);
            touchColor = a.getColor(R.styleable.Stb16EpgScrollBar_thumb_color, Color.YELLOW);
            isChangeColorWhenTap = a.getBoolean(R.styleable.Stb16EpgScrollBar_change_color_when_tap, true);

        } else {
            touchColor = Color.YELLOW;
            isChangeColorWhenTap = true;
        }

        thumbPaint.setColor(touchColor);

        // A plain colour background replaces the resource default, so releasing a touch restores
        // the colour the view was declared with.
        Drawable drawable = getBackground();
        if (drawable != null) {
            if (drawable instanceof ColorDrawable) {
                defaultColor = ((ColorDrawable) drawable).getColor();
            } else {
                bgDrawable = drawable;
            }
        }
    }

    /**
     * Must be called before refreshScrollBarPosition or any touch scrolling, since both use
     * recyclerView.
     */
    public void setOwner(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshScrollBarPosition();
            }
        });
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Recomputes only when this bar's padded height no longer matches the height
                // placeScroll last used.
                if (getHeight() - getPaddingBottom() - getPaddingTop() != height) {
                    EpgScrollBar.this.recyclerView.post(placeScroll);
                }
            }
        });
        // Posted so it runs after the list has laid out and the layout manager reports real
        // counts.
        this.recyclerView.post(placeScroll);
    }

    private final Runnable refreshScrolling = new Runnable() {
        @Override
        public void run() {
            Log.d("EpgScrollBar1", "refreshScrolling  topVisibleItemIndex = " + topVisibleItemIndex + "  itemsCount = " + itemsCount);
            // Redraws only when the first visible position changed, not on every scrolled pixel.
            int position = getTopVisiblePosition();

            if (topVisibleItemIndex != position) {
                Log.d("EpgScrollBar2", "refreshScrolling position" + position);
                topVisibleItemIndex = position;
                invalidate();
            }
        }
    };

    /**
     * Child 0 of the layout manager is the first laid-out row; with no children the result is 0.
     */
    private int getTopVisiblePosition() {
        View firstView = recyclerView.getLayoutManager().getChildAt(0);
        int position = 0;
        if (firstView != null) {
            position = recyclerView.getLayoutManager().getPosition(firstView);
        }
        return position;
    }

    public void refreshScrollBarPosition() {
        recyclerView.post(refreshScrolling);
    }

    private final Runnable placeScroll = new Runnable() {
        @Override
        public void run() {
            if (recyclerView.getLayoutManager() != null) {
                itemsCount = recyclerView.getLayoutManager().getItemCount();
                visibleItemsCount = recyclerView.getLayoutManager().getChildCount();
                // One extra row counts the partly visible row at the bottom edge.
                visibleItemsCount++;
                topVisibleItemIndex = getTopVisiblePosition();
            }

            height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            Log.d("EpgScrollBar0", "placeScroll getHeight()= " + getHeight() + "  height = " + height);

            // Example: track 600 px and 50 items give 12 px per item; 9 children become 10, so the
            // thumb is 120 px.
            itemHeight = height / itemsCount;
            Log.d("EpgScrollBar0", "placeScroll itemHeight= " + itemHeight);

            thumbBarHeight = itemHeight * visibleItemsCount;

            // Keeps the drawn height (thumb minus bottom padding) at least 1 px.
            if (thumbBarHeight - getPaddingBottom() < 1) {
                thumbBarHeight = ((float) getPaddingBottom()) + MIN_THUMB_BAR_HEIGHT;
            }

            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: index 20 at 12 px per item puts the thumb top 240 px below the top padding.
        float thumbTop = itemHeight * topVisibleItemIndex;
        canvas.drawRect(getPaddingLeft(), getPaddingTop() + thumbTop, canvas.getWidth() - getPaddingRight(), getPaddingTop() + thumbTop + thumbBarHeight - getPaddingBottom(), thumbPaint);

        Log.d("EpgScrollBar3", "onDraw thumbTop= " + thumbTop + "  getHeight() = " + getHeight()
                + "thumbBarHeight =" + thumbBarHeight + "getPaddingBottom" + getPaddingBottom()
                + "getPaddingTop" + getPaddingTop() + "visibleItemsCount =" + visibleItemsCount +
                "\nRect ==" + getPaddingTop() + "//" + (getPaddingTop() + thumbTop)
                + "//" + (canvas.getWidth() - getPaddingRight())
                + "//" + (getPaddingTop() + thumbTop + thumbBarHeight - getPaddingBottom()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isEventConsumed = true;
        Log.d("SCROLLBAR", "onTouchEvent event.getAction() = " + event.getAction());
        // Touch released or moved outside the bar (with a finger-sized horizontal tolerance)
        if ((event.getX() < -FINGER_TOUCH_RADIUS || event.getX() > getWidth() + FINGER_TOUCH_RADIUS) || (event.getAction() == MotionEvent.ACTION_UP) || (event.getY() < 0) || (event.getY() > getHeight())) {
            if (isChangeColorWhenTap && bgDrawable == null) {
                thumbPaint.setColor(touchColor);
                setBackgroundColor(defaultColor);
            }
            // Outside or on release, the result is whatever the base View touch handling returns.
            isEventConsumed = super.onTouchEvent(event);
        } else {
            if (isChangeColorWhenTap && bgDrawable == null) {
                thumbPaint.setColor(defaultColor);
                setBackgroundColor(touchColor);
            }

            // Example: Y of 250 with 12 px per item gives position 20; Y is measured from the view
            // top, padding included.
            int position = (int) (event.getY() / itemHeight);

            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }

        }
        // Returns true for touches on the bar, so the following move events keep arriving.
        return isEventConsumed;
    }
}
