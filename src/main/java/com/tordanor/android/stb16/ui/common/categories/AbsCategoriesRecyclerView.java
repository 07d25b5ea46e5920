package com.tordanor.android.stb16.ui.common.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.data.Category;

public abstract class AbsCategoriesRecyclerView extends RecyclerView implements AbsCategoriesAdapter.OnItemClickListener {

    private int categoriesOrientation = LinearLayoutManager.HORIZONTAL;

    public AbsCategoriesRecyclerView(Context context) {
        super(context);
        initComponent(context);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context);
    }

    protected abstract void initComponent(Context context);

    public interface OnShowSubList {
        void showSubList(View holdedView, int selected);
    }

    public abstract void onCategoryWithoutSubCategoriesChosen(Category category);

    public abstract void onCategoryWithSubCategoriesChosen(Category category, boolean focusSubcategory);

    protected abstract boolean handleEventWithFocusChanging(int keyCode, KeyEvent event);

    protected abstract void selectSubCategoryUp();

    protected abstract void selectSubCategoryDown();

    protected abstract boolean isSubCategoryListPopupShowing(Category category);

    protected abstract OnShowSubList getOnShowSubList();

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        categoriesOrientation = ((LinearLayoutManager) layout).getOrientation();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Log.d("KEY", AbsCategoriesRecyclerView.class.getSimpleName() + " " + event);
        AbsCategoriesAdapter adapter = (AbsCategoriesAdapter) getAdapter();
        int selected = adapter.getSelectedIndex();
        Category categorySelected = adapter.getCategory(selected);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (categoriesOrientation == LinearLayoutManager.HORIZONTAL) {
                        selectPreviousCategory(adapter, selected);
                        return true;
                    } else {
                        return handleEventWithFocusChanging(keyCode, event) || super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (categoriesOrientation == LinearLayoutManager.HORIZONTAL) {
                        selectNextCategory(adapter, selected);
                        return true;
                    } else {
                        return handleEventWithFocusChanging(keyCode, event) || super.dispatchKeyEvent(event);
                    }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    choseCategory(categorySelected);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isSubCategoryListPopupShowing(categorySelected)) {
                        selectSubCategoryDown();
                        return true;
                    } else {
                        if (categoriesOrientation == LinearLayoutManager.HORIZONTAL) {
                            return handleEventWithFocusChanging(keyCode, event) || super.dispatchKeyEvent(event);
                        } else {
                            selectNextCategory(adapter, selected);
                            return true;
                        }
                    }
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isSubCategoryListPopupShowing(categorySelected)) {
                        selectSubCategoryUp();
                        return true;
                    } else {
                        if (categoriesOrientation == LinearLayoutManager.HORIZONTAL) {
                            return handleEventWithFocusChanging(keyCode, event) || super.dispatchKeyEvent(event);
                        } else {
                            selectPreviousCategory(adapter, selected);
                            return true;
                        }
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void selectNextCategory(AbsCategoriesAdapter adapter, int selected) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        int lastVisibleChild = layoutManager.findLastCompletelyVisibleItemPosition();
        int nextSelectedChild = selected + 1;
        if (nextSelectedChild <= lastVisibleChild) {
            adapter.changeSelected(nextSelectedChild);
        } else {
            int adapterSize = adapter.getItemCount();
            if (nextSelectedChild < adapterSize) {
                scrollToPosition(nextSelectedChild);
                adapter.changeSelected(nextSelectedChild);
            } else {
                scrollToPosition(0);
                adapter.changeSelected(0);
            }
        }
    }

    private void selectPreviousCategory(AbsCategoriesAdapter adapter, int selected) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        int firstVisibleChild = layoutManager.findFirstCompletelyVisibleItemPosition();
        int previousSelectedChild = selected - 1;
        if (previousSelectedChild >= firstVisibleChild) {
            adapter.changeSelected(previousSelectedChild);
        } else {
            if (previousSelectedChild >= 0) {
                scrollToPosition(previousSelectedChild);
                adapter.changeSelected(previousSelectedChild);
            } else {
                scrollToPosition(adapter.getItemCount() - 1);
                adapter.changeSelected(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        ((AbsCategoriesAdapter)adapter).setOnItemClickListener(this);
        ((AbsCategoriesAdapter)adapter).setOnShowSubList(getOnShowSubList());
    }

    public void clearSelection() {
        ((AbsCategoriesAdapter) getAdapter()).changeSelected(-1);
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
    }

    @Override
    public void onItemClick(View clickedItem) {
        // При клике выделяем нажатую категорию и вызываем её обработчик
        requestFocus();
        ViewHolder holder = findContainingViewHolder(clickedItem);
        if (holder != null) {
            AbsCategoriesAdapter adapter = (AbsCategoriesAdapter) getAdapter();
            int selected = holder.getAdapterPosition();
            Category pressedCategory = adapter.getCategory(selected);
            adapter.changeSelected(selected);
            choseCategory(pressedCategory, false);
            Log.d("KEY", "Category  onItemClick" + hasFocus() + adapter.getSelectedIndex());
        }
    }

    /**
     * Сообщает что категория была выбрана
     */
    private void choseCategory(@Nullable Category category, boolean focusSubcategory) {
        if (category != null) {
            if (category.getSubCategories() != null && !category.getSubCategories().isEmpty() ) {
                onCategoryWithSubCategoriesChosen(category, focusSubcategory);
            } else onCategoryWithoutSubCategoriesChosen(category);
        }
    }

    private void choseCategory(@Nullable Category category) {
        choseCategory(category, true);
    }
}
