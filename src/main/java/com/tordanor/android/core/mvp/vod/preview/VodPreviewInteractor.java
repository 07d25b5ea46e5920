/*
 * Contract for reading the last watched movies and a movie's saved playback position, given the
 * application object.
 */
package com.tordanor.android.core.mvp.vod.preview;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;

import java.util.List;

public interface VodPreviewInteractor {

    List<Vod> getLastWatchedMovies(AppTordanor appContext);

    long getVodCurrentPosition(AppTordanor appTordanor, Vod selectVideo);
}
