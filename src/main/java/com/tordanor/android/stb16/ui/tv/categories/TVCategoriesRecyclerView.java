/*
 * A category list for the TV screen that passes choices and focus-related key events to callbacks
 * set through setListeners. Every subcategory hook inherited from AbsCategoriesRecyclerView here
 * only logs, returns null or returns false, so a choice always arrives as a category without
 * subcategories. Until setListeners is called, chosen categories are dropped and focus-changing
 * key events are not handled here.
 */
package com.tordanor.android.stb16.ui.tv.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesRecyclerView;
import com.tordanor.android.stb16.ui.tv.TVActivity;

public class TVCategoriesRecyclerView extends AbsCategoriesRecyclerView {
    public static final String TAG = "TVCategoriesRecycler";
    /**
     * Receives chosen categories; it stays null until setListeners is called.
     */
    private TVActivity.OnCategoryChosen onCategoryChosen;
    /**
     * Optional handler for key events that move focus; null means such events are not consumed
     * here.
     */
    @Nullable
    private TVActivity.OnCategoriesEventWithFocusChanging onCategoriesEventWithFocusChanging;

    public TVCategoriesRecyclerView(Context context) {
        super(context);
    }

    public TVCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initComponent(Context context) {
        // The adapter's selection is refreshed on both focus gain and focus loss. The cast
        // requires the adapter to be an AbsCategoriesAdapter subclass.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearFocus();
                }
                ((AbsCategoriesAdapter) getAdapter()).refreshSelectedCategory();
            }
        });
    }

    public void setListeners(TVActivity.OnCategoryChosen onCategoryChosen) {
        // The single-argument form clears any previously set focus-changing handler by passing
        // null.
        setListeners(onCategoryChosen, null);
    }

    public void setListeners(TVActivity.OnCategoryChosen onCategoryChosen, @Nullable TVActivity.OnCategoriesEventWithFocusChanging onCategoriesEventWithFocusChanging) {
        this.onCategoryChosen = onCategoryChosen;
        this.onCategoriesEventWithFocusChanging = onCategoriesEventWithFocusChanging;
    }

    @Override
    public void clearFocus() {
        // Only delegates to the superclass.
        super.clearFocus();
    }

    @Override
    protected OnShowSubList getOnShowSubList() {
        // Returning null means no sub-list handler is supplied.
        return null;
    }

    @Override
    protected void selectSubCategoryUp() {
        Log.d(TAG, "Subcategory on TV!!!!!!");
    }

    @Override
    protected void selectSubCategoryDown() {
        Log.d(TAG, "Subcategory on TV!!!!!!");
    }

    @Override
    protected boolean isSubCategoryListPopupShowing(Category categorySelected) {
        // Always false, so no subcategory popup is ever treated as open.
        return false;
    }

    @Override
    protected boolean handleEventWithFocusChanging(int keyCode, KeyEvent event) {
        // With no handler set this returns false, leaving the event unconsumed.
        return onCategoriesEventWithFocusChanging != null && onCategoriesEventWithFocusChanging.onCategoriesEventWithFocusChanging(keyCode, event);
    }

    @Override
    public void onCategoryWithoutSubCategoriesChosen(Category categorySelected) {
        Log.d(TAG, "Category  " + categorySelected);
        // A null category, or a missing listener, is logged and otherwise ignored.
        if (categorySelected != null) {
            if (onCategoryChosen != null) {
                onCategoryChosen.onCategoryChosen(categorySelected);
            }
        }
    }

    @Override
    public void onCategoryWithSubCategoriesChosen(Category categorySelected, boolean moveToSelectedSubcategory) {
        // Only logs, so choosing a category with subcategories has no further effect, whatever
        // moveToSelectedSubcategory is.
        Log.d(TAG, "Subcategory on TV!!!!!!");
    }
}
