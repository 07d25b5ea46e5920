package com.tordanor.android.mobile.ui.vod.play;

import com.tordanor.android.core.data.Vod;

/**
 * The VOD list of the play screen, which loads the page around a position of the category (see {@link ShiftLogic}).
 */
public interface ShiftVodListRefreshable {

    void refreshData(int startPage, int vodPositionInCategory);

    void setVodListRefreshListener(VodListRefreshListener vodListRefreshListener);

    /**
     * Told when the list is ready to load and which VOD it loaded at the asked position.
     */
    interface VodListRefreshListener {

        void onRefresh(Vod selectedVod);

        void onPrepare();
    }

    /**
     * Keeps the list, to ask it for another position.
     */
    interface VodListRefreshableManager {

        void addRefreshable(ShiftVodListRefreshable shiftVodListRefreshable);
    }
}
