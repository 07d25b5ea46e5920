/*
 * Requests to open the TV, VOD or catch-up play screens; MainActivityMobile implements each one by
 * starting the matching play activity.
 */
package com.tordanor.android.mobile.ui.main;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public interface ScreenLauncher {

    void showTVPlayScreen(TVChannel channel);

    /**
     * The two VOD variants differ only in their last argument: a category id here, a search
     * pattern below.
     */
    void showVodPlayScreen(boolean isSearch, int positionInCtg, int ctgSize, long ctgId);

    void showVodPlayScreen(boolean isSearch, int positionInCtg, int ctgSize, String pattern);

    @Deprecated
    void showCatchupPlayScreen(Channel channel, CatchupHelper selectedCatchUpHelper, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUpsHelpersOfChannel);

    /**
     * This catch-up variant is keyed by a CatchUp rather than a Channel.
     */
    void showCatchupPlayScreen(CatchUp catchUp, CatchupHelper selectedCatchUpHelper, HashMap<Date, ArrayList<CatchupHelper>> catchUpsHelpersOfCatchUp);
}
