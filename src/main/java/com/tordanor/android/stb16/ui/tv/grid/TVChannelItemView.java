package com.tordanor.android.stb16.ui.tv.grid;

import android.view.View;
import android.widget.TextView;

import com.tordanor.android.stb16.R;

/**
 * A cell of a channel grid row: holds the caption of the channel it shows.
 */
public class TVChannelItemView {

    public final TextView channelCaptionTv;

    public TVChannelItemView(View itemView) {
        channelCaptionTv = (TextView) itemView.findViewById(R.id.tv_channel_item_caption);
    }
}
