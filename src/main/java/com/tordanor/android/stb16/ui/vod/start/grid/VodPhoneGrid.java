/*
 * A phone form of the video grid that requests page loads for the visible rows on each scroll and
 * never uses a cursor. The scroll listener maps each visible position to its page through the
 * adapter. Each distinct page is then sent to the load listener.
 */
package com.tordanor.android.stb16.ui.vod.start.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import java.util.HashSet;

public class VodPhoneGrid extends VodGrid {

    public VodPhoneGrid(Context context) {
        super(context);
    }

    public VodPhoneGrid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPhoneGrid(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected OnScrollListener createOnScrollListener() {
        return new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                VodPhoneAdapter adapter = (VodPhoneAdapter) getAdapter();
                // A set, so a page covering several visible rows is requested once per scroll
                // callback. Example: positions 6 to 17 give pages 0, 1 and 2.
                HashSet<Integer> visiblePages = new HashSet<Integer>();
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    visiblePages.add(adapter.positionToPage(i));
                }
                for (Integer page : visiblePages) {
                    Log.d("keeper", " generateOnLoadEvent " + page);
                    generateOnLoadEvent(page);
                }
            }
        };
    }

    @Override
    protected void generateOnLoadEvent(int page) {
        // With no load listener set, the event is dropped.
        if (onLoadListener != null) {
            onLoadListener.OnLoadEvent(page);
        }
    }

    /**
     * The cursor is ignored, so the inherited field stays null and every cursor move in VodGrid is
     * skipped.
     */
    @Override
    public void setVodGridCursor(VodGridCursor vodGridCursor) {

    }

}
