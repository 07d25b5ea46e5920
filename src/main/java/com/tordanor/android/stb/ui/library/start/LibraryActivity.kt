/*
 * Drives the library screen that lists recorded items in a paged grid. Three FilterRecyclerAdapter
 * drop-downs (status filter, name sort and date-added sort) plus the title view's search text feed
 * loadLibraryRecordsWithParams. That method builds a FilterRequest and hands it to the presenter,
 * which reports back through the LibraryView callbacks. Name and date sorting are kept mutually
 * exclusive. Choosing a ready record stores the sort ordinals through UtilsCore and opens the play
 * screen. When the user returns, the stored filters, page and record id are read back so the grid
 * can reopen on the same page and scroll to the record.
 */
package com.tordanor.android.stb.ui.library.start

import android.content.Context
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.support.v17.leanback.widget.SearchOrbView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.mvp.library.LibraryPresenterImpl
import com.tordanor.android.core.mvp.library.LibraryView
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.createStatusesForLibraryFilterRequest
import com.tordanor.android.core.network.LibraryRequestRecordStatus
import com.tordanor.android.core.network.LibraryRequestSortOrder
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.BaseStbActivity
import com.tordanor.android.stb.ui.common.TitleFragmentView
import com.tordanor.android.stb.ui.library.play.LibraryPlayActivity
import com.tordanor.android.stb.ui.library.start.grid.LibraryAdapter
import com.tordanor.android.stb.ui.library.start.grid.LibraryGrid
import com.tordanor.android.stb.ui.library.start.grid.OnItemChoose

import retrofit2.Response

const val ITEMS_ON_PAGE_COUNT = 15

class LibraryActivity : BaseStbActivity(), LibraryView {
    /**
     * Upload failures and empty upload responses leave this screen unchanged.
     */
    override fun onEmptyResponseForRecordUploading(libraryRecordID: Int) {}

    override fun onUnsuccessfulResponseForRecordUploading(
            libraryRecordID: Int,
            throwable: Throwable?,
            response: Response<*>?
    ) {
    }

    /**
     * Passes the finished upload to the grid adapter; nothing happens if the adapter is not yet
     * created.
     */
    override fun onLibraryRecordUploaded(libraryRecord: LibraryRecord) {
        libraryItemsAdapter?.onLibraryRecordsUploaded(libraryRecord)
    }

    /**
     * Clearing the stored page to -1 and the record id makes the next launch load page 0 instead
     * of taking the restore path in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        UtilsCore.saveCurrentLibReadyListPage(this, -1)
        UtilsCore.saveCurrentLibRecordId(context, null)
    }

    private var libraryPresenter: LibraryPresenter? = null

    private lateinit var statusFilter: TextView
    private lateinit var nameFilter: TextView
    private lateinit var addedFilter: TextView
    private lateinit var cleanButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var titleView: TitleFragmentView
    private lateinit var statusDropDownLayout: FrameLayout
    private lateinit var statusRecyclerView: RecyclerView

    private lateinit var statusFilterAdapter: FilterRecyclerAdapter

    private lateinit var nameDropDownLayout: FrameLayout
    private lateinit var nameRecyclerView: RecyclerView

    private lateinit var nameFilterAdapter: FilterRecyclerAdapter

    private lateinit var addedDropDownLayout: FrameLayout
    private lateinit var addedRecyclerView: RecyclerView

    private lateinit var addedFilterAdapter: FilterRecyclerAdapter

    private lateinit var libraryGrid: LibraryGrid
    private var libraryItemsAdapter: LibraryAdapter? = null

    private lateinit var emptyTextView: TextView
    private lateinit var emptySearchResultTextFormat: String
    private lateinit var emptyFilterResultText: String
    private lateinit var emptyNoRecords: String
    private var searchStr: String? = null

    /**
     * -1 means no record is waiting to be scrolled to.
     */
    private var savedRecordId = -1L

    companion object {
        /**
         * Page size used by the grid, the grid adapter, the presenter and every FilterRequest;
         * they must all agree for page numbers to line up.
         */
        internal const val ELEMENT_PER_PAGE = 15
    }

    /**
     * Returns every drop-down and the search text to their start state, then issues a single
     * reload. The search field is cleared through titleView rather than the search listener, so
     * the listener's own reload does not also run.
     */
    var onCleanClick = View.OnClickListener {
        statusFilterAdapter.resetToStartValue()
        nameFilterAdapter.resetToStartValue()
        addedFilterAdapter.resetToStartValue()
        searchStr = null
        titleView.cleanSearchEditViewWithOutEvents()
        configureCleanButtonFocusability()
        statusFilter.requestFocus()

        loadLibraryRecordsWithParams()
    }

    /**
     * The three selection listeners share one order. onSelectFilter runs first, so the opposite
     * sort is reset to NONE before loadLibraryRecordsWithParams reads the selected values.
     */
    private val onItemStatusSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString) {
            onSelectFilter(value)
            loadLibraryRecordsWithParams()
            configureCleanButtonFocusability()
        }
    }

    private val onItemNameSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString) {
            onSelectFilter(value)
            loadLibraryRecordsWithParams()
            configureCleanButtonFocusability()
        }
    }

    private val onItemDateSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString) {
            onSelectFilter(value)
            loadLibraryRecordsWithParams()
            configureCleanButtonFocusability()
        }
    }

    /**
     * Only READY and RETRY records react. For READY, the sort choices are saved as enum ordinals
     * for the restore path. The page number is computed over ready items only, and navigation is
     * skipped if the adapter is missing. For RETRY, the presenter is asked to create the record
     * again.
     */
    private val onChooseRecord = object : OnItemChoose {
        override fun onItemChoose(libraryRecord: LibraryRecord) {
            when (libraryRecord.status) {
                LibraryRecordStatus.READY -> {
                    // The casts hold because each adapter's values list holds only its own enum's
                    // constants.
                    val nameSort = nameFilterAdapter.selectedValue as NameSortParamValue
                    val dateSort = addedFilterAdapter.selectedValue as DateSortParamValue
                    UtilsCore.saveCurrentLibDateFilter(context, dateSort.ordinal)
                    UtilsCore.saveCurrentLibNameFilter(context, nameSort.ordinal)

                    val pageMetaData =
                            libraryItemsAdapter?.getPageMetaDataForReadyItemsOnly(libraryRecord, ELEMENT_PER_PAGE) ?: return

                    LibraryPlayActivity.moveToLibraryPlayScreen(
                            context,
                            libraryRecord,
                            pageMetaData.number,
                            pageMetaData.numberOfElements,
                            nameSort,
                            dateSort,
                            searchStr
                    )
                }
                LibraryRecordStatus.RETRY -> {
                    libraryPresenter?.sendRequestForCreateRecord(libraryRecord)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Empty search text becomes null inside loadLibraryRecordsWithParams, so submitting an empty
     * field clears the search.
     */
    private val keyBoardSearchButtonListener = object : TitleFragmentView.KeyBoardSearchButtonListener {
        override fun onKey(searchingText: String?) {
            searchStr = searchingText

            configureCleanButtonFocusability()
            loadLibraryRecordsWithParams()
        }
    }

    /**
     * Every lateinit view and adapter must be assigned before configureCleanButtonFocusability and
     * the first load, because both read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_stb)

        cleanButton = findViewById(R.id.library_reset_button)
        cleanButton.setOnClickListener(onCleanClick)

        titleView = findViewById(R.id.library_title_view)
        // Context.getColor needs API 23; older devices use the Resources overload instead.
        if (Build.VERSION.SDK_INT >= 23) {
            titleView.titleViewAdapter.setSearchAffordanceColors(SearchOrbView.Colors(getColor(R.color.stb_base_box_bg_color)))
        } else {
            titleView.titleViewAdapter.setSearchAffordanceColors(SearchOrbView.Colors(resources.getColor(R.color.stb_base_box_bg_color)))
        }

        titleView.setKeyBoardSearchButtonListener(keyBoardSearchButtonListener)

        emptyTextView = findViewById(R.id.stb_library_empty_search_view)
        emptyFilterResultText = getString(R.string.library_empty_filter_result_text)
        emptySearchResultTextFormat = getString(R.string.library_empty_search_result_text)
        emptyNoRecords = getString(R.string.library_empty_no_records)

        statusFilter = findViewById(R.id.library_status_filter)
        nameFilter = findViewById(R.id.library_name_filter)
        addedFilter = findViewById(R.id.library_added_filter)
        progressBar = findViewById(R.id.library_progressbar)

        statusDropDownLayout = findViewById(R.id.library_status_dropdown)
        // Drop-downs start hidden; the adapter's click listener shows them, and
        // closeDropDownLayoutIfNecessary hides them again.
        statusDropDownLayout.visibility = View.INVISIBLE

        statusRecyclerView = findViewById(R.id.library_status_dropdown_list)
        statusRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        statusRecyclerView.setHasFixedSize(true)

        statusFilterAdapter = FilterRecyclerAdapter(
                context,
                statusDropDownLayout,
                statusFilter,
                StatusFilterParamValue.NONE,
                StatusFilterParamValue.NONE
        )
        statusRecyclerView.adapter = statusFilterAdapter
        // The list is mutated directly, so notifyDataSetChanged is needed for the rows to appear.
        statusFilterAdapter.values.addAll(StatusFilterParamValue.values())
        statusFilterAdapter.notifyDataSetChanged()
        statusFilterAdapter.onItemSelected = onItemStatusSelected

        nameDropDownLayout = findViewById(R.id.library_name_dropdown)
        nameDropDownLayout.visibility = View.INVISIBLE

        nameRecyclerView = findViewById(R.id.library_name_dropdown_list)
        nameRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        nameRecyclerView.setHasFixedSize(true)

        nameFilterAdapter =
                FilterRecyclerAdapter(
                        context,
                        nameDropDownLayout,
                        nameFilter,
                        NameSortParamValue.NONE,
                        NameSortParamValue.NONE
                )
        nameRecyclerView.adapter = nameFilterAdapter
        nameFilterAdapter.values.addAll(NameSortParamValue.values())
        nameFilterAdapter.notifyDataSetChanged()
        nameFilterAdapter.onItemSelected = onItemNameSelected

        addedDropDownLayout = findViewById(R.id.library_added_dropdown)
        addedDropDownLayout.visibility = View.INVISIBLE

        addedRecyclerView = findViewById(R.id.library_added_dropdown_list)
        addedRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        addedRecyclerView.setHasFixedSize(true)

        addedFilterAdapter =
                FilterRecyclerAdapter(
                        context,
                        addedDropDownLayout,
                        addedFilter,
                        DateSortParamValue.NONE,
                        DateSortParamValue.NONE
                )
        addedRecyclerView.adapter = addedFilterAdapter
        addedFilterAdapter.values.addAll(DateSortParamValue.values())
        addedFilterAdapter.notifyDataSetChanged()
        addedFilterAdapter.onItemSelected = onItemDateSelected

        configureCleanButtonFocusability()
        libraryItemsAdapter = LibraryAdapter(this, onChooseRecord, ELEMENT_PER_PAGE)
        libraryGrid = findViewById(R.id.library_list)
        libraryGrid.adapter = libraryItemsAdapter
        libraryGrid.itemAnimator = null
        libraryGrid.setHasFixedSize(true)
        libraryGrid.topLeftRequestFocusedView = statusFilter
        libraryGrid.topRightRequestFocusedView = cleanButton
        libraryGrid.setItemsOnPageCount(ELEMENT_PER_PAGE)

        libraryPresenter =
                LibraryPresenterImpl(
                        (applicationContext as AppTordanor),
                        this,
                        libraryGrid,
                        libraryItemsAdapter!!,
                        ELEMENT_PER_PAGE
                )

        libraryItemsAdapter?.setPresenter(libraryPresenter!!)

        progressBar.visibility = View.VISIBLE

        // The stored value is a page number, with -1 meaning none. Any other value reopens the
        // grid on that page with the saved sorts instead of starting at page 0.
        val lastRecordIDToScrollOnGridView = UtilsCore.getCurrentLibReadyListPage(this).toInt()
        if (lastRecordIDToScrollOnGridView != -1) {
            restoreLastWatchedStartPage(lastRecordIDToScrollOnGridView)
        } else {
            loadLibraryRecordsWithParams()
        }
    }

    override fun onRestart() {
        super.onRestart()

        // Reached when coming back to a stopped instance, for example from the play screen, which
        // may have stored a page to return to.
        val dataStorage = UtilsCore.getCurrentLibReadyListPage(this).toInt()
        if (dataStorage != -1) {
            restoreLastWatchedStartPage(dataStorage)
        }
    }

    override fun onResume() {
        super.onResume()

        // If items are already loaded, the scroll happens here; otherwise onPageLoaded does it
        // once the first page arrives.
        libraryItemsAdapter?.let {
            if (it.itemCount > 0) {
                scrollToLastWatchedRecord()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        libraryPresenter?.onDestroy()
    }

    /**
     * Each stored ordinal is range-checked, applied, then reset to -1 so the restore happens only
     * once. For example, a stored date value of 1 selects RECENTLY; onSelectFilter then resets the
     * name sort to NONE. Status is forced to READY, matching the ready-only page numbers computed
     * in onChooseRecord.
     */
    private fun restoreLastWatchedStartPage(lastRecordIDToScrollOnGridView: Int) {
        var dataStorage = UtilsCore.getCurrentLibDateFilter(context)
        if (dataStorage >= 0 && dataStorage < DateSortParamValue.values().size) {
            addedFilterAdapter.setSelectedItem(DateSortParamValue.values()[dataStorage])
            onSelectFilter(DateSortParamValue.values()[dataStorage])
        }
        UtilsCore.saveCurrentLibDateFilter(context, -1)

        dataStorage = UtilsCore.getCurrentLibNameFilter(context)
        if (dataStorage >= 0 && dataStorage < NameSortParamValue.values().size) {
            nameFilterAdapter.setSelectedItem(NameSortParamValue.values()[dataStorage])
            // The date value is restored first, so if both ordinals were stored as non-NONE, this
            // name restore resets the date sort and the name sort wins.
            onSelectFilter(NameSortParamValue.values()[dataStorage])
        }
        UtilsCore.saveCurrentLibNameFilter(context, -1)

        statusFilterAdapter.setSelectedItem(StatusFilterParamValue.READY)
        UtilsCore.saveCurrentLibReadyListPage(this, -1)

        loadLibraryRecordsWithParams(lastRecordIDToScrollOnGridView)
    }

    private fun scrollToLastWatchedRecord() {
        savedRecordId = UtilsCore.getCurrentLibRecordId(context)
        scrollToPosition()
    }

    private fun scrollToPosition() {
        // A null result or a negative position means the record is not in the loaded items.
        val recordIDToScrollOnGridView: Int? = libraryItemsAdapter?.isAdapterContainsRecord(savedRecordId)

        // The stored id is cleared only after a successful scroll. If the record is not on the
        // current page, the id stays stored and the next onPageLoaded tries again.
        if (savedRecordId != (-1).toLong() && recordIDToScrollOnGridView != null && recordIDToScrollOnGridView >= 0) {
            libraryGrid.scrollToPosition(recordIDToScrollOnGridView)
            UtilsCore.saveCurrentLibRecordId(context, null)
            libraryGrid.requestFocus()

            savedRecordId = -1
        }
    }

    /**
     * Choosing a real name sort resets the date sort to its default, and vice versa. Choosing NONE
     * in either list leaves the other list unchanged.
     */
    private fun onSelectFilter(value: EnumToString) {
        if (value is NameSortParamValue && value != NameSortParamValue.NONE) {
            addedFilterAdapter.resetToDefaultValue()
            configureCleanButtonFocusability()
        }
        if (value is DateSortParamValue && value != DateSortParamValue.NONE) {
            nameFilterAdapter.resetToDefaultValue()
            configureCleanButtonFocusability()
        }
    }

    /**
     * Builds the request from the current selections. If a status is selected, the search text
     * goes into the statuses part and the entity's own searchStr stays null. If only search text
     * is set, the entity carries just that text. If neither is set, the filter is null. For
     * example, READY with search "abc" gives BaseFilterEntity(searchStr = null, statuses =
     * createStatusesForLibraryFilterRequest(READY's status, "abc")).
     */
    fun loadLibraryRecordsWithParams(startPage: Int = 0) {
        libraryItemsAdapter?.clearItems()

        val status: StatusFilterParamValue = statusFilterAdapter.selectedValue as StatusFilterParamValue
        val nameSort: NameSortParamValue = nameFilterAdapter.selectedValue as NameSortParamValue
        val dateSort: DateSortParamValue = addedFilterAdapter.selectedValue as DateSortParamValue

        hideEmptyViews()
        libraryGrid.setTopPage(startPage)

        if (searchStr.isNullOrEmpty()) {
            searchStr = null
        }

        var filter: BaseFilterEntity? = null

        if (status.itemStatus != null) {
            filter =
                    BaseFilterEntity(
                            searchStr = null,
                            statuses = createStatusesForLibraryFilterRequest(status.itemStatus, searchStr)
                    )
        } else if (searchStr != null) {
            filter = BaseFilterEntity(searchStr = searchStr)
        }

        val filterReq =
                FilterRequest(
                        startPage,
                        ELEMENT_PER_PAGE,
                        createSortParamForLibraryFilterRequest(nameSort.sortParam, dateSort.sortParam),
                        filter
                )

        libraryPresenter?.loadLibraryRecords(filterReq, startPage)
        progressBar.visibility = View.VISIBLE
        // Re-enabled on every load because onEmptyLibraryResponse may have made the grid
        // unfocusable.
        libraryGrid.isFocusable = true
    }

    /**
     * Returns true only if the drop-down was open, so Back closes it and returns focus to its
     * label instead of leaving the screen.
     */
    private fun closeDropDownLayoutIfNecessary(
            dropDownLayout: View,
            filterView: TextView
    ): Boolean {
        if (dropDownLayout.visibility == View.VISIBLE) {
            dropDownLayout.visibility = View.INVISIBLE
            filterView.isSelected = false
            filterView.requestFocus()

            return true
        }

        return false
    }

    override fun dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event: KeyEvent): Boolean {
        // Back closes the first open drop-down, checked in the order status, name, added. Only
        // when none is open does the key reach the base class.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeDropDownLayoutIfNecessary(statusDropDownLayout, statusFilter)) {
                return true
            }
            if (closeDropDownLayoutIfNecessary(nameDropDownLayout, nameFilter)) {
                return true
            }
            if (closeDropDownLayoutIfNecessary(addedDropDownLayout, addedFilter)) {
                return true
            }
        }

        return super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event)
    }

    /**
     * Only the status choice narrows results; the sort choices only reorder them, so they do not
     * count as a filter here.
     */
    private fun isFilterSelected(): Boolean {
        val status = statusFilterAdapter.selectedValue

        return status != StatusFilterParamValue.NONE
    }

    override fun onEmptyLibraryResponse() {
        progressBar.visibility = View.INVISIBLE

        // Acts only when nothing is loaded at all. The grid is made unfocusable so D-pad focus
        // cannot land in an empty grid. The message follows a fixed priority: search text first,
        // then a selected status, then the plain no-records text.
        if (libraryItemsAdapter != null && libraryItemsAdapter?.itemCount == 0) {
            libraryGrid.isFocusable = false
            if (searchStr == null) {
                if (isFilterSelected()) {
                    showEmptyRecordView()
                } else {
                    showEmptyNoRecordsView()
                }
            } else {
                showEmptySearchView()
            }
        }
    }

    private fun showEmptyNoRecordsView() {
        emptyTextView.visibility = View.VISIBLE
        val sortedMsg = java.lang.String.format(emptyNoRecords, searchStr)
        emptyTextView.text = sortedMsg
    }

    private fun showEmptySearchView() {
        emptyTextView.visibility = View.VISIBLE
        // The format string receives the current search text.
        val sortedMsg = java.lang.String.format(emptySearchResultTextFormat, searchStr)
        emptyTextView.text = sortedMsg
    }

    private fun showEmptyRecordView() {
        emptyTextView.visibility = View.VISIBLE
        emptyTextView.text = emptyFilterResultText
    }

    private fun hideEmptyViews() {
        emptyTextView.visibility = View.INVISIBLE
    }

    override fun getStatisticServiceConnection(): ServiceConnection? {
        return null
    }

    override fun onRemovedRecords() {
        // nothing
    }

    /**
     * After each page arrives, the progress bar hides and a scroll to any stored record is
     * attempted.
     */
    override fun onPageLoaded() {
        progressBar.visibility = View.INVISIBLE
        scrollToLastWatchedRecord()
    }

    fun configureCleanButtonFocusability() {
        val statusParam = statusFilterAdapter.selectedValue.toString()
        if (statusParam.equals(statusFilterAdapter.defaultValue)) {
            val nameParam = nameFilterAdapter.selectedValue.toString()
            if (nameParam.equals(statusFilterAdapter.defaultValue)) {
                val addedParam = addedFilterAdapter.selectedValue.toString()
                if (addedParam.equals(statusFilterAdapter.defaultValue)) {
                    cleanButton.isFocusable = false
                    return
                }
            }
        }

        cleanButton.isFocusable = true
    }

    /**
     * Each constant's ordinal is persisted, and positions in the drop-down follow declaration
     * order, so reordering constants changes stored and displayed meaning. itemStatus is null for
     * NONE, which sends no status filter.
     */
    enum class StatusFilterParamValue(val strId: Int, val itemStatus: LibraryRequestRecordStatus?) : EnumToString {
        NONE(R.string.stb_library_spinner_value_status_none, null),
        PENDING(R.string.stb_library_spinner_value_status_pending, LibraryRequestRecordStatus.PENDING),
        READY(R.string.stb_library_spinner_value_status_ready, LibraryRequestRecordStatus.READY),
        ERROR(R.string.stb_library_spinner_value_status_error, LibraryRequestRecordStatus.ERROR),
        SCHEDULE(R.string.stb_library_spinner_value_status_schedule, LibraryRequestRecordStatus.SCHEDULED);

        override fun toResString(context: Context): String {
            return context.getString(strId)
        }
    }

    /**
     * RECENTLY sends DESC and OLDEST sends ASC; NONE sends null, leaving date out of the sort
     * parameter.
     */
    enum class DateSortParamValue(val strId: Int, val sortParam: LibraryRequestSortOrder?) : EnumToString {
        NONE(R.string.stb_library_spinner_value_date_none_sort, null),
        RECENTLY(R.string.stb_library_spinner_value_date_asc_sort, LibraryRequestSortOrder.DESC),
        OLDEST(R.string.stb_library_spinner_value_date_desc_sort, LibraryRequestSortOrder.ASC);

        override fun toResString(context: Context): String {
            return context.getString(strId)
        }
    }

    /**
     * NONE sends a null sort order, so the name plays no part in the sort parameter.
     */
    enum class NameSortParamValue(val strId: Int, val sortParam: LibraryRequestSortOrder?) : EnumToString {
        NONE(R.string.stb_library_spinner_value_name_none_sort, null),
        ASCENDING(R.string.stb_library_spinner_value_name_asc_sort, LibraryRequestSortOrder.ASC),
        DESCENDING(R.string.stb_library_spinner_value_name_desc_sort, LibraryRequestSortOrder.DESC);

        override fun toResString(context: Context): String {
            return context.getString(strId)
        }
    }

}
