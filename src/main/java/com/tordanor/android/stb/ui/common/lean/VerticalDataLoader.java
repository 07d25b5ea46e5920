/*
 * A leanback vertical grid that asks for neighbouring pages while it scrolls. A scroll listener
 * added at construction reads the first and last visible positions through a
 * RecyclerViewPositionHelper. It turns each position into next and previous page numbers for the
 * one registered OnLoadListener. topPage shifts every page number, and itemsOnPage sets the page
 * size used in the division.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;

public class VerticalDataLoader extends VerticalGridView implements DataLoader {
    protected DataLoader.OnLoadListener onLoadListener;
    /**
     * Must not be zero, since generateOnLoadEvent divides positions by it.
     */
    protected int itemsOnPage = DEF_ITEMS_ON_PAGE_COUNT;
    private static final int DEF_ITEMS_ON_PAGE_COUNT = 15;
    private RecyclerViewPositionHelper recyclerViewPositionHelper;
    private int topPage = 0;


    public VerticalDataLoader(Context context) {
        super(context);
        init();
    }

    public VerticalDataLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalDataLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(this);
        addOnScrollListener(createOnScrollListener());
    }

    public RecyclerViewPositionHelper getRecyclerViewPositionHelper() {
        return recyclerViewPositionHelper;
    }

    public void setItemsOnPageCount(int itemsOnPage) {
        this.itemsOnPage = itemsOnPage;
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        onLoadListener = onLoadEvent;
    }

    /**
     * Clears the single stored listener whatever argument is passed.
     */
    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        onLoadListener = null;
    }

    @Override
    public void loadFinish() {

    }

    public void setTopPage(int topPage) {
        this.topPage = topPage;
    }

    public int getTopPage() {
        return topPage;
    }

    /**
     * Runs for both the last and the first visible position. One scroll can therefore send up to
     * four page requests, and the same page may be requested more than once.
     */
    protected RecyclerView.OnScrollListener createOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d("keeper", " onScroll ");
                int position = recyclerViewPositionHelper.findLastVisibleItemPosition();
                generateOnLoadEvent(position);
                position = recyclerViewPositionHelper.findFirstVisibleItemPosition();
                generateOnLoadEvent(position);
            }
        };
    }

    /**
     * Example with 15 items a page and topPage 0: position 32 is on page 2, so page 3 is requested
     * and then page 1. Position 10 gives next 1 and previous -1, and the negative one is skipped.
     * Nothing is sent while no listener is set.
     */
    protected void generateOnLoadEvent(int position) {
        int nextPage = (position / itemsOnPage) + 1 + topPage;
        int prevPage = position / itemsOnPage - 1 + topPage;
        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(nextPage);
            if (prevPage >= 0) {
                onLoadListener.OnLoadEvent(prevPage);
            }
        }
    }
}
