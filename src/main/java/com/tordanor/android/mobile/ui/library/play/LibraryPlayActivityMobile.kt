/*
 * Hosts library playback on mobile: a video fragment sits above a paged list of ready library
 * records, and the record being played is kept on the adapter. onCreate reads the record, page,
 * page size and sort ordinals from the launch intent or saved state, then builds the presenter and
 * loads the start page. The presenter fills the adapter and list, and onPageLoaded then shows and
 * scrolls to the current record. Switching up or down goes through the adapter, and showPlayScreen
 * updates the shared record, the switch listener and the info panel. setLockFullScreenVideo moves
 * the video container between two bounds views and toggles the requested orientation.
 */
package com.tordanor.android.mobile.ui.library.play

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.mvp.library.LibraryPresenterImpl
import com.tordanor.android.core.mvp.library.LibraryView
import com.tordanor.android.core.network.LibraryRequestRecordStatus
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.createStatusesForLibraryFilterRequest
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.DataLoader
import com.tordanor.android.core.utils.DateFormatUtils
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.mobile.R
import com.tordanor.android.mobile.ui.MobileBasePlayActivity
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable
import com.tordanor.android.mobile.ui.library.LibraryRecyclerView
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment
import com.squareup.picasso.Picasso
import retrofit2.Response

class LibraryPlayActivityMobile : MobileBasePlayActivity()
        , VideoSwitcherLogic<LibraryRecord>
        , LibraryAdapter.PlayControlListener
        , FullScreenVideoSettable
        , LibraryView {

    // Ordinals of LibraryFragment.NameSortParamValue and DateSortParamValue, mapped back with
    // values()[ordinal] in onCreate. An ordinal outside the enum's range throws there.
    private var nameFilterOrd = 0
    private var dateFilterOrd = 0
    // View ids used as layout templates: the video container copies the layoutParams of the small
    // or full-screen bounds view instead of being resized directly.
    private val VIDEO_PLAY_FRAGMENT_CONTAINER_ID = R.id.video_fragment_container
    private val SMALL_VIDEO_BOUNDS_VIEW_ID = R.id.small_video_bounds
    private val FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID = R.id.full_screen_video_bounds

    // Nullable because a layout may leave out the info panel; fillInfo and the full-screen toggles
    // check it before use.
    private var playInfo: View? = null
    private lateinit var playInfoName: TextView
    private lateinit var playInfoDate: TextView
    private lateinit var playInfoIcon: ImageView

    private lateinit var videoFragmentContainer: View
    private var smallVideoBoundsView: View? = null
    private var fullScreenBoundsView: View? = null
    private var videoLogicListener: VideoSwitcherLogic.VideoSwitchListener<LibraryRecord>? = null
    // Locked full-screen state. It is saved in onSaveInstanceState and read back in onCreate to
    // choose the starting bounds.
    private var isFullScreenVideo = false
    // Page size shared by the adapter, list, presenter and filter request; 15 when no value was
    // passed.
    private var itemsOnPage = 0

    lateinit var programsListAdapter: LibraryAdapter
    lateinit var recyclerView: LibraryRecyclerView
    private lateinit var progressBarBottom: ProgressBar
    private lateinit var progressBarTop: ProgressBar
    private lateinit var libraryPresenter: LibraryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_library_play)

        val fragmentManager = supportFragmentManager

        val libraryRecord: LibraryRecord
        val startPage: Int

        when {
            savedInstanceState == null -> {
                // Extra keys must match moveToPlayActivity exactly, including the trailing space
                // in the two filter keys.
                libraryRecord = intent.getParcelableExtra("KEY_PLAYING_LIBRARY_RECORD")
                itemsOnPage = intent.getIntExtra("KEY_PLAYING_LIBRARY_RECORD_COUNT_ON_PAGE", 15)
                startPage = intent.getIntExtra("KEY_PLAYING_LIBRARY_CURRENT_PAGE", 0)
                nameFilterOrd = intent.getIntExtra("KEY_PLAYING_LIBRARY_NAME_FILTER ", 0)
                dateFilterOrd = intent.getIntExtra("KEY_PLAYING_LIBRARY_DATE_FILTER ", 0)
            }

            else -> {
                libraryRecord = savedInstanceState.getParcelable("KEY_PLAYING_LIBRARY_RECORD")
                isFullScreenVideo = savedInstanceState.getBoolean("KEY_IS_FULL_SCREEN_VIDEO", false)
                itemsOnPage = savedInstanceState.getInt("KEY_PLAYING_LIBRARY_RECORD_COUNT_ON_PAGE", 15)

                startPage = savedInstanceState.getInt("KEY_PLAYING_LIBRARY_CURRENT_PAGE", 0)
                // On restore, the filter ordinals are still read from the launching intent, not
                // from the saved bundle.
                nameFilterOrd = intent.getIntExtra("KEY_PLAYING_LIBRARY_NAME_FILTER ", 0)
                dateFilterOrd = intent.getIntExtra("KEY_PLAYING_LIBRARY_DATE_FILTER ", 0)
            }
        }

        val nameFilter = LibraryFragment.NameSortParamValue.values()[nameFilterOrd]
        val dateFilter = LibraryFragment.DateSortParamValue.values()[dateFilterOrd]

        smallVideoBoundsView = findViewById(SMALL_VIDEO_BOUNDS_VIEW_ID)
        fullScreenBoundsView = findViewById(FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID)

        videoFragmentContainer = findViewById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID)

        // A fragment restored by the fragment manager is reused; a new one is added only when the
        // container is empty, so recreation does not stack two players.
        val libPlayFragment = fragmentManager.findFragmentById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID) as LibraryPlayFragment?
        libPlayFragment ?: let {
            val fragment = LibraryPlayFragment()
            val args = Bundle()
            fragment.setArguments(args)

            fragmentManager.beginTransaction()
                    .add(R.id.video_fragment_container, fragment, "TAG_LIBRARY_RECORD_LIST_FRAGMENT")
                    .commit()
        }

        recyclerView = findViewById(R.id.library_list_programs)

        val context: Context = this
        programsListAdapter = LibraryAdapter(context, itemsOnPage)

        // The adapter holds the current record; getCurrentVideo, onSaveInstanceState and
        // onPageLoaded all read it from here.
        programsListAdapter.libraryRecord = libraryRecord
        programsListAdapter.playControlListener = this

        recyclerView.adapter = programsListAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setItemsOnPageCount(itemsOnPage)
        recyclerView.onShowProgressBarListener = onShowProgressBarListener

        progressBarBottom = findViewById(R.id.library_fragment_progressbar_bottom)
        progressBarTop = findViewById(R.id.library_fragment_progressbar_top)

        playInfo = findViewById(R.id.play_info)
        playInfoName = findViewById(R.id.library_item_programme_name)
        playInfoDate = findViewById(R.id.library_item_programme_time)
        playInfoIcon = findViewById(R.id.library_item_channel_icon)

        // Parsed as (not locked and small bounds exist) or no full-screen bounds. Example: locked
        // with both views present gives false, so full-screen bounds are used and the info panel
        // is hidden. Without a full-screen view the small bounds are always chosen when they
        // exist.
        if (!isFullScreenVideo && smallVideoBoundsView != null || fullScreenBoundsView == null) {
            if (smallVideoBoundsView != null) videoFragmentContainer.layoutParams = smallVideoBoundsView?.layoutParams
        } else {
            videoFragmentContainer.layoutParams = fullScreenBoundsView?.layoutParams
            playInfo?.visibility = View.GONE
        }

        val tordanor = applicationContext as AppTordanor

        val view: LibraryView = this
        val loader = recyclerView as DataLoader
        val keeper = programsListAdapter
        // The list acts as the DataLoader and the adapter as the DataKeeper, so loaded pages reach
        // both and the presenter pages with the same size.
        libraryPresenter = LibraryPresenterImpl(tordanor, view, loader, keeper, itemsOnPage)

        loadWithParams(startPage, nameFilter, dateFilter)
    }

    // Sets the list's top page before the request, so the loaded page is placed at startPage. The
    // filter asks only for READY records, sorted by the name order and then the date order.
    private fun loadWithParams(startPage: Int, nameSort: LibraryFragment.NameSortParamValue, dateSort: LibraryFragment.DateSortParamValue) {
        Log.d("DelPag", " loadWithParams startPage $startPage ")

        recyclerView.setTopPage(startPage)

        val filter = BaseFilterEntity(statuses = createStatusesForLibraryFilterRequest(LibraryRequestRecordStatus.READY, null))

        val filterReq = FilterRequest(
                size = itemsOnPage,
                sort = createSortParamForLibraryFilterRequest(nameSort.libraryRequestSortOrder ,dateSort.libraryRequestSortOrder),
                filter = filter)

        libraryPresenter.loadLibraryRecords(filterReq, startPage)
    }

    // Lets the list ask the activity to refresh both edge progress bars whenever its paging state
    // changes.
    private val onShowProgressBarListener = object : LibraryRecyclerView.OnShowProgressBarListener {
        override fun onRefreshProgressBar() {
            refreshProgressBarVisibility()
        }
    }

    override fun onResumeAfterBackgroundOnPause(isNoneFullScreenActivityStarted: Boolean) {
    }

    override fun onActivityIsGoingToBackgroundPostUserAction(isNoneFullScreenActivityStarted: Boolean) {
    }

    override fun onPause() {
        super.onPause()

    }

    // Keys mirror those read in onCreate. The page saved is the adapter's current page, not the
    // start page, so a restore reloads where the user is.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("KEY_PLAYING_LIBRARY_RECORD", programsListAdapter.libraryRecord)
        outState.putInt("KEY_PLAYING_LIBRARY_CURRENT_PAGE", programsListAdapter.getCurrentPageNum())
        outState.putInt("KEY_PLAYING_LIBRARY_RECORD_COUNT_ON_PAGE", itemsOnPage)
        outState.putInt("KEY_PLAYING_LIBRARY_NAME_FILTER ", nameFilterOrd)
        outState.putInt("KEY_PLAYING_LIBRARY_DATE_FILTER ", dateFilterOrd)
        outState.putBoolean("KEY_IS_FULL_SCREEN_VIDEO", isFullScreenVideo)
    }

    override fun getCurrentVideo(): LibraryRecord {
        return programsListAdapter.libraryRecord
    }

    // Up moves to the adapter's next record and down to its previous one; the adapter is expected
    // to report the change back through showPlayScreen.
    override fun switchVideoUp() {
        programsListAdapter.moveToNextCatchUp()
    }

    override fun switchVideoDown() {
        programsListAdapter.moveToPreviousCatchup()
    }

    // No neighbour names are offered for either direction.
    override fun getNameVideoUp(): String? {
        return null
    }

    override fun getNameVideoDown(): String? {
        return null
    }

    // Going full screen sets the lock flag and requests landscape. The container gets the
    // full-screen bounds right away only when the screen is already landscape. In portrait only
    // the orientation request is made, and if the activity is recreated, onCreate applies the
    // bounds from the saved flag. Unlocking restores the small bounds and unspecified orientation,
    // and shows the info panel only when small bounds exist.
    override fun setLockFullScreenVideo(setFullScreen: Boolean) {
        val playFragment = supportFragmentManager.findFragmentByTag("TAG_LIBRARY_RECORD_PLAY_FRAGMENT")

        Log.d("VodPlayActivity", "setLockFullScreenVideo playFragment= " + playFragment + "\n orientation=" + (if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "nonlanscape") + "\n rotation" + windowManager.defaultDisplay.rotation)

        if (setFullScreen) {
            isFullScreenVideo = true
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && fullScreenBoundsView != null) {
                videoFragmentContainer.layoutParams = fullScreenBoundsView?.layoutParams
            }

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playInfo?.visibility = View.GONE
        } else {
            isFullScreenVideo = false
            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= $playFragment")
                videoFragmentContainer.layoutParams = smallVideoBoundsView?.layoutParams
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            if (smallVideoBoundsView != null) playInfo?.visibility = View.VISIBLE
        }
    }

    // True only while the container carries the full-screen view's params, which both onCreate and
    // setLockFullScreenVideo assign from the same object. This can differ from the lock flag, for
    // example while the screen is still rotating.
    override fun isVideoFullScreen(): Boolean {
        if (fullScreenBoundsView != null) {
            val fullScreenViewParams = fullScreenBoundsView?.layoutParams
            if (fullScreenViewParams == videoFragmentContainer.layoutParams) {
                return true
            }
        }
        return false
    }

    override fun isVideoFullScreenLocked(): Boolean {
        return isFullScreenVideo
    }

    // The record is stored before the listener is told, so a listener that calls getCurrentVideo
    // sees the new record.
    override fun showPlayScreen(libraryRecord: LibraryRecord) {
        programsListAdapter.libraryRecord = libraryRecord

        videoLogicListener?.let {listener ->
            listener.onVideoSwitch(programsListAdapter.libraryRecord)
        }

        fillInfo(libraryRecord)

    }

    override fun setLogicListener(logicListener:  VideoSwitcherLogic.VideoSwitchListener<LibraryRecord>?) {
        this.videoLogicListener = logicListener
    }

    companion object {
        /**
         * Launches the player with the tapped record. Sort orders are passed as enum ordinals and
         * read back the same way in onCreate.
         */
        fun moveToPlayActivity(context: Context,
                               libraryRecord: LibraryRecord,
                               nameSort: LibraryFragment.NameSortParamValue,
                               dateSort: LibraryFragment.DateSortParamValue,
                               pageNum: Int,
                               itemsOnPage: Int) {

            val intent = Intent(context, LibraryPlayActivityMobile::class.java)

            intent.putExtra("KEY_PLAYING_LIBRARY_DATE_FILTER ", dateSort.ordinal)
            intent.putExtra("KEY_PLAYING_LIBRARY_NAME_FILTER ", nameSort.ordinal)
            intent.putExtra("KEY_PLAYING_LIBRARY_RECORD_COUNT_ON_PAGE", itemsOnPage)
            intent.putExtra("KEY_PLAYING_LIBRARY_CURRENT_PAGE", pageNum)
            intent.putExtra("KEY_PLAYING_LIBRARY_RECORD", libraryRecord)

            context.startActivity(intent)
        }
    }

    // Does nothing when the layout has no info panel. The channel logo loads only when a channel
    // is set; with no channel the icon keeps whatever it showed before.
    private fun fillInfo(libraryRecord: LibraryRecord) {
        if (playInfo != null) {
            playInfoName.text = libraryRecord.name
            playInfoDate.text = DateFormatUtils.formLibraryTimeString(this, libraryRecord)

            if (libraryRecord.channel != null) {
                Picasso.with(this)
                        .load(libraryRecord.channel!!.smallLogoUrl)
                        .noPlaceholder()
                        .into(playInfoIcon)
            }
        }
    }

    override fun onEmptyLibraryResponse() {}

    // Reacts only while the adapter holds at most one page. Example: with 15 per page, a first
    // load of 15 shows and scrolls to the current record, but after a second page is added (30
    // items) later loads are ignored.
    override fun onPageLoaded() {
        Log.d("DelPag", " onPageLoaded programsListAdapter.itemCount ${programsListAdapter.itemCount}")

        if (programsListAdapter.itemCount <= itemsOnPage) {
            showPlayScreen(programsListAdapter.libraryRecord)
            scrollToPosition(programsListAdapter.libraryRecord)
        }
    }

    override fun onEmptyResponseForRecordUploading(libraryRecordID: Int) {}

    override fun onLibraryRecordUploaded(libraryRecord: LibraryRecord) {}

    override fun onUnsuccessfulResponseForRecordUploading(libraryRecordID: Int, throwable: Throwable?, response: Response<*>?) {}

    override fun onRemovedRecords() {}

    // A bar is shown only when the list needs a load at that edge and is visible. It is hidden
    // when no load is needed, and otherwise left in its current state.
    private fun refreshProgressBarVisibility() {
        if (recyclerView.isBottomLoadNeed()) {
            if (recyclerView.visibility == View.VISIBLE) {
                progressBarBottom.visibility = View.VISIBLE
            }
        } else {
            progressBarBottom.visibility = View.GONE
        }

        if (recyclerView.isTopLoadNeed()) {
            if (recyclerView.visibility == View.VISIBLE) {
                progressBarTop.visibility = View.VISIBLE
            }
        } else {
            progressBarTop.visibility = View.GONE
        }
    }

    // A negative position means the record is not in the loaded pages; nothing is scrolled or
    // cleared then. On a hit, the stored current library record id is cleared with null and focus
    // moves to the list.
    fun scrollToPosition(record: LibraryRecord) {

        val position = programsListAdapter.getItemPosition(record)
        if (position >= 0) {
            recyclerView.scrollToPosition(position)

            UtilsCore.saveCurrentLibRecordId(this, null)

            recyclerView.requestFocus()

        }
    }
}
