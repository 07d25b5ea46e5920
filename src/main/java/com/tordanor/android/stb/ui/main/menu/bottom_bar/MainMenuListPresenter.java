/*
 * Row presenter for a single horizontal row of menu items. It remembers the row view holder it
 * last created, so listeners set later and selections made in code reach that row. Each listener
 * setter stores the listener for rows created afterwards and also applies it to the current row at
 * once.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenter;

/**
 * The row of the main menu's bottom bar: one row of menu items, its item listeners, and the selection by code (hot keys).
 */
class MainMenuListPresenter extends LeanListRowPresenter {

    @Nullable
    private ViewHolder viewHolder;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private OnItemViewClickedListener onItemViewClickedListener;

    MainMenuListPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
        setShadowEnabled(false);
    }

    void setOnItemViewSelectedListener(OnItemViewSelectedListener onItemViewSelectedListener) {
        this.onItemViewSelectedListener = onItemViewSelectedListener;
        if (viewHolder != null) {
            viewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener);
        }
    }

    void setOnItemViewClickedListener(OnItemViewClickedListener onItemViewClickedListener) {
        this.onItemViewClickedListener = onItemViewClickedListener;
        if (viewHolder != null) {
            viewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        }
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Relies on the parent presenter returning its own ViewHolder type.
        ViewHolder rowViewHolder = (ViewHolder) super.createRowViewHolder(parent);
        rowViewHolder.getGridView().setNumRows(1);
        rowViewHolder.getGridView().setFocusable(true);
        rowViewHolder.getGridView().setFocusableInTouchMode(true);
        rowViewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener);
        rowViewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        // The row is put in the selected state as soon as it is created.
        setRowViewSelected(rowViewHolder, true);
        // Only the latest holder is kept, so after a second row is created only that one is driven
        // from here.
        viewHolder = rowViewHolder;
        return rowViewHolder;
    }

    /**
     * Selects (scrolling smoothly to) the menu item at the position; its page is shown as on a focus move.
     */
    void setSelectedPosition(int position) {
        // Ignored before a row exists and for negative positions. Positions past the end are
        // passed to the grid unchanged.
        if (viewHolder != null && position >= 0) {
            viewHolder.getGridView().setSelectedPositionSmooth(position);
        }
    }
}
