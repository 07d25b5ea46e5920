package com.tordanor.android.mobile.ui.main.viewsmanager;

/**
 * An activity whose views are managed by a {@link ScreenViewsManager}.
 */
public interface ScreenViewsManagerable {

    ScreenViewsManager getScreenViewManager();
}
