/*
 * Feeds diagnostic context to Crashlytics: initialisation, custom keys for device and login
 * identifiers, user data, current screen, connection type, and a history of server URLs. The URL
 * history is stored as one string in the "Shared_Pref" preferences, so it persists across calls.
 * onUrlWasChanged appends to it and mirrors it to a key, and clearSessionUrls resets it.
 * CrashLoggerUtils wraps the Crashlytics static calls, using enum names as keys. QADataFormer
 * assembles a multi-line text report from the URL history, login data and user data.
 */
package com.tordanor.android.core.qatools;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

import io.fabric.sdk.android.Fabric;

public class QAUtils {

    /**
     * Preference key holding the accumulated server URL history string.
     */
    private static final String PREF_KEY_QA_UTIL_SERVER_URLS = "PREF_KEY_QA_UTIL_SERVER_URLS";

    public static void initCrashLogger(AppTordanor applicationTordanor) {
        final Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().build())
                .build();

        // Registers the Crashlytics kit with Fabric; the static Crashlytics calls in
        // CrashLoggerUtils depend on this registration having happened.
        Fabric.with(applicationTordanor.getAppContext(), crashlytics);
        Log.d("Crashlytics", "init");
    }

    /**
     * Example: with stored history "A" and new URL "B", the result is "A \n-> B"; with empty
     * history it is just "B". The Crashlytics key is set before the value is persisted.
     */
    public static void onUrlWasChanged(Context context, String urlAddress) {
        StringBuilder hTtpServerUrlForLog = new StringBuilder(getSessionUrls(context));
        // The separator is added only between entries, so the first URL has no leading arrow.
        if (hTtpServerUrlForLog.length() != 0) {
            hTtpServerUrlForLog.append(" \n-> ");
        }
        hTtpServerUrlForLog.append(urlAddress);

        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.REDIRECT_SESSION_HISTORY, hTtpServerUrlForLog.toString());
        changeSessionUrlsValue(context, hTtpServerUrlForLog.toString());
    }

    /**
     * Resets the stored history to an empty string; the REDIRECT_SESSION_HISTORY key already sent
     * to Crashlytics is left as it was.
     */
    public static void clearSessionUrls(Context context) {
        SharedPreferences idProviderPref = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idProviderPref.edit();
        editor.putString(PREF_KEY_QA_UTIL_SERVER_URLS, "");
        editor.apply();
        changeSessionUrlsValue(context, "");
    }

    public static void onGetAccountData(UserData userData) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.USER_DATA, userData.toStringForExternalServices());
    }

    public static void onNewScreen(String screenString) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_SCREEN,
                screenString);
    }

    /**
     * Writing both a log line and a key means the log keeps every change while the key holds only
     * the latest type.
     */
    public static void onConnectionChange(String connectionType) {
        CrashLoggerUtils.log(connectionType);
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_CONNECTION_TYPE,
                connectionType);
    }

    /**
     * Reads the stored login data and device configuration and sets one key per value. The login
     * data must be non-null, since its getters are called directly.
     */
    public static void addLoginDataToKey(AppTordanor applicationTordanor) {
        LoginData loginData = LogInUtil.getLoginData(applicationTordanor.getAppContext());
        String hardWareInfo = UtilsCore.getHardwareInfo(UtilsCore.getAndroidId(applicationTordanor.getAppContext()), loginData.getMacAddress());

        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC, loginData.getMacAddress());
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC_TYPE, loginData.getMacAddressType());
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.SERIAL, loginData.getSerialNumber());
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.SERIAL_TYPE, loginData.getSerialNumberType());
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.VERSION_SERIAL_TYPE, loginData.getVersionSerialNumberType());
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.HARD_WARE, hardWareInfo);

        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.IS_TOUCH_SCREEN_CONFIGURATION, String.valueOf(UtilsCore.isTouchScreenConfiguration(applicationTordanor.getAppContext())));
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.TOUCH_SCREEN_CONFIGURATION, UtilsCore.getTouchScreenConfiguration(applicationTordanor.getAppContext()));
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.IS_D_PAD_METHOD_NAVIGATION_CONFIGURATION, String.valueOf(UtilsCore.isDPadMethodNavigationConfiguration(applicationTordanor.getAppContext())));
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.NAVIGATION_METHOD_CONFIGURATION, UtilsCore.getNavigationMethodConfiguration(applicationTordanor.getAppContext()));
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.IS_DEVICE_TVBOX, String.valueOf(UtilsCore.isDeviseTVBox(applicationTordanor.getAppContext())));

        // Sets a fixed value of "2".
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAGIC_DEVICES_VERSION, String.valueOf(2));

        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.EXTENDED_VERSION_NAME, QADataFormer.getExtendedVersionText(applicationTordanor));
    }

    /**
     * Returns an empty string when no history has been stored.
     */
    private static String getSessionUrls(Context context) {
        return context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE)
                .getString(PREF_KEY_QA_UTIL_SERVER_URLS, "");
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so a
     * following getSessionUrls sees the new value.
     */
    private static void changeSessionUrlsValue(Context context, String changedString) {
        SharedPreferences idProviderPref = context.getApplicationContext().getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idProviderPref.edit();
        editor.putString(PREF_KEY_QA_UTIL_SERVER_URLS, changedString);
        editor.apply();
    }

    /**
     * Each constant's name() is the key string shown in crash reports, so renaming a constant
     * changes the key.
     */
    public enum CrashlyticsCustomKeys {

        MAC, MAC_TYPE, SERIAL, SERIAL_TYPE, VERSION_SERIAL_TYPE, HARD_WARE,
        IS_TOUCH_SCREEN_CONFIGURATION, TOUCH_SCREEN_CONFIGURATION,
        IS_D_PAD_METHOD_NAVIGATION_CONFIGURATION, NAVIGATION_METHOD_CONFIGURATION,
        IS_DEVICE_TVBOX,
        MAGIC_DEVICES_VERSION,
        EXTENDED_VERSION_NAME,
        DEVICE_ISSUES,
        REDIRECT_SESSION_HISTORY,
        USER_DATA,
        LATEST_SCREEN,
        LATEST_CONNECTION_TYPE,
    }

    public static class CrashLoggerUtils {

        public static void log(String message) {
            Crashlytics.log(message);
        }

        /**
         * Logs only the throwable's toString, without a stack trace; sendNonFatalThrowable records
         * the full exception instead.
         */
        public static void log(Throwable e) {
            Crashlytics.log(e.toString());
        }

        public static void sendNonFatalThrowable(Throwable e) {
            Crashlytics.logException(e);
        }

        public static void setStringForKey(CrashlyticsCustomKeys key, String value) {
            Crashlytics.setString(key.name(), value);
        }
    }

    public static class QADataFormer {

        /**
         * One "Label: value \n" line per field. String.format prints a null getter result as
         * "null".
         */
        private static String formUserDataString(UserData userData) {
            return String.format("Account Number: %s \n", userData.getAccountNumber()) +
                    String.format("Device Identifier: %s \n", userData.getDeviceIdentifier()) +
                    String.format("Package Name: %s \n", userData.getPackageName()) +
                    String.format("Subscriber Name: %s \n", userData.getSubscriberName()) +
                    String.format("Api version: %s \n", userData.getApiVersion()) +
                    String.format("Device External IP: %s \n", userData.getDeviceExternalIP()) +
                    String.format("Device Firmware: %s \n", userData.getDeviceFirmware()) +
                    String.format("Device ISP: %s \n", userData.getDeviceISP()) +
                    String.format("Device Model: %s \n", userData.getDeviceModel()) +
                    String.format("Version: %s \n", userData.getVersion()) +
                    String.format("Offset: %s \n", userData.getOffset()) +
                    String.format("TimeZone: %s \n", userData.getTimezone());
        }

        private static String formLoginString(LoginData loginData) {
            return String.format("Serial: %s \n", loginData.getSerialNumber()) +
                    String.format("MAC: %s \n", loginData.getMacAddress()) +
                    String.format("Provider ID: %s \n", loginData.getProviderId());
        }

        /**
         * The report order is URL history, then login identifiers, then user details, then
         * identifier types. userData and loginData are dereferenced without checks.
         */
        public static String formQADataString(AppTordanor applicationTordanor, UserData userData, LoginData loginData) {
            return formServerUrl(QAUtils.getSessionUrls(applicationTordanor.getAppContext())) +
                    formLoginString(loginData) +
                    formUserDataString(userData) +
                    formLoginDataTypeString(loginData);
        }

        private static String formLoginDataTypeString(LoginData loginData) {
            return String.format("SerialNumberType: %s \n", loginData.getVersionSerialNumberType()) +
                    String.format("MACType: %s \n", loginData.getMacAddressType());
        }

        private static String formServerUrl(String changedString) {
            return String.format("Server URL %s \n", changedString);
        }

        @NonNull
        public static String getExtendedVersionText(AppTordanor applicationTordanor) {
            String currentBranch = applicationTordanor.getApplicationBuildBranchName();
            StringBuilder errorVersionText = new StringBuilder(applicationTordanor.getApplicationVersion());
            if (!currentBranch.equals(applicationTordanor.getProductionBranchName())) {
                errorVersionText = new StringBuilder(applicationTordanor.getApplicationVersion());

                if (!(currentBranch == null || currentBranch.isEmpty()) && !applicationTordanor.getProductionBranchName().equals(currentBranch)) {
                    errorVersionText
                            .append("_")
                            .append(currentBranch)
                            .append("_").append(applicationTordanor.getApplicationBuildDate());
                }
            }
            return errorVersionText.toString();
        }
    }
}
