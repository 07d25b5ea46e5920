/*
 * Splits a flat list of entities into rows of columnCount items and binds one row to each
 * RecyclerView item, with each child view of a row wrapped as a MediaItem. When the rows fit
 * within the grid's span count, adapter positions map one to one onto rows. Otherwise the adapter
 * reports a very large item count and wraps positions modulo the row count plus padding rows, so
 * the list scrolls endlessly, and it starts scrolled to the middle of that range. Padding rows
 * (rest) round the cycle up to a multiple of the span and are bound hidden. setMedia reads
 * recyclerView, so the adapter must be attached before it is called; a pending focus target is
 * applied the next time its row is bound.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.BaseNamedEntity;

import java.util.ArrayList;
import java.util.List;

abstract class PaginationAdapterOld<V extends PaginationAdapterOld.MediaItem, C extends BaseNamedEntity>
        extends RecyclerView.Adapter<PaginationAdapterOld<V, C>.ViewHolder> {
    /**
     * Number of times the padded row cycle repeats in endless mode; getShift uses half of it so
     * scrolling starts mid-range, e.g. 5 rows plus 1 padding row give 600000 items and a start at
     * 300000.
     */
    private int EXTRA_VALUE = 100000;
    private ArrayList<List<C>> mediaList = new ArrayList<>();
    private PaginationStrategy paginationStrategy;
    /**
     * Padding rows that make the cycle length a multiple of span; 0 when the row count already
     * divides evenly.
     */
    private int rest = 0;
    private int span = 1;
    private int columnCount;
    /**
     * Entity whose view should take focus when its row is bound; cleared once focus has been
     * requested.
     */
    private C needFocusElement = null;

    protected final Context context;
    protected RecyclerView recyclerView;
    /**
     * Rebinds the row whose view gained or lost focus, but only when no layout pass is running and
     * scrolling is idle, because RecyclerView rejects change notifications during layout.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                int id = recyclerView.getChildAdapterPosition(v);
                notifyItemChanged(id);
            }
        }
    };

    public PaginationAdapterOld(Context context, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
    }

    /**
     * Rows are filled in order, e.g. columnCount 3 and 7 entities give rows of 3, 3 and 1; span,
     * rest and the strategy are then recomputed from the new row count.
     */
    public void setMedia(List<C> mlist) {
        mediaList.clear();
        int i = 0;
        List<C> mediaChunk = new ArrayList<>();
        for (C mediaObject : mlist) {
            if (i < columnCount) {
                mediaChunk.add(mediaObject);
                i++;
            } else {
                mediaList.add(mediaChunk);
                mediaChunk = new ArrayList<>();
                mediaChunk.add(mediaObject);
                i = 1;
            }
        }

        // The last chunk is always added, so an empty input still produces one empty row.
        mediaList.add(mediaChunk);

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) { // TODO refactoring (extract to other class)
            span = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            Log.d("PAG", " mediaList.size() " + mediaList.size() + " mediaList.size() % span " + mediaList.size() % span);
            // Example with span 4: 6 rows give 6 % 4 = 2 and rest 2, while 8 rows give rest 4,
            // which the next line resets to 0.
            rest = span - mediaList.size() % span;
            if (rest == span) rest = 0;
        } else {
            rest = 0;
            span = 1;
        }

        // At most one screen of rows uses the plain mapping, and anything longer switches to
        // endless wrapping.
        if (mediaList.size() <= span) {
            paginationStrategy = new NormalStrategy();
        } else {
            paginationStrategy = new EndLessStrategy();
        }

        notifyDataSetChanged();

        // The posted runnable runs after the current message, rebinding again and then scrolling
        // to the mid-range start position.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                moveIntoCenter();
            }
        });
    }

    private void moveIntoCenter() {
        Log.d("TAG", "moveIntoCenter " + getShift() + " " + getItemCount());
        recyclerView.scrollToPosition(getShift());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public long getItemId(int adapterPosition) {
        return mediaList != null ? mediaList.get(adapterPosition).get(0).getId() : -1;
    }

    @Override
    public int getItemCount() {
        Log.d("PAG", "rest " + rest + " spanCount " + span + " itemCount " + mediaList.size());
        // Returns 0 until setMedia has chosen a strategy.
        return paginationStrategy != null ? paginationStrategy.getItemCount() : 0;
    }

    @Override
    public void onBindViewHolder(PaginationAdapterOld<V, C>.ViewHolder holder, int adapterPosition) {
        int convertAdapterToNaturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        Log.d("PAG", "onBindViewHolder " + adapterPosition + " convertAdapterToNaturalPosition " + convertAdapterToNaturalPosition + " needFocusPosition " + (needFocusElement != null ? needFocusElement.getName() : "null"));

        // Natural positions at or past the real row count are padding rows, and the else branch
        // hides them.
        if (convertAdapterToNaturalPosition < mediaList.size()) {
            holder.getBgViewGroup().setVisibility(View.VISIBLE);

            List<C> rowList = mediaList.get(convertAdapterToNaturalPosition);
            for (int col = columnCount - 1; col >= 0; col--) {
                // Columns beyond a short last row are made invisible, so the remaining views keep
                // their grid positions.
                if (col < rowList.size()) {
                    if (needFocusElement != null && rowList.get(col).equals(needFocusElement)) {
                        Log.d("PAG", "onBindViewHolder " + adapterPosition + " convertAdapterToNaturalPosition " + convertAdapterToNaturalPosition + " needFocusPosition " + needFocusElement);
                        holder.mediaItems.get(col).getBgView().requestFocus();
                        // Clearing here means the focus request fires only on the first bind that
                        // shows the element.
                        needFocusElement = null; // TODO fix double in log
                    }
                    holder.mediaItems.get(col).getBgView().setVisibility(View.VISIBLE);
                    fillItemViewData(holder.mediaItems.get(col), rowList.get(col), col, convertAdapterToNaturalPosition);
                } else {
                    holder.mediaItems.get(col).getBgView().setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.getBgViewGroup().setVisibility(View.GONE);
            for (int col = 0; col < columnCount; col++) {
                holder.mediaItems.get(col).getBgView().setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Called once for each child view of a row in the ViewHolder constructor, in child order, so
     * child index equals column index.
     */
    abstract V createItemView(View itemView);

    /**
     * Receives the column and the natural row index, not the adapter position.
     */
    abstract void fillItemViewData(V itemView, C dataObject, int col, int row);

    public int getPageCount() {
        int itemCount = 1;
        if (mediaList.size() != 0) {
            itemCount = mediaList.size();
        }
        // itemCount / span is integer division, so this is a ceiling, e.g. 7 rows with span 3 give
        // 2 + 1 = 3 pages; an empty list counts as one row and gives 1.
        return (int) Math.round(itemCount / span) + ((itemCount % span > 0) ? 1 : 0);
    }

    private int getCurrPage() {
        int currentRow = 0;
        // Returns page 0 when no child holds focus.
        View view = recyclerView.getLayoutManager().getFocusedChild();
        if (view != null) {
            int focusedChildPosition = recyclerView.getLayoutManager().getPosition(view);
            currentRow = getCurrPage(focusedChildPosition);
        }
        return currentRow;
    }

    private int getCurrPage(int adapterPosition) {
        int convertAdapterToNaturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        // Example: span 3 and natural row 7 give page 2.
        return convertAdapterToNaturalPosition / span;
    }

    private int convertAdapterToNaturalPosition(int adapterPosition) {
        return paginationStrategy.convertAdapterToNaturalPosition(adapterPosition);
    }

    /**
     * Get element by this adapter position
     *
     * @param adapterPosition - adapter position
     * @return element
     */
    public C getElement(int adapterPosition) {
        Log.d("PAG", "adapterPosition " + adapterPosition);
        // The row comes from the position and the column from whichever item view is focused,
        // defaulting to column 0; the holder must be bound on screen, since
        // findViewHolderForAdapterPosition returns null otherwise.
        int xM = convertAdapterToNaturalPosition(adapterPosition);
        int yM = 0;
        ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        int i = 0;
        for (MediaItem mediaView : viewHolder.mediaItems) {
            if (mediaView.getBgView().isFocused()) {
                yM = i;
            }
            i++;
        }
        return mediaList.get(xM).get(yM);
    }

    /**
     * Get chunk by adapter position
     *
     * @param adapterPosition - adapter position
     * @return chunk
     */
    protected List<C> getElementChunk(int adapterPosition) {
        int xM = convertAdapterToNaturalPosition(adapterPosition);
        // Returns null instead of throwing for positions outside the real rows, including padding
        // rows.
        return xM >= 0 && xM < mediaList.size() ? mediaList.get(xM) : null;
    }

    private int getShift() {
        // The result is a whole multiple of the cycle length, so it maps to row 0, e.g. 6 rows
        // plus rest 2 give 8 * 50000 = 400000, and 400000 % 8 = 0.
        int shift = (mediaList.size() + rest) * (EXTRA_VALUE / 2);
        return shift;
    }

    /**
     * Returns the adapter position of the element's row in the middle cycle, or -1 if no row
     * contains it.
     */
    public int findPositionByElement(C element) {
        int position = -1;
        for (List<C> elementRow : mediaList) {
            int currentPosition = elementRow.indexOf(element);
            if (currentPosition != -1) {
                position = getShift() + mediaList.indexOf(elementRow);
                break;
            }
        }
        return position;
    }

    public void setNeedFocusElement(C needFocusElement) {
        this.needFocusElement = needFocusElement;
    }

    /**
     * Wraps each direct child of the row view through createItemView; a row view that is not a
     * ViewGroup gets no media items.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ArrayList<V> mediaItems;
        View bgViewGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            bgViewGroup = itemView;
            mediaItems = new ArrayList<>();
            if (itemView instanceof ViewGroup) {
                int childCounts = ((ViewGroup) itemView).getChildCount();
                for (int index = 0; index < childCounts; index++) {
                    V itemView1 = createItemView(((ViewGroup) itemView).getChildAt(index));
                    mediaItems.add(itemView1);
                }
            }

            // Attached to the row view itself, so the listener fires when the row gains or loses
            // focus.
            itemView.setOnFocusChangeListener(onFocusChangeListener);
        }

        public V getItemByColNum(int colNum) {
            return mediaItems.get(colNum);
        }

        View getBgViewGroup() {
            return bgViewGroup;
        }
    }

    private class NormalStrategy implements PaginationStrategy {
        @Override
        public int convertAdapterToNaturalPosition(int adapterPosition) {
            // Identity mapping, used when all rows fit on one screen.
            return adapterPosition;
        }

        @Override
        public int getItemCount() {
            return mediaList != null ? mediaList.size() : 0;
        }
    }

    private class EndLessStrategy implements PaginationStrategy {
        @Override
        public int convertAdapterToNaturalPosition(int adapterPosition) {
            // Example with 6 rows and rest 2: position 400010 % 8 = 2, while positions that map to
            // 6 or 7 are padding rows.
            return adapterPosition % (mediaList.size() != 0 ? mediaList.size() + rest : 1);
        }

        @Override
        public int getItemCount() {
            return mediaList != null && mediaList.size() > 0
                    ? (mediaList.size() + rest) * EXTRA_VALUE :
                    0;
        }
    }

    /**
     * Gives the adapter the view that receives focus and visibility changes for one column.
     */
    interface MediaItem {
        View getBgView();
    }

    interface PaginationStrategy {
        int getItemCount();

        int convertAdapterToNaturalPosition(int adapterPosition);
    }
}
