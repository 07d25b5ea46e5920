package com.tordanor.android.mobile.ui.vod;

import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J5 (search): the toolbar's search on the VOD tab lists the server's VODs whose name holds the text;
 * a search that finds nothing says so.
 */
@RunWith(TordanorTestRunner.class)
public class VodSearchTest {

    @Test
    public void searchListsTheVodsFoundByName() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "vod-search-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of all categories", () -> Screens.shows(screen, "The Long Road"));

        main.findViewById(R.id.action_search).performClick();
        Screens.idle();
        SearchView search = find(screen);
        search.setQuery("night", true);
        Screens.waitUntil("the VOD found by name", () -> Screens.shows(screen, "Night Train") && !Screens.shows(screen, "The Long Road"));

        search.setQuery("zzz", true);
        Screens.waitUntil("the message of the empty search", () -> Screens.shows(screen, "No movies found for \"zzz\"") && !Screens.shows(screen, "Night Train"));
    }

    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
