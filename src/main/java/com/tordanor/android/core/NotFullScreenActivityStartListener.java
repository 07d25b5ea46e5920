package com.tordanor.android.core;

/**
 * An activity that wants to know that a not full screen activity (dialog-like, {@link NotFullScreenActivityStartReportable}) was started over it.
 */
public interface NotFullScreenActivityStartListener {

    void onNotFullScreenActivityStart();
}
