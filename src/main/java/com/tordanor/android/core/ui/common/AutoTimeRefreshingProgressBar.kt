/*
 * A ProgressBar that shows how much of a time span has passed, counted in whole seconds.
 * setTimesBounds sets the span and max. switchAutoProgress posts a ticker that recomputes progress
 * from the wall clock every updatingTimePeriodInMls, and once the end is reached progress is
 * pinned to the end.
 */
package com.tordanor.android.core.ui.common

import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.widget.ProgressBar

class AutoTimeRefreshingProgressBar : ProgressBar {
    companion object {
        private const val DEFAULT_UPDATING_TIME_PERIOD = 60000L
    }

    private var beginTimeInSec = 0
    private var endTimeInSec = 0

    private var switchOf = true

    /**
     * The delay is read on each re-post, so a change takes effect from the next tick.
     */
    var updatingTimePeriodInMls: Long = DEFAULT_UPDATING_TIME_PERIOD

    // Refreshes the progress and re-posts itself every updatingTimePeriodInMls
    private val mTicker = object : Runnable {
        override fun run() {
            onProgressChanged()
            postDelayed(this, updatingTimePeriodInMls)
        }
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setTimesBounds(beginTime: Long, endTime: Long) {
        // Bounds where endTime is not after beginTime are ignored and the old span is kept; for
        // example, 1,000,000 to 4,600,000 ms gives max 3600.
        if (endTime > beginTime) {
            beginTimeInSec = (beginTime / 1000).toInt()
            endTimeInSec = (endTime / 1000).toInt()

            max = endTimeInSec - beginTimeInSec
        }
    }

    fun switchAutoProgress(switchOn: Boolean) {
        // Removing pending callbacks first keeps repeated switch-on calls from running two tickers
        // at once.
        removeCallbacks(mTicker)
        if (switchOn) {
            switchOf = false
            mTicker.run()
        } else {
            switchOf = true
        }
    }

    internal fun onProgressChanged() {
        val nowInSec = (System.currentTimeMillis() / 1000).toInt()
        // Before the begin time the difference is negative, and at the end it is endTimeInSec, an
        // absolute second count far above max; ProgressBar clamps both into its range.
        val prevProgress = if (nowInSec < endTimeInSec) {
            nowInSec - beginTimeInSec
        } else {
            switchAutoProgress(false)
            endTimeInSec
        }

        progress = prevProgress
    }

}
