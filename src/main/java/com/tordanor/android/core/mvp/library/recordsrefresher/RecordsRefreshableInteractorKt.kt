/*
 * Shared timing constants for the records refresher, in hours and minutes.
 */
@file:JvmName("RecordsRefreshableInteractorKt")

package com.tordanor.android.core.mvp.library.recordsrefresher

const val NO_SHOWING_RETRY_STATUS_PERIOD_IN_HOURS = 4

/**
 * The interactor waits this many minutes before each queued lookup.
 */
const val REFRESH_DELAY_TIME_IN_MIN = 3
