/*
 * Static helpers shared across the app. They cover device identity (MAC addresses, serials and MD5
 * hashes of hardware strings), screen and input queries, view and RecyclerView helpers, navigation
 * to the main and terms screens, absolute playback URLs and fixed M3U8 files, and the channel id
 * carried in X-Request-ID. One private SharedPreferences file, always opened through getPrefs,
 * stores login identifiers, the account data the server returns, player choices and the
 * last-viewed media. Each save/get pair must use the same key and the same "none" sentinel,
 * usually -1 or 0. clearSubscriberData relies on every account key starting with PREFS_USERDATA_.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.DeviceModelInFo;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.OnFixedM3U8Listener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import retrofit2.Response;

public class UtilsCore {

    private static final String TAG = "UtilsCore";
    /**
     * Name of the single preferences file behind all accessors below.
     */
    private static final String SHARED_PREF = "Shared_Pref";

    private static final String PREFS_DEVICE_MAC_ADDRESS = "Device_Gen_MacAddress";
    private static final String PREFS_DEVICE_SERIAL = "Device_Gen_Serial";
    private static final String PREFS_DEVICE_MAC_ADDRESS_TYPE = "PREFS_DEVICE_MAC_ADDRESS_TYPE";
    private static final String PREFS_SERIAL_NUMBER_TYPE = "PREFS_SERIAL_NUMBER_TYPE";
    private static final String PREFS_VERSION_SERIAL_NUMBER_TYPE = "PREFS_VERSION_SERIAL_NUMBER_TYPE";
    private static final String PREFS_IS_NEW_SERIAL_ALGORITHM = "PREFS_IS_NEW_SERIAL_ALGORITHM";
    private static final String PREFS_LINKCODE = "PREFS_LINKCODE";
    private static final String PREFS_PASSWORD = "PREFS_PASSWORD";
    private static final String PREFS_USERNAME = "PREFS_USERNAME";
    private static final String PREFS_PROVIDER_IDENTIFIER = "PREFS_PROVIDER_IDENTIFIER";
    private static final String PREFS_FIRST_LOGIN = "PREFS_FIRST_LOGIN";

    private static final String PREFS_USERDATA_IS_TV_ENABLED = "PREFS_USERDATA_IS_TV_ENABLED";
    private static final String PREFS_USERDATA_IS_EPG_ENABLED = "PREFS_USERDATA_IS_EPG_ENABLED";
    private static final String PREFS_USERDATA_IS_VOD_ENABLED = "PREFS_USERDATA_IS_VOD_ENABLED";
    private static final String PREFS_USERDATA_IS_CATCHUP_ENABLED = "PREFS_USERDATA_IS_CATCHUP_ENABLED";
    private static final String PREFS_USERDATA_IS_RADIO_ENABLED = "PREFS_USERDATA_IS_RADIO_ENABLED";
    private static final String PREFS_USERDATA_IS_LIB_ENABLED = "PREFS_USERDATA_IS_LIB_ENABLED";
    /**
     * Prefix shared by every account key, including the IS_*_ENABLED ones, so clearSubscriberData
     * can remove them all by prefix; a new account key must start with it to be cleared at logout.
     */
    private static final String PREFS_USERDATA_ = "PREFS_USERDATA_";
    private static final String PREFS_USERDATA_EXPIRATION_TIME = "PREFS_USERDATA_EXPIRATION_TIME";
    private static final String PREFS_USERDATA_PACKAGE_NAME = "PREFS_USERDATA_PACKAGE_NAME";
    private static final String PREFS_USERDATA_TIMEZONE = "PREFS_USERDATA_TIMEZONE";
    private static final String PREFS_USERDATA_SCREENSAVER = "PREFS_USERDATA_SCREENSAVER";
    private static final String PREFS_USERDATA_PROFILE_ID = "PREFS_USERDATA_PROFILE_ID";

    private static final String PREFS_PLAYER_OPT = "PREFS_PLAYER_OPT";
    private static final String PREFS_DEFAULT_AUDIO_LANGUAGE = "PREFS_DEFAULT_AUDIO_LANGUAGE";
    private static final String PREFS_DEFAULT_SUBTITLE_LANGUAGE = "PREFS_DEFAULT_SUBTITLE_LANGUAGE";
    private static final String PREFS_USER_DEFAULT_SUBTITLE_OFF = "PREFS_USER_DEFAULT_SUBTITLE_OFF";

    private static final String PREFS_CURRENT_CHANNEL_ID = "PREFS_CURRENT_CHANNEL_ID";
    private static final String PREFS_CURRENT_CHANNEL_NAME = "PREFS_CURRENT_CHANNEL_NAME";
    private static final String PREFS_CURRENT_CHANNEL_LOCKED = "PREFS_CURRENT_CHANNEL_LOCKED";
    private static final String PREFS_CURRENT_CHANNEL_LIVE_REWIND = "PREFS_CURRENT_CHANNEL_LIVE_REWIND";
    private static final String PREFS_CURRENT_TV_CATEGORY_ID = "PREFS_CURRENT_TV_CATEGORY_ID";
    private static final String PREFS_CURRENT_VOD_CATEGORY = "PREFS_CURRENT_VOD_CATEGORY";
    private static final String PREFS_CURRENT_VOD_SEARCH = "PREFS_CURRENT_VOD_SEARCH";
    private static final String PREFS_PLAYED_CATCHUP_VIDEO = "PREFS_PLAYED_CATCHUP_VIDEO";
    private static final String PREFS_PLAYED_CATCHUP_DATE = "PREFS_PLAYED_CATCHUP_DATE";
    private static final String PREFS_CURRENT_LIB_RECORD_ID = "PREFS_CURRENT_LIB_RECORD_ID";
    private static final String PREFS_CURRENT_LIB_READY_LIST_PAGE = "PREFS_CURRENT_LIB_READY_LIST_PAGE";
    private static final String PREFS_CURRENT_LIB_DATE_FILTER = "PREFS_CURRENT_LIB_DATE_FILTER";
    private static final String PREFS_CURRENT_LIB_NAME_FILTER = "PREFS_CURRENT_LIB_NAME_FILTER";

    private static final String NOT_AVAILABLE_PROGRAMME_NAME = "N/A";
    /**
     * A header value is the channel id, this divider, then a random UUID; UUIDs contain no
     * underscore, so the first one always separates the id.
     */
    private static final String X_REQUEST_ID_DIVIDER = "_";
    private static final String X_REQUEST_ID_HEADER = "X-Request-ID";

    /**
     * Compared with ">" in isSdkMoreThan16, so API 16 itself gives false.
     */
    private static final int SDK_16 = 16;

    /**
     * Process-wide and not persisted: it is null after a restart until setAppUserTimezone is
     * called again.
     */
    @Nullable
    private static String appUserTimezone;

    /**
     * Goes through the application context so every caller, whatever context it holds, reaches the
     * same private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }

    /* ----- Device */

    public static boolean isDeviseTVBox(Context context) {
        // The current configuration's UI mode is checked first; UiModeManager is asked only when
        // that is not TELEVISION.
        int uiModeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isSdkMoreThan16() {
        return Build.VERSION.SDK_INT > SDK_16;
    }

    public static boolean isTouchScreenConfiguration(Context context) {
        return context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /**
     * Names the configuration's touchscreen value for logs or diagnostics; unknown values give
     * "TOUCHSCREEN_UNDEFINED".
     */
    public static String getTouchScreenConfiguration(Context context) {
        switch (context.getResources().getConfiguration().touchscreen) {
            case Configuration.TOUCHSCREEN_NOTOUCH:
                return "TOUCHSCREEN_NOTOUCH";
            case Configuration.TOUCHSCREEN_FINGER:
                return "TOUCHSCREEN_FINGER";
            case 2:
                return "TOUCHSCREEN_STYLUS";
            default:
                return "TOUCHSCREEN_UNDEFINED";
        }
    }

    public static boolean isDPadMethodNavigationConfiguration(Context context) {
        return context.getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;
    }

    /**
     * Names the configuration's navigation value for diagnostics; unknown values give
     * "NAVIGATION_UNDEFINED".
     */
    public static String getNavigationMethodConfiguration(Context context) {
        switch (context.getResources().getConfiguration().navigation) {
            case Configuration.NAVIGATION_NONAV:
                return "NAVIGATION_NONAV";
            case Configuration.NAVIGATION_DPAD:
                return "NAVIGATION_DPAD";
            case Configuration.NAVIGATION_TRACKBALL:
                return "NAVIGATION_TRACKBALL";
            case Configuration.NAVIGATION_WHEEL:
                return "NAVIGATION_WHEEL";
            default:
                return "NAVIGATION_UNDEFINED";
        }
    }

    /**
     * Issues of this device model, as the known devices list of {@link MagicDevicesUtils} gives them.
     */
    @Nullable
    public static Set<String> getDevicesIssues(Context context) {
        // The running device described with the same seven Build fields a known-device entry
        // holds, so compare can match them.
        DeviceModelInFo thisDevice = new DeviceModelInFo(Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE,
                Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
        // Stays null, not an empty set, when no known device matches;
        // MagicDevicesUtils.handleIssues accepts that.
        Set<String> issues = null;
        for (DeviceModelInFo knownDevice : MagicDevicesUtils.getKnownDevices()) {
            if (knownDevice.compare(thisDevice) && knownDevice.issuesSet != null) {
                if (issues == null) {
                    issues = new java.util.HashSet<>();
                }
                // Issues of every matching entry are merged, so two entries for the same model add
                // up.
                issues.addAll(knownDevice.issuesSet);
            }
        }
        return issues;
    }

    public static String getAndroidId(Context context) {
        // May be null on some devices; callers such as getQuasiSerialFromHardware allow that.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fixed order and labels matter, because getQuasiSerialFromHardware hashes this exact string;
     * a null id or MAC appears as the text "null".
     */
    public static String getHardwareInfo(@Nullable String androidId, @Nullable String macAddress) {
        return "BOARD=" + Build.BOARD +
                " BRAND=" + Build.BRAND +
                " DEVICE=" + Build.DEVICE +
                " HARDWARE=" + Build.HARDWARE +
                " MANUFACTURER=" + Build.MANUFACTURER +
                " MODEL=" + Build.MODEL +
                " PRODUCT=" + Build.PRODUCT +
                " ANDROID_ID=" + androidId +
                " MAC=" + macAddress;
    }

    /**
     * MAC address of the network hardware: eth0 for the current algorithm (1), wlan0 then eth0 for the old one (0).
     */
    @Nullable
    public static String getMacAddress(int algorithm) {
        String macAddress = null;
        // Only algorithm 0 tries wlan0 first. Any other value, and algorithm 0 when wlan0 has no
        // address, uses the interface named by LogInUtil.HARDWARE_NETWORK_MAC_ADDRESS_TYPE. The
        // result is null when neither has one.
        if (algorithm == 0) {
            macAddress = getMacAddressOfInterface("wlan0");
        }
        if (macAddress == null) {
            macAddress = getMacAddressOfInterface(LogInUtil.HARDWARE_NETWORK_MAC_ADDRESS_TYPE);
        }
        return macAddress;
    }

    @Nullable
    private static String getMacAddressOfInterface(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) {
                return null;
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            return formMacAddress(mac);
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress " + interfaceName, e);
            return null;
        }
    }

    /**
     * Each byte becomes two upper-case hex digits joined by colons. Java's formatter adds 256 to
     * negative Byte values, so {0x00, 0x1A, (byte) 0xFF} gives "00:1A:FF".
     */
    private static String formMacAddress(byte[] mac) {
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * A locally administered unicast MAC address made from the seed (the same seed gives the same address).
     */
    public static String generateMacAddress(int seed) {
        // Random with a fixed seed yields the same six bytes each time, so a stored seed rebuilds
        // the same address.
        byte[] mac = new byte[6];
        new Random(seed).nextBytes(mac);
        // OR 0x02 sets the locally-administered bit and AND 0xFE clears the multicast bit of the
        // first octet, for example 0x5D becomes 0x5F, then 0x5E.
        mac[0] = (byte) ((mac[0] | 0x02) & 0xFE);
        return formMacAddress(mac);
    }

    public static String generateQuasiSerialNumber() {
        // A random UUID plus the current millis, hashed, so each call gives a new 32-character hex
        // value.
        return encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
    }

    @Nullable
    public static String getQuasiSerialFromHardware(@Nullable String androidId, @Nullable String macAddress) {
        // Null only when there is neither an Android id nor a MAC; with one of them missing, the
        // hash is still built and its "null" text is part of the input.
        if ((androidId == null || androidId.isEmpty()) && macAddress == null) {
            return null;
        }
        return encryptMD5(getHardwareInfo(androidId, macAddress));
    }

    @SuppressWarnings("deprecation")
    @Nullable
    public static String getSerialForLauncher() {
        // Empty, null or "unknown" (case-insensitive) serials count as absent; whitespace is
        // removed from the rest, so "AB 12" becomes "AB12".
        String serial = Build.SERIAL;
        if (serial == null || serial.isEmpty() || Build.UNKNOWN.equalsIgnoreCase(serial)) {
            return null;
        }
        return serial.replaceAll("\\s*", "");
    }

    @Nullable
    private static String encryptMD5(String data) {
        // Hashes the UTF-8 bytes and returns 16 bytes as 32 upper-case hex characters; null only
        // if the MD5 algorithm is unavailable.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString().toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "encryptMD5", e);
            return null;
        }
    }

    public static int getUsedSerialAlgorithm(Context context) {
        // Defaults to 1 when nothing was saved, so a fresh install uses the current algorithm.
        return getPrefs(context).getInt(PREFS_IS_NEW_SERIAL_ALGORITHM, 1);
    }

    /**
     * Switches the serial/MAC algorithm and forgets the saved identifiers, so the next login makes them anew.
     */
    public static void trySerialAlgorithm(Context context, boolean isNewAlgorithm) {
        // true is stored as 1 and false as 0, the values getMacAddress and getUsedSerialAlgorithm
        // work with.
        getPrefs(context).edit()
                .putInt(PREFS_IS_NEW_SERIAL_ALGORITHM, isNewAlgorithm ? 1 : 0)
                .remove(PREFS_DEVICE_MAC_ADDRESS)
                .remove(PREFS_DEVICE_SERIAL)
                .apply();
    }

    public static void saveLoginCredentials(Context context, LoginData loginData) {
        // Stores the identifiers and their types together with the algorithm that produced them,
        // so getUsedSerialAlgorithm reports the one this login used.
        getPrefs(context).edit()
                .putString(PREFS_DEVICE_MAC_ADDRESS, loginData.getMacAddress())
                .putString(PREFS_DEVICE_SERIAL, loginData.getSerialNumber())
                .putString(PREFS_DEVICE_MAC_ADDRESS_TYPE, loginData.getMacAddressType())
                .putString(PREFS_SERIAL_NUMBER_TYPE, loginData.getSerialNumberType())
                .putString(PREFS_VERSION_SERIAL_NUMBER_TYPE, loginData.getVersionSerialNumberType())
                .putInt(PREFS_IS_NEW_SERIAL_ALGORITHM, loginData.getAlgorithmUsed())
                .apply();
    }

    /**
     * Puts the device credentials (Base64 of serial and MAC) into the crash log for QA.
     */
    public static void encodeCredentials(Context context, AppTordanor appTordanor) {
        LoginData loginData = LogInUtil.getLoginData(context);
        // Serial and MAC joined by a colon, for example "ABC:00:1A:FF", then Base64 without line
        // breaks so the crash log gets a single line.
        String credentials = loginData.getSerialNumber() + ":" + loginData.getMacAddress();
        String encoded = android.util.Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        QAUtils.CrashLoggerUtils.log(appTordanor.getApplicationName() + " credentials " + encoded);
    }

    public static String getSettingsIntentAction(AppTordanor appTordanor) {
        PackageManager packageManager = appTordanor.getAppContext().getPackageManager();
        // Devices with Wi-Fi open the Wi-Fi settings, others the general settings screen.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_SETTINGS;
    }

    @NonNull
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Returns the first non-loopback address of the wanted family in interface order, or
            // "" when none is found or enumeration fails.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        // A colon marks an IPv6 address, since IPv4 text has none.
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return hostAddress;
                            }
                        } else if (!isIPv4) {
                            int zoneIndex = hostAddress.indexOf('%');
                            // The zone suffix is cut and the rest upper-cased, so "fe80::1%wlan0"
                            // gives "FE80::1".
                            return zoneIndex < 0 ? hostAddress.toUpperCase(Locale.US) : hostAddress.substring(0, zoneIndex).toUpperCase(Locale.US);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getIPAddress", e);
        }
        return "";
    }

    public static boolean isScreenInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is assumed to be on.
        return powerManager == null || powerManager.isInteractive();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Without a KeyguardManager the screen is assumed unlocked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    public static Point getDisplaySize(Context context) {
        // Uses the given context's window service, not the application's, so an Activity gives its
        // own display.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static String getScreenSize(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    public static String getDensityName(Context context) {
        // Thresholds are checked from the top down, so a density of 2.625 gives "xhdpi" and 1.33
        // gives "tvdpi"; anything under 1.0 is "ldpi".
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0f) {
            return "xxxhdpi";
        }
        if (density >= 3.0f) {
            return "xxhdpi";
        }
        if (density >= 2.0f) {
            return "xhdpi";
        }
        if (density >= 1.5f) {
            return "hdpi";
        }
        if (density >= 1.33f) {
            return "tvdpi";
        }
        if (density >= 1.0f) {
            return "mdpi";
        }
        return "ldpi";
    }

    /* ----- Keys, views */

    public static boolean isOKButtonKeyUp(int keyCode, KeyEvent event) {
        // Only the key-up action counts, so one press fires once; a null event gives false.
        return event != null && event.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }

    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // False also when no input method service exists or no keyboard was hidden.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void disableOrEnableView(boolean disable, View view) {
        if (view != null) {
            view.setEnabled(!disable);
            // A disabled view is also drawn at half opacity so the state is visible; a null view
            // is ignored.
            view.setAlpha(disable ? 0.5f : 1f);
        }
    }

    public static String formHtmlColoredString(String text, @ColorInt int color) {
        // The alpha byte is masked off and six hex digits kept, so 0xFF336699 gives "#336699".
        return String.format("<font color=\"#%06X\">%s</font>", 0xFFFFFF & color, text);
    }

    @Nullable
    public static String setNullInsteadEmpty(@Nullable String value) {
        // Only null and "" become null; whitespace-only strings are kept.
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Width (widest item) and height (all items and dividers) of the list content.
     */
    public static int[] measureVerticalListContentSize(ListView listView, ListAdapter adapter, int dividerHeight) {
        int width = 0;
        int height = 0;
        // UNSPECIFIED specs let each item take its natural size, independent of the list's current
        // bounds.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View itemView = null;
        int itemType = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            // A view is reused as the convert view only while consecutive items share a view type;
            // a type change starts from null so the adapter does not get a view of the wrong type.
            if (type != itemType) {
                itemType = type;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, listView);
            if (itemView.getLayoutParams() == null) {
                // Items without layout params get WRAP_CONTENT ones, since measuring reads them.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, itemView.getMeasuredWidth());
            height += itemView.getMeasuredHeight();
        }
        if (count > 1) {
            // Dividers lie only between items, for example three items of 40 with a divider of 2
            // give 120 + 4 = 124; zero or one item adds none.
            height += dividerHeight * (count - 1);
        }
        return new int[]{width, height};
    }

    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are covered by this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own first position and spans with no visible item report
            // NO_POSITION (-1); the smallest real one wins, so [4, 2, -1] gives 2.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int min = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position != RecyclerView.NO_POSITION && (min == RecyclerView.NO_POSITION || position < min)) {
                    min = position;
                }
            }
            return min;
        }
        return RecyclerView.NO_POSITION;
    }

    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // NO_POSITION is -1, so the max skips it by itself: [7, 9, -1] gives 9.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int position : positions) {
                max = Math.max(max, position);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }

    public static void notifyVisibleItemsOnly(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int first = getFirstVisiblePosition(recyclerView);
        int last = getLastVisiblePosition(recyclerView);
        // Any other layout manager, or an empty view, falls back to refreshing everything.
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            adapter.notifyDataSetChanged();
        } else {
            // Only the visible range is rebound, for example first 3 and last 7 give a count of 5
            // from position 3.
            adapter.notifyItemRangeChanged(first, last - first + 1);
        }
    }

    /* ----- Navigation */

    public static void moveToMainScreen(Context context, AppTordanor appTordanor) {
        Intent intent = new Intent(context, appTordanor.getMainActivityClass());
        // The main screen replaces the whole task; the extra tells it which class sent the user
        // there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("running_context", context.getClass().getName());
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void showTermsOfAgreementScreen(Context context, AppTordanor appTordanor, AnnouncementList toa, boolean moveToMainMenu) {
        Intent intent = new Intent(context, appTordanor.getToAActivityClass());
        intent.putExtra("toa_announcements", toa);
        intent.putExtra("toa_move_to_main_menu", moveToMainMenu);
        // Starting an activity from a non-Activity context requires NEW_TASK, otherwise Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The playback URL made absolute: a relative one is taken from the server the app works with now.
     */
    @Nullable
    public static String parseLink(@Nullable String link, Context context, AppTordanor appTordanor) {
        if (link == null) {
            return null;
        }
        String url = link.trim();
        if (url.isEmpty()) {
            return null;
        }
        // Any link with a scheme separator is taken as absolute and returned unchanged.
        if (url.contains("://")) {
            return url;
        }
        HttpUrl base = RequestEngine.getInstance(appTordanor).getHttpUrl();
        HttpUrl resolved = base.resolve(url);
        return resolved != null ? resolved.toString() : null;
    }

    /**
     * Downloads the catch-up M3U8 playlist, makes its entries absolute and keeps it in the cache dir.
     */
    public static void loadM3U8ToFileAndFixUrls(final Context context, final String path, final String fileName, final OnFixedM3U8Listener listener) {
        // Network I/O may not run on the main thread, so the work runs on a new thread and results
        // come back through this handler.
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // A fixed name in the cache dir, so a second load with the same name
                    // overwrites the first.
                    File file = new File(context.getApplicationContext().getCacheDir(), fileName);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                         Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            String trimmed = line.trim();
                            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.contains("://")) {
                                line = new URL(url, trimmed).toString();
                            }
                            writer.write(line);
                            writer.write('\n');
                        }
                    } finally {
                        // The connection is closed whether copying succeeds or fails.
                        connection.disconnect();
                    }
                    final String filePath = file.getAbsolutePath();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFixed(filePath);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "loadM3U8ToFileAndFixUrls", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /* ----- X-Request-ID */

    public static String getXRequestIdHeader(long channelId) {
        // For channel 42 this gives "42_" followed by a new UUID, so each request is unique but
        // still names its channel.
        return channelId + X_REQUEST_ID_DIVIDER + UUID.randomUUID().toString();
    }

    public static long getChannelIdFromXRequestIdHeader(@Nullable Response response) {
        if (response == null) {
            return -1;
        }
        String header = response.headers().get(X_REQUEST_ID_HEADER);
        // Falls back to the header this app sent with the request when the server did not echo it.
        if (header == null) {
            header = response.raw().request().header(X_REQUEST_ID_HEADER);
        }
        if (header == null) {
            return -1;
        }
        int dividerIndex = header.indexOf(X_REQUEST_ID_DIVIDER);
        try {
            // The text before the first underscore is parsed, so "42_..." gives 42; a value
            // without an underscore is parsed whole, and anything unparsable gives -1, as a
            // missing response or header does.
            return Long.parseLong(dividerIndex < 0 ? header : header.substring(0, dividerIndex));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /* ----- Preferences: login */

    @Nullable
    public static String getPrefsLinkCode(Context context) {
        return getPrefs(context).getString(PREFS_LINKCODE, null);
    }

    @Nullable
    public static String getPrefsUsername(Context context) {
        return getPrefs(context).getString(PREFS_USERNAME, null);
    }

    @Nullable
    public static String getPrefsPassword(Context context) {
        return getPrefs(context).getString(PREFS_PASSWORD, null);
    }

    @Nullable
    public static String getPrefsProviderIdentifier(Context context) {
        return getPrefs(context).getString(PREFS_PROVIDER_IDENTIFIER, null);
    }

    public static boolean isFirstLogin(Context context) {
        // True until putFirstLogin has been called once.
        return getPrefs(context).getBoolean(PREFS_FIRST_LOGIN, true);
    }

    public static void putFirstLogin(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_FIRST_LOGIN, false).apply();
    }

    /**
     * Forgets what the subscriber entered and what the server told about the account (logout); the device identifiers stay.
     */
    static void clearSubscriberData(Context context) {
        // The link code, username, password and security code are removed, together with every key
        // of the account prefix. Device identifiers, the provider identifier, the first-login
        // flag, player choices and last-viewed media stay. getAll returns a snapshot, so removing
        // through the editor while looping over it is fine; nothing is written until apply.
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREFS_LINKCODE);
        editor.remove(PREFS_USERNAME);
        editor.remove(PREFS_PASSWORD);
        editor.remove("PREFS_SECURITYCODE");
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(PREFS_USERDATA_)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /* ----- Preferences: user data */

    public static void saveUserData(Context context, UserData userData) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(PREFS_USERDATA_IS_TV_ENABLED, userData.isTvEnabled());
        editor.putBoolean(PREFS_USERDATA_IS_EPG_ENABLED, userData.isEpgEnabled());
        editor.putBoolean(PREFS_USERDATA_IS_VOD_ENABLED, userData.isVodEnabled());
        editor.putBoolean(PREFS_USERDATA_IS_CATCHUP_ENABLED, userData.isCatchupEnabled());
        editor.putBoolean(PREFS_USERDATA_IS_RADIO_ENABLED, userData.isRadioEnabled());
        editor.putBoolean(PREFS_USERDATA_IS_LIB_ENABLED, userData.isLibEnabled());
        // A missing expiration is stored as -1, which getUserData turns back into null; epoch 0 is
        // still a real date.
        editor.putLong(PREFS_USERDATA_EXPIRATION_TIME, userData.getExpirationTime() != null ? userData.getExpirationTime().getTime() : -1);
        editor.putString(PREFS_USERDATA_PACKAGE_NAME, userData.getPackageName());
        editor.putString(PREFS_USERDATA_TIMEZONE, userData.getTimezone());
        editor.putLong(PREFS_USERDATA_SCREENSAVER, userData.getScreensaver());
        // A missing profile id is stored as -1 and read back as null.
        editor.putInt(PREFS_USERDATA_PROFILE_ID, userData.getProfileId() != null ? userData.getProfileId() : -1);
        editor.putString(PREFS_USERDATA_ + "SESSION_ID", userData.getSessionId());
        editor.putString(PREFS_USERDATA_ + "ACCOUNT_NUMBER", userData.getAccountNumber());
        editor.putString(PREFS_USERDATA_ + "SUBSCRIBER_PIN", userData.getSubscriberPin());
        editor.putString(PREFS_USERDATA_ + "SUBSCRIBER_NAME", userData.getSubscriberName());
        editor.putString(PREFS_USERDATA_ + "OFFSET", userData.getOffset());
        editor.putString(PREFS_USERDATA_ + "LOCATION", userData.getLocation());
        editor.putString(PREFS_USERDATA_ + "MENU_THEME", userData.getMenuTheme());
        editor.putString(PREFS_USERDATA_ + "THEME_VIDEO_TYPE", userData.getThemeVideoType());
        editor.putString(PREFS_USERDATA_ + "TIME_DELTA", userData.getTimeDelta());
        editor.putString(PREFS_USERDATA_ + "TOA", userData.getToa());
        editor.putString(PREFS_USERDATA_ + "LOGO_URL", userData.getLogoUrl());
        editor.putString(PREFS_USERDATA_ + "BACKGROUND_URL", userData.getBackgroundUrl());
        editor.putString(PREFS_USERDATA_ + "BACKGROUND_COLOR", userData.getBackgroundColor());
        editor.putString(PREFS_USERDATA_ + "SUB_THEME", userData.getSubTheme());
        editor.putString(PREFS_USERDATA_ + "START_PAGE", userData.getStartPage());
        editor.putString(PREFS_USERDATA_ + "DEVICES", userData.getDevices());
        editor.putString(PREFS_USERDATA_ + "DEVICE_IDENTIFIER", userData.getDeviceIdentifier());
        editor.putString(PREFS_USERDATA_ + "DEVICE_FIRMWARE", userData.getDeviceFirmware());
        editor.putString(PREFS_USERDATA_ + "DEVICE_EXTERNAL_IP", userData.getDeviceExternalIP());
        editor.putString(PREFS_USERDATA_ + "DEVICE_ISP", userData.getDeviceISP());
        editor.putString(PREFS_USERDATA_ + "DEVICE_MODEL", userData.getDeviceModel());
        editor.putString(PREFS_USERDATA_ + "DEVICE_THEMES", userData.getDeviceThemes());
        editor.putString(PREFS_USERDATA_ + "CUSTOM_VIDEO_URL", userData.getCustomVideoUrl());
        editor.putString(PREFS_USERDATA_ + "VERSION", userData.getVersion());
        editor.putString(PREFS_USERDATA_ + "API_VERSION", userData.getApiVersion());
        editor.apply();
    }

    /**
     * Rebuilds UserData from the same keys saveUserData writes. After a logout or before the first
     * save, flags read as false, dates and profile id as null, and strings as null.
     */
    public static UserData getUserData(Context context) {
        SharedPreferences prefs = getPrefs(context);
        UserData userData = new UserData();
        userData.setTvEnabled(prefs.getBoolean(PREFS_USERDATA_IS_TV_ENABLED, false));
        userData.setEpgEnabled(prefs.getBoolean(PREFS_USERDATA_IS_EPG_ENABLED, false));
        userData.setVodEnabled(prefs.getBoolean(PREFS_USERDATA_IS_VOD_ENABLED, false));
        userData.setCatchupEnabled(prefs.getBoolean(PREFS_USERDATA_IS_CATCHUP_ENABLED, false));
        userData.setRadioEnabled(prefs.getBoolean(PREFS_USERDATA_IS_RADIO_ENABLED, false));
        userData.setLibEnabled(prefs.getBoolean(PREFS_USERDATA_IS_LIB_ENABLED, false));
        long expirationTime = prefs.getLong(PREFS_USERDATA_EXPIRATION_TIME, -1);
        userData.setExpirationTime(expirationTime >= 0 ? new Date(expirationTime) : null);
        userData.setPackageName(prefs.getString(PREFS_USERDATA_PACKAGE_NAME, null));
        userData.setTimezone(prefs.getString(PREFS_USERDATA_TIMEZONE, null));
        userData.setScreensaver(prefs.getLong(PREFS_USERDATA_SCREENSAVER, 0));
        int profileId = prefs.getInt(PREFS_USERDATA_PROFILE_ID, -1);
        userData.setProfileId(profileId >= 0 ? profileId : null);
        userData.setSessionId(prefs.getString(PREFS_USERDATA_ + "SESSION_ID", null));
        userData.setAccountNumber(prefs.getString(PREFS_USERDATA_ + "ACCOUNT_NUMBER", null));
        userData.setSubscriberPin(prefs.getString(PREFS_USERDATA_ + "SUBSCRIBER_PIN", null));
        userData.setSubscriberName(prefs.getString(PREFS_USERDATA_ + "SUBSCRIBER_NAME", null));
        userData.setOffset(prefs.getString(PREFS_USERDATA_ + "OFFSET", null));
        userData.setLocation(prefs.getString(PREFS_USERDATA_ + "LOCATION", null));
        userData.setMenuTheme(prefs.getString(PREFS_USERDATA_ + "MENU_THEME", null));
        userData.setThemeVideoType(prefs.getString(PREFS_USERDATA_ + "THEME_VIDEO_TYPE", null));
        userData.setTimeDelta(prefs.getString(PREFS_USERDATA_ + "TIME_DELTA", null));
        userData.setToa(prefs.getString(PREFS_USERDATA_ + "TOA", null));
        userData.setLogoUrl(prefs.getString(PREFS_USERDATA_ + "LOGO_URL", null));
        userData.setBackgroundUrl(prefs.getString(PREFS_USERDATA_ + "BACKGROUND_URL", null));
        userData.setBackgroundColor(prefs.getString(PREFS_USERDATA_ + "BACKGROUND_COLOR", null));
        userData.setSubTheme(prefs.getString(PREFS_USERDATA_ + "SUB_THEME", null));
        userData.setStartPage(prefs.getString(PREFS_USERDATA_ + "START_PAGE", null));
        userData.setDevices(prefs.getString(PREFS_USERDATA_ + "DEVICES", null));
        userData.setDeviceIdentifier(prefs.getString(PREFS_USERDATA_ + "DEVICE_IDENTIFIER", null));
        userData.setDeviceFirmware(prefs.getString(PREFS_USERDATA_ + "DEVICE_FIRMWARE", null));
        userData.setDeviceExternalIP(prefs.getString(PREFS_USERDATA_ + "DEVICE_EXTERNAL_IP", null));
        userData.setDeviceISP(prefs.getString(PREFS_USERDATA_ + "DEVICE_ISP", null));
        userData.setDeviceModel(prefs.getString(PREFS_USERDATA_ + "DEVICE_MODEL", null));
        userData.setDeviceThemes(prefs.getString(PREFS_USERDATA_ + "DEVICE_THEMES", null));
        userData.setCustomVideoUrl(prefs.getString(PREFS_USERDATA_ + "CUSTOM_VIDEO_URL", null));
        userData.setVersion(prefs.getString(PREFS_USERDATA_ + "VERSION", null));
        userData.setApiVersion(prefs.getString(PREFS_USERDATA_ + "API_VERSION", null));
        return userData;
    }

    public static boolean isItemsEnabled(Context context, String prefsItemKey) {
        // The caller chooses the key; an unset key reads as false, so a feature is off until user
        // data was saved.
        return getPrefs(context).getBoolean(prefsItemKey, false);
    }

    public static boolean isLibraryEnabledForThisUser(Context context) {
        return isItemsEnabled(context, PREFS_USERDATA_IS_LIB_ENABLED);
    }

    @Nullable
    public static String getPrefsUserDataPackageName(Context context) {
        return getPrefs(context).getString(PREFS_USERDATA_PACKAGE_NAME, null);
    }

    public static long getPrefsUserDataExpirationTime(Context context) {
        return getPrefs(context).getLong(PREFS_USERDATA_EXPIRATION_TIME, -1);
    }

    @Nullable
    public static String getTimeZone(Context context) {
        return getPrefs(context).getString(PREFS_USERDATA_TIMEZONE, null);
    }

    /**
     * The subscriber's time zone (an id such as "Europe/Berlin"): the dates the app shows are in it.
     */
    public static void setAppUserTimezone(@Nullable String timezone) {
        appUserTimezone = timezone;
    }

    @NonNull
    static java.util.TimeZone getAppUserTimeZone() {
        // Null or empty falls back to the device zone; an unknown id gives GMT, as
        // TimeZone.getTimeZone does.
        return appUserTimezone != null && !appUserTimezone.isEmpty() ? java.util.TimeZone.getTimeZone(appUserTimezone) : java.util.TimeZone.getDefault();
    }

    /* ----- Preferences: player */

    public static void savePlayerOpt(Context context, boolean useDefaultPlayer) {
        getPrefs(context).edit().putBoolean(PREFS_PLAYER_OPT, useDefaultPlayer).apply();
    }

    /**
     * True when the user chose the default (Android) player instead of ExoPlayer.
     */
    public static boolean getPlayerOpt(Context context) {
        return getPrefs(context).getBoolean(PREFS_PLAYER_OPT, false);
    }

    public static void saveDefaultAudioLanguage(Context context, @Nullable String language) {
        getPrefs(context).edit().putString(PREFS_DEFAULT_AUDIO_LANGUAGE, language).apply();
    }

    @Nullable
    public static String getDefaultAudioLanguage(Context context) {
        return getPrefs(context).getString(PREFS_DEFAULT_AUDIO_LANGUAGE, null);
    }

    public static void saveDefaultSubtitleLanguage(Context context, @Nullable String language) {
        getPrefs(context).edit().putString(PREFS_DEFAULT_SUBTITLE_LANGUAGE, language).apply();
    }

    @Nullable
    public static String getPrefsUserDefaultSubtitleLanguage(Context context) {
        return getPrefs(context).getString(PREFS_DEFAULT_SUBTITLE_LANGUAGE, null);
    }

    public static void savePrefsUserDefaultSubtitleOff(Context context, boolean off) {
        getPrefs(context).edit().putBoolean(PREFS_USER_DEFAULT_SUBTITLE_OFF, off).apply();
    }

    public static boolean isPrefsUserDefaultSubtitleOff(Context context) {
        // Defaults to true, so subtitles start off until the user changes this.
        return getPrefs(context).getBoolean(PREFS_USER_DEFAULT_SUBTITLE_OFF, true);
    }

    public static void clearTrackDefaultTrackSelection(Context context, TrackType trackType) {
        // Only AUDIO and TEXT keep a saved language; other track types change nothing.
        switch (trackType) {
            case AUDIO:
                saveDefaultAudioLanguage(context, null);
                break;
            case TEXT:
                saveDefaultSubtitleLanguage(context, null);
                break;
            default:
                break;
        }
    }

    /* ----- Preferences: current media */

    public static void saveCurrentChannelSimpleModel(Context context, MediaObject channel) {
        getPrefs(context).edit()
                .putLong(PREFS_CURRENT_CHANNEL_ID, channel.getMediaId())
                .putString(PREFS_CURRENT_CHANNEL_NAME, channel.getName())
                .putBoolean(PREFS_CURRENT_CHANNEL_LOCKED, channel.isLocked())
                .putBoolean(PREFS_CURRENT_CHANNEL_LIVE_REWIND, channel.isLiveRewind())
                .apply();
    }

    /**
     * Reads back what saveCurrentChannelSimpleModel stored; an id of -1 means no channel was saved
     * yet.
     */
    public static Channel.SimpleChannelModel getCurrentChannelSimpleModel(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Channel.SimpleChannelModel model = new Channel.SimpleChannelModel();
        model.setId(prefs.getLong(PREFS_CURRENT_CHANNEL_ID, -1));
        model.setName(prefs.getString(PREFS_CURRENT_CHANNEL_NAME, null));
        model.setLocked(prefs.getBoolean(PREFS_CURRENT_CHANNEL_LOCKED, false));
        model.setLiveRewind(prefs.getBoolean(PREFS_CURRENT_CHANNEL_LIVE_REWIND, false));
        return model;
    }

    public static void saveCurrentTVCategoryID(Context context, @Nullable Category category) {
        // A null category is stored as 0, the same value the getter returns when nothing is saved.
        getPrefs(context).edit().putLong(PREFS_CURRENT_TV_CATEGORY_ID, category != null ? category.getId() : 0).apply();
    }

    public static long getCurrentTVCategoryID(Context context) {
        return getPrefs(context).getLong(PREFS_CURRENT_TV_CATEGORY_ID, 0);
    }

    public static void saveCurrentVodCategory(Context context, long categoryId) {
        getPrefs(context).edit().putLong(PREFS_CURRENT_VOD_CATEGORY, categoryId).apply();
    }

    public static long getCurrentVodCategory(Context context) {
        return getPrefs(context).getLong(PREFS_CURRENT_VOD_CATEGORY, 0);
    }

    public static void saveCurrentVodSearch(Context context, @Nullable String search) {
        getPrefs(context).edit().putString(PREFS_CURRENT_VOD_SEARCH, search).apply();
    }

    @NonNull
    public static String getCurrentVodSearch(Context context) {
        String search = getPrefs(context).getString(PREFS_CURRENT_VOD_SEARCH, null);
        // Never null, so callers can use the result directly as a query.
        return search != null ? search : "";
    }

    public static void savePlayedCatchUpVideo(Context context, CatchupHelper catchupHelper) {
        // Putting a null string removes the key on Android, so the getter then returns null.
        getPrefs(context).edit().putString(PREFS_PLAYED_CATCHUP_VIDEO, catchupHelper != null ? catchupHelper.customSerialize() : null).apply();
    }

    @Nullable
    public static CatchupHelper getPlayedCatchUpVideo(Context context) {
        String serialized = getPrefs(context).getString(PREFS_PLAYED_CATCHUP_VIDEO, null);
        return serialized != null ? CatchupHelper.create(serialized) : null;
    }

    public static void savePlayedCatchUpDate(Context context, @Nullable Date date) {
        // A null date is stored as -1 and read back as null.
        getPrefs(context).edit().putLong(PREFS_PLAYED_CATCHUP_DATE, date != null ? date.getTime() : -1).apply();
    }

    @Nullable
    public static Date getPlayedCatchUpDate(Context context) {
        long time = getPrefs(context).getLong(PREFS_PLAYED_CATCHUP_DATE, -1);
        return time >= 0 ? new Date(time) : null;
    }

    public static void saveCurrentLibRecordId(Context context, @Nullable LibraryRecord record) {
        // A null record is stored as -1, the same sentinel the getter returns when unset.
        getPrefs(context).edit().putLong(PREFS_CURRENT_LIB_RECORD_ID, record != null ? record.getId() : -1).apply();
    }

    public static long getCurrentLibRecordId(Context context) {
        return getPrefs(context).getLong(PREFS_CURRENT_LIB_RECORD_ID, -1);
    }

    public static void saveCurrentLibReadyListPage(Context context, int page) {
        getPrefs(context).edit().putInt(PREFS_CURRENT_LIB_READY_LIST_PAGE, page).apply();
    }

    public static int getCurrentLibReadyListPage(Context context) {
        // The library page and both filter getters use -1 for "never saved".
        return getPrefs(context).getInt(PREFS_CURRENT_LIB_READY_LIST_PAGE, -1);
    }

    public static void saveCurrentLibDateFilter(Context context, int dateFilter) {
        getPrefs(context).edit().putInt(PREFS_CURRENT_LIB_DATE_FILTER, dateFilter).apply();
    }

    public static int getCurrentLibDateFilter(Context context) {
        return getPrefs(context).getInt(PREFS_CURRENT_LIB_DATE_FILTER, -1);
    }

    public static void saveCurrentLibNameFilter(Context context, int nameFilter) {
        getPrefs(context).edit().putInt(PREFS_CURRENT_LIB_NAME_FILTER, nameFilter).apply();
    }

    public static int getCurrentLibNameFilter(Context context) {
        return getPrefs(context).getInt(PREFS_CURRENT_LIB_NAME_FILTER, -1);
    }

    /* ----- Media lists */

    public static boolean isProgrammNameNotEmptyOrNA(@Nullable ProgrammeType programme) {
        if (programme == null) {
            return false;
        }
        String title = programme.getTitle();
        // Blank titles and "N/A" in any case, even with spaces around it, count as not available.
        return title != null && !title.trim().isEmpty() && !NOT_AVAILABLE_PROGRAMME_NAME.equalsIgnoreCase(title.trim());
    }

    @Nullable
    public static Programme getCurrentProgramme(@Nullable List<Programme> programmes) {
        return getCurrentProgrammeForTime(programmes, DateFormatUtils.getCurrentTimeMillis());
    }

    @Nullable
    public static Programme getCurrentProgrammeForTime(@Nullable List<Programme> programmes, long timeMillis) {
        if (programmes == null) {
            return null;
        }
        for (Programme programme : programmes) {
            // Each programme covers a half-open range, start inclusive and stop exclusive, so at
            // 1000 a programme ending at 1000 is skipped and the next one starting at 1000
            // matches; the first match in list order is returned.
            if (programme != null && programme.getStartTime() <= timeMillis && timeMillis < programme.getStopTime()) {
                return programme;
            }
        }
        return null;
    }

    /**
     * Catch-up programmes grouped by the day they start on.
     */
    public static HashMap<Date, ArrayList<CatchupHelper>> formCatchUpMapFormList(@Nullable List<CatchupHelper> catchUps) {
        HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = new HashMap<>();
        if (catchUps == null) {
            return catchUpMap;
        }
        for (CatchupHelper catchupHelper : catchUps) {
            // Entries without a start date are skipped rather than grouped.
            if (catchupHelper.getStartDate() == null) {
                continue;
            }
            // Keys are the date part given by DateFormatUtils, and Date equality uses the
            // millisecond value, so entries from the same day share one list in input order.
            Date day = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            ArrayList<CatchupHelper> dayList = catchUpMap.get(day);
            if (dayList == null) {
                dayList = new ArrayList<>();
                catchUpMap.put(day, dayList);
            }
            dayList.add(catchupHelper);
        }
        return catchUpMap;
    }

    /**
     * Orders the channels First, numbered (Default), Last and renumbers the First ones before the lowest number
     * and the Last ones after the highest, so every channel has its own number.
     */
    public static List<TVChannel> fixFirstLastChannelNumbers(List<TVChannel> channels) {
        List<TVChannel> first = new ArrayList<>();
        List<TVChannel> numbered = new ArrayList<>();
        List<TVChannel> last = new ArrayList<>();
        int minNumber = Integer.MAX_VALUE;
        int maxNumber = Integer.MIN_VALUE;
        // Channels whose order type is neither First nor Last, including a null type, count as
        // numbered and set the range.
        for (TVChannel channel : channels) {
            if (channel.getOrderType() == OrderType.First) {
                first.add(channel);
            } else if (channel.getOrderType() == OrderType.Last) {
                last.add(channel);
            } else {
                numbered.add(channel);
                minNumber = Math.min(minNumber, channel.getChannelNumber());
                maxNumber = Math.max(maxNumber, channel.getChannelNumber());
            }
        }
        // With no numbered channels, these values make First channels end at 0 and Last ones start
        // at 1. For example, two First and one Last become -1, 0 and 1.
        if (numbered.isEmpty()) {
            minNumber = 1;
            maxNumber = 0;
        }
        // First channels count up to just below the lowest number, and Last ones start just above
        // the highest. For example, numbered 5, 7 and 9 with two First and one Last give 3 and 4
        // for First and 10 for Last.
        int number = minNumber - first.size();
        for (TVChannel channel : first) {
            channel.setChannelNumber(number++);
        }
        number = maxNumber + 1;
        for (TVChannel channel : last) {
            channel.setChannelNumber(number++);
        }
        // Numbers are changed in place on the given channel objects; only the list order is new.
        List<TVChannel> result = new ArrayList<>(channels.size());
        result.addAll(first);
        result.addAll(numbered);
        result.addAll(last);
        return result;
    }

    @Nullable
    public static Vod findVod(@Nullable List<? extends Vod> vodList, long vodId) {
        if (vodList == null) {
            return null;
        }
        for (Vod vod : vodList) {
            // The first VOD with the id wins, and null entries are skipped.
            if (vod != null && vod.getId() == vodId) {
                return vod;
            }
        }
        return null;
    }

    public static ArrayList<VodTrailer> createTrailerList(@Nullable List<Vod> vodList) {
        ArrayList<VodTrailer> trailers = new ArrayList<>();
        if (vodList != null) {
            for (Vod vod : vodList) {
                // One trailer per VOD, in the same order; createVodFormTrailerList undoes this.
                trailers.add(new VodTrailer(vod));
            }
        }
        return trailers;
    }

    public static ArrayList<Vod> createVodFormTrailerList(@Nullable List<VodTrailer> trailerList) {
        ArrayList<Vod> vods = new ArrayList<>();
        if (trailerList != null) {
            for (VodTrailer trailer : trailerList) {
                vods.add(trailer.getVod());
            }
        }
        return vods;
    }

    /**
     * The same page with each VOD replaced by its trailer.
     */
    @Nullable
    public static Content<Vod> createTrailerContent(@Nullable Content<Vod> content) {
        // A null content or a null list is returned as it is.
        if (content == null || content.getContent() == null) {
            return content;
        }
        List<Vod> trailers = new ArrayList<Vod>(createTrailerList(content.getContent()));
        // Changes and returns the given object rather than a copy, so any other holder of it sees
        // the trailers too.
        content.setContent(trailers);
        return content;
    }
}
