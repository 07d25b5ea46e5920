package com.tordanor.android.core;

/**
 * Marks an activity that does not cover the whole screen: starting it is reported to the {@link NotFullScreenActivityStartListener} below it.
 */
public interface NotFullScreenActivityStartReportable {
}
