package com.tordanor.android.mobile.ui.vod;

import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.vod.start.VodRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J5 (paging): the VOD tab asks the server for its VODs a page (15) at a time; the list's scrolling brings the next page:
 * at its end the user sees the server's 16th VOD (of all categories).
 */
@RunWith(TordanorTestRunner.class)
public class VodPagingTest {

    @Test
    public void scrollingToTheEndBringsTheNextPage() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "vod-paging-phone");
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
        Screens.waitUntil("the first page of VODs", () -> Screens.shows(screen, "The Long Road"));
        VodRecyclerView list = find(screen);
        Screens.waitUntil("the VOD of the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.shows(screen, "Cave Dwellers");
        });
    }

    private static VodRecyclerView find(View view) {
        if (view instanceof VodRecyclerView) {
            return (VodRecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VodRecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
