/*
 * Info screen that fills the base activity's placeholder with a properties table. From an int
 * extra holding an InfoType ordinal, it shows either the device properties and option or the
 * account properties.
 */
package com.tordanor.android.stb16.ui.main.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseInfoActivity;

/**
 * The account info or the device info of the main menu's settings, as a table of properties.
 */
public class MainInfoActivity extends BaseInfoActivity {

    public static final String INFO_TYPE_EXTRA = "info_type";

    public enum InfoType {
        ACCOUNT_INFO,
        DEVICE_INFO
    }

    /**
     * The type is passed as an int, for example InfoType.DEVICE_INFO.ordinal(), which is 1.
     */
    public static void showInfoActivity(Context context, int infoType) {
        Intent intent = new Intent(context, MainInfoActivity.class);
        intent.putExtra(INFO_TYPE_EXTRA, infoType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int infoType = getIntent().getIntExtra(INFO_TYPE_EXTRA, InfoType.ACCOUNT_INFO.ordinal());

        MainInfoPropertiesTable propertiesTable = new MainInfoPropertiesTable(this);
        // The table spans the placeholder's width and grows with its rows.
        infoDataPlaceHolder.addView(propertiesTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A missing extra, or any number other than the DEVICE_INFO ordinal, shows the account
        // info.
        if (infoType == InfoType.DEVICE_INFO.ordinal()) {
            titleTv.setText(R.string.stb16_main_device_info);
            propertiesTable.loadDeviceProperties();
            propertiesTable.loadDeviceOption();
        } else {
            titleTv.setText(R.string.stb16_main_account_info);
            propertiesTable.loadAccountProperties();
        }
    }
}
