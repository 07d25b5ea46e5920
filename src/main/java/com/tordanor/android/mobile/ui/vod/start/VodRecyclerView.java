/*
 * A list view that drives paging from scroll position. On every scroll it checks whether more
 * items are needed, computes a page number and passes it to the single registered OnLoadListener.
 * It then asks its OnShowProgressBarListener to refresh. It casts its layout manager to
 * LinearLayoutManager and its adapter to VodAdapter, so both must be of those types. The progress
 * listener must be set before the first scroll or load finish.
 */
package com.tordanor.android.mobile.ui.vod.start;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.mobile.ui.vod.play.ShiftLogic;

public class VodRecyclerView extends RecyclerView implements DataLoader {

    private ShiftLogic shiftLogic;
    protected OnShowProgressBarListener onShowProgressBarListener;

    public VodRecyclerView(Context context) {
        super(context);
        init();
    }

    public VodRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VodRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors call this, so the paging scroll listener is attached however the view
     * is created.
     */
    private void init() {
        addOnScrollListener(createOnScrollListener());
    }

    /**
     * When a load completes, the progress listener is asked to re-evaluate isLoadNeed.
     */
    @Override
    public void loadFinish() {
        refreshProgressBar();
    }

    /**
     * Optional. When set, it replaces the default page calculation, and a result of -1 suppresses
     * the load.
     */
    public void setShiftLogic(ShiftLogic shiftLogic) {
        this.shiftLogic = shiftLogic;
    }

    public interface OnShowProgressBarListener {
        public void onRefreshProgressBar();
    }

    public void setOnShowProgressBarListener(OnShowProgressBarListener onShowProgressBarListener) {
        this.onShowProgressBarListener = onShowProgressBarListener;
    }

    /**
     * Only one load listener is kept: adding replaces the previous one, and removing clears it
     * whatever argument is passed.
     */
    protected OnLoadListener onLoadListener;

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        this.onLoadListener = onLoadEvent;
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        onLoadListener = null;
    }

    protected OnScrollListener createOnScrollListener() {
        return new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.d("keeper", " onScroll ");
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
                generateOnLoadEvent(lastVisibleItemIndex);
            }
        };
    }

    public boolean isLoadNeed() {
        VodAdapter adapter = (VodAdapter) getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
        boolean loadMore;
        // Example: with 100 items in total, 30 loaded and the last visible row at index 20, 100 >
        // 30 and 30 - 20 = 10 ≤ 15, so the result is true. Once every item is loaded, it is false.
        loadMore = (adapter.getTotalItemCount() > adapter.getItemCount() && (adapter.getItemCount() - lastVisibleItemIndex <= VodFragment.VOD_ITEMS_ON_PAGE));
        return loadMore;
    }

    protected void generateOnLoadEvent(int lastVisibleItemIndex) {
        Log.d("keeper", "generateOnLoadEvent position = " + lastVisibleItemIndex);
        if (isLoadNeed()) {
            int page;
            if (shiftLogic != null) {
                page = shiftLogic.getNextPage(lastVisibleItemIndex);
            } else {
                // Example: a last visible index of 20 gives 20 / 15 + 1 = 2.
                page = lastVisibleItemIndex / VodFragment.VOD_ITEMS_ON_PAGE + 1;
            }
            if (onLoadListener != null && page != -1) {
                onLoadListener.OnLoadEvent(page);
            }
            Log.d("keeper", "generateOnLoadEvent nextPage = " + page);
        }

        // Runs on every scroll, even when no load is started, so the bottom spinner hides once
        // nothing more is needed.
        onShowProgressBarListener.onRefreshProgressBar();
    }

    public void refreshProgressBar() {
        onShowProgressBarListener.onRefreshProgressBar();
    }
}
