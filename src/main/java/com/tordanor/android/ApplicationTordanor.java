/*
 * Serves as the Android Application object and as the AppTordanor provider for shared core code,
 * choosing screens and styling by device kind: one branch for phones, and for TV boxes a further
 * split on whether UtilsCore.isSdkMoreThan16 holds. At start-up, onCreate applies the matching
 * theme, sets up the crash logger, records detected device issues, clears stored session redirect
 * URLs, and registers lifecycle and (on some branches) connectivity listeners that feed the QA
 * log. Most other getters return BuildConfig constants, and two flags hold in-memory upload state
 * for channels and catch-ups.
 */
package com.tordanor.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.NetworkUtils;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.MagicDevicesUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.ToAMobActivity;
import com.tordanor.android.mobile.ui.UpdateMobActivity;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.UpdateStbActivity;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.utils.UtilsStb;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.ToAStbActivity;
import com.tordanor.android.stb16.ui.announcement.STB16AnnounceActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;
import com.squareup.leakcanary.RefWatcher;

import java.io.InputStream;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class ApplicationTordanor extends Application implements AppTordanor {

    /**
     * Path segment that getServerUrl appends to the base URL only when isNoraGo is false.
     */
    private static final String WBS = "/wbs";

    private RefWatcher refWatcher;

    /**
     * Both flags live only in memory, so they start as false on each process start and change only
     * through setChannelUploaded and setCatchUpsUploaded.
     */
    private boolean isChannelUploaded;
    private boolean isCatchUpUploaded;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, after the base context is attached and before
        // onCreate, so that classes in secondary dex files can load on older platform versions.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // The theme uses the same three-way device split as the activity getters below, and it is
        // applied before super.onCreate runs.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        if (!isDeviseTVBox) {
            UtilsMobile.refreshTheme(this);
        } else {
            if (UtilsCore.isSdkMoreThan16()) {
                UtilsStb.refreshTheme(this);
            } else {
                UtilsStb16.refreshTheme(this);
            }
        }

        super.onCreate();

        // The crash logger is initialised before the setStringForKey and log calls below, because
        // those calls write into it.
        QAUtils.initCrashLogger(this);
        QAUtils.addLoginDataToKey(this);

        Set<String> issues = UtilsCore.getDevicesIssues(this);
        // This default is recorded when getDevicesIssues returns null or an empty set, so the key
        // is always set. A non-empty set is stored in its toString form, for example [a, b].
        String issuesListAsString = "none found";
        if (issues != null && !issues.isEmpty()) {
            issuesListAsString = issues.toString();
        }

        QAUtils.CrashLoggerUtils.setStringForKey(QAUtils.CrashlyticsCustomKeys.DEVICE_ISSUES, issuesListAsString);

        // issues can still be null at this point, and it is passed on exactly as received.
        MagicDevicesUtils.handleIssues(this, issues);
        clearLatestSessionRedirectUrls();

        // Every activity transition except save-state is written to the crash log as a breadcrumb
        // with the activity's local class name. On resume, the screen is also reported through
        // QAUtils.onNewScreen.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String onCreateStr = "onActivityCreated(Activity activity, Bundle savedInstanceState) = ";
                onCreateStr += activity.getLocalClassName();
                // The class name and the state text are joined with no separator. For
                // MainActivityMobile this gives "...=
                // mobile.ui.main.MainActivityMobilesavedInstanceState is null".
                onCreateStr += savedInstanceState == null ? "savedInstanceState is null" : "savedInstanceState is non null";
                QAUtils.CrashLoggerUtils.log(onCreateStr);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityStarted(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                QAUtils.onNewScreen(activity.getLocalClassName());

                QAUtils.CrashLoggerUtils.log("onActivityResumed(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityPaused(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityStopped(Activity activity) = " + activity.getLocalClassName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                QAUtils.CrashLoggerUtils.log("onActivityDestroyed(Activity activity) = " + activity.getLocalClassName());
            }
        });
        // Connectivity changes are tracked only on non-production branches
        if (!(BuildConfig.BRANCH_NAME.isEmpty() || BuildConfig.BRANCH_NAME.equalsIgnoreCase("master"))) {
            // Registration is skipped when BRANCH_NAME is empty or equals the literal "master" in
            // any letter case. With BRANCH_NAME set to HEAD, the receiver is registered.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The connection type is looked up twice per broadcast: once for the debug log
                    // line and once for QAUtils.
                    Log.d("Crashlytics", intent.getAction() + NetworkUtils.getConnectionType(ApplicationTordanor.this));
                    QAUtils.onConnectionChange(NetworkUtils.getConnectionType(ApplicationTordanor.this));
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    private void clearLatestSessionRedirectUrls() {
        // This is called once per process start from onCreate, so redirect URLs saved in an
        // earlier session are cleared before any activity runs.
        QAUtils.clearSessionUrls(getAppContext());
    }

    public static void watchObject(Context context, Object object) {
    }

    public static void watchObject(Context context, Object object, String objectName) {
    }

    @Override
    public InputStream getCertificate() {
        // Each call opens a new stream over the bundled raw certificate resource, and the caller
        // is responsible for closing it.
        return getApplicationContext().getResources().openRawResource(R.raw.lets_encrypt_x3_cross_signed);
    }

    @Override
    public Class<? extends Activity> getErrorActivityClass() {
        // There are only two variants here: every TV box gets GuestStbActivity whatever its SDK
        // level, and phones get GuestActivity.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        return isDeviseTVBox ? GuestStbActivity.class : GuestActivity.class;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        // TV box with isSdkMoreThan16 gives MainStbActivity, any other TV box gives MainActivity
        // from the stb16 package, and a phone gives MainActivityMobile.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        if (isDeviseTVBox) {
            if (UtilsCore.isSdkMoreThan16()) {
                return MainStbActivity.class;
            } else {
                return MainActivity.class;
            }
        } else {
            return MainActivityMobile.class;
        }
    }

    @Override
    public Class<? extends Activity> getToAActivityClass() {
        // TV boxes get ToAStbActivity regardless of SDK level; phones get ToAMobActivity.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        return isDeviseTVBox ? ToAStbActivity.class : ToAMobActivity.class;
    }

    @Override
    public Class<? extends AnnounceActivity> getAnnouncementActivityClass() {
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        if (isDeviseTVBox) {
            if (UtilsCore.isSdkMoreThan16()) {
                return STBAnnounceActivity.class;
            } else {
                return STB16AnnounceActivity.class;
            }
        } else {
            return MobAnnounceActivity.class;
        }
    }

    @Override
    public Class<? extends Activity> getUpdateActivityClass() {
        // As with the error activity, the only split is TV box versus phone, with no SDK check.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        return isDeviseTVBox ? UpdateStbActivity.class : UpdateMobActivity.class;
    }

    @Override
    public Class<? extends Activity> getInitActivityClass() {
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        if (isDeviseTVBox) {
            if (UtilsCore.isSdkMoreThan16()) {
                return InitStbActivity.class;
            } else {
                return InitStb16Activity.class;
            }
        } else {
            return InitMobileActivity.class;
        }
    }

    @Override
    public String getApplicationName() {
        // labelRes is 0 when the manifest label is a literal string, and in that case
        // nonLocalizedLabel holds it. Otherwise the label resource is resolved for the current
        // locale.
        ApplicationInfo aInfo = getAppContext().getApplicationInfo();
        int stringId = aInfo.labelRes;
        String appName = stringId == 0 ? aInfo.nonLocalizedLabel.toString() : getAppContext().getString(stringId);
        return appName;
    }

    @Override
    public String getServerUrl() {
        // A system property tordanor.server.url, when set, overrides the built-in base URL. The
        // result always ends with a slash: base X gives X/ when isNoraGo is true and X/wbs/ when
        // it is false.
        return System.getProperty("tordanor.server.url", BuildConfig.SERVER_URL) + (isNoraGo() ? "" : WBS) + "/";
    }

    @Override
    public String getUpdatePath() {
        // This and the getters down to isUseTMS pass BuildConfig constants through unchanged, and
        // the Boolean fields are auto-unboxed to boolean.
        return BuildConfig.UPDATE_PATH;
    }

    @Override
    public String getApplicationID() {
        return BuildConfig.APPLICATION_ID;
    }

    @Override
    public String getApplicationVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getApplicationBuildBranchName() {
        return BuildConfig.BRANCH_NAME;
    }

    @Override
    public String getApplicationBuildDate() {
        return BuildConfig.BUILD_DATE_;
    }

    @Override
    public int getApplicationVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public boolean isLauncher() {
        return BuildConfig.STB_LAUNCHER;
    }

    @Override
    public boolean isOnlyForDevFlavour() {
        return BuildConfig.FLAVOUR_ONLY_FOR_DEV;
    }

    @Override
    public String getProductionBranchName() {
        return BuildConfig.PRODUCTION_BRANCH_NAME;
    }

    @Override
    public boolean isNoraGo() {
        return BuildConfig.NORA_GO;
    }

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public boolean isUseTMS() {
        return BuildConfig.UPDATE_USE_TMS;
    }

    @Override
    public int getErrorTextColor() {
        // TV boxes use the highlighted text colour from their UI utilities. Phones read a colour
        // resource, using Context.getColor from API 23 (M) onward and Resources.getColor below
        // that.
        boolean isDeviseTVBox = UtilsCore.isDeviseTVBox(this);
        if (isDeviseTVBox) {
            boolean isSdkMoreThan16 = UtilsCore.isSdkMoreThan16();
            if (isSdkMoreThan16) {
                return UtilsStb.getHighlightedTextColor(this);
            } else {
                return UtilsStb16.getHighlightedTextColor(this);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getColor(R.color.error_message_text_color);
            } else {
                return getResources().getColor(R.color.error_message_text_color);
            }
        }
    }

    @Override
    public boolean isChannelsUploaded() {
        return isChannelUploaded;
    }

    @Override
    public void setChannelUploaded(boolean channelUploaded) {
        isChannelUploaded = channelUploaded;
    }

    @Override
    public boolean isCatchUpsUploaded() {
        return isCatchUpUploaded;
    }

    @Override
    public void setCatchUpsUploaded(boolean catchUpUploaded) {
        isCatchUpUploaded = catchUpUploaded;
    }

    @Override
    public void sendBroadcast(String intentFilterAction, String intentStringBroadcastExtra, @Nullable Bundle intentAdditionalBroadcastData) {
        // The string extra is always set, but the bundle extra is added only when it is non-null,
        // so receivers must allow it to be absent. The final call goes to the inherited
        // sendBroadcast(Intent), not to this overload.
        Intent intent = new Intent(intentFilterAction);
        intent.putExtra("BROADCAST_INTENT_STRING_EXTRA_KEY", intentStringBroadcastExtra);

        if (intentAdditionalBroadcastData != null) {
            intent.putExtra("BROADCAST_INTENT_BUNDLE_EXTRA_KEY", intentAdditionalBroadcastData);
        }

        sendBroadcast(intent);
    }

    @Override
    public Context getAppContext() {
        // Returns the application context, so callers never receive an activity context through
        // this method.
        return getApplicationContext();
    }
}
