/*
 * Home-menu page that shows device, network and account details for the current user.
 * initComponent inflates the layout and caches its text views once; refreshData then reads a fresh
 * UserData on each call and writes every field, so the values reflect whatever is stored at that
 * moment. Database update notices are ignored, leaving the page is always allowed, and startInit
 * hands the start of initialization to InitStbActivity.
 */
package com.tordanor.android.stb.ui.main.menu.pages.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.LogoutUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

/**
 * Implementing LogoutUtil.InitStarterable lets code that accepts that type start initialization
 * through startInit.
 */
public class MainPageInfo extends FrameLayout implements MainPagesLayout.MainPageInterface, LogoutUtil.InitStarterable {

    private TextView devDeviceID;
    private TextView devDeviceModel;
    private TextView devDeviceSoftwareVersion;
    private TextView devTordanorNoraVersion;
    private TextView devLocalIP;
    private TextView devExternalIP;
    private TextView devISP;
    private TextView devNetwork;
    private TextView devTimeZone;
    private TextView devAppVersion;
    private TextView accAccountID;
    private TextView accUserID;
    private TextView accPackage;
    private TextView accDevices;
    private TextView expirationTime;
    private TextView currentPlayer;

    public MainPageInfo(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(21)
    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Called from each constructor; the lookups assume the inflated layout holds every id as a
     * TextView. Calling it again would inflate a second copy of the layout into this frame.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_info, this);
        devDeviceID = (TextView) findViewById(R.id.main_page_info_device_id);
        devDeviceModel = (TextView) findViewById(R.id.main_page_info_device_model);
        devDeviceSoftwareVersion = (TextView) findViewById(R.id.main_page_info_device_software_version);
        devTordanorNoraVersion = (TextView) findViewById(R.id.main_page_info_device_tordanor_nora_version);
        devLocalIP = (TextView) findViewById(R.id.main_page_info_device_local_ip);
        devExternalIP = (TextView) findViewById(R.id.main_page_info_device_external_ip);
        devISP = (TextView) findViewById(R.id.main_page_info_device_isp);
        devNetwork = (TextView) findViewById(R.id.main_page_info_device_network);
        devTimeZone = (TextView) findViewById(R.id.main_page_info_device_timezone);
        devAppVersion = (TextView) findViewById(R.id.main_page_info_device_app_version);
        accAccountID = (TextView) findViewById(R.id.main_page_info_account_id);
        accUserID = (TextView) findViewById(R.id.main_page_info_user_id);
        accPackage = (TextView) findViewById(R.id.main_page_info_package);
        accDevices = (TextView) findViewById(R.id.main_page_info_devices);
        expirationTime = (TextView) findViewById(R.id.main_page_info_expiration_time);
    }

    @Override
    public void refreshData() {
        // Read from the application context on each refresh instead of being cached, so changed
        // account data shows on the next call.
        UserData userData = UtilsCore.getUserData(getContext().getApplicationContext());
        devDeviceID.setText(userData.getDeviceIdentifier());
        devDeviceModel.setText(userData.getDeviceModel());
        // Shows the numeric API level, e.g. 21, rather than a release name.
        devDeviceSoftwareVersion.setText(String.valueOf(Build.VERSION.SDK_INT));
        devTordanorNoraVersion.setText(userData.getVersion());

        // The call with true is tried first and the one with false only when it returns an empty
        // string; the result must be non-null for isEmpty.
        String adress = UtilsCore.getIPAddress(true);
        if (adress.isEmpty()) {
            adress = UtilsCore.getIPAddress(false);
        }
        devLocalIP.setText(adress);

        devExternalIP.setText(userData.getDeviceExternalIP());
        devISP.setText(userData.getDeviceISP());

        devNetwork.setText(userData.getPackageName());

        devTimeZone.setText(userData.getTimezone());

        // The version text is built from the application object, so the application context must
        // be an AppTordanor or the cast fails.
        String appVersion = QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getContext().getApplicationContext());
        devAppVersion.setText(appVersion);

        accAccountID.setText(userData.getAccountNumber());
        accUserID.setText(userData.getSubscriberName());
        accPackage.setText(userData.getPackageName());
        accDevices.setText(userData.getDevices());

        // The expiration value from UserData is formatted by DateFormatUtils before display.
        expirationTime.setText(DateFormatUtils.getExpirationDateFormat(userData.getExpirationTime()));
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Maps the flag to VISIBLE or GONE, so a hidden page takes no layout space.
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public boolean isExitFromApplicationAvailable() {
        // Leaving the application is always allowed from this page, as is leaving the page below.
        return true;
    }

    @Override
    public boolean isExitFromPageAvailable() {
        return true;
    }

    @Override
    public MainMenuItem getMenuItem() {
        // Identifies this page as the INFO entry of the main menu.
        return MainMenuItem.INFO;
    }

    @Override
    public void startInit() {
        // Delegates to InitStbActivity, passing this view's context.
        InitStbActivity.startInit(getContext());
    }
}
