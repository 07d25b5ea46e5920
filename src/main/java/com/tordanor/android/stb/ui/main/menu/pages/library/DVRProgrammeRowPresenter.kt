/*
 * Leanback presenter that shows LibraryRecord items as focusable programme rows on the main page
 * library. Each bind first resets the recycled row, then picks one of the five status drawables
 * passed in, fills the name and time text, and loads the channel's small logo with Picasso. The
 * drawables are shared by every row, so the constructor order of scheduled, ready, error, pending
 * and retry must match the caller's.
 */
package com.tordanor.android.stb.ui.main.menu.pages.library

import android.graphics.drawable.Drawable
import android.support.v17.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.mvp.library.isCurrentTimeMoreThanProgrammTimeEndOn30
import com.tordanor.android.core.mvp.library.isRetryStatusNeededToShow
import com.tordanor.android.core.utils.DateFormatUtils
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem
import com.squareup.picasso.Picasso

class DVRProgrammeRowPresenter(private val scheduledTypeDrawable: Drawable,
                               private val readyTypeDrawable: Drawable,
                               private val errorTypeDrawable: Drawable,
                               private val pendingProgrammeTypeDrawable: Drawable,
                               private val retryProgrammeTypeDrawable: Drawable) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Inflated with a null parent, so layout params from the XML root are not applied; both
        // focus flags are set so the row can take focus from the D-pad and in touch mode.
        val programmeRowItem = LayoutInflater.from(parent.context).inflate(R.layout.stb_main_page_programme_item, null)
        programmeRowItem.isFocusable = true
        programmeRowItem.isFocusableInTouchMode = true
        return ViewHolder(programmeRowItem)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val programmeRowItem = viewHolder.view as ProgrammeRowItem
        val imageView = programmeRowItem.imageView
        val programTypeIcon = programmeRowItem.programmeTypeIView
        // Rows are recycled, so the icon and progress bar are reset first; an item that is not a
        // LibraryRecord, or has a null status, ends up with an empty icon.
        programTypeIcon.setImageDrawable(null)
        programTypeIcon.visibility = View.VISIBLE

        val programmeNameTV = programmeRowItem.programmeName
        val programmeTimeTV = programmeRowItem.programmeTime

        val progress = programmeRowItem.progress
        progress.visibility = View.GONE
        progress.switchAutoProgress(false)
        if (item is LibraryRecord) {
            val record = item
            if (record.status != null) {
                when (record.status) {
                    LibraryRecordStatus.SCHEDULED -> {
                        // When isCurrentTimeMoreThanProgrammTimeEndOn30 is true for the record's
                        // stop time, the scheduled icon is shown; otherwise the pending one is.
                        if (isCurrentTimeMoreThanProgrammTimeEndOn30(record.getStop())) {
                            programTypeIcon.setImageDrawable(scheduledTypeDrawable)
                        } else {
                            programTypeIcon.setImageDrawable(pendingProgrammeTypeDrawable)
                        }
                    }

                    LibraryRecordStatus.PENDING -> {
                        programTypeIcon.setImageDrawable(pendingProgrammeTypeDrawable)
                    }

                    LibraryRecordStatus.RETRY -> {
                        // RETRY gets its own icon only when isRetryStatusNeededToShow accepts the
                        // record; otherwise it looks the same as PENDING.
                        if (isRetryStatusNeededToShow(record)) {
                            programTypeIcon.setImageDrawable(retryProgrammeTypeDrawable)
                        } else {
                            programTypeIcon.setImageDrawable(pendingProgrammeTypeDrawable)
                        }
                    }

                    LibraryRecordStatus.READY -> {
                        programTypeIcon.setImageDrawable(readyTypeDrawable)
                    }

                    LibraryRecordStatus.ERROR -> {
                        programTypeIcon.setImageDrawable(errorTypeDrawable)
                    }
                }
            }

            val record_channel = record.channel

            programmeNameTV.text = record.getName()
            programmeTimeTV.text = DateFormatUtils.formMainPaigeLibraryTimeString(programmeRowItem.context.applicationContext, record)

            // The logo is requested only when the record has a channel; Picasso loads it
            // asynchronously into the row's image view.
            if (record_channel != null) Picasso.with(programmeRowItem.context).load(record_channel.smallLogoUrl).into(imageView)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }
}
