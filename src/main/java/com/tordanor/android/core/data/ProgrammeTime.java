package com.tordanor.android.core.data;

/**
 * The time span of a programme, in milliseconds.
 */
public interface ProgrammeTime {

    long getStartTime();

    long getStopTime();
}
