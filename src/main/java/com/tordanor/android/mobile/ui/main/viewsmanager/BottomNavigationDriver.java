package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * Lets a page of the main screen mark its item of the bottom navigation as selected.
 */
public interface BottomNavigationDriver {

    void setItemSelection(BottomNavigationItem bottomNavigationItem);
}
