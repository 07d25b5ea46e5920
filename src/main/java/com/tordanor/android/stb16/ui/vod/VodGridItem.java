/*
 * Lays out a percent-based relative layout whose two sides keep a fixed ratio, read from XML
 * attributes or defaulting to height 4 to width 3. Measuring takes the size of one incoming side
 * and forces the other side to an exact size in proportion before the parent layout measures its
 * children.
 */
package com.tordanor.android.stb16.ui.vod;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

import com.tordanor.android.stb16.R;

public class VodGridItem extends PercentRelativeLayout {
    private static final float HEIGHT_RATIO_DEFAULT = 4.0f;
    private static final float WIDTH_RATIO_DEFAULT = 3.0f;
    /**
     * When true, the height spec drives measurement and the width is derived from it; when false
     * (the default), the width drives the height.
     */
    private boolean isWidthCalculate;
    private float ratioHeight = HEIGHT_RATIO_DEFAULT;
    private float ratioWidth = WIDTH_RATIO_DEFAULT;

    public VodGridItem(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public VodGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public VodGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    /**
     * Without attrs, as in the one-argument constructor, the field defaults stay; with attrs, each
     * value missing in XML falls back to the same default.
     */
    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {

        if (attrs != null) {
            final TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.Stb16VodGridItem,
                    defStyle,
                    defStyleRes);


            isWidthCalculate = styledAttributes.getBoolean(R.styleable.Stb16VodGridItem_is_width_calculate, false);
            ratioHeight = styledAttributes.getFloat(R.styleable.Stb16VodGridItem_height_ratio, HEIGHT_RATIO_DEFAULT);
            ratioWidth = styledAttributes.getFloat(R.styleable.Stb16VodGridItem_width_ratio, WIDTH_RATIO_DEFAULT);

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int targetWidthSpec;
        int targetHeightSpec;

        if (isWidthCalculate) {
            int measuredHeightRatio = MeasureSpec.getSize(heightMeasureSpec);
            // For example, a height of 400 with the 3:4 defaults gives 3/4*400 = 300; the int cast
            // truncates, so a height of 401 gives 300.75, stored as 300.
            int measuredWidthRatio = (int) (ratioWidth / ratioHeight * measuredHeightRatio);
            targetWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidthRatio, MeasureSpec.EXACTLY);
            targetHeightSpec = heightMeasureSpec;

        } else {

            int measuredWidthRatio = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 300 gives 4/3*300 = 400, and 301 gives 401 after truncation;
            // getSize ignores the spec's mode, so the height is computed from the width bound even
            // when the width spec is AT_MOST.
            int measuredHeightRatio = (int) (ratioHeight / ratioWidth * measuredWidthRatio);
            targetWidthSpec = widthMeasureSpec;
            targetHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeightRatio, MeasureSpec.EXACTLY);
        }

        super.onMeasure(targetWidthSpec, targetHeightSpec);
    }

}
