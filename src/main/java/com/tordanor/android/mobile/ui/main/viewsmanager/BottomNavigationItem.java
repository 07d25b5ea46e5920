/*
 * Defines the bottom navigation tabs. Each tab pairs a string resource that serves as its
 * identifier, an icon drawable and a title string with a factory for its screen fragment. The two
 * lookups find a tab either by comparing each identifier's resolved text with a given name or by
 * comparing the raw resource ID, and return null when nothing matches. getFragmentInstance builds
 * a new fragment through the constant's own override, then passes that fragment the identifier
 * resource so it knows which tab it belongs to.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.catchup.start.CatchUpFragment;
import com.tordanor.android.mobile.ui.epg.start.EpgFragment;
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment;
import com.tordanor.android.mobile.ui.tv.start.TVFragment;
import com.tordanor.android.mobile.ui.vod.start.VodFragment;

public enum BottomNavigationItem {
    TV(R.string.tv_item_id, R.drawable.tv_item_icon, R.string.tv_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new TVFragment();
        }
    },
    VOD(R.string.vod_item_id, R.drawable.vod_item_icon, R.string.vod_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new VodFragment();
        }
    },
    CATCHUP(R.string.catch_up_item_id, R.drawable.catch_up_item_icon, R.string.catch_up_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new CatchUpFragment();
        }
    },
    LIBRARY(R.string.library_item_id, R.drawable.library_item_icon, R.string.library_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new LibraryFragment();
        }
    },
    EPG(R.string.epg_item_id, R.drawable.epg_item_icon, R.string.epg_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new EpgFragment();
        }
    };

    /**
     * Sentinel value -1, meaning a navigation item ID that matches no constant.
     */
    public static int NON_CORRECT_NAVIGATION_ITEM_ID = -1;
    /**
     * The lookups use this resource both as its resolved string (by name) and as its raw int ID
     * (by menu ID).
     */
    @StringRes
    private final int bottomNavigationItemNameID;
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int bottomNavigationItemTitleID;
    /**
     * Holds the constant's name, for example "CATCHUP" for CATCHUP, and is assigned once in the
     * constructor.
     */
    private String tag;

    BottomNavigationItem(@StringRes int bottomNavigationItemNameID, int iconRes, int bottomNavigationItemTitleId) {
        this.bottomNavigationItemNameID = bottomNavigationItemNameID;
        this.iconRes = iconRes;
        this.bottomNavigationItemTitleID = bottomNavigationItemTitleId;
        this.tag = this.name();
    }

    /**
     * Resolves each item's ID string through the context and returns the first match in
     * declaration order. Returns null when no string is equal, which includes a null
     * itemMenuIDName, because String.equals(null) is false.
     */
    public static BottomNavigationItem getBottomNavigationItemByItemMenuIDName(@NonNull Context context, String itemMenuIDName) {
        for (BottomNavigationItem item : BottomNavigationItem.values()) {
            if (context.getString(item.bottomNavigationItemNameID).equals(itemMenuIDName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares raw ints, so R.string.tv_item_id returns TV. Any int that is not one of the five
     * name IDs, such as NON_CORRECT_NAVIGATION_ITEM_ID, returns null.
     */
    public static BottomNavigationItem getBottomNavigationItemByItemMenuID(int menuItemID) {
        for (BottomNavigationItem item : BottomNavigationItem.values()) {
            if (item.bottomNavigationItemNameID == menuItemID) {
                return item;
            }
        }
        return null;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBottomNavigationItemTitleID() {
        return bottomNavigationItemTitleID;
    }

    public int getBottomNavigationItemNameID() {
        return bottomNavigationItemNameID;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Each call creates a new fragment. The cast requires every fragment class returned by
     * createFragmentInstance to implement BottomNavigationFragmentItem, or a ClassCastException is
     * thrown here.
     */
    public Fragment getFragmentInstance() {
        Fragment bottomNavigationFragmentItem = createFragmentInstance();
        ((BottomNavigationFragmentItem) bottomNavigationFragmentItem).setBottomNavigationItem(bottomNavigationItemNameID);
        return bottomNavigationFragmentItem;
    }

    /**
     * Each constant overrides this to construct its own fragment class. Because it is
     * package-private, outside callers go through getFragmentInstance, which also tags the
     * fragment.
     */
    abstract Fragment createFragmentInstance();

}
