/*
 * Shows the start logo, prepares the database, then either runs the version check or, when the
 * application uses TMS, logs in at once. The version check answers through the VersionListener
 * methods. A newer version code opens the update dialog, while an equal or older one, an ignored
 * update or a confirmed error dialog each lead to doLogin. doLogin picks the login call from the
 * intent extras, so the same screen serves both a plain start and a start that carries credentials
 * typed on the guest screen.
 */
package com.tordanor.android.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.ApkOutput;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UpdateUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

/**
 * Splash screen of the phone UI: prepares the data base, checks for a new version (unless updates come through TMS)
 * and logs in, with the credentials typed on the guest screen when it was started from there.
 */
public class InitMobileActivity extends FundActivity implements UpdateUtils.VersionListener {
    /**
     * Boolean intent extra read by doLogin; when it is true and credentials are present, login
     * goes through loginWithSerialNumberRegenerate.
     */
    public static final String KEY_IS_SERIAL_NUMBER_GENERATE = "KEY_IS_SERIAL_NUMBER_GENERATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both images sit centred in one FrameLayout, the second drawn over the first, and
        // refreshInitLogo receives both of them.
        FrameLayout root = new FrameLayout(this);
        ImageView imageViewIcon = new ImageView(this);
        ImageView imageViewIconFromServer = new ImageView(this);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(imageViewIcon, iconParams);
        // Copies iconParams so that each image gets its own LayoutParams object instead of sharing
        // one.
        root.addView(imageViewIconFromServer, new FrameLayout.LayoutParams(iconParams));
        setContentView(root);

        QAUtils.CrashLoggerUtils.log(" Picture: refreshInitLogo start ");
        AppPainter.refreshInitLogo(this, imageViewIcon, imageViewIconFromServer, R.drawable.ic_appicon_color);
        QAUtils.CrashLoggerUtils.log(" Picture: refreshInitLogo end ");

        Log.d("Init", "InitMobileActivity onCreate");
        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(this) + " Size " + UtilsCore.getScreenSize(this));

        QAUtils.CrashLoggerUtils.log(" DBHelper: start ");
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        // The database is prepared before the version check or login below starts.
        dbHelper.prepare();
        QAUtils.CrashLoggerUtils.log(" DBHelper: end ");

        if (!((AppTordanor) getApplication()).isUseTMS()) {
            QAUtils.CrashLoggerUtils.log(" CheckNewVersion: check new version start ");
            // This activity implements UpdateUtils.VersionListener, and the login flow continues
            // from its callback methods further down.
            UpdateUtils.checkNewVersion((AppTordanor) getApplication(), this, this, this, R.style.LoginDialog);
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: do login start ");
            doLogin();
        }
    }

    private void doLogin() {
        Bundle extras = getIntent().getExtras();
        // The credential path needs both the user and password keys, or the link code key. For
        // example, extras holding only the user key fall through to serial-and-MAC login. With
        // only a link code, usr and psw come back null from getStringExtra.
        if (extras != null
                && ((extras.containsKey("KEY_ENTERED_AUTH_USR") && extras.containsKey("KEY_ENTERED_AUTH_PSW"))
                || extras.containsKey("KEY_ENTERED_AUTH_LINK_CODE"))) {
            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            String providerIdentifier = getIntent().getStringExtra("KEY_ENTERED_PROVIDER_IDENTIFIER");
            // Defaults to false when the extra is absent.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra(KEY_IS_SERIAL_NUMBER_GENERATE, false);

            if (isSerialNumberGenerate) {
                QAUtils.CrashLoggerUtils.log(" Login: loginWithSerialNumberRegenerate ");
                new LogInUtil((AppTordanor) getApplication(), this).loginWithSerialNumberRegenerate(linkCode, usr, psw, providerIdentifier);
            } else {
                QAUtils.CrashLoggerUtils.log(" Login: login with password ");
                new LogInUtil((AppTordanor) getApplication(), this).login(linkCode, usr, psw, providerIdentifier);
            }
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: login with Serial and MAC ");
            // Used when there are no extras or no usable credential keys.
            new LogInUtil((AppTordanor) getApplication(), this).logIn(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitMobileActivity onStart");
    }

    /**
     * The intent carries no extras, so this start always ends in the serial-and-MAC login.
     */
    public static void startInit(Context context) {
        QAUtils.CrashLoggerUtils.log(" Login: startInit ");
        Intent intent = new Intent(context, InitMobileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSplash() {
        return true;
    }

    @Override
    public void onAvailableVersionInfoState(ApkOutput apkOutput, @StyleRes int themeDialogId) {
        // Strictly greater: an equal version code counts as up to date and goes straight to login.
        if (apkOutput.getApkInfo().getVersionCode() > ((AppTordanor) getApplication()).getApplicationVersionCode()) {
            QAUtils.CrashLoggerUtils.log(" Login: onAvailableVersionInfoState update through update utils ");
            UpdateUtils.showUpdateDialog((AppTordanor) getApplication(), this, this,
                    apkOutput.getPath(), apkOutput.getApkInfo().getVersionName(), themeDialogId);
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: login after check new version ");
            doLogin();
        }
    }

    @Override
    public void onIgnore() {
        QAUtils.CrashLoggerUtils.log(" Login: login after ignore new version ");
        doLogin();
    }

    @Override
    public void onError(String errorText) {
        QAUtils.CrashLoggerUtils.log(" Login: version check onError " + errorText);

        // When the activity is finishing, no dialog is shown and doLogin is not called from here.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LoginDialog);
            builder.setTitle(errorText);
            // Not cancelable, so the back key cannot close the dialog; pressing OK is the only way
            // on to doLogin.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doLogin();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: version check onError - finishing initActivity ");
        }
    }
}
