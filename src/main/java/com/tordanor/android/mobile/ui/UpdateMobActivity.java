package com.tordanor.android.mobile.ui;

import com.tordanor.android.stb.ui.UpdateStbActivity;

/**
 * Update screen of the phone UI (ApplicationTordanor's update screen when the device is not a TV box): the boxes'
 * update screen, which shows the current and the new version, downloads the new apk and installs it.
 */
public class UpdateMobActivity extends UpdateStbActivity {
}
