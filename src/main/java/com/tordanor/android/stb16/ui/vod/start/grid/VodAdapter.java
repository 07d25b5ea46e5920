/*
 * Pages VOD items into a grid, loading each cover with Picasso and wiring each item's root view to
 * shared click and focus listeners. A click passes the item's Vod and the page list at that
 * position to OnVodChosen; a focus gain passes the Vod, or null for an empty slot, to
 * OnRefreshInfo through onItemBgFocusChange. The RecyclerView is captured in
 * onAttachedToRecyclerView, and the listeners and isLeftSelected/isRightSelected depend on it, so
 * they work only after the adapter is attached. setListeners must supply OnVodChosen before any
 * click, since it is called without a null check.
 */
package com.tordanor.android.stb16.ui.vod.start.grid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapterExt;
import com.tordanor.android.stb16.ui.vod.start.VodStartActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VodAdapter extends PaginationAdapterExt<VodAdapter.VodItemView, Vod> {

    /**
     * Set in onAttachedToRecyclerView; null until then.
     */
    protected RecyclerView recyclerView;
    protected VodStartActivity.OnVodChosen onVodChosen;

    private VodStartActivity.OnRefreshInfo onRefreshInfo;

    /**
     * One listener instance is shared by all items and finds the clicked item's adapter position
     * through its ViewHolder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder viewHolder = (ViewHolder) recyclerView.findContainingViewHolder(view);
            if (viewHolder != null) {
                int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);

                Vod vod = getElement(position);
                List<Vod> vodList = getElementPage(position);

                // Fires if either the element or its page is available, so the Vod passed on may
                // be null.
                if (vod != null || vodList != null) {
                    onVodChosen.onVodChosen(vodList, vod);
                }
            }
        }
    };

    /**
     * One focus listener is shared by all items, empty slots included.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Log.d("Result", "onFocusChange " + view + " hasFocus " + hasFocus);
            ViewHolder viewHolder =
                    (ViewHolder) recyclerView.findContainingViewHolder(view);

            if (hasFocus) {
                if (viewHolder != null) {

                    int position = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                    Vod vod = getElement(position);
                    Log.d("Result", "onFocusChange onRefreshInfo " + onRefreshInfo + " vod " + (vod != null ? vod.getName() : "null"));
                    onItemBgFocusChange(true, viewHolder, vod);
                }
            } else {
                if (viewHolder != null) {
                    // A null info refresh is sent on focus loss only while the RecyclerView still
                    // reports holding focus at that moment.
                    if (recyclerView.hasFocus()) {
                        onItemBgFocusChange(false, viewHolder, null);
                        Log.d("Result", " onFocusChangeListener focus " + recyclerView.hasFocus());
                    }
                }
            }
        }
    };

    public VodAdapter(Context context, int columnCount) {
        super(context, columnCount);
    }

    public void setListeners(VodStartActivity.OnVodChosen onVodChosen, VodStartActivity.OnRefreshInfo onRefreshInfo) {
        this.onVodChosen = onVodChosen;
        this.onRefreshInfo = onRefreshInfo;
    }

    @Override
    public VodItemView createItemView(View itemView) {
        return new VodItemView(itemView);
    }

    @Override
    public void fillItemViewData(VodItemView vodItemView, Vod element, int position, int dataPosition) {
        Log.d("pag", "On bind post loadVodCover " + dataPosition);
        if (element != null) {

            // Rebinding is skipped when the tag already holds a Vod with the same id, so a repeat
            // bind of the same item leaves cover, listeners and watched marker untouched.
            if ((vodItemView.coverView.getTag() == null) || (((Vod) vodItemView.coverView.getTag()).getId() != element.getId())) {
                Log.d("VOD", "On bind post loadVodCover " + dataPosition);
                Picasso.with(context)
                        .load(element.getNormalImageUrl())
                        .into(vodItemView.coverView, null);
                // The tag stores the bound Vod so the next bind can compare ids.
                vodItemView.coverView.setTag(element);
                vodItemView.getBgView().setOnClickListener(getOnClickListener());
                vodItemView.getBgView().setOnFocusChangeListener(onFocusChangeListener);
                vodItemView.tvWatched.setVisibility(element.isWatched() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            Log.d("VOD", "On bind post loadVodCover " + dataPosition);
            // An empty slot clears the cover and tag, so the next real Vod reloads its image;
            // clicks are removed but focus is still reported, with a null Vod.
            vodItemView.coverView.setImageBitmap(null);
            vodItemView.coverView.setTag(null);
            vodItemView.tvWatched.setVisibility(View.INVISIBLE);
            vodItemView.getBgView().setOnClickListener(null);
            vodItemView.getBgView().setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void setMedia(List<Vod> mlist) {
        super.setMedia(mlist);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches item views itself.
        View view = li.inflate(R.layout.stb16_vod_start_grid_item_group, parent, false);
        ViewHolder vodAdapterViewHolder = new ViewHolder(view);
        return vodAdapterViewHolder;
    }

    /**
     * Holds one grid cell's views; the background view is the item's root view, so clicks and
     * focus on the whole cell reach the adapter's listeners.
     */
    class VodItemView implements MediaItem {
        final ImageView coverView;
        final View bgView;
        final View tvWatched;

        VodItemView(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.vod_grid_item_cover);

            bgView = itemView;
            tvWatched = itemView.findViewById(R.id.vod_grid_item_watch_tv);
        }


        @Override
        public View getBgView() {
            return bgView;
        }

    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Hook for subclasses; here only the element is forwarded, and null when focus is lost.
     */
    protected void onItemBgFocusChange(boolean b, @NonNull ViewHolder viewHolder, @Nullable Vod element) {
        if (onRefreshInfo != null) {
            onRefreshInfo.refreshInfo(element);
        }
    }

    @Override
    public void addMediaData(Content<Vod> mediaListPage) {
        // The page's content is added together with paging metadata built from the same page.
        addMedia(
                mediaListPage.getContent(),
                PageMetaData.createFormContent(mediaListPage)
        );
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Assumes a child of the grid holds focus; checks whether the focused item's start-position
     * view is the focused one, false when that view is absent.
     */
    public boolean isLeftSelected() {
        View view = recyclerView.getFocusedChild();
        ViewHolder viewHolder = (ViewHolder) recyclerView.getChildViewHolder(view);
        View bgView = viewHolder.getViewForStartPosition();
        return bgView != null ? bgView.isFocused() : false;
    }


    /**
     * Same check as isLeftSelected, against the item's end-position view.
     */
    public boolean isRightSelected() {
        View view = recyclerView.getFocusedChild();
        ViewHolder viewHolder = (ViewHolder) recyclerView.getChildViewHolder(view);
        View bgView = viewHolder.getViewForEndPosition();
        return bgView != null ? bgView.isFocused() : false;
    }
}
