package com.tordanor.android.stb16.ui.common.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbsCategoriesAdapter<T extends AbsCategoriesAdapter.ViewHolder>
        extends RecyclerView.Adapter<T> {
    public static final int ALL_VIDEO_CATEGORY_INDEX = 0;

    protected Category chooseCategory;

    protected String categoryAllName;

    // Категории телеканалов
    protected final ArrayList<Category> categories = new ArrayList<>();
    // Текущая выбраная категория телепередач
    private int oldSelectedChild;
    private int selectedChild = 0;

    // Интерфейс коллбека клика
    interface OnItemClickListener {
        void onItemClick(View clickedItem);
    }

    private OnItemClickListener onItemClickListener;
    // Абстрактный обработчик показа под списка в дочерних классах
    @Nullable private AbsCategoriesRecyclerView.OnShowSubList onShowSubList;
    protected RecyclerView recyclerView;

    public AbsCategoriesAdapter(Context context) {
        setDefaultCategoryName(context);
        resetCategories();
    }

    @Nullable
    public Category getCategoryById(long id) {
        Category finding = null;
        for (Category category : categories) {
            if (id == category.getId()) {
                finding = category;
                break;
            } else {
                List<Category> subs = category.getSubCategories();

                if (subs == null) continue;

                for (Category sub : subs) {
                    if (id == sub.getId()) {
                        return sub;
                    }
                }
            }
        }

        return finding;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(onClickListener);
        }
    }

    /**
     * Задает с каким именем будет категория для всех телеканалов
     *
     * @param context
     */
    protected void setDefaultCategoryName(Context context) {
        categoryAllName = context.getString(R.string.stb16_vod_categories_default_all_radio);
    }

    /**
     * Сбрасывает состояние адаптера
     */
    protected void resetCategories() {
        // Обнуляем всё да
        categories.clear();
        CategoryAll categoryAll = new CategoryAll();
        categories.add(ALL_VIDEO_CATEGORY_INDEX, categoryAll);
        selectedChild = ALL_VIDEO_CATEGORY_INDEX;
        chooseCategory = categoryAll;
        notifyItemChanged(selectedChild);
    }

    public void setChooseCategory(Category chooseCategory) {
        this.chooseCategory = chooseCategory;
    }

    public void refreshSelectedCategory() {
        changeSelected(findPositionByCategory(this.chooseCategory));
    }

    public void refreshSelectedCategory(int position) {
        changeSelected(position);
    }

    /**
     * Установка коллбэка нажатия
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    void setOnShowSubList(@Nullable AbsCategoriesRecyclerView.OnShowSubList onShowSubList) {
        this.onShowSubList = onShowSubList;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public boolean changeSelected(int newSelected) {
        oldSelectedChild = selectedChild;
        selectedChild = newSelected;
        notifyItemChanged(oldSelectedChild);
        notifyItemChanged(selectedChild);
        if (selectedChild >= 0 && selectedChild < getItemCount()) {
            recyclerView.scrollToPosition(selectedChild);
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedChild);
            if (onShowSubList != null) {
                viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedChild);
                if (viewHolder != null)
                    onShowSubList.showSubList(viewHolder.itemView, selectedChild);
            }
            return true;
        }
        return false;
    }

    @Nullable
    public Category getCategory(int position) {
        if (position >= 0 && position < categories.size()) {
            return categories.get(position);
        } else {
            return null;
        }
    }

    /**
     * Обработчик клика
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View clickedItem) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(clickedItem);
            }
            Log.d("KEY", "AbsCategoryAdapter clickListener " + clickedItem.hasFocus() + clickedItem.isSelected());
        }
    };

    /**
     * @return Возвращает выбранную ранее позицию,
     * то есть при проходе по списку вверх или вниз
     * значение обновиться, но в момент нажатия на кнопку
     * текущая позиция вернет текущую позицию
     */
    public int getPreviousSelected() {
        return oldSelectedChild;
    }

    /**
     * @return Индекс текущего состояния категорий
     */
    public int getSelectedIndex() {
        return selectedChild;
    }

    public int getChosenIndex() {
        return findPositionByCategory(this.chooseCategory);
    }

    public int findPositionByCategory(Category finding) {
        return categories.indexOf(finding);
    }

    /**
     * Виртуальная категория для отображения всех телеканалов
     */
    private class CategoryAll extends Category {

        CategoryAll() {
            setName(categoryAllName);
        }

        public final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel parcel) {
                return new CategoryAll();
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }
}
