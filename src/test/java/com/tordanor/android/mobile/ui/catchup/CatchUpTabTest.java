package com.tordanor.android.mobile.ui.catchup;

import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** J7: the catch-up tab lists the channels that have catch-ups; a tapped channel expands to its catch-up programmes. */
@RunWith(TordanorTestRunner.class)
public class CatchUpTabTest {

    @Test
    public void listsTheCatchUpChannelsAndExpandsOneToItsProgrammes() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "catch-up-tab-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.catch_up_item_id);
        RecyclerView list = main.findViewById(R.id.catchup_fragment_list);
        // the server's catch-ups: Tordanor News (EPG, 3 days) and Kids Planet (hourly, 1 day)
        Screens.waitUntil("the catch-up channels", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && Screens.shows(list, "Tordanor News") && Screens.shows(list, "Kids Planet"));

        itemOf(Screens.byText(list, "Tordanor News")).performClick();
        // expanded: the channel's programmes (its EPG titles) of the newest day with ended programmes
        Screens.waitUntil("Tordanor News' programmes", () -> list.getAdapter().getItemCount() > 2
                && (Screens.shows(list, "News Briefing") || Screens.shows(list, "World Report")
                || Screens.shows(list, "Business Today") || Screens.shows(list, "Evening Debate")));
    }

    private static View itemOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
