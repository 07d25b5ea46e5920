/*
 * Maps a VOD's position in its category onto pages of fifteen items, so that a list can start at
 * that VOD and wrap around to the items before it. The position splits into a start page and an
 * index on that page; loaded positions are shifted by that index and wrapped by the adapter's
 * total item count. onCreateView ties the logic to the adapter, the recycler view and a new
 * presenter, and refreshData loads a page by search text or by category. getVodsFromPageData moves
 * the leading items of the start page into a separate snippet list.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.mobile.ui.vod.start.VodAdapter;
import com.tordanor.android.mobile.ui.vod.start.VodRecyclerView;

import java.util.List;

public class ShiftLogic {

    // items per loaded page
    private static final int MOBILE_MAX_ITEM_COUNT = 15;

    /**
     * Position of the chosen VOD in the whole category; vodIndexOnPage and startPage are derived
     * from it and are recomputed together whenever it changes.
     */
    private int vodPositionOnCategory;
    private int vodIndexOnPage;
    private int startPage;

    private VodPresenter vodPresenter;
    private VodAdapter vodAdapter;

    private long categoryId;
    private String searchingText;

    @Nullable
    private ShiftVodListRefreshable.VodListRefreshListener vodListRefreshListener;

    /**
     * For example, position 37 gives start page 2 and index 7 on that page.
     */
    public ShiftLogic(int vodPositionOnCategory) {
        this.vodPositionOnCategory = vodPositionOnCategory;
        vodIndexOnPage = calculateVodIndexOnPage(vodPositionOnCategory);
        startPage = calculateStartPage(vodPositionOnCategory);
    }

    /**
     * Leaves the position, category and search text at their default values.
     */
    public ShiftLogic() {
    }

    public ShiftLogic(@Nullable ShiftVodListRefreshable.VodListRefreshListener vodListRefreshListener, long categoryId) {
        this.vodListRefreshListener = vodListRefreshListener;
        this.categoryId = categoryId;
    }

    /**
     * The category id stays 0 here; because searchingText is set, refreshData loads by search.
     */
    public ShiftLogic(@Nullable ShiftVodListRefreshable.VodListRefreshListener vodListRefreshListener, String searchingText) {
        this.vodListRefreshListener = vodListRefreshListener;
        this.searchingText = searchingText;
    }

    public void onCreateView(AppTordanor application, VodView vodView ,Context context, VodRecyclerView recyclerView, VodAdapter vodAdapter) {
        this.vodAdapter = vodAdapter;
        this.vodAdapter.setShiftLogic(this);
        recyclerView.setShiftLogic(this);

        // The presenter is created before onPrepare is called, so a refreshData call made from
        // that callback finds it.
        vodPresenter = new VodPresenterImpl(application, vodView, context, recyclerView, vodAdapter,
                MOBILE_MAX_ITEM_COUNT);

        if(vodListRefreshListener != null) {
            vodListRefreshListener.onPrepare();
        }
    }

    /**
     * After this call, onCreateView must run again before refreshData can load anything.
     */
    public void onDestroyVodView() {
        vodPresenter.onDestroy();
        vodPresenter = null;
    }

    public void setVodPositionOnCategory(int vodPositionOnCategory) {
        this.vodPositionOnCategory = vodPositionOnCategory;
        vodIndexOnPage = calculateVodIndexOnPage(vodPositionOnCategory);
        startPage = calculateStartPage(vodPositionOnCategory);
    }

    public int getHidePosition() {
        return vodIndexOnPage;
    }

    /**
     * Returns the page to request after currentPosition, wrapping to 0 past the last page, or -1
     * when nothing is left to load. For example, 40 items make 3 pages; a position that maps to 37
     * gives 37 / 15 + 1 = 3, which wraps to 0.
     */
    public int getNextPage(int currentPosition) {
        int totalItemCount = vodAdapter.getTotalItemCount();
        int totalPageCount = (totalItemCount / MOBILE_MAX_ITEM_COUNT) +
                ((totalItemCount % MOBILE_MAX_ITEM_COUNT == 0) ? 0 : 1);

        int nextPage = calculatePositionOnCategory(currentPosition) / MOBILE_MAX_ITEM_COUNT + 1;

        if (nextPage >= totalPageCount) {
            nextPage = nextPage - totalPageCount;
        }

        // Once the loaded items plus the skipped head of the start page reach the total, loading
        // stops and the adapter adds its snippet at the end.
        if (vodAdapter.getItemCount() + vodIndexOnPage >= totalItemCount) {
            nextPage = -1;
            vodAdapter.addSnippetToEndList();
        }

        return nextPage;
    }

    /**
     * For example, with index 7 and 40 items, position 35 gives 42, which wraps to 2.
     */
    public int getPositionWithShiftOnPage(int position) {
        int newShiftPosition = position + vodIndexOnPage;
        if (newShiftPosition >= vodAdapter.getTotalItemCount()) {
            newShiftPosition = newShiftPosition - vodAdapter.getTotalItemCount();
        }
        return newShiftPosition;
    }

    public void onLoadStartPage(Content<Vod> data) {
        // The item at vodIndexOnPage is read even for the log line, so the page must hold more
        // than vodIndexOnPage items.
        Log.d("ShiftLogic", "+LoadData " + data + "\nvodIndexonPage " + vodIndexOnPage + data.getContent().get(vodIndexOnPage).getName());

        if (vodListRefreshListener != null) {
            vodListRefreshListener.onRefresh(data.getContent().get(vodIndexOnPage));
        }
    }

    public int calculatePositionOnCategory(int vodPositionInLoadedList) {
        int positionOnPageWithShift = getPositionWithShiftOnPage(vodPositionInLoadedList);

        // For example, with start page 2, index 7 and 40 items, position 0 maps to 30 + 7 = 37,
        // and position 3 maps to 30 + 10 = 40, which wraps to 0.
        int positionInCategory = startPage * MOBILE_MAX_ITEM_COUNT + positionOnPageWithShift;

        Log.d("ShiftLogic", "calculatePositionOnCategory  (generateOnLoadEvent) 1 -- positionInCategory" + positionInCategory);

        if (positionInCategory > vodAdapter.getTotalItemCount() - 1) {
            positionInCategory = positionInCategory - vodAdapter.getTotalItemCount();
        }

        Log.d("ShiftLogic", "calculatePositionOnCategory  (generateOnLoadEvent) 2 -- positionInCategory" + positionInCategory);

        return positionInCategory;
    }

    public void refreshData(int startPage, int vodPositionInCategory) {
        Log.d("ShiftLogic", "load refreshData(int startPage, int vodPositionInCategory) " + " (" + startPage + " , " + vodPositionInCategory);

        // The startPage argument only chooses which page to request; the stored start page and
        // index come from vodPositionInCategory.
        setVodPositionOnCategory(vodPositionInCategory);

        if (searchingText != null) {
            vodPresenter.loadMediaItems(searchingText, startPage);
        } else {
            vodPresenter.loadMediaItems(categoryId, startPage);
        }
    }

    public void setVodListRefreshListener(@Nullable ShiftVodListRefreshable.VodListRefreshListener vodListRefreshListener) {
        this.vodListRefreshListener = vodListRefreshListener;
    }

    public static int calculateVodIndexOnPage(int vodPositionOnCategory) {
        return vodPositionOnCategory - (calculateStartPage(vodPositionOnCategory) * MOBILE_MAX_ITEM_COUNT);
    }

    public static int calculateStartPage(int vodPositionOnCategory) {
        return (vodPositionOnCategory) / MOBILE_MAX_ITEM_COUNT;
    }

    /**
     * Only the start page is trimmed: its first vodIndexOnPage items are appended to
     * listVodStartPageSnippet and the rest are returned. Any other page is returned whole. The
     * results are subList views of the page's content list.
     */
    public List<Vod> getVodsFromPageData(Content<Vod> data, int vodCountInStorage, List<Vod> listVodStartPageSnippet) {
        int dataPageNumber = data.getNumber();
        List<Vod> newVodList = data.getContent();

        int first = 0;
        int latest = newVodList.size();

        if (dataPageNumber == startPage) {
            first = vodIndexOnPage;
            listVodStartPageSnippet.addAll(newVodList.subList(0, first));
        }

        return newVodList.subList(first, latest);
    }

}
