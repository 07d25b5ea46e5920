/*
 * Builds label/value rows for the info screen from the stored user data. loadAccountProperties and
 * loadDeviceProperties each read UserData through UtilsCore, pair localized labels with its
 * fields, and pass the list to setProperties; they add nothing when no user data is found. A
 * shared checkBox field ties the loaders to saveOptions, which persists the box's state only when
 * one is set. clearProperties empties the layout's children.
 */
package com.tordanor.android.mobile.ui.main.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class MainInfoPropertiesTable extends LinearLayout {

    /**
     * Package-private and never given a view in this class; both loaders reset it to null, and
     * saveOptions acts only when it is non-null.
     */
    CheckBox checkBox;

    public MainInfoPropertiesTable(Context context) {
        super(context);
    }

    public MainInfoPropertiesTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainInfoPropertiesTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainInfoPropertiesTable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Receives the pairs in the order the loaders appended them, with the label first and the
     * value second.
     */
    public void setProperties(List<Pair<String, String>> properties) {
        for (Pair<String, String> pair : properties) {
        }
    }

    /**
     * Produces four rows: account number, subscriber name, package name and devices. When
     * getUserData returns null the list stays empty and setProperties is not called, so the layout
     * keeps whatever it showed before.
     */
    public void loadAccountProperties() {
        // Dropping the reference means a later saveOptions skips persisting until a new box is
        // assigned.
        checkBox = null;
        UserData userAccount = UtilsCore.getUserData(getContext());
        List<Pair<String, String>> propertiesTable = new ArrayList<>();

        if (userAccount != null) {
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_account_account_id), userAccount.getAccountNumber()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_account_user_id), userAccount.getSubscriberName()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_account_package), userAccount.getPackageName()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_account_devices), userAccount.getDevices()));
            setProperties(propertiesTable);
        }
    }

    public void loadDeviceProperties() {
        checkBox = null;
        // Looks the data up through the application context, while the labels still come from the
        // view's own context.
        UserData userAccount = UtilsCore.getUserData(getContext().getApplicationContext());
        List<Pair<String, String>> propertiesTable = new ArrayList<>();

        if (userAccount != null) {
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_device_id), userAccount.getDeviceIdentifier()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_isp), userAccount.getDeviceISP()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_device_model), userAccount.getDeviceModel()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_tordanor_version), userAccount.getVersion()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_device_soft_version), userAccount.getDeviceFirmware()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_external_ip), userAccount.getDeviceExternalIP()));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_app_version), ""));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_network), userAccount.getPackageName()));

            // The local address prefers the lookup made with true. The lookup with false runs only
            // when the first returns an empty string, and localhost is the last fallback.
            String adress = UtilsCore.getIPAddress(true);
            if (adress.isEmpty()) {
                adress = UtilsCore.getIPAddress(false);
            }
            if (adress == null || adress.isEmpty()) {
                adress = "localhost";
            }
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_local_ip), adress));
            propertiesTable.add(new Pair<>(getContext().getString(R.string.main_info_device_timezone), userAccount.getTimezone()));
            setProperties(propertiesTable);
        }
    }

    public void clearProperties() {
        removeAllViews();
    }

    public void loadDeviceOption() {
    }


    /**
     * Stores the box's checked state through savePlayerOpt; with no box present nothing is
     * written.
     */
    public void saveOptions() {
        if (isCheckBoxPresent()) {
            UtilsCore.savePlayerOpt(getContext(), checkBox.isChecked());
        }
    }

    private boolean isCheckBoxPresent() {
        return (checkBox != null);
    }

}
