package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

/**
 * Presenter of the dimmed row items ({@link BaseRowItemDim}) of the main menu pages; subclasses make the item and bind it.
 */
public abstract class BaseRowPresenterDim extends Presenter {

    protected Context context;

    public BaseRowPresenterDim(Context context) {
        this.context = context;
    }

    protected abstract BaseRowItemDim createRowItem(Context context, ViewGroup parent);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        BaseRowItemDim rowItem = createRowItem(parent.getContext(), parent);
        rowItem.setFocusable(true);
        rowItem.setFocusableInTouchMode(true);
        return new ViewHolder(rowItem);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
