package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * Scrolling of a page's vertical list: the main screen hides its bars while scrolling down and shows them scrolling up.
 */
public interface VerticalListScrollListener {

    void scrollUP();

    void scrollDown();

    void stopScrolling();
}
