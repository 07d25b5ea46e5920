/*
 * Presents a single-row leanback list. When a row holder is created, it sets the grid to one row,
 * makes it focusable, fixes the alignment offset and attaches the click and selection listeners
 * stored beforehand. Binding a row with id 0 points one shared RecyclerViewDataLoaderScroll at its
 * grid, so the listener given to addOnLoadListener can react to scrolling. The last created row
 * view is kept so refreshGrid can redraw its items.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.ui.common.grids.RecyclerViewDataLoaderScroll;
import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenter;
import com.tordanor.android.stb.ui.common.lean.LeanListRowPresenterRefresh;
import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

class VodPreviewListRowPresenter extends LeanListRowPresenter implements LeanListRowPresenterRefresh {

    /**
     * Set only in createListRowView and null until then, so an earlier refreshGrid call throws.
     */
    @Nullable
    private VodPreviewListRowView vodPreviewListRowView;

    /**
     * One helper shared by every bound row with id 0; each bind redirects it to that row's grid.
     */
    private RecyclerViewDataLoaderScroll recyclerViewDataLoaderScroll = new RecyclerViewDataLoaderScroll();
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    VodPreviewListRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    void setItemClickListener(OnItemViewClickedListener onItemViewClickedListener) {
        this.onItemViewClickedListener = onItemViewClickedListener;
    }

    void setItemSelectedListener(OnItemViewSelectedListener onItemViewSelectedListener) {
        this.onItemViewSelectedListener = onItemViewSelectedListener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) super.createRowViewHolder(parent);
        // Keeps the focused item about 36 percent of the grid's width from its start edge.
        viewHolder.getGridView().setWindowAlignmentOffsetPercent(36f);
        viewHolder.getGridView().setNumRows(1);
        viewHolder.getGridView().setFocusable(true);
        viewHolder.getGridView().setFocusableInTouchMode(true);

        // The listeners are copied into the holder only here, so setters called after a row exists
        // do not reach it.
        viewHolder.setOnItemViewClickedListener(onItemViewClickedListener);
        viewHolder.setOnItemViewSelectedListener(onItemViewSelectedListener);
        // Marks the row as selected as soon as it is created, without waiting for row focus.
        setRowViewSelected(viewHolder, true);
        return viewHolder;
    }

    @Override
    protected LeanListRowView createListRowView(Context context) {
        vodPreviewListRowView = new VodPreviewListRowView(context);
        return vodPreviewListRowView;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        // Only the row with id 0 gets scroll-driven loading; rows with other ids bind without it.
        if (holder.getRow().getId() == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            recyclerViewDataLoaderScroll.setRecyclerView(viewHolder.getGridView());
            viewHolder.getGridView().addOnScrollListener(recyclerViewDataLoaderScroll);
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        super.onUnbindRowViewHolder(holder);
        // Checks that the holder still has a row before matching id 0, then detaches the same
        // helper added at bind time.
        if (holder.getRow() != null && holder.getRow().getId() == 0) {
            ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) holder;
            viewHolder.getGridView().removeOnScrollListener(recyclerViewDataLoaderScroll);
        }
    }

    /**
     * The helper holds a single listener, so a second call replaces the first.
     */
    void addOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        recyclerViewDataLoaderScroll.setOnLoadListener(onLoadEvent);
    }

    void removeOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        // Clears the current listener whatever argument is passed.
        recyclerViewDataLoaderScroll.setOnLoadListener(null);
    }

    @Override
    public void refreshGrid() {
        // Makes the grid of the last created row view rebind every item.
        vodPreviewListRowView.getGridView().getAdapter().notifyDataSetChanged();
    }

}
