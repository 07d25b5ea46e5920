/*
 * Presenter contract for the VOD player: it receives interactor load callbacks and exposes paging,
 * filters, watched-position saving and popular-language tracking to the view.
 */
package com.tordanor.android.core.mvp.vod.play;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.Vod;

public interface VodPlayPresenter extends VodPlayIteractor.OnLoadFinished {
    void setSearchStr(String search);

    void startPagination();

    void setCategoryId(long categoryId);

    void saveWatchedVod(Vod vod, long currentTimeInMS, long lastWatchedDateInMS);

    void onDestroy();

    long getVodCurrentPosition(Vod selectVideo);

    void updatePopularDb(Track lang);
}
