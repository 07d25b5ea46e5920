/*
 * Channel list that the EPG pagination fills: it keeps ChannelContainer pages and maps adapter
 * positions to channels and pages.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

public interface ChannelsAdapter extends DataKeeper<ChannelContainer> {

    TVChannel getChannelByAdapterPosition(int position);

    int getItemCount();

    int positionToPage(int searchAdapterPosition);

}
