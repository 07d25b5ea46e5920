/*
 * Moves a current-video cursor up or down through paged media held in a VideoPagingKeeper,
 * wrapping from the first item of page 0 to the last item of the last page and back. Each switch
 * finds the current item's page in the keeper and steps within that page or onto the neighbouring
 * page. It then asks the load listener for the pages on both sides of the resulting page and
 * notifies the switch listener. The keeper must be set through setDataKeeper before any switch or
 * before a load listener is added, since those calls read it straight away.
 */
package com.tordanor.android.stb16.ui.common.pagination.mediaplayer;

import android.util.Log;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.List;

/**
 * Default Video switcher logic for paging data
 */

public class VideoPagingSwitcherLogic<E extends MediaObject, C extends Content<E>>
        implements VideoSwitcherLogic<E>, DataLoader {

    private E currentVideo;
    private VideoSwitchListener<E> videoSwitchListener;
    private VideoPagingKeeper<E, C> dataKeeper;

    private OnLoadListener loadEvent;

    public VideoPagingSwitcherLogic(E currentVideo) {
        this.currentVideo = currentVideo;
    }

    public void setDataKeeper(VideoPagingKeeper<E, C> dataKeeper) {
        this.dataKeeper = dataKeeper;
    }

    @Override
    public void setLogicListener(VideoSwitchListener<E> videoSwitchListener) {
        this.videoSwitchListener = videoSwitchListener;
    }

    @Override
    public E getCurrentVideo() {
        return currentVideo;
    }

    @Override
    public void switchVideoUp() {
        int pageNum = dataKeeper.getElementPageNum(currentVideo);
        Log.d(VideoPagingKeeper.KEEPER_LOG, " switchVideoUp pageNum " + pageNum + " currentVideo " + currentVideo.getMediaId()
                + " " + dataKeeper.getPageCount());
        List<E> currentList = dataKeeper.getPageByNum(pageNum);
        // With no pages loaded the keeper returns -1, which maps to no list, so nothing changes
        // and no events fire.
        if (currentList == null) {
            Log.e(VideoPagingKeeper.KEEPER_LOG, " page " + pageNum + " isn't load yet ");
            return;
        }
        // indexOf matches by equals rather than by media id; if it misses, -1 becomes -2 and the
        // previous page is taken.
        int position = currentList.indexOf(currentVideo);
        int nextPosition = --position;
        if (nextPosition >= 0) {
            currentVideo = currentList.get(nextPosition);
        } else {
            //previous page
            pageNum--;
            // Wraps to the last page: with 5 pages, stepping back from the first item of page 0
            // lands on page 4 and picks its last item.
            if (pageNum < 0) {
                pageNum = dataKeeper.getPageCount() - 1;
            }
            if ((currentList = dataKeeper.getPageByNum(pageNum)) != null) {
                currentVideo = currentList.get(currentList.size() - 1);
            } else {
                // If that page is not loaded, currentVideo stays the same, but the load request
                // and listener call below still run.
                Log.e(VideoPagingKeeper.KEEPER_LOG, " page " + pageNum + " isn't load yet ");
            }
        }
        generateLoadPageEvent(pageNum);
        if (videoSwitchListener != null) {
            videoSwitchListener.onVideoSwitch(currentVideo);
        }
    }

    @Override
    public void switchVideoDown() {
        int pageNum = dataKeeper.getElementPageNum(currentVideo);
        Log.d(VideoPagingKeeper.KEEPER_LOG, " switchVideoDown pageNum " + pageNum + " currentVideo " + currentVideo.getMediaId());
        List<E> currentList = dataKeeper.getPageByNum(pageNum);
        if (currentList == null) {
            Log.e(VideoPagingKeeper.KEEPER_LOG, " page " + pageNum + " isn't load yet ");
            return;
        }
        int position = currentList.indexOf(currentVideo);
        int nextPosition = ++position;
        if (nextPosition < currentList.size()) {
            currentVideo = currentList.get(nextPosition);
        } else {
            //next page
            pageNum++;
            // Wraps forward: with 3 pages, stepping past the last item of page 2 leads to the
            // first item of page 0.
            if (pageNum >= dataKeeper.getPageCount()) {
                pageNum = 0;
            }
            if ((currentList = dataKeeper.getPageByNum(pageNum)) != null) {
                currentVideo = currentList.get(0);
            } else {
                Log.e(VideoPagingKeeper.KEEPER_LOG, " page " + pageNum + " isn't load yet ");
            }
        }
        generateLoadPageEvent(pageNum);
        if (videoSwitchListener != null) {
            videoSwitchListener.onVideoSwitch(currentVideo);
        }
    }

    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    // load event realization

    private void generateLoadPageEvent(int pageNum) {
        // Requests the pages on either side of pageNum, wrapping at both ends; with 5 pages, page
        // 0 requests 4 then 1, and page 2 requests 1 then 3. Nothing is requested while no load
        // listener is set.
        Log.d(VideoPagingKeeper.KEEPER_LOG, " generateLoadPageEvent pageNum " + pageNum);
        if (loadEvent != null) {
            int prevPageNum = pageNum - 1;
            if (prevPageNum < 0) {
                prevPageNum = dataKeeper.getPageCount() - 1;
            }
            Log.d(VideoPagingKeeper.KEEPER_LOG, " generateLoadPageEvent prevPage " + prevPageNum);
            loadEvent.OnLoadEvent(prevPageNum);
            int nexPageNum = pageNum + 1;
            if (nexPageNum >= dataKeeper.getPageCount()) {
                nexPageNum = 0;
            }
            Log.d(VideoPagingKeeper.KEEPER_LOG, " generateLoadPageEvent nextPage " + nexPageNum);
            loadEvent.OnLoadEvent(nexPageNum);
        }
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d(VideoPagingKeeper.KEEPER_LOG, " addOnLoadListener ");
        // Only one load listener is held; adding one replaces the previous one and at once
        // requests the neighbours of the current video's page.
        loadEvent = onLoadEvent;

        int pageNum = dataKeeper.getElementPageNum(currentVideo);
        generateLoadPageEvent(pageNum);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        Log.d(VideoPagingKeeper.KEEPER_LOG, " removeOnLoadListener ");
        // Clears the listener whatever argument is passed.
        loadEvent = null;
    }

}
