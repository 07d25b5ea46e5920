/*
 * Configures leanback list rows with no shadow and a fixed focus alignment, and attaches a scroll
 * listener only to the grid of the ListRow whose id is PAGED_ROW_ID. On each scroll, that listener
 * turns the first and last visible positions into page numbers. It then asks every registered
 * OnLoadListener for the page after and, where one exists, the page before. Listeners are tracked
 * per grid in a weak map, so a recycled row view drops its listener when it is rebound or unbound.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.RecyclerView;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.ui.common.lean.RecyclerViewPositionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The rows of the VOD screen. The first row (category or search result) is paged: scrolling it asks
 * the load listeners for the page after (and before) the visible movies.
 */
public class VodListRowPresenter extends ListRowPresenter {

    /**
     * Page size for the page arithmetic in generateOnLoadEvent.
     */
    private static final int ITEMS_ON_PAGE = 15;
    // the id of the first row of VodListFragment and VodListSingleRowLayout (FIRST_VOD_GRID_ID)
    private static final long PAGED_ROW_ID = 0;
    /**
     * Focused items are aligned at 36 percent of the row's width.
     */
    private static final int WINDOW_ALIGN_OFFSET_PERCENT = 36;

    private final List<DataLoader.OnLoadListener> onLoadListeners = new ArrayList<>();
    /**
     * Weak keys let grid views that are no longer referenced elsewhere drop out of the map.
     */
    private final Map<RecyclerView, PagingScrollListener> pagingListeners = new WeakHashMap<>();

    public VodListRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
        setShadowEnabled(false);
    }

    public void addOnLoadListener(DataLoader.OnLoadListener onLoadListener) {
        // A listener registered twice is kept once, so it gets one call per page request.
        if (!onLoadListeners.contains(onLoadListener)) {
            onLoadListeners.add(onLoadListener);
        }
    }

    public void removeOnLoadListener(DataLoader.OnLoadListener onLoadListener) {
        onLoadListeners.remove(onLoadListener);
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        HorizontalGridView gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
        gridView.setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        HorizontalGridView gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
        // Row view holders are reused for different rows, so any listener from the previous row is
        // removed first; otherwise a non-paged row would keep requesting pages, or listeners would
        // pile up on one grid.
        removePagingListener(gridView);
        if (item instanceof ListRow && ((ListRow) item).getId() == PAGED_ROW_ID) {
            PagingScrollListener pagingScrollListener = new PagingScrollListener(gridView);
            pagingListeners.put(gridView, pagingScrollListener);
            gridView.addOnScrollListener(pagingScrollListener);
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        removePagingListener(((ListRowPresenter.ViewHolder) holder).getGridView());
        super.onUnbindRowViewHolder(holder);
    }

    private void removePagingListener(RecyclerView gridView) {
        PagingScrollListener pagingScrollListener = pagingListeners.remove(gridView);
        if (pagingScrollListener != null) {
            gridView.removeOnScrollListener(pagingScrollListener);
        }
    }

    private void generateOnLoadEvent(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Position 37 gives page 2 (37 / 15), so pages 3 and 1 are requested; position 5 gives
        // page 0, so only page 1 is requested.
        int nextPage = position / ITEMS_ON_PAGE + 1;
        int prevPage = position / ITEMS_ON_PAGE - 1;
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        for (DataLoader.OnLoadListener onLoadListener : new ArrayList<>(onLoadListeners)) {
            onLoadListener.OnLoadEvent(nextPage);
            if (prevPage >= 0) {
                onLoadListener.OnLoadEvent(prevPage);
            }
        }
    }

    private class PagingScrollListener extends RecyclerView.OnScrollListener {
        private final RecyclerViewPositionHelper positionHelper;

        PagingScrollListener(RecyclerView recyclerView) {
            positionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Both ends are checked on every scroll event, so the same pages are requested many
            // times, and listeners must tolerate repeated requests.
            generateOnLoadEvent(positionHelper.findLastVisibleItemPosition());
            generateOnLoadEvent(positionHelper.findFirstVisibleItemPosition());
        }
    }
}
