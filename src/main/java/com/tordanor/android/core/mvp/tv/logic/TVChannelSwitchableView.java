/*
 * Callbacks a channel-switching screen implements so the presenter can show channel info and touch
 * controls, echo typed digits, report a missing channel and announce each switch.
 */
package com.tordanor.android.core.mvp.tv.logic;

import com.tordanor.android.core.data.TVChannel;

public interface TVChannelSwitchableView {

    TVSwitchChannelKeyAndTouchDetector createUserActionDetector();

    void onShowChannelInfo(TVChannel tvChannel, boolean isShowRichDescription);

    void onRefreshChannelInfo(final TVChannel tvChannel, boolean isShowRichDescription);

    void showChannelTouchControl(final TVChannel tvChannel);

    void onAllChannelSwitch();

    void onTypeChannelNumber(String typedNumber);

    void showNoChannelMessage();

    void onClearTyping();

    void onChannelSwitch(TVChannel tvChannel);
}
