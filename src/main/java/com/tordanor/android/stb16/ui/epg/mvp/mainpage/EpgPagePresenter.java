/*
 * Presenter contract that loads programmes for a list of channels between fromTime and toTime.
 */
package com.tordanor.android.stb16.ui.epg.mvp.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

public interface EpgPagePresenter {

    void loadMediaObjects(AppTordanor app, List<TVChannel> channelsPageMediaObject, long fromTime, long toTime);
}
