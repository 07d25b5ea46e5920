package com.tordanor.android.mobile.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Card of the phone lists that can be marked:
 * <ul>
 * <li>selected (expanded, chosen): raised, with its children in the selected state;</li>
 * <li>highlighted background: the item of the video that plays now;</li>
 * <li>with the related video header (a child view tagged {@value #RELATED_VIDEO_HEADER_TAG}) shown.</li>
 * </ul>
 */
public class SelectableCardView extends CardView {

    public static final String RELATED_VIDEO_HEADER_TAG = "related_video_header_text_block";
    private static final int SELECTION_ANIMATION_DURATION = 200;

    private ColorStateList defaultBackgroundColor;
    private float defaultElevation;

    public SelectableCardView(Context context) {
        super(context);
        init();
    }

    public SelectableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        defaultBackgroundColor = getCardBackgroundColor();
        defaultElevation = getCardElevation();
    }

    public void setSelection(boolean isSelected) {
        setSelection(isSelected, false);
    }

    /**
     * Marks the card (and its children) selected, raising it, with an animation when asked.
     */
    public void setSelection(boolean isSelected, boolean animate) {
        setSelected(isSelected);
        float translationZ = isSelected ? Math.max(defaultElevation, 1f) : 0f;
        if (animate) {
            animate().translationZ(translationZ).setDuration(SELECTION_ANIMATION_DURATION).start();
        } else {
            setTranslationZ(translationZ);
        }
    }

    /**
     * Switches the highlighted background (the theme's accent colour) on or off.
     */
    public void switchOfBackground(boolean switchOn) {
        if (switchOn) {
            TypedValue typedValue = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true)) {
                int color = typedValue.resourceId != 0 ? getResources().getColor(typedValue.resourceId) : typedValue.data;
                setCardBackgroundColor(color);
                return;
            }
        }
        setCardBackgroundColor(defaultBackgroundColor);
    }

    /**
     * Shows or hides the header telling that the card's video plays now.
     */
    public void switchRelatedVideoHeaderTextBlock(boolean show) {
        View header = findViewWithTag(RELATED_VIDEO_HEADER_TAG);
        if (header != null) {
            header.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
