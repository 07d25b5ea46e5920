/*
 * Plays VOD items or trailers on top of MediaPlayerActivity, in one of two modes picked by the
 * list-only intent flag. In list mode a fixed list from the intent feeds a simple switcher. In
 * paging mode the first page and its PageMetaData seed a VideoPagingKeeper, and the presenter
 * loads further pages by search string or category. Only the current page survives recreation.
 * Playback positions go through the presenter for regular videos, but not for trailers, and
 * positions of five minutes or less are stored as 0.
 */
package com.tordanor.android.stb.ui.vod.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenter;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenterImpl;
import com.tordanor.android.core.mvp.vod.play.VodPlayView;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity;
import com.tordanor.android.stb.ui.common.subtitle.TrackAdapter;
import com.tordanor.android.stb.ui.common.subtitle.TrackSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VodPlayActivity extends MediaPlayerActivity<Vod> implements VodPlayView {
    public static final String INTENT_PARAM_VIDEO_IS_TRAILER = "video_is_trailer";
    public static final String INTENT_PARAM_VIDEO_FROM_LIST_ONLY = "INTENT_PARAM_VIDEO_FROM_LIST_ONLY";
    public static final String INTENT_PARAM_VIDEO_SEARCH_STR = "video_category";
    public static final String INTENT_PARAM_VIDEO_CATEGORY = "video_search_str";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String BUNDLE_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION = "IS_NEED_REWIND_TO_LATEST_POSITION";

    public static final String INTENT_PARAM_VIDEO_LIST_META = "video_list_meta";
    public static final String BUNDLE_PARAM_VIDEO_LIST_META = "video_list_meta";

    /**
     * Five minutes in milliseconds (300000); saved positions at or below this are stored as 0 so
     * the video restarts from the beginning.
     */
    public static final int NOT_SAVED_PLAYING_INTERVAL = 5 * 60 * 1000;// 5 min

    /**
     * Starts list mode. It resets the saved VOD search to an empty string and the category to 0,
     * and sets the list-only flag. `from` must be an Activity because of the cast below.
     */
    public static void moveToVodPlayScreen(Context from, boolean isTrailer, ArrayList<Vod> videoList, Vod chosenVideo,
                                           int startActivityForResultRequestCode, boolean isNeedScrollingToLatestPosition) {
        Intent moveIntent = new Intent(from, VodPlayActivity.class);
        UtilsCore.saveCurrentVodSearch(from, "");
        UtilsCore.saveCurrentVodCategory(from, 0);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_IS_TRAILER, isTrailer);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, true);
        moveIntent.putExtra("chosen_video", chosenVideo);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION, isNeedScrollingToLatestPosition);
        moveIntent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);

        ((Activity) from).startActivityForResult(moveIntent, startActivityForResultRequestCode);
    }

    /**
     * Starts paging mode. The list-only flag is not set, so createSwitcherLogic reads false and
     * builds a paging switcher.
     */
    public static void moveToVodPlayScreen(Context from, boolean isTrailer, ArrayList<Vod> videoList, Vod chosenVideo,
                                           long videoCategory, String search, PageMetaData pageMetaData, int startActivityForResultRequestCode
            , boolean isNeedScrollingToLatestPosition) {
        Intent moveIntent = new Intent(from, VodPlayActivity.class);
        moveIntent.putExtra("chosen_video", chosenVideo);
        moveIntent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_CATEGORY, videoCategory);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_LIST_META, pageMetaData);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_IS_TRAILER, isTrailer);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_SEARCH_STR, search);
        moveIntent.putExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION, isNeedScrollingToLatestPosition);

        ((Activity) from).startActivityForResult(moveIntent, startActivityForResultRequestCode);
    }

    /**
     * Defaults isNeedScrollingToLatestPosition to true, so the stored playback position is not
     * reset on launch.
     */
    public static void moveToVodPlayScreen(Context from, boolean isTrailer, ArrayList<Vod> videoList, Vod chosenVideo,
                                           int startActivityForResultRequestCode) {
        moveToVodPlayScreen(from, isTrailer, videoList, chosenVideo, startActivityForResultRequestCode, true);
    }

    /**
     * Paging-mode launch with the same default of true for isNeedScrollingToLatestPosition.
     */
    public static void moveToVodPlayScreen(Context from, boolean isTrailer, ArrayList<Vod> videoList, Vod chosenVideo,
                                           long videoCategory, String search, PageMetaData pageMetaData, int startActivityForResultRequestCode) {
        moveToVodPlayScreen(from, isTrailer, videoList, chosenVideo, videoCategory, search, pageMetaData, startActivityForResultRequestCode, true);
    }

    public static final int CURR_PLAY_VOD = 1;

    private boolean isTrailer;
    private TextView vodInfo;
    private String trailerMarker;
    private PageMetaData pageMetaData;
    private boolean withoutPagination;
    private VideoPagingKeeper<Vod, Content<Vod>> vodVideoPagingKeeper;
    private VodPlayPresenter vodPlayPresenter;
    /**
     * Runs when the keeper loads a page, and acts only with the paging switcher. It finds the page
     * holding chosenVideo and raises a load-page event for it; -1 means no loaded page contains
     * it, so no event is sent.
     */
    private VideoPagingKeeper.OnLoadedPage onLoadedPage = new VideoPagingKeeper.OnLoadedPage() {
        @Override
        public void onLoadedPage() {
            if (videoSwitcherLogic instanceof VideoPagingSwitcherLogic) {
                refreshCaptions();
                int pageNum = vodVideoPagingKeeper.getElementPageNumSafe(chosenVideo);
                if (pageNum != -1) {
                    ((VideoPagingSwitcherLogic) videoSwitcherLogic).generateLoadPageEvent(pageNum);
                }
            }
        }
    };

    /**
     * Switcher backed by an in-memory storage that holds the whole list; setData clears the
     * storage before adding, so each call replaces the content.
     */
    private class SimpleVodVideoSwitcher extends VideoSimpleSwitcherLogic<Vod> {

        SimpleVodVideoSwitcher(Vod currentVideo) {
            super(new VideoSimpleStorage<>());
            this.currentVideo = currentVideo;
        }

        void setData(List<Vod> videoList) {
            dataStorage.clear();
            dataStorage.addMediaData(videoList);
        }
    }

    @Override
    protected VideoSwitcherLogic<Vod> createSwitcherLogic() {
        // Sets withoutPagination as a side effect. onCreate reads that field after super.onCreate,
        // so this method must already have run by then.
        withoutPagination = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_FROM_LIST_ONLY, false);
        return (withoutPagination) ? new SimpleVodVideoSwitcher(chosenVideo) : new VideoPagingSwitcherLogic<>(chosenVideo);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTrailer = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_IS_TRAILER, false);
        trailerMarker = getResources().getString(R.string.trailer_marker);

        List<Vod> videoList;
        // List mode reads the whole list from the intent and builds the presenter without paging
        // arguments.
        if (withoutPagination) {
            videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
            ((SimpleVodVideoSwitcher) videoSwitcherLogic).setData(videoList);
            vodPlayPresenter = new VodPlayPresenterImpl((AppTordanor) getApplication(), this, isTrailer);
        } else {
            String searchStr = getIntent().getStringExtra(INTENT_PARAM_VIDEO_SEARCH_STR);
            long videoCategory = getIntent().getLongExtra(INTENT_PARAM_VIDEO_CATEGORY, 0);
            // On a restore the list and metadata come from the bundle written by
            // onSaveInstanceState, which holds only the page that was current.
            if (savedInstanceState == null) {
                videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
                pageMetaData = getIntent().getParcelableExtra(INTENT_PARAM_VIDEO_LIST_META);
            } else {
                videoList = savedInstanceState.getParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST);
                pageMetaData = savedInstanceState.getParcelable(BUNDLE_PARAM_VIDEO_LIST_META);
            }

            vodVideoPagingKeeper = new VideoPagingKeeper<>();
            VideoPagingSwitcherLogic<Vod, Content<Vod>> vodSwitcherLogic = (VideoPagingSwitcherLogic) videoSwitcherLogic;
            vodSwitcherLogic.setDataKeeper(vodVideoPagingKeeper);
            // The keeper is attached to the switcher, seeded with the initial list and its page
            // metadata, and only then given the page-loaded listener.
            vodVideoPagingKeeper.addMediaData(videoList, pageMetaData);
            vodVideoPagingKeeper.setOnLoadedPage(onLoadedPage);

            // The element count and page number come from pageMetaData, so it must be non-null in
            // paging mode.
            vodPlayPresenter = new VodPlayPresenterImpl((AppTordanor) getApplication(), this, vodSwitcherLogic, vodVideoPagingKeeper
                    , pageMetaData.getNumberOfElements(), pageMetaData.getNumber(), isTrailer);
            // A non-empty search string takes precedence; a null or empty one falls back to the
            // category id, whose default is 0.
            if (searchStr != null && !searchStr.isEmpty()) {
                vodPlayPresenter.setSearchStr(searchStr);
            } else {
                vodPlayPresenter.setCategoryId(videoCategory);
            }
            vodPlayPresenter.startPagination();
        }

        if (savedInstanceState == null) { // first launch, not a restore after rotation
            // When the caller asked not to resume, the stored position for a regular video is
            // reset to 0 on first launch, so getBeginPosition then returns 0. The extra defaults
            // to true, meaning no reset.
            if (!isTrailer && !getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_IS_NEED_SCROLLING_TO_LATEST_POSITION, true)) {
                vodPlayPresenter.saveWatchedVod(chosenVideo, 0L, DateFormatUtils.getCurrentTimeMillis());
            }
        }

        if (isTrailer) {
            if (chosenVideo != null) {
                // The chosen video is wrapped as a trailer only after the presenter exists and any
                // position reset is done.
                chosenVideo = new VodTrailer(chosenVideo);
            }
        }
        // Because && binds tighter than ||, navigation is hidden for a trailer or for a non-null
        // list with fewer than two items. A null list of a regular video shows the buttons.
        if (videoList != null && videoList.size() < 2 || isTrailer == true) {
            mediaPlayerControl.hideNavigateButtons();
            mediaPlayerEndMenu.isShowNextVideosButton(false);
        } else {
            mediaPlayerControl.showNavigateButtons();
            mediaPlayerEndMenu.isShowNextVideosButton(true);
        }
    }

    /**
     * Trailers get trailerMarker appended to the name before it is formatted into the info
     * caption; vodInfo must already be inflated.
     */
    @Override
    protected void refreshInfo() {
        Vod currentVideo = videoSwitcherLogic.getCurrentVideo();
        String name = currentVideo.getName();
        if (isTrailer) {
            name = currentVideo.getName() + trailerMarker;
        }

        vodInfo.setText(String.format(getString(R.string.stb_vod_media_player_info), name));
    }

    @Override
    protected void switchOnVideo(Vod chosenVideo, boolean isNextVideo) {
        refreshInfo();
    }

    @Override
    protected void switchOnVideo(Vod chosenVideo) {
        Log.d("DBVodUtils", "forBaseActivity switchOnVideo video= " + chosenVideo + "  videoSwitcherLogic.getCurrentVideo()=" + videoSwitcherLogic.getCurrentVideo());
        tordanorVideo.switchOnMediaObject(chosenVideo);
        if (!withoutPagination) {
            // Keeps pageMetaData's page number on the current video's page, so onSaveInstanceState
            // stores the page being watched.
            int pageNum = vodVideoPagingKeeper.getElementPageNum(chosenVideo);
            pageMetaData.setNumber(pageNum);
        }
        chosenVideo.setWatched(true);
        refreshInfo();
    }

    @Override
    public long getBeginPosition(Vod chosenVideo) {
        long position = 0L;
        if (!isTrailer) {
            position = vodPlayPresenter.getVodCurrentPosition(chosenVideo);
            Log.d("DBVodUtils", "getBeginPosition(Vod chosenVideo) video= " + chosenVideo + "  position = " + position);
        }
        return position;
    }

    @Override
    public void saveLatestPosition(Vod chosenVideo, long currentPosition) {
        if (!isTrailer) {
            // Example: 240000 ms (4 min) is not above 300000, so 0 is stored; 360000 ms (6 min) is
            // stored as 360000.
            if (currentPosition > NOT_SAVED_PLAYING_INTERVAL) {
                vodPlayPresenter.saveWatchedVod(chosenVideo, currentPosition, DateFormatUtils.getCurrentTimeMillis());
            } else {
                vodPlayPresenter.saveWatchedVod(chosenVideo, 0L, DateFormatUtils.getCurrentTimeMillis());
            }
            Log.d("DBVodUtils", "saveLatestPosition(Vod chosenVideo, long currentPosition) video= " + chosenVideo + "  position = " + currentPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // List mode saves nothing here, because onCreate reads its list from the intent again.
        if (!withoutPagination) {
            outState.putParcelable(BUNDLE_PARAM_VIDEO_LIST_META, pageMetaData);
            // Only the current page's items are saved, copied into an ArrayList because the Bundle
            // needs one.
            ArrayList<Vod> currPageVod = new ArrayList<>(vodVideoPagingKeeper.getPageList(pageMetaData.getNumber()));
            outState.putParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST, currPageVod);
        }
    }

    @Override
    protected void inflateInfoLayout(ViewGroup infoContainer) {
        Log.d("MediaPlayerControl", "VodPlayActivity inflateInfoLayout = " + infoContainer + ((infoContainer.getVisibility() == View.VISIBLE) ? "VISIBLE" : "NONvisible"));
        // Inflated straight into the container; the caption it provides is the view refreshInfo
        // writes to.
        View infoView = getLayoutInflater().inflate(R.layout.stb_default_info_layout, infoContainer);
        vodInfo = (TextView) infoView.findViewById(R.id.media_play_info_caption);
        // Neither the info view nor its caption can take focus.
        infoView.setFocusable(false);
        vodInfo.setFocusable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vodPlayPresenter != null) {
            vodPlayPresenter.onDestroy();
        }
    }

    @Override
    public void onSwitch() {

    }

    @Override
    public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {
        // A null map is ignored, and the map's contents are not passed to the adapters here. One
        // adapter serves text tracks and one serves audio tracks, both reporting to
        // trackSelectionListener.
        if (tracksMap != null) {
            TrackAdapter textTrackAdapter = new TrackAdapter(TrackType.TEXT, getContext());
            textTrackAdapter.setBaseAndListener(trackSelectionListener);

            TrackAdapter audioTrackAdapter = new TrackAdapter(TrackType.AUDIO, getContext());
            audioTrackAdapter.setBaseAndListener(trackSelectionListener);

            mediaPlayerControl.setSubsAdapter(textTrackAdapter, audioTrackAdapter);
        }
    }

    /**
     * A selection is first recorded through the presenter, then the track lists are hidden, and
     * then the track is applied to the player. Clearing a type resets the player's selection for
     * that type and hides the lists.
     */
    private final TrackSelectionListener trackSelectionListener = new TrackSelectionListener() {
        @Override
        public void trackSelected(final Track track) {
            vodPlayPresenter.updatePopularDb(track);
            mediaPlayerControl.hideTrackContainers();
            tordanorVideo.selectTrack(track);
        }

        @Override
        public void clearTrackSelection(final TrackType trackType) {
            tordanorVideo.clearTrackSelection(trackType);
            mediaPlayerControl.hideTrackContainers();
        }
    };
}
