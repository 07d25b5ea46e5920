/*
 * Text view base for phone EPG rows that draws its cells itself. It reads background colours and a
 * margin from the Stb16EpgListItem attributes once, at construction. A subclass then calls drawBg
 * and drawText from its own drawing, with any x range. Both methods share xMargin and the text
 * height measured in fillAttrs, so fillAttrs must run before either is used.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tordanor.android.stb16.R;

/**
 * Base of the EPG rows of phones (the phone fork of {@link EpgSimpleListItem}): the paints read from the
 * Stb16EpgListItem attributes and the drawing of a cell's background and text; the subclass draws the row.
 */
public class EpgSimpleListItemPhone extends AppCompatTextView {

    final Paint paint = new Paint();
    final Paint selectedRowPaint = new Paint();
    TextPaint textPaint = new TextPaint();

    float xMargin;
    private float textHeight;

    public EpgSimpleListItemPhone(Context context) {
        super(context);
        initComponent(context, null, 0);
    }

    public EpgSimpleListItemPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0);
    }

    public EpgSimpleListItemPhone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr);
    }

    /**
     * Without attributes, the defaults in fillAttrs are used. With them, a failure while reading
     * is printed and the typed array is still recycled in finally.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16EpgListItem, defStyleAttr, 0);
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
    }

    void fillAttrs(TypedArray a) {
        int bgColor = Color.BLACK;
        int bgSelectedRowColor = Color.TRANSPARENT;
        if (a != null) {
            bgColor = a.getColor(R.styleable.Stb16EpgListItem_bg_color, Color.BLACK);
            bgSelectedRowColor = a.getColor(R.styleable.Stb16EpgListItem_bg_selected_row_color, Color.TRANSPARENT);
            xMargin = a.getDimension(R.styleable.Stb16EpgListItem_bg_margin, 0);
        }

        paint.setColor(bgColor);
        selectedRowPaint.setColor(bgSelectedRowColor);

        // The view's own paint replaces the field's initial one, so cell text uses the text size
        // and typeface set on this view.
        textPaint = getPaint();

        Rect rect = new Rect();
        // The bounds of a capital M give a cap height, which drawText uses to centre text
        // vertically.
        textPaint.getTextBounds("M", 0, 1, rect);
        textHeight = rect.height();
    }

    void drawBg(Canvas canvas, float xb, float xe, Paint bgPaint) {
        // The rectangle is inset by xMargin on all four sides: xb 0, xe 200 and margin 2 on a 60
        // px tall canvas give (2, 2, 198, 58).
        canvas.drawRect(xb + xMargin, xMargin, xe - xMargin, canvas.getHeight() - xMargin, bgPaint);
    }

    void drawText(Canvas canvas, String text, float xb, float width, TextPaint textPaint) {
        CharSequence ellipsizedText = TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END);
        // The baseline sits half the cap height below the middle: a canvas height of 60 and a cap
        // height of 20 give 40, so the capitals span 20 to 40.
        float yb = ((float) canvas.getHeight()) / 2 + (textHeight / 2);
        canvas.drawText(ellipsizedText.toString(), xb + getPaddingLeft(), yb, textPaint);
    }
}
