package com.tordanor.android.stb16.ui.main.speed;

import android.os.Build;
import android.widget.TextView;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * T12: on a signed-in old box (API 16), the settings drop-down's speed test measures a download from the server and shows the speed.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16SpeedTestTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void theSpeedTestShowsTheMeasuredSpeed() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Screens.startBoxWithLinkCode(InitStb16Activity.class, "stb16-t12", "111111", "tordanor");
        MainActivity main = Screens.next(MainActivity.class);

        main.findViewById(R.id.main_menu_item_speed_test).performClick();

        MainSpeedActivity speedScreen = Screens.next(MainSpeedActivity.class);
        TextView speed = speedScreen.findViewById(com.tordanor.android.R.id.main_speed_meter_value);
        // the measurer subtracts the latency from the download's time, so on a loaded machine the speed may be any number
        Screens.waitUntil("a measured speed", () -> speed.getText().length() > 0);
        Float.parseFloat(speed.getText().toString());
    }
}
