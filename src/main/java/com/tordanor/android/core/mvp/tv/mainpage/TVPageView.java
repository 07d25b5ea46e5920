/*
 * Receives the stored channel models of the watched channels.
 */
package com.tordanor.android.core.mvp.tv.mainpage;

import com.tordanor.android.core.db.channels.DBChannelModel;

import java.util.List;

public interface TVPageView {

    void onWatched(List<DBChannelModel> dbChannelModels);
}
