package com.tordanor.android.stb.ui.tv;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.StbRemote;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

/** The box's way to the TV screen in the S7 tests: anna's box signs in with her link code, the main menu's item opens the screen. */
final class TvStb {

    /**
     * Only static helpers; never instantiated.
     */
    private TvStb() {
    }

    /** Signs the box (known to the server by the given ANDROID_ID) in with anna's link code; the main menu opens. */
    static MainStbActivity signIn(String androidId) throws Exception {
        // 111111 is the link code most of these tests sign in with.
        return signIn(androidId, "111111");
    }

    /** Signs the box (known to the server by the given ANDROID_ID) in with the account's link code; the main menu opens. */
    static MainStbActivity signIn(String androidId, String linkCode) throws Exception {
        // Starts the box's init screen as the box with this ANDROID_ID and link code. The main
        // menu is the next activity it starts.
        Screens.startBoxWithLinkCode(InitStbActivity.class, androidId, linkCode, "tordanor");
        return Screens.next(MainStbActivity.class);
    }

    /** Clicks the menu item in the main menu's bottom bar and starts the TV screen it asks for. */
    static TVActivity open(MainStbActivity main, MainMenuItem item) throws Exception {
        StbRemote.clickMenuItem(main, item);
        return Screens.next(TVActivity.class);
    }

    /**
     * Presses and releases a key of the remote on the screen; an arrow key the screen leaves unhandled moves the
     * focus, as Android's view root does.
     */
    static void press(Activity activity, int keyCode) throws Exception {
        // Activity.dispatchKeyEvent lacks the view root's arrow-key focus search. The helper adds
        // that search itself, only when no view handled the down event.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Keys other than the four arrows map to 0 and never move the focus.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = activity.getWindow().getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                // Passing the direction lets a container such as a RecyclerView pick the child to
                // focus for that direction.
                next.requestFocus(direction);
            }
        }
        // The up event goes to whichever view holds focus after any move.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs the main looper's pending work so the key's effects show before the caller checks.
        Screens.idle();
    }

    /** Waits until the screen's player plays a URL ending so; fails with the URL it plays. */
    static void waitUntilPlaying(Activity activity, String urlEnd) throws Exception {
        PlayerView playerView = Screens.viewOfType(activity.getWindow().getDecorView(), PlayerView.class);
        try {
            Screens.waitUntil("the player's media " + urlEnd, () -> Screens.playerUrl(playerView).endsWith(urlEnd));
        } catch (AssertionError e) {
            // Rethrows with the URL actually playing, keeping the timeout as the cause, so a
            // failure names the channel that did play.
            throw new AssertionError("the player plays " + Screens.playerUrl(playerView) + ", not .." + urlEnd, e);
        }
    }

    /** The URL the player plays, "" if none. */
    static String playing(Activity activity) {
        // Gives "" when nothing plays, so callers can use endsWith without a null check.
        return Screens.playerUrl(Screens.viewOfType(activity.getWindow().getDecorView(), PlayerView.class));
    }
}
