/*
 * Builds and holds, in static state, the list of main-menu items that are actually shown, together
 * with their preloaded icons, and wires click and focus listeners onto the shared MainMenuItem
 * constants. preloadImages must run first: it reads the configured item order from a string array
 * resource, keeps only the items the user data enables, and may append APPS for certain
 * development launcher builds. The position and lookup methods then index into that approved list,
 * so positions follow the resource order with disabled items removed.
 */
package com.tordanor.android.stb.ui.main.menu.wrapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuItemsWrapper {

    /**
     * Icons keyed by item enum name; entries are added but never removed, so a repeated preload
     * overwrites them in place.
     */
    private static Map<String, Drawable> vectorDrawableCompatMap = new HashMap<>();
    /**
     * Null until preloadImages runs; each call replaces it with a new list, so positions reflect
     * only the latest preload.
     */
    private static List<String> approvedItems;

    public static void preloadImages(@NonNull final Context context, final MainPagesVisibility mainPagesLayout) {
        String[] items = context.getResources().getStringArray(R.array.stb_bottom_bar_menu);
        approvedItems = new ArrayList<>(items.length);
        UserData userData = UtilsCore.getUserData(context);

        for (String item : items) {
            // valueOf throws IllegalArgumentException if the array holds a string that is not
            // exactly an enum constant name.
            MainMenuItem mainMenuItem = MainMenuItem.valueOf(item);
            if (isItemEnabled(mainMenuItem, userData)) {
                prepareMainMenuBarItem(context, mainPagesLayout, item, mainMenuItem);
            }
        }

        AppTordanor appTordanor = (AppTordanor) context.getApplicationContext();
        String buildBranchName = appTordanor.getApplicationBuildBranchName();
        // APPS is added at the end, after the configured items, only when all of these conditions
        // hold. The contains check keeps it from appearing twice when the resource already listed
        // it.
        if(appTordanor.isLauncher()
                && appTordanor.isOnlyForDevFlavour()
                && !buildBranchName.isEmpty()
                && (!appTordanor.getProductionBranchName().equalsIgnoreCase(buildBranchName))
                && (!approvedItems.contains(MainMenuItem.APPS.name()))){

            prepareMainMenuBarItem(context, mainPagesLayout, MainMenuItem.APPS.name(), MainMenuItem.APPS);
        }
    }

    private static void prepareMainMenuBarItem(final Context context, final MainPagesVisibility mainPagesLayout, String item, MainMenuItem mainMenuItem) {
        Drawable zoomedIcon = null;
        // Below API 24 the plain resource loader is used; from API 24 the drawable is created
        // through VectorDrawableCompat with a null theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            zoomedIcon = context.getResources().getDrawable(mainMenuItem.getIconId());
        } else {
            zoomedIcon = VectorDrawableCompat.create(context.getResources(), mainMenuItem.getIconId(), null);
        }
        vectorDrawableCompatMap.put(item, zoomedIcon);

        // The order of calls to this method fixes each item's menu position, because items are
        // appended to approvedItems here.
        approvedItems.add(item);
        mainMenuItem.onClickListener = createOnClickListener(context, mainMenuItem);

        Log.d("REF", " onFocusChangeListener " + mainMenuItem.name());
        mainMenuItem.onFocusChangeListener = creteOnFocusListener(mainPagesLayout, mainMenuItem);
        Log.d("REF", " onFocusChangeListener " + mainMenuItem.onFocusChangeListener);
    }

    public static Drawable getVectorDrawable(String itemTitle) {
        return vectorDrawableCompatMap.get(itemTitle);
    }

    /**
     * Runs {@link Activity} corresponding for menu item.
     *
     * @param context      Current application context.
     * @param mainMenuItem mainMenuItem to which must be moved.
     */
    public static void runActivity(Context context, MainMenuItem mainMenuItem) {
        // Reached from click listeners, which exist only for items with an activity class.
        Intent intent = new Intent(context, mainMenuItem.activityClass);
        if (mainMenuItem.intentParamValue != null) {
            intent.putExtra(MainMenuItem.ADDITIONAL_INTENT, mainMenuItem.intentParamValue);
        }
        context.startActivity(intent);
    }

    /**
     * Items without a matching user flag, such as APPS, INFO and SETTINGS, fall through the switch
     * and stay enabled.
     */
    private static boolean isItemEnabled(MainMenuItem mainMenuItem, UserData userData) {
        boolean result = true;
        switch (mainMenuItem) {
            case TV:
                result = userData.isTvEnabled();
                break;
            case VOD:
                result = userData.isVodEnabled();
                break;
            case RADIO:
                result = userData.isRadioEnabled();
                break;
            case CATCHUP:
                result = userData.isCatchupEnabled();
                break;
            case EPG:
                result = userData.isEpgEnabled();
                break;
            case LIBRARY:
                result = userData.isLibEnabled();
                break;
        }
        return result;
    }

    /**
     * Creates a click listener that opens the activity of this menu item.
     *
     * @param mainMenuItem for which must be generated
     *                     {@link View.OnClickListener}
     * @return {@link View.OnClickListener}, or null if the item has no activity
     */
    @Nullable
    private static View.OnClickListener createOnClickListener(final Context context, final MainMenuItem mainMenuItem) {
        View.OnClickListener onClickListener = null;
        if (mainMenuItem.activityClass != null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runActivity(context, mainMenuItem);
                }
            };
        }
        return onClickListener;
    }

    /**
     * @param checkedMenuItem which must be checked
     * @return true if item is found.
     */
    public static boolean isMenuItemApproved(@NonNull MainMenuItem checkedMenuItem) {
        // Gives the same answer as checking that getMenuItemCurrentPosition returns a non-negative
        // index.
        boolean result = false;
        for (String item : approvedItems) {
            if (item.equals(checkedMenuItem.name())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * @param checkedMenuItem which must be foundItem
     * @return position of this item in the MainMenuBar
     */
    public static int getMenuItemCurrentPosition(MainMenuItem checkedMenuItem) {
        // Linear scan of the approved list. For example, with approved items TV, VOD and CATCHUP,
        // looking up CATCHUP gives 2, and a disabled RADIO gives -1.
        int result = -1;
        for (int index = 0; index < approvedItemLength(); index++) {
            if (approvedItems.get(index).equals(checkedMenuItem.name())) {
                result = index;
                break;
            }
        }

        return result;
    }

    /**
     * @param position of menuItem which must be found
     * @return found {@link MainMenuItem} corresponding this position.
     */
    public static MainMenuItem getMenuItemByPosition(int position) {
        // position must lie between 0 and approvedItemLength() minus one, otherwise List.get
        // throws IndexOutOfBoundsException.
        MainMenuItem result = MainMenuItem.valueOf(approvedItems.get(position));
        return result;
    }

    @Nullable
    private static View.OnFocusChangeListener creteOnFocusListener(final MainPagesVisibility mainPagesLayout, final MainMenuItem mainMenuItem) {

        // The listener forwards each focus gain or loss together with the item's page id to the
        // pages layout; items with page id -1 get no listener.
        return mainMenuItem.getMainPageId() != -1 ? new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d("REF", " onFocusChange ");
                mainPagesLayout.onFocusedPage(mainMenuItem.getMainPageId(), b);
            }
        } : null;
    }

    public static int approvedItemLength() {
        return approvedItems.size();
    }

}
