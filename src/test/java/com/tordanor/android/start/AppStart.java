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
 * Device: -Dtordanor.device=phone (LAUNCHER), tv (LEANBACK_LAUNCHER, UI mode television) or
 * old (InitStb16Activity, the old boxes' start).
 */
@RunWith(TordanorTestRunner.class)
public class AppStart {

    private static final String DEVICE = System.getProperty("tordanor.device", "phone");
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (device: " + DEVICE + ", server: "
                + System.getProperty("tordanor.server.url") + ")");
        Intent intent = launcherIntent(app);
        Activity activity = null;
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            Class<? extends Activity> activityClass = activityClass(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("screen: " + activityClass.getName());
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    private static Intent launcherIntent(Application app) {
        if ("old".equals(DEVICE)) {
            return new Intent().setClassName(app, "com.tordanor.android.stb16.ui.InitStb16Activity");
        }
        String category = "tv".equals(DEVICE) ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no " + category + " activity");
        }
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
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
