package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin focusable strip between two lists of the quick channel selection: the focus that reaches it
 * is passed on to the list on the side the focus moves to, so it lands on the list's chosen item.
 */
public class TVFocusCapture extends View {

    @Nullable
    private View leftView;
    @Nullable
    private View rightView;

    public TVFocusCapture(Context context) {
        super(context);
        init();
    }

    public TVFocusCapture(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVFocusCapture(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
    }

    public void setFocusNext(View leftView, View rightView) {
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            View next = direction == FOCUS_LEFT ? leftView : rightView;
            if (next != null && next.getVisibility() == VISIBLE) {
                next.requestFocus();
            } else {
                View other = next == leftView ? rightView : leftView;
                if (other != null) {
                    other.requestFocus();
                }
            }
        }
    }
}
