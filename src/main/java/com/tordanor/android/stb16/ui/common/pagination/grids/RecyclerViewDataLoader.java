/*
 * A RecyclerView that, after each scroll, finds the page holding the last visible item and sends a
 * load event for the next page and then the previous page, wrapping at both ends, to a single
 * registered listener. It casts its adapter to PaginationAdapter and its layout manager to
 * GridLayoutManager, so it works only with those types.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;

public abstract class RecyclerViewDataLoader extends RecyclerView implements DataLoader {
    protected OnLoadListener onLoadListener;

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
        // Each constructor calls this, so the scroll listener is registered exactly once per
        // instance.
        addOnScrollListener(createOnScrollListener());
    }

    protected OnScrollListener createOnScrollListener() {
        return new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d("keeper", " onScroll ");
                PaginationAdapter adapter = (PaginationAdapter) recyclerView.getAdapter();
                int positionLast = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Uses the last visible position, so the page reported is the one at the trailing
                // edge of the screen.
                int currPageLine = adapter.getCurrPage(positionLast);
                generateOnLoadEvent(currPageLine);
            }
        };

    }

    protected void generateOnLoadEvent(int currPage) {
        PaginationAdapter adapter = (PaginationAdapter) getAdapter();
        Log.d("keeper", "generateOnLoadEvent page = " + currPage + " onLoadListener " + onLoadListener + " " + adapter.getPageCount());
        // Nothing is requested when there is only one page; with 2 pages both events name the same
        // page.
        if (adapter.getPageCount() > 1) {
            int incrPage = currPage + 1;
            // Example with 4 pages: current page 3 sends 0 and then 2, and current page 0 sends 1
            // and then 3.
            if (incrPage >= adapter.getPageCount()) {
                incrPage = 0;
            }
            if (onLoadListener != null) {
                onLoadListener.OnLoadEvent(incrPage);
            }

            int decrPage = currPage - 1;
            if (decrPage < 0) {
                decrPage = adapter.getPageCount() - 1;
            }
            if (onLoadListener != null) {
                onLoadListener.OnLoadEvent(decrPage);
            }
        }
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d("keeper", "addOnLoadListener onLoadListener = " + onLoadEvent);
        // Only one listener is held, and a new one replaces the previous one.
        this.onLoadListener = onLoadEvent;
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d("keeper", "removeOnLoadListener onLoadListener = " + onLoadEvent);
        // Clears the listener regardless of which listener is passed in.
        this.onLoadListener = null;
    }
}
