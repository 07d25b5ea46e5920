/*
 * Stateless reads for the VOD preview screen: both methods query DBVodUtils directly on the
 * calling thread, one for the list of last watched movies and one for a single video's saved
 * position, which is logged before it is returned.
 */
package com.tordanor.android.core.mvp.vod.preview;

import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.db.vods.DBVodUtils;

import java.util.List;

public class VodPreviewInteractorImpl implements VodPreviewInteractor {
    @Override
    public List<Vod> getLastWatchedMovies(AppTordanor appContext) {
        return DBVodUtils.getLastWatchedMovies(appContext);
    }

    @Override
    public long getVodCurrentPosition(AppTordanor appTordanor, Vod selectVideo) {
        Log.d("DBVodUtils", " open readconnection for position ");
        long result = DBVodUtils.getVodCurrentPosition(appTordanor, selectVideo);
        Log.d("DBVodUtils", " close readconnection for position " + result);
        return result;
    }
}
