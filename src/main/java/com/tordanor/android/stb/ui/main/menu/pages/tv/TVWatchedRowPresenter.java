/*
 * Creates and binds the cards of a watched-channel row, loading each channel's large logo into its
 * card with Picasso.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowItemDim;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenterDim;
import com.squareup.picasso.Picasso;

class TVWatchedRowPresenter extends BaseRowPresenterDim {

    @Override
    protected BaseRowItemDim createRowItem(Context context, ViewGroup parent) {
        // The inflated layout's root must be a TVWatchedRowItem, or this cast throws.
        return (TVWatchedRowItem) LayoutInflater.from(context).
                inflate(R.layout.stb_main_page_tv_item, parent, false);

    }

    TVWatchedRowPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        DBChannelModel dbChannelModel = (DBChannelModel) item;
        Log.d("PIC"," biglogo "+dbChannelModel.getBigLogoUrl());
        // The transparent placeholder is shown until the image loads, so a reused card does not
        // keep showing its previous logo meanwhile.
        Picasso.with(context).
                load(dbChannelModel.getBigLogoUrl()).
                placeholder(android.R.color.transparent).
                into(((TVWatchedRowItem) viewHolder.view).getChannelLogo());
    }


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
