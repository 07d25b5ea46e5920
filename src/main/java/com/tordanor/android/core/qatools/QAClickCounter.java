package com.tordanor.android.core.qatools;

import android.app.Activity;
import android.os.SystemClock;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

/**
 * Shows the QA data (server url, device, account) after a few quick clicks (or key presses) on the sign in screen.
 */
public class QAClickCounter {
    private static final int CLICKS_TO_SHOW_QA_DATA = 5;
    private static final long MAX_PAUSE_BETWEEN_CLICKS_MILLIS = 1500;

    /**
     * Shows the QA data the way the UI does it.
     */
    public interface QAShowData {
        void showQAData(Activity activity, String qaData);
    }

    private final QAShowData qaShowData;
    private int clicksCount;
    private long lastClickTime;

    public QAClickCounter(QAShowData qaShowData) {
        this.qaShowData = qaShowData;
    }

    public void addCount(AppTordanor appTordanor, Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime > MAX_PAUSE_BETWEEN_CLICKS_MILLIS) {
            clicksCount = 0;
        }
        lastClickTime = now;
        clicksCount++;
        if (clicksCount >= CLICKS_TO_SHOW_QA_DATA) {
            clicksCount = 0;
            String qaData = QAUtils.QADataFormer.formQADataString(appTordanor,
                    UtilsCore.getUserData(appTordanor.getAppContext()),
                    LogInUtil.getLoginData(appTordanor.getAppContext()));
            qaShowData.showQAData(activity, qaData);
        }
    }
}
