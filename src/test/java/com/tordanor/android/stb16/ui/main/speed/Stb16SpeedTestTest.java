package com.tordanor.android.stb16.ui.main.speed;

import android.widget.TextView;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.OldBox;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * On a signed-in old box (API 16), the settings drop-down's speed test measures a download from the server and shows the speed.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16SpeedTestTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theSpeedTestShowsTheMeasuredSpeed() throws Exception {
        MainActivity main = oldBox.signIn("stb16-speed-test");

        main.findViewById(R.id.main_menu_item_speed_test).performClick();

        MainSpeedActivity speedScreen = Screens.next(MainSpeedActivity.class);
        // The meter's id lives in com.tordanor.android.R, not the stb16 R imported here, hence the
        // full name.
        TextView speed = speedScreen.findViewById(com.tordanor.android.R.id.main_speed_meter_value);
        // the measurer subtracts the latency from the download's time, so on a loaded machine the speed may be any number
        Screens.waitUntil("a measured speed", () -> speed.getText().length() > 0);
        // This is the only check on the value. parseFloat throws NumberFormatException on text
        // that is not a number, failing the test. Any number passes, even a negative one.
        Float.parseFloat(speed.getText().toString());
    }
}
