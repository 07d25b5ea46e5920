/*
 * Declares the channel switcher presenter. As an ActionObserver it receives actions from the
 * detector bound through bindActionDetector, and it drives the view bound through bindView until
 * unbindView. It also exposes the channel data, the current category and channel, and the calls
 * that switch channels, including switching by a typed number.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.support.annotation.NonNull;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

public interface TVChannelSwitcherPresenter extends TVSwitchChannelKeyAndTouchDetector.ActionObserver {

    void bindActionDetector(TVSwitchChannelKeyAndTouchDetector actionDetectorView);

    void bindView(TVChannelSwitchableView tvChannelSwitchableView);

    void unbindView();

    void setChannelsMap(List<TVChannel> tvChannelList);

    void addEpgForChannelAndRefresh(Map<String, List<Programme>> epgMap);

    TVChannel getChannelByID(long id);

    Category getCurrentCategory();

    void setCurrentCategory(@NonNull Category currentCategory);

    void setStartChannelId(long startChannelId);

    void moveToSpecifyChannel(String stringValue);

    void switchOnCurrentChanel();

    void onAnimationFinished();

    void switchChannelByTypedNumber();

    /**
     * The flag decides whether the switch shows the rich description.
     */
    void switchOnChannel(@NonNull TVChannel newChannel, boolean isShowRichDescription);

    boolean isTyping();

    TVChannel getCurrentChannel();
}
