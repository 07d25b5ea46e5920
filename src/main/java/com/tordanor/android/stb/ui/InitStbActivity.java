/*
 * Acts as the launch screen: it shows the start logo and prepares the database singleton, then
 * either checks for a newer build or goes straight to login. When the application reports TMS use,
 * the version check is skipped. Otherwise this activity is handed to UpdateUtils as the
 * VersionListener, and each of its three callbacks ends in either an update dialog or doLogin.
 * doLogin picks one of three LogInUtil calls from the intent extras, so the extras set by the
 * starter decide how sign-in happens.
 */
package com.tordanor.android.stb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.widget.ImageView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.ApkOutput;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UpdateUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

public class InitStbActivity extends FundStbActivity implements UpdateUtils.VersionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init_stb);

        ImageView imageViewIcon = (ImageView) findViewById(R.id.init_icon);
        ImageView imageViewIconFromServer = (ImageView) findViewById(R.id.init_icon_from_server);

        QAUtils.CrashLoggerUtils.log(" Picture: refreshInitLogo start ");
        AppPainter.refreshInitLogo(InitStbActivity.this, imageViewIcon, imageViewIconFromServer, R.drawable.ic_appicon_color);
        QAUtils.CrashLoggerUtils.log(" Picture: refreshInitLogo end ");

        Log.d("Init", "InitStbActivity onCreate");

        Log.i("SCREEN ", " Density - " + UtilsCore.getDensityName(InitStbActivity.this) + " Size " + UtilsCore.getScreenSize(InitStbActivity.this));

        QAUtils.CrashLoggerUtils.log(" DBHelper: start ");
        // The database is prepared before the branch below, so it is set up ahead of any
        // version-check or login work started from this method.
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        dbHelper.prepare();
        QAUtils.CrashLoggerUtils.log(" DBHelper: end ");

        // With TMS in use no version check happens and login starts at once; otherwise login waits
        // for one of the VersionListener callbacks below.
        if (!((AppTordanor) getApplication()).isUseTMS()) {
            QAUtils.CrashLoggerUtils.log(" CheckNewVersion: check new version start ");
            // This activity is passed both as the UI and as the VersionListener whose callbacks
            // continue to login.
            UpdateUtils.checkNewVersion((AppTordanor) getApplication(), InitStbActivity.this, this, InitStbActivity.this, R.style.StbUpdateDialog);
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: do login start ");
            doLogin();
        }
    }

    private void doLogin() {
        // Credentials count as present when both the user and password keys exist, or when the
        // link-code key exists alone; extras holding only one of user or password fall through to
        // the fallback login. getStringExtra yields null for absent keys, so a link-code-only
        // intent passes null usr and psw on.
        if (getIntent().getExtras() != null &&
                ((getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_USR")
                        && getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_PSW")) ||
                        getIntent().getExtras().containsKey("KEY_ENTERED_AUTH_LINK_CODE"))) {
            String usr = getIntent().getStringExtra("KEY_ENTERED_AUTH_USR");
            String psw = getIntent().getStringExtra("KEY_ENTERED_AUTH_PSW");
            String linkCode = getIntent().getStringExtra("KEY_ENTERED_AUTH_LINK_CODE");
            String providerIdentifier = getIntent().getStringExtra("KEY_ENTERED_PROVIDER_IDENTIFIER");
            // The flag defaults to false, so without it the plain password login is used.
            boolean isSerialNumberGenerate = getIntent().getBooleanExtra("KEY_IS_SERIAL_NUMBER_GENERATE", false);

            if (isSerialNumberGenerate) {
                QAUtils.CrashLoggerUtils.log(" Login: loginWithSerialNumberRegenerate ");
                new LogInUtil((AppTordanor) getApplication(), InitStbActivity.this).loginWithSerialNumberRegenerate(linkCode, usr, psw, providerIdentifier);
            } else {
                QAUtils.CrashLoggerUtils.log(" Login: login with password ");
                new LogInUtil((AppTordanor) getApplication(), InitStbActivity.this).login(linkCode, usr, psw, providerIdentifier);
            }
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: login with Serial and MAC ");
            // With no usable extras, as with an intent built by startInit, logIn(true) runs, which
            // is the path logged as serial-and-MAC login.
            new LogInUtil((AppTordanor) getApplication(), InitStbActivity.this).logIn(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Init", "InitStbActivity onStart");
    }

    /**
     * Starts the activity with no extras, so any later doLogin takes the fallback branch.
     */
    public static void startInit(Context context) {
        QAUtils.CrashLoggerUtils.log(" Login: startInit ");
        Intent intent = new Intent(context, InitStbActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isSplash() {
        return true;
    }

    @Override
    public void onAvailableVersionInfoState(ApkOutput apkOutput, @StyleRes int themeDialogId) {
        // An update is offered only for a strictly greater version code: a server version of 42
        // against an installed 41 shows the dialog, while 41 or lower goes on to login.
        if (apkOutput.getApkInfo().getVersionCode() > ((AppTordanor) getApplication()).getApplicationVersionCode()) {
            QAUtils.CrashLoggerUtils.log(" Login: onAvailableVersionInfoState update through update utils ");
            UpdateUtils.showUpdateDialog((AppTordanor) getApplication(), this, InitStbActivity.this,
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

        // A finishing activity gets no dialog, and since doLogin is reached here only from the OK
        // button, it gets no login either.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(InitStbActivity.this, R.style.StbUpdateDialog);
            builder.setTitle(errorText);
            // The dialog is not cancelable, so the OK button is the only way out, and that button
            // continues to login despite the failed check.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doLogin();
                }
            });

            QAUtils.CrashLoggerUtils.log(" Login: version check onError - show dialog ");
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            QAUtils.CrashLoggerUtils.log(" Login: Login: version check onError - finishing initActivity ");
        }
    }

}
