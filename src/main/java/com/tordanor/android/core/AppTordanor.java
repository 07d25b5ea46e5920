/*
 * Declares what shared core code needs from its hosting application: the activity class to launch
 * for each screen role, server URL and update path, build and version metadata, feature flags, a
 * certificate stream and an error text colour. Implementations must also provide the upload-state
 * members inherited from AppTordanorDBUploadable.
 */
package com.tordanor.android.core;

import android.app.Activity;
import android.support.annotation.ColorInt;

import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;

import java.io.InputStream;

public interface AppTordanor extends AppTordanorDBUploadable {

    InputStream getCertificate();

    Class<? extends Activity> getErrorActivityClass();

    /**
     * The returned value is a packed ARGB colour, not a resource id.
     */
    @ColorInt
    int getErrorTextColor();

    Class<? extends Activity> getMainActivityClass();

    Class<? extends Activity> getToAActivityClass();

    Class<? extends AnnounceActivity> getAnnouncementActivityClass();

    Class<? extends Activity> getUpdateActivityClass();

    Class<? extends Activity> getInitActivityClass();

    String getApplicationName();

    String getServerUrl();

    String getUpdatePath();

    String getApplicationID();

    String getApplicationVersion();

    String getApplicationBuildBranchName();

    String getApplicationBuildDate();

    int getApplicationVersionCode();

    boolean isLauncher();

    boolean isOnlyForDevFlavour();

    String getProductionBranchName();

    boolean isNoraGo();

    boolean isDebug();

    boolean isUseTMS();

}
