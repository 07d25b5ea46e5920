/*
 * Defines the fixed set of main-menu entries, each bundling a name string resource, an icon, an
 * optional target activity, a main-page view id and an optional intent extra value. The constants
 * hold this data, and their click and focus listener fields stay empty until MainMenuItemsWrapper
 * fills them in. Because those fields sit on the shared enum constants, every caller sees the same
 * listeners. Items can also be looked up by their localized name.
 */
package com.tordanor.android.stb.ui.main.menu.wrapper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.library.start.LibraryActivity;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

/**
 * This class is wrapper for mainMenuItem. Which items will be shown at
 * Stb Application. Also it contain information about transaction
 * to each item.
 */
public enum MainMenuItem {

    TV(R.string.tv_item_id,
            R.drawable.stb_tv_item_icon,
            TVActivity.class,
            R.id.main_page_tv, null),
    VOD(R.string.vod_item_id,
            R.drawable.stb_vod_item_icon,
            VodActivity.class,
            R.id.main_page_vod, null),
    /**
     * RADIO has no activity and a page id of -1, so the wrapper gives it neither a click listener
     * nor a focus listener.
     */
    RADIO(R.string.radio_item_id,
            R.drawable.stb_radio_item_icon,
            null, -1, null),
    CATCHUP(R.string.catch_up_item_id,
            R.drawable.stb_catch_up_item_icon,
            CatchUpActivity.class,
            R.id.main_page_catchup, null),
    /**
     * EPG targets the same activity as TV and differs only by carrying RUN_EPG, which runActivity
     * puts into the intent under ADDITIONAL_INTENT.
     */
    EPG(R.string.epg_item_id,
            R.drawable.stb_epg_item_icon,
            TVActivity.class,
            R.id.main_page_epg, MainMenuItem.RUN_EPG),
    LIBRARY(R.string.library_item_id,
            R.drawable.stb_library_item_icon,
            LibraryActivity.class,
            R.id.main_page_library, null),
    /**
     * APPS, INFO and SETTINGS have no activity, so no click listener is created for them, but they
     * do get focus listeners for their page ids.
     */
    APPS(R.string.apps_item_id,
            R.drawable.stb_apps_item_icon,
            null, R.id.main_page_apps, null),
    INFO(R.string.info_item_id,
            R.drawable.stb_info_item_icon,
            null, R.id.main_page_info, null),
    SETTINGS(R.string.settings_item_id,
            R.drawable.stb_settings_item_icon,
            null, R.id.main_page_settings, null);

    static final public String RUN_EPG = "run_epg";
    /**
     * Extra key under which runActivity stores intentParamValue.
     */
    static final public String ADDITIONAL_INTENT = "additional_intent";

    @DrawableRes
    int iconId;

    @StringRes
    private int nameId;

    @IdRes
    private int mainPageId;

    Class<? extends Activity> activityClass;

    /**
     * Null for every item except EPG; when it is non-null, runActivity adds it to the intent as an
     * extra.
     */
    String intentParamValue;
    /**
     * Stays null until MainMenuItemsWrapper prepares the item, and stays null afterwards for items
     * without an activity class.
     */
    @Nullable
    View.OnClickListener onClickListener;

    /**
     * Set by the wrapper for items whose page id is not -1; null for other items or before
     * preparation.
     */
    View.OnFocusChangeListener onFocusChangeListener;

    MainMenuItem(int nameResourceId,
                 @IdRes int iconId,
                 Class<? extends Activity> activityClass,
                 int mainPagerId,
                 String intentParamValue) {
        nameId = nameResourceId;
        this.iconId = iconId;
        this.activityClass = activityClass;
        this.mainPageId = mainPagerId;
        this.intentParamValue = intentParamValue;
    }

    /**
     * @return {@link DrawableRes} for main menu item
     */
    @DrawableRes
    public int getIconId() {
        return iconId;
    }

    /**
     * @return {@link StringRes} name for main menu item
     */
    @StringRes
    public int getNameId() {
        return nameId;
    }

    /**
     * @return {@link Class} activity to which must be moved main menu item.
     */
    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * @return {@link View.OnClickListener} listener to moving between activities
     */
    @Nullable
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return onFocusChangeListener;
    }

    /**
     * @param name application latest name for menu item
     * @return {@link MainMenuItem} mainMenuItem
     */
    public static MainMenuItem getBottomNavigationItemByItemMenuIDName(@NonNull Context context, String name) {
        // Compares the localized text of each item's name resource with name, so the result
        // depends on the context's current locale. Returns the first match in declaration order,
        // or null when none matches, which includes a null name.
        MainMenuItem result = null;
        MainMenuItem[] mainMenuItems = MainMenuItem.values();
        for (MainMenuItem mainMenuItem : mainMenuItems) {
            if (context.getString(mainMenuItem.nameId).equals(name)) {
                result = mainMenuItem;
                break;
            }
        }

        return result;
    }

    /**
     * Returns -1 for RADIO, which marks an item without a main page.
     */
    public int getMainPageId() {
        return mainPageId;
    }
}
