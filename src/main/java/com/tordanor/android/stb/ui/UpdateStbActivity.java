/*
 * Shows the installed and offered versions and lets the user download the new APK once the storage
 * permission is handled. It then reports progress and offers install when the download ends.
 * Button clicks hand the work to UpdateUtils with this activity as the UpdatePointListener, and
 * its callbacks drive the screen through changeVisibilityState. apkName is read once from the
 * launching intent and passed to both download and install. downloadedSize accumulates progress
 * from the start-download callback onward.
 */
package com.tordanor.android.stb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.UpdateUtils;
import com.tordanor.android.stb.R;

public class UpdateStbActivity extends AppCompatActivity implements UpdateUtils.UpdatePointListener {

    /**
     * Request code matched in onRequestPermissionsResult and in onPermissionGranted; any other
     * code makes onPermissionGranted finish the activity.
     */
    public static final int PERMISSION_STORAGE_REQUEST = 1;

    private ProgressBar progressBarUpdate;
    private TextView textViewProgressUpdate;
    private TextView textViewError;
    private ImageView iconError;
    private Button downloadApp;
    private Button installApp;

    /**
     * Running byte total for the current download; onStartDownloadState resets it, and it is
     * carried through saved instance state.
     */
    private long downloadedSize = 0;

    private String apkName = "";

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_stb);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        apkName = intent.getStringExtra("app_update_apk_name");
        String newVersion = intent.getStringExtra("app_update_apk_version");

        TextView textVersionNow = (TextView) findViewById(R.id.update_text_versions_current);
        textVersionNow.setText(getString(R.string.updater_versions_current, QAUtils.QADataFormer.getExtendedVersionText((AppTordanor) getApplication())));

        TextView textViewVersionNew = (TextView) findViewById(R.id.update_text_versions_new);
        textViewVersionNew.setText(getString(R.string.updater_versions_new, newVersion));

        TextView textViewInstructionsUpdate = (TextView) findViewById(R.id.update_text_instructions);
        textViewInstructionsUpdate.setText(UpdateUtils.formUpdateInstructions(this));

        downloadApp = (Button) findViewById(R.id.update_button_download);
        downloadApp.setOnClickListener(onDownloadClickListener);

        progressBarUpdate = (ProgressBar) findViewById(R.id.update_progressbar);
        progressBarUpdate.setProgress(0);

        textViewProgressUpdate = (TextView) findViewById(R.id.update_progress_text);

        installApp = (Button) findViewById(R.id.update_button_install);
        installApp.setOnClickListener(onInstallClickListener);

        textViewError = (TextView) findViewById(R.id.update_message);
        iconError = (ImageView) findViewById(R.id.update_error_text_icon);

        Button backApp = (Button) findViewById(R.id.update_button_back);
        backApp.setOnClickListener(onBackClickListener);

        // Starts in the ready state, with the download button and 0% progress shown and the
        // install and error views hidden.
        changeVisibilityState(UpdateUtils.UpdateState.AVAILABLE_VERSION_INFO);
    }

    /**
     * Reached after a granted storage request; download and install then proceed, with this
     * activity also acting as the progress listener.
     */
    public void onPermissionGranted(AppTordanor appTordanor, Activity activityUI, int permission) {
        if (permission == PERMISSION_STORAGE_REQUEST) {
            Log.d("Init", " downloadAndInstall ");
            UpdateUtils.downloadAndInstall(appTordanor, activityUI, this, apkName, R.style.StbUpdateDialog);
        } else {
            activityUI.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_REQUEST) {
            // An empty result array, as when the request is interrupted, counts as denial and
            // closes the screen just as a refusal does.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted((AppTordanor) getApplication(), this, requestCode);
            } else {
                finish();
            }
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
            UpdateUtils.downloadAndInstallWithPermission((AppTordanor) getApplication(), UpdateStbActivity.this, UpdateStbActivity.this, apkName, R.style.StbUpdateDialog);
        }
    };

    private View.OnClickListener onInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same apkName as the download; only the END_DOWNLOAD state makes this button
            // visible.
            UpdateUtils.installApk((AppTordanor) getApplication(), UpdateStbActivity.this, apkName, R.style.StbUpdateDialog);
        }
    };

    /**
     * Maps each update state to the views that show. ERROR only reveals the error text and icon,
     * and leaves the download, progress and install views as the previous state set them.
     */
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
            // Unlike the ready state, this does not reset the progress bar value;
            // onStartDownloadState resets only the byte counter, and the next onDownloading call
            // sets the bar.
            case START_DOWNLOAD:
                downloadApp.setVisibility(View.VISIBLE);
                progressBarUpdate.setVisibility(View.VISIBLE);
                textViewProgressUpdate.setVisibility(View.VISIBLE);
                installApp.setVisibility(View.INVISIBLE);
                iconError.setVisibility(View.INVISIBLE);
                textViewError.setVisibility(View.INVISIBLE);
                break;
            // The bar is hidden yet set to 100, while the text switches to the completion message
            // and the install button appears.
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
        // Integer division of the long total by 100 gives bytes per percent, truncated before the
        // float conversion, so a total of 5050 gives 50. Chunks are summed, so after 1000 bytes
        // the progress is round(1000 / 50) = 20, shown on the bar and in the text.
        float percent = availableForDownload / 100;

        downloadedSize += updatePartLen;

        int setProgress = Math.round((float) downloadedSize / percent);
        Log.d("FTP", " setProgress " + setProgress + " downloadedSize " + downloadedSize + " percent " + percent + " updatePartLen " + updatePartLen + " availableForDownload " + availableForDownload);
        progressBarUpdate.setProgress(setProgress);
        textViewProgressUpdate.setText(getString(R.string.updater_downloading_percent, setProgress));
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the byte count is saved; restoring it lets later onDownloading calls continue the
        // sum instead of starting from zero.
        outState.putLong("downloadedSize", downloadedSize);
        super.onSaveInstanceState(outState, outPersistentState);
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
        // The message goes into the error text after the state change has made that view visible.
        textViewError.setText(errorMessage);
    }

}
