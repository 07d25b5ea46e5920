package com.tordanor.android.stb.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import com.tordanor.android.Screens;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb.ui.InitStbActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The TV box as its user drives it: the box's start signed in with the link code the guest screen takes (as in
 * MainStbMenuTest), its main menu in a focused window, and the remote's keys, which go through the window's
 * view root as a box's input does (so the arrows move the focus).
 */
final class StbRemote {

    private StbRemote() {
    }

    static ActivityController<MainStbActivity> startMainMenu(String androidId) throws Exception {
        freshProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent init = new Intent(RuntimeEnvironment.getApplication(), InitStbActivity.class)
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE, "111111")
                .putExtra(LogInUtil.KEY_ENTERED_PROVIDER_IDENTIFIER, "tordanor");
        Robolectric.buildActivity(InitStbActivity.class, init).setup();
        return Robolectric.buildActivity(MainStbActivity.class, Screens.nextIntent(MainStbActivity.class)).setup().windowFocusChanged(true);
    }

    /**
     * The box's process starts afresh: Robolectric keeps the app's static singletons from the tests run before in this
     * JVM, bound to those tests' data directories, and the main looper's messages those tests left are dropped, so the
     * database engine (DBPendingRequestEngine, which waits for its own message on the main thread before taking its next
     * request) would never run again. A process of the box starts with none of them.
     */
    static void freshProcess() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        for (String connection : new String[] {"writeConnection", "readConnection"}) {
            Field field = DBPendingRequestEngine.class.getDeclaredField(connection);
            field.setAccessible(true);
            field.set(null, null);
        }
        Constructor<DBPendingRequestEngine> constructor = DBPendingRequestEngine.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field engine = DBPendingRequestEngine.class.getDeclaredField("dbEngine");
        engine.setAccessible(true);
        engine.set(null, constructor.newInstance());
    }

    /** The box started again (from its launcher screen, signed in already): its main menu, in a focused window. */
    static ActivityController<MainStbActivity> restartMainMenu() throws Exception {
        Screens.launch(InitStbActivity.class);
        return Robolectric.buildActivity(MainStbActivity.class, Screens.nextIntent(MainStbActivity.class)).setup().windowFocusChanged(true);
    }

    /** Presses and releases a key of the remote. */
    static void press(Activity activity, int keyCode) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        Screens.idle();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        Screens.idle();
    }
}
