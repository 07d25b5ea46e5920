package com.tordanor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in the tests: starts the activities the app asks for, and lets the main looper run
 * while the app waits for the server replacement.
 */
public final class Screens {

    /**
     * This is the upper bound of each wait in nextIntent and waitUntil.
     */
    private static final long TIMEOUT_MS = 30000;

    private Screens() {
    }

    public static Activity launch(Class<? extends Activity> activityClass) {
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass)).setup().get();
    }

    /** Waits for the app to start the expected activity (skipping the ones it starts on the way) and starts it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = nextIntent(expected);
        // The app's own intent is used, so its extras reach the activity.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the app to ask for the expected activity, starting the ones it asks for on the way. */
    @SuppressWarnings("unchecked")
    public static Intent nextIntent(Class<? extends Activity> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            // When nothing has been started yet, the main looper runs and background work gets
            // time, and then the check repeats.
            if (intent == null) {
                idle();
                continue;
            }
            // The class comes from the intent's component, so every intent the app starts must be
            // explicit.
            Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (started == expected) {
                return intent;
            }
            // Activities started on the way are set up too, because the next one is often started
            // by them. They are not returned.
            Robolectric.buildActivity(started, intent).setup();
        }
        throw new AssertionError("the app did not start " + expected.getSimpleName());
    }

    /** Signs the phone of this ANDROID_ID in on the guest screen with the account's user and password: the main screen it reaches. */
    public static MainActivityMobile signInOnPhone(String androidId, String provider, String user, String password) throws Exception {
        // The ANDROID_ID is set before the start screen runs, so the app reads this device's id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        launch(InitMobileActivity.class);
        signInAsGuest(next(GuestActivity.class), provider, user, password);
        return next(MainActivityMobile.class);
    }

    /** Taps the guest screen's user-and-password button and submits its form with the provider, user and password. */
    public static void signInAsGuest(GuestActivity guest, String provider, String user, String password) {
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        // The form is the content of the latest dialog opened, the one the button just showed.
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText(provider);
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText(user);
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText(password);
        byText(form, android.R.string.ok).performClick();
    }

    /** On the box's guest screen: the remote's OK on the link-code button, then on the form's submit with the provider and link code. */
    public static void signInWithLinkCode(GuestStbActivity guest, String provider, String linkCode) throws InterruptedException {
        pressOk(guest, guest.findViewById(R.id.guest_pin_btn));
        View form = guest.findViewById(R.id.guest_input);
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText(provider);
        Screens.<EditText>byText(form, R.string.stb_guest_link_code_hint).setText(linkCode);
        pressOk(guest, byText(form, R.string.stb_guest_submit));
    }

    /** The remote's OK on the view the user moved the focus to. */
    public static void pressOk(Activity activity, View view) throws InterruptedException {
        // Pending main-looper work runs first, before the view takes the focus.
        idle();
        // requestFocusFromTouch also works in touch mode. The assertion fails if the view cannot
        // take the focus.
        assertTrue(view.requestFocusFromTouch());
        // Both the key down and the key up are sent, as a remote sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /** Starts the box of this ANDROID_ID at its start screen (init) with the link code and provider the guest screen took. */
    public static void startBoxWithLinkCode(Class<? extends Activity> init, String androidId, String linkCode, String provider) {
        // As in signInOnPhone, the ANDROID_ID must be set before the init activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Robolectric.buildActivity(init, new Intent(RuntimeEnvironment.getApplication(), init)
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE, linkCode)
                .putExtra(LogInUtil.KEY_ENTERED_PROVIDER_IDENTIFIER, provider)).setup();
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each idle, so a condition already true returns
            // without running the looper.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep lets background threads post their results to the main looper before the
        // next check.
        Thread.sleep(20);
    }

    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** The visible view under root whose hint or text is the given string resource. */
    public static <V extends TextView> V byText(View root, int stringRes) {
        // The string is read with root's resources, so it matches what the views show in that
        // locale.
        V found = find(root, root.getResources().getString(stringRes));
        assertNotNull(root.getResources().getString(stringRes), found);
        return found;
    }

    /** The visible view under root whose hint or text is the given text. */
    public static <V extends TextView> V byText(View root, String text) {
        V found = find(root, text);
        assertNotNull(text, found);
        return found;
    }

    /** The first view under root of the given type, or null. */
    public static <V extends View> V viewOfType(View root, Class<V> type) {
        // The search is depth-first, and root itself is checked first.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = viewOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list item (the RecyclerView's child) holding the view. */
    public static View itemOf(View view) {
        // Precondition: the view must be inside a RecyclerView. Otherwise the walk runs out of
        // View parents.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The URL of the media the player view's player plays, "" while it has none. */
    public static String playerUrl(PlayerView player) {
        // Both the player and its current media item may be missing, and either gives "".
        return player.getPlayer() != null && player.getPlayer().getCurrentMediaItem() != null
                ? player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString() : "";
    }

    /** Whether a visible view under root has the given text or hint. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    @SuppressWarnings("unchecked")
    private static <V extends TextView> V find(View view, String text) {
        // An invisible or gone view hides its whole subtree, even visible children. Root's own
        // ancestors are not checked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // contentEquals compares content only, so styled text still matches. The hint counts
            // when the text does not match.
            if (text.contentEquals(textView.getText()) || (textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                return (V) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
