/*
 * Leanback presenter that turns each DBChannelCatchUpModel in the catch-up list into a
 * ProgrammeRowItem card. Each card shows the channel logo, the channel name, the programme name
 * and the recorded start time. Views are created once per holder and refilled in onBindViewHolder
 * as the grid recycles them.
 */
package com.tordanor.android.stb.ui.main.menu.pages.catchup;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordanor.android.core.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem;
import com.squareup.picasso.Picasso;

class CatchUpRowPresenter extends Presenter {
    private Context         context;

    CatchUpRowPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The layout's root must be a ProgrammeRowItem for this cast to work. Inflating with a
        // null root means the root's layout_ attributes are not applied. The card is made
        // focusable so D-pad navigation can move onto it.
        ProgrammeRowItem cardView = (ProgrammeRowItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_page_programme_item, null);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DBChannelCatchUpModel dbChannelModel = (DBChannelCatchUpModel) item;

        ProgrammeRowItem cardView = (ProgrammeRowItem) viewHolder.view;
        Picasso.with(context).load(dbChannelModel.getChannel().getSmallLogoUrl()).into(cardView.getImageView());

        cardView.getChannelName().setText(dbChannelModel.getChannel().getName());

        if (UtilsCore.isProgrammNameNotEmptyOrNA(dbChannelModel.getCatchupHelper())) {
            cardView.getProgrammeName().setText(dbChannelModel.getCatchupHelper().getName());
        } else {
            // Cleared explicitly because a recycled card would otherwise keep the previous item's
            // programme name.
            cardView.getProgrammeName().setText("");
        }

        cardView.getProgrammeTime().setText(context.getString(R.string.stb_catch_up_recoded_date, DateFormatUtils.formProgrammeFullDateFormat(context, dbChannelModel.getCatchupHelper().getStartDate())));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
