/*
 * Screen callbacks for the finished channel and vod table synchronisations.
 */
package com.tordanor.android.core.mvp.synchronization;

import com.tordanor.android.core.GlobView;

public interface DBView extends GlobView {

    void onChannelsLoaded();

    void onVodsLoaded();
}
