/*
 * Hosts live TV playback, with a channel list fragment and a video play fragment on one screen.
 * The starting channel comes from the launch intent, or from saved state on recreation. Channel
 * switching, current-channel queries and PIN-lock calls are passed to the list fragment, which is
 * found by the tag "TAG_VOD_LIST_FRAGMENT". The video container is resized by copying layout
 * params from either a small or a full-screen bounds view. Each channel switch is saved, forwarded
 * to the registered listener, and shown in the channel info panel along with the EPG button state.
 */
package com.tordanor.android.mobile.ui.tv.play;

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

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBasePlayActivity;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.VideoSwitcherLogicMobile;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;
import com.tordanor.android.mobile.ui.tv.start.MobTVAdapter;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.List;

public class TVPlayActivityMobile extends MobileBasePlayActivity implements VideoSwitcherLogicMobile<Channel>,
        VideoSwitcherLogic.VideoSwitchListener<Channel>, MobTVAdapter.ChannelClickListener, FullScreenVideoSettable, PinCodeClient {
    /**
     * Key for the channel parcelable in launch extras, in saved instance state and in the list
     * fragment's arguments.
     */
    public static final String KEY_CURRENT_CHANNEL = "KEY_CURRENT_CHANNEL";

    /**
     * Placeholder views whose layout params are copied onto the video container; isVideoFullScreen
     * compares the container's params against the full-screen one by reference.
     */
    private View fullScreenBoundsView;
    private View smallVideoBoundsView;
    private View videoFragmentContainer;

    /**
     * Requested full-screen lock, set by setLockFullScreenVideo and kept across recreation through
     * saved state; it can differ from the actual layout reported by isVideoFullScreen.
     */
    private boolean isFullScreenVideo;

    /**
     * Receives each onVideoSwitch call made on this activity; stays null until setLogicListener is
     * called, so every use checks for null.
     */
    private VideoSwitcherLogic.VideoSwitchListener<Channel> logicListener;

    private TVChannelInfo channelInfo;

    /**
     * Kept in a field so the EPG button can be disabled or enabled whenever the channel or its
     * programmes change.
     */
    private View epgStartBtn;

    /**
     * onCreate reads the channel back from these extras when there is no saved state.
     */
    public static void moveToPlayActivity(Context context, TVChannel selectedChannel) {
        Intent intent = new Intent(context, TVPlayActivityMobile.class);
        Bundle args = new Bundle();
        args.putParcelable(KEY_CURRENT_CHANNEL, selectedChannel);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_play);

        Bundle bundle;
        // On recreation the channel comes from outState instead of the original intent, so the
        // last watched channel wins; this bundle is only used if no list fragment is found below.
        if (savedInstanceState != null) {
            isFullScreenVideo = savedInstanceState.getBoolean("KEY_IS_FULL_SCREEN_VIDEO", false);

            TVChannel tempChannel = savedInstanceState.getParcelable(KEY_CURRENT_CHANNEL);
            bundle = new Bundle();
            bundle.putParcelable(KEY_CURRENT_CHANNEL, tempChannel);
        } else {
            bundle = getIntent().getExtras();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        SelectableCardView tvCard = (SelectableCardView) findViewById(R.id.tv_card);
        if (tvCard != null) {
            tvCard.switchOfBackground(true);
        }

        // Only some layouts contain the manage block; when it is present, its EPG and catch-up
        // buttons open the main screen on the matching tab.
        View topManagerBlock = findViewById(R.id.tv_item_manage_block);
        if (topManagerBlock != null) {
            topManagerBlock.setVisibility(View.VISIBLE);

            View catchUpStartBtn = findViewById(R.id.tv_block_all_catch_up_btn);
            epgStartBtn = findViewById(R.id.tv_block_all_epg_btn);

            if (epgStartBtn != null) {
                epgStartBtn.setOnClickListener(epgButtonClickListener);
            }

            if (catchUpStartBtn != null) {
                catchUpStartBtn.setOnClickListener(catchupBtnClickListener);
            }
        }

        // Null in layouts without the info panel; every later use checks for null first.
        channelInfo = (TVChannelInfo) findViewById(R.id.tv_channel_info);

        smallVideoBoundsView = findViewById(VodPlayActivityMobile.SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(VodPlayActivityMobile.FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);

        videoFragmentContainer = findViewById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);

        // Restored fragments are looked up first, so a recreated activity reuses them instead of
        // adding a second copy.
        TVPlayFragment videoPlayFragment = (TVPlayFragment) fragmentManager.findFragmentById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        TVListFragment videoListFragment = (TVListFragment) fragmentManager.findFragmentById(VodPlayActivityMobile.LIST_CONTAINER_ID);

        if (videoListFragment == null) {
            videoListFragment = new TVListFragment();
            videoListFragment.setArguments(bundle);
            // Every delegating method finds the list fragment by this tag, so renaming it here
            // breaks all of them.
            fragmentManager.beginTransaction().add(VodPlayActivityMobile.LIST_CONTAINER_ID, videoListFragment, "TAG_VOD_LIST_FRAGMENT").commit();
        }

        if (videoPlayFragment == null) {
            videoPlayFragment = new TVPlayFragment();
            // setLockFullScreenVideo looks up the play fragment by this tag.
            fragmentManager.beginTransaction().add(R.id.video_fragment_container, videoPlayFragment, "TAG_VOD_PLAY_FRAGMENT").commit();
        }

        Log.d("VodPlayActivity", "setLockFullScreenVideo isFullScreenVideo= " + isFullScreenVideo);
        // Parsed as (not locked and small view present) or no full-screen view. Example: locked
        // with both views present goes to the full-screen branch; not locked with no small view
        // but a full-screen view also goes to the full-screen branch; no full-screen view always
        // takes the first branch.
        if (!isFullScreenVideo && smallVideoBoundsView != null || fullScreenBoundsView == null) {
            if (smallVideoBoundsView != null) {
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
        } else {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast assumes the tagged list fragment exists and implements VideoSwitcherLogic; its
        // current channel is saved so onCreate can rebuild the list fragment's arguments.
        super.onSaveInstanceState(outState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoSwitcherLogic listFragment = (VideoSwitcherLogic) fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        outState.putParcelable(KEY_CURRENT_CHANNEL, (Channel) listFragment.getCurrentVideo());
        outState.putBoolean("KEY_IS_FULL_SCREEN_VIDEO", isFullScreenVideo);
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    /**
     * Sets the lock flag first, then resizes the container and requests an orientation.
     */
    @Override
    public void setLockFullScreenVideo(boolean setFullScreen) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment videoPlayFragment = fragmentManager.findFragmentByTag("TAG_VOD_PLAY_FRAGMENT");
        Log.d("VodPlayActivity", "setLockFullScreenVideo playFragment= "
                + videoPlayFragment + "\n"
                + " orientation=" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape") + "\n"
                + " rotation" + getWindowManager().getDefaultDisplay().getRotation());

        if (setFullScreen) {
            isFullScreenVideo = true;
            // In portrait only landscape is requested here; if the rotation recreates the
            // activity, onCreate applies the full-screen params from the saved flag.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fullScreenBoundsView != null) {
                    videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
                }
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isFullScreenVideo = false;
            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= " + videoPlayFragment);
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            // Releasing the orientation lets the system choose it again after leaving full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public boolean isVideoFullScreen() {
        // Reference comparison: true only while the container holds the exact params object taken
        // from the full-screen bounds view, which is what setLayoutParams stores.
        return (fullScreenBoundsView != null && fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams());
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        // Returns the requested lock, not whether the container currently has full-screen bounds.
        return isFullScreenVideo;
    }

    @Override
    public void setLogicListener(VideoSwitcherLogic.VideoSwitchListener<Channel> listener) {
        this.logicListener = listener;
    }

    /**
     * Navigation buttons are hidden for TV, so the prev and next names below are never needed and
     * return null.
     */
    @Override
    public boolean isShowNavigationButtons() {
        return false;
    }

    @Override
    public boolean isShowPrevNavigationButton() {
        return false;
    }

    @Override
    public boolean isShowNextNavigationButton() {
        return false;
    }

    /**
     * The list fragment owns the selection; this activity keeps no channel of its own.
     */
    @Override
    public Channel getCurrentVideo() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoSwitcherLogic listFragment = (VideoSwitcherLogic) fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        return (Channel) listFragment.getCurrentVideo();
    }

    /**
     * Switching up and down is left entirely to the list fragment's own ordering.
     */
    @Override
    public void switchVideoUp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoSwitcherLogic listFragment = (VideoSwitcherLogic) fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        listFragment.switchVideoUp();
    }

    @Override
    public void switchVideoDown() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoSwitcherLogic listFragment = (VideoSwitcherLogic) fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        listFragment.switchVideoDown();
    }

    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    @Override
    public void onVideoSwitch(Channel video) {
        // The channel is saved on every switch before listeners run, so it is stored even if a
        // later step fails.
        UtilsCore.saveCurrentChannelSimpleModel(getApplicationContext(), (Channel) video);

        if (logicListener != null) {
            logicListener.onVideoSwitch(video);
        }

        if (channelInfo != null) {
            // Assumes every switched channel is a TVChannel; the EPG button is then updated from
            // whether EPG can be shown for that channel.
            channelInfo.setChannel((TVChannel) video);
            UtilsCore.disableOrEnableView(!UtilsMobile.canShowEpgForChannel(video), epgStartBtn);
        }
    }

    @Override
    public void onVideoSwitch(Channel video, boolean needDismissPreviewLayout) {

    }

    @Override
    public void onChannelClick(TVChannel channel) {

    }

    /**
     * Field initializers run at construction, so both listeners already exist when onCreate
     * attaches them.
     */
    private final View.OnClickListener epgButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.EPG, true);
        }
    };
    private final View.OnClickListener catchupBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.CATCHUP, true);
        }
    };

    /**
     * The channel argument is ignored; this opens the same general EPG tab as the top button.
     */
    @Override
    public void onChannelEpgBtnClickListener(TVChannel channel) {
        MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.EPG, true);
    }

    /**
     * The channel argument is ignored; this opens the same catch-up tab as the top button.
     */
    @Override
    public void onChannelCatchUpClickListener(TVChannel channel) {
        MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.CATCHUP, true);
    }

    /**
     * Forwards the lock to the list fragment, then refreshes the info panel and EPG button from
     * its current channel. The cast on that line assumes the fragment implements
     * VideoSwitcherLogic even when it is not a PinCodeClient.
     */
    @Override
    public void setLocked(boolean isLocked) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment tvChannelListFragment = fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");

        if (tvChannelListFragment instanceof PinCodeClient) {
            ((PinCodeClient) tvChannelListFragment).setLocked(isLocked);
        }

        if (channelInfo != null) {
            TVChannel mediaObject = (TVChannel) ((VideoSwitcherLogic) tvChannelListFragment).getCurrentVideo();
            channelInfo.setChannel(mediaObject);
            UtilsCore.disableOrEnableView(!UtilsMobile.canShowEpgForChannel(mediaObject), epgStartBtn);
        }
    }

    /**
     * Only list fragments that implement PinCodeClient receive the presenter; otherwise the call
     * does nothing.
     */
    @Override
    public void setPinLogicPresenter(@Nullable PinCodeLogicPresenter listener) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment tvChannelListFragment = fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");

        if (tvChannelListFragment instanceof PinCodeClient) {
            ((PinCodeClient) tvChannelListFragment).setPinLogicPresenter(listener);
        }
    }

    /**
     * Same delegation rule as setPinLogicPresenter: ignored unless the list fragment is a
     * PinCodeClient.
     */
    @Override
    public void onPinPassed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment tvChannelListFragment = fragmentManager.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");

        if (tvChannelListFragment instanceof PinCodeClient) {
            ((PinCodeClient) tvChannelListFragment).onPinPassed();
        }
    }

    /**
     * The panel takes the programmes from the channel, not from programmeList, and the EPG button
     * is checked again with the same rule used in onVideoSwitch.
     */
    @Override
    public void onChannelsProgramsLoaded(Channel video, List<Programme> programmeList) {
        if (channelInfo != null) {
            channelInfo.setProgrammes((TVChannel) video);
            UtilsCore.disableOrEnableView(!UtilsMobile.canShowEpgForChannel(video), epgStartBtn);
        }
    }
}
