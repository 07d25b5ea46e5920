/*
 * Plays library records full-screen with paging. onCreate reads the sort, search and paging extras
 * from the intent, connects a VideoPagingKeeper to the paging switcher logic, builds the
 * presenter, and starts pagination with a READY-status filter. When the keeper reports its first
 * data, the chosen record is switched on. Each loaded page refreshes the captions and, if the
 * chosen record is on a loaded page, fires a load-page event for that page. The playback position
 * is held in one field, restored from saved state and returned only for the chosen record. onPause
 * stores the current record and its page number.
 */
package com.tordanor.android.stb.ui.library.play

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.widget.TextView

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.Track
import com.tordanor.android.core.data.TrackType
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic
import com.tordanor.android.core.mvp.library.play.LibraryPlayPresenter
import com.tordanor.android.core.mvp.library.play.LibraryPlayPresenterImpl
import com.tordanor.android.core.mvp.library.play.LibraryPlayView
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.createStatusesForLibraryFilterRequest
import com.tordanor.android.core.network.LibraryRequestRecordStatus
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.stb.R
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity
import com.tordanor.android.stb.ui.common.subtitle.TrackAdapter
import com.tordanor.android.stb.ui.common.subtitle.TrackSelectionListener
import com.tordanor.android.stb.ui.library.start.LibraryActivity.DateSortParamValue
import com.tordanor.android.stb.ui.library.start.LibraryActivity.NameSortParamValue

import java.io.Serializable

class LibraryPlayActivity : MediaPlayerActivity<LibraryRecord>(), LibraryPlayView {

    /**
     * Shared by the switcher logic, the presenter and both listeners. It holds the loaded pages
     * and reports first data and page loads.
     */
    private var videoPagingKeeper: VideoPagingKeeper<LibraryRecord, BaseResponseData<Content<LibraryRecord>>> = VideoPagingKeeper()
    private var libraryPlayPresenter: LibraryPlayPresenter? = null
    /**
     * Page size for the filter requests. onCreate replaces it with the intent extra, which also
     * falls back to 15.
     */
    private var numberElementsOnPage = 15
    private lateinit var libraryRecordCaptionTv: TextView
    /**
     * Resume position, returned only for the chosen record. It is restored in onCreate and
     * overwritten by saveLatestPosition.
     */
    private var currentPosition: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageNum = intent.getIntExtra(INTENT_PARAM_PAGE_NUM, 0)
        numberElementsOnPage = intent.getIntExtra(INTENT_PARAM_NUMBER_ELEMENTS_ON_PAGE, 15)
        // A missing extra makes this cast fail. moveToLibraryPlayScreen always puts both sort
        // values.
        val nameSortParamValue = intent.getSerializableExtra(INTENT_PARAM_NAME_FILTER) as NameSortParamValue
        val dateSortParamValue = intent.getSerializableExtra(INTENT_PARAM_DATE_FILTER) as DateSortParamValue
        val searchText = intent.getStringExtra(INTENT_PARAM_SEARCH_FILTER)
        // This cast holds because createSwitcherLogic builds a VideoPagingSwitcherLogic. The
        // keeper and its listeners are attached before loadWithParams starts pagination.
        val videoPagingSwitcherLogic = videoSwitcherLogic as VideoPagingSwitcherLogic<LibraryRecord, BaseResponseData<Content<LibraryRecord>>>
        videoPagingSwitcherLogic.setDataKeeper(videoPagingKeeper)
        videoPagingKeeper.setOnFirstMediaDataAdded(onFirstMediaDataAdded)
        videoPagingKeeper.setOnLoadedPage(onLoadedPage)
        libraryPlayPresenter = LibraryPlayPresenterImpl(
            applicationContext as AppTordanor, this,
            videoPagingSwitcherLogic, videoPagingKeeper, numberElementsOnPage, pageNum
        )
        loadWithParams(nameSortParamValue, dateSortParamValue, searchText)

        // Falls back to 0 when the key is absent. getBeginPosition hands the value out only for
        // the chosen record.
        savedInstanceState?.let { currentPosition = it.getLong("KEY_VIDEO_CURRENT_POSITION", 0L) }
    }

    private val onFirstMediaDataAdded = object : VideoPagingKeeper.OnFirstMediaDataAdded {
        override fun onReadyForPlay() {
            // Plays the record passed in the intent once the keeper has its first data.
            switchVideo(chosenVideo)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val onLoadedPage = object : VideoPagingKeeper.OnLoadedPage {
        override fun onLoadedPage() {
            refreshCaptions()
            // A result of -1 skips the event. For example, a chosen record found on page 2 fires
            // generateLoadPageEvent(2).
            val pageNumberForCurrentVideo = videoPagingKeeper.getElementPageNumSafe(chosenVideo)
            if (pageNumberForCurrentVideo != -1) (videoSwitcherLogic as VideoPagingSwitcherLogic<*, *>).generateLoadPageEvent(pageNumberForCurrentVideo)
        }
    }

    fun loadWithParams(nameSortParamValue: NameSortParamValue, dateSortParamValue: DateSortParamValue, searchText: String?) {
        // Only READY records are requested, narrowed by the optional search text.
        val additionalFilters =
            BaseFilterEntity(statuses = createStatusesForLibraryFilterRequest(LibraryRequestRecordStatus.READY, searchText))
        val params = FilterRequest(
            size = numberElementsOnPage, sort = createSortParamForLibraryFilterRequest(nameSortParamValue.sortParam, dateSortParamValue.sortParam),
            filter = additionalFilters
        )
        // setParam comes before startPagination so that the first page already uses these filters.
        libraryPlayPresenter?.setParam(params)
        libraryPlayPresenter?.startPagination()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause: saves the current record and the page it was found on, or -1 when
        // it is on no loaded page.
        UtilsCore.saveCurrentLibRecordId(getContext(), chosenVideo as LibraryRecord)
        UtilsCore.saveCurrentLibReadyListPage(getContext(), videoPagingKeeper.getElementPageNumSafe(chosenVideo))
    }

    override fun onDestroy() {
        super.onDestroy()
        libraryPlayPresenter?.onDestroy()
    }

    override fun createSwitcherLogic(): VideoSwitcherLogic<LibraryRecord> {
        // Starts from the record given in the intent. onCreate casts this result back to the
        // paging type.
        return VideoPagingSwitcherLogic<LibraryRecord, BaseResponseData<Content<LibraryRecord>>>(chosenVideo)
    }

    override fun inflateInfoLayout(container: ViewGroup) {
        val infoLayout = layoutInflater.inflate(R.layout.stb_default_info_layout, container)
        libraryRecordCaptionTv = infoLayout.findViewById(R.id.media_play_info_caption)
        // Neither the info layout nor the caption can take focus.
        infoLayout.isFocusable = false
        libraryRecordCaptionTv.isFocusable = false
    }

    override fun onSwitch() {

    }

    override fun onTracksListReceived(tracksList: java.util.HashMap<TrackType, List<Track>>) {
        // One adapter per track type, both reporting to trackSelectionListener. A type missing
        // from the map passes null to refreshTrackList.
        val subsTracksAdapter = TrackAdapter(TrackType.TEXT, getContext()).apply { setBaseAndListener(trackSelectionListener) }
        val audioTracksAdapter = TrackAdapter(TrackType.AUDIO, getContext()).apply { setBaseAndListener(trackSelectionListener) }
        subsTracksAdapter.refreshTrackList(tracksList[TrackType.TEXT])
        audioTracksAdapter.refreshTrackList(tracksList[TrackType.AUDIO])
        mediaPlayerControl.setSubsAdapter(subsTracksAdapter, audioTracksAdapter)
    }

    private val trackSelectionListener: TrackSelectionListener = object : TrackSelectionListener {
        override fun trackSelected(selectedTrack: Track) {
            // The selection goes to the presenter before the containers are hidden and the player
            // switches track.
            libraryPlayPresenter?.updatePopularDb(selectedTrack)
            mediaPlayerControl.hideTrackContainers()
            tordanorVideo.selectTrack(selectedTrack)
        }

        override fun clearTrackSelection(trackType: TrackType?) {
            tordanorVideo.clearTrackSelection(trackType)
            mediaPlayerControl.hideTrackContainers()
        }
    }

    override fun refreshInfo() {
        chosenVideo?.let { video ->
            libraryRecordCaptionTv.text = video.name
        }
    }

    /**
     * Directional switching does nothing here. Only the single-argument overload switches the
     * player and refreshes the caption.
     */
    override fun switchOnVideo(videoToSwitch: LibraryRecord, isFromEnd: Boolean) {}

    override fun switchOnVideo(videoToSwitch: LibraryRecord) {
        tordanorVideo.switchOnMediaObject(videoToSwitch)
        refreshInfo()
    }

    override fun playVideoOnStart() {}

    override fun getBeginPosition(chosenVideo: LibraryRecord?): Long {
        // The stored position applies only to a record equal to chosenVideo. Any other record
        // starts at 0.
        return if (chosenVideo == this.chosenVideo) currentPosition else 0L
    }

    override fun saveLatestPosition(chosenVideo: LibraryRecord?, currentPosition: Long) {
        // Stores the position whichever record is passed.
        this.currentPosition = currentPosition
    }

    companion object {
        fun moveToLibraryPlayScreen(
            context: Context, record: LibraryRecord, pageNum: Int, numberElementsOnPage: Int,
            nameSortParamValue: NameSortParamValue, dateSortParamValue: DateSortParamValue, searchFilter: String?
        ) {
            val intent = Intent(context, LibraryPlayActivity::class.java).apply {
                // The sort values are put as Serializable to match the casts in onCreate. The
                // search text is added only when non-null, so onCreate reads null otherwise.
                putExtra("chosen_video", record as Parcelable)
                putExtra(INTENT_PARAM_NAME_FILTER, nameSortParamValue as Serializable)
                putExtra(INTENT_PARAM_DATE_FILTER, dateSortParamValue as Serializable)
                searchFilter?.let { putExtra(INTENT_PARAM_SEARCH_FILTER, it) }
                putExtra(INTENT_PARAM_PAGE_NUM, pageNum)
                putExtra(INTENT_PARAM_NUMBER_ELEMENTS_ON_PAGE, numberElementsOnPage)
            }
            context.startActivity(intent)
        }
    }
}
