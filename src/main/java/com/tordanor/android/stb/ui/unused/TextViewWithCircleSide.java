/*
 * A TextView that paints a solid background in its paint color under the text, with optional
 * semicircular caps on the left and/or right side. The cap radius is half the view height. XML
 * attributes set the color and which sides are rounded. Construction measures the view once and
 * widens the left padding for a left cap. onMeasure widens the measured width by half the height
 * for each rounded side, and onDraw paints the background before the normal text drawing.
 */
package com.tordanor.android.stb.ui.unused;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tordanor.android.stb.R;

public class TextViewWithCircleSide extends AppCompatTextView {

    /**
     * Read from rounded_left_side and rounded_right_side, both defaulting to false, so a view
     * built without attributes draws a plain rectangle.
     */
    private boolean isRoundedLeftSide;
    private boolean isRoundedRightSide;

    /**
     * Shared by the circles and the rectangle of the background; its color comes from
     * view_bg_color and defaults to 0, which is fully transparent.
     */
    final Paint paint = new Paint();

    public TextViewWithCircleSide(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TextViewWithCircleSide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextViewWithCircleSide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Attributes are read first because the padding step below depends on isRoundedLeftSide.
     * Measuring with (0, 0), an UNSPECIFIED spec, makes getMeasuredHeight usable before layout.
     * For example, a measured height of 40 adds 20 px of left padding, so the text starts past the
     * left cap.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Any exception while reading attributes is printed and swallowed, leaving the
            // defaults; recycle in finally runs either way.
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewWithCircleSide, defStyle, 0);
            try {
                fillAttrs(a);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                a.recycle();
            }
        } else {
            fillAttrs(null);
        }

        this.measure(0, 0);
        int paddingLeft = this.getPaddingLeft();
        int addPadding = 0;
        if (isRoundedLeftSide) {
            addPadding = this.getMeasuredHeight() / 2;
        }
        this.setPadding(paddingLeft + addPadding, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
    }

    /**
     * With a null array both rounded flags keep their current values and the color becomes 0.
     */
    void fillAttrs(TypedArray typedArray) {
        int bgColor = 0;
        if (typedArray != null) {
            bgColor = typedArray.getColor(R.styleable.TextViewWithCircleSide_view_bg_color, 0);

            isRoundedRightSide = typedArray.getBoolean(R.styleable.TextViewWithCircleSide_rounded_right_side, false);
            isRoundedLeftSide = typedArray.getBoolean(R.styleable.TextViewWithCircleSide_rounded_left_side, false);
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first so that super.onDraw paints the text on top of it.
        drawView(canvas);
        super.onDraw(canvas);
    }

    /**
     * The radius is half the canvas height, and each circle is centered one radius in from its
     * end. The rectangle spans between the circle centers on rounded sides, so the shapes overlap
     * into a pill. Example: on a 200x40 canvas with both sides rounded, the circles sit at x=20
     * and x=180 and the rectangle runs from 20 to 180.
     */
    void drawBg(Canvas canvas) {
        float bgAlignment = canvas.getHeight() / 2f;
        if (isRoundedLeftSide) {
            canvas.drawCircle(bgAlignment, bgAlignment, bgAlignment, paint);
        }
        if (isRoundedRightSide) {
            canvas.drawCircle(canvas.getWidth() - bgAlignment, bgAlignment, bgAlignment, paint);
        }
        float leftRect = isRoundedLeftSide ? bgAlignment : 0f,
                rightRect = isRoundedRightSide ? canvas.getWidth() - bgAlignment : canvas.getWidth();
        canvas.drawRect(leftRect, 0, rightRect, canvas.getHeight(), paint);
    }

    void drawText(Canvas canvas) {
        float vertical = (isRoundedLeftSide) ? canvas.getHeight() / 2f : canvas.getHeight() / 2f;
        canvas.drawText(getText().toString(), getPaddingLeft() + vertical, getTextSize() / 2 + vertical, getPaint());
    }

    private void drawView(Canvas canvas) {
        drawBg(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each rounded side adds half the measured height to the width. A height of 40 with both
        // sides rounded adds 40 px.
        int leftEndSide = getMeasuredHeight() / 2;
        this.setMeasuredDimension(getMeasuredWidth() + (isRoundedLeftSide ? leftEndSide : 0) + (isRoundedRightSide ? leftEndSide : 0), getMeasuredHeight());
    }

}
