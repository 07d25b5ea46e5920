package com.tordanor.android.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: Android's part and no more.
 * The runner starts the server replacement and points the app at it; Robolectric creates the
 * application of the manifest (ApplicationTordanor) as Android does; this
 * starts the launcher activity of the chosen device, follows the activities the app starts itself
 * and prints what the screen holds once the main looper is idle.
 * <p>
 * Device: -Dtest=AppStart#phone (LAUNCHER), AppStart#tv (LEANBACK_LAUNCHER, UI mode television) or
 * AppStart#old (InitStb16Activity, the old boxes' start; on SDK 35 the app itself picks stb).
 */
@RunWith(TordanorTestRunner.class)
public class AppStart {

    /**
     * Upper bound on the activities followed, so an app that keeps starting screens still ends the
     * run.
     */
    private static final int MAX_SCREENS = 10;
    /**
     * How long the app may stay without starting an activity before the current screen counts as
     * the last one.
     */
    private static final long QUIET_MS = 5000;

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "television")
    public void tv() throws Exception {
        start("tv");
    }

    @Test
    @Config(qualifiers = "television")
    public void old() throws Exception {
        start("old");
    }

    private static void start(String device) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (device: " + device + ", server: "
                + System.getProperty("tordanor.server.url") + ")");
        Intent intent = launcherIntent(app, device);
        Activity activity = null;
        // Follows the app's own activity starts one at a time. The run stops when none comes
        // within QUIET_MS or after MAX_SCREENS screens.
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Class<? extends Activity> activityClass = activityClass(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            System.out.println("screen: " + activityClass.getName());
            intent = nextStartedActivity(app);
        }
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    /** Runs the main looper while the app talks to the server, until it starts an activity or stays quiet. */
    private static Intent nextStartedActivity(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + QUIET_MS;
        Intent next = null;
        // Polls every 20 ms and idles the main looper on each pass, so work posted by server
        // replies runs and can start the next activity.
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static Intent launcherIntent(Application app, String device) {
        // The old boxes' start is named directly. If that class is not in the build, activityClass
        // fails with its name.
        if ("old".equals(device)) {
            return new Intent().setClassName(app, "com.tordanor.android.stb16.ui.InitStb16Activity");
        }
        String category = "tv".equals(device) ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no " + category + " activity");
        }
        // With several matching activities, the first one is taken.
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("not in the build yet: " + name, e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or a text are printed. Their children are still visited, one
        // indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }
}
