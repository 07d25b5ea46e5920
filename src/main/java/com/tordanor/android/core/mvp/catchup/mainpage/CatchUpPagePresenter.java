/*
 * Declares the presenter call that loads the last watched catch-up entries.
 */
package com.tordanor.android.core.mvp.catchup.mainpage;

import com.tordanor.android.core.AppTordanor;

public interface CatchUpPagePresenter {

    void getLastWatchedCatchUp(AppTordanor appTordanor);
}
