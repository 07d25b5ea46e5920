/*
 * Container for the main-menu pages that shows one page at a time and passes data refreshes and
 * database-update notices on to them. Construction inflates the pages layout and looks up eight
 * page views by id. It hands some of them the host context as GlobView, and the application too,
 * then registers each page in a map keyed by its view id. onFocusedPage hides every page, shows
 * the requested one and records it as current, while refreshData and onUploadDataFromDB walk the
 * same map.
 */
package com.tordanor.android.stb.ui.main.menu.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.apps.MainPageApps;
import com.tordanor.android.stb.ui.main.menu.pages.catchup.MainPageCatchUp;
import com.tordanor.android.stb.ui.main.menu.pages.epg.MainPageEpg;
import com.tordanor.android.stb.ui.main.menu.pages.info.MainPageInfo;
import com.tordanor.android.stb.ui.main.menu.pages.library.MainPageLibrary;
import com.tordanor.android.stb.ui.main.menu.pages.settings.MainPageSettings;
import com.tordanor.android.stb.ui.main.menu.pages.tv.MainPageTV;
import com.tordanor.android.stb.ui.main.menu.pages.vod.MainPageVod;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import java.util.HashMap;

public class MainPagesLayout extends FrameLayout implements MainPagesVisibility {
    /**
     * Maps page view id to page, so a pageId given to onFocusedPage must be one of the layout's
     * page ids. HashMap order is unspecified, so the refresh and update loops visit pages in no
     * fixed order.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, MainPageInterface> pages = new HashMap<>();
    /**
     * Null until the first onFocusedPage call.
     */
    private MainPageInterface currentPage;
    /**
     * Set through isLauncher(boolean) and read only when the settings page gains focus.
     */
    private boolean isLauncher;
    /**
     * Kept as fields because setBottomRequestFocusFragment forwards to these three pages after
     * construction.
     */
    private MainPageCatchUp mainPageCatchUp;
    private MainPageEpg mainPageEpg;
    private MainPageLibrary mainPageLibrary;

    public MainPagesLayout(@NonNull Context context) {
        super(context);
        // Every constructor runs initComponent, so the pages exist whichever constructor inflation
        // uses.
        initComponent();
    }

    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPagesLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        // Inflates into this view as root, so the findViewById calls below find the pages among
        // this layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_pages, this);

        MainPageTV pageTV = findViewById(R.id.main_page_tv);
        pages.put(pageTV.getId(), pageTV);

        MainPageVod pageVod = findViewById(R.id.main_page_vod);
        // Casting the context to GlobView throws ClassCastException if the host context does not
        // implement it.
        pageVod.setGlobView((GlobView) getContext());
        pages.put(pageVod.getId(), pageVod);

        mainPageCatchUp = findViewById(R.id.main_page_catchup);
        pages.put(mainPageCatchUp.getId(), mainPageCatchUp);

        mainPageEpg = findViewById(R.id.main_page_epg);
        // Both casts assume the context is an Activity whose Application is an AppTordanor.
        mainPageEpg.setGlobView((AppTordanor) ((Activity) getContext()).getApplication(), (GlobView) getContext());
        pages.put(mainPageEpg.getId(), mainPageEpg);

        mainPageLibrary = findViewById(R.id.main_page_library);
        mainPageLibrary.setGlobView((AppTordanor) ((Activity) getContext()).getApplication(), (GlobView) getContext());
        pages.put(mainPageLibrary.getId(), mainPageLibrary);

        MainPageApps mainPageApps = findViewById(R.id.main_page_apps);
        pages.put(mainPageApps.getId(), mainPageApps);

        MainPageInfo mainPageInfo = findViewById(R.id.main_page_info);
        pages.put(mainPageInfo.getId(), mainPageInfo);

        MainPageSettings mainPageSettings = findViewById(R.id.main_page_settings);
        pages.put(mainPageSettings.getId(), mainPageSettings);
    }

    public void setBottomRequestFocusFragment(@Nullable View bottomRequestFocusFragment) {
        // Only the catch-up, EPG and library pages receive the target; the other pages have no
        // downward focus hand-off.
        mainPageCatchUp.setBottomRequestFocusFragment(bottomRequestFocusFragment);
        mainPageEpg.setBottomRequestFocusFragment(bottomRequestFocusFragment);
        mainPageLibrary.setBottomRequestFocusFragment(bottomRequestFocusFragment);
    }

    public MainPageInterface getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onFocusedPage(@IdRes int pageId, boolean hasFocus) {
        // Hides all pages first so at most one stays visible. With hasFocus false every page ends
        // up hidden, yet the page is still recorded as current.
        for (MainPageInterface mainPageInterface : pages.values()) {
            mainPageInterface.setVisibility(false);
        }
        // pageId must be a registered id; otherwise get returns null and this call throws
        // NullPointerException.
        pages.get(pageId).setVisibility(hasFocus);
        currentPage = pages.get(pageId);
        // Wi-Fi settings are shown only if isLauncher(true) was called before this focus change.
        if (currentPage instanceof MainPageSettings) {
            if (isLauncher) {
                ((MainPageSettings) currentPage).setWifiSettingsVisible();
            }
        }
    }

    public void isLauncher(boolean isLauncher) {
        this.isLauncher = isLauncher;
    }

    public void refreshData() {
        for (MainPageInterface mainPageInterface : pages.values()) {
            // Pages whose menu item MainMenuItemsWrapper does not approve are skipped and keep
            // their previous data.
            if (MainMenuItemsWrapper.isMenuItemApproved(mainPageInterface.getMenuItem())) {
                mainPageInterface.refreshData();
            }
        }
    }

    public void onUploadDataFromDB(String whatExactlyWasUpdated, @Nullable Bundle additionalData) {
        // Unlike refreshData, this notifies every page regardless of approval, and each page
        // decides from the update key and the optional bundle whether to react.
        for (MainPageInterface mainPageInterface : pages.values()) {
            mainPageInterface.onUpdatedDataFromDB(whatExactlyWasUpdated, additionalData);
        }
    }

    /**
     * Contract a page must meet to be registered in the map; setVisibility(boolean) is an overload
     * separate from View.setVisibility(int).
     */
    public interface MainPageInterface {
        void setVisibility(boolean visibility);

        boolean isExitFromPageAvailable();

        boolean isExitFromApplicationAvailable();

        MainMenuItem getMenuItem();

        void refreshData();

        void onUpdatedDataFromDB(String whatExactlyWasUpdated, @Nullable Bundle additionalData);
    }
}
