package com.tordanor.android.stb16.ui.epg.mvp;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.Map;

/**
 * The guide's channel list: the EPG pages are asked for its channels by adapter position and come back
 * as channels (with their programmes) by position.
 */
public interface ChannelsAdapter extends DataKeeper<Map<Integer, TVChannel>> {

    TVChannel getChannelByAdapterPosition(int position);

    int getItemCount();

    int positionToPage(int adapterPosition);
}
