/*
 * Shows a QA text in an alert dialog with one OK button, styled for the TV box.
 */
package com.tordanor.android.stb.qatools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordanor.android.core.qatools.QAClickCounter;
import com.tordanor.android.stb.R;

/**
 * Shows the QA data (server url, device, account) in a dialog of the TV box UI.
 */
public class StbQAShowData implements QAClickCounter.QAShowData {

    @Override
    public void showQAData(Activity activity, String qaData) {
        // A finishing activity gets no dialog, so nothing is shown while it closes.
        if (activity.isFinishing()) {
            return;
        }
        // The OK button only dismisses the dialog, and the text is shown as given.
        new AlertDialog.Builder(activity, R.style.StbUpdateDialog)
                .setMessage(qaData)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
