/*
 * Declares the EPG page presenter: loading programmes for a list of channels within a time range
 * and reading the most watched channels.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelModel;

import java.util.List;

public interface EpgPagePresenter {

    void loadMediaObjects(AppTordanor app, List<TVChannel> channelsPageMediaObject, long fromTime, long toTime);

    List<DBChannelModel> getMostWatchedChannels(AppTordanor app);
}
