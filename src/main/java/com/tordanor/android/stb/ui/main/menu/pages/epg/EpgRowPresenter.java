/*
 * Binds each ChannelEpgModel item of the EPG page row to a ProgrammeRowItem inflated from a
 * layout. Picasso loads the channel's small logo, the channel name and programme title are set,
 * and the time comes from DateFormatUtils. The progress bar runs between the programme's start and
 * stop times and advances by itself. onCreateViewHolder makes a view that can take focus,
 * onBindViewHolder fills it and turns auto progress on, and onUnbindViewHolder turns it off again.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem;

/**
 * Presenter of a programme of a most watched channel in the EPG page: channel logo and name, programme title,
 * its time and its progress.
 */
class EpgRowPresenter extends Presenter {

    private final Context context;

    EpgRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The item is inflated with no parent, so the row's container gives it no layout params
        // here.
        ProgrammeRowItem rowItem = (ProgrammeRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_page_programme_item, null);
        rowItem.setFocusable(true);
        rowItem.setFocusableInTouchMode(true);
        return new ViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ChannelEpgModel channelEpgModel = (ChannelEpgModel) item;
        TVChannel tvChannel = channelEpgModel.getTvChannel();
        Programme programme = channelEpgModel.getProgramme();

        ProgrammeRowItem rowItem = (ProgrammeRowItem) viewHolder.view;
        Picasso.with(context).load(tvChannel.getSmallLogoUrl()).into(rowItem.getImageView());
        // The programme type icon is hidden for every item of this row.
        rowItem.getProgrammeTypeIView().setVisibility(View.GONE);
        rowItem.getChannelName().setText(tvChannel.getName());
        rowItem.getProgrammeName().setText(programme.getTitle());
        rowItem.getProgrammeTime().setText(DateFormatUtils.formProgrammeTimeString(context, programme));

        rowItem.getProgress().setVisibility(View.VISIBLE);
        rowItem.getProgress().setTimesBounds(programme.getStartTime(), programme.getStopTime());
        // This is paired with switchAutoProgress(false) in onUnbindViewHolder, so a recycled item
        // does not keep updating a programme it no longer shows.
        rowItem.getProgress().switchAutoProgress(true);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ProgrammeRowItem) viewHolder.view).getProgress().switchAutoProgress(false);
    }
}
