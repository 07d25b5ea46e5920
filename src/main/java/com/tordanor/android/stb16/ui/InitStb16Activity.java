/*
 * Startup screen that switches to immersive full screen, draws the logo and then either checks for
 * an app update (when the app does not use TMS) or goes straight to login. UpdateUtils reports
 * back through the VersionListener callbacks, and every path except showing the update dialog ends
 * in doLogin. doLogin chooses between a login with credentials or a link code taken from intent
 * extras and a default login when those extras are absent.
 */
package com.tordanor.android.stb16.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.ApkOutput;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UpdateUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

public class InitStb16Activity extends AppCompatActivity implements UpdateUtils.VersionListener {
    /**
     * Boolean intent extra that switches an explicit login to the serial-number-regenerate
     * variant.
     */
    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenDecorView();
        setContentView(R.layout.activity_init_stb16);
        Log.d("Init", "InitStb16Activity onCreate");
        ImageView imageView = findViewById(R.id.init_logo);
        ImageView imageViewIconFromServer = findViewById(R.id.init_icon_from_server);
        AppPainter.refreshInitLogo(this, imageView, imageViewIconFromServer, R.drawable.ic_appicon);

        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this) + " Size " + UtilsCore.getScreenSize(this));
        // With TMS in use the update check is skipped entirely.
        if (!((AppTordanor) getApplication()).isUseTMS()) {
            checkNewVersion();
        } else {
            doLogin();
        }
    }

    private void checkNewVersion() {
        // Results come back through onAvailableVersionInfoState, onIgnore or onError.
        UpdateUtils.checkNewVersion((AppTordanor) getApplication(), this, this, this, R.style.Stb16UpdateDialog);
    }

    private void doLogin() {
        // && binds tighter than ||, so this needs extras plus either both user and password keys
        // or a link code key; e.g. only a link code present takes this branch with usr and psw
        // null.
        if (getIntent().getExtras() != null
                && (getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR") && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW") || getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_LINK_CODE"))) {

            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            // Provider identifier is optional and is null when the extra is absent.
            String providerId = getIntent().getStringExtra("KEY_ENTERED_PROVIDER_IDENTIFIER");

            // Defaults to false, giving the plain login when the flag was not passed.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra(KEY_IS_SERIAL_NUMBER_GENERATE, false);
            if (isSerialNumberGenerate) {
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(linkCode, usr, psw, providerId);
            } else {
                new LogInUtil((AppTordanor) getApplication(), this).login(linkCode, usr, psw, providerId);
            }
        } else {
            // No credential extras, which includes every launch through startInit, falls back to
            // this default login.
            new LogInUtil((AppTordanor) getApplication(), this).logIn(true);
        }

    }

    @SuppressLint("InlinedApi")
    private void setFullScreenDecorView() {
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // briefly before they hide again.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitStb16Activity onStart");
    }

    /**
     * Starts a fresh instance with no extras, so its doLogin takes the default logIn(true) branch
     * after any update check.
     */
    public static void startInit(Context context) {
        Intent startInitActivity = new Intent(context, InitStb16Activity.class);
        context.startActivity(startInitActivity);
    }

    @Override
    public void onAvailableVersionInfoState(ApkOutput apkOutput, @StyleRes int themeDialogId) {
        // Only a strictly higher server version code shows the update dialog; e.g. server 12
        // against installed 12 goes straight to login.
        if (apkOutput.getApkInfo().getVersionCode() > ((AppTordanor) getApplication()).getApplicationVersionCode()) {
            UpdateUtils.showUpdateDialog((AppTordanor) getApplication(), this, this, apkOutput.getPath(), apkOutput.getApkInfo().getVersionName(), themeDialogId);
        } else {
            doLogin();
        }
    }


    @Override
    public void onIgnore() {
        doLogin();
    }

    @Override
    public void onError(String errorText) {
        // No dialog is shown while the activity is finishing, so in that case this path does not
        // reach doLogin; otherwise OK dismisses the dialog and continues to login.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Stb16UpdateDialog);
            builder.setTitle(errorText);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doLogin();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
