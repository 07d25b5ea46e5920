/*
 * Shows library records in a RecyclerView, with a status icon, a retry hint and an optional remove
 * checkbox for each row. The list lives in the async diff helper: updateRecords feeds it, and
 * getItemCount and onBindViewHolder read its current snapshot. Binding is left to the presenter,
 * which calls back into LibraryViewHolder through LibraryViewHolderRow to fill in the row. The
 * click and check listeners are built once in init and shared by every holder. They locate their
 * holder through the recyclerView field set on attach, and row clicks read the LibraryRecord that
 * setLibraryRecord stored in itemView.tag, so a row must be bound before its click does anything.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.mvp.library.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.core.mvp.library.isCurrentTimeMoreThanProgrammTimeEndOn30
import com.tordanor.android.core.mvp.library.isRetryStatusNeededToShow
import com.tordanor.android.core.ui.common.diffutils.LibraryAsyncDiffUtils
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader
import com.tordanor.android.core.utils.DateFormatUtils
import com.tordanor.android.mobile.R
import com.tordanor.android.mobile.ui.common.smoothcheckbox.SmoothCheckBox
import com.tordanor.android.mobile.ui.library.start.model.LibraryRecordChecked
import com.tordanor.android.mobile.ui.library.start.presenter.LibraryMobilePresenter
import com.tordanor.android.mobile.ui.library.start.presenter.LibraryViewHolderRow
import com.squareup.picasso.Picasso

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.ObsoleteCoroutinesApi

class LibraryAdapter(var context: Context, private var libraryMobilePresenter: LibraryMobilePresenter) : RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder>() {
    /**
     * Holds the list the adapter shows; the item count and binding both read its current()
     * snapshot, so the visible data changes only through updateRecords.
     */
    private val asyncDiffUtil = LibraryAsyncDiffUtils(this@LibraryAdapter, LibraryAdapterAsyncDiffUtilClosure())
    /**
     * Stays null until onAttachedToRecyclerView runs; until then the listeners find no holder and
     * do nothing, and setLibraryRecord takes its page offset as 0.
     */
    var recyclerView: RecyclerViewDataLoader? = null

    /**
     * Each status drawable is loaded once here, and the same instance is set on the status icon of
     * every row.
     */
    private var readyIcon: Drawable
    private var errorIcon: Drawable
    private var pendingIcon: Drawable
    private var scheduledIcon: Drawable
    private var retryIcon: Drawable

    private var checkboxFrameClickListener: View.OnClickListener
    var onCheckedChangeListener: SmoothCheckBox.OnCheckedChangeListener
    var onItemClick: View.OnClickListener

    init {
        // From API 21 the drawables come from Context.getDrawable; older devices use the
        // deprecated Resources.getDrawable, which needs no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            readyIcon = context.getDrawable(R.drawable.mob_library_record_status_ready)
            errorIcon = context.getDrawable(R.drawable.mob_library_record_status_error)
            pendingIcon = context.getDrawable(R.drawable.mob_library_record_status_pending)
            scheduledIcon = context.getDrawable(R.drawable.mob_library_record_status_scheduled)
            retryIcon = context.getDrawable(R.drawable.mob_library_record_status_retry)
        } else {
            readyIcon = context.resources.getDrawable(R.drawable.mob_library_record_status_ready)
            errorIcon = context.resources.getDrawable(R.drawable.mob_library_record_status_error)
            pendingIcon = context.resources.getDrawable(R.drawable.mob_library_record_status_pending)
            scheduledIcon = context.resources.getDrawable(R.drawable.mob_library_record_status_scheduled)
            retryIcon = context.resources.getDrawable(R.drawable.mob_library_record_status_retry)
        }

        // A tap anywhere on the frame around the checkbox flips the box, so the user does not have
        // to hit the small box itself.
        checkboxFrameClickListener = object : View.OnClickListener {
            override fun onClick(it: View) {
                val holder = recyclerView?.findContainingViewHolder(it) as LibraryViewHolder?
                if (holder != null) {
                    holder.removeCheckBox.setChecked(!holder.removeCheckBox.isChecked, true)
                }
            }
        }

        // Reports the new check state to the presenter by the holder's adapter position, not by
        // record, so the presenter's list must match the adapter's current order.
        onCheckedChangeListener = object : SmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: SmoothCheckBox?, isChecked: Boolean) {
                val holder = recyclerView?.findContainingViewHolder(compoundButton as View)
                if (holder != null) {
                    libraryMobilePresenter.markForRemove(holder.adapterPosition, isChecked)
                }
            }
        }

        // Used as the click listener of each row's record layout, so v is that layout and the
        // findViewById lookups below search only inside it.
        onItemClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                val holder = recyclerView?.findContainingViewHolder(v)
                if (holder != null) {
                    // The record comes from itemView.tag, which setLibraryRecord sets on every
                    // bind; only READY records open the player.
                    if ((holder.itemView.tag as LibraryRecord).status == LibraryRecordStatus.READY) {
                        libraryMobilePresenter.moveToPlayActivity(holder.itemView.tag as LibraryRecord)
                    } else if ((holder.itemView.tag as LibraryRecord).status == LibraryRecordStatus.RETRY &&
                            isRetryStatusNeededToShow(holder.itemView.tag as LibraryRecord)) {
                        // The row switches to the pending icon and hides the hint before the
                        // request is sent, so the user sees the retry straight away without
                        // waiting for a rebind.
                        v.findViewById<ImageView>(R.id.library_item_status_icon).setImageDrawable(pendingIcon)
                        val programmeTryAgainHint: TextView = v.findViewById<TextView>(R.id.library_item_try_again)
                        programmeTryAgainHint.visibility = View.GONE

                        libraryMobilePresenter.sendTryAgainRequest(holder.itemView.tag as LibraryRecord)
                        (holder.itemView.tag as LibraryRecord).lastRetryTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws if the adapter is attached to a plain RecyclerView, so it must be used
        // with RecyclerViewDataLoader.
        this.recyclerView = recyclerView as RecyclerViewDataLoader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mob_library_fragment_item, parent, false)
        return LibraryViewHolder(view)
    }

    @ObsoleteCoroutinesApi
    fun updateRecords(records: List<LibraryRecordChecked>?, isModeChanged: Boolean) {
        // Both arguments go straight to the diff helper, which decides how to apply the new list.
        asyncDiffUtil.update(records, isModeChanged)
    }

    override fun getItemCount(): Int = asyncDiffUtil.current().size

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        // The presenter gets the holder, the position and the current item, and chooses which
        // LibraryViewHolderRow methods to call.
        libraryMobilePresenter.onBindRepositoryRowViewAtPosition(holder, position, asyncDiffUtil.current()[position])
    }

    /**
     * The child views are looked up once per holder and reused each time the holder is recycled.
     */
    inner class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LibraryViewHolderRow {
        private var libraryRecordLayout: View = itemView.findViewById(R.id.library_item_record_layout)
        private var programmeTryAgainHint: View = itemView.findViewById(R.id.library_item_try_again)
        private var programmeName: TextView = itemView.findViewById(R.id.library_item_programme_name)
        private var programmeTime: TextView = itemView.findViewById(R.id.library_item_programme_time)
        private var programmeTimeAdded: TextView = itemView.findViewById(R.id.library_item_programme_time_added)
        var channelIcon: ImageView = itemView.findViewById(R.id.library_item_channel_icon)
        var statusIcon: ImageView = itemView.findViewById(R.id.library_item_status_icon)
        var removeCheckBox: SmoothCheckBox = itemView.findViewById(R.id.library_item_remove_checkbox)
        private var removeCheckBoxLayout: FrameLayout = itemView.findViewById(R.id.library_item_remove_checkbox_layout)
        var mainLayout: View = itemView.findViewById(R.id.library_item_record_layout_main)

        init {
            // Only the record layout takes clicks, so taps on the checkbox frame go to
            // checkboxFrameClickListener instead.
            libraryRecordLayout.setOnClickListener(onItemClick)
        }

        override fun setCheckBoxVisibility(visible: Boolean) {
            if (visible) {
                removeCheckBoxLayout.visibility = View.VISIBLE
            } else {
                removeCheckBoxLayout.visibility = View.GONE
            }

            // The listeners are set again on every call; they are the same shared objects, so
            // setting them twice changes nothing.
            removeCheckBox.setOnCheckedChangeListener(onCheckedChangeListener)
            removeCheckBoxLayout.setOnClickListener(checkboxFrameClickListener)
        }

        override fun setLibraryRecord(libraryRecord: LibraryRecord, position: Int) {
            val offset = recyclerView?.topPage ?: 0
            val currentNumberPage = offset + position / 15

            programmeName.text = libraryRecord.name
            programmeTime.text = DateFormatUtils.formLibraryTimeStringWithStartDate(this@LibraryAdapter.context, libraryRecord)
            programmeTimeAdded.text = context.getString(
                    R.string.date_added_to_your_library_hint, DateFormatUtils.formLibraryDateString(this@LibraryAdapter.context, libraryRecord))

            val status: LibraryRecordStatus = libraryRecord.status

            // Holders are recycled, so the hint is hidden first and is shown again only in the
            // RETRY branch below.
            programmeTryAgainHint.visibility = View.GONE
            statusIcon.setImageDrawable(when (status) {
                LibraryRecordStatus.PENDING -> pendingIcon
                LibraryRecordStatus.READY -> readyIcon
                LibraryRecordStatus.ERROR -> errorIcon
                // The stop time is stored in seconds and converted to milliseconds for the checks.
                // Once the programme has ended, the row shows pending; if the second check also
                // passes, the presenter is asked to refresh that record.
                LibraryRecordStatus.SCHEDULED -> {
                    if (isCurrentTimeMoreThanProgrammTimeEnd(TimeUnit.SECONDS.toMillis(libraryRecord.stop))) {
                        if (isCurrentTimeMoreThanProgrammTimeEndOn30(TimeUnit.SECONDS.toMillis(libraryRecord.stop))) {
                            libraryMobilePresenter.refreshRecord(libraryRecord.id.toInt())
                        }
                        pendingIcon
                    } else {
                        scheduledIcon
                    }
                }
                // Uses the same isRetryStatusNeededToShow check as the click handler, so a row
                // offers a retry only when a click would send one.
                LibraryRecordStatus.RETRY -> {
                    if (isRetryStatusNeededToShow(libraryRecord)) {
                        programmeTryAgainHint.visibility = View.VISIBLE
                        retryIcon
                    } else {
                        pendingIcon
                    }
                }
            })

            // The logo is requested only for records that have a channel, with no placeholder
            // shown while it loads.
            if (libraryRecord.channel != null) {
                val picasso = Picasso.with(context)
                val channel: TVChannel = libraryRecord.channel
                picasso.load(channel.smallLogoUrl)
                        .noPlaceholder()
                        .into(channelIcon)
            }
            // The tag is set after the view is filled in; onItemClick reads the bound record from
            // it.
            itemView.tag = libraryRecord
        }

        override fun setRemoveMarkerChecked(checked: Boolean) {
            // Called by the presenter to show the remove mark, passing true as the second argument
            // of setChecked.
            removeCheckBox.setChecked(checked, true)
        }
    }
}
