/*
 * Shows one horizontal row of VOD items, fills it page by page and reports focus and clicks to a
 * single listener. Each constructor runs setupRows, which wires a VodPreviewListRowPresenter to
 * the item listeners and binds one ListRow around a VodObjectsAdapter. The first page added to an
 * empty adapter fixes the page and element totals that a later click reports. Load listeners are
 * passed straight to the row presenter, which hands them to its scroll helper.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.ui.common.lean.LeanFrameHorizontalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.vod.VodPopularRowPresenter;
import com.tordanor.android.stb.ui.vod.start.grid.VodObjectsAdapter;

import java.util.ArrayList;
import java.util.List;

public class VodListSingleRowLayout extends LeanFrameHorizontalLayout implements DataKeeper<Content<Vod>>, DataLoader {

    /**
     * Id of the single ListRow. VodPreviewListRowPresenter attaches its scroll loader only to rows
     * whose id is 0, so loading on scroll depends on this value staying 0.
     */
    public static final long FIRST_VOD_GRID_ID = 0;

    VodObjectsAdapter vodObjectsAdapter;
    VodPreviewListRowPresenter listRowPresenter;

    /**
     * Last item reported by the selection listener. The click handler sends this value to the
     * listener, not the clicked item it receives.
     */
    private Vod selectedVod;
    private VodItemChoseListener vodItemChoseListener;
    /**
     * Captured only from a page added while the adapter is empty. clearData does not reset them,
     * so the old values stay until a new first page arrives.
     */
    private int loadablePageCount;
    private int loadableTotalElements;

    public VodListSingleRowLayout(@NonNull Context context) {
        super(context);
        setupRows();
    }

    public VodListSingleRowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRows();
    }

    public VodListSingleRowLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRows();
    }

    public VodListSingleRowLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupRows();
    }

    /**
     * Creates a new presenter and a new adapter each time it runs, so calling it again drops every
     * item added before.
     */
    public void setupRows() {
        listRowPresenter = new VodPreviewListRowPresenter(1);
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.enableChildRoundedCorners(true);
        listRowPresenter.setItemClickListener(itemClickListener);
        listRowPresenter.setItemSelectedListener(itemViewSelectedListener);
        setGridPresenter(listRowPresenter);

        VodPopularRowPresenter vodListPresenter = new VodPopularRowPresenter(getContext());
        vodObjectsAdapter = new VodObjectsAdapter(vodListPresenter);
        // The null header gives the row no header item.
        ListRow listRow = new ListRow(FIRST_VOD_GRID_ID, null, vodObjectsAdapter);
        setAdapter(listRow);
    }

    @Override
    public void addMediaData(Content<Vod> data) {
        // An empty adapter means this content is the first page, and only then are the totals
        // read. For example, a first page reporting 4 pages and 55 elements sets loadablePageCount
        // to 4 and loadableTotalElements to 55, and later pages only append.
        if (vodObjectsAdapter.size() == 0) {
            PageMetaData pageData = PageMetaData.createFormContent(data);
            loadablePageCount = pageData.getTotalPages();
            loadableTotalElements = pageData.getTotalElements();
        }
        vodObjectsAdapter.addMediaData(data);
        // refreshGrid dereferences the presenter's row view, so this needs the row view to have
        // been created already.
        listRowPresenter.refreshGrid();
    }

    /**
     * Appends at the current end and never updates the page totals, unlike the Content overload.
     */
    public void addMediaData(List<Vod> data) {
        vodObjectsAdapter.addAll(vodObjectsAdapter.size(), data);
        listRowPresenter.refreshGrid();
    }

    public void setVodItemChoseListener(VodItemChoseListener vodItemChoseListener) {
        this.vodItemChoseListener = vodItemChoseListener;
    }

    /**
     * Removes only the items; the stored totals and selectedVod keep their values.
     */
    public void clearData() {
        vodObjectsAdapter.clear();
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        listRowPresenter.addOnLoadListener(onLoadEvent);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        listRowPresenter.removeOnLoadListener(onLoadEvent);
    }

    private OnItemViewSelectedListener itemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The cast assumes every item bound to this row is a Vod.
            selectedVod = (Vod) item;
            if (vodItemChoseListener != null) {
                vodItemChoseListener.onItemSelect(selectedVod);
            }
        }
    };

    private OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (vodItemChoseListener != null) {
                // Copies the adapter's unmodifiable view into a new list typed as Vod for the
                // listener.
                ArrayList<Vod> vodList = new ArrayList<>();
                for (Object vod : vodObjectsAdapter.unmodifiableList()) {
                    vodList.add((Vod) vod);
                }
                // If selectedVod is null or not in the list, indexOf gives -1 and the page number
                // becomes -1 / 15, which Java truncates to 0.
                vodItemChoseListener.onItemClick(selectedVod, vodList, getPageMeta(vodList.indexOf(selectedVod)));
            }
        }
    };

    // Page info for the selected position, assuming 15 items per page
    private PageMetaData getPageMeta(int selectedPosition) {
        // The page number is the position divided by 15 using integer division, so positions 0 to
        // 14 map to page 0 and position 31 maps to page 2. The element count is always 15, even
        // for a shorter last page.
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(selectedPosition / 15);
        pageMetaData.setTotalPages(loadablePageCount);
        pageMetaData.setTotalElements(loadableTotalElements);
        pageMetaData.setNumberOfElements(15);
        return pageMetaData;
    }

    /**
     * onItemSelect fires each time focus lands on an item. onItemClick receives the stored
     * selection, a copy of every loaded item and page info derived from that item's position.
     */
    interface VodItemChoseListener {
        void onItemSelect(Vod vod);

        void onItemClick(Vod vod, ArrayList<Vod> vodList, PageMetaData pageMetaData);
    }
}
