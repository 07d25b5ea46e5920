/*
 * Feeds a grid-style RecyclerView in which each adapter row holds up to columnCount elements, and
 * elements arrive page by page, each page filling span rows. Loaded rows live in mediaList keyed
 * by natural row index, and a pagination strategy maps adapter positions to those rows. The
 * strategy is either an identity mapping, or an endless mapping that reports a huge item count,
 * wraps positions modulo the row count padded up to a multiple of span, and starts scrolled to the
 * middle. The first setMedia or addMedia call reads the grid's span count and totals, picks the
 * strategy, and posts a full refresh plus a centering scroll; later addMedia calls insert rows and
 * rebind positions that were shown empty. The adapter must already be attached to a RecyclerView
 * with a GridLayoutManager, since rows are placed using that manager's span count. Page, element
 * and position lookups serve paging requests and focus restoration.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *
 *
 *  Described behaviour when pagination has not full empty last page with items not enough to fill span size into it.
 *  In this case items will be places in existing real page and end-less pagination normal working. In this case new page expected.
 *
 *   [ normal page ] [ empty cells with out data ] [ size of span ] !!!
 *   [ * ]  !!!     [ * ] [ * ] [ * ] [ * ]
 *   --- --- --- ---
 *   --- --- --- ---
 *   1-- 1-- ___ ___
 *

 */
public abstract class PaginationAdapter<V extends PaginationAdapter.MediaItem, E extends MediaObject> extends RecyclerView.Adapter<PaginationAdapter<V, E>.ViewHolder> implements DataKeeper<Content<E>> {
    /**
     * Multiplier for the endless item count: with 4 pages and span 3 the adapter reports 1,200,000
     * positions and its shift is 600,000. The product stays in int range only while pages times
     * span is at most 21474.
     */
    private int EXTRA_VALUE = 100000;
    private PaginationStrategy paginationStrategy;
    protected RecyclerView recyclerView;
    /**
     * Rows keyed by natural row index; page p starts at key p*span, so keys have gaps wherever a
     * page is not loaded yet.
     */
    protected SparseArray<List<E>> mediaList = new SparseArray<>();
    /**
     * Adapter positions that were bound while their row was missing; addToMediaList re-notifies
     * each of them when data arrives.
     */
    protected HashSet<Integer> notUpdatedAdapterPositions = new HashSet<>();
    /**
     * Padding rows counted after the last real row so that the endless cycle length is a multiple
     * of span.
     */
    private int rest = 0;
    /**
     * Rows per page, taken from the GridLayoutManager span count.
     */
    private int span = 1;
    /**
     * Pending focus targets, consumed and reset by the subclass bind once the matching row is
     * shown.
     */
    E needFocusElement = null;
    int needFocusAdapterPosition = -1;
    int needFocusColumn = -1;
    private int startPosition = 0;
    protected final Context context;
    private int loadablePageCount = 0;
    private int loadableTotalElements = 0;
    /**
     * When true, prepareAdapter always picks the identity strategy.
     */
    protected boolean switchNormalPaginationStrategyOnly = false;


    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Rebinding is skipped during layout or scrolling, because RecyclerView rejects
            // adapter change notifications while it computes layout; otherwise the row is rebound
            // to redraw its focus state.
            if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int adapterPosition = recyclerView.getChildAdapterPosition(v);
                notifyItemChanged(adapterPosition);
            }
        }
    };

    private class EndLessStrategy implements PaginationStrategy {

        @Override
        public int getItemCount() {
            return mediaList != null && mediaList.size() > 0 ? getPageCount() * span * EXTRA_VALUE : 0;
        }

        @Override
        public int getShift() {
            return getItemCount() / 2;
        }

        @Override
        public int convertAdapterToNaturalPosition(int adapterPosition) {
            // The cycle length is real rows plus padding: with 7 rows and span 3, rest is 2, so
            // position 600,004 maps to 600,004 % 9 = 1. The guard avoids a modulo by zero when
            // nothing is loaded.
            return adapterPosition % (mediaList.size() != 0 ? getNaturalItemsCount() + rest : 1);
        }
    }

    private class NormalStrategy implements PaginationStrategy {

        @Override
        public int getItemCount() {
            return mediaList != null ? getNaturalItemsCount() : 0;
        }

        @Override
        public int getShift() {
            return 0;
        }

        @Override
        public int convertAdapterToNaturalPosition(int adapterPosition) {
            return adapterPosition;
        }
    }

    public PaginationAdapter(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    /**
     * Replaces all data with one list treated as page 0; totals come from the list itself, and the
     * page count from how many span-sized groups of rows it fills.
     */
    public void setMedia(List<E> media) {
        mediaList.clear();
        addToMediaList(0, media);
        fillSpanValue();
        loadablePageCount = getLoadedPageCount();
        loadableTotalElements = media.size();
        prepareAdapter();
    }

    /**
     * Leaves the strategy in place; with the counters at zero, either strategy reports zero items,
     * and the next addMedia sees an empty map and prepares again.
     */
    public void clearMedia(){
        for (int i = 0; i < mediaList.size(); i++) {
            List<E> list = mediaList.get(i);
            if(list != null)list.clear();
        }
        mediaList.clear();
        loadablePageCount = 0;
        loadableTotalElements = 0;
        rest = 0;
    }

    /**
     * Stores one page at the row offset given by its page number. Only the first page after an
     * empty map sets span, totals and strategy from its metadata; later pages are only inserted.
     */
    protected void addMedia(List<E> list, PageMetaData pageData) {
        boolean needPrepare = mediaList.size() == 0;
        Log.d("PAG", "needPrepare " + needPrepare);
        if (needPrepare) {
            fillSpanValue();
            loadablePageCount = pageData.getTotalPages();
            loadableTotalElements = pageData.getTotalElements();
            prepareAdapter();
        }
        addToMediaList(pageData.getNumber(), list);
    }

    /**
     * Builds request metadata for the page containing the position; the page size is span rows of
     * columnCount elements, e.g. 3 * 4 = 12.
     */
    public PageMetaData getPageMeta(int naturalPosition) {
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(getCurrPage(naturalPosition));
        pageMetaData.setTotalPages(loadablePageCount);
        pageMetaData.setTotalElements(loadableTotalElements);
        pageMetaData.setNumberOfElements(span * columnCount);
        return pageMetaData;
    }

    /**
     * Splits the list into rows of columnCount elements, starting at key page*spanCount. For
     * example, 10 elements with 4 columns on page 2 with span 3 go to keys 6, 7 and 8, holding 4,
     * 4 and 2 elements. An empty list still stores an empty row at the start key.
     */
    private void addToMediaList(int page, List<E> mlist) {
        List<E> mediaChunk = new ArrayList<>();
        // Reads the span directly from the grid manager, so this requires an attached RecyclerView
        // with a GridLayoutManager even before fillSpanValue has run.
        int columnIndex = 0, natPosition = page * ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        for (E mediaObject : mlist) {
            if (columnIndex < columnCount) {
                mediaChunk.add(mediaObject);
            } else {
                mediaList.put(natPosition, mediaChunk);
                mediaChunk = new ArrayList<>();
                mediaChunk.add(mediaObject);
                natPosition++;
                columnIndex = 0;
            }
            columnIndex++;
        }
        mediaList.put(natPosition, mediaChunk);
        // Before the first prepare a full refresh is used; after it, only rows previously bound as
        // placeholders are rebound.
        if(paginationStrategy != null){
            Log.d("pag", " notUpdatedAdapterPositions " + notUpdatedAdapterPositions);
            for (Integer adapterPosition : notUpdatedAdapterPositions) {
                notifyItemChanged(adapterPosition);
            }
        }else {
            notifyDataSetChanged();
        }

    }

    private void fillSpanValue() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            span = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        else
            span = 1;
    }

    /**
     * With 7 rows and span 3, 7 % 3 = 1, so rest = 2; with 6 rows the result would equal span and
     * is reset to 0.
     */
    private void prepareAdapter() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            Log.d("PAG", " mediaList.size() " + mediaList.size() + " mediaList.size() % span " + mediaList.size() % span);
            rest = span - getNaturalItemsCount() % span;
            if(rest == span)rest = 0;
        } else {
            rest = 0;
        }

        // Endless wrapping needs more rows than one page holds; a single page, or the forcing
        // flag, selects the identity mapping.
        if (getNaturalItemsCount() > span && !switchNormalPaginationStrategyOnly) {
            paginationStrategy = new EndLessStrategy();
        } else {
            paginationStrategy = new NormalStrategy();
        }
        // Posted so that the refresh and centering run after the current layout pass, with the new
        // item count already in place.
        recyclerView.post(new Runnable() {
                              @Override
                              public void run() {
                                  notifyDataSetChanged();
                                  moveIntoCenter();
                              }
                          }
        );

    }

    private void moveIntoCenter() {
        // Targets the shifted start of the endless range plus the start offset; with the identity
        // strategy the shift is 0, so this lands on startPosition + 1.
        recyclerView.scrollToPosition(paginationStrategy.getShift() + startPosition + 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public long getItemId(int adapterPosition) {
        // Uses the position directly as a mediaList key and returns the media id of the first
        // element in that row.
        return mediaList != null ? mediaList.get(adapterPosition).get(0).getMediaId() : -1;
    }

    @Override
    public int getItemCount() {
        return paginationStrategy != null ? paginationStrategy.getItemCount() : 0;
    }

    private int getLoadedPageCount() {
        int size = mediaList.size() != 0 ? mediaList.size() : 1;
        // Ceiling of rows over span: 7 rows with span 3 give 2 + 1 = 3 pages, and an empty map
        // counts as one row, giving one page. Math.round has no effect on the integer quotient.
        int loadedData = Math.round(size / span) + ((size % span) > 0 ? 1 : 0);
        return loadedData;
    }

    public boolean isNextPagePositionLoaded(int adapterPosition) {
        // Looks one page ahead in the same row slot; under the endless strategy the position wraps
        // through the modulo.
        int nextAdapterPosition = adapterPosition + (span);
        Log.d("pag", " isNextPagePositionLoaded " + nextAdapterPosition + " isPositionLoaded(nextAdapterPosition) " + isPositionLoaded(nextAdapterPosition) + " adapterPosition " + adapterPosition + " page " + getCurrPage(nextAdapterPosition));
        return isPositionLoaded(nextAdapterPosition);
    }

    public boolean isPrevPagePositionLoaded(int adapterPosition) {
        int prevAdapterPosition = adapterPosition - (span);
        Log.d("pag", " isPrevPagePositionLoaded " + prevAdapterPosition + " isPositionLoaded(prevAdapterPosition) " + isPositionLoaded(prevAdapterPosition) + " adapterPosition " + adapterPosition + " page " + getCurrPage(prevAdapterPosition));
        return isPositionLoaded(prevAdapterPosition);
    }

    /**
     * A row counts as loaded when its natural key holds a list, even an empty one.
     */
    boolean isPositionLoaded(int adapterPosition) {
        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        List<E> chunk = mediaList.get(naturalPosition);
        return chunk != null;
    }

    public abstract void onBindViewHolder(ViewHolder holder, int adapterPosition);

    public int getPageCount() {
        return loadablePageCount;
    }

    int getNaturalItemsCount() {
        int columns = columnCount;
        int size = loadableTotalElements;
        // Ceiling of announced total elements over columns, not of what is loaded: 10 elements in
        // 4 columns give 2 + 1 = 3 rows.
        int countedRows = Math.round(size / columns) + ((size % columns) > 0 ? 1 : 0);
        return countedRows;
    }

    int columnCount = 1;

    /**
     * Page of the focused row, or 0 when no grid child has focus.
     */
    public int getCurrPage() {
        int page = 0;
        View v = recyclerView.getLayoutManager().getFocusedChild();
        if (v != null) {
            int adapterPosition = recyclerView.getLayoutManager().getPosition(v);
            page = getCurrPage(adapterPosition);
        }
        return page;
    }

    public int getCurrPage(int adapterPosition) {
        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        // Natural row 7 with span 3 is page 2.
        int page = naturalPosition / span;
        return page;
    }

    int convertAdapterToNaturalPosition(int adapterPosition) {
        return paginationStrategy.convertAdapterToNaturalPosition(adapterPosition);
    }

    @Nullable
    public E getElement(int adapterPosition) {
        E returnedItem = null;
        if (isPositionLoaded(adapterPosition)) {
            List<E> elementChunk;
            int item = 0;
            int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
            ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
            if (viewHolder != null) {
                int i = 0;
                for (V mediaItem : viewHolder.mediaItems) {
                    if (mediaItem.getBgView().isFocused()) {
                        item = i;
                    }
                    i++;
                }
            }
            elementChunk = mediaList.get(naturalPosition);
            returnedItem = elementChunk.get(item);
        }
        return returnedItem;
    }

    @Nullable
    public List<E> getElementPage(int adapterPosition) {
        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        int pageStartPosition = getCurrPage(naturalPosition) * span;
        ArrayList<E> result = new ArrayList<>();
        for (int i = 0; i < span; i++) {
            int position = pageStartPosition + i;
            if (isPositionLoaded(position)) {
                result.addAll(mediaList.get(position));
            }
        }
        return result.isEmpty() ? null : result;
    }

    @Nullable
    protected List<E> getElementChunk(int adapterPosition) {
        List<E> elementChunk = null;
        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        if (isPositionLoaded(adapterPosition)) {
            elementChunk = mediaList.get(naturalPosition);
        }
        return elementChunk;
    }

    private int getPositionShift() {
        return paginationStrategy.getShift();
    }

    /**
     * Linear scan over every possible row key below pageCount*span, matching with equals; returns
     * the first row containing the element, or -1.
     */
    public int findNaturalPositionByElement(E element) {
        for (int positionNumber = 0; positionNumber < getPageCount() * span; positionNumber++) {
            List<E> elementRow = mediaList.get(positionNumber);
            if (elementRow != null) {
                int elIndex = elementRow.indexOf(element);
                if (elIndex != -1) {
                    return positionNumber;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan, plus the strategy shift, so the result lands in the shifted copy of the endless
     * range; a null or absent element gives -1.
     */
    public int findPositionByElement(@Nullable E element) {
        if (element != null) {
            for (int positionNumber = 0; positionNumber < getPageCount() * span; positionNumber++) {
                List<E> elementRow = mediaList.get(positionNumber);
                if (elementRow != null) {
                    int elIndex = elementRow.indexOf(element);
                    if (elIndex != -1) {
                        return positionNumber + getPositionShift();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Matches by media id across loaded rows; returns null when no row holds that id.
     */
    @Nullable
    public E getElementById(long id) {
        Log.d("PAG", "id " + id);
        for (int positionNumber = 0; positionNumber < getPageCount() * span; positionNumber++) {
            List<E> elementRow = mediaList.get(positionNumber);
            if (elementRow != null) {
                for (E element : elementRow) {
                    if (element.getMediaId() == id) {
                        return element;
                    }
                }
            }
        }
        return null;
    }

    protected Context getContext() {
        return context;
    }

    public void setNeedFocusElement(E element) {
        needFocusElement = element;
    }

    public E getNeedFocusElement() {
        return needFocusElement;
    }

    /**
     * The value is added unchanged to the scroll target in moveIntoCenter, so it acts as a row
     * offset.
     */
    public void setStartPage(int page) {
        startPosition = page;
    }

    public abstract V createItemView(View itemView);

    public abstract void fillItemViewData(V item, @Nullable E element, int column, int naturalPosition);

    /**
     * The subclass bind consumes this only when that exact adapter position is bound.
     */
    public void setNeedFocusAdapterPosition(int adapterPosition, int columnPosition) {
        needFocusAdapterPosition = adapterPosition;
        needFocusColumn = columnPosition;
    }

    /**
     * Pulls a position on a padding row back to the last real row: with 7 rows, rest 2 and natural
     * row 8, it subtracts 8 - 7 + 1 = 2 and lands on row 6.
     */
    public int correctAdapterPosition(int adapterPosition) {
        int corAdapterPosition = adapterPosition;
        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        Log.d("", "focus scroll correctAdapterPosition " + adapterPosition + " naturalPosition " + naturalPosition);
        if(naturalPosition >= getNaturalItemsCount()){
            corAdapterPosition = adapterPosition - (naturalPosition - getNaturalItemsCount() + 1);
            Log.d("", "focus scroll correctAdapterPosition corected! " + corAdapterPosition + " naturalPosition " + naturalPosition + " " + getNaturalItemsCount()  + " " + convertAdapterToNaturalPosition(corAdapterPosition));
        }
        return corAdapterPosition;
    }


    /**
     * Maps adapter positions to natural rows; getShift is the offset used for the initial scroll
     * and by findPositionByElement.
     */
    interface PaginationStrategy {
        int getItemCount();

        int getShift();

        int convertAdapterToNaturalPosition(int adapterPosition);
    }

    public interface MediaItem {
        View getBgView();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View bgViewGroup;
        ArrayList<V> mediaItems;

        /**
         * Wraps every child of the row view as a media item, so the row layout needs at least
         * columnCount children for binding to index them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            bgViewGroup = itemView;
            mediaItems = new ArrayList<>();
            if (itemView instanceof ViewGroup) {
                int countItems = ((ViewGroup) itemView).getChildCount();
                for (int i = 0; i < countItems; i++) {
                    mediaItems.add(createItemView(((ViewGroup) itemView).getChildAt(i)));
                }
            }
            itemView.setOnFocusChangeListener(onFocusChangeListener);
        }

        public V getItemByColNum(int i) {
            return mediaItems.get(i);
        }

        public View getBgViewGroup() {
            return bgViewGroup;
        }

        @Nullable
        public View getViewForStartPosition() {
            return getItemByColNum(0).getBgView().getVisibility() == View.VISIBLE ? getItemByColNum(0).getBgView() : null;
        }

        @Nullable
        public View getViewForEndPosition() {
            // Walks from the last column backwards, so a partly filled row ends at its last
            // visible element; null when all columns are hidden.
            for (int i = columnCount - 1; i >= 0; i--) {
                V item = getItemByColNum(i);
                if (item.getBgView().getVisibility() == View.VISIBLE)
                    return item.getBgView();
            }
            return null;
        }

    }
}
