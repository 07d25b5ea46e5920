package com.tordanor.android.stb.ui.main;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * The TV box as its user drives it: the box's start signed in with the link code the guest screen takes (as in
 * MainStbMenuTest), its main menu in a focused window, and the remote's keys, which go through the window's
 * view root as a box's input does (so the arrows move the focus).
 */
public final class StbRemote {

    private StbRemote() {
    }

    static ActivityController<MainStbActivity> startMainMenu(String androidId) throws Exception {
        Screens.startBoxWithLinkCode(InitStbActivity.class, androidId, "111111", "tordanor");
        // The window gets focus, so its views can hold the focus and the arrow keys can move it.
        return Robolectric.buildActivity(MainStbActivity.class, Screens.nextIntent(MainStbActivity.class)).setup().windowFocusChanged(true);
    }

    /** The box started again (from its launcher screen, signed in already): its main menu, in a focused window. */
    static ActivityController<MainStbActivity> restartMainMenu() throws Exception {
        // The box is already signed in from startMainMenu, so the start needs no link code this
        // time.
        Screens.launch(InitStbActivity.class);
        return Robolectric.buildActivity(MainStbActivity.class, Screens.nextIntent(MainStbActivity.class)).setup().windowFocusChanged(true);
    }

    /** Selects the item in the main menu's bottom bar and clicks it, as the remote's OK on it does. */
    public static void clickMenuItem(MainStbActivity main, MainMenuItem item) throws Exception {
        HorizontalGridView bar = Screens.viewOfType(main.findViewById(R.id.main_button_bar), HorizontalGridView.class);
        int position = MainMenuItemsWrapper.getMenuItemCurrentPosition(item);
        // Selecting the position scrolls the bar until that item's view is bound. The click then
        // goes to the presenter's view inside the bridge adapter's holder.
        bar.setSelectedPosition(position);
        Screens.waitUntil("the menu's " + item + " item", () -> bar.findViewHolderForAdapterPosition(position) != null);
        ((ItemBridgeAdapter.ViewHolder) bar.findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick();
    }

    /** Presses the arrow (up to six times) until the target has the focus. */
    static void moveFocusTo(Activity activity, int arrow, View target) throws Exception {
        // At most six presses, so a target the arrow never reaches fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 6 && !target.hasFocus(); i++) {
            press(activity, arrow);
        }
        assertEquals(target, activity.getWindow().getCurrentFocus());
    }

    /** Presses and releases a key of the remote. */
    static void press(Activity activity, int keyCode) throws InterruptedException {
        // Down and up share one time and a repeat count of 0, as a single short press.
        long now = SystemClock.uptimeMillis();
        // The key goes through the view root, so focus navigation runs, unlike dispatchKeyEvent on
        // a view.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        // The looper is idled between down and up, so what the down starts has run before the up.
        Screens.idle();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        Screens.idle();
    }
}
