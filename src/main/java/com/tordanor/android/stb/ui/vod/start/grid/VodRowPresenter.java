/*
 * Binds each Vod of a leanback row to an inflated VodRowItem. Each created view gets the play and
 * detail listeners passed to the constructor, once. Binding sets both captions, the watched mark
 * and the watched mode, then loads the cover with Picasso. Unbinding cancels the pending cover
 * load and clears the image, so a recycled view does not keep an old cover.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;

import java.util.List;

/**
 * Presents a movie of the VOD rows as a VodRowItem: cover and name; a movie of the watched list is marked
 * and offers "resume" and "restart" instead of "play" and "trailer".
 */
public class VodRowPresenter extends Presenter {

    private final Context context;
    private final VodRowItem.ClickPlayControlListener clickPlayControlListener;
    private final VodRowItem.ClickDetailControlListener clickDetailControlListener;
    /**
     * The list is kept, not copied, so changes the caller later makes to it show on the next bind.
     */
    private final List<Vod> watchedList;

    public VodRowPresenter(Context context,
                           VodRowItem.ClickPlayControlListener clickPlayControlListener,
                           VodRowItem.ClickDetailControlListener clickDetailControlListener,
                           List<Vod> watchedList) {
        this.context = context;
        this.clickPlayControlListener = clickPlayControlListener;
        this.clickDetailControlListener = clickDetailControlListener;
        this.watchedList = watchedList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The stb_vod_row_item layout must have a VodRowItem as its root, or this cast throws.
        VodRowItem item = (VodRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_vod_row_item, parent, false);
        item.setPlayClickPlayControlListener(clickPlayControlListener);
        item.setDetailClickControlListener(clickDetailControlListener);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        VodRowItem vodRowItem = (VodRowItem) viewHolder.view;
        Vod vod = (Vod) item;
        vodRowItem.getCaption().setText(vod.getName());
        vodRowItem.getBigCaption().setText(vod.getName());
        // A movie counts as watched if its own flag is set or it is in watchedList, matched by
        // Vod.equals. The same value drives both the mark and the play controls.
        boolean isWatched = vod.isWatched() || watchedList.contains(vod);
        vodRowItem.getWatched().setVisibility(isWatched ? View.VISIBLE : View.GONE);
        vodRowItem.setWatchedMode(isWatched);
        Picasso.with(context)
                .load(vod.getNormalImageUrl())
                .into(vodRowItem.getCoverView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        VodRowItem vodRowItem = (VodRowItem) viewHolder.view;
        // Cancelling before clearing stops a load still in flight from setting a cover on a view
        // that now shows another movie.
        Picasso.with(context).cancelRequest(vodRowItem.getCoverView());
        vodRowItem.getCoverView().setImageDrawable(null);
    }
}
