/*
 * Row presenter for the apps page that makes each row's grid focusable, marks the row selected and
 * gives it the stored click listener.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenter;

/**
 * The rows of the installed applications of the apps page.
 */
class AppsListRowPresenter extends LeanListRowPresenter {

    private OnItemViewClickedListener onItemViewClickedListener;

    AppsListRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    /**
     * The listener is read only when a row view holder is created, so it must be set before rows
     * exist. Rows made earlier keep their old listener.
     */
    void setItemClickListener(OnItemViewClickedListener onItemViewClickedListener) {
        this.onItemViewClickedListener = onItemViewClickedListener;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) super.createRowViewHolder(parent);
        viewHolder.getGridView().setFocusable(true);
        viewHolder.getGridView().setFocusableInTouchMode(true);
        viewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        setRowViewSelected(viewHolder, true);
        return viewHolder;
    }
}
