package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItemDim;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenterDim;

/**
 * Presenter of a movie poster in a row (the popular movies of the VOD page, the movies of the VOD preview).
 */
public class VodPopularRowPresenter extends BaseRowPresenterDim {

    /** Poster size in dp (width x height 2:3): zoomed when focused, it stays within the VOD page's row, below the row's header. */
    private static final int POSTER_WIDTH_DP = 84;
    private static final int POSTER_HEIGHT_DP = 126;

    public VodPopularRowPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseRowItemDim createRowItem(Context context, ViewGroup parent) {
        VodPopularRowItem rowItem = new VodPopularRowItem(context);
        // Pixels are dp times density. At density 1.5 the poster is 126 x 189 px, and at 2.0 it is
        // 168 x 252 px.
        float density = context.getResources().getDisplayMetrics().density;
        rowItem.setLayoutParams(new ViewGroup.LayoutParams(Math.round(POSTER_WIDTH_DP * density), Math.round(POSTER_HEIGHT_DP * density)));
        return rowItem;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;
        VodPopularRowItem rowItem = (VodPopularRowItem) viewHolder.view;
        // With a transparent placeholder, a recycled item shows nothing while its poster loads,
        // not the previous movie's poster.
        Picasso.with(context)
                .load(vod.getNormalImageUrl())
                .placeholder(android.R.color.transparent)
                .into(rowItem.getAppCompatImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        VodPopularRowItem rowItem = (VodPopularRowItem) viewHolder.view;
        // The request is cancelled before the image is cleared, so a late load cannot put this
        // movie's poster on a recycled item.
        Picasso.with(context).cancelRequest(rowItem.getAppCompatImageView());
        rowItem.getAppCompatImageView().setImageDrawable(null);
    }
}
