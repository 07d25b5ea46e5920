package com.tordanor.android.stb16.ui.epg.mvp;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

/**
 * The EPG screen: shown the channels of the guide, their programmes then come page by page.
 */
public interface EpgView extends GlobView {

    void mediaObjectsLoaded(List<TVChannel> channels, long start, long end);

    void onEmptyResponse();
}
