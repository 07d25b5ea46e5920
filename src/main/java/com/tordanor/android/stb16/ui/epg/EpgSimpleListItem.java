/*
 * A list row drawn by hand on top of TextView drawing. It keeps its own text in textValue, set by
 * setText(String, boolean) and returned by getText. initComponent and fillAttrs read the
 * background colours and margin from styled attributes and load a lock bitmap. setText and
 * setSelected change state and request a redraw. onDraw picks the selected or normal background
 * paint. It then paints an inset rectangle, the ellipsized text beside a reserved icon slot, and
 * the lock icon when the row is locked.
 */
package com.tordanor.android.stb16.ui.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tordanor.android.stb16.R;

public class EpgSimpleListItem extends TextView {

    final Paint paint = new Paint();
    final Paint selectedRowPaint = new Paint();
    /**
     * Replaced in fillAttrs by the TextView's own paint, so text size and colour follow the
     * TextView attributes.
     */
    TextPaint textPaint = new TextPaint();

    private Matrix matrix;
    private Bitmap lockedImage;
    private final Paint bmpPaint = new Paint();

    private String textValue = "";
    private boolean isLocked;
    /**
     * 4 dp converted to pixels for the current screen density.
     */
    private float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    private float textHeight;
    /**
     * Inset applied to all four sides of the background rectangle.
     */
    private float xMargin;

    private boolean isSelected;

    public EpgSimpleListItem(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public EpgSimpleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public EpgSimpleListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public EpgSimpleListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.Stb16EpgListItem, defStyleAttr, defStyleRes);

            // Attribute errors are printed and skipped; the finally block recycles the TypedArray
            // either way.
            try {
                fillAttrs(a);
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                a.recycle();
            }
        } else {
            fillAttrs(null);
        }

        matrix = new Matrix();
        lockedImage = BitmapFactory.decodeResource(getResources(), R.drawable.stb16_locked);
    }

    void fillAttrs(TypedArray a) {
        int bg_color = Color.BLACK;
        int bg_selected_row_color = Color.TRANSPARENT;
        if (a != null) {
            bg_color = a.getColor(R.styleable.Stb16EpgListItem_bg_color, Color.BLACK);
            bg_selected_row_color = a.getColor(R.styleable.Stb16EpgListItem_bg_selected_row_color, Color.TRANSPARENT);
            xMargin = a.getDimension(R.styleable.Stb16EpgListItem_bg_margin, 0);
        }

        paint.setColor(bg_color);
        selectedRowPaint.setColor(bg_selected_row_color);

        textPaint = getPaint();

        Rect rect = new Rect();
        // The bounds of "M" give a cap height that drawText uses to centre the baseline.
        textPaint.getTextBounds("M", 0, 1, rect);
        textHeight = rect.height();
    }

    public void setText(String text, boolean isLocked) {
        this.textValue = text;
        this.isLocked = isLocked;
        invalidate();
    }

    @Override
    public String getText() {
        return textValue;
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws only on an actual change of selection.
        if (selected != isSelected) {
            this.isSelected = selected;
            invalidate();
        }
    }

    public boolean isItemSelected() {
        return isSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isSelected) {
            drawView(canvas, textValue, selectedRowPaint, textPaint);
        } else {
            drawView(canvas, textValue, paint, textPaint);
        }
    }

    void drawBg(Canvas canvas, float xb, float xe, Paint bgPaint) {
        canvas.drawRect(xb + xMargin, 0 + xMargin, xe - xMargin, canvas.getHeight() - xMargin, bgPaint);
    }

    void drawText(Canvas canvas, String text, float xb, float xe, TextPaint textPaint) {
        // The text is cut to width xe with a trailing ellipsis, not to the space right of xb.
        CharSequence ellipsizedText = TextUtils.ellipsize(text, textPaint, xe, TextUtils.TruncateAt.END);
        // Example: a 60 px row and a 20 px cap height put the baseline at 40, centring capitals
        // vertically.
        float yb = ((float) canvas.getHeight()) / 2 + (textHeight / 2);
        canvas.drawText(ellipsizedText.toString(), xb + getPaddingLeft(), yb, textPaint);
    }

    private void drawView(Canvas canvas, String text, Paint bgPaint, TextPaint textPaint) {
        float xb = 0;
        float xe = canvas.getWidth();
        drawBg(canvas, xb, xe, bgPaint);

        // The text always starts after the icon slot, locked or not, so row texts line up.
        xb = padding + lockedImage.getWidth();
        // Example: width 300, padding 8 and a 24 px icon give xb 32 and an ellipsize width of 300
        // − 64 = 236.
        xe = canvas.getWidth() - (padding + lockedImage.getWidth()) * 2;
        drawText(canvas, text, xb, xe, textPaint);

        if (isLocked) {
            xb = padding;
            // Centres the icon vertically using its width; a 60 px row and a 24 px icon give a top
            // of 18.
            float yb = (canvas.getHeight() - lockedImage.getWidth()) / 2;
            matrix.setTranslate(xb, yb);
            canvas.drawBitmap(lockedImage, matrix, bmpPaint);
        }
    }
}
