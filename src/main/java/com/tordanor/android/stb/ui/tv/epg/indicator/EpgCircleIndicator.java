/*
 * On each draw pass, draws a circle at the top and a vertical line down the full height. Both sit
 * at an x position computed for the current time within the set period, offset by the channel
 * column width read from dimensions. Nothing is drawn until a period is set or while the clock
 * lies outside it. setPeriod does not redraw the view, so the mark moves only when the view is
 * redrawn.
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
 * The "now" mark over the EPG grid: a circle on the top and a line down, at the current time of the shown period.
 */
public class EpgCircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float leftPart;
    private float radius;
    @Nullable
    private Pair<Long, Long> period;

    public EpgCircleIndicator(Context context) {
        super(context);
        init(context);
    }

    public EpgCircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EpgCircleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(context.getResources().getColor(R.color.stb_accent_color));
        // The line stroke is 2 dp; at density 1.5, for example, that is 3 px.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        leftPart = context.getResources().getDimension(R.dimen.stb_epg_channel_width);
        radius = context.getResources().getDimension(R.dimen.stb_epg_indicator_radius);
        setFocusable(false);
    }

    public void setPeriod(Pair<Long, Long> period) {
        this.period = period;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (period == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Both bounds are inclusive, so a time equal to either end still draws the mark.
        if (now < period.first || now > period.second) {
            return;
        }
        // The width passed is the view width minus the channel column; for example, a 1920 px view
        // with a 300 px column leaves 1620 px for the period.
        float x = EpgIndicatorCalcUtil.calculateIndicatorX(getWidth() - leftPart, period.first, period.second, leftPart);
        // Centring the circle at y = radius puts its top on the view's top edge; the line starts
        // from the circle's centre.
        canvas.drawCircle(x, radius, radius, paint);
        canvas.drawLine(x, radius, x, getHeight(), paint);
    }
}
