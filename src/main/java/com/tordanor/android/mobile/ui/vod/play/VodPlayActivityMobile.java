/*
 * Hosts VOD playback next to a list of the other items in the same category or search result.
 * onCreate restores the trailer flag, zero-based position, item count and full-screen flag from
 * the launching intent or saved state, then adds the list and player fragments and sizes the video
 * container. Previous and next requests wrap the position around the item count and ask the
 * registered ShiftVodListRefreshable for the matching page. The list answers through onRefresh,
 * which passes the chosen Vod to the switch listener and the info view. The full-screen lock
 * copies layout params from hidden bounds views onto the video container and pins or releases the
 * landscape orientation.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBasePlayActivity;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.VideoSwitcherLogicMobile;
import com.tordanor.android.mobile.ui.vod.VodInfo;
import com.tordanor.android.mobile.ui.vod.start.VodAdapter;

public class VodPlayActivityMobile extends MobileBasePlayActivity implements VideoSwitcherLogicMobile<Vod>, VodAdapter.PlayControlListener,
        ShiftVodListRefreshable.VodListRefreshListener, FullScreenVideoSettable, ShiftVodListRefreshable.VodListRefreshableManager {

    /**
     * Keys shared by the launching intent extras and the saved instance state, so onCreate reads
     * the same names from either source.
     */
    public static final String KEY_SHOW_TRAILERS = "KEY_SHOW_TRAILERS";
    public static final String KEY_PLAYING_VOD = "KEY_PLAYING_VOD";
    public static final String KEY_PLAYING_VOD_POSITION = "KEY_PLAYING_VOD_POSITION";
    private static final String KEY_PLAYING_CATEGORY_ITEM_COUNT = "KEY_PLAYING_CATEGORY_ITEM_COUNT";
    public static final String KEY_PLAYING_CATEGORY_ID = "KEY_PLAYING_CATEGORY_ID";
    public static final String KEY_IS_FULL_SCREEN_VIDEO = "KEY_IS_FULL_SCREEN_VIDEO";

    public static final String TAG_VOD_PLAY_FRAGMENT = "TAG_VOD_PLAY_FRAGMENT";
    public static final String TAG_VOD_LIST_FRAGMENT = "TAG_VOD_LIST_FRAGMENT";

    /**
     * The two bounds views serve only as layout templates: their LayoutParams are copied onto the
     * video container to switch between the small and full-screen sizes.
     */
    public static final int VIDEO_PLAY_FRAGMENT_CONTAINER_ID = R.id.video_fragment_container;
    public static final int LIST_CONTAINER_ID = R.id.list_fragment;
    public static final int SMALL_VIDEO_BOUNDS_VIEW_ID = R.id.small_video_bounds;
    public static final int FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID = R.id.full_screen_video_bounds;

    @Nullable
    private VodInfo vodInfo;

    private boolean showTrailers;
    /**
     * Null on a fresh start because the intent carries no Vod; it is set only when the list
     * delivers an item through onRefresh.
     */
    private Vod vod;
    /**
     * Zero-based index of the playing item within its category or search result; it drives the
     * navigation buttons and page lookups.
     */
    private int vodPositionInCategory;
    private int totalItemCountInCategory;
    private boolean isFullScreenVideo;

    /**
     * Null until setLogicListener is called; until then switches only update vod and vodInfo, and
     * clicks on the play controls do nothing beyond storing the trailer flag.
     */
    private VideoSwitcherLogic.VideoSwitchListener<Vod> logicListener;

    /**
     * Stores the chosen mode so that later list refreshes replay in the same mode, then restarts
     * the current Vod as a trailer or as the full video.
     */
    private VodInfo.ClickPlayControlListener clickPlayControlListener = new VodInfo.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean trailerPlay, View clickedVew) {
            showTrailers = trailerPlay;
            if (logicListener != null) {
                logicListener.onVideoSwitch(vod, trailerPlay);
            }
        }
    };

    @Nullable
    private ShiftVodListRefreshable shiftVodListRefreshable;
    private View fullScreenBoundsView;
    private View smallVideoBoundsView;
    private View videoFragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_play);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // On a first launch only the trailer flag, position and count come from the intent, and
        // isFullScreenVideo keeps its default of false.
        if (savedInstanceState == null) {
            showTrailers = getIntent().getBooleanExtra(KEY_SHOW_TRAILERS, false);
            vodPositionInCategory = getIntent().getIntExtra(KEY_PLAYING_VOD_POSITION, 0);
            totalItemCountInCategory = getIntent().getIntExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, 0);
        } else {
            showTrailers = savedInstanceState.getBoolean(KEY_SHOW_TRAILERS, false);
            vod = savedInstanceState.getParcelable(KEY_PLAYING_VOD);
            isFullScreenVideo = savedInstanceState.getBoolean(KEY_IS_FULL_SCREEN_VIDEO, false);
            vodPositionInCategory = savedInstanceState.getInt(KEY_PLAYING_VOD_POSITION, 0);
            totalItemCountInCategory = savedInstanceState.getInt(KEY_PLAYING_CATEGORY_ITEM_COUNT, 0);
        }

        vodInfo = (VodInfo) findViewById(R.id.vod_info);
        if (vodInfo != null) {
            vodInfo.setVod(vod);
            vodInfo.setPlayClickPlayControlListener(clickPlayControlListener);
        }

        smallVideoBoundsView = findViewById(SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);
        videoFragmentContainer = findViewById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID);

        // After recreation the FragmentManager has already restored both fragments, so new ones
        // are added only when none are found by container id; this prevents duplicate players and
        // lists.
        VodPlayFragment vodPlayFragmentTemp = (VodPlayFragment) fragmentManager
                .findFragmentById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        VodListFragment vodListFragment = (VodListFragment) fragmentManager
                .findFragmentById(LIST_CONTAINER_ID);
        if (vodListFragment == null) {
            vodListFragment = new VodListFragment();
            fragmentManager.beginTransaction()
                    .add(LIST_CONTAINER_ID, vodListFragment, TAG_VOD_LIST_FRAGMENT)
                    .commit();
        }
        if (vodPlayFragmentTemp == null) {
            vodPlayFragmentTemp = new VodPlayFragment();
            Bundle playBundle = new Bundle();
            // The player fragment reads its initial mode from this argument.
            playBundle.putBoolean("isTrailer", showTrailers);
            vodPlayFragmentTemp.setArguments(playBundle);
            fragmentManager.beginTransaction()
                    .add(VIDEO_PLAY_FRAGMENT_CONTAINER_ID, vodPlayFragmentTemp, TAG_VOD_PLAY_FRAGMENT)
                    .commit();
        }

        // && binds tighter than ||, so the small bounds apply when not locked full screen and the
        // small view exists, or whenever the full-screen view is missing. For example, if
        // isFullScreenVideo is true and both views exist, the full-screen params are used; if the
        // full-screen view is absent, the small params are used when that view exists.
        if (!isFullScreenVideo && smallVideoBoundsView != null || fullScreenBoundsView == null) {
            if (smallVideoBoundsView != null) {
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
        } else {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        }
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean onResumeAndInitPlayersAfterHomeOrNotSelectActivityWasShownOnTop) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean userSelectActivityFromNotificationCall) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SHOW_TRAILERS, showTrailers);
        outState.putParcelable(KEY_PLAYING_VOD, vod);
        outState.putInt(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        outState.putInt(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        outState.putBoolean(KEY_IS_FULL_SCREEN_VIDEO, isFullScreenVideo);
    }

    /**
     * Starts playback from a category: stores the category id, clears any saved search and passes
     * the position and count as extras. The position should lie below the count, or the next
     * button logic reports no next item.
     */
    public static void moveToPlayActivity(Context context, boolean showTrailers, int vodPositionInCategory, int totalItemCountInCategory, long categoryID) {
        UtilsCore.saveCurrentVodCategory(context, categoryID);
        UtilsCore.saveCurrentVodSearch(context, null);
        Intent intent = new Intent(context, VodPlayActivityMobile.class);
        intent.putExtra(KEY_SHOW_TRAILERS, showTrailers);
        intent.putExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        intent.putExtra(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        context.startActivity(intent);
    }

    /**
     * Search variant: stores category 0 together with the search text, so the list can tell the
     * two sources apart.
     */
    public static void moveToPlayActivity(Context context, boolean showTrailers, int vodPositionInCategory, int totalItemCountInCategory, String searchText) {
        UtilsCore.saveCurrentVodCategory(context, 0L);
        UtilsCore.saveCurrentVodSearch(context, searchText);
        Intent intent = new Intent(context, VodPlayActivityMobile.class);
        intent.putExtra(KEY_SHOW_TRAILERS, showTrailers);
        intent.putExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        intent.putExtra(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        context.startActivity(intent);
    }


    @Override
    public void setLogicListener(VideoSwitcherLogic.VideoSwitchListener<Vod> logicListener) {
        this.logicListener = logicListener;
    }

    @Override
    public Vod getCurrentVideo() {
        return vod;
    }

    @Override
    public boolean isShowNavigationButtons() {
        return !showTrailers;
    }

    /**
     * For example, with 10 items, position 0 hides the previous button and position 9 hides the
     * next button. With a count of 0, the limit becomes -1 and the next button is hidden.
     */
    @Override
    public boolean isShowPrevNavigationButton() {
        return vodPositionInCategory != 0;
    }

    @Override
    public boolean isShowNextNavigationButton() {
        return (vodPositionInCategory < totalItemCountInCategory - 1);
    }

    @Override
    public void switchVideoUp() {
        int newPositionInCategory = calculateNextPositionInCategory(false);
        startRefreshData(newPositionInCategory);
    }

    @Override
    public void switchVideoDown() {
        int newPositionInCategory = calculateNextPositionInCategory(true);
        startRefreshData(newPositionInCategory);
    }

    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    /**
     * Wraps by one lap. With 15 items, moving down from 14 gives 15, which becomes 0. Moving up
     * from 0 gives -1, which becomes 14.
     */
    private int calculateNextPositionInCategory(boolean down) {
        int newPositionInCategory = down ? vodPositionInCategory + 1 : vodPositionInCategory - 1;
        if (newPositionInCategory >= totalItemCountInCategory) {
            newPositionInCategory -= totalItemCountInCategory;
        } else if (newPositionInCategory < 0) {
            newPositionInCategory += totalItemCountInCategory;
        }
        return newPositionInCategory;
    }

    /**
     * The position is stored before the request, so if no refreshable is registered yet the new
     * index is kept and onPrepare can request it later.
     */
    private void startRefreshData(int newPositionInCategory) {
        vodPositionInCategory = newPositionInCategory;
        // 15 items per page
        int startPage = newPositionInCategory / 15;
        if (shiftVodListRefreshable != null) {
            shiftVodListRefreshable.refreshData(startPage, newPositionInCategory);
        }
    }

    /**
     * Single delivery point for a newly selected item: updates the current Vod, restarts playback
     * in the current trailer mode and refreshes the info panel.
     */
    @Override
    public void onRefresh(Vod selectedVod) {
        vod = selectedVod;
        if (logicListener != null) {
            logicListener.onVideoSwitch(selectedVod, showTrailers);
        }
        if (vodInfo != null) {
            vodInfo.setVod(selectedVod);
        }
    }

    /**
     * Re-requests the page for the stored position, for example once the refreshable is ready.
     */
    @Override
    public void onPrepare() {
        startRefreshData(vodPositionInCategory);
    }

    @Override
    public void addRefreshable(ShiftVodListRefreshable shiftVodListRefreshable) {
        this.shiftVodListRefreshable = shiftVodListRefreshable;
    }

    /**
     * In landscape the full-screen bounds are applied at once. In portrait only landscape is
     * requested, and isFullScreenVideo stays true so that, if the activity is recreated by the
     * rotation, the saved flag makes onCreate choose the full-screen bounds.
     */
    @Override
    public void setLockFullScreenVideo(boolean setFullScreen) {
        Fragment playFragment = getSupportFragmentManager().findFragmentByTag(TAG_VOD_PLAY_FRAGMENT);
        Log.d("VodPlayActivity",
                "setLockFullScreenVideo playFragment= " + playFragment + "\n" +
                        " orientation=" +
                        (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape") +
                        "\n rotation" + getWindowManager().getDefaultDisplay().getRotation());

        if (setFullScreen) {
            isFullScreenVideo = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fullScreenBoundsView != null) {
                    videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
                }
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isFullScreenVideo = false;
            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= " + playFragment);
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            // Releasing the lock lets the orientation follow the device and sensor again instead
            // of staying pinned to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public boolean isVideoFullScreen() {
        // Compares object identity: setLayoutParams gives the container the bounds view's own
        // LayoutParams instance, so the two views share one object only after full-screen bounds
        // are applied.
        return (fullScreenBoundsView != null && (fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams()));
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        return isFullScreenVideo;
    }

    /**
     * Called when the user picks an item in the list. It resets the mode and count, then stores
     * the position and fetches its page through startRefreshData.
     */
    @Override
    public void showPlayScreen(boolean showTrailers, int vodPositionInCategory, int totalItemCountInCategory) {
        this.showTrailers = showTrailers;
        this.totalItemCountInCategory = totalItemCountInCategory;
        startRefreshData(vodPositionInCategory);
    }

    /**
     * Exposes the number of loaded items held by a list data holder.
     */
    public interface VodListDataContainer {
        int getItemsSize();
    }
}
