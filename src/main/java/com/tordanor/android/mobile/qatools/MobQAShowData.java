package com.tordanor.android.mobile.qatools;

import android.app.Activity;
import android.app.AlertDialog;

import com.tordanor.android.core.qatools.QAClickCounter;
import com.tordanor.android.mobile.R;

/**
 * Shows the QA data on the phone: a dialog over the guest screen.
 */
public class MobQAShowData implements QAClickCounter.QAShowData {

    @Override
    public void showQAData(Activity activity, String qaData) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.LoginDialog)
                .setMessage(qaData)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
