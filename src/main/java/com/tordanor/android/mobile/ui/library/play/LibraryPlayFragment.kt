/*
 * Plays library records in one fragment that holds a video view, an overlay control bar and an
 * end-of-playback menu, and routes their callbacks into shared state. The host activity, cast in
 * onAttach, supplies the record switching logic and full-screen toggling. Switch requests from the
 * controls go to that logic, which calls back through videoSwitchListener into switchOnVideo, the
 * one place that sets the current record, start position and name labels. The record, position and
 * pause flag are written in onSaveInstanceState and read back in onViewCreated, so playback
 * restarts at the saved point and re-pauses if it was paused. The control bar hides itself after a
 * fixed delay and reappears on touch.
 */
package com.tordanor.android.mobile.ui.library.play

import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.Programme
import com.tordanor.android.core.data.Track
import com.tordanor.android.core.data.TrackType
import com.tordanor.android.core.media.TordanorVideo
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic
import com.tordanor.android.mobile.R
import com.tordanor.android.mobile.ui.common.PlayFragment
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl
import com.tordanor.android.mobile.ui.common.media.MediaPlayerEndMenu
import java.util.HashMap

class LibraryPlayFragment : PlayFragment() {
    val KEY_CURRENT_RECORD = "KEY_CURRENT_RECORD"
    val KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION"
    private val KEY_IS_PAUSE = "KEY_IS_PAUSED"

    /**
     * Delay in milliseconds, as passed to postDelayed, before the control bar is hidden again.
     */
    val PLAYER_CONTROL_HIDE_DELAY = 1600

    private var fullScreenVideoSettable: FullScreenVideoSettable? = null
    internal var videoSwitcherLogic: VideoSwitcherLogic<LibraryRecord>? = null

    /**
     * These views are bound in onViewCreated; lifecycle methods and callbacks that touch them
     * assume the view already exists.
     */
    private lateinit var tordanorVideo: TordanorVideo
    private lateinit var mediaPlayerControl: MediaPlayerControl
    private lateinit var mediaPlayerEndMenu: MediaPlayerEndMenu
    private lateinit var libraryRecordName: TextView

    private var currentLibraryRecord: LibraryRecord? = null
    /**
     * Start offset handed to setBeginPosition; it is refreshed in onPause and, while playing, in
     * onSaveInstanceState.
     */
    private var currentPosition: Long = 0
    /**
     * Set by the control and end-menu buttons and read in onPrepared to re-pause a freshly
     * prepared video.
     */
    private var isPause: Boolean = false

    init {
        Log.d(LibraryPlayFragment::class.java!!.getSimpleName(), "VodPlayFragment()$this")
    }

    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Only ACTION_DOWN shows the control; returning true consumes every touch on the
            // fragment's root view.
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true)
            }
            return true
        }
    }

    /**
     * Posted on mediaPlayerControl and removed in showMediaPlayerControl, so each new show
     * restarts the hide timer.
     */
    private val hideControlRunnable = object : Runnable {
        override fun run() {
            hideMediaPlayerControl()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A context that is not the host activity fails the cast and is rethrown as
        // ClassCastException with a readable message; a null context yields null.
        try {
            videoSwitcherLogic = (context as LibraryPlayActivityMobile?) as VideoSwitcherLogic<LibraryRecord>?
        } catch (e: Exception) {
            throw ClassCastException("should be VideoSwitcherLogic ")
        }

        // Registering here means record switches made by the host come back through switchOnVideo.
        videoSwitcherLogic?.setLogicListener(videoSwitchListener)
        try {
            fullScreenVideoSettable = context as FullScreenVideoSettable?
        } catch (e: Exception) {
            throw ClassCastException("should be FullScreenVideoSettable ")
        }
        Log.d("VodPlayFragment", "onAttach  context" + context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("VodPlayFragment", "onCreate savedInstSt" + savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mob_play_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tordanorVideo = view.findViewById(R.id.tordanor_video)
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener)

        mediaPlayerControl = view.findViewById(R.id.media_screen_player_control)
        val app = activity!!.applicationContext as AppTordanor
        tordanorVideo.setAppTordanor(app)

        mediaPlayerControl.setTordanorVideoView(tordanorVideo)
        mediaPlayerControl.setListener(onPlayControl)
        // Schedules the first auto-hide, so the bar disappears unless a touch arrives within the
        // delay.
        mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY.toLong())
        mediaPlayerControl.requestFocus()
        // The name label sits inside the control's info layout, so it hides and shows together
        // with the control bar.
        libraryRecordName = mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name)

        mediaPlayerEndMenu = view.findViewById(R.id.media_screen_end_menu)
        mediaPlayerEndMenu.setListener(onEndMenuControl)

        Log.d(LibraryPlayFragment::class.java.simpleName, "onViewCreated new video & control " + tordanorVideo)

        if (savedInstanceState != null) {
            // Restored before switchOnVideo runs below, so onPrepared already sees the paused
            // state of the restored record.
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE, false)
        }

        view.setOnTouchListener(touchListener)

        // Fall back to the saved record only when no record has been set yet
        var libraryRecord: LibraryRecord? = currentLibraryRecord
        if (currentLibraryRecord == null && savedInstanceState != null) {
            libraryRecord = savedInstanceState.getParcelable(KEY_CURRENT_RECORD)
            // The position is only taken from the bundle together with the record, never on its
            // own.
            currentPosition = savedInstanceState.getLong(KEY_CURRENT_POSITION, 0L)
        }
        if (libraryRecord != null) {
            // Cleared so switchOnVideo's same-record check cannot return early; a record kept by a
            // retained fragment must still be loaded into the newly created video view.
            currentLibraryRecord = null
            switchOnVideo(libraryRecord!!, currentPosition)
        }
        Log.d(LibraryPlayFragment::class.java.simpleName, "onViewCreated savedInstSt" + savedInstanceState + "\n currentvod= " + currentLibraryRecord + " isPause " + isPause)
    }

    override fun onResume() {
        super.onResume()
        // Showing without animation schedules no hide, so a stopped or paused video keeps its
        // controls visible.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Captured before pausing, so a later save or reload resumes from this point.
        currentPosition = tordanorVideo.getCurrentPosition()
        Log.d(LibraryPlayFragment::class.java.simpleName, "onPause() currentVod = " + currentPosition
                + "\nvideo = " + currentPosition
                + "\ncurrentPosition " + currentPosition)

        tordanorVideo.pause()
    }

    override fun onStop() {
        super.onStop()
        Log.d(LibraryPlayFragment::class.java.simpleName, "onStop() currentVod = " + currentPosition
                + "\nvideo = " + currentPosition
                + "\ncurrentPosition " + currentPosition)
    }

    /**
     * Gives the base class the video view's statistics connection.
     */
    override fun getStatisticServiceConnection(): ServiceConnection? {
        return tordanorVideo.statisticServiceConnection
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_CURRENT_RECORD, currentLibraryRecord)
        // While not playing, the value from onPause or switchOnVideo is kept instead of reading
        // the player.
        if (tordanorVideo.isPlaying()) {
            currentPosition = tordanorVideo.getCurrentPosition()
        }
        outState.putLong(KEY_CURRENT_POSITION, currentPosition)
        outState.putBoolean(KEY_IS_PAUSE, isPause)
        Log.d(LibraryPlayFragment::class.java.simpleName, "onSaveInstanceState currentVod = " + currentLibraryRecord
                + "\nvideo = " + currentLibraryRecord
                + "\ncurrentPosition " + currentPosition)
    }

    private val onPlayControl = object : MediaPlayerControl.MediaPlayerInterface {
        // Prev and next clear the pause flag so the newly switched record plays once prepared.
        override fun onPlayBtn() {
            isPause = false
            tordanorVideo.start()
        }

        override fun onPauseBtn() {
            isPause = true
            tordanorVideo.pause()
        }

        override fun onPrevBtn() {
            isPause = false
            videoSwitcherLogic?.switchVideoUp()
        }

        override fun onNextBtn() {
            isPause = false
            videoSwitcherLogic?.switchVideoDown()
        }

        override fun onFullScreenBtn() {
            if (fullScreenVideoSettable != null) {
                // Flips the lock to the opposite of the current full-screen state.
                fullScreenVideoSettable!!.setLockFullScreenVideo(!fullScreenVideoSettable!!.isVideoFullScreen())
            }
        }

        override fun onDispatchTouchEvent(ev: MotionEvent) {
            showMediaPlayerControl(true)
        }

        override fun onUserSeekChange(progress: Int, fullValue: Int) {
            // Seeks on every progress change while dragging; fullValue is not used.
            tordanorVideo.seekTo(progress)
        }

        override fun onSeekStopTrackingTouch(progress: Int, fullValue: Int) {

        }

        override fun onExitLiveRewind() {

        }
    }

    private val onEndMenuControl = object : MediaPlayerEndMenu.MediaPlayerEndMenuInterface {
        // Next from the end menu moves the same way as the control bar's next button.
        override fun onNextBtn() {
            isPause = false
            videoSwitcherLogic?.switchVideoDown()
        }

        override fun onReplayBtn() {
            isPause = false
            tordanorVideo.restartPlaying()
        }

    }

    /**
     * Returns false and changes nothing when vod equals the current record; otherwise loads it at
     * position. Example: switching from a record at 5000 through videoSwitchListener passes the
     * default 0, so the new record starts from the beginning.
     */
    private fun switchOnVideo(vod: LibraryRecord, position: Long = 0): Boolean {
        val isChange = currentLibraryRecord != null && currentLibraryRecord == vod
        if (isChange) {
            return false
        } else {
            Log.d(LibraryPlayFragment::class.java.simpleName, "currentVod = " + currentLibraryRecord
                    + "\nvideo = " + vod
                    + "\ncurrentPosition " + currentPosition
                    + "\ngetActivity" + activity)
        }

        currentLibraryRecord = vod
        currentPosition = position
        // The begin position is set before switchOnMediaObject so the new media starts at that
        // offset.
        tordanorVideo.setBeginPosition(currentPosition)
        tordanorVideo.switchOnMediaObject(vod)
        libraryRecordName.setText(vod.name)
        mediaPlayerEndMenu.setCurrentNameTv(vod)

        return true
    }

    private val videoSwitchListener = object : VideoSwitcherLogic.VideoSwitchListener<LibraryRecord> {
        // Both overloads ignore isTrailer and always start the record at offset 0.
        override fun onVideoSwitch(video: LibraryRecord) {
            switchOnVideo(video)
        }

        override fun onVideoSwitch(video: LibraryRecord, isTrailer: Boolean) {
            switchOnVideo(video)
        }

        override fun onChannelsProgramsLoaded(video: LibraryRecord, programmeList: List<Programme>) {

        }
    }

    /**
     * The end menu is shown only by onEnded; every other playback event that touches it hides it
     * again.
     */
    private val onTordanorPreparedListener = object : TordanorVideo.VideoListener {
        override fun onStartVideo() {
            mediaPlayerEndMenu.visibility = View.INVISIBLE
        }

        override fun onPauseVideo() {
        }

        override fun onPrepared() {
            // Re-applies a saved or user-chosen pause once the new media is ready, since preparing
            // the media may start playback.
            if (isPause) {
                tordanorVideo.pause()
            }
            mediaPlayerEndMenu.visibility = View.INVISIBLE
        }

        override fun onEnded() {
            mediaPlayerEndMenu.visibility = View.VISIBLE
        }

        override fun onStopVideo() {
            mediaPlayerEndMenu.visibility = View.INVISIBLE
        }

        override fun onSwitch() {
            mediaPlayerEndMenu.visibility = View.INVISIBLE
        }

        override fun onTracksListReceived(tracks: HashMap<TrackType, MutableList<Track>>?) {
        }

        override fun onError() {
            mediaPlayerEndMenu.visibility = View.INVISIBLE
            Log.d("Restart", " onTordanorPreparedListener onError")
        }
    }

    private fun hideMediaPlayerControl() {
        // Focus is cleared before the bar is hidden.
        mediaPlayerControl.clearFocus()
        mediaPlayerControl.visibility = View.GONE
    }

    private fun showMediaPlayerControl(animate: Boolean) {
        mediaPlayerControl.removeCallbacks(hideControlRunnable)
        // The control bar stays hidden while the end menu is visible, though the pending hide is
        // still cancelled.
        if (mediaPlayerEndMenu.visibility != View.VISIBLE) {
            mediaPlayerControl.visibility = View.VISIBLE
        }
        // Without animation no hide is scheduled, so the bar stays until the next touch restarts
        // the timer.
        if (animate) {
            mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY.toLong())
        }
    }

}
