/*
 * This fragment shows library records in a paged grid with a status filter, name and date sort
 * drop-downs, swipe-to-refresh and an edit mode for marking and removing records. onViewCreated
 * wires the views and builds a LibraryAdapter and a network-side LibraryPresenterImpl, then hands
 * that presenter to a LibraryMobilePresenter, which holds the records, the filters and the current
 * mode. The mobile presenter calls back through LibraryMobileView, and network results arrive
 * through LibraryView callbacks. Because the instance is retained, a recreated view takes over the
 * existing recycler instead of reloading. refreshButtonVisibility maps the presenter's mode to
 * which buttons and progress bars are visible.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.PageMetaData
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.mvp.library.LibraryPresenterImpl
import com.tordanor.android.core.mvp.library.LibraryView
import com.tordanor.android.core.network.LibraryRequestRecordStatus
import com.tordanor.android.core.network.LibraryRequestSortOrder
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.DataLoader
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.mobile.R
import com.tordanor.android.mobile.ui.BaseFragment
import com.tordanor.android.mobile.ui.common.smoothcheckbox.SmoothCheckBox
import com.tordanor.android.mobile.ui.library.LibraryRecyclerView
import com.tordanor.android.mobile.ui.library.play.LibraryPlayActivityMobile
import com.tordanor.android.mobile.ui.library.start.model.LibraryMobileModel
import com.tordanor.android.mobile.ui.library.start.presenter.LibraryMobilePresenter
import com.tordanor.android.mobile.ui.library.start.presenter.LibraryMobilePresenterImpl
import com.tordanor.android.mobile.utils.UtilsMobile

import kotlinx.coroutines.ObsoleteCoroutinesApi

import retrofit2.Response

/**
 * Page size of 15 items. The fragment passes the literal 15 to the network presenter, to
 * setItemsOnPageCount and to the play activity, so changing this constant alone does not change
 * those calls.
 */
const val ITEMS_ON_PAGE = 15

/**
 * Implements LibraryMobileView for calls from the mobile presenter and LibraryView for calls from
 * the network presenter.
 */
class LibraryFragment : BaseFragment(), LibraryMobileView, LibraryView {

    /**
     * Created once on the fresh path of onViewCreated. When this field, libraryAdapter and
     * libraryRecyclerView are all non-null, onViewCreated treats the instance as retained and
     * reuses them.
     */
    private var libraryPresenter: LibraryPresenter? = null
    private var libraryAdapter: LibraryAdapter? = null
    /**
     * Built in onCreate, so it exists before any view callback. With a retained instance it is
     * kept across view recreation, along with its records, filters and mode.
     */
    private lateinit var libraryMobilePresenter: LibraryMobilePresenter
    private var libraryRecyclerView: LibraryRecyclerView? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBarBottom: ProgressBar
    private lateinit var emptyBoxMessage: TextView
    private lateinit var libraryConstraint: ConstraintLayout
    private lateinit var statusFilterContainer: FrameLayout
    private lateinit var nameFilterContainer: FrameLayout
    private lateinit var dateFilterContainer: FrameLayout
    private lateinit var statusFilter: TextView
    private lateinit var nameFilter: TextView
    private lateinit var dateFilter: TextView
    private lateinit var dropDownStatusFilterContainer: DropDownList
    private lateinit var dropDownNameFilterContainer: DropDownList
    private lateinit var dropDownDateFilterContainer: DropDownList

    private lateinit var markAllCheckBox: SmoothCheckBox
    private lateinit var editButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var removeButton: TextView
    private lateinit var checkBoxHint: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var dialogBeforeRemove: AlertDialog
    /**
     * Replaced in onViewCreated by the integer resource for the current configuration, so the grid
     * can get a different column count after rotation.
     */
    private var columnCount = 1
    /**
     * Column gap in pixels, read from a dimension resource and truncated by toInt(). It is used
     * only by the item decoration.
     */
    private var spacing: Int = 0
    private lateinit var emptyFilterResultText: String
    private lateinit var emptySearchResultTextFormat: String
    private lateinit var emptyNoRecords: String

    /**
     * Compared with smallestScreenWidthDp. Below this value in portrait, the three filters are
     * spread across the width. Otherwise they are packed together.
     */
    private val minDensityForUsingCenterHorizontalyForFilters = 550

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object and its fields across activity recreation. onCreate and onDestroy then
        // skip configuration changes, while onViewCreated still runs for each new view.
        retainInstance = true
        // Created once per fragment instance. The fragment itself is the view the presenter calls
        // back.
        libraryMobilePresenter = LibraryMobilePresenterImpl(libraryView = this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.mob_library_fragment, container, false)
    }

    /**
     * Throws if called before onViewCreated has created the adapter.
     */
    override fun getSizeFromDiffUtils() = libraryAdapter!!.itemCount

    @ObsoleteCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.library_fragment_progressbar_center)
        progressBarBottom = view.findViewById(R.id.library_fragment_progressbar_bottom)
        emptyBoxMessage = view.findViewById(R.id.library_empty_message)
        libraryConstraint = view.findViewById(R.id.library_constraint)
        nameFilterContainer = view.findViewById(R.id.library_name_filter_container)
        statusFilterContainer = view.findViewById(R.id.library_status_filter_container)
        dateFilterContainer = view.findViewById(R.id.library_date_filter_container)

        statusFilter = view.findViewById<TextView>(R.id.library_status_filter)
        statusFilter.setOnClickListener(statusFilterClickListener)
        nameFilter = view.findViewById<TextView>(R.id.library_name_filter)
        nameFilter.setOnClickListener(nameFilterClickListener)
        dateFilter = view.findViewById<TextView>(R.id.library_date_filter)
        dateFilter.setOnClickListener(dateFilterClickListener)

        emptyFilterResultText = getString(R.string.library_empty_filter_result_text)
        emptySearchResultTextFormat = getString(R.string.library_empty_search_result_text)
        emptyNoRecords = getString(R.string.library_empty_no_records)

        // The config!! below throws if the fragment is not attached to an activity.
        val config = activity?.resources?.configuration
        val set = ConstraintSet()
        spacing = resources.getDimension(R.dimen.library_grid_default_margin_beetween_columns).toInt()
        set.clone(libraryConstraint)
        val arr = intArrayOf(statusFilterContainer.id, nameFilterContainer.id, dateFilterContainer.id)
        // Example: smallestScreenWidthDp 360 in portrait takes the spread chain. A value of 600,
        // or any landscape orientation, takes the packed chain.
        if (config!!.smallestScreenWidthDp < minDensityForUsingCenterHorizontalyForFilters && !UtilsMobile.isLandscapeOrientation(context)) {
            set.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, arr, null, ConstraintSet.CHAIN_SPREAD)
        } else {
            set.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, arr, null, ConstraintSet.CHAIN_PACKED)
        }
        // Writes the cloned constraints, with the new horizontal chain, back onto the layout's
        // children.
        set.applyTo(libraryConstraint)

        dropDownStatusFilterContainer = view.findViewById(R.id.library_status_filter_drop_down)
        dropDownNameFilterContainer = view.findViewById(R.id.library_name_filter_drop_down)
        dropDownDateFilterContainer = view.findViewById(R.id.library_date_filter_drop_down)

        // Each drop-down gets its enum's values and two caption strings.
        dropDownStatusFilterContainer.setValues(StatusFilterParamValue.values(), getString(R.string.mob_library_filter_caption_status), getString(R.string.mob_library_spinner_value_status_scheduled))
        dropDownNameFilterContainer.setValues(NameSortParamValue.values(), getString(R.string.mob_library_filter_caption_name), getString(R.string.mob_library_filter_caption_name))
        dropDownDateFilterContainer.setValues(DateSortParamValue.values(), getString(R.string.mob_library_filter_caption_date), getString(R.string.mob_library_spinner_value_date_asc_sort))

        // Selections are routed to the listener objects below, which forward them to the mobile
        // presenter.
        dropDownStatusFilterContainer.viewItemSelected = onItemStatusSelected
        dropDownNameFilterContainer.viewItemSelected = onItemNameSelected
        dropDownDateFilterContainer.viewItemSelected = onItemDateSelected

        // Built once per view, with that view's context. showDialog reuses it.
        dialogBeforeRemove = dialogCreate(view.context)

        markAllCheckBox = view.findViewById(R.id.library_all_checkbox)
        // This is the same listener instance that setMarkForAllCheckBox detaches and reattaches.
        markAllCheckBox.setOnCheckedChangeListener(allCheckBoxOnCheckedChangeListener)
        editButton = view.findViewById(R.id.library_edit_button)
        editButton.setOnClickListener(editClickListener)
        cancelButton = view.findViewById(R.id.library_cancel_button)
        cancelButton.setOnClickListener(cancelClickListener)
        removeButton = view.findViewById(R.id.library_remove_button)
        removeButton.setOnClickListener(removeClickListener)
        checkBoxHint = view.findViewById(R.id.library_checkbox_hint)
        checkBoxHint.setOnClickListener(checkboxHintClickListener)

        swipeRefreshLayout = view.findViewById(R.id.library_swipe_container)
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener)

        val appContext = context!!.applicationContext
        columnCount = appContext.resources.getInteger(R.integer.tv_fragment_column_count)

        // The previous recycler is captured before findViewById overwrites the field. It is
        // non-null only when a retained instance gets a new view.
        val oldRecycler = libraryRecyclerView
        libraryRecyclerView = view.findViewById(R.id.library_list)

        // Retained instance: move the existing list into the new layout instead of reloading
        if (oldRecycler != null && libraryAdapter != null && libraryPresenter != null) {
            (oldRecycler.parent as ViewGroup).removeAllViews()
            // A view can have only one parent, so the old recycler was detached from its former
            // parent first. Otherwise addView would throw IllegalStateException.
            val listContainer: ViewGroup = view.findViewById<View>(R.id.library_list_container) as ViewGroup
            // Drops the freshly inflated list from the new layout, so the old recycler keeps its
            // adapter, scroll state and decoration.
            listContainer.removeAllViews()
            listContainer.addView(oldRecycler)
            libraryRecyclerView = oldRecycler
            // Rebinds the adapter and installs a new GridLayoutManager with the columnCount just
            // read. The decoration is not added again because the old recycler already has one.
            recyclerPrepare()
        } else {
            // Fresh path: a new adapter that reads its data through the mobile presenter.
            libraryAdapter = LibraryAdapter(requireContext(), libraryMobilePresenter)

            // The recycler is cast to DataLoader, so the layout's list view must implement it. The
            // extra interactor is passed only when dataSynchronizable exists.
            if (dataSynchronizable != null) {
                libraryPresenter = LibraryPresenterImpl((context?.applicationContext as AppTordanor),
                        this,
                        libraryRecyclerView!! as DataLoader,
                        libraryMobilePresenter,
                        15,
                        dataSynchronizable.commonRecordsRefreshInteractor)
            } else {
                libraryPresenter = LibraryPresenterImpl((context?.applicationContext as AppTordanor),
                        this,
                        libraryRecyclerView!! as DataLoader,
                        libraryMobilePresenter,
                        15)
            }

            // Links the presenters before the first load. loadLibraryRecords below depends on the
            // network presenter being set.
            libraryMobilePresenter.setLibraryNetworkPresenter(libraryPresenter!!)

            // The adapter and layout manager must be attached before the first page arrives.
            recyclerPrepare()

            libraryMobilePresenter.switchRequestMode()

            // The decoration is added only on the fresh path, so reuse after recreation does not
            // stack a second gap.
            libraryRecyclerView?.addItemDecoration(LibraryGridItemDecoration(spacing, view.context))
            dropDownDateFilterContainer.selectItem(DateSortParamValue.NONE)
            // Starts loading from page 0.
            libraryMobilePresenter.loadLibraryRecords(0)
        }

        // Read from the presenter rather than from the old view, so the enabled state survives
        // view recreation.
        removeButton.isEnabled = libraryMobilePresenter.isAnyChecked()

        // Applies the presenter's current mode to the newly bound views.
        refreshButtonVisibility()
    }

    private fun scrollToPosition(recordId: Long) {
        val scrollPosition = libraryMobilePresenter.getRecordPosition(recordId)
        if (recordId != -1L && scrollPosition >= 0) {
            libraryRecyclerView?.scrollToPosition(scrollPosition)
            UtilsCore.saveCurrentLibRecordId(context!!, null)
            libraryRecyclerView?.requestFocus()
        }
    }

    /**
     * Configures the list. The grid uses whatever columnCount holds at the time of the call.
     */
    private fun recyclerPrepare() {
        val appContext = context!!.applicationContext
        val gridLayoutManager = GridLayoutManager(appContext, columnCount)

        // Passes the page size to the recycler's paging.
        libraryRecyclerView?.setItemsOnPageCount(15)
        libraryRecyclerView?.adapter = libraryAdapter
        libraryRecyclerView?.layoutManager = gridLayoutManager
        libraryRecyclerView?.addOnScrollListener(onScrollListenerHideBottomBar)
        libraryRecyclerView?.onShowProgressBarListener = onShowProgressBarListener
    }

    /**
     * Shows the bottom bar while the recycler reports that a further page is needed. Does nothing
     * before the recycler exists.
     */
    private fun refreshBottomProgressBarVisibility() {
        if (libraryRecyclerView != null) {
            if (libraryRecyclerView!!.isBottomLoadNeed()) {
                progressBarBottom.visibility = View.VISIBLE
            } else {
                progressBarBottom.visibility = View.GONE
            }
        }
    }

    /**
     * Called by the recycler when its loading state changes, so the bottom bar follows it.
     */
    private var onShowProgressBarListener: LibraryRecyclerView.OnShowProgressBarListener = object : LibraryRecyclerView.OnShowProgressBarListener {

        override fun onRefreshProgressBar() {
            refreshBottomProgressBarVisibility()
        }
    }

    /**
     * The swipe spinner is cleared later, by setTopAndBottomProgressVisibility or by a mode change
     * in refreshButtonVisibility.
     */
    private var onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        libraryMobilePresenter.refreshRecords()
    }


    /**
     * Stores the server's total item and page counts on the recycler, for use by its paging.
     */
    override fun setLastLoadedPageMetaData(pageMetaData: PageMetaData) {
        libraryRecyclerView?.totalItemsCount = pageMetaData.getTotalElements()
        libraryRecyclerView?.totalPages = pageMetaData.getTotalPages()
    }


    /**
     * Because the instance is retained, this runs only when the fragment is really destroyed, not
     * on rotation. Only then is the network presenter released.
     */
    override fun onDestroy() {
        super.onDestroy()
        libraryPresenter?.onDestroy()
    }

    /**
     * Updates a record only if it is in the loaded list. A position below 0 means it is not
     * loaded, and the update is ignored.
     */
    override fun onLibraryRecordUploaded(libraryRecord: LibraryRecord) {
        val position = libraryMobilePresenter.getRecordPosition(libraryRecord.id)
        if (position >= 0) {
            libraryMobilePresenter.updatedRecord(libraryRecord)
        }
    }

    override fun onUnsuccessfulResponseForRecordUploading(libraryRecordID: Int, throwable: Throwable?, response: Response<*>?) {
    }

    override fun onEmptyResponseForRecordUploading(libraryRecordID: Int) {
    }

    /**
     * Pushes the presenter's full list to the adapter with a full refresh whenever the fragment
     * stops.
     */
    override fun onStop() {
        super.onStop()
        notifyChangedRecords(true)
    }

    /**
     * Offers the event to each drop-down in turn. Because || short-circuits, the first one that
     * returns true consumes the event and the rest are not asked.
     */
    override fun onDispatchEvent(event: MotionEvent): Boolean {
        Log.d("EVENT", " onDispatchEvent ")
        return dropDownStatusFilterContainer.onDispatchEvent(event) ||
                dropDownNameFilterContainer.onDispatchEvent(event) ||
                dropDownDateFilterContainer.onDispatchEvent(event)
    }

    /**
     * The enabled state is taken from isAnyChecked() on the presenter.
     */
    override fun setRemoveButtonEnabled(isEnabled: Boolean) {
        removeButton.isEnabled = libraryMobilePresenter.isAnyChecked()
    }

    /**
     * Each caption shows the selected value's text. When the value maps to a null request order or
     * status, as NONE does, it falls back to the generic caption. Example: date RECENTLY shows its
     * own string, while date NONE shows the date caption.
     */
    override fun refreshFilterCaptions() {
        var status = libraryMobilePresenter.getStatusFilterParam()
        if (status.libraryRequestRecordStatus != null) {
            statusFilter.text = status.toResString(context!!)
        } else {
            statusFilter.text = context?.getText(R.string.mob_library_filter_caption_status)
        }
        var date = libraryMobilePresenter.getDateFilterParam()
        if (date.libraryRequestSortOrder != null) {
            dateFilter.text = date.toResString(context!!)
        } else {
            dateFilter.text = context?.getText(R.string.mob_library_filter_caption_date)
        }
        var name = libraryMobilePresenter.getNameFilterParam()
        if (name.libraryRequestSortOrder != null) {
            nameFilter.text = name.toResString(context!!)
        } else {
            nameFilter.text = context?.getText(R.string.mob_library_filter_caption_name)
        }
    }

    private val statusFilterClickListener = View.OnClickListener {
        Log.d("EVENT", "statusFilterClickListener ")

        dropDownStatusFilterContainer.showList()
    }

    /**
     * Anything other than a StatusFilterParamValue throws ClassCastException. A null selection
     * loads with NONE, and only a non-null selection shows the centre progress bar.
     */
    private val onItemStatusSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString?) {
            if (value != null) {
                libraryMobilePresenter.loadRecordsWithStatusFilterParam(value as StatusFilterParamValue)
                progressBar.visibility = View.VISIBLE
            } else {
                libraryMobilePresenter.loadRecordsWithStatusFilterParam(StatusFilterParamValue.NONE)
            }
        }
    }


    private val nameFilterClickListener = View.OnClickListener {
        dropDownNameFilterContainer.showList()
    }

    /**
     * A null selection loads with NONE. switchRequestMode is called afterwards in both cases.
     */
    private val onItemNameSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString?) {
            if (value != null) {
                libraryMobilePresenter.loadRecordsWithNameFilterParam(value as NameSortParamValue)
            } else {
                libraryMobilePresenter.loadRecordsWithNameFilterParam(NameSortParamValue.NONE)
            }
            libraryMobilePresenter.switchRequestMode()
        }
    }


    private val dateFilterClickListener = View.OnClickListener {
        dropDownDateFilterContainer.showList()
    }

    /**
     * A null selection loads with NONE. switchRequestMode is called only for a non-null selection.
     */
    private val onItemDateSelected = object : OnItemSelected {
        override fun onItemSelected(value: EnumToString?) {
            if (value != null) {
                libraryMobilePresenter.loadRecordsWithDateFilterParam(value as DateSortParamValue)
                libraryMobilePresenter.switchRequestMode()
            } else {
                libraryMobilePresenter.loadRecordsWithDateFilterParam(DateSortParamValue.NONE)
            }
        }
    }


    /**
     * Builds the remove-confirmation dialog. The positive button sends the remove request for the
     * marked records and passes the same list to dataSynchronizable, both before any local
     * removal. It then drops corrupted pages from the presenter. Without select-all, marked
     * records are removed locally at once. With select-all, local removal waits for
     * onRemovedRecords, the centre progress bar is shown, and the list is reloaded from page 0.
     * When no records remain, select-all is unchecked instead of calling switchEditMode. The
     * negative button and cancel, which setCancelable(true) allows, both call switchEditMode.
     */
    private fun dialogCreate(context: Context): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.mob_library_dialog_message)
                .setPositiveButton(R.string.mob_library_dialog_positive, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        libraryPresenter?.sendRemoveRecordsRequest(libraryMobilePresenter.getRecordsMarkedForRemove())
                        dataSynchronizable?.removeItemsCRUTCH(libraryMobilePresenter.getRecordsMarkedForRemove())
                        libraryMobilePresenter.removeCorruptedPages()

                        if (!markAllCheckBox.isChecked) {
                            libraryMobilePresenter.removeMarkedRecords()
                        }

                        if (libraryMobilePresenter.getRecordsCount() > 0) {
                            libraryMobilePresenter.switchEditMode()
                        } else {
                            markAllCheckBox.isChecked = false
                        }

                        if (markAllCheckBox.isChecked) {
                            progressBar.visibility = View.VISIBLE
                        }
                    }
                })
                .setNegativeButton(R.string.mob_library_dialog_negative, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        libraryMobilePresenter.switchEditMode()
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        libraryMobilePresenter.switchEditMode()
                    }
                })
        return builder.create()
    }

    /**
     * Tapping the hint text toggles the select-all box.
     */
    private var checkboxHintClickListener = View.OnClickListener {
        markAllCheckBox.setChecked(!markAllCheckBox.isChecked, true)
    }

    private val editClickListener = View.OnClickListener {
        libraryMobilePresenter.switchEditMode()
    }

    /**
     * Returns to normal mode. All marks are cleared explicitly, whether or not unchecking the box
     * already did so.
     */
    private val cancelClickListener = View.OnClickListener {
        libraryMobilePresenter.switchNormalMode()
        markAllCheckBox.isChecked = false
        libraryMobilePresenter.markAllForRemove(isAllMarkRemove = false)
    }

    /**
     * Moves to dialog mode only when records exist. With an empty list, the tap does nothing.
     */
    private val removeClickListener = View.OnClickListener {
        if (libraryMobilePresenter.getRecordsCount() > 0) {
            libraryMobilePresenter.switchDialogMode()
        }
    }

    @ObsoleteCoroutinesApi
    override fun setMarkForAllCheckBox(isAllMarked: Boolean) {
        markAllCheckBox.setOnCheckedChangeListener(null)
        markAllCheckBox.isChecked = isAllMarked
        markAllCheckBox.setOnCheckedChangeListener(allCheckBoxOnCheckedChangeListener)
    }

    override fun onForegroundShow() {

    }

    override fun showDialog() {
        dialogBeforeRemove.show()
    }

    @ObsoleteCoroutinesApi
    override fun notifyChangedRecords(needAllDataRefresh: Boolean) {
        libraryAdapter?.updateRecords(libraryMobilePresenter.getAllRecords(), needAllDataRefresh)
    }

    override fun setLayoutFrozen(frozen: Boolean) {
        libraryRecyclerView?.setLayoutFrozen(frozen)
    }

    override fun scrollToStartPosition() {
        Log.d("DelPag", "scrollsaf")
        if (libraryAdapter != null) {
            if (swipeRefreshLayout.isRefreshing) {
                Log.d("DelPag", "scroll")
            }
        }
    }

    /**
     * Hides the bottom bar and stops the swipe spinner.
     */
    override fun setTopAndBottomProgressVisibility() {
        Log.d("DelPag", "set bott")
        progressBarBottom.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Out-of-range positions are ignored instead of being passed to notifyItemChanged. Example:
     * with 15 items, position 15 or -1 is dropped.
     */
    override fun notifyRecord(position: Int) {
        if (libraryAdapter != null && position >= 0 && position < libraryAdapter!!.itemCount) {
            libraryAdapter?.notifyItemChanged(position)
        }
    }

    @ObsoleteCoroutinesApi
    private val allCheckBoxOnCheckedChangeListener = object : SmoothCheckBox.OnCheckedChangeListener {
        override fun onCheckedChanged(checkBox: SmoothCheckBox, isChecked: Boolean) {
            libraryMobilePresenter.markAllForRemove(isAllMarkRemove = isChecked)
            notifyChangedRecords(true)
        }
    }

    /**
     * Maps each mode to visibility. INVISIBLE keeps the edit button's space in the layout, while
     * GONE removes a view's space. NORMAL, EDIT and EMPTY stop the swipe spinner. EDIT_REQUEST,
     * REQUEST and DIALOG leave it as it is. Any other mode changes nothing.
     */
    override fun refreshButtonVisibility() {
        when (libraryMobilePresenter.getMode()) {
            LibraryMobileModel.LibraryMode.NORMAL -> {
                swipeRefreshLayout.isRefreshing = false
                editButton.visibility = View.VISIBLE
                editButton.isEnabled = true
                cancelButton.visibility = View.GONE
                removeButton.visibility = View.GONE
                markAllCheckBox.visibility = View.GONE
                emptyBoxMessage.visibility = View.GONE
                checkBoxHint.visibility = View.GONE
                markAllCheckBox.setChecked(false, false)
                progressBar.visibility = View.INVISIBLE
                progressBarBottom.visibility = View.GONE
            }
            LibraryMobileModel.LibraryMode.EDIT -> {
                swipeRefreshLayout.isRefreshing = false
                editButton.visibility = View.INVISIBLE
                editButton.isEnabled = true
                progressBar.visibility = View.INVISIBLE
                cancelButton.visibility = View.VISIBLE
                removeButton.visibility = View.VISIBLE
                emptyBoxMessage.visibility = View.GONE
                markAllCheckBox.visibility = View.VISIBLE
                checkBoxHint.visibility = View.VISIBLE
                progressBarBottom.visibility = View.GONE

            }
            LibraryMobileModel.LibraryMode.EDIT_REQUEST -> {
                editButton.visibility = View.INVISIBLE
                editButton.isEnabled = true
                progressBar.visibility = View.VISIBLE
                cancelButton.visibility = View.VISIBLE
                removeButton.visibility = View.VISIBLE
                emptyBoxMessage.visibility = View.GONE
                markAllCheckBox.visibility = View.VISIBLE
                checkBoxHint.visibility = View.VISIBLE
                progressBarBottom.visibility = View.GONE
            }
            LibraryMobileModel.LibraryMode.REQUEST -> {
                progressBar.visibility = View.VISIBLE
                editButton.visibility = View.VISIBLE
                editButton.isEnabled = false
                cancelButton.visibility = View.GONE
                emptyBoxMessage.visibility = View.GONE
                removeButton.visibility = View.GONE
                markAllCheckBox.visibility = View.GONE
                checkBoxHint.visibility = View.GONE
                progressBarBottom.visibility = View.GONE
            }
            LibraryMobileModel.LibraryMode.EMPTY -> {
                swipeRefreshLayout.isRefreshing = false
                progressBar.visibility = View.GONE
                editButton.visibility = View.VISIBLE
                cancelButton.visibility = View.GONE
                removeButton.visibility = View.GONE
                editButton.isEnabled = false
                markAllCheckBox.visibility = View.GONE
                checkBoxHint.visibility = View.GONE
                emptyBoxMessage.visibility = View.VISIBLE
                progressBarBottom.visibility = View.GONE
                emptyBoxMessage.text = getEmptyMessage()
            }
            LibraryMobileModel.LibraryMode.DIALOG -> {
                editButton.visibility = View.INVISIBLE
                editButton.isEnabled = true
                progressBar.visibility = View.INVISIBLE
                cancelButton.visibility = View.VISIBLE
                removeButton.visibility = View.VISIBLE
                emptyBoxMessage.visibility = View.GONE
                markAllCheckBox.visibility = View.VISIBLE
                checkBoxHint.visibility = View.VISIBLE
                progressBarBottom.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * After each page, re-checks whether the bottom bar should show.
     */
    override fun onPageLoaded() {
        refreshBottomProgressBarVisibility()
    }

    /**
     * Switches to empty mode only when no records are held locally. An empty response while
     * earlier records exist keeps the list.
     */
    override fun onEmptyLibraryResponse() {
        if (libraryMobilePresenter.getRecordsCount() == 0) {
            libraryMobilePresenter.switchEmptyMode()
        }
    }

    /**
     * Acts only after a select-all removal: it drops the marked records locally and reloads from
     * page 0. Partial removals were already applied in the dialog.
     */
    override fun onRemovedRecords() {
        if (markAllCheckBox.isChecked) {
            libraryMobilePresenter.removeMarkedRecords()
            Log.d("DelPag", "isChe")
            libraryMobilePresenter.loadLibraryRecords(0)
        }
    }

    /**
     * Message for empty mode: the filter text when a status filter is active, otherwise the
     * no-records text.
     */
    private fun getEmptyMessage(): String
            = if (libraryMobilePresenter.getStatusFilterParam() != StatusFilterParamValue.NONE) {
        emptyFilterResultText
    } else {
        emptyNoRecords
    }

    /**
     * Returns 0 while no recycler exists.
     */
    override fun getTopPage() = libraryRecyclerView?.getTopPage() ?: 0

    /**
     * Does nothing and returns Unit while no recycler exists.
     */
    override fun setTopPage(topPage: Int) = libraryRecyclerView?.setTopPage(topPage) ?: Unit

    /**
     * Forwards a retry to dataSynchronizable. Does nothing when it is absent.
     */
    override fun synchronizeTryAgainStatus(record: LibraryRecord) {
        dataSynchronizable?.onSendRetryRequest(record)
    }

    override fun onSendRefreshRetryStatusRequest(record: LibraryRecord) {
    }

    /**
     * Opens playback with the current name and date order, the record's page from
     * getCurrentReadyRecordPage, and a page size of 15.
     */
    override fun moveToPlayActivity(libraryRecord: LibraryRecord) {
        val page = libraryMobilePresenter.getCurrentReadyRecordPage(libraryRecord)
        val nameOrder = libraryMobilePresenter.getNameFilterParam()
        val dateOrder = libraryMobilePresenter.getDateFilterParam()
        LibraryPlayActivityMobile.moveToPlayActivity(context!!, libraryRecord, nameOrder, dateOrder, page, 15)
    }

    /**
     * Each value pairs a caption string with a request order. NONE carries null, which
     * refreshFilterCaptions treats as no selection. The order is a var on shared enum constants,
     * so assigning it changes that value for the whole process.
     */
    enum class NameSortParamValue(val strId: Int, var libraryRequestSortOrder: LibraryRequestSortOrder?) : EnumToString {
        NONE(R.string.mob_library_spinner_value_name_none_sort, null),
        ASCENDING(R.string.mob_library_spinner_value_name_asc_sort, LibraryRequestSortOrder.ASC),
        DESCENDING(R.string.mob_library_spinner_value_name_desc_sort, LibraryRequestSortOrder.DESC);

        override fun toResString(context: Context): String = context.getString(strId)
    }

    /**
     * RECENTLY requests DESC order and OLDEST requests ASC order. NONE sends no order.
     */
    enum class DateSortParamValue(val strId: Int, var libraryRequestSortOrder: LibraryRequestSortOrder?) : EnumToString {
        NONE(R.string.mob_library_spinner_value_date_none_sort, null),
        RECENTLY(R.string.mob_library_spinner_value_date_asc_sort, LibraryRequestSortOrder.DESC),
        OLDEST(R.string.mob_library_spinner_value_date_desc_sort, LibraryRequestSortOrder.ASC);

        override fun toResString(context: Context): String = context.getString(strId)
    }

    /**
     * Each status value maps to a request status. SCHEDULE maps to SCHEDULED, and NONE to null.
     */
    enum class StatusFilterParamValue(val strId: Int, var libraryRequestRecordStatus: LibraryRequestRecordStatus?) : EnumToString {
        NONE(R.string.mob_library_spinner_value_status_none, null),
        PENDING(R.string.mob_library_spinner_value_status_pending, LibraryRequestRecordStatus.PENDING),
        READY(R.string.mob_library_spinner_value_status_ready, LibraryRequestRecordStatus.READY),
        ERROR(R.string.mob_library_spinner_value_status_error, LibraryRequestRecordStatus.ERROR),
        SCHEDULE(R.string.mob_library_spinner_value_status_scheduled, LibraryRequestRecordStatus.SCHEDULED);

        override fun toResString(context: Context): String = context.getString(strId)
    }


}
