package com.tordanor.android.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.UpdateUtils;
import com.tordanor.android.mobile.R;

/**
 * Update screen of the phone UI: shows the current and the new version, downloads the new apk and installs it.
 */
public class UpdateMobActivity extends FundActivity implements UpdateUtils.UpdatePointListener {

    public static final int PERMISSION_STORAGE_REQUEST = 1;

    private ProgressBar progressBarUpdate;
    private TextView textViewProgressUpdate;
    private TextView textViewError;
    private ImageView iconError;
    private Button downloadApp;
    private Button installApp;

    private long downloadedSize = 0;

    private String apkName = "";

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);

        Intent intent = getIntent();
        apkName = intent.getStringExtra("app_update_apk_name");
        String newVersion = intent.getStringExtra("app_update_apk_version");

        TextView textVersionNow = addText(content);
        textVersionNow.setText(getString(R.string.updater_versions_current, QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getApplication())));

        TextView textViewVersionNew = addText(content);
        textViewVersionNew.setText(getString(R.string.updater_versions_new, newVersion));

        TextView textViewInstructionsUpdate = addText(content);
        textViewInstructionsUpdate.setText(UpdateUtils.formUpdateInstructions(this));

        progressBarUpdate = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBarUpdate.setMax(100);
        progressBarUpdate.setProgress(0);
        content.addView(progressBarUpdate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textViewProgressUpdate = addText(content);

        LinearLayout errorLayout = new LinearLayout(this);
        errorLayout.setOrientation(LinearLayout.HORIZONTAL);
        errorLayout.setGravity(Gravity.CENTER_VERTICAL);
        iconError = new ImageView(this);
        iconError.setImageResource(android.R.drawable.ic_dialog_alert);
        errorLayout.addView(iconError);
        textViewError = new TextView(this);
        errorLayout.addView(textViewError);
        content.addView(errorLayout);

        downloadApp = addButton(content, R.string.stb_update_download);
        downloadApp.setOnClickListener(onDownloadClickListener);

        installApp = addButton(content, R.string.stb_update_install);
        installApp.setOnClickListener(onInstallClickListener);

        Button backApp = addButton(content, R.string.stb_update_back);
        backApp.setOnClickListener(onBackClickListener);

        changeVisibilityState(UpdateUtils.UpdateState.AVAILABLE_VERSION_INFO);
    }

    private TextView addText(LinearLayout content) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private Button addButton(LinearLayout content, int text) {
        Button button = new Button(this);
        button.setText(text);
        content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public boolean isSplash() {
        return true;
    }

    public void onPermissionGranted(AppTordanor appTordanor, Activity activityUI, int permission) {
        if (permission == PERMISSION_STORAGE_REQUEST) {
            Log.d("Init", " downloadAndInstall ");
            UpdateUtils.downloadAndInstall(appTordanor, activityUI, this, apkName, R.style.LoginDialog);
        } else {
            activityUI.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_REQUEST) {
            onPermissionGranted((AppTordanor) getApplication(), this, requestCode);
        }
    }

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateUtils.downloadAndInstallWithPermission((AppTordanor) getApplication(), UpdateMobActivity.this, UpdateMobActivity.this, apkName, R.style.LoginDialog);
        }
    };

    private View.OnClickListener onInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpdateUtils.installApk((AppTordanor) getApplication(), UpdateMobActivity.this, apkName, R.style.LoginDialog);
        }
    };

    private void changeVisibilityState(UpdateUtils.UpdateState state) {
        switch (state) {
            case AVAILABLE_VERSION_INFO:
                downloadApp.setVisibility(View.VISIBLE);
                progressBarUpdate.setVisibility(View.VISIBLE);
                textViewProgressUpdate.setVisibility(View.VISIBLE);
                progressBarUpdate.setProgress(0);
                textViewProgressUpdate.setText(R.string.updater_ready_for_download);
                installApp.setVisibility(View.INVISIBLE);
                iconError.setVisibility(View.INVISIBLE);
                textViewError.setVisibility(View.INVISIBLE);
                break;
            case START_DOWNLOAD:
                downloadApp.setVisibility(View.VISIBLE);
                progressBarUpdate.setVisibility(View.VISIBLE);
                textViewProgressUpdate.setVisibility(View.VISIBLE);
                installApp.setVisibility(View.INVISIBLE);
                iconError.setVisibility(View.INVISIBLE);
                textViewError.setVisibility(View.INVISIBLE);
                break;
            case END_DOWNLOAD:
                downloadApp.setVisibility(View.VISIBLE);
                progressBarUpdate.setVisibility(View.INVISIBLE);
                progressBarUpdate.setProgress(100);
                textViewProgressUpdate.setText(R.string.updater_download_complete);
                installApp.setVisibility(View.VISIBLE);
                iconError.setVisibility(View.INVISIBLE);
                textViewError.setVisibility(View.INVISIBLE);
                break;
            case ERROR:
                textViewError.setVisibility(View.VISIBLE);
                iconError.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onStartDownloadState() {
        downloadedSize = 0;
        changeVisibilityState(UpdateUtils.UpdateState.START_DOWNLOAD);
    }

    @Override
    public void onDownloading(long updatePartLen, long availableForDownload) {
        float percent = availableForDownload / 100;
        downloadedSize += updatePartLen;
        int setProgress = Math.round((float) downloadedSize / percent);
        progressBarUpdate.setProgress(setProgress);
        textViewProgressUpdate.setText(getString(R.string.updater_downloading_percent, setProgress));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("downloadedSize", downloadedSize);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        downloadedSize = savedInstanceState.getLong("downloadedSize");
    }

    @Override
    public void onEndDownloadState() {
        changeVisibilityState(UpdateUtils.UpdateState.END_DOWNLOAD);
    }

    @Override
    public void onError(String errorMessage) {
        changeVisibilityState(UpdateUtils.UpdateState.ERROR);
        textViewError.setText(errorMessage);
    }
}
