package com.tordanor.android.core.mvp.main;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserData;

public interface MainView extends GlobView {

    boolean isFirstActivityCreated();

    void setFirstActivityCreated(boolean isFirstActivityCreated);

    /**
     * @return the class name of the context that started the main screen
     */
    String getStartedContextName();

    void maPresenterCreate();

    void setUserAccount(UserData userData);

    void playChannel(PlaybackUrl playbackUrl, Channel.SimpleChannelModel channelModel);

    /**
     * @return true if the screen was redirected to a page the intent asked for
     */
    boolean redirectToPage();

    /**
     * @return true if the screen was redirected to the start page of the account
     */
    boolean redirectToStartPage(UserData userData);

    /**
     * @return true if the screen has a video box for the theme video type of the account
     */
    boolean switchOnVideoBox(UserData userData);

    void startVideo(UserData userData);
}
