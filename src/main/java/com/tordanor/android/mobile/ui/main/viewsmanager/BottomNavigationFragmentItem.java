package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.NonNull;

/**
 * A page (fragment) of the main screen's bottom navigation.
 */
public interface BottomNavigationFragmentItem {

    /**
     * Showing state of a page: CLEAR (not shown, no screen interfaces), PENDING_SHOW (asked to show, waits for its view),
     * SHOW (shown).
     */
    enum BottomNavigationFragmentItemState {
        CLEAR,
        PENDING_SHOW,
        SHOW
    }

    BottomNavigationItem getBottomNavigationItem();

    void setBottomNavigationItem(int itemMenuID);

    /**
     * The page is shown: it gets the main screen's filter bar, scroll listener and bottom navigation.
     */
    BottomNavigationFragmentItem onShow(@NonNull FilterContainer filterContainer, @NonNull VerticalListScrollListener verticalListScrollListener,
                                        @NonNull BottomNavigationDriver bottomNavigationDriver);

    /**
     * The page is shown again with the interfaces it holds.
     */
    void onShow();

    /**
     * The page is left: it drops the main screen's interfaces.
     */
    void clearScreenViewManagerInterfaces();
}
