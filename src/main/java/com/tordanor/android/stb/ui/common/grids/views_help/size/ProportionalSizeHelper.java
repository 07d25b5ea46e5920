/*
 * Turns one side of a view's incoming measure spec into a width and height pair, where the other
 * side is a set percentage of that side. init must run first: it reads the styled attributes and
 * creates the Point that measure fills with AT_MOST specs and that getSizeResult hands back.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.size;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.tordanor.android.stb.R;

public class ProportionalSizeHelper {
    /**
     * Holds percentFromOtherDim divided by 100, for example 56 becomes 0.56. It stays 0 when the
     * attribute is missing, and isSizeSet then returns false.
     */
    private float sizeScale;
    private boolean byWidth;
    private Point sizeResult;

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        int percentFromOtherDim;
        TypedArray typedArray = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.SizeHelper, defStyleAttr, defResAttr);
        try {
            byWidth = typedArray.getBoolean(R.styleable.SizeHelper_byWidth, false);
            percentFromOtherDim = typedArray.getInteger(R.styleable.SizeHelper_percentFromOtherDim, 0);
        } finally {
            typedArray.recycle();
        }
        sizeScale = 0;
        sizeResult = new Point(0, 0);
        if (percentFromOtherDim != 0) {
            sizeScale = percentFromOtherDim / 100f;
        }
    }

    public boolean isSizeSet() {
        return sizeScale != 0;
    }

    /**
     * Only the sizes of the incoming specs are used; their modes are ignored. Example with byWidth
     * and a scale of 0.56: a width size of 400 gives x 400 and y round(224.0) = 224. Both values
     * are then wrapped as AT_MOST specs in the same Point on every call.
     */
    public Point measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (byWidth) {
            sizeResult.x = Math.round(View.MeasureSpec.getSize(widthMeasureSpec));
            sizeResult.y = Math.round(sizeScale * View.MeasureSpec.getSize(widthMeasureSpec));
        } else {
            sizeResult.x = Math.round(sizeScale * View.MeasureSpec.getSize(heightMeasureSpec));
            sizeResult.y = Math.round(View.MeasureSpec.getSize(heightMeasureSpec));
        }
        sizeResult.x = View.MeasureSpec.makeMeasureSpec(sizeResult.x, View.MeasureSpec.AT_MOST);
        sizeResult.y = View.MeasureSpec.makeMeasureSpec(sizeResult.y, View.MeasureSpec.AT_MOST);
        return sizeResult;
    }

    public Point getSizeResult() {
        return sizeResult;
    }
}
