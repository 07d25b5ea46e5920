/*
 * Presenter contract for fetching watched channels from the application object.
 */
package com.tordanor.android.core.mvp.tv.mainpage;

import com.tordanor.android.core.AppTordanor;

public interface TVPagePresenter {

    void getWatchedChannels(AppTordanor appTordanor);
}
