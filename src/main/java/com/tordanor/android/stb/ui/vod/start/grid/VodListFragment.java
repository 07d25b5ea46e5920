/*
 * A Leanback rows fragment with three horizontal video rows: a paged main row with a changeable
 * title, a "most popular" row and a "last watched" row that is reloaded on every onStart. The
 * selection listener stores the focused item as selectedVod. Each row has its own play and detail
 * listeners that open the player or preview screen with that row's list and selectedVod. The
 * main-row listeners also pass the saved category or search and a PageMetaData built by
 * getPageMeta. As DataKeeper it appends loaded pages to the main row, and as DataLoader it
 * forwards load listeners to the row presenter.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.preview.VodPreviewPresenter;
import com.tordanor.android.core.mvp.vod.preview.VodPreviewPresenterImpl;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.preview.VodPreviewStbActivity;

import java.util.ArrayList;
import java.util.List;

public class VodListFragment extends RowsSupportFragment implements DataKeeper<Content<Vod>>, DataLoader {

    /**
     * Row ids of the main and popular rows. The last-watched row is added without an id.
     */
    public static final long FIRST_VOD_GRID_ID = 0;
    public static final long SECOND_VOD_GRID_ID = 1;
    VodObjectsAdapter vodObjectsAdapter;

    /**
     * Paging totals, taken only from the first page loaded into an empty main row. getPageMeta
     * copies them into every page description.
     */
    private int loadablePageCount;
    private int loadableTotalElements;

    private VodPreviewPresenter vodPreviewPresenter;
    /**
     * The same list instance is passed to all three row presenters and to the last-watched
     * listeners, so refreshLastWatched must change it in place rather than replace it.
     */
    private ArrayList<Vod> watchedList = new ArrayList<Vod>();
    private ArrayList<Vod> popularList = new ArrayList<Vod>();
    ArrayObjectAdapter vodObjectsAdapterLastWatched;
    private ArrayObjectAdapter vodPopularObjectsAdapter;
    /**
     * The most recently focused item in any row, read by every click listener.
     */
    private Vod selectedVod;

    VodListRowPresenter listRowPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows and adapters must exist before onStart, because refreshLastWatched writes into the
        // last-watched adapter.
        setupRows();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLastWatched();
    }

    public void setupRows() {
        listRowPresenter = new VodListRowPresenter(1);
        listRowPresenter.enableChildRoundedCorners(true);

        vodPreviewPresenter = new VodPreviewPresenterImpl();

        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(listRowPresenter);

        VodRowPresenter vodListPresenter = new VodRowPresenter(getContext(), clickPlayControlListener, clickDetailControlListener, watchedList);
        vodObjectsAdapter = new VodObjectsAdapter(vodListPresenter);
        // Created without a header; setTitleForFirstRow adds or removes one later.
        ListRow vodListRow = new ListRow(FIRST_VOD_GRID_ID, null, vodObjectsAdapter);
        rowsAdapter.add(vodListRow);

        VodRowPresenter vodPopularListPresenter = new VodRowPresenter(getContext(), popularClickPlayControlListener, popularClickDetailControlListener, watchedList);
        vodPopularObjectsAdapter = new ArrayObjectAdapter(vodPopularListPresenter);
        HeaderItem headerPopularItem = new HeaderItem(getString(R.string.stb_vod_most_popular_movies));
        ListRow vodPopularListRow = new ListRow(SECOND_VOD_GRID_ID, headerPopularItem, vodPopularObjectsAdapter);
        rowsAdapter.add(vodPopularListRow);

        VodRowPresenter vodRowPresenterLastWatched = new VodRowPresenter(getContext(), lastWatchedClickPlayControlListener, lastWatchedClickDetailControlListener, watchedList);
        vodObjectsAdapterLastWatched = new ArrayObjectAdapter(vodRowPresenterLastWatched);
        HeaderItem header = new HeaderItem(getString(R.string.stv_vod_last_watched_movies));
        rowsAdapter.add(new ListRow(header, vodObjectsAdapterLastWatched));

        setAdapter(rowsAdapter);
        setOnItemViewSelectedListener(itemViewSelectedListener);
    }

    /**
     * Both the adapter and the shared list are emptied and then refilled from the preview
     * presenter, so each onStart shows only the current last-watched movies.
     */
    private void refreshLastWatched() {
        vodObjectsAdapterLastWatched.clear();
        watchedList.clear();
        watchedList.addAll(vodPreviewPresenter.getLastWatchedMovies((AppTordanor) getContext().getApplicationContext()));
        vodObjectsAdapterLastWatched.addAll(0, watchedList);
        Log.d("VodListFragment", "watchedList.size()= " + watchedList.size());
    }

    /**
     * Totals are read only when the main row is empty, which means the first page after creation
     * or after clearMainData. Later pages are appended without changing them.
     */
    @Override
    public void addMediaData(Content<Vod> vodContent) {
        if(vodObjectsAdapter.size() == 0){
            PageMetaData pageData = PageMetaData.createFormContent(vodContent);
            loadablePageCount = pageData.getTotalPages();
            loadableTotalElements = pageData.getTotalElements();
        }
        vodObjectsAdapter.addMediaData(vodContent);
    }

    /**
     * popularList mirrors the popular row's contents for the popular listeners and the default
     * preview list. A null argument just leaves the row empty.
     */
    public void setPopularVod(List<Vod> vodList) {
        clearPopularData();
        if (vodList != null) {
            popularList.addAll(vodList);
            vodPopularObjectsAdapter.addAll(0, popularList);
        }
    }

    /**
     * Row 0 is always the main row here. Notifying that single position makes the header redraw.
     */
    public void setTitleForFirstRow(@Nullable String title) {
        ListRow row = (ListRow) getAdapter().get(0);
        if (title != null) {
            HeaderItem headerItem = new HeaderItem(title);
            row.setHeaderItem(headerItem);
        } else {
            row.setHeaderItem(null);
        }
        getAdapter().notifyItemRangeChanged(0, 1);
    }


    /**
     * Clears the main and popular rows; the last-watched row is left as it is.
     */
    public void clearData() {
        clearMainData();
        clearPopularData();
        if (vodObjectsAdapterLastWatched.size() == 0) {
        }
    }

    public void clearMainData() {
        vodObjectsAdapter.clear();
    }

    public void clearPopularData() {
        popularList.clear();
        vodPopularObjectsAdapter.clear();
    }

    @Override
    public void loadFinish() {

    }

    /**
     * Load listeners are kept by the row presenter; this fragment only forwards them.
     */
    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        listRowPresenter.addOnLoadListener(onLoadEvent);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        listRowPresenter.removeOnLoadListener(onLoadEvent);
    }

    /**
     * With a saved search, the saved category is reset to 0. Without one, the saved search is
     * reset to an empty string and the saved category is used. The player then gets a copy of the
     * main row, the selected item and the page that holds it.
     */
    VodRowItem.ClickPlayControlListener clickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean isTrailer, boolean isNeedToContinue, View clickedItem) {
            String vodSearch = UtilsCore.getCurrentVodSearch(getContext());
            long vodCategory = 0;

            if (vodSearch != null && !vodSearch.isEmpty()) {
                vodCategory = 0;
                UtilsCore.saveCurrentVodCategory(getContext(), vodCategory);
            } else {
                UtilsCore.saveCurrentVodSearch(getContext(), "");
                vodCategory = UtilsCore.getCurrentVodCategory(getContext());
            }

            ArrayList<Vod> currentList = new ArrayList<Vod>();
            Object[] array = vodObjectsAdapter.unmodifiableList().toArray();
            for (Object object : array) {
                currentList.add((Vod) object);
            }

            // If selectedVod is not in the main row, indexOf gives -1, and -1 / 15 in Java integer
            // division is 0, so page 0 is passed. The last argument is the negation of
            // isNeedToContinue.
            VodPlayActivity.moveToVodPlayScreen(getContext(), isTrailer, currentList, selectedVod, vodCategory, vodSearch, getPageMeta(currentList.indexOf(selectedVod)), VodPlayActivity.CURR_PLAY_VOD, !isNeedToContinue);
        }
    };

    /**
     * Uses the same category and search handling as the main play listener, then picks the preview
     * list from the result.
     */
    private VodRowItem.ClickDetailControlListener clickDetailControlListener = new VodRowItem.ClickDetailControlListener() {
        @Override
        public void clickDetailControl(View clickedItem) {
            Context context = getContext();
            String vodSearch = UtilsCore.getCurrentVodSearch(context);
            long vodCategory = 0;

            ArrayList<Vod> listForPreview = new ArrayList<Vod>();
            if (vodSearch != null && !vodSearch.isEmpty()) {
                vodCategory = 0;
                UtilsCore.saveCurrentVodCategory(context, vodCategory);
            } else {
                UtilsCore.saveCurrentVodSearch(context, "");
                vodCategory = UtilsCore.getCurrentVodCategory(getContext());
            }

            // no category and no search: preview the selected movie together with the popular ones
            if(vodCategory == 0 && (vodSearch == null || vodSearch.isEmpty())) {
                listForPreview.add(selectedVod);
                listForPreview.addAll(popularList);
                VodPreviewStbActivity.moveToVodPreview(getContext(), true, listForPreview, selectedVod);
            } else {
                // With a category or a search, the preview gets the full main row with paging
                // data, so it can continue through the same result set.
                Object[] array = vodObjectsAdapter.unmodifiableList().toArray();
                for (Object object : array) {
                    listForPreview.add((Vod) object);
                }
                VodPreviewStbActivity.moveToVodPreview(context, listForPreview, selectedVod, vodCategory, vodSearch, getPageMeta(listForPreview.indexOf(selectedVod)));
            }
        }
    };

    /**
     * Last-watched play passes the whole shared watched list with no category, search or paging
     * data.
     */
    VodRowItem.ClickPlayControlListener lastWatchedClickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean isTrailer, boolean isNeedToContinue, View clickedItem) {
            VodPlayActivity.moveToVodPlayScreen(getContext(), isTrailer, watchedList, selectedVod, VodPlayActivity.CURR_PLAY_VOD, !isNeedToContinue);
        }
    };

    private VodRowItem.ClickDetailControlListener lastWatchedClickDetailControlListener = new VodRowItem.ClickDetailControlListener() {
        @Override
        public void clickDetailControl(View clickedItem) {
            VodPreviewStbActivity.moveToVodPreview(getContext(), true, watchedList, selectedVod);
        }
    };

    VodRowItem.ClickPlayControlListener popularClickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean isTrailer, boolean isNeedToContinue, View clickedItem) {
            VodPlayActivity.moveToVodPlayScreen(getContext(), isTrailer, popularList, selectedVod, VodPlayActivity.CURR_PLAY_VOD, !isNeedToContinue);
        }
    };

    private VodRowItem.ClickDetailControlListener popularClickDetailControlListener = new VodRowItem.ClickDetailControlListener() {
        @Override
        public void clickDetailControl(View clickedItem) {
            VodPreviewStbActivity.moveToVodPreview(getContext(), true, popularList, selectedVod);
        }
    };

    /**
     * Records the focused item for the click listeners; it is cast to Vod, so every row adapter
     * must hold Vod items.
     */
    private OnItemViewSelectedListener itemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            selectedVod = (Vod) item;
        }
    };

    // pages hold 15 elements each
    public PageMetaData getPageMeta(int selectedPosition){
        // The page index is the position divided by 15. For example, position 37 gives page 2 and
        // position 14 gives page 0. The element count is always 15, even for a last page that
        // holds fewer.
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(selectedPosition/15);
        pageMetaData.setTotalPages(loadablePageCount);
        pageMetaData.setTotalElements(loadableTotalElements);
        pageMetaData.setNumberOfElements(15);
        return pageMetaData;
    }

}
