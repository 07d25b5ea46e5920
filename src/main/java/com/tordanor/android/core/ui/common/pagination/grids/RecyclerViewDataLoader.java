/*
 * A RecyclerView that turns positions into page numbers on each scroll and reports pages to one
 * OnLoadListener. The scroll only counts with a LinearLayoutManager. For both the last and the
 * first visible positions it reports the page after that position's page, and the page before it
 * when that is not negative. A page number is the position divided by the page size, plus topPage.
 * Nothing remembers what was reported, so the same pages are reported again on every scroll event.
 */
package com.tordanor.android.core.ui.common.pagination.grids;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;

/**
 * RecyclerView that asks for the pages next to the visible ones while it is scrolled.
 */
public class RecyclerViewDataLoader extends RecyclerView implements DataLoader {
    private static final int DEF_ITEMS_ON_PAGE_COUNT = 15;

    protected DataLoader.OnLoadListener onLoadListener;
    /**
     * Page size used to map positions to pages. It must be above zero, since generateOnLoadEvent
     * divides by it.
     */
    protected int itemsOnPage = DEF_ITEMS_ON_PAGE_COUNT;
    /**
     * Page number of adapter position 0, added to every computed page, for a list that does not
     * begin at page 0.
     */
    private int topPage = 0;

    public RecyclerViewDataLoader(Context context) {
        super(context);
        init();
    }

    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Each constructor calls this, so every instance has exactly one scroll listener.
        addOnScrollListener(createOnScrollListener());
    }

    public void setItemsOnPageCount(int itemsOnPage) {
        this.itemsOnPage = itemsOnPage;
    }

    public void setTopPage(int topPage) {
        this.topPage = topPage;
    }

    public int getTopPage() {
        return topPage;
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d("keeper", "addOnLoadListener onLoadListener = " + onLoadEvent);
        // Only one listener is kept, so a new one replaces the previous.
        onLoadListener = onLoadEvent;
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d("keeper", "removeOnLoadListener onLoadListener = " + onLoadEvent);
        // Clears whatever listener is set, whichever one is passed.
        onLoadListener = null;
    }

    @Override
    public void loadFinish() {
    }

    protected OnScrollListener createOnScrollListener() {
        return new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d("keeper", " onScroll ");
                // With any other layout manager, scrolling reports nothing.
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                generateOnLoadEvent(layoutManager.findLastVisibleItemPosition());
                generateOnLoadEvent(layoutManager.findFirstVisibleItemPosition());
            }
        };
    }

    protected void generateOnLoadEvent(int position) {
        if (position == NO_POSITION) {
            return;
        }
        // Example: itemsOnPage 15, topPage 0, position 31 gives page 2, so nextPage is 3 and
        // prevPage is 1. The next page has no upper bound here.
        int nextPage = (position / itemsOnPage) + 1 + topPage;
        int prevPage = position / itemsOnPage - 1 + topPage;
        Log.d("keeper", "generateOnLoadEvent position = " + position + " nextPage = " + nextPage);
        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(nextPage);
            // At position 0..14 with topPage 0, prevPage is -1 and is not reported.
            if (prevPage >= 0) {
                onLoadListener.OnLoadEvent(prevPage);
            }
        }
    }
}
