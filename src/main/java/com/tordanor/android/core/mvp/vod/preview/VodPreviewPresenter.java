/*
 * Presenter contract that returns the last watched movies for the application object.
 */
package com.tordanor.android.core.mvp.vod.preview;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;

import java.util.List;

public interface VodPreviewPresenter {

    List<Vod> getLastWatchedMovies(AppTordanor appTordanor);
}
