/*
 * Turns recording states from two sources, catch-up states and library record statuses, into
 * RecordStates, and switches a list row between its add text view and a status icon.
 * initStatesDrawableMap gives every RecordStates value a Drawable?, which fits the stateDrawable
 * parameter of chooseState and the nextStateDrawable parameter of changeState. chooseState sets
 * the views at once. changeState animates the same switch toward the icon.
 */
package com.tordanor.android.mobile.ui.library

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecordStatus

class LibraryItemUtils {

    companion object {

        /**
         * A null drawable means there is no status to show, so the add view is shown and the
         * indicator is set to GONE. NORMAL is stored with a null drawable, so it takes this
         * branch.
         */
        fun chooseState(stateDrawable: Drawable?, indicatorImage: ImageView, addView: TextView?) {
            if (stateDrawable == null) {
                addView?.visibility = View.VISIBLE
                indicatorImage.visibility = View.GONE
            } else {
                indicatorImage.setImageDrawable(stateDrawable)
                addView?.visibility = View.GONE
                indicatorImage.visibility = View.VISIBLE
            }
        }

        /**
         * The add view slides out to the right and is hidden, while the indicator, name and time
         * slide in from the left, each over 500 ms. A null nextStateDrawable leaves the
         * indicator's previous image in place, but the indicator is still made visible.
         */
        fun changeState(context: Context, addView: TextView?, indicator: ImageView, nextStateDrawable: Drawable?, nameView: TextView?, timeView: TextView?) {
            val slide_out = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right)
            val slide_in = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
            slide_out.duration = 500
            slide_in.duration = 500
            addView?.startAnimation(slide_out)
            addView?.visibility = View.GONE
            indicator.startAnimation(slide_in)
            nextStateDrawable?.let { indicator.setImageDrawable(it) }
            indicator.visibility = View.VISIBLE
            nameView?.startAnimation(slide_in)
            timeView?.startAnimation(slide_in)
        }

        /**
         * Each of the five states listed here has a non-null drawable in RecordStates, so the `!!`
         * holds for them. NORMAL is stored with a null value, so the map has an entry for all six
         * states.
         */
        fun initStatesDrawableMap(context: Context): HashMap<RecordStates, Drawable?> {
            val map = HashMap<RecordStates, Drawable?>()
            // Context.getDrawable(int) exists only from API 21 (Lollipop), so older devices load
            // through Resources.getDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                map.put(RecordStates.COMPLETE, context.getDrawable(RecordStates.COMPLETE.drawable!!))
                map.put(RecordStates.LOADING, context.getDrawable(RecordStates.LOADING.drawable!!))
                map.put(RecordStates.FAILED, context.getDrawable(RecordStates.FAILED.drawable!!))
                map.put(RecordStates.RETRY, context.getDrawable(RecordStates.RETRY.drawable!!))
                map.put(RecordStates.SCHEDULED, context.getDrawable(RecordStates.SCHEDULED.drawable!!))
            } else {
                map.put(RecordStates.COMPLETE, context.getResources().getDrawable(RecordStates.COMPLETE.drawable!!))
                map.put(RecordStates.LOADING, context.getResources().getDrawable(RecordStates.LOADING.drawable!!))
                map.put(RecordStates.FAILED, context.getResources().getDrawable(RecordStates.FAILED.drawable!!))
                map.put(RecordStates.RETRY, context.getResources().getDrawable(RecordStates.RETRY.drawable!!))
                map.put(RecordStates.SCHEDULED, context.getResources().getDrawable(RecordStates.SCHEDULED.drawable!!))
            }
            map.put(RecordStates.NORMAL, null)
            return map
        }

        /**
         * The mapping is many-to-one: REQUEST_FOR_RECORD and RECORD_PENDING_STATE both give
         * LOADING. ABSENT and any value not listed give NORMAL, so with NORMAL the row shows its
         * add view.
         */
        fun getMobileUIRecordStateByCatchUpRecordState(catchUpHelperRecordsState: CatchupHelper.CatchUpHelperRecordsState): RecordStates {
            return when (catchUpHelperRecordsState) {
                CatchupHelper.CatchUpHelperRecordsState.ABSENT -> RecordStates.NORMAL
                CatchupHelper.CatchUpHelperRecordsState.REQUEST_FOR_RECORD -> RecordStates.LOADING
                CatchupHelper.CatchUpHelperRecordsState.RECORD_READY_STATE -> RecordStates.COMPLETE
                CatchupHelper.CatchUpHelperRecordsState.RECORD_PENDING_STATE -> RecordStates.LOADING
                CatchupHelper.CatchUpHelperRecordsState.RECORD_SCHEDULED_STATE -> RecordStates.SCHEDULED
                CatchupHelper.CatchUpHelperRecordsState.RECORD_ERROR_STATE -> RecordStates.FAILED
                CatchupHelper.CatchUpHelperRecordsState.RECORD_RETRY_STATE -> RecordStates.RETRY
                else -> RecordStates.NORMAL
            }
        }

        /**
         * A when used as an expression must be exhaustive, so these five cases cover every
         * LibraryRecordStatus. Unlike the catch-up mapping, no status gives NORMAL here.
         */
        fun getMobileUIRecordStateFromEPG(recordStatus: LibraryRecordStatus): RecordStates {
            return when (recordStatus) {
                LibraryRecordStatus.PENDING -> RecordStates.LOADING
                LibraryRecordStatus.READY -> RecordStates.COMPLETE
                LibraryRecordStatus.ERROR -> RecordStates.FAILED
                LibraryRecordStatus.RETRY -> RecordStates.RETRY
                LibraryRecordStatus.SCHEDULED -> RecordStates.SCHEDULED
            }
        }
    }
}
