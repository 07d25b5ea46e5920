/*
 * Shows a three-column catch-up browser: a list of catch-up sources, the dates available for the
 * chosen source, and a grid of videos for the chosen date, with playback started in
 * CatchUpPlayActivity. onStart asks the presenter for catch-ups. Its setCatchUpsV3 callback fills
 * the source list and then requests helpers for one source, and setCatchUpsHelpersV3 fills the
 * date and video lists from a map keyed by date. View work is delegated to a screen manager that
 * owns the RecyclerViews, while the activity holds the adapters, the presenter and
 * lastSelectedCatchupId, which both sides read and write. The played date and video stored through
 * UtilsCore are read back to restore the selection when the lists are refilled.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseActivity;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpListActivity extends BaseActivity implements CatchUpListView {
    /**
     * Column count of the video grid built in findViews.
     */
    private static final int CATCHUP_VIDEO_COLUMNS_COUNT = 2;
    private static final int CATCHUP_VIDEO_COLUMNS_COUNT_PHONE = 1;

    /**
     * Bundle key under which lastSelectedCatchupId survives recreation; onSaveInstanceState writes
     * it and onCreate reads it back.
     */
    public static final String SELECTED_CATCHUP_ID_PARAM = "Selected_catchup_Id_param";
    private CatchUpListPresenter catchUpListPresenter;

    /**
     * Id of the catch-up the user last picked, set by a click in the source list and restored from
     * saved state. With no saved state it keeps Java's default of 0, and -1 is what onCreate reads
     * when the bundle lacks the key. getCatchUpsHelpers and setDateRestoredPositionIfNeeded use it
     * to put the earlier selection back.
     */
    private long lastSelectedCatchupId;

    private CatchUpsV3Adapter catchUpsV3Adapter;
    private CatchUpDateAdapter dateAdapter;
    private CatchUpVideoAdapter videoAdapter;

    private ScreenViewsManager screenViewsManager;

    /**
     * Starts this screen with a plain intent and no extras, so the selection comes only from the
     * adapters and the saved state.
     */
    public static void moveToCatchUpScreen(Context context) {
        Intent intent = new Intent(context, CatchUpListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews runs before the presenter exists because it sets the content view and creates
        // the three adapters that every presenter callback uses.
        screenViewsManager = new ViewsBoxScreenManager();
        screenViewsManager.findViews();

        // Only a recreated activity has a bundle; on a fresh start the field is left as it is.
        if (savedInstanceState != null) {
            lastSelectedCatchupId = savedInstanceState.getLong(SELECTED_CATCHUP_ID_PARAM, -1);
        }
        catchUpListPresenterCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter object survives onStop, so this rebuilds it only if it was never made and
        // reattaches this view when the presenter reports it has none. The request below then runs
        // on every start, including a return from playback.
        prepareCatchUpListPresenter();
        catchUpListPresenter.getCatchUpsV3();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart: the presenter is torn down on every stop, and
        // prepareCatchUpListPresenter reconnects it on the next start.
        catchUpListPresenter.onDestroy();
    }

    private void prepareCatchUpListPresenter() {
        if (catchUpListPresenter == null) {
            catchUpListPresenterCreate();
        }
        if (!catchUpListPresenter.hasCatchUpUListView()) {
            catchUpListPresenter.setCatchUpListView(this);
        }
    }

    /**
     * Picks which catch-up to load helpers for. The remembered id wins when the adapter holds that
     * catch-up at a real position, and that position is handed to the adapter to restore.
     * Otherwise the adapter's own selection is used. For example, with lastSelectedCatchupId 0 and
     * no catch-up of id 0, the adapter's selected catch-up is loaded. When neither step yields a
     * catch-up, no request is sent and the date and video lists keep their old content.
     */
    private void getCatchUpsHelpers() {
        CatchUp catchUp = catchUpsV3Adapter.getCatchUpById(lastSelectedCatchupId);
        if (catchUp == null || catchUpsV3Adapter.getCatchupPosition(catchUp) == -1) {
            catchUp = catchUpsV3Adapter.getSelectedCatchup();
        } else {
            catchUpsV3Adapter.setRestoredPosition(catchUpsV3Adapter.getCatchupPosition(catchUp));
        }
        if (catchUp != null) {
            catchUpListPresenter.getCatchUpsHelpersV3(catchUp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("POSITION", "onSaveInstanceState");
        // Written before calling super so the id goes into the bundle along with the framework's
        // own state.
        outState.putLong(SELECTED_CATCHUP_ID_PARAM, lastSelectedCatchupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void catchUpListPresenterCreate() {
        // The presenter receives the application, this activity as its view, and whether the
        // library is enabled for the current user.
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getApplication(), this, UtilsCore.isLibraryEnabledForThisUser(getApplicationContext()));
    }

    @Override
    @Deprecated//use setCatchUpsV3
    public void setChannels(List<TVChannel> channels) {

    }

    @Override
    public void setCatchUpsV3(List<CatchUp> catchUpList) {
        // The source list is filled first because getCatchUpsHelpers looks the catch-up up in that
        // adapter.
        screenViewsManager.setCatchUpsV3(catchUpList);
        getCatchUpsHelpers();
    }

    @Override
    @Deprecated//use setCatchUpsHelpersV3
    public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap, long channelId) {

    }

    @Override
    public void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap, long catchupsId) {
        // The catch-up id is not used; the map replaces whatever dates and videos were shown.
        screenViewsManager.setCatchUpsHelpers(catchUpMap);
    }

    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
        // Both empty-catch-up callbacks lead to the same no-content state.
        screenViewsManager.onEmptyCatchUpsResponse();
    }

    @Override
    public void onEmptyCatchUpsResponseV3(long channelId) {
        screenViewsManager.onEmptyCatchUpsResponse();
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity baseEntity) {

    }

    @Override
    public void onRecordsLoaded(List<LibraryRecord> libraryRecords, int channelId, int currentCatchUpId) {

    }

    @Override
    public void onRecordsOfCatchUpHelperUploaded(CatchupHelper catchupHelper) {

    }

    @Override
    public void onSuccessUploadRecord(LibraryRecord libraryRsponse) {

    }

    @Override
    public void onFailAddRecord() {

    }

    @Override
    public void onEmptyChannelsResponse() {
        screenViewsManager.onEmptyChannelsResponse();
    }

    /**
     * Keeps all RecyclerView and layout work out of the activity, which only forwards presenter
     * results here. findViews must run before any other method, since it creates the views and
     * adapters the others touch.
     */
    interface ScreenViewsManager {
        @Deprecated//use setCatchUpsV3
        void setChannels(List<TVChannel> channels);

        void setCatchUpsV3(List<CatchUp> channels);

        void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap);

        void onEmptyChannelsResponse();

        void onEmptyCatchUpsResponse();

        void findViews();
    }

    /**
     * Adds up and down arrows beside each list, shown only when the list has items scrolled out of
     * view in that direction. Every data change posts an arrow check, and every scroll runs one
     * directly.
     */
    private class ViewsBoxScreenManager extends BaseViewsScreenManager {

        private View channelListUpArrow;
        private View channelListDownArrow;
        private View dateListUpArrow;
        private View dateListDownArrow;
        private View videoListUpArrow;
        private View videoListDownArrow;

        @Override
        public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap) {
            super.setCatchUpsHelpers(catchUpMap);
            // Posted rather than run now so the check happens after the lists lay out the new
            // items; before layout, the first and last visible positions still describe the old
            // content.
            dateRecyclerList.post(checkDateArrowVisibility);
            videoRecyclerList.post(checkVideoArrowVisibility);
        }

        @Override
        @Deprecated
        public void setChannels(List<TVChannel> channels) {
            super.setChannels(channels);
            channelsRecyclerList.post(checkChannelArrowVisibility);
        }

        @Override
        public void setCatchUpsV3(List<CatchUp> channels) {
            super.setCatchUpsV3(channels);
            // Same posted arrow check for the source list after its adapter gets new data.
            channelsRecyclerList.post(checkChannelArrowVisibility);
        }

        @Override
        int getActivityLayoutRecourse() {
            return R.layout.activity_catchup_list_stb16;
        }

        @Override
        public void findViews() {
            // The base call sets the content view and finds the lists, so it must come before the
            // arrow lookups and adapter setup below.
            super.findViews();
            channelListUpArrow = findViewById(R.id.catch_up_channel_list_up_arrow);
            channelListDownArrow = findViewById(R.id.catch_up_channel_list_down_arrow);

            // The adapters are activity fields created here with the manager's click listeners, so
            // the activity and the presenter callbacks share the same instances.
            catchUpsV3Adapter = new CatchUpsV3Adapter(CatchUpListActivity.this, onChannelSelected);

            channelsRecyclerList.setAdapter(catchUpsV3Adapter);
            channelsRecyclerList.addOnScrollListener(onScrollChannelListener);
            LinearLayoutManager linearLayoutManagerChannels = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerChannels.setOrientation(LinearLayoutManager.VERTICAL);
            channelsRecyclerList.setLayoutManager(linearLayoutManagerChannels);

            dateListUpArrow = findViewById(R.id.catch_up_date_list_up_arrow);
            dateListDownArrow = findViewById(R.id.catch_up_date_list_down_arrow);

            dateAdapter = new CatchUpDateAdapter(onDateSelected);
            dateRecyclerList.setAdapter(dateAdapter);
            dateRecyclerList.addOnScrollListener(onScrollDateListener);
            LinearLayoutManager linearLayoutManagerDate = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerDate.setOrientation(LinearLayoutManager.VERTICAL);
            dateRecyclerList.setLayoutManager(linearLayoutManagerDate);

            videoListUpArrow = findViewById(R.id.catch_up_video_list_up_arrow);
            videoListDownArrow = findViewById(R.id.catch_up_video_list_down_arrow);

            videoAdapter = new CatchUpVideoAdapter(CatchUpListActivity.this, onVideoSelected);
            videoRecyclerList.setAdapter(videoAdapter);
            videoRecyclerList.addOnScrollListener(onScrollVideoListener);

            // GridLayoutManager extends LinearLayoutManager, so the cast in checkArrowVisibility
            // also works for the video list.
            GridLayoutManager linearLayoutManagerCatchUp = new GridLayoutManager(CatchUpListActivity.this, CATCHUP_VIDEO_COLUMNS_COUNT);
            linearLayoutManagerCatchUp.setOrientation(GridLayoutManager.VERTICAL);
            videoRecyclerList.setLayoutManager(linearLayoutManagerCatchUp);
        }

        /**
         * Arrow checks are wrapped as runnables so they can be posted to run after the next
         * layout.
         */
        Runnable checkChannelArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(channelListUpArrow, channelListDownArrow, channelsRecyclerList);
            }
        };
        Runnable checkDateArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(dateListUpArrow, dateListDownArrow, dateRecyclerList);
            }
        };
        Runnable checkVideoArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(videoListUpArrow, videoListDownArrow, videoRecyclerList);
            }
        };

        /**
         * Updates the arrows on each scroll step, keeping them in line with the list as the user
         * moves through it.
         */
        RecyclerView.OnScrollListener onScrollChannelListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(channelListUpArrow, channelListDownArrow, recyclerView);
            }
        };

        RecyclerView.OnScrollListener onScrollVideoListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(videoListUpArrow, videoListDownArrow, recyclerView);
            }
        };

        RecyclerView.OnScrollListener onScrollDateListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(dateListUpArrow, dateListDownArrow, recyclerView);
            }
        };

        /**
         * Decides arrow visibility from the completely visible items. The up arrow shows when the
         * first fully visible position is above 0, so a list scrolled to its top hides it, and -1
         * (nothing fully visible) also hides it. The down arrow shows when the last fully visible
         * position is below the final index: with 10 items, last 6 shows it and last 9 hides it.
         * An empty list gives last -1 and count 0, and -1 < -1 fails, so the arrow hides.
         * INVISIBLE keeps the arrow's space in the layout.
         */
        private void checkArrowVisibility(View up, View down, RecyclerView recyclerView) {
            int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition > 0) {
                up.setVisibility(View.VISIBLE);
            } else {
                up.setVisibility(View.INVISIBLE);
            }
            int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && lastCompletelyVisibleItemPosition < adapter.getItemCount() - 1) {
                down.setVisibility(View.VISIBLE);
            } else {
                down.setVisibility(View.INVISIBLE);
            }
            Log.d("CatchUpListActivity", "checkArrowVisibility " + recyclerView + "\nfirst " + firstCompletelyVisibleItemPosition + " last" + lastCompletelyVisibleItemPosition);
        }
    }

    /**
     * Shared view handling for the three lists. It finds the views, keeps its own copy of the
     * date-to-videos map for the click handlers, and restores the selected date and video from the
     * played values stored through UtilsCore.
     */
    private abstract class BaseViewsScreenManager implements ScreenViewsManager {
        protected View catchUpAllLayout;
        protected View noContentMessage;
        protected View datePlaceLayout;
        protected View videoPlaceLayout;
        protected View noChannelsMessage;

        /**
         * Owned copy of the last helpers map. onDateSelected and onVideoSelected read from it, so
         * it has to hold the data the date and video adapters show.
         */
        private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = new HashMap<>();

        protected RecyclerView channelsRecyclerList;
        protected RecyclerView dateRecyclerList;
        protected RecyclerView videoRecyclerList;

        abstract @LayoutRes
        int getActivityLayoutRecourse();

        public BaseViewsScreenManager() {
        }

        /**
         * Restores the date only when three conditions hold: the remembered catch-up id is not -1,
         * it equals the id at the source adapter's selected position, and the stored played date
         * is one of the listed dates.
         */
        private void setDateRestoredPositionIfNeeded() {
            Date catchUpDate = UtilsCore.getPlayedCatchUpDate(CatchUpListActivity.this);
            if (lastSelectedCatchupId != -1 &&
                    lastSelectedCatchupId == catchUpsV3Adapter.getItemId(catchUpsV3Adapter.getSelectedPosition()) &&
                    dateAdapter.getDatePosition(catchUpDate) != -1) {
                dateAdapter.setRestoredPosition(dateAdapter.getDatePosition(catchUpDate));
            }
        }

        @Override
        public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap) {
            // Cleared and refilled rather than reassigned, so the field keeps the same map object
            // and holds exactly the new entries.
            this.catchUpMap.clear();
            this.catchUpMap.putAll(catchUpMap);
            setNoContentMessageVisibility(false);

            // Dates come from the map's key set, and a HashMap gives its keys in no defined order.
            dateAdapter.setDateList(new ArrayList<>(catchUpMap.keySet()));
            setDateRestoredPositionIfNeeded();
            Date date = dateAdapter.getSelectedDate();

            // The video grid shows the adapter's selected date, which may just have been restored
            // above.
            videoAdapter.setVideos(this.catchUpMap.get(date));

            Log.d("FOCUS", channelsRecyclerList.hasFocus() + " " + dateRecyclerList.hasFocus() + " " + videoRecyclerList.hasFocus());
            // Runs after the default selection so that a date and video played earlier can
            // override it.
            setSelectionOnPlayedVideo();
            // Focus goes to the video grid only when it has items, posted so it takes effect after
            // layout.
            if (videoAdapter.getItemCount() > 0) {
                videoRecyclerList.post(focusOnVideoList);
            }

        }

        @Override
        public void onEmptyChannelsResponse() {
            // With no channels at all, the whole browser is hidden and only the no-channels
            // message stays.
            this.catchUpMap.clear();
            noChannelsMessage.setVisibility(View.VISIBLE);
            catchUpAllLayout.setVisibility(View.GONE);
        }

        @Override
        public void onEmptyCatchUpsResponse() {
            // Unlike the empty-channels case, the source list stays visible and the stored map is
            // left as it was; only the dates and videos are emptied.
            setNoContentMessageVisibility(true);
            dateAdapter.clear();
            videoAdapter.clear();
        }

        @Override
        @Deprecated
        public void setChannels(List<TVChannel> channels) {
        }

        @Override
        public void setCatchUpsV3(List<CatchUp> channels) {
            // Focus and scroll are posted so they act on the list after it lays out the new
            // catch-ups.
            catchUpsV3Adapter.setChannels(channels);
            channelsRecyclerList.post(focusOnSelectedChannel);
            channelsRecyclerList.post(channelRecyclerScrollToPosition);
        }

        /**
         * true shows the no-content message and hides both the date and video areas; false does
         * the reverse.
         */
        public void setNoContentMessageVisibility(boolean isVisible) {
            noContentMessage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            datePlaceLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            videoPlaceLayout.setVisibility(!isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void findViews() {
            // Must run first: the findViewById calls below look up ids in this layout, which the
            // subclass supplies.
            setContentView(getActivityLayoutRecourse());
            noContentMessage = findViewById(R.id.catch_up_no_content_message_layout);
            datePlaceLayout = findViewById(R.id.catch_up_date_list_place);
            videoPlaceLayout = findViewById(R.id.catch_up_video_list_place);
            catchUpAllLayout = findViewById(R.id.catch_up_all_layout);
            noChannelsMessage = findViewById(R.id.catch_up_no_channels_message);

            channelsRecyclerList = (RecyclerView) findViewById(R.id.catch_up_channel_list);
            // Each list has animations turned off, and fixed size tells RecyclerView that adapter
            // changes do not change the list's own size.
            channelsRecyclerList.setHasFixedSize(true);
            channelsRecyclerList.setItemAnimator(null);

            dateRecyclerList = (RecyclerView) findViewById(R.id.catch_up_date_list);
            dateRecyclerList.setHasFixedSize(true);
            dateRecyclerList.setItemAnimator(null);
            videoRecyclerList = (RecyclerView) findViewById(R.id.catch_up_video_list);
            videoRecyclerList.setHasFixedSize(true);
            videoRecyclerList.setItemAnimator(null);
        }

        /**
         * Uses the date and video stored as played to override the current selection. With a
         * stored date, its position is restored in the date adapter. If a played video is also
         * stored and that date has videos, the grid is refilled with that date's list, the played
         * video is marked, and its position is restored when found. Scrolling to the selected
         * positions is then posted for both lists. With no stored date, nothing changes.
         */
        private void setSelectionOnPlayedVideo() {
            Date selectedDate = UtilsCore.getPlayedCatchUpDate(CatchUpListActivity.this);
            if (selectedDate != null) {
                int dateItemPosition = dateAdapter.getDatePosition(selectedDate);
                dateAdapter.setRestoredPosition(dateItemPosition);
                CatchupHelper playedCatchUp = UtilsCore.getPlayedCatchUpVideo(CatchUpListActivity.this);
                if (playedCatchUp != null && catchUpMap.get(selectedDate) != null) {
                    videoAdapter.setVideos(catchUpMap.get(selectedDate));
                    if (videoAdapter.getVideoPosition(playedCatchUp) != -1) {
                        videoAdapter.setRestoredPosition(videoAdapter.getVideoPosition(playedCatchUp));
                    }
                    videoAdapter.setPlayedCatchUpVideo(playedCatchUp);
                }
                dateRecyclerList.post(dateRecyclerScrollToPosition);
                videoRecyclerList.post(videoRecyclerScrollToPosition);
            }
        }

        /**
         * Scrolls only when an item is selected; -1 means none.
         */
        private Runnable dateRecyclerScrollToPosition = new Runnable() {
            @Override
            public void run() {
                if (dateAdapter.getSelectedPosition() != -1) {
                    dateRecyclerList.smoothScrollToPosition(dateAdapter.getSelectedPosition());
                }
            }
        };

        private Runnable videoRecyclerScrollToPosition = new Runnable() {
            @Override
            public void run() {
                if (videoAdapter.getSelectedPosition() != -1) {
                    videoRecyclerList.smoothScrollToPosition(videoAdapter.getSelectedPosition());
                }
            }
        };

        private Runnable channelRecyclerScrollToPosition = new Runnable() {
            @Override
            public void run() {
                if (catchUpsV3Adapter.getSelectedPosition() != -1) {
                    channelsRecyclerList.smoothScrollToPosition(catchUpsV3Adapter.getSelectedPosition());
                }
            }
        };

        /**
         * Posted from setCatchUpsHelpers so the grid takes focus once it has items on screen.
         */
        private Runnable focusOnVideoList = new Runnable() {
            @Override
            public void run() {
                videoRecyclerList.requestFocus();
            }
        };

        private final Runnable focusOnSelectedChannel = new Runnable() {
            @Override
            public void run() {
                catchUpsV3Adapter.focusOnSelectedChannel(channelsRecyclerList);
            }
        };

        /**
         * Selecting a source remembers its id, stores a null played date so the new source starts
         * without an old date, and loads the helpers for it.
         */
        protected final View.OnClickListener onChannelSelected = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childAdapterPosition = channelsRecyclerList.getChildAdapterPosition(v);
                catchUpsV3Adapter.setSelectedPosition(childAdapterPosition);
                lastSelectedCatchupId = catchUpsV3Adapter.getItemId(childAdapterPosition);

                UtilsCore.savePlayedCatchUpDate(CatchUpListActivity.this, null);
                channelsRecyclerList.post(channelRecyclerScrollToPosition);
                // Finds the catch-up by the id just stored, so its position is also passed to the
                // adapter as the one to restore.
                getCatchUpsHelpers();
            }
        };

        /**
         * Swaps the grid to the clicked date's videos and stores that date as played.
         * setSelectionOnPlayedVideo can then bring it back when the lists are refilled, for
         * example after returning from playback.
         */
        protected final View.OnClickListener onDateSelected = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childAdapterPosition = dateRecyclerList.getChildAdapterPosition(v);
                dateAdapter.setSelectedPosition(childAdapterPosition);
                Date date = dateAdapter.getSelectedDate();
                videoAdapter.setVideos(catchUpMap.get(date));
                UtilsCore.savePlayedCatchUpDate(CatchUpListActivity.this, date);
            }
        };

        /**
         * Starts playback of the clicked video. The player gets every helper of the current source
         * across all dates, the chosen video, and the selected catch-up's TV channel.
         */
        protected final View.OnClickListener onVideoSelected = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childAdapterPosition = videoRecyclerList.getChildAdapterPosition(v);
                videoAdapter.setSelectedPosition(childAdapterPosition);
                Intent intent = new Intent(CatchUpListActivity.this, CatchUpPlayActivity.class);
                ArrayList<CatchupHelper> helpersList = new ArrayList<>();
                // Flattened in the map's values order, which a HashMap does not define, so the
                // order of dates in this list is not tied to the date list on screen.
                for (List<CatchupHelper> valueList : catchUpMap.values()
                        ) {
                    helpersList.addAll(valueList);
                }
                // These extra keys are the ones CatchUpPlayActivity has to read, so renaming one
                // here needs the same change there.
                intent.putParcelableArrayListExtra("video_list", helpersList);
                intent.putExtra("chosen_video", videoAdapter.getSelectedVideo());
                // Passes null for the channel when no catch-up is selected.
                intent.putExtra("Selected_chanel_param_extra", catchUpsV3Adapter.getSelectedCatchup() != null ? catchUpsV3Adapter.getSelectedCatchup().getTVChannel() : null);
                CatchUpListActivity.this.startActivity(intent);
            }
        };


    }

}
