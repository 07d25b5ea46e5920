/*
 * Shows the VOD start screen's category list and, under the category item being shown, a popup
 * list of that category's subcategories. initComponent builds the popup, its ListView and adapter,
 * and ties focus gain to selecting the first category and focus loss to clearing selection and
 * hiding the popup. The OnShowSubList given to the base class refills the subcategory adapter,
 * anchors the popup below the item view and sizes it to its content, capped at 80% of screen
 * height. Up and down keys move through the subcategories or hand focus out through the
 * OnChangeFocus callback, and choices go to OnCategoryChosen. setListeners must run before any
 * subcategory is chosen or focus is handed out, as both callbacks are called there without a null
 * check.
 */
package com.tordanor.android.stb16.ui.vod.start.categories;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.vod.start.VodFocusSwitcher;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb16.ui.common.categories.AbsCategoriesRecyclerView;
import com.tordanor.android.stb16.ui.vod.start.VodStartActivity;

import java.util.List;

public class VodCategoriesRecyclerView extends AbsCategoriesRecyclerView implements VodFocusSwitcher {
    private static final String LOG_TAG = VodCategoriesRecyclerView.class.getSimpleName();
    private VodSubCategoryAdapter subCategoryAdapter;
    private ListView subCategoryListView;
    private PopupWindow subCategoryListPopup;
    /**
     * Built by an overridable factory, so a subclass can supply its own popup behaviour through
     * getOnShowSubList.
     */
    private final OnShowSubList onShowSubList = createOnShowSubListListener();

    private VodStartActivity.OnCategoryChosen onCategoryChosen;
    private VodStartActivity.OnChangeFocus onChangeFocus;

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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so the popup's size comes from the WRAP_CONTENT values given to
        // the PopupWindow below rather than from the layout's own params.
        View popupLayout = inflater.inflate(R.layout.stb16_vod_subcategories_list, null);
        subCategoryAdapter = new VodSubCategoryAdapter(context);

        subCategoryListView = (ListView) popupLayout.findViewById(R.id.vod_categories_sublist);
        subCategoryListView.setAdapter(subCategoryAdapter);

        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row's focus and selection are dropped first; then the clicked position is
                // selected, the popup is dismissed and that subcategory is reported.
                view.clearFocus();
                view.setSelected(false);
                selectAndScrollToSubcategory(position);
                choseSubCategory(position);
            }
        });

        subCategoryListPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus selects category 0; losing it runs the overridden clearFocus,
                // which also clears selection and dismisses the popup.
                if (b) {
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

    public void setListeners(VodStartActivity.OnCategoryChosen onCategorySeleceted, VodStartActivity.OnChangeFocus onChangeFocus) {
        this.onCategoryChosen = onCategorySeleceted;
        this.onChangeFocus = onChangeFocus;
    }

    @Override
    protected boolean isSubCategoryListPopupShowing(Category category) {
        // True only when the category has a non-empty subcategory list and the popup is currently
        // on screen.
        return category != null && category.getSubCategories() != null && !category.getSubCategories().isEmpty() && subCategoryListPopup.isShowing();
    }

    @Override
    protected void selectSubCategoryDown() {
        int selectedItem = getSubCategoryListSelectedItemPosition();
        // With 3 items and position 2 selected, 2 >= 2, so focus leaves downward. With nothing
        // selected (-1) and 3 items, the next position is 0. With an empty list, -1 >= -1 also
        // hands focus out.
        if (selectedItem >= getSubCategoryListItemCount() - 1) {
            handleEventWithFocusChanging(View.FOCUS_DOWN);
        } else {
            int nextPosition = getSubCategoryListSelectedItemPosition() + 1;
            selectAndScrollToSubcategory(nextPosition);
        }
    }

    @Override
    protected void selectSubCategoryUp() {
        // Unlike the downward move, there is no hand-off at the top: from position 0 the requested
        // position is -1.
        int prevPosition = getSubCategoryListSelectedItemPosition() - 1;
        selectAndScrollToSubcategory(prevPosition);
    }

    protected void selectAndScrollToSubcategory(int selection) {
        // setSelection moves the selection at once; smoothScrollToPosition then animates the list
        // so that row comes into view.
        subCategoryListView.setSelection(selection);
        subCategoryListView.smoothScrollToPosition(selection);
    }

    protected void handleEventWithFocusChanging(int focus) {
        onChangeFocus.onChangeFocus(focus);
    }

    protected void hideSubCategories() {
        subCategoryListPopup.dismiss();
    }

    protected int getSubCategoryListSelectedItemPosition() {
        return subCategoryListView.getSelectedItemPosition();
    }

    protected int getSubCategoryListItemCount() {
        return subCategoryListView.getCount();
    }

    protected Category getSubCategory(int selectedItem) {
        // Relies on the subcategory adapter holding Category items, as filled by
        // setSubCategoriesList.
        return (Category) subCategoryListView.getAdapter().getItem(selectedItem);
    }

    protected void choseSubCategory(int afterPosition) {
        // The popup is dismissed in every case, but a choice is reported only for a real position;
        // with no selection (-1) nothing is sent.
        hideSubCategories();
        if (afterPosition != AdapterView.INVALID_POSITION) {
            onCategoryChosen.onCategoryChosen(getSubCategory(afterPosition));
        }

    }

    protected OnShowSubList createOnShowSubListListener() {
        return new OnShowSubList() {
            @Override
            public void showSubList(View view, int position) {
                // Requires this view's adapter to be a VodCategoriesAdapter.
                VodCategoriesAdapter adapter = (VodCategoriesAdapter) getAdapter();
                Category category = adapter.getCategory(position);
                if (category != null) {
                    List<Category> subCategoryList = category.getSubCategories();
                    if (subCategoryList != null && !subCategoryList.isEmpty()) {
                        // Filled before measuring, so the measured size matches the new list.
                        subCategoryAdapter.setSubCategoriesList(subCategoryList);

                        // size[0] is used as the width and size[1] as the height in the update
                        // call below.
                        int[] size = UtilsCore.measureVerticalListContentSize(subCategoryListView, subCategoryAdapter, subCategoryListView.getDividerHeight());
                        Log.d("Category", "showpopup " + size[0] + ", " + size[1] + " " + subCategoryList.size() + " " + getLeft() + ", " + getTop() + " " + subCategoryListPopup.isShowing() + " " + subCategoryListPopup.getContentView().getTop());
                        // showAsDropDown does nothing on a popup that is already showing, so it is
                        // dismissed first to reanchor it under the new item view.
                        if (subCategoryListPopup.isShowing()) {
                            subCategoryListPopup.dismiss();
                        }
                        subCategoryListPopup.showAsDropDown(view);

                        // popup height is capped at 80% of the screen height
                        Point size2 = UtilsCore.getDisplaySize(getContext());
                        size2.y = (int) (size2.y * 0.8);
                        // With a 1080-pixel-high display the cap is 864, so content 1000 high gets
                        // 864, while content 400 high keeps 400.
                        subCategoryListPopup.update(size[0], size2.y < size[1] ? size2.y : size[1]);
                    } else {
                        // A category with a null or empty subcategory list hides any popup left
                        // from a previous category.
                        subCategoryListPopup.dismiss();
                    }
                } else {
                    subCategoryListPopup.dismiss();
                }
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the popup from staying open after this view leaves its window.
        hideSubCategories();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Clearing focus also clears the category selection and hides the popup, so the list never
        // keeps a popup without focus.
        clearSelection();
        hideSubCategories();
    }

    @Override
    public void onCategoryWithoutSubCategoriesChosen(@Nullable Category category) {
        Log.d("VodCategories", "onCategoryWithoutSubCategoriesChosen  " + category);
        // This path tolerates setListeners not having been called yet.
        if (onCategoryChosen != null) {
            onCategoryChosen.onCategoryChosen(category);
        }
    }

    @Override
    public void onCategoryWithSubCategoriesChosen(Category category, boolean moveFocusToSubcategory) {
        int selectedItem = getSubCategoryListSelectedItemPosition();
        Log.d("Category", "selectedItem " + selectedItem);
        // Only when focus should move into the subcategories is the currently selected subcategory
        // reported; with none selected, the popup is just dismissed.
        if (moveFocusToSubcategory) {
            choseSubCategory(selectedItem);
        }
    }

    @Override
    protected boolean handleEventWithFocusChanging(int keyCode, KeyEvent event) {
        boolean handled = false;
        Log.d("KEY", "VodCategoryRecycler onKeyDown ");
        // Up and down are consumed and passed on as focus moves out of the list; any other key
        // returns false, so the caller keeps handling it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                handleEventWithFocusChanging(View.FOCUS_UP);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleEventWithFocusChanging(View.FOCUS_DOWN);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean showFocus() {
        // Returns whatever the adapter reports for selecting position 0.
        return ((AbsCategoriesAdapter)getAdapter()).changeSelected(0);
    }
}
