/*
 * Extends the VOD category list with a sub-category list shown in a separate container view, bound
 * through prepareSubCategoriesLayout. Choosing a category fires the listener from
 * createOnShowSubListListener, which fills the sub-category adapter, restores the remembered
 * selection and shows the container, or hides it when it is already open for that category. D-pad
 * keys hide a visible container before any focus move, and each container access is guarded so the
 * list works with no container bound.
 */
package com.tordanor.android.stb16.ui.vod.start.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesRecyclerView;

import java.util.List;

public class VodCategoriesPhoneRecyclerView extends VodCategoriesRecyclerView {
    private static final String LOG_TAG = VodCategoriesPhoneRecyclerView.class.getSimpleName();
    @Nullable
    private View subCategoriesContainer;
    @Nullable
    private RecyclerView subCategoryListView;
    private VodSubCategoryPhoneAdapter subCategoryAdapter;
    /**
     * Set by a touch outside the container; it keeps the next showSubList for the same category
     * from reopening the list, and showSubList clears it afterwards.
     */
    private boolean forceSubCategoryHiding;

    /**
     * Sub-category chosen last; its position is restored when a parent's sub-list is filled again.
     */
    private Category currentSubcategory;

    public VodCategoriesPhoneRecyclerView(Context context) {
        super(context);
    }

    public VodCategoriesPhoneRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCategoriesPhoneRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initComponent(Context context) {
        subCategoryAdapter = new VodSubCategoryPhoneAdapter();
        // A tap first moves the selection and scroll to the item, then passes its position to
        // choseSubCategory.
        subCategoryAdapter.setItemClickListener(new VodSubCategoryPhoneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectAndScrollToSubcategory(position);
                choseSubCategory(position);
            }
        });
    }

    /**
     * A null container unbinds the list, after which show, hide and scroll calls do nothing and
     * getSubCategory returns null; a non-null container must hold a RecyclerView with id
     * vod_categories_sublist.
     */
    public void prepareSubCategoriesLayout(@Nullable View container) {
        if (container == null) {
            subCategoriesContainer = null;
            subCategoryListView = null;
        } else {
            subCategoriesContainer = container;
            subCategoryListView = (RecyclerView) container.findViewById(R.id.vod_categories_sublist);
            subCategoryListView.setAdapter(subCategoryAdapter);
            subCategoryListView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    protected boolean isSubCategoryListPopupShowing(Category category) {
        // True only for a category with a non-empty sub-category list while the container is bound
        // and VISIBLE; INVISIBLE and GONE both count as hidden.
        return category != null
                && category.getSubCategories() != null
                && !category.getSubCategories().isEmpty()
                && (subCategoriesContainer != null
                && subCategoriesContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    protected int getSubCategoryListSelectedItemPosition() {
        return subCategoryAdapter.getSelectedCategoryPosition();
    }

    @Override
    protected int getSubCategoryListItemCount() {
        return subCategoryAdapter.getItemCount();
    }

    @Override
    protected Category getSubCategory(int selectedItem) {
        if (subCategoryListView == null) return null;
        VodSubCategoryPhoneAdapter adapter = (VodSubCategoryPhoneAdapter) subCategoryListView.getAdapter();
        return adapter == null ? null : adapter.getCategory(selectedItem);
    }

    @Override
    protected void selectSubCategoryUp() {
        // At the first sub-category, or with no selection, Up leaves the sub-list through the
        // focus path instead of moving the selection.
        if (getSubCategoryListSelectedItemPosition() <= 0) handleEventWithFocusChanging(FOCUS_UP);
        else super.selectSubCategoryUp();
    }

    @Override
    protected void hideSubCategories() {
        if (subCategoriesContainer != null) {
            subCategoriesContainer.setVisibility(View.GONE);
        }
    }

    public void onSubcategoryContainerTouchOut() {
        forceSubCategoryHiding = true;
        hideSubCategories();
    }

    private void showSubCategories() {
        if (subCategoriesContainer != null) {
            subCategoriesContainer.setVisibility(View.VISIBLE);
            selectAndScrollToSubcategory(subCategoryAdapter.getSelectedCategoryPosition());
        }
    }

    @Override
    protected AbsCategoriesRecyclerView.OnShowSubList createOnShowSubListListener() {
        return new AbsCategoriesRecyclerView.OnShowSubList() {
            @Override
            public void showSubList(View v, int position) {
                VodCategoriesPhoneAdapter catAdapter = (VodCategoriesPhoneAdapter) getAdapter();
                Category cat = catAdapter.getCategory(position);
                if (cat != null) {
                    List<Category> subCatList = cat.getSubCategories();
                    if (subCatList != null && !subCatList.isEmpty()) {
                        // Example: with the list open for category 5, another trigger on category
                        // 5 fails both tests and hides it, while category 7 differs in parent id
                        // and refills. After a touch-out, the next trigger on the same category
                        // also hides, and only the one after it reopens.
                        if ((!isSubCategoryListPopupShowing(cat)
                                && !forceSubCategoryHiding)
                                || (subCategoryAdapter.getCurrentParentCategoryId() != cat.getId())) {

                            // Selection and choice are reset only when the adapter returns true;
                            // otherwise the container is shown with its existing selection.
                            if (subCategoryAdapter.setSubCategoriesList(subCatList, cat.getId())) {
                                int selectedPosition = 0;

                                // The remembered sub-category selects its position in the new
                                // list; if it is not there, the first item is used.
                                if (currentSubcategory != null) {
                                    selectedPosition = subCategoryAdapter.getCategoryPosition(currentSubcategory);
                                    if (selectedPosition == RecyclerView.NO_POSITION) {
                                        selectedPosition = 0;
                                    }
                                }
                                subCategoryAdapter.setSelectedCategoryPosition(selectedPosition);
                                choseSubCategory(selectedPosition);

                            }
                            showSubCategories();
                        } else {
                            hideSubCategories();
                        }
                        // The selection shown now becomes the remembered one, and the touch-out
                        // flag lasts for this one trigger only.
                        currentSubcategory = subCategoryAdapter.getCategory(subCategoryAdapter.getSelectedCategoryPosition());
                        forceSubCategoryHiding = false;
                    } else hideSubCategories();
                } else hideSubCategories();
            }
        };
    }

    @Override
    public void onCategoryWithoutSubCategoriesChosen(@Nullable Category category) {
        Log.d("VodCatRecyclerView", "onCategoryWithoutSubCategoriesChosen  " + category);

        super.onCategoryWithoutSubCategoriesChosen(category);
        subCategoryAdapter.setSubCategoriesList(null, -1L);
    }

    @Override
    public void onCategoryWithSubCategoriesChosen(Category category, boolean moveToSelectedSubcategory) {
        int selectedItem = getSubCategoryListSelectedItemPosition();
        Log.d("Category", "selectedItem " + selectedItem);
        // A bound but hidden container is only shown; otherwise, including when no container is
        // bound, the current selection is chosen if moveToSelectedSubcategory is set.
        if (subCategoriesContainer != null && subCategoriesContainer.getVisibility() != VISIBLE) {
            if (subCategoriesContainer != null) {
                showSubCategories();
            }
        } else if (moveToSelectedSubcategory) {
            choseSubCategory(selectedItem);
        }
    }

    @Override
    protected void handleEventWithFocusChanging(int focusDirection) {
        Log.d("KEY", "VodCategoryRecycler handleEventWithFocusChanging ");
        // A visible sub-list is made INVISIBLE and the key is consumed without moving focus; the
        // next call then reaches the superclass.
        if (subCategoriesContainer != null && subCategoriesContainer.getVisibility() == View.VISIBLE) {
            subCategoriesContainer.setVisibility(View.INVISIBLE);
        } else super.handleEventWithFocusChanging(focusDirection);
    }

    @Override
    protected boolean handleEventWithFocusChanging(int keyCode, KeyEvent event) {
        Log.d("KEY", "VodCategoryRecycler onKeyDown " + event);
        // D-pad keys map to focus directions and return true; any other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handleEventWithFocusChanging(FOCUS_RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handleEventWithFocusChanging(FOCUS_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handleEventWithFocusChanging(FOCUS_UP);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleEventWithFocusChanging(FOCUS_DOWN);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void selectAndScrollToSubcategory(int position) {
        // The adapter takes the position even when it is NO_POSITION; only the scroll is skipped
        // then, or when no list view is bound.
        subCategoryAdapter.setSelectedCategoryPosition(position);
        if (subCategoryListView != null && position != RecyclerView.NO_POSITION) {
            Log.d(LOG_TAG, "forVodSubcategoryAdapter  position " + position);
            subCategoryListView.scrollToPosition(position);
        }
    }

    public void setCurrentSubcategory(Category currentSubcategory) {
        this.currentSubcategory = currentSubcategory;
    }
}
