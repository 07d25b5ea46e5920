package com.tordanor.android.stb.ui.main.menu.pages;

import android.support.annotation.IdRes;

/**
 * Shows the main menu page of the focused menu item.
 */
public interface MainPagesVisibility {

    void onFocusedPage(@IdRes int pageId, boolean hasFocus);
}
