/*
 * A text view that shows a resolution enum's constant name.
 */
package com.tordanor.android.core.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tordanor.android.core.data.VodResolution;

/**
 * Shows the resolution (SD, HD) of a channel; hidden when it is unknown.
 */
public class ResolutionTextView extends AppCompatTextView {

    public ResolutionTextView(Context context) {
        super(context);
    }

    public ResolutionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResolutionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null clears the text as well as hiding the view, so an earlier value does not linger. A
     * non-null value makes the view visible again with the constant's name.
     */
    public void setResolution(@Nullable VodResolution resolution) {
        if (resolution == null) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(resolution.name());
            setVisibility(VISIBLE);
        }
    }
}
