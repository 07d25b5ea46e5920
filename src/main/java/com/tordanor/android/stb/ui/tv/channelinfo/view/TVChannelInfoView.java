/*
 * Operations of the channel info view: a full render from the model, redrawing the selection and
 * the offset, scrolling to the last position, a shorter or longer show animation, asking for fresh
 * catch-up or EPG data, focusing the rewind buttons, and hiding or checking the subtitle and audio
 * containers.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import android.support.annotation.NonNull;

import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoModel;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;

public interface TVChannelInfoView {

    void render(@NonNull TVChannelInfoModel tvChannelInfoModel);

    void renderSelection(TVChannelInfoModel tvChannelInfoModel, int selectedIndex);

    void renderOffset(TVChannelInfoState.OffsetData offsetData);

    void refreshViewRunnable(TVChannelInfoModel model);

    void scrollToLastPosition();

    void startChannelInfoAnimation(boolean isLonger);

    void needRefreshSmartCatchUps();

    void needRefreshEpgList();

    void requestFocusOnDLRButtonsPanel();

    void hideTrackContainers();

    boolean isSubOrAudioContainerActive();
}
