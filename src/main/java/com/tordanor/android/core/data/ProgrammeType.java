package com.tordanor.android.core.data;

/**
 * A programme as the channel info shows it: a live EPG programme or a catch-up one.
 */
public interface ProgrammeType extends ProgrammeTime {

    String getTitle();
}
