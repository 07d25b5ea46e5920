/*
 * Plain holder of an application's info, display name and icon. It is filled through setters and
 * read by the apps page's item presenter.
 */
package com.tordanor.android.stb.ui.main.menu.pages.apps;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * An installed application with a launcher entry, as the apps page shows it.
 */
class AppItemData {

    private ApplicationInfo applicationInfo;
    private String appName;
    /**
     * May stay null, in which case the tile shows an empty icon area.
     */
    @Nullable
    private Drawable icon;

    ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    String getAppName() {
        return appName;
    }

    void setAppName(String appName) {
        this.appName = appName;
    }

    @Nullable
    Drawable getIcon() {
        return icon;
    }

    void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
    }
}
