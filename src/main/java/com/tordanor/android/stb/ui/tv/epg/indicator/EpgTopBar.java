/*
 * Paints a full-width bar in two colours, split at an x position computed from the period set
 * through setPeriod. The part from the channel-column width to that point is in the fogging
 * colour, and the part from there to the right edge is in the accent colour. Each constructor
 * loads the colours and sizes from resources, and nothing is drawn until a period has been set.
 */
package com.tordanor.android.stb.ui.tv.epg.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.support.v4.util.Pair;
import android.view.View;

import com.tordanor.android.stb.R;

/**
 * The bar above the EPG time header: the part of the shown period that has already passed is fogged,
 * the rest is in the accent colour.
 */
public class EpgTopBar extends View {

    private final Paint foggingPaint = new Paint();
    private final Paint futurePaint = new Paint();
    private float leftPart;
    private int defaultHeight;
    @Nullable
    private Pair<Long, Long> period;

    public EpgTopBar(Context context) {
        super(context);
        init(context);
    }

    public EpgTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EpgTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        foggingPaint.setColor(context.getResources().getColor(R.color.stb_epg_fogging_color));
        futurePaint.setColor(context.getResources().getColor(R.color.stb_accent_color));
        // Horizontal offset in pixels that is left unpainted for the channel column; both
        // rectangles and the split calculation start from it.
        leftPart = context.getResources().getDimension(R.dimen.stb_epg_channel_width);
        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.stb_epg_top_bar_height);
    }

    /**
     * Only stores the period and requests no redraw, so the new period appears at the next onDraw.
     */
    public void setPeriod(Pair<Long, Long> period) {
        this.period = period;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows resolveSize: an exact spec wins, an at-most spec caps the default (a
        // default of 40 under AT_MOST 30 gives 30), and an unspecified spec gives the default.
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (period == null) {
            return;
        }
        // The span passed to the calculation excludes the channel column: a 1000 px view with a
        // 200 px column gives 800.
        float width = getWidth() - leftPart;
        float nowX = EpgIndicatorCalcUtil.calculateIndicatorX(width, period.first, period.second, leftPart);
        canvas.drawRect(leftPart, 0, nowX, getHeight(), foggingPaint);
        canvas.drawRect(nowX, 0, getWidth(), getHeight(), futurePaint);
    }
}
