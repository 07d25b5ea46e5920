package com.tordanor.android.stb16.ui.common.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/** The categories list view of the old boxes' screens: the boxes' one (stb AbsCategoriesRecyclerView). */
public abstract class AbsCategoriesRecyclerView extends com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesRecyclerView {

    public AbsCategoriesRecyclerView(Context context) {
        super(context);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
