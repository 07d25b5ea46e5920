/*
 * A category strip for the video-on-demand start screen that opens a popup list of subcategories
 * under a category that has any. The base class gets its show-popup callback from
 * getOnShowSubList, and showSubList fills the subcategory adapter, preselects an entry, shows the
 * popup and sizes it. A subcategory click, or onCategoryWithSubCategoriesChosen with isClearFocus
 * set, hides the popup, stores the pick in currentChosenCategory and reports it to
 * onCategoryChosen. D-pad moves past the list edges go to onChangeFocus instead. setListeners must
 * run before any subcategory is chosen or focus is handed off, because those paths call the
 * listeners without a null check.
 */
package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesRecyclerView;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.vod.start.VodFocusSwitcher;

import java.util.List;

public class VodCategoriesRecyclerView extends AbsCategoriesRecyclerView implements VodFocusSwitcher {

    /**
     * The last category reported as chosen. When its parent's popup is opened again, this lets
     * showSubList put the selection back on it.
     */
    @Nullable
    private Category currentChosenCategory;

    private ListView subCategoryListView;

    private VodSubCategoryAdapter subCategoryAdapter;

    private PopupWindow subCategoryListPopup;

    private VodActivity.OnCategoryChosen onCategoryChosen;
    private VodActivity.OnChangeFocus onChangeFocus;

    /**
     * One callback instance is created with the view, and getOnShowSubList always hands the base
     * class that same instance.
     */
    private final OnShowSubList onShowSubList = createOnShowSubListListener();

    public VodCategoriesRecyclerView(Context context) {
        super(context);
    }

    public VodCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initComponent(Context context) {
        LayoutInflater subCategoryInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view becomes the popup's content, not a child of
        // this list.
        View fragmentView = subCategoryInflater.inflate(R.layout.stb_vod_subcategories_list, null);

        subCategoryAdapter = new VodSubCategoryAdapter(context);

        subCategoryListView = (ListView) fragmentView.findViewById(R.id.vod_categories_sublist);
        subCategoryListView.setAdapter(subCategoryAdapter);
        // Clearing the row's focus and selection, then moving the list selection, happens before
        // choseSubCategory, which dismisses the popup and reports the clicked subcategory.
        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.clearFocus();
                view.setSelected(false);
                selectAndScrollToSubcategory(position);
                choseSubCategory(position);
            }
        });
        // WRAP_CONTENT is only the starting size; showSubList sets the real width and height with
        // update after showing the popup.
        subCategoryListPopup = (new PopupWindow(fragmentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Gaining focus selects the first category through showFocus. Losing it runs this view's
        // clearFocus, which also drops the selection and hides the popup.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocus();
                } else {
                    clearFocus();
                }
            }
        });
    }

    @Override
    protected OnShowSubList getOnShowSubList() {
        return onShowSubList;
    }

    public void setListeners(VodActivity.OnCategoryChosen onCategorySelected, VodActivity.OnChangeFocus onChangeFocus) {
        this.onCategoryChosen = onCategorySelected;
        this.onChangeFocus = onChangeFocus;
    }

    @Override
    protected void selectSubCategoryUp() {
        selectAndScrollToSubcategory(getSubCategoryListSelectedItemPosition() - 1);
    }

    protected int getSubCategoryListSelectedItemPosition() {
        return subCategoryListView.getSelectedItemPosition();
    }

    /**
     * At the last row, focus leaves downward instead of moving. With 4 items at position 3, 3 >= 3
     * hands off FOCUS_DOWN. With an empty list, the position is -1 and the count minus one is also
     * -1, so focus also leaves.
     */
    @Override
    protected void selectSubCategoryDown() {
        int currentPosition = getSubCategoryListSelectedItemPosition();
        if (currentPosition >= getSubCategoryListItemCount() - 1) {
            handleEventWithFocusChanging(View.FOCUS_DOWN);
        } else {
            selectAndScrollToSubcategory(getSubCategoryListSelectedItemPosition() + 1);
        }
    }

    protected int getSubCategoryListItemCount() {
        return subCategoryListView.getCount();
    }

    protected Category getSubCategory(int positionToSelect) {
        return (Category) subCategoryListView.getAdapter().getItem(positionToSelect);
    }

    protected void hideSubCategories() {
        subCategoryListPopup.dismiss();
    }

    /**
     * True only when the category has a non-empty subcategory list and the popup is on screen. A
     * null category or an empty list gives false even if the popup is showing.
     */
    @Override
    protected boolean isSubCategoryListPopupShowing(Category category) {
        return !(category == null || category.getSubCategories() == null || category.getSubCategories().isEmpty()) && subCategoryListPopup.isShowing();
    }

    /**
     * Relies on setListeners having been called; onChangeFocus is not null-checked here.
     */
    protected void handleEventWithFocusChanging(int sibling) {
        onChangeFocus.onChangeFocus(sibling);
    }

    /**
     * Up and down are always passed to the neighbouring view and reported as consumed. Any other
     * key returns false so the caller can handle it.
     */
    @Override
    protected boolean handleEventWithFocusChanging(int keyCode, KeyEvent event) {
        boolean eventhandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                handleEventWithFocusChanging(View.FOCUS_UP);
                eventhandled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleEventWithFocusChanging(View.FOCUS_DOWN);
                eventhandled = true;
                break;
        }
        return eventhandled;
    }

    /**
     * Nothing is stored or reported until a listener has been set.
     */
    @Override
    public void onCategoryWithoutSubCategoriesChosen(Category category) {
        if (onCategoryChosen != null) {
            currentChosenCategory = category;
            onCategoryChosen.onCategoryChosen(currentChosenCategory);
        }
    }

    /**
     * Chooses whatever subcategory is highlighted in the popup, but only when isClearFocus is
     * true. Otherwise the call only logs.
     */
    @Override
    public void onCategoryWithSubCategoriesChosen(Category category, boolean isClearFocus) {
        int selectedItemInsideList = getSubCategoryListSelectedItemPosition();
        Log.d("Category", "selectedItem " + selectedItemInsideList);
        if (isClearFocus) choseSubCategory(selectedItemInsideList);
    }

    protected OnShowSubList createOnShowSubListListener() {
        return new OnShowSubList() {
            @Override
            public void showSubList(View view, int position) {
                VodCategoriesAdapter vodCategoriesAdapter = (VodCategoriesAdapter) getAdapter();
                Category category = vodCategoriesAdapter.getCategory(position);
                if (category != null) {
                    List<Category> subCategories = category.getSubCategories();
                    if (subCategories != null && !subCategories.isEmpty()) {
                        subCategoryAdapter.setSubCategoriesList(subCategories);

                        // If the last chosen item is a child of this category, its index is
                        // reselected. indexOf gives -1 when it is missing, which becomes row 0.
                        // For example, index 2 selects row 2 and -1 selects row 0.
                        if (currentChosenCategory != null && currentChosenCategory.getParentCategory() != null
                                && currentChosenCategory.getParentCategory().getId() == category.getId()) {
                            Log.d("VodCatRecyclerView", "currentChosenCategory" + currentChosenCategory + " ");
                            int subLastChosenPosition = subCategories.indexOf(currentChosenCategory);
                            selectAndScrollToSubcategory(subLastChosenPosition <= 0 ? 0 : subLastChosenPosition);
                        } else {
                            selectAndScrollToSubcategory(0);
                        }

                        int row = 0;
                        // The measured content size: index 0 is used as the popup width and index
                        // 1 as its height.
                        int col[] = UtilsCore.measureVerticalListContentSize(subCategoryListView, subCategoryAdapter, subCategoryListView.getDividerHeight());
                        Log.d("Category", "showpopup " + col[0] + ", " + col[1] + " " + subCategories.size() + " "
                                + getLeft() + ", " + getTop() + " " + subCategoryListPopup.isShowing() + " " + subCategoryListPopup.getContentView().getTop());

                        // Dismissing first lets showAsDropDown anchor a popup that is already open
                        // to the newly shown category view.
                        if (subCategoryListPopup.isShowing()) subCategoryListPopup.dismiss();
                        subCategoryListPopup.showAsDropDown(view);
                        // limit the popup height to 60% of the screen
                        Point point = UtilsCore.getDisplaySize(getContext());
                        point.y = (int) (point.y * .6);
                        // Height is capped at 60% of the display. With a display height of 1080
                        // the cap is 648, so a list measured at 800 gets 648 and one measured at
                        // 300 keeps 300.
                        subCategoryListPopup.update(col[row], point.y < col[row + 1] ? point.y : col[row + 1]);

                    } else {
                        subCategoryListPopup.dismiss();
                    }
                } else {
                    subCategoryListPopup.dismiss();
                }
            }
        };
    }

    /**
     * setSelection marks the row and smoothScrollToPosition brings it into view.
     */
    protected void selectAndScrollToSubcategory(int position) {
        subCategoryListView.setSelection(position);
        subCategoryListView.smoothScrollToPosition(position);
    }

    /**
     * The popup always closes. Position -1, meaning nothing is selected, reports nothing and
     * leaves currentChosenCategory unchanged.
     */
    protected void choseSubCategory(int position) {
        hideSubCategories();
        if (position != -1) {
            currentChosenCategory = getSubCategory(position);
            onCategoryChosen.onCategoryChosen(currentChosenCategory);
        }
    }

    @Override
    public boolean showFocus() {
        AbsCategoriesAdapter adapter = (AbsCategoriesAdapter) getAdapter();
        return adapter.changeSelected(0);
    }

    /**
     * Closes the popup when this view leaves its window, so the popup is not left showing without
     * it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideSubCategories();
    }

    /**
     * Besides the normal focus clearing, this drops the category selection and closes the
     * subcategory popup.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        clearSelection();
        hideSubCategories();
    }
}
