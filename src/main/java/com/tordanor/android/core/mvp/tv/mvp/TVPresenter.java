/*
 * Declares what a TV screen's view layer asks of its presenter: binding a TVView, loading
 * categories, channels, EPG and catch-ups, saving watched intervals, paging by position, and
 * updatePopularDB. It also inherits the channel-load observation contract of
 * DBChannelLoadObservable.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.db.channels.DBChannelLoadObservable;

import java.util.Date;
import java.util.List;

public interface TVPresenter extends DBChannelLoadObservable {

    void onBind(TVView view);

    void loadCategories();

    void loadMediaItems(long categoryId);

    void loadEpgForChannel(TVChannel mediaObject);

    void loadCatchUpsForChannel(TVChannel mediaObject);

    void onDestroy();

    void saveWatchedChannel(TVChannel channel, Date start, Date end);

    void startPagination(AppTordanor app, int position);

    void startPagination(AppTordanor app, List<Integer> positions);

    void updatePopularDB(Track track);

}
