/*
 * Draws a round check box that animates between an empty ring and a filled circle with a tick. It
 * keeps a checked flag and a 0 to 1 fraction that drives all drawing. setChecked sets the flag at
 * once, then either jumps the fraction to the target or runs an animator toward it, invalidating
 * on each step. onDraw scales the fill radius and the drawn length of the tick by that fraction.
 * Clicks toggle with animation, setChecked(boolean) does not, the listener hears only real
 * changes, and the flag survives state saving inside a bundle.
 */
package com.tordanor.android.mobile.ui.common.smoothcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box whose check mark is drawn with an animation: a ring when unchecked, a filled circle with a tick when checked.
 */
public class SmoothCheckBox extends View implements Checkable {

    /**
     * Bundle keys: the View's own saved state is nested under the first one, and the checked flag
     * is stored under the second.
     */
    private static final String KEY_INSTANCE_STATE = "InstanceState";
    private static final String KEY_CHECKED = "Checked";
    /**
     * Length of the check animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Preferred side in dp, used when the layout does not fix the size.
     */
    private static final int DEFAULT_SIZE_DP = 25;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path is reused for every draw and reset before each tick is built.
     */
    private final Path tickPath = new Path();

    private boolean checked;
    /**
     * 0 - unchecked look, 1 - checked look.
     */
    private float checkedFraction;
    @Nullable
    private ValueAnimator animator;
    @Nullable
    private OnCheckedChangeListener onCheckedChangeListener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colours come from the theme, and the given colour is used when the attribute does not
        // resolve.
        int accentColor = resolveColor(context, android.R.attr.colorAccent, Color.parseColor("#FB4846"));
        int ringColor = resolveColor(context, android.R.attr.textColorSecondary, Color.GRAY);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(accentColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setColor(Color.WHITE);

        // Every click toggles with animation, through toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * When the attribute points to a resource, the colour is read from it; otherwise the resolved
     * data is itself the colour.
     */
    private static int resolveColor(Context context, int attr, int defaultColor) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                return context.getResources().getColor(typedValue.resourceId);
            }
            return typedValue.data;
        }
        return defaultColor;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(KEY_CHECKED, isChecked());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restored without animation, so the box reappears already in its state. The listener
            // still fires if the restored value differs from the current one.
            setChecked(bundle.getBoolean(KEY_CHECKED), false);
            // The View gets back only the state it saved itself, not the wrapping bundle.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Only user toggles animate; setChecked(boolean) jumps straight to the final look.
        setChecked(!isChecked(), true);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * Checks or unchecks, with the animation when asked; the listener is told of a change.
     */
    public void setChecked(boolean checked, boolean animate) {
        // A running animation stops at its current fraction, and the next one starts from there.
        // For example, unchecking at 0.4 animates from 0.4 down to 0, with no jump.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = this.checked != checked;
        // The flag changes at once, so isChecked reports the new value during the animation.
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // When the value does not change, the fraction snaps to the target. This also settles a
        // fraction that a cancelled animation left part way.
        if (animate && changed) {
            animator = ValueAnimator.ofFloat(checkedFraction, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    checkedFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            checkedFraction = target;
            invalidate();
        }
        // The listener runs after the new state is set, and only on an actual change.
        if (changed && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 25 dp in pixels, for example 75 at density 3. resolveSize uses this value under
        // UNSPECIFIED, caps it at the spec size under AT_MOST, and uses the spec size under
        // EXACTLY.
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching in mid-animation cancels it and snaps the fraction to the final look, so the
        // box is drawn correctly when it comes back.
        if (animator != null) {
            animator.cancel();
            animator = null;
            checkedFraction = checked ? 1f : 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing fits the padded content box, with the smaller side as the circle's diameter
        // and the circle centred.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing is drawn when padding leaves no room.
        if (size <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // The stroke is a tenth of the side, and the radius is pulled in by half a stroke so the
        // ring stays inside the box. For example, side 75 gives stroke 7.5 and radius 33.75.
        float stroke = size / 10f;
        float radius = size / 2f - stroke / 2f;

        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        if (checkedFraction > 0f) {
            // The fill grows from the centre as the fraction rises.
            canvas.drawCircle(centerX, centerY, radius * checkedFraction, fillPaint);

            tickPaint.setStrokeWidth(stroke * 1.2f);
            // Tick points are set relative to the side: a short leg down and right to the corner,
            // then a longer leg up and right.
            float startX = centerX - size * 0.22f;
            float startY = centerY;
            float middleX = centerX - size * 0.06f;
            float middleY = centerY + size * 0.16f;
            float endX = centerX + size * 0.24f;
            float endY = centerY - size * 0.16f;

            float firstLength = (float) Math.hypot(middleX - startX, middleY - startY);
            float secondLength = (float) Math.hypot(endX - middleX, endY - middleY);
            // The tick is drawn as the first part of its polyline, as long as the fraction of its
            // total length.
            float drawnLength = (firstLength + secondLength) * checkedFraction;

            tickPath.reset();
            tickPath.moveTo(startX, startY);
            // For example, side 100 gives legs of about 22.6 and 43.9. At fraction 0.3 the drawn
            // length is 19.9, so only 88% of the first leg is drawn.
            if (drawnLength <= firstLength) {
                float part = drawnLength / firstLength;
                tickPath.lineTo(startX + (middleX - startX) * part, startY + (middleY - startY) * part);
            } else {
                // Past the first leg, the whole first leg is drawn plus part of the second; at
                // fraction 1 the part is 1 and the full tick shows.
                float part = (drawnLength - firstLength) / secondLength;
                tickPath.lineTo(middleX, middleY);
                tickPath.lineTo(middleX + (endX - middleX) * part, middleY + (endY - middleY) * part);
            }
            canvas.drawPath(tickPath, tickPaint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
