/*
 * Presenter contract for catch-up playback: passes a channel, programme date and catch-up helper
 * to be inserted, records the language of a chosen track, and lists popular subtitle and audio
 * locales.
 */
package com.tordanor.android.core.mvp.catchup.play;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.db.locale.DBLocale;

import java.util.Date;
import java.util.List;

public interface CatchUpPlayPresenter {

    void insertCatchUp(AppTordanor appTordanor, TVChannel tvChannel, Date programme, CatchupHelper catchupHelper, boolean isCatchup);

    void insertPopularLang(Track media);

    List<DBLocale> getPopularLocaleForSubtitles();

    List<DBLocale> getPopularLocaleForAudio();
}
