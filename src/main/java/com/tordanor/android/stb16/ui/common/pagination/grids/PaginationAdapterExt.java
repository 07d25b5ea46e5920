/*
 * Binds each grid row: the adapter position becomes a natural row, which is shown with its
 * elements, filled with placeholders while its page is missing, or hidden when it is a padding
 * row. Binding also consumes pending focus requests, either by element or by position and column,
 * and maintains the set of placeholder positions that the base adapter rebinds when a page
 * arrives.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.MediaObject;

import java.util.List;

public abstract class PaginationAdapterExt<V extends PaginationAdapter.MediaItem, E extends MediaObject> extends PaginationAdapter<V, E> {

    public PaginationAdapterExt(Context context, int columnCount) {
        super(context, columnCount);
    }

    @Override
    public void onBindViewHolder(PaginationAdapter<V, E>.ViewHolder holder, int adapterPosition) {
        List<E> mediaChunk;

        int naturalPosition = convertAdapterToNaturalPosition(adapterPosition);
        Log.d("PAG", "focus scroll onBindViewHolder " + adapterPosition + " convertAdapterToNaturalPosition " + naturalPosition + " needFocusPosition " + (needFocusElement != null ? (needFocusElement.getName()) : "null " + naturalPosition + " getNaturalItemsCount() " + getNaturalItemsCount()));

        // Rows at or past the real row count are padding rows of the endless cycle, so they are
        // hidden.
        if (naturalPosition < getNaturalItemsCount()) {
            holder.getBgViewGroup().setVisibility(View.VISIBLE);
            if (isPositionLoaded(adapterPosition)) {
                // The natural row is passed where a position is expected; the modulo leaves it
                // unchanged because it is below the cycle length.
                mediaChunk = getElementChunk(naturalPosition);
                // Columns beyond the chunk's length turn invisible, so a last row holding 2 of 4
                // elements shows only columns 0 and 1. Each pending focus target is cleared after
                // one use.
                for (int i = columnCount - 1; i >= 0; i--) {
                    if (i >= mediaChunk.size()) {
                        holder.mediaItems.get(i).getBgView().setVisibility(View.INVISIBLE);
                    } else {
                        if (needFocusElement != null && mediaChunk.get(i).equals(needFocusElement)) {
                            holder.mediaItems.get(i).getBgView().requestFocus();
                            needFocusElement = null;
                        }

                        if (needFocusAdapterPosition == adapterPosition && needFocusColumn == i) {
                            holder.mediaItems.get(i).getBgView().requestFocus();
                            needFocusAdapterPosition = -1;
                            needFocusColumn = -1;
                        }
                        holder.mediaItems.get(i).getBgView().setVisibility(View.VISIBLE);
                        fillItemViewData(holder.mediaItems.get(i), mediaChunk.get(i), i, naturalPosition);
                    }
                }
                notUpdatedAdapterPositions.remove(adapterPosition);
            } else {

                Log.e("pag", " need Load new Items !!!!!!! ");
                // Placeholders receive null elements, and the position is recorded so that
                // addToMediaList rebinds it once its page is stored.
                for (int i = 0; i < columnCount; i++) {
                    fillItemViewData(holder.mediaItems.get(i), null, i, naturalPosition);
                }
                notUpdatedAdapterPositions.add(adapterPosition);
            }
        }else{
            holder.getBgViewGroup().setVisibility(View.GONE);
            for (int i = 0; i < columnCount; i++) {
                holder.mediaItems.get(i).getBgView().setVisibility(View.INVISIBLE);
            }
        }
    }
}
