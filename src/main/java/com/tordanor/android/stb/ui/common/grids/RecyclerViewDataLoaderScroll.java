/*
 * Turns scrolling into page-load requests of 15 items per page. On every scroll callback it takes
 * the last and then the first visible item position from the helper. For each of the two it
 * requests the page after the one holding that position and, when above zero, the page before it.
 * The helper needs the RecyclerView from setRecyclerView before scrolling starts. Nothing is
 * requested while no load listener is set.
 */
package com.tordanor.android.stb.ui.common.grids;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.ui.common.lean.RecyclerViewPositionHelper;

public class RecyclerViewDataLoaderScroll extends RecyclerView.OnScrollListener {
    private DataLoader.OnLoadListener onLoadListener;
    private RecyclerViewPositionHelper recyclerViewHelper = new RecyclerViewPositionHelper();
    /**
     * Page size used to map an item position to a page index by integer division.
     */
    private static final int ITEMS_ON_PAGE = 15;

    public void setOnLoadListener(DataLoader.OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerViewHelper.setRecyclerView(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Last and first positions are each handled, so one scroll callback can fire up to four
        // load events, often for the same pages.
        int lastVisible = recyclerViewHelper.findLastVisibleItemPosition();
        generateOnLoadEvent(lastVisible);
        int firstVisible = recyclerViewHelper.findFirstVisibleItemPosition();
        generateOnLoadEvent(firstVisible);
        Log.d("keeper", " onScroll " + firstVisible + "  " + recyclerView.getChildAdapterPosition(recyclerView.getFocusedChild()) );
    }

    private void generateOnLoadEvent(int firstVisibleOrLast) {
        Log.d("keeper", "generateOnLoadEvent position = " + firstVisibleOrLast);
        // Example: position 37 gives 37 / 15 = 2, so page 3 is requested and page 1 as the
        // previous page; position 10 gives 0, so page 1 is requested and -1 is dropped; a position
        // of -1 also divides to 0 and requests page 1.
        int pageToLoad = ((firstVisibleOrLast / ITEMS_ON_PAGE) + 1);
        int prevPageToLoad = ((firstVisibleOrLast / ITEMS_ON_PAGE) - 1);
        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(pageToLoad);
            // The previous page is requested only for positions of 30 and up, since positions 0 to
            // 29 give a previous index of -1 or 0.
            if (prevPageToLoad > 0) {
                onLoadListener.OnLoadEvent(prevPageToLoad);
            }
        }
        Log.d("keeper", "generateOnLoadEvent nextPage = " + pageToLoad + " prevPage= " + prevPageToLoad);
    }
}
