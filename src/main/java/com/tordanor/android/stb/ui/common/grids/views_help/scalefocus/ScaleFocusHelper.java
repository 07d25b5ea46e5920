/*
 * Animates a given view's scale and elevation in response to focus and selection. init reads scale
 * factors, duration, elevations and a scaleType mask from the ScaleFocusLayout attributes. It then
 * builds a scale-up and a scale-down ObjectAnimator on scaleX and scaleY. The owning view forwards
 * focus and selection changes to onFocusChanged and onSelected. Those start the matching animator
 * and set elevation when scaleType allows that kind of change. One of the init methods must run
 * first, since it stores the view every other method uses.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.scalefocus;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Dimension;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tordanor.android.stb.R;

public class ScaleFocusHelper {
    static final private int SCALE_TYPE_SELECT = 1;
    static final private int SCALE_TYPE_FOCUS = 2;
    /**
     * The type values are bit flags, and the default 3 enables both focus and selection reactions.
     */
    static final private int DEFAULT_SCALE_TYPE_VALUE = SCALE_TYPE_SELECT | SCALE_TYPE_FOCUS;
    static final private int DEFAULT_ANIMATION_DURATION = 300;

    private View view;
    private int scaleType;
    private int animationDuration;
    @Dimension
    private float selectionElevation;
    @Dimension
    private float focusElevation;

    @Nullable
    private ObjectAnimator scaleDownAnimator;
    @Nullable
    private ObjectAnimator scaleUpAnimator;

    {
        // These defaults apply before any init call, so an elevation-only helper still reacts to
        // both kinds of change.
        scaleType = DEFAULT_SCALE_TYPE_VALUE;
        animationDuration = DEFAULT_ANIMATION_DURATION;
    }


    public void init(Context context, View view, AttributeSet attrs, int defStyleAttr, int defResAttr){

        this.view = view;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaleFocusLayout,
                defStyleAttr, defResAttr);
        try {
            scaleType = typedArray.getInteger(R.styleable.ScaleFocusLayout_scaleType, DEFAULT_SCALE_TYPE_VALUE);
            typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleUp, 1f);
            typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleDown, 1);

            float scaleUp = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleUp, 1);
            float scaleDown = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleDown, 1);
            float scaleUpX = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleUpX, 0f);
            float scaleUpY = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleUpY, 0f);
            float scaleDownX = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleDownX, 0f);
            float scaleDownY = typedArray.getFloat(R.styleable.ScaleFocusLayout_scaleDownY, 0f);
            // The duration is read before setScaleValue below because the animators copy this
            // field when they are built.
            animationDuration = typedArray.getInteger(R.styleable.ScaleFocusLayout_scaleAnimDuration, DEFAULT_ANIMATION_DURATION);
            focusElevation = typedArray.getDimension(R.styleable.ScaleFocusLayout_focusElevation, 0f);
            selectionElevation = typedArray.getDimension(R.styleable.ScaleFocusLayout_selectionElevation, 0f);
            setScaleValue(scaleUp, scaleDown, scaleUpX, scaleUpY, scaleDownX, scaleDownY);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Reads only the elevations and builds no animators, leaving scaleType and animationDuration
     * at their defaults.
     */
    public void initHelperWithElevationOnly(Context context, View view, AttributeSet attrs, int defStyleAttr, int defResAttr){
        this.view = view;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScaleFocusLayout,
                defStyleAttr, defResAttr);
        try {
            focusElevation = typedArray.getDimension(R.styleable.ScaleFocusLayout_focusElevation, 0f);
            selectionElevation = typedArray.getDimension(R.styleable.ScaleFocusLayout_selectionElevation, 0f);
        } finally {
            typedArray.recycle();
        }
    }



    public void setScaleValue(float scaleUp, float scaleDown) {
        setScaleValue(scaleUp, scaleDown, 0, 0, 0, 0);
    }

    public void setScaleValue(float scaleUpX, float scaleUpY, float scaleDownX, float scaleDownY) {
        // Each call replaces both animators, and a zero on any axis means 1. Starting the
        // scale-down animator immediately moves the view to its resting scale. The listener goes
        // only on the new scale-up animator.
        PropertyValuesHolder downX = PropertyValuesHolder.ofFloat("scaleX", (scaleDownX == 0) ? 1 : scaleDownX);
        PropertyValuesHolder downY = PropertyValuesHolder.ofFloat("scaleY", (scaleDownY == 0) ? 1 : scaleDownY);
        scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(view, downX, downY);
        scaleDownAnimator.setDuration(animationDuration);
        PropertyValuesHolder upX = PropertyValuesHolder.ofFloat("scaleX", (scaleUpX == 0) ? 1 : scaleUpX);
        PropertyValuesHolder upY = PropertyValuesHolder.ofFloat("scaleY", (scaleUpY == 0) ? 1 : scaleUpY);
        scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(view, upX, upY);
        scaleUpAnimator.setDuration(animationDuration);
        scaleUpAnimator.addListener(scaleListener);
        scaleDownAnimator.start();
    }

    private void setScaleValue(float scaleUp, float scaleDown, float scaleUpX, float scaleUpY, float scaleDownX, float scaleDownY) {
        // A per-axis value of 0 falls back to the uniform one. For example, scaleUp 1.1 with
        // scaleUpY 1.2 gives an up scale of 1.1 by 1.2. With no attributes set, every factor ends
        // up 1.
        setScaleValue(scaleUpX == 0 ? scaleUp : scaleUpX, scaleUpY == 0 ? scaleUp : scaleUpY,
                scaleDownX == 0 ? scaleDown : scaleDownX, scaleDownY == 0 ? scaleDown : scaleDownY);
    }

    public void onFocusChanged(boolean gainFocus) {
        // scaleType is a bit mask of SCALE_TYPE_SELECT and SCALE_TYPE_FOCUS
        if ((scaleType | SCALE_TYPE_FOCUS) == scaleType) {
            if (gainFocus) {
                if (scaleUpAnimator != null) scaleUpAnimator.start();
               riseView(focusElevation);
            } else {
                if (scaleDownAnimator != null) scaleDownAnimator.start();
               // Losing focus always drops elevation to 0, regardless of selection.
               riseView(0f);
            }
        }
    }

    public void onSelected(boolean selected) {
        // OR-ing the bit leaves scaleType unchanged only when the selection bit is already set.
        if ((scaleType | SCALE_TYPE_SELECT) == scaleType) {
            if (selected) {
                if (scaleUpAnimator != null) scaleUpAnimator.start();
                riseView(selectionElevation);
            } else {
                if (scaleDownAnimator != null) scaleDownAnimator.start();
                riseView(0f);
            }
        }
    }

    private void riseView(@Dimension float elevation){
        // Elevation and translationZ get the same value, so z is twice the argument. Below
        // Lollipop, only scaling applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
            view.setTranslationZ(elevation);
            view.invalidate();
        }
    }

    private Animator.AnimatorListener scaleListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            Log.d("ScaleFrame", "bringToFront");
            // The scaled-up view moves to the end of its parent's drawing order so siblings don't
            // cover it.
            view.bringToFront();
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

}
