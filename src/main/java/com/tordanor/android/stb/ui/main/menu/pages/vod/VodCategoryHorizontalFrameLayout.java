/*
 * A horizontal row of VOD categories on the main VOD page. It holds its own copy of the category
 * list, which refreshData copies into the shared adapter before updating visibility. Clicking a
 * category stores its id and opens VodActivity.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

import java.util.ArrayList;
import java.util.List;

public class VodCategoryHorizontalFrameLayout extends VodHorizontalFrameLayout<VodListRowCategoryPresenter> {
    /**
     * The row owns this list. setCategoriesList replaces its contents instead of the reference, so
     * later changes to the caller's list don't reach the row.
     */
    private List<Category> categories = new ArrayList<>();

    public VodCategoryHorizontalFrameLayout(@NonNull Context context) {
        super(context);
    }

    public VodCategoryHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCategoryHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodCategoryHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getHeaderString() {
        return getContext().getString(R.string.stb_vod_most_popular_categories);
    }

    /**
     * Selecting a category has no effect; this row has no caption to update.
     */
    @Override
    public void onRowItemSelected(Object item) {

    }

    @Override
    public void onRowItemClicked(Object item) {
        Category category = (Category) item;
        // The id is saved through UtilsCore before the activity is started, because the intent
        // itself carries no extras.
        UtilsCore.saveCurrentVodCategory(getContext().getApplicationContext(), category.getItemId());
        Intent intent = new Intent(getContext(), VodActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public VodCategoryRowPresenter createRowPresenter(Context context) {
        return new VodCategoryRowPresenter(context);
    }

    @Override
    public VodListRowCategoryPresenter createRowPresenter() {
        // 1 is passed as the zoom factor to the list-row presenter base.
        return new VodListRowCategoryPresenter(1);
    }

    @Override
    public void refreshData() {
        // The adapter is rebuilt from scratch: it is cleared, then each category is appended at
        // the current end, so adapter order matches list order. This row does not call refreshGrid
        // afterwards.
        arrayObjectAdapter.clear();
        for (Category category : categories) {
            Log.d("VodCategoriesFragment", " watched size " + category.getName() + " ");
            arrayObjectAdapter.add(arrayObjectAdapter.size(), category);
        }
        refreshVisibility();
        Log.d("VodCategoriesFragment", " getView().getVisibility() " + (getVisibility() == VISIBLE ? "Visible" : "NONE VISIBLE"));
    }

    /**
     * A null argument is treated as an empty list.
     */
    public void setCategoriesList(List<Category> categories) {
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }
}
