/*
 * Implements the catch-up playback presenter by forwarding calls to two collaborators built in its
 * constructor. Catch-up inserts go to a CatchUpPlayInteractorImpl, and track languages go to a
 * TrackIteractorImpl bound to the app instance.
 */
package com.tordanor.android.core.mvp.catchup.play;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.db.locale.DBLocale;
import com.tordanor.android.core.db.locale.TrackIteractor;
import com.tordanor.android.core.db.locale.TrackIteractorImpl;

import java.util.Date;
import java.util.List;

public class CatchUpPlayPresenterImpl implements CatchUpPlayPresenter {

    private CatchUpPlayInteractor catchUpPlayInteractor;
    private TrackIteractor trackIteractor;

    /**
     * Each presenter builds its own interactors. The app reference given here is kept by the track
     * interactor, while insertCatchUp takes its own app argument on every call.
     */
    public CatchUpPlayPresenterImpl(AppTordanor appTordanor) {
        catchUpPlayInteractor = new CatchUpPlayInteractorImpl();
        trackIteractor = new TrackIteractorImpl(appTordanor);
    }

    @Override
    public void insertCatchUp(AppTordanor appTordanor, TVChannel tvChannel, Date programme, CatchupHelper catchupHelper, boolean isRecord) {
        // Arguments pass through unchanged, including the boolean flag.
        catchUpPlayInteractor.insertCatchUp(appTordanor, tvChannel, programme, catchupHelper, isRecord);
    }

    @Override
    public List<DBLocale> getPopularLocaleForSubtitles() {
        return null;
    }

    @Override
    public List<DBLocale> getPopularLocaleForAudio() {
        return null;
    }

    @Override
    public void insertPopularLang(Track media) {
        trackIteractor.insertPopularLang(media);
    }
}
