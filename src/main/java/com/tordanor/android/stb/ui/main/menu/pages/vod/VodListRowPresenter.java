/*
 * A leanback list-row presenter for the VOD rows. It builds grids with one row that can take focus
 * and are aligned 36 percent into the window. It turns off shadows and attaches the click and
 * selection listeners given by VodHorizontalFrameLayout. It keeps the last row view it created, so
 * that refreshGrid can tell that grid's adapter its data changed.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenter;
import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenterRefresh;
import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

class VodListRowPresenter extends LeanListRowPresenter implements LeanListRowPresenterRefresh {
    /**
     * Only the most recently created row view is kept. refreshGrid acts on that view alone and
     * needs it to exist.
     */
    private LeanListRowView leanListRowView;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    /**
     * The percentage offset passed to setWindowAlignmentOffsetPercent for each grid this presenter
     * creates.
     */
    private int WINDOW_ALIGN_OFFSET_PERCENT = 36;

    /**
     * zoomFactor goes straight to LeanListRowPresenter; both VOD rows pass 1.
     */
    VodListRowPresenter(int zoomFactor) {
        super(zoomFactor);
        setShadowEnabled(false);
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
        // The listeners are read when the holder is created, so later calls to the setters don't
        // reach holders that already exist.
        viewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        viewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener);
        // The row is marked as selected from the moment it is created.
        setRowViewSelected(viewHolder, true);
        return viewHolder;
    }

    @Override
    protected LeanListRowView createListRowView(Context context) {
        leanListRowView = new VodListRowView(context);
        return leanListRowView;
    }

    @Override
    public void refreshGrid() {
        // Notifies the adapter of the grid inside the kept row view, which redraws every item it
        // shows.
        leanListRowView.getGridView().getAdapter().notifyDataSetChanged();
    }
}
