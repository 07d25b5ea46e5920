/*
 * Feeds a RecyclerView of similar Vod covers: setVodList copies the given list into the adapter's
 * own list and records the category, onBindViewHolder loads each cover with Picasso, and each
 * holder wires the shared focus and key listeners onto its background view. Callers map a position
 * back to its Vod with getVodByPosition.
 */
package com.tordanor.android.stb16.ui.vod.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VodPreviewSimilarAdapter extends RecyclerView.Adapter<VodPreviewSimilarAdapter.ViewHolder> {

    private final Context context;
    private final List<Vod> similarVodList;
    private final View.OnKeyListener onSimilarGridKeyListener;
    /**
     * Shared by every holder: a focused background is lifted upward by the top-shift dimension and
     * returns to its resting place when focus leaves.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setTranslationY(-context.getResources().getDimensionPixelSize(R.dimen.stb16_vod_preview_similar_grid_top_shift));
            } else {
                v.setTranslationY(0);
            }
        }
    };
    private Category chosenCategory;

    public VodPreviewSimilarAdapter(Context context, View.OnKeyListener onSimilarGridKeyListener) {
        this.similarVodList = new ArrayList<>();
        this.context = context;
        this.onSimilarGridKeyListener = onSimilarGridKeyListener;
    }

    public void setVodList(List<Vod> similarList, Category category) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not show until the next call.
        this.similarVodList.clear();
        this.similarVodList.addAll(similarList);
        notifyDataSetChanged();
        this.chosenCategory = category;
    }

    public Vod getVodByPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return this.similarVodList.get(position);
    }

    public Category getChosenCategory() {
        return chosenCategory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.stb16_vod_preview_similar_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Vod vodItem = similarVodList.get(position);
        // The load is skipped only when the cover's tag already holds a Vod with this item's id;
        // otherwise Picasso loads the normal image URL into the cover with no callback.
        if (holder.coverView.getTag() == null || ((Vod) holder.coverView.getTag()).getId() != vodItem.getId()) {
            Log.d("VOD", "On bind post loadVodCover " + position);
            Picasso.with(context).load(vodItem.getNormalImageUrl()).into(holder.coverView, null);
        }
    }

    @Override
    public int getItemCount() {
        return similarVodList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View bgView;
        final ImageView coverView;

        public ViewHolder(View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.vod_preview_similar_item_bg);
            coverView = (ImageView) itemView.findViewById(R.id.vod_preview_similar_item_cover);
            // Focus and key events go to the background view, not the whole item view.
            bgView.setOnFocusChangeListener(onFocusChangeListener);
            bgView.setOnKeyListener(onSimilarGridKeyListener);
        }
    }
}
