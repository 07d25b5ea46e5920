/*
 * Plays a list of VOD items in the shared media player screen, paging through them with a
 * presenter. onCreate takes the initial page and its metadata from the intent, or from saved state
 * after recreation, and loads them into a paging keeper shared by the switcher logic and the
 * presenter. It then starts pagination by search string or by category. Each switch to a video
 * updates the info panel, records the video's page number in the metadata and refreshes the result
 * intent returned to the caller.
 */
package com.tordanor.android.stb16.ui.vod.play;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenter;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenterImpl;
import com.tordanor.android.core.mvp.vod.play.VodPlayView;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class VodPlayActivity extends MediaPlayerActivity<Vod> implements VodPlayView {

    private VodMediaPlayerInfo vodMediaPlayerInfo;
    private PageMetaData pageMetaData;
    private VideoPagingKeeper<Vod, Content<Vod>> vodVideoPagingKeeper;
    private VodPlayPresenter vodPlayPresenter;

    /**
     * Keys read from the launching intent in onCreate; the BUNDLE_ keys hold saved state and share
     * the same string values.
     */
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_LIST_META = "video_list_meta";
    public static final String BUNDLE_PARAM_VIDEO_LIST_META = "video_list_meta";
    public static final String BUNDLE_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_PARAM_VIDEO_CATEGORY = "video_search_str";
    public static final String INTENT_PARAM_VIDEO_SEARCH_STR = "video_category";
    public static final String INTENT_PARAM_VIDEO_IS_TRAILER = "video_is_trailer";

    /**
     * Result extras written in switchOnVideo: the current video, its page metadata and the list of
     * videos on that page.
     */
    public static final String CURR_PLAY_VOD_EXTRA = "curr_vod";
    public static final String CURR_PLAY_VOD_PAGE_META_EXTRA = "curr_vod_page_meta";
    public static final String CURR_PLAY_VOD_PAGE_LIST = "curr_vod_page_list";
    public static final int CURR_PLAY_VOD = 1;

    /**
     * One result intent is reused for the activity's lifetime, and each switch overwrites its
     * three extras before setResult.
     */
    private Intent result = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String searchStr = getIntent().getStringExtra(INTENT_PARAM_VIDEO_SEARCH_STR);
        long categoryId = getIntent().getLongExtra(INTENT_PARAM_VIDEO_CATEGORY, 0);
        boolean isTrailer = getIntent().getBooleanExtra(INTENT_PARAM_VIDEO_IS_TRAILER, false);

        List<Vod> vodList;
        // A fresh start reads the list from the intent; after recreation it reads what
        // onSaveInstanceState stored, which is only the page that was current.
        if (savedInstanceState == null) {
            vodList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
            pageMetaData = getIntent().getParcelableExtra(INTENT_PARAM_VIDEO_LIST_META);
        } else {
            vodList = savedInstanceState.getParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST);
            pageMetaData = savedInstanceState.getParcelable(BUNDLE_PARAM_VIDEO_LIST_META);
        }

        vodVideoPagingKeeper = new VideoPagingKeeper<>();
        // The cast needs videoSwitcherLogic to be a VideoPagingSwitcherLogic, the type
        // createSwitcherLogic returns; the keeper is attached to it before any data is added.
        VideoPagingSwitcherLogic<Vod, Content<Vod>> vodSwitcherLogic = (VideoPagingSwitcherLogic<Vod, Content<Vod>>) videoSwitcherLogic;
        vodSwitcherLogic.setDataKeeper(vodVideoPagingKeeper);
        vodVideoPagingKeeper.addMediaData(vodList, pageMetaData);
        // Navigation and the next-videos end-menu button are hidden for a one-item list or for a
        // trailer; a null list falls to the else branch and shows them.
        if (vodList != null && (vodList.size() < 2 || isTrailer)) {
            mediaPlayerControl.hideNavigateButtons();
            mediaPlayerEndMenu.isShowNextVideosButton(false);
        } else {
            mediaPlayerControl.showNavigateButtons();
            mediaPlayerEndMenu.isShowNextVideosButton(true);
        }

        vodPlayPresenter = new VodPlayPresenterImpl((AppTordanor) getApplication(), this, vodSwitcherLogic, vodVideoPagingKeeper, pageMetaData.getNumberOfElements(), pageMetaData.getNumber(), isTrailer);

        // A non-empty search string takes priority; otherwise the category id is passed, which
        // defaults to 0 when the extra is absent.
        if (searchStr != null && !searchStr.isEmpty()) vodPlayPresenter.setSearchStr(searchStr);
        else vodPlayPresenter.setCategoryId(categoryId);

        vodPlayPresenter.startPagination();
    }

    @Override
    protected VideoSwitcherLogic<Vod> createSwitcherLogic() {
        return new VideoPagingSwitcherLogic<>(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        vodMediaPlayerInfo.setVod(videoSwitcherLogic.getCurrentVideo());
    }

    @Override
    protected void switchOnVideo(Vod video) {
        Log.d("VodPlayActivity","forBaseActivity switchOnVideo video= "+video + "  videoSwitcherLogic.getCurrentVideo()=" + videoSwitcherLogic.getCurrentVideo());
        tordanorVideo.switchOnMediaObject(video);
        vodMediaPlayerInfo.setVod(video);

        // The page number comes from the keeper, so switching into a video on another page moves
        // pageMetaData to that page before the result is built.
        int pageNum = vodVideoPagingKeeper.getElementPageNum(video);
        pageMetaData.setNumber(pageNum);

        result.putExtra(CURR_PLAY_VOD_EXTRA, video);
        result.putExtra(CURR_PLAY_VOD_PAGE_META_EXTRA, pageMetaData);
        ArrayList<Vod> currPageVod = new ArrayList<Vod>(vodVideoPagingKeeper.getPageList(pageMetaData.getNumber()));
        result.putParcelableArrayListExtra(CURR_PLAY_VOD_PAGE_LIST, currPageVod);
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_PARAM_VIDEO_LIST_META, pageMetaData);
        // Only the current page's videos are saved, so a restored activity starts its keeper with
        // that single page plus the metadata holding its number.
        ArrayList<Vod> currPageVod = new ArrayList<Vod>(vodVideoPagingKeeper.getPageList(pageMetaData.getNumber()));
        outState.putParcelableArrayList(BUNDLE_PARAM_VIDEO_LIST, currPageVod);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void inflateInfoLayout(ViewGroup rightLayout) {
        Log.d("MediaPlayerControl", "VodPlayActivity inflateInfoLayout = " + rightLayout + (rightLayout.getVisibility()==View.VISIBLE?"VISIBLE" : "NONvisible"));
        // vodMediaPlayerInfo is assigned here and read by refreshInfo and switchOnVideo, so those
        // calls rely on this inflation having run first.
        getLayoutInflater().inflate(R.layout.stb16_vod_media_info_layout, rightLayout);
        vodMediaPlayerInfo = (VodMediaPlayerInfo) findViewById(R.id.vod_play_info);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released after the parent's own teardown.
        super.onDestroy();
        vodPlayPresenter.onDestroy();
    }
}
