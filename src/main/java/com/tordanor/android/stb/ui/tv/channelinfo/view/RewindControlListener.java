/*
 * Callbacks for the live rewind and smart catch-up controls: play, pause, rewind and forward,
 * return to live, moving to the programme start, a stream for a number of seconds, requests for
 * new EPG or catch-up data, and playing a smart catch-up.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.ProgrammeTime;

/**
 * Live rewind and smart catch-up controls of the channel info.
 */
public interface RewindControlListener {

    void pressedRewindBtn();

    void pressedForwardBtn();

    void pressedPlayBtn();

    void pressedPauseBtn();

    void onLive();

    void onRewindingControlEnable(ProgrammeTime programmeTime);

    void onMoveToBeginProgram();

    void onDLRStream(int seconds);

    void onNewEpgNeeded();

    void onNewCatchUpsNeeded();

    void onSmartCatchUpPlay(CatchupHelper catchupHelper);
}
