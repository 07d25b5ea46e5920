/*
 * Shows the current TV category's channels rotated so that the current channel comes first, and
 * acts as the channel switcher for the host's video player. onAttach takes the host context as
 * GlobView, VideoSwitchListener and ChannelClickListener. onCreateView restores the current
 * channel, builds TVPresenterImpl and loads the channels of the stored category. When channels
 * arrive, or the current channel changes by click or by up/down switching,
 * createAndSetNewListToAdapter rotates the list, requests EPG when needed, notifies the listener
 * and rebinds the adapter. EPG results return through epgForChannelLoaded, which stores the
 * programmes on the current channel and reports them to the listener.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.media.VideoSwitcherLogicMobile;
import com.tordanor.android.mobile.ui.tv.start.MobTVAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TVListFragment extends Fragment implements TVView, VideoSwitcherLogicMobile<Channel>, PinCodeClient {
    private static final String TAG = "TVListFragment";
    /**
     * Keeps the presenter's order. createAndSetNewListToAdapter binds a rotated copy, so the
     * up/down indices always refer to this unrotated list.
     */
    private List<TVChannel> channels = new ArrayList<>();
    @Nullable
    private GlobView globView;
    private RecyclerViewDataLoader recyclerView;
    @Nullable
    private MobTVAdapter mobTvAdapter;
    private ProgressBar progressBarCenter;
    /**
     * Reset to false when an EPG request is made for the current channel, and set to true once a
     * response contains that channel's programmes. While it is false, an empty response counts as
     * "no programmes".
     */
    private boolean isCurrentChannelProgramsLoaded;
    /**
     * Read in onCreateView. switchVideoUp and switchVideoDown reuse it to reload the category when
     * the current channel is not in the list.
     */
    private long latestCategoryId;
    private TVPresenterImpl tvPresenter;
    private TVChannel currentChannel;
    @Nullable
    private VideoSwitcherLogic.VideoSwitchListener<Channel> logicListener;
    @Nullable
    private MobTVAdapter.ChannelClickListener parentChannelClickListener;

    /**
     * The host context must implement GlobView, VideoSwitchListener and
     * MobTVAdapter.ChannelClickListener, or these casts throw ClassCastException. The adapter is
     * created here so it already exists when onCreateView attaches it to the list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.globView = (GlobView) context;
        mobTvAdapter = new MobTVAdapter();
        mobTvAdapter.setChannelClickListener(channelClickListener);
        logicListener = (VideoSwitcherLogic.VideoSwitchListener) context;
        parentChannelClickListener = (MobTVAdapter.ChannelClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On first creation the channel comes from the arguments. After recreation the value saved
        // by onSaveInstanceState under the same key is used instead, so the last selected channel
        // takes precedence over the initial argument.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                this.currentChannel = (TVChannel) args.get("KEY_CURRENT_CHANNEL");
            }
        } else {
            this.currentChannel = (TVChannel) savedInstanceState.get("KEY_CURRENT_CHANNEL");
        }
        View result = inflater.inflate(R.layout.mob_tv_fragment, container, false);

        recyclerView = (RecyclerViewDataLoader) result.findViewById(R.id.tv_fragment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        progressBarCenter = (ProgressBar) result.findViewById(R.id.tv_fragment_progressbar_center);
        // Stays visible until createAndSetNewListToAdapter binds the first list.
        progressBarCenter.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(mobTvAdapter);

        // Registers this fragment as the presenter's view, together with the list and adapter.
        // loadMediaItems then fetches the stored category's channels, which are delivered to
        // mediaObjectsLoaded.
        tvPresenter = new TVPresenterImpl((AppTordanor) result.getContext().getApplicationContext(), this, recyclerView, mobTvAdapter, 15, UtilsCore.isLibraryEnabledForThisUser(result.getContext().getApplicationContext()));
        latestCategoryId = UtilsCore.getCurrentTVCategoryID(result.getContext().getApplicationContext());
        tvPresenter.loadMediaItems(latestCategoryId);
        return result;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreateView reads back.
        outState.putParcelable("KEY_CURRENT_CHANNEL", this.currentChannel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host references. Every callback that uses them checks for null first, so a
        // callback after detach does nothing.
        globView = null;
        logicListener = null;
        parentChannelClickListener = null;
    }

    @Override
    public void getAnnouncement() {
        if (globView != null) globView.getAnnouncement();
    }

    @Override
    public void onError(@Nullable Throwable e) {
        if (globView != null) globView.onError(e);
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (globView != null) globView.onUnsuccessful(response);
    }

    /**
     * Category lists and empty responses cause no action in this fragment.
     */
    @Override
    public void categoriesLoaded(List<Category> categories) {
    }

    @Override
    public void onEmptyResponse() {
    }

    @Override
    public void epgForChannelLoaded(Map<String, List<Programme>> epg) {
        Log.d(TAG, " epgForChannelLoaded curChEPG " + currentChannel.getEpgId() + "  epg" + epg);
        // An empty map that arrives before the current channel's programmes marks them as loaded
        // with no list and reports null to the listener, so TVChannelInfo then shows the no-data
        // text instead of the loading text.
        if (!isCurrentChannelProgramsLoaded && epg.isEmpty()) {
            currentChannel.setChildItemsLoaded(true);
            currentChannel.setAllChildrenList(null);
            if (logicListener != null) {
                logicListener.onChannelsProgramsLoaded(currentChannel, null);
            }
        }

        // Only the entry keyed by the current channel's EPG id is used. For example, if the map
        // holds "a" and "b" and the current id is "b", only the "b" list is stored and reported.
        if (currentChannel != null && epg.get(currentChannel.getEpgId()) != null) {
            Log.d(TAG, "currentChannel != null && epg.get(currentChannel.getEpgId()) != null ");
            isCurrentChannelProgramsLoaded = true;
            currentChannel.setChildItemsLoaded(true);
            List<Programme> programmes = epg.get(currentChannel.getEpgId());
            currentChannel.setAllChildrenList(programmes);
            if (logicListener != null) {
                logicListener.onChannelsProgramsLoaded(currentChannel, programmes);
            }
        }
    }


    @Override
    public void mediaObjectsLoaded(List<TVChannel> mediaItems) {
        // Replaces the contents while keeping the same list object, then rebuilds the displayed
        // order.
        channels.clear();
        channels.addAll(mediaItems);
        createAndSetNewListToAdapter();
    }

    /**
     * A row click makes that channel current and rebuilds the list. The EPG and catch-up buttons
     * are forwarded to the host.
     */
    MobTVAdapter.ChannelClickListener channelClickListener = new MobTVAdapter.ChannelClickListener() {
        @Override
        public void onChannelClick(TVChannel channel) {
            currentChannel = channel;
            createAndSetNewListToAdapter();
        }

        @Override
        public void onChannelEpgBtnClickListener(TVChannel channel) {
            if (parentChannelClickListener != null) {
                parentChannelClickListener.onChannelEpgBtnClickListener(channel);
            }
        }

        @Override
        public void onChannelCatchUpClickListener(TVChannel channel) {
            if (parentChannelClickListener != null) {
                parentChannelClickListener.onChannelCatchUpClickListener(channel);
            }
        }
    };

    /**
     * Rotates the list around the current channel. For example, [A,B,C,D] with C at index 2
     * becomes [C,D,A,B]. If the current channel is not found by equals, the first channel becomes
     * current and the order is kept.
     */
    private void createAndSetNewListToAdapter() {
        int selectedChUpId = channels.indexOf(currentChannel);
        List<TVChannel> reOrderedChannelsList = new ArrayList<>();
        if (selectedChUpId != -1) {
            reOrderedChannelsList.addAll(channels.subList(selectedChUpId, channels.size()));
            reOrderedChannelsList.addAll(channels.subList(0, selectedChUpId));
        } else {
            currentChannel = channels.get(0);
            reOrderedChannelsList.addAll(channels);
        }

        // EPG loading runs only while a listener is attached. A channel with an empty EPG id is
        // marked as loaded with no programmes and no request is sent. onVideoSwitch fires in both
        // cases.
        if (logicListener != null) {
            if (!currentChannel.isChildItemsLoaded()) {
                Log.d(TAG, "!currentChannel.isChildItemsLoaded()"
                        + " curCh " + currentChannel.getEpgId());
                if (!currentChannel.getEpgId().isEmpty()) {
                    isCurrentChannelProgramsLoaded = false;
                    tvPresenter.loadEpgForChannel(currentChannel);
                } else {
                    currentChannel.setChildItemsLoaded(true);
                    currentChannel.setAllChildrenList(null);
                }
            }

            logicListener.onVideoSwitch(currentChannel);
        }

        // Clears the old rows, binds the rotated list with the current channel, and restarts
        // pagination from 0 while the fragment is attached to an activity.
        if (recyclerView != null)
            recyclerView.removeAllViews();
        if (mobTvAdapter != null)
            mobTvAdapter.setChannels(reOrderedChannelsList, currentChannel, true);
        if (getActivity() != null)
            tvPresenter.startPagination((AppTordanor) getActivity().getApplication(), 0);

        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public void setLogicListener(@Nullable VideoSwitcherLogic.VideoSwitchListener<Channel> videoSwitchListener) {
        this.logicListener = videoSwitchListener;
    }

    @Override
    public Channel getCurrentVideo() {
        return currentChannel;
    }

    @Override
    public void switchVideoUp() {
        // Moves to the previous channel with wrap-around. With 4 channels, index 0 becomes -1 and
        // then 3. If the current channel is missing, the category is reloaded and
        // mediaObjectsLoaded rebuilds the list.
        int selectedChUpId = channels.indexOf(currentChannel);
        if (selectedChUpId == -1) {
            tvPresenter.loadMediaItems(latestCategoryId);
        } else {
            selectedChUpId--;
            if (selectedChUpId < 0) selectedChUpId += channels.size();
            currentChannel = channels.get(selectedChUpId);
            createAndSetNewListToAdapter();
        }
    }

    /**
     * This switcher never shows navigation buttons, and both name getters return null.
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

    @Override
    public void switchVideoDown() {
        // Moves to the next channel with wrap-around. With 4 channels, index 3 becomes 4 and then
        // 0. A missing channel triggers a reload, as in switchVideoUp.
        int selectedChDownId = channels.indexOf(currentChannel);
        if (selectedChDownId == -1) {
            tvPresenter.loadMediaItems(latestCategoryId);
        } else {
            selectedChDownId++;
            if (selectedChDownId > (channels.size() - 1)) selectedChDownId -= channels.size();
            currentChannel = channels.get(selectedChDownId);
            createAndSetNewListToAdapter();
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

    /**
     * Rebinds every row through notifyDataSetChanged. The flag itself is not stored.
     */
    @Override
    public void setLocked(boolean locked) {
        if (mobTvAdapter != null)
            mobTvAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPinLogicPresenter(@Nullable PinCodeLogicPresenter pinCodeLogicPresenter) {

    }

    @Override
    public void onPinPassed() {
    }
}
