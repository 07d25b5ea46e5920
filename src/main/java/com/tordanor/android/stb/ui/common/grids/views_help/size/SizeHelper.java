/*
 * Works out a fixed view size from the display size at init and hands it out as a pair of measure
 * specs. One side is a percentage of the display's matching side, and the other is a percentage of
 * that first result. byWidth picks which side starts from the display.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.size;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

public class SizeHelper {
    private Point size;
    private boolean byWidth;


    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defResAttr) {
        int percentFromDisplay;
        int percentFromOtherDim;// it can be percent from height or width, depend on that, which dimension you count
        TypedArray typedArray = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.SizeHelper, defStyleAttr, defResAttr);
        try {
            byWidth = typedArray.getBoolean(R.styleable.SizeHelper_byWidth, false);
            percentFromDisplay = typedArray.getInteger(R.styleable.SizeHelper_percentFromDisplay, 0);
            percentFromOtherDim = typedArray.getInteger(R.styleable.SizeHelper_percentFromOtherDim, 0);
        } finally {
            typedArray.recycle();
        }
        size = new Point(0, 0);
        // Both percentages must be nonzero, otherwise size stays at 0,0 and isSizeSet returns
        // false. Example without byWidth: a display height of 1080 at 30 percent gives y 324, then
        // 150 percent of that gives x 486. The int casts drop any fractions.
        if (percentFromDisplay != 0 && percentFromOtherDim != 0) {
            final Point displaySize = UtilsCore.getDisplaySize(context);
            if (!byWidth) {
                size.y = (int) (displaySize.y * (percentFromDisplay / 100f));
                size.x = (int) (size.y * (percentFromOtherDim / 100f));
            } else {
                size.x = (int) (displaySize.x * (percentFromDisplay / 100f));
                size.y = (int) (size.x * (percentFromOtherDim / 100f));
            }
        }
    }

    public boolean isSizeSet() {
        return size.x != 0 && size.y != 0;
    }

    /**
     * The side taken from the display is capped with AT_MOST, and the derived side is fixed with
     * EXACTLY. The specs are written back into the same Point that is returned, replacing the
     * pixel sizes. A zero side is only logged, and the method still returns.
     */
    public Point measure() {
        if (size.x == 0 || size.y == 0) {
            Log.e(SizeHelper.class.getName(), "Incorrect percentFromDisplay and percentFromDim!!!");
        }
        if (byWidth) {
            size.x = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST);
            size.y = View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.EXACTLY);
        } else {
            size.x = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.EXACTLY);
            size.y = View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST);
        }
        return size;
    }
}
