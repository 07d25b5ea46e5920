/*
 * Wires a view as a logout button: a click shows a confirmation dialog, and confirming sends the
 * logout request through RequestEngine. Success and failure of that request both end in
 * onLoggedOut. onLoggedOut re-enables the view, removes the subscriber's saved credentials and
 * account data through UtilsCore, and starts the init screen either via the InitStarterable
 * callback or as a fresh task. The view stays disabled between the request and its answer.
 */
package com.tordanor.android.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.qatools.QAUtils;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Logs out from the view it is given: asks, tells the server, forgets the subscriber's credentials and starts the init screen.
 */
public class LogoutUtil {

    /**
     * Lets the caller start the init flow itself instead of the default start of AppTordanor's
     * init activity with a cleared task.
     */
    public interface InitStarterable {
        void startInit();
    }

    /**
     * Both the click target and the busy indicator: it is disabled while the server logout runs
     * and enabled again in onLoggedOut.
     */
    private final View logoutView;
    @Nullable
    private final InitStarterable initStarterable;
    /**
     * Dialog theme resource; 0 means the AlertDialog's default theme is used.
     */
    @StyleRes
    private final int themeDialogId;

    /**
     * Uses no custom dialog theme (0).
     */
    public LogoutUtil(View logoutView, @Nullable InitStarterable initStarterable) {
        this(logoutView, initStarterable, 0);
    }

    public LogoutUtil(View logoutView, @Nullable InitStarterable initStarterable, @StyleRes int themeDialogId) {
        this.logoutView = logoutView;
        this.initStarterable = initStarterable;
        this.themeDialogId = themeDialogId;
        // The constructor installs the click listener itself, replacing any listener already set
        // on the view; the dialog is built from the clicked view's context.
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog(v.getContext());
            }
        });
    }

    private void showLogoutDialog(final Context context) {
        AlertDialog.Builder builder = themeDialogId != 0 ? new AlertDialog.Builder(context, themeDialogId) : new AlertDialog.Builder(context);
        builder.setMessage(R.string.logout_confirm_message);
        builder.setPositiveButton(R.string.logout_confirm_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts so it is not left showing
                // while the view is disabled.
                logout(context);
            }
        });
        builder.setNegativeButton(R.string.logout_confirm_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void logout(final Context context) {
        // Requires the application class to be an AppTordanor, otherwise this cast throws.
        final AppTordanor appTordanor = (AppTordanor) context.getApplicationContext();
        QAUtils.CrashLoggerUtils.log(" Logout: start ");
        // Disabling the view stops a second click from sending another logout while the first is
        // pending.
        logoutView.setEnabled(false);
        RequestEngine.getInstance(appTordanor).logout(new RetrofitMigrationCallback<ResponseBody>() {
            @Nullable
            @Override
            public OnResponseListener getOnResponseListener() {
                return null;
            }

            @Override
            public void success(ResponseBody responseData, Response response) {
                onLoggedOut(context, appTordanor);
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                QAUtils.CrashLoggerUtils.log(" Logout: server logout failed ");
                onLoggedOut(context, appTordanor);
            }
        });
    }

    /**
     * The local cleanup runs on both server outcomes, and the view is enabled again before the
     * init screen replaces it.
     */
    private void onLoggedOut(Context context, AppTordanor appTordanor) {
        logoutView.setEnabled(true);
        // Removes the link code, username, password, security code and all PREFS_USERDATA_ keys;
        // the device serial and MAC stay for the next login.
        UtilsCore.clearSubscriberData(context);
        if (initStarterable != null) {
            initStarterable.startInit();
        } else {
            Intent intent = new Intent(context, appTordanor.getInitActivityClass());
            // NEW_TASK with CLEAR_TASK drops the whole back stack so the user cannot navigate back
            // into logged-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
