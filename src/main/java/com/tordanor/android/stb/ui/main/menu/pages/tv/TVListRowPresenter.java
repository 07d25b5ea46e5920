/*
 * Configures a single-row horizontal grid of focusable items for the watched-channel rows and lets
 * the row be redrawn after its data changes. Click and selection listeners are copied into each
 * row view holder when it is created, so they must be set before the grid builds its rows.
 * refreshGrid uses the row view kept from the latest createListRowView call.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenter;
import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenterRefresh;
import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

class TVListRowPresenter extends LeanListRowPresenter implements LeanListRowPresenterRefresh {
    /**
     * The focused item is aligned at 36 percent of the grid's width, in the leanback window
     * alignment sense.
     */
    private int WINDOW_ALIGN_OFFSET_PERCENT = 36;
    private TVListRowView tvListRowView;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private OnItemViewClickedListener onItemViewClickedListener;

    TVListRowPresenter(int zoomFactor) {
        super(zoomFactor);
    }

    void setItemClickListener(OnItemViewClickedListener onItemViewClickedListener) {
        this.onItemViewClickedListener = onItemViewClickedListener;
    }

    void setItemSelectedListener(OnItemViewSelectedListener onItemViewSelectedListener) {
        this.onItemViewSelectedListener = onItemViewSelectedListener;
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        LeanListRowPresenter.ViewHolder viewHolder = (LeanListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        viewHolder.getGridView().setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT);
        viewHolder.getGridView().setNumRows(1);
        viewHolder.getGridView().setFocusable(true);
        viewHolder.getGridView().setFocusableInTouchMode(true);

        viewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        viewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener);
        // The single row is marked selected as soon as it is made.
        setRowViewSelected(viewHolder, true);
        return viewHolder;
    }

    @Override
    protected LeanListRowView createListRowView(Context context) {
        tvListRowView = new TVListRowView(context);
        return tvListRowView;
    }

    @Override
    public void refreshGrid() {
        // Requires createListRowView to have run; tells the grid's adapter that every item may
        // have changed.
        tvListRowView.getGridView().getAdapter().notifyDataSetChanged();
    }
}
