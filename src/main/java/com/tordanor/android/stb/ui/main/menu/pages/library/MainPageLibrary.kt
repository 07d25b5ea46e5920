/*
 * Main-menu page that shows library recordings in a single Leanback grid with a progress bar. A
 * LibraryPagePresenterImpl loads the records and reports back through the LibraryPageView
 * callbacks. Success fills the ArrayObjectAdapter, while empty, failed or unsuccessful responses
 * clear it, and each of these four outcomes hides the progress bar. Clicks go through
 * MainPageLibraryOnItemViewClickedListenerClosure. GlobView calls are forwarded to an outside
 * GlobView once setGlobView has supplied it. Callers start a load with refreshData, and the
 * presenter is told to stop when the view leaves the window.
 */
package com.tordanor.android.stb.ui.main.menu.pages.library

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.VerticalGridView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.GlobView
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.mvp.library.mainpage.LibraryPagePresenter
import com.tordanor.android.core.mvp.library.mainpage.LibraryPagePresenterImpl
import com.tordanor.android.core.mvp.library.mainpage.LibraryPageView
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.common.lean.LeanFrameVerticalLayout
import com.tordanor.android.stb.ui.main.menu.pages.MainBaseVerticalPage
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout
import com.tordanor.android.stb.ui.main.menu.pages.MainVerticalGridPresenter
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem

import retrofit2.Response

/**
 * Number passed to the play screen when a main page item is opened; the presenter built in the
 * constructors takes its own literal 10, so changing this constant alone does not change that.
 */
const val LIBRARY_RECORDS_ON_MAIN_PAGE = 10

class MainPageLibrary : MainBaseVerticalPage, MainPagesLayout.MainPageInterface, LibraryPageView {

    /**
     * Assigned in every constructor; the grid returned by getVerticalGrid comes from it.
     */
    private var leanVerticalLayout: LeanFrameVerticalLayout
    private val progressBar: ProgressBar
    private var libraryRecordsAdapter: ArrayObjectAdapter
    /**
     * Set in the property initialiser, which Kotlin runs after the super call and before each
     * constructor body, so it is already non-null when the constructors hand it to the grid
     * presenter.
     */
    val onItemViewClickedListener: OnItemViewClickedListener = MainPageLibraryOnItemViewClickedListenerClosure(this)
    /**
     * Created in every constructor with this view as its callback target; told to stop in
     * onDetachedFromWindow.
     */
    private var libraryPagePresenter: LibraryPagePresenter

    /**
     * Both stay null until setGlobView is called; until then the GlobView forwards at the bottom
     * do nothing.
     */
    private var globView: GlobView? = null
    private var contentView: View? = null
    private var appTordanor: AppTordanor? = null

    /**
     * All four constructors repeat the same setup, so a change to the layout, drawables, adapter
     * or presenter has to be made in each of them.
     */
    constructor(context: Context) : super(context) {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_page_library, this)

        leanVerticalLayout = findViewById(R.id.main_page_library_dvr_items)
        val leanVerticalGridPresenter = MainVerticalGridPresenter(1)
        leanVerticalLayout.verticalGridPresenter = leanVerticalGridPresenter
        progressBar = findViewById(R.id.main_page_library_progressbar)

        val scheduledType: Drawable
        val readyType: Drawable
        val pendingProgramme: Drawable
        val retryProgramme: Drawable
        val recordingError: Drawable

        // API 21 and up loads the drawables with the context theme; older versions use the
        // single-argument getDrawable.
        if (Build.VERSION.SDK_INT >= 21) {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp, context.theme)
            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp, context.theme)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp, context.theme)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp, context.theme)

            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp, context.theme)
        } else {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp)

            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp)
            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp)
        }
        // The argument order matches DVRProgrammeRowPresenter's parameters: scheduled, ready,
        // error, pending, retry.
        libraryRecordsAdapter = ArrayObjectAdapter(DVRProgrammeRowPresenter(scheduledType, readyType, recordingError, pendingProgramme, retryProgramme))

        leanVerticalLayout.adapter = libraryRecordsAdapter
        // The listener is attached to the grid presenter, not to the adapter, so clicks reach
        // MainPageLibraryOnItemViewClickedListenerClosure through it.
        leanVerticalGridPresenter.onItemViewClickedListener = onItemViewClickedListener

        libraryPagePresenter = LibraryPagePresenterImpl(this, 10)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_page_library, this)

        leanVerticalLayout = findViewById(R.id.main_page_library_dvr_items)
        val leanVerticalGridPresenter = MainVerticalGridPresenter(1)
        leanVerticalLayout.verticalGridPresenter = leanVerticalGridPresenter
        progressBar = findViewById(R.id.main_page_library_progressbar)

        val scheduledType: Drawable
        val readyType: Drawable
        val pendingProgramme: Drawable
        val retryProgramme: Drawable
        val recordingError: Drawable

        if (Build.VERSION.SDK_INT >= 21) {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp, context.theme)
            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp, context.theme)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp, context.theme)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp, context.theme)

            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp, context.theme)
        } else {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp)

            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp)
            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp)
        }
        libraryRecordsAdapter = ArrayObjectAdapter(DVRProgrammeRowPresenter(scheduledType, readyType, recordingError, pendingProgramme, retryProgramme))

        leanVerticalLayout.adapter = libraryRecordsAdapter
        leanVerticalGridPresenter.onItemViewClickedListener = onItemViewClickedListener

        libraryPagePresenter = LibraryPagePresenterImpl(this, 10)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_page_library, this)

        leanVerticalLayout = findViewById(R.id.main_page_library_dvr_items)
        val leanVerticalGridPresenter = MainVerticalGridPresenter(1)
        leanVerticalLayout.verticalGridPresenter = leanVerticalGridPresenter
        progressBar = findViewById(R.id.main_page_library_progressbar)

        val scheduledType: Drawable
        val readyType: Drawable
        val pendingProgramme: Drawable
        val retryProgramme: Drawable
        val recordingError: Drawable

        if (Build.VERSION.SDK_INT >= 21) {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp, context.theme)
            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp, context.theme)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp, context.theme)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp, context.theme)

            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp, context.theme)
        } else {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp)

            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp)
            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp)
        }
        libraryRecordsAdapter = ArrayObjectAdapter(DVRProgrammeRowPresenter(scheduledType, readyType, recordingError, pendingProgramme, retryProgramme))

        leanVerticalLayout.adapter = libraryRecordsAdapter
        leanVerticalGridPresenter.onItemViewClickedListener = onItemViewClickedListener

        libraryPagePresenter = LibraryPagePresenterImpl(this, 10)
    }

    /**
     * The four-argument super constructor exists only from API 21, so whenever this constructor
     * runs, the themed branch of the SDK check below is taken.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.stb_main_page_library, this)

        leanVerticalLayout = findViewById(R.id.main_page_library_dvr_items)
        val leanVerticalGridPresenter = MainVerticalGridPresenter(1)
        leanVerticalLayout.verticalGridPresenter = leanVerticalGridPresenter
        progressBar = findViewById(R.id.main_page_library_progressbar)

        val scheduledType: Drawable
        val readyType: Drawable
        val pendingProgramme: Drawable
        val retryProgramme: Drawable
        val recordingError: Drawable

        if (Build.VERSION.SDK_INT >= 21) {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp, context.theme)
            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp, context.theme)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp, context.theme)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp, context.theme)

            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp, context.theme)
        } else {
            scheduledType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_scheduled_type_24dp)

            readyType = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_ready_type_24dp)
            pendingProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_pending_programme_type_24dp)
            retryProgramme = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_retry_type_24dp)
            recordingError = context.resources.getDrawable(R.drawable.stb_ic_dvr_item_error_programme_type_24dp)
        }
        libraryRecordsAdapter = ArrayObjectAdapter(DVRProgrammeRowPresenter(scheduledType, readyType, recordingError, pendingProgramme, retryProgramme))

        leanVerticalLayout.adapter = libraryRecordsAdapter
        leanVerticalGridPresenter.onItemViewClickedListener = onItemViewClickedListener

        libraryPagePresenter = LibraryPagePresenterImpl(this, 10)
    }

    /**
     * Must be called before refreshData for the presenter to receive a non-null AppTordanor; until
     * then refreshData passes null.
     */
    fun setGlobView(appTordanor: AppTordanor, globView: GlobView) {
        this.appTordanor = appTordanor
        this.globView = globView
    }

    /**
     * Shared by the empty, error and unsuccessful callbacks: it removes any rows shown before and
     * hides the progress bar.
     */
    private fun setEmptyData() {
        libraryRecordsAdapter.clear()
        progressBar.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // super runs first; the presenter is then told to release its work because the page has
        // left the window.
        libraryPagePresenter.onDestroy()
    }

    /**** MainPageInterface ****/

    override fun refreshData() {
        // The progress bar is shown before the load starts; each of the four LibraryPageView
        // outcomes hides it again.
        progressBar.visibility = View.VISIBLE
        UtilsCore.saveCurrentLibReadyListPage(context, -1)
        UtilsCore.saveCurrentLibRecordId(context, null)
        libraryPagePresenter.loadLibraryRecords(appTordanor)
    }

    /**
     * Database update notifications have no effect on this page.
     */
    override fun onUpdatedDataFromDB(whatExactlyWasUpdated: String?, additionalData: Bundle?) {}

    /**
     * Maps the Boolean form from MainPageInterface onto View.setVisibility: false gives GONE, not
     * INVISIBLE, so the hidden page takes no space.
     */
    override fun setVisibility(visibility: Boolean) = setVisibility(if (visibility) View.VISIBLE else View.GONE)

    override fun getMenuItem(): MainMenuItem = MainMenuItem.LIBRARY

    override fun isExitFromPageAvailable(): Boolean = true

    override fun isExitFromApplicationAvailable(): Boolean = true

    override fun getVerticalGrid(): VerticalGridView = leanVerticalLayout.gridView

    override fun onEmptyResponse() {
        setEmptyData()
    }

    /**
     * Neither the throwable here nor the response below is used; a failure shows only as an empty
     * grid.
     */
    override fun onProgrammeLoadingError(throwable: Throwable?) {
        setEmptyData()
    }

    override fun onProgrammeLoadingUnsuccessful(response: Response<*>) {
        setEmptyData()
    }

    override fun onLibraryRecordsLoaded(libraryRecords: List<LibraryRecord>) {
        // Old rows are cleared first so a reload replaces them rather than appending; an empty
        // list leaves the grid empty with the progress bar hidden.
        libraryRecordsAdapter.clear()
        progressBar.visibility = View.GONE

        // Adding at index 0 into the cleared adapter keeps the records in the order the list gives
        // them.
        libraryRecordsAdapter.addAll(0, libraryRecords)
    }

    /**** GlobView ****/

    override fun getAnnouncement() {
        // Each GlobView call goes through a safe call, so it is dropped while no GlobView has been
        // set.
        globView?.getAnnouncement()
    }

    override fun onError(error: Throwable?) {
        globView?.onError(error)
    }

    override fun onUnsuccessful(response: Response<*>?) {
        globView?.onUnsuccessful(response)
    }
}
