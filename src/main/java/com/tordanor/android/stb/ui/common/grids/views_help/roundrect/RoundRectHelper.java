/*
 * Reads a corner radius from the view's attributes, its default style or a dimension resource, and
 * on API 21 and later clips the view to a rounded rectangle through an outline provider. Below API
 * 21, or with a radius of zero or less, the view is left unclipped.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.roundrect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.tordanor.android.stb.R;

/**
 * Clips a view to a rectangle with rounded corners (attribute round_rect_radius, default stb_round_rect_radius).
 */
public class RoundRectHelper {

    private float radius;

    public void init(Context context, View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        float defaultRadius = context.getResources().getDimension(R.dimen.stb_round_rect_radius);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundRectHelper,
                defStyleAttr, defStyleRes);
        try {
            // The usual style resolution order applies: the explicit attribute, then defStyleAttr,
            // then defStyleRes, then defaultRadius. Recycling in finally frees the array even if
            // reading throws.
            radius = typedArray.getDimension(R.styleable.RoundRectHelper_round_rect_radius, defaultRadius);
        } finally {
            typedArray.recycle();
        }
        if (radius > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyRoundRect(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyRoundRect(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The provider takes the view's current width and height at each outline query and
                // reads the radius field each time.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
