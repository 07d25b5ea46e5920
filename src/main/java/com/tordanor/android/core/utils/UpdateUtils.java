/*
 * Handles the app's self-update over HTTP with a shared OkHttpClient. checkNewVersion fetches
 * output.json from the update URL, parses an ApkOutput array and hands the first entry to a
 * VersionListener. showUpdateDialog lets the user open the update activity or ignore the update.
 * downloadAndInstallWithPermission asks for storage permission where needed, then
 * downloadAndInstall streams the apk to a local file and reports progress. installApk hands that
 * file to the package installer. OkHttp callbacks run off the main thread, so every listener call
 * from them is posted to mainHandler.
 */
package com.tordanor.android.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.ApkOutput;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's own update: the build's output.json and apk under {server}/update/{update path}/, downloaded and installed.
 */
public class UpdateUtils {

    private static final String TAG = "UpdateUtils";
    private static final String UPDATE_DIR = "update/";
    private static final String OUTPUT_JSON = "output.json";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it, and nothing here restarts the download after a grant.
     */
    private static final int PERMISSION_STORAGE_REQUEST = 1;
    /**
     * Bytes per read from the response stream, which also caps the size of each progress chunk.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 8192;

    /**
     * One client for both the version check and the download, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp delivers enqueue callbacks on its own threads; posting through this handler keeps
     * listener calls and dialogs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Its methods are called on the main thread: the first two after a successful check or a
     * dialog choice, onError after any failed check.
     */
    public interface VersionListener {
        void onAvailableVersionInfoState(ApkOutput apkOutput, @StyleRes int themeDialogId);

        void onIgnore();

        void onError(String errorText);
    }

    /**
     * onStartDownloadState is called synchronously on the caller's thread before the request; the
     * other three are posted to the main thread.
     */
    public interface UpdatePointListener {
        void onStartDownloadState();

        /**
         * The first argument is the size of one chunk, not the running total, so the listener must
         * add them up; the second is the body's content length, which is -1 when the server does
         * not send it.
         */
        void onDownloading(long updatePartLen, long availableForDownload);

        void onEndDownloadState();

        void onError(String errorMessage);
    }

    public enum UpdateState {
        AVAILABLE_VERSION_INFO, START_DOWNLOAD, END_DOWNLOAD, ERROR
    }

    private static String getUpdateUrl(AppTordanor appTordanor) {
        return appTordanor.getServerUrl() + UPDATE_DIR + appTordanor.getUpdatePath() + "/";
    }

    /**
     * Prefers the app's external Downloads dir and falls back to the cache dir when external
     * storage is unavailable. Only the last path segment of the apk name is kept, so
     * "builds/app.apk" becomes "app.apk". downloadAndInstall and installApk both call this, which
     * is how they agree on the file.
     */
    private static File getApkFile(Context context, String apkName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, new File(apkName).getName());
    }

    /**
     * Asks the update server which apk it holds; the listener decides from its version.
     */
    public static void checkNewVersion(AppTordanor appTordanor, final Context context, final VersionListener versionListener,
                                       final Activity activity, @StyleRes final int themeDialogId) {
        Request request = new Request.Builder().url(getUpdateUrl(appTordanor) + OUTPUT_JSON).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "checkNewVersion", e);
                postError(activity.getString(R.string.updater_check_version_error));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early returns.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        postError(activity.getString(R.string.updater_check_version_error));
                        return;
                    }
                    // Only the first entry of the array is used; an empty array or a first entry
                    // lacking apk info or a path is reported as a check error.
                    ApkOutput[] outputs = new ObjectMapper().readValue(body.string(), ApkOutput[].class);
                    if (outputs.length == 0 || outputs[0].getApkInfo() == null || outputs[0].getPath() == null) {
                        postError(activity.getString(R.string.updater_check_version_error));
                        return;
                    }
                    final ApkOutput apkOutput = outputs[0];
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            versionListener.onAvailableVersionInfoState(apkOutput, themeDialogId);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "checkNewVersion", e);
                    postError(activity.getString(R.string.updater_check_version_error));
                }
            }

            // Logs the error text to the crash log and delivers it to the listener on the main
            // thread.
            private void postError(final String errorText) {
                QAUtils.CrashLoggerUtils.log(" Update: " + errorText);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        versionListener.onError(errorText);
                    }
                });
            }
        });
    }

    public static void showUpdateDialog(final AppTordanor appTordanor, final VersionListener versionListener, final Activity activity,
                                        final String apkName, final String versionName, @StyleRes int themeDialogId) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeDialogId);
        builder.setTitle(activity.getString(R.string.updater_new_version_available, versionName));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.updater_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The update activity receives the apk name and version as extras, and the current
                // activity is finished so it is not left behind the update screen.
                Intent intent = new Intent(activity, appTordanor.getUpdateActivityClass());
                intent.putExtra("app_update_apk_name", apkName);
                intent.putExtra("app_update_apk_version", versionName);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.updater_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ignoring only dismisses and notifies the listener; no state is stored here.
                versionListener.onIgnore();
            }
        });
        builder.create().show();
    }

    public static String formUpdateInstructions(Context context) {
        return context.getString(R.string.updater_instructions);
    }

    public static void downloadAndInstallWithPermission(AppTordanor appTordanor, Activity activity, UpdatePointListener updatePointListener,
                                                        String apkName, @StyleRes int themeDialogId) {
        // Runtime storage permission is asked only on API 23 to 28. Below 23 it is granted at
        // install time, and from Q on it is not requested at all. When the request is made, the
        // download does not start here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST);
        } else {
            downloadAndInstall(appTordanor, activity, updatePointListener, apkName, themeDialogId);
        }
    }

    /**
     * Downloads the apk, reporting the progress, and starts its installation.
     */
    public static void downloadAndInstall(final AppTordanor appTordanor, final Activity activity, final UpdatePointListener updatePointListener,
                                          final String apkName, @StyleRes final int themeDialogId) {
        // Called before the request is queued, on the caller's thread, so the UI can switch to its
        // download state at once.
        updatePointListener.onStartDownloadState();
        final File apkFile = getApkFile(activity, apkName);
        // The full apk name, including any directories, is appended to the update URL, while the
        // local file keeps only its last segment.
        Request request = new Request.Builder().url(getUpdateUrl(appTordanor) + apkName).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "downloadAndInstall", e);
                postError(activity.getString(R.string.updater_download_error));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        postError(activity.getString(R.string.updater_download_error));
                        return;
                    }
                    // May be -1 for a chunked or unsized response; it is passed to the listener
                    // unchanged.
                    final long availableForDownload = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                        byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            // Each read posts its own size. A 20000-byte body may, for example,
                            // arrive as 8192, 8192 and 3616, though reads can be shorter than the
                            // buffer.
                            final long partLen = read;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updatePointListener.onDownloading(partLen, availableForDownload);
                                }
                            });
                        }
                    }
                    // Posted after all progress posts, and the handler runs them in order, so the
                    // end state follows the last chunk; installApk runs on the main thread because
                    // it starts an activity and may show a dialog.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePointListener.onEndDownloadState();
                            installApk(appTordanor, activity, apkName, themeDialogId);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "downloadAndInstall", e);
                    postError(activity.getString(R.string.updater_download_error));
                }
            }

            // Logs the message to the crash log and delivers it to the listener on the main
            // thread.
            private void postError(final String errorMessage) {
                QAUtils.CrashLoggerUtils.log(" Update: " + errorMessage);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePointListener.onError(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Starts the system installer for the downloaded file, or shows the install error dialog when
     * the file is missing, cannot be exposed, or no activity handles the intent.
     */
    public static void installApk(AppTordanor appTordanor, Activity activity, String apkName, @StyleRes int themeDialogId) {
        File apkFile = getApkFile(activity, apkName);
        if (!apkFile.exists()) {
            showInstallError(activity, themeDialogId);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                apkUri = FileProvider.getUriForFile(activity, appTordanor.getAppContext().getPackageName() + ".fileprovider", apkFile);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "installApk", e);
                showInstallError(activity, themeDialogId);
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, APK_MIME_TYPE);
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "installApk", e);
            showInstallError(activity, themeDialogId);
        }
    }

    /**
     * A single OK button that only dismisses the dialog; nothing is retried.
     */
    private static void showInstallError(Activity activity, @StyleRes int themeDialogId) {
        new AlertDialog.Builder(activity, themeDialogId)
                .setTitle(R.string.updater_install_error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
