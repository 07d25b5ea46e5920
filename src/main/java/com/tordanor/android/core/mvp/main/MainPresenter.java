/*
 * Declares the main screen presenter: account loading, channel URL requests, and attaching or
 * detaching its view.
 */
package com.tordanor.android.core.mvp.main;

import com.tordanor.android.core.data.Channel;

public interface MainPresenter {

    void getAccount();

    void getChannelUrl(Channel.SimpleChannelModel channelModel);

    boolean hasView();

    void setView(MainView mainView);

    void onDestroy();
}
