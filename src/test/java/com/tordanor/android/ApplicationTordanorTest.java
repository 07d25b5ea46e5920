/*
 * Robolectric tests of which init, error and main activity classes the application hands out. The
 * app is checked in the default device configuration and with the "television" qualifier.
 */
package com.tordanor.android;

import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The app picks its UI per device: the phone's screens on a phone, the stb screens on a TV box of today's SDK.
 */
@RunWith(TordanorTestRunner.class)
public class ApplicationTordanorTest {

    @Test
    public void aPhoneGetsTheMobileScreens() {
        // The cast holds only because TordanorTestRunner provides an ApplicationTordanor as the
        // test application.
        ApplicationTordanor app = (ApplicationTordanor) RuntimeEnvironment.getApplication();
        assertEquals(InitMobileActivity.class, app.getInitActivityClass());
        assertEquals(GuestActivity.class, app.getErrorActivityClass());
        assertEquals(MainActivityMobile.class, app.getMainActivityClass());
    }

    /**
     * The "television" qualifier puts the Robolectric device configuration in TV UI mode.
     * Otherwise this test checks the same three getters as the phone test.
     */
    @Test
    @Config(qualifiers = "television")
    public void aTvBoxGetsTheStbScreens() {
        ApplicationTordanor app = (ApplicationTordanor) RuntimeEnvironment.getApplication();
        assertEquals(InitStbActivity.class, app.getInitActivityClass());
        assertEquals(GuestStbActivity.class, app.getErrorActivityClass());
        assertEquals(MainStbActivity.class, app.getMainActivityClass());
    }
}
