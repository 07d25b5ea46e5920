/*
 * Shows recorded programmes as rows in a paged vertical list, merging each loaded page into one
 * list with no duplicate ids. Pages arrive through addMediaData: a page at or above the list's top
 * page number is put in front, and any other page is appended. Binding picks a status icon and may
 * ask the presenter to refresh records that are still in progress. One click listener handles
 * selection and one handles deletion for every row, and both find their record through the view
 * tag set during binding. The list must be attached to a VerticalDataLoader before pages arrive,
 * because the top page number comes from it.
 */
package com.tordanor.android.stb.ui.library.start.grid

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus.*
import com.tordanor.android.core.data.PageMetaData
import com.tordanor.android.core.data.TVChannel
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.mvp.library.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.core.mvp.library.isCurrentTimeMoreThanProgrammTimeEndOn30
import com.tordanor.android.core.mvp.library.isRetryStatusNeededToShow
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.utils.DateFormatUtils
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit

class LibraryAdapter(var context: Context, var onItemChoose: OnItemChoose, var itemsOnPage: Int) : RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder>(), DataKeeper<BaseResponseData<Content<LibraryRecord>>> {

    /**
     * Replaced by a new list each time a page is merged, so code holding an old reference sees
     * stale contents.
     */
    internal var recordList = ArrayList<LibraryRecord>()
    internal var libraryPresenter: LibraryPresenter? = null
    internal var recyclerView: VerticalDataLoader? = null
    /**
     * Set from each non-empty page and cleared by clearItems.
     */
    private var lastPageMetaData: PageMetaData? = null

    /**
     * Loaded once from resources when the adapter is built.
     */
    internal var yesButton = context.getString(R.string.stb_announce_button_caption_delete)
    internal var noButton = context.getString(R.string.stb_announce_button_caption_cancel)
    internal var dialogMessage = context.getString(R.string.stb_announce_button_caption_message)

    /**
     * Relies on the tag written in onBindViewHolder, so it only works for rows bound to a real
     * record.
     */
    private val onChooseRecord = View.OnClickListener { v ->
        val libraryRecord = v.tag as LibraryRecord

        when (libraryRecord.status) {
            READY -> {
                onItemChoose.onItemChoose(libraryRecord)
            }
            RETRY -> {
                if (isRetryStatusNeededToShow(libraryRecord)) {
                    // The holder is looked up from the clicked view so the row can show the
                    // pending icon before the presenter answers.
                    val viewHolder: LibraryViewHolder? = recyclerView?.findContainingViewHolder(v) as? LibraryViewHolder
                    if (viewHolder != null) {
                        setPendingMaskToRecordContainer(viewHolder)
                    }
                    onItemChoose.onItemChoose(libraryRecord)
                    libraryPresenter?.refreshRecord(libraryRecord.id.toInt())
                    // Stored in epoch seconds, for example 1700000000123 ms becomes 1700000000.
                    libraryRecord.lastRetryTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()).toInt()
                }
            }
            PENDING -> {
            }
            SCHEDULED -> {
            }
            ERROR -> {
            }
        }
    }
    /**
     * A single listener is shared by all rows, and it gets the record from the clicked view's tag.
     */
    private val onDeleteRecord: View.OnClickListener = LibraryAdapterOnDeleteRecordClosure(this)

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        // Inflated without a parent, so layout params on the row's root element are not applied;
        // the lint warning is suppressed for this reason.
        val libraryRowItem = LayoutInflater.from(parent.context).inflate(R.layout.stb_library_row_item, null, false)
        val holder = LibraryViewHolder(libraryRowItem)

        holder.recordContainer.setOnClickListener(onChooseRecord)
        holder.deleteButton.setOnClickListener(onDeleteRecord)

        return holder
    }

    override fun onBindViewHolder(viewHolder: LibraryViewHolder, position: Int) {
        // A position past the end of the list gets no record, and the row then shows the loading
        // view instead of the record controls.
        val record: LibraryRecord? = if (position < recordList.size) {
            recordList[position]
        } else {
            null
        }

        if (record != null) {
            // Visibility is reset on every bind because recycled holders may still show the
            // loading state from an earlier use.
            viewHolder.loadingView.visibility = View.GONE
            viewHolder.recordContainer.visibility = View.VISIBLE
            viewHolder.deleteButton.visibility = View.VISIBLE
            viewHolder.tryAgainHint.visibility = View.GONE

            val topPage = recyclerView?.topPage
            viewHolder.programmeName.text = record.name
            viewHolder.programmeTime.text = DateFormatUtils.formMainPaigeLibraryTimeString(context, record)
            viewHolder.dateAddedValue.text = DateFormatUtils.formLibraryTimeStringWithAddedDate(context, record).trim()

            // Used as an expression so that a missing or unknown status fails instead of being skipped
            @Suppress("UNUSED_VARIABLE")
            val statusShown = when (record.status) {
                PENDING -> viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
                ERROR -> viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_error_programme_type_24dp)
                READY -> viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_ready_type_24dp)
                // Refreshes the record and offers the retry hint only when
                // isRetryStatusNeededToShow allows it; otherwise the row looks pending.
                RETRY -> {
                    if (isRetryStatusNeededToShow(record)) {
                        libraryPresenter?.refreshRecord(record.id.toInt())
                        viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_retry_type_24dp)
                        viewHolder.tryAgainHint.visibility = View.VISIBLE
                    } else {
                        setPendingMaskToRecordContainer(viewHolder)
                    }
                }
                SCHEDULED -> {
                    // record.stop is in seconds, so it is converted to milliseconds before the
                    // end-time checks.
                    if (isCurrentTimeMoreThanProgrammTimeEnd(TimeUnit.SECONDS.toMillis(record.stop))) {
                        // Once the end time has passed, the row always looks pending, and a
                        // refresh is requested only when the second, stricter check also passes.
                        if (isCurrentTimeMoreThanProgrammTimeEndOn30(TimeUnit.SECONDS.toMillis(record.stop))) {
                            libraryPresenter?.refreshRecord(record.id.toInt())
                        }
                        setPendingMaskToRecordContainer(viewHolder)
                    } else {
                        viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_scheduled_type_24dp)
                    }
                }
            }

            if (record.channel != null) {
                val channel: TVChannel = record.channel!!
                // Loads the channel's small logo into the icon with no placeholder.
                Picasso.with(context)
                        .load(channel.smallLogoUrl).noPlaceholder()
                        .into(viewHolder.iconImage)
            }

            // Both tags are rewritten on every bind so the shared click listeners act on the
            // record now shown, not one from an earlier use of the holder.
            viewHolder.deleteButton.tag = record
            viewHolder.recordContainer.tag = record
        } else {
            viewHolder.loadingView.visibility = View.VISIBLE
            viewHolder.recordContainer.visibility = View.INVISIBLE
            viewHolder.deleteButton.visibility = View.INVISIBLE
            viewHolder.tryAgainHint.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return recordList.size
    }

    fun clearItems() {
        recordList.clear()
        lastPageMetaData = null
        // Resetting the top page means the next page loaded is compared against page 0.
        recyclerView?.topPage = 0
        notifyDataSetChanged()
    }

    override fun addMediaData(data: BaseResponseData<Content<LibraryRecord>>?) {
        data?.run {
            // An empty page leaves both the list and lastPageMetaData unchanged.
            if (data.payload.content.size <= 0) {
                return
            }

            lastPageMetaData = PageMetaData.createFormContent(data.payload)

            val topPage = recyclerView!!.topPage
            val page = data.payload?.getNumber() as Int

            // A page numbered at or below the current top page belongs in front, for example page
            // 2 loaded while the top page is 3.
            if (topPage >= page) {
                val oldSize = recordList.size
                recordList.addAll(0, data.payload?.content as List<LibraryRecord>)

                data.payload.content.forEach {
                    // Records in a new front page that are still PENDING are refreshed straight
                    // away.
                    if (it.status == PENDING) libraryPresenter?.refreshRecord(it.id.toInt())
                }

                // distinctBy keeps the first copy it finds, so newly prepended records replace
                // older entries with the same id.
                recordList = ArrayList(recordList.distinctBy { it.id })
                recyclerView!!.topPage = data.payload?.getNumber() as Int
                val insertedCount = data.payload?.content?.size ?: 0
                // For example, 10 old records plus 5 new ones with no repeats give 15, so a range
                // insert is enough. If 2 ids repeat the size is 13, and the whole list is redrawn.
                if (recordList.size == oldSize + insertedCount) {
                    notifyItemRangeInserted(0, insertedCount)
                } else {
                    notifyDataSetChanged()
                }
            } else {
                val oldSize = recordList.size

                recordList.addAll(data.payload?.content as List<LibraryRecord>)
                // Here the existing records come first, so duplicates in the new page are dropped.
                // For example, 20 old records plus a page of 10 with 3 repeats gives 27, and 7
                // rows are inserted at position 20.
                recordList = ArrayList(recordList.distinctBy { it.id })

                val newSize = recordList.size

                notifyItemRangeInserted(oldSize, newSize - oldSize)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Throws if the adapter is attached to a RecyclerView that is not a VerticalDataLoader.
        this.recyclerView = recyclerView as VerticalDataLoader
    }

    fun setPresenter(libraryPresenter: LibraryPresenter) {
        this.libraryPresenter = libraryPresenter
    }

    fun onLibraryRecordsUploaded(libraryRecord: LibraryRecord) {
        // Matches by LibraryRecord equality and ignores records that are not in the list.
        recordList.indexOf(libraryRecord).let {
            if (it >= 0) {
                recordList[it] = libraryRecord
                notifyItemChanged(it)
            }
        }
    }

    /**
     * Returns the index of the record with this id, or -1 when no record has it.
     */
    fun isAdapterContainsRecord(id: Long): Int {
        recordList.find { it.id == id }?.let {
            return recordList.indexOf(it)
        }

        return -1
    }

    fun getLastPageMetaData() = lastPageMetaData

    private fun getReadyList() = ArrayList(recordList.filter { it.status == READY })

    fun getPageMetaDataForReadyItemsOnly(selectedRecord: LibraryRecord, itemsOnPage: Int): PageMetaData? {
        val readyList = getReadyList()

        val pageMetaData = PageMetaData()
        // The selected record's index among READY records, divided into pages, is offset by the
        // top page. For example, index 22 with 10 per page and top page 3 gives 2 + 3 = 5. A
        // record that is not found gives -1 / 10 = 0, which is just the top page.
        pageMetaData.number = readyList.indexOf(selectedRecord) / itemsOnPage +
                if (recyclerView != null) {
                    recyclerView!!.topPage
                } else {
                    0
                }
        // Uses the itemsOnPage parameter, not the adapter's field.
        pageMetaData.numberOfElements = itemsOnPage

        return pageMetaData
    }

    fun removeCorruptedPages() {
        var lastPage = recyclerView!!.topPage
        // The last page held is the top page plus the number of full pages minus one. For example,
        // top page 2 with 35 records at 10 per page gives 2 + 3 - 1 = 4. A zero itemsOnPage throws
        // ArithmeticException.
        lastPage += recordList.size / itemsOnPage - 1

        libraryPresenter?.removePages(lastPage)
    }

    /**
     * Gives a row the pending look without changing the record's status.
     */
    private fun setPendingMaskToRecordContainer(viewHolder: LibraryViewHolder) {
        viewHolder.statusImage.setImageResource(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
        viewHolder.tryAgainHint.visibility = View.GONE
    }

    /**
     * Each lookup uses !! or a non-null type, so a row layout missing any of these ids fails when
     * the holder is created.
     */
    inner class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recordContainer = itemView.findViewById<ConstraintLayout>(R.id.stb_lib_container)!!
        var tryAgainHint = itemView.findViewById<View>(R.id.stb_lib_row_try_again_hint)!!
        var iconImage = itemView.findViewById<ImageView>(R.id.stb_lib_row_image_icon)!!
        var statusImage = itemView.findViewById<ImageView>(R.id.stb_lib_row_image_status)!!
        var dateAddedValue = itemView.findViewById<TextView>(R.id.stb_lib_added_date_value)!!

        val programmeName = itemView.findViewById<TextView>(R.id.stb_lib_row_programme_name)!!
        val programmeTime = itemView.findViewById<TextView>(R.id.stb_lib_row_time)!!
        val deleteButton = itemView.findViewById<ImageView>(R.id.stb_lib_row_delete)!!

        val loadingView: View = itemView.findViewById(R.id.stb_lib_loading_text_layout)
    }
}
