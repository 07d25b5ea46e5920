/*
 * A channel list RecyclerView that accepts only a ChannelsAdapter and, as it scrolls, requests
 * data for the pages on screen. On every scroll callback it maps each visible position to a page
 * through the adapter and sends one load event per distinct page to the single registered
 * listener.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb16.ui.epg.mvp.ChannelsAdapter;

import java.util.HashSet;

public class EpgRecyclerView extends RecyclerView implements DataLoader {
    @Nullable
    private DataLoader.OnLoadListener onLoadListener;

    public EpgRecyclerView(Context context) {
        super(context);
        init();

    }

    public EpgRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public EpgRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null is allowed, so the adapter can be detached; any other adapter type throws.
        if (adapter != null && !(adapter instanceof ChannelsAdapter)) {
            throw new RuntimeException("Wrong stb16_epg adapter type!");
        }
        super.setAdapter(adapter);

    }

    private void init() {
        addOnScrollListener(onScrollListener);

    }

    OnScrollListener onScrollListener = new OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The layout manager must be a LinearLayoutManager, or this cast throws.
            int lastVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int firstVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            ChannelsAdapter adapter = (ChannelsAdapter) getAdapter();
            // The set sends each page only once per callback. Pages are requested again on later
            // scrolls, so the listener must tolerate repeats.
            HashSet<Integer> pages = new HashSet<>();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                int page = adapter.positionToPage(i);
                pages.add(page);
            }
            for (Integer p: pages) {
                Log.d("keeper", " generateOnLoadEvent " + p);
                generateOnLoadEvent(p);
            }
        }
    };

    public void generateOnLoadEvent(int page) {
        Log.d("keeper", "generateOnLoadEvent page = " + page + " onLoadListener " + onLoadListener);
        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(page);
        }
    }

    @Override
    public void addOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        Log.d("keeper", "addOnLoadListener onLoadListener = " + onLoadEvent);
        // Only one listener is kept; adding another replaces it.
        onLoadListener = onLoadEvent;
    }


    @Override
    public void removeOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        Log.d("keeper", "removeOnLoadListener onLoadListener = " + onLoadEvent);
        // The listener is cleared whatever argument is passed.
        onLoadListener = null;
    }
}
