package com.tordanor.android.stb16.ui.main.speed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.mobile.ui.main.speed.MainSpeedMeterLayout;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseInfoActivity;

/**
 * The speed test of the main menu's settings: the speed meter measures the download speed from the server's
 * speed-test service (latency, then a download) as soon as it is shown.
 */
public class MainSpeedActivity extends BaseInfoActivity {

    public static void showMainSpeedActivity(Context context) {
        Intent intent = new Intent(context, MainSpeedActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTv.setText(R.string.stb16_main_speed_test);
        MainSpeedMeterLayout speedMeterLayout = new MainSpeedMeterLayout(this);
        infoDataPlaceHolder.addView(speedMeterLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        speedMeterLayout.setAppTordanor((AppTordanor) getApplication());
    }
}
