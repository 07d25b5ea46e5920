/*
 * Declares the call that stores a catch-up playback of a channel, with the server time, the
 * catch-up helper and a watched flag.
 */
package com.tordanor.android.core.mvp.catchup.play;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;

import java.util.Date;

public interface CatchUpPlayInteractor {

    void insertCatchUp(AppTordanor appTordanor, TVChannel tvChannel, Date currentServerTime, CatchupHelper catchupHelper, boolean watched);
}
