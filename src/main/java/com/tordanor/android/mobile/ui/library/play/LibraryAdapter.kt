/*
 * Shows paged library records in a RecyclerView, tracks one selected record and hands each new
 * selection to a listener. Pages arrive through addMediaData from the pagination loader. Pages
 * numbered at or below the loader's top page are inserted at the front, and later pages are
 * appended. Clicks and the next/previous calls all go through moveToPosition, which repaints the
 * old and new rows, scrolls, and calls showPlayScreen. onAttachedToRecyclerView must run before
 * clicks or page loads, and libraryRecord must be assigned before rows are bound, because binding
 * compares each row against it.
 */
package com.tordanor.android.mobile.ui.library.play

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.PageMetaData
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader
import com.tordanor.android.core.utils.DateFormatUtils
import com.tordanor.android.mobile.R
import com.tordanor.android.mobile.ui.common.SelectableCardView
import com.tordanor.android.mobile.ui.library.LibraryRecyclerView
import com.squareup.picasso.Picasso

class LibraryAdapter(var context: Context,
                     val itemsOnPage: Int) : RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder>(), DataKeeper<BaseResponseData<Content<LibraryRecord>>> {

    var recordsList: ArrayList<LibraryRecord> = ArrayList()
    /**
     * The selected record. Binding finds it by equality, and navigation finds it with indexOf.
     */
    lateinit var libraryRecord: LibraryRecord
    var recyclerView: RecyclerViewDataLoader? = null
    var playControlListener: PlayControlListener? = null

    /**
     * Metadata of the most recently added page; its totalElements becomes the loader's total item
     * count.
     */
    var lastPageMetaData: PageMetaData? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The stored reference is later cast to LibraryRecyclerView and used for its topPage, so
        // the adapter only works inside those view types.
        this.recyclerView = recyclerView as RecyclerViewDataLoader
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryAdapter.LibraryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mob_library_play_fragment_item, parent, false)
        return LibraryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return recordsList.size
    }

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        var libraryRecord: LibraryRecord? = null
        // A position past the loaded records binds as a loading row rather than throwing.
        if (position < recordsList.size) {
            libraryRecord = recordsList[position]
        }

        if (libraryRecord != null) {
            holder.textViewLoading.visibility = View.INVISIBLE
            holder.mainView.visibility = View.VISIBLE

            holder.programmeName?.text = libraryRecord?.name
            holder.programmeTime?.text = DateFormatUtils.formLibraryTimeString(context, libraryRecord)

            holder.itemView.run {
                setOnClickListener(onClickListener)
            }


            if (libraryRecord.channel != null) {
                Picasso.with(context).load(libraryRecord.channel!!.smallLogoUrl).noPlaceholder().into(holder.channelIcon)
            }

            // Highlighting depends only on equality with the selection, so moveToPosition must
            // rebind both the old and the new row.
            val isSelect = libraryRecord == this.libraryRecord
            (holder.itemView as SelectableCardView).isSelected = isSelect
            holder.programmeTime?.isSelected = isSelect
            holder.programmeName?.isSelected = isSelect
        } else {
            holder.textViewLoading.visibility = View.VISIBLE
            holder.mainView.visibility = View.INVISIBLE
        }
    }

    /**
     * Works only when a listener is set and the clicked view belongs to a holder of this list; the
     * layout position then becomes the new selection.
     */
    val onClickListener = View.OnClickListener { v ->
        if (playControlListener != null) {
            val vodViewHolder: LibraryViewHolder? = recyclerView?.findContainingViewHolder(v) as LibraryViewHolder?

            if (vodViewHolder != null) {
                val position = recyclerView!!.getChildLayoutPosition(v)

                moveToPosition(position)
            }
        }
    }

    override fun addMediaData(data: BaseResponseData<Content<LibraryRecord>>?) {
        if (data != null && data.payload.content.size > 0) {
            lastPageMetaData = PageMetaData.createFormContent(data.payload)
            val libraryRecyclerView = recyclerView as LibraryRecyclerView
            libraryRecyclerView.totalItemsCount = lastPageMetaData!!.totalElements
            val oldTopPageNumber = libraryRecyclerView.topPage

            Log.d("DelPag", " play addMediaData page " + data.payload.number)
            // With topPage 3, an incoming page 2 is put at index 0 and topPage becomes 2, while
            // page 4 is appended.
            if (oldTopPageNumber >= data!!.payload.number) {
                recordsList.addAll(0, data!!.payload.content)
                libraryRecyclerView.topPage = data.payload.number
                notifyItemRangeInserted(0, data!!.payload.content.size)
            } else {
                recordsList.addAll(data!!.payload.content)
                val size = recordsList.size
                // After appending 20 records to 40, the list holds 60, so the notified range
                // starts at 60 - 20 = 40.
                notifyItemRangeInserted(size - data.payload.content.size, data.payload.content.size)
            }
        }
    }

    /**
     * Callers pass NO_POSITION when a view has no layout position, and nothing happens in that
     * case.
     */
    private fun moveToPosition(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            val oldProgrammePosition = recordsList.indexOf(libraryRecord)
            libraryRecord = recordsList[position]
            notifyItemChanged(oldProgrammePosition)
            notifyItemChanged(position)
            recyclerView?.scrollToPosition(position)

            playControlListener?.showPlayScreen(libraryRecord)
        }
    }

    fun getItemPosition(record: LibraryRecord): Int {
        return recordsList.indexOf(record)
    }

    /**
     * Next means one index earlier in the list and previous means one index later. The bounds
     * checks do nothing at either end.
     */
    fun moveToNextCatchUp() {
        val position = recordsList.indexOf(libraryRecord) - 1
        if (position >= 0 ) {
            moveToPosition(position)
        }
    }

    fun moveToPreviousCatchup() {
        val position = recordsList.indexOf(libraryRecord) + 1
        if (position < recordsList.size) {
            moveToPosition(position)
        }
    }

    fun getCurrentPageNum(): Int {
        val topPage = (recyclerView as RecyclerViewDataLoader).topPage
        val position = recordsList.indexOf(libraryRecord)
        // Pages are counted with a size of itemsOnPage records
        val currentPage = if (position >= 0) position / itemsOnPage + topPage else 0
        Log.d("DelPag", " getCurrentPageNum " + currentPage)
        return currentPage
    }

    /**
     * Receives the record chosen by a click or by next/previous navigation.
     */
    interface PlayControlListener {
        fun showPlayScreen(libraryRecord: LibraryRecord)
    }

    /**
     * Inner class so the holder can reach the adapter; the view lookups are done once per inflated
     * row.
     */
    inner class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var programmeName: TextView = itemView.findViewById(R.id.library_item_programme_name)
        var programmeTime: TextView = itemView.findViewById(R.id.library_item_programme_time)
        var channelIcon: ImageView = itemView.findViewById(R.id.library_item_channel_icon)
        var textViewLoading: TextView = itemView.findViewById(R.id.library_item_loading)
        var mainView: View = itemView.findViewById(R.id.library_item_play_record_layout_main)
    }

}
