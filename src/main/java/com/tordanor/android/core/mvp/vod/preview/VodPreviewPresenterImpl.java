/*
 * Returns the last watched movies by delegating straight to a VodPreviewInteractorImpl created
 * with the presenter. No other state is kept.
 */
package com.tordanor.android.core.mvp.vod.preview;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Vod;

import java.util.List;

public class VodPreviewPresenterImpl implements VodPreviewPresenter {

    private final VodPreviewInteractor vodPreviewInteractor = new VodPreviewInteractorImpl();

    @Override
    public List<Vod> getLastWatchedMovies(AppTordanor appTordanor) {
        return vodPreviewInteractor.getLastWatchedMovies(appTordanor);
    }
}
