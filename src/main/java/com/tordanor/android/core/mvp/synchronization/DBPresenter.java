/*
 * Presenter contract for loading channels, VODs and catch-up channels, clearing old catch-ups,
 * inserting the system language and detaching.
 */
package com.tordanor.android.core.mvp.synchronization;

import com.tordanor.android.core.AppTordanor;

public interface DBPresenter {

    void getChannels(AppTordanor appTordanor);

    void getVods(AppTordanor appTordanor);

    void getCatchupChannels(AppTordanor appTordanor);

    void clearOldCatchUps();

    void onDestroy();

    void insertSystemLang();
}
