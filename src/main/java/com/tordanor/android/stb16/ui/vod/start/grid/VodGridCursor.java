/*
 * A view used as the grid's focus highlight. It resizes itself to the focused item and animates
 * its translation there over 300 ms. The grid parks it by setting a negative X and hides it when
 * focus is cleared.
 */
package com.tordanor.android.stb16.ui.vod.start.grid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VodGridCursor extends View {

    private static final String LOG_TAG = VodGridCursor.class.getSimpleName();
    private static final int ANIMATION_DURATION = 300;

    public VodGridCursor(Context context) {
        super(context);
    }

    public VodGridCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodGridCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void move(@NonNull View group, @NonNull View v) {
        setVisibility(VISIBLE);
        // It needs layout params to already exist, so the view must be attached to a parent layout
        // first.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = v.getWidth();
        layoutParams.height = v.getHeight();
        setLayoutParams(layoutParams);

        // X comes from the item's position within its row, and Y comes from the row's position.
        float newX = v.getX();
        float newY = group.getY();
        Log.d("PAGVOD", " newX " + newX + " newY " + newY);
        animateMoveTo(newX, newY);

    }

    private void animateMoveTo(float newX, float newY) {
        // View.animate() returns the same animator each time, so the X and Y translations run
        // together with one duration.
        animate().setDuration(ANIMATION_DURATION).translationX(newX);
        animate().setDuration(ANIMATION_DURATION).translationY(newY);
    }
}
