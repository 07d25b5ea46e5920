/*
 * Plays catch-up programmes for one channel. The static launcher flattens a date-keyed map of
 * helpers into an intent. onCreate then rebuilds that map, lists the selected day's programmes,
 * draws a strip of up to ten day buttons and attaches the play fragment. Switcher calls and
 * adapter callbacks all update the shared catchupHelper field and then notify logicListener, so
 * the player follows whatever was chosen last. Full-screen state lives in isFullScreenVideo and is
 * applied by copying the layout params of one of two bounds views onto the video container.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.catchup.CatchUpHelpersInteractor;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBasePlayActivity;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.VideoSwitcherLogicMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivityMobile extends MobileBasePlayActivity implements VideoSwitcherLogicMobile<CatchupHelper>,
        FullScreenVideoSettable,
        CatchUpProgramsListAdapter.onChoseProgramListener,
        CatchUpProgramsListAdapter.ProgramsRefresher, CatchUpHelpersInteractor.OnLoadFinished {
    /**
     * Intent extra keys. KEY_SELECTED_CATCH_UP_HELPER is also the saved-state key, so the current
     * programme survives recreation.
     */
    public static final String KEY_CATCH_UP_HELPERS_LIST = "KEY_CATCH_UP_HELPERS_LIST";
    public static final String KEY_SELECTED_CATCH_UP_HELPER = "KEY_SELECTED_CATCH_UP_HELPER";
    @Deprecated
    public static final String KEY_SELECTED_CHANNEL = "KEY_SELECTED_CHANNEL";
    public static final String KEY_SELECTED_CATCH_UP = "KEY_SELECTED_CATCH_UP";

    private View fullScreenBoundsView;
    private View smallVideoBoundsView;
    private View videoFragmentContainer;
    /**
     * Set only by setLockFullScreenVideo, saved in onSaveInstanceState and restored in onCreate,
     * where it chooses the initial container bounds.
     */
    private boolean isFullScreenVideo;

    /**
     * Its tag holds the currently selected date TextView, or null. The click listener and
     * setDateSelection read and replace it to keep one day highlighted.
     */
    private View dateBlock;

    /**
     * Filled in dateList order, newest day first. The array always has ten slots, and slots beyond
     * the number of dates stay null.
     */
    private TextView[] viewDates;
    @Nullable
    private SelectableCardView catchUpInfo;

    CatchUpProgramsListAdapter programsListAdapter;

    private RecyclerView recyclerView;

    @Nullable
    private VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> logicListener;

    @Nullable
    private List<CatchupHelper> catchupHelpers;
    @Nullable
    private CatchupHelper catchupHelper;
    /**
     * Maps a day to that day's helpers; built from catchupHelpers and used to refill the adapter
     * when the day changes.
     */
    @Nullable
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;

    /**
     * Passes the channel under KEY_SELECTED_CHANNEL instead of a CatchUp. onCreate reads only
     * KEY_SELECTED_CATCH_UP and returns early when it is absent.
     */
    @Deprecated
    public static void moveToPlayActivity(Context context, Channel channel,
                                          CatchupHelper selectedCatchUp,
                                          HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        Intent intent = new Intent(context, CatchUpPlayActivityMobile.class);
        List<CatchupHelper> catchupHelperList = new ArrayList<>();
        for (ArrayList<CatchupHelper> arrayList : channelCatchUps.values()) {
            catchupHelperList.addAll(arrayList);
        }
        intent.putParcelableArrayListExtra(KEY_CATCH_UP_HELPERS_LIST, new ArrayList<>(catchupHelperList));
        intent.putExtra(KEY_SELECTED_CATCH_UP_HELPER, (Parcelable) selectedCatchUp);
        intent.putExtra(KEY_SELECTED_CHANNEL, (Parcelable) channel);
        context.startActivity(intent);
    }

    /**
     * Every day's helpers go into one flat list. HashMap value order is unspecified, so the
     * receiving onCreate sorts the list before using indexes.
     */
    public static void moveToPlayActivity(Context context, CatchUp catchUp,
                                          CatchupHelper selectedCatchUp,
                                          HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        Intent intent = new Intent(context, CatchUpPlayActivityMobile.class);
        List<CatchupHelper> catchupHelperList = new ArrayList<>();
        for (ArrayList<CatchupHelper> arrayList : channelCatchUps.values()) {
            catchupHelperList.addAll(arrayList);
        }
        // putParcelableArrayListExtra requires an ArrayList, so the list is copied into one.
        intent.putParcelableArrayListExtra(KEY_CATCH_UP_HELPERS_LIST, new ArrayList<>(catchupHelperList));
        // The cast selects the Parcelable overload of putExtra; a helper that is not Parcelable at
        // runtime throws ClassCastException here.
        intent.putExtra(KEY_SELECTED_CATCH_UP_HELPER, (Parcelable) selectedCatchUp);
        intent.putExtra(KEY_SELECTED_CATCH_UP, (Parcelable) catchUp);
        context.startActivity(intent);
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and the CatchUp always come from the intent; only the selected helper and the
        // full-screen flag are taken from saved state on recreation.
        CatchUp catchUp = getIntent().getParcelableExtra(KEY_SELECTED_CATCH_UP);
        catchupHelpers = getIntent().getParcelableArrayListExtra(KEY_CATCH_UP_HELPERS_LIST);

        if (savedInstanceState == null) {
            catchupHelper = getIntent().getParcelableExtra(KEY_SELECTED_CATCH_UP_HELPER);
        } else {
            catchupHelper = savedInstanceState.getParcelable(KEY_SELECTED_CATCH_UP_HELPER);
            isFullScreenVideo = savedInstanceState.getBoolean("KEY_IS_FULL_SCREEN_VIDEO", false);
        }
        // If any required extra is missing, no layout is set and every later field stays null.
        if (catchupHelpers == null || catchUp == null || catchupHelper == null) {
            return;
        }

        setContentView(R.layout.activity_catch_ups_play);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The time is cut to its date part, so this date picks which day's programmes fill the
        // list first.
        Date startDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
        // Sorting must happen before the map is built and before any indexOf-based navigation.
        Collections.sort(catchupHelpers);
        recyclerView = (RecyclerView) findViewById(R.id.catchup_list_programs);
        programsListAdapter = new CatchUpProgramsListAdapter(this, this, this, onSendCreateRecordRequest);
        recyclerView.setAdapter(programsListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        catchUpMap = UtilsCore.formCatchUpMapFormList(catchupHelpers);
        List<Date> dateList = new ArrayList<>(catchUpMap.keySet());
        // Reverse order puts the newest day first, so the strip shows the ten most recent days.
        Collections.sort(dateList, Collections.reverseOrder());

        programsListAdapter.addCatchupHelpers(catchUpMap.get(startDate), catchupHelper);
        catchUpInfo = (SelectableCardView) findViewById(R.id.catch_up_channel_info);
        fillInfoBlock(dateList, catchUp.getTVChannel());

        smallVideoBoundsView = findViewById(VodPlayActivityMobile.SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(VodPlayActivityMobile.FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);
        videoFragmentContainer = findViewById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);

        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only when none is found; this avoids two players.
        CatchUpPlayFragment vodPlayFragment = (CatchUpPlayFragment)
                fragmentManager.findFragmentById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        if (vodPlayFragment == null) {
            CatchUpPlayFragment vodPlayFragment1 = new CatchUpPlayFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.video_fragment_container, vodPlayFragment1, "TAG_VOD_PLAY_FRAGMENT")
                    .commit();
        }
        // This parses as (!isFullScreenVideo && small != null) || full == null. Example: a
        // restored full-screen flag with both views present takes the else branch; with no
        // full-screen view the small bounds are used if they exist.
        if (!isFullScreenVideo && smallVideoBoundsView != null || fullScreenBoundsView == null) {
            if (smallVideoBoundsView != null)
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
        } else {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        }
    }

    /**
     * Shows the channel name and logo, hides the switch and count views, and inflates one
     * selectable button per day. It returns silently if the card, channel or current helper is
     * null.
     */
    public void fillInfoBlock(List<Date> dateList, Channel channel) {
        if (catchUpInfo == null || channel == null || catchupHelper == null) {
            return;
        }

        catchUpInfo.switchOfBackground(true);
        catchUpInfo.setCardElevation(0);

        TextView channelTextView = (TextView) findViewById(R.id.catch_up_list_item_channel_name);
        channelTextView.setText(channel.getName());

        ImageView imageView = (ImageView) findViewById(R.id.catch_up_list_item_channel_image);
        Picasso.with(this).load(channel.getSmallLogoUrl()).into(imageView);

        findViewById(R.id.catch_up_list_item_switch).setVisibility(View.INVISIBLE);
        dateBlock = findViewById(R.id.catch_up_date_block);
        dateBlock.setVisibility(View.VISIBLE);
        findViewById(R.id.catch_up_count).setVisibility(View.INVISIBLE);

        int listSize = dateList.size();
        Date selectedDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
        ViewGroup dateContainer = (ViewGroup) findViewById(R.id.date_view_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Example: with 14 days only the first ten, the newest, get views; with 3 days slots 3 to
        // 9 stay null.
        viewDates = new TextView[10];

        for (int i = 0; i < 10 && i < listSize; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.mob_catch_up_date_view_layout, dateContainer, false);
            viewDates[i] = textView;
            dateContainer.addView(textView);
            textView.setOnClickListener(dateClickListener);
            Date date = dateList.get(i);
            textView.setText(DateFormatUtils.getDay(date) + "\n" + DateFormatUtils.getDayOfWeekString(date));
            textView.setOnClickListener(dateClickListener);
            textView.setVisibility(View.VISIBLE);
            // The Date tag is what the click listener and setDateSelection use to map a view back
            // to its day.
            textView.setTag(date);
            // Marks the day of the current programme and records its view on dateBlock as the
            // selection.
            if (date.equals(selectedDate)) {
                textView.setSelected(true);
                dateBlock.setTag(textView);
            } else
                textView.setSelected(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SELECTED_CATCH_UP_HELPER, catchupHelper);
        outState.putBoolean("KEY_IS_FULL_SCREEN_VIDEO", isFullScreenVideo);
    }

    @Override
    public void setLogicListener(@Nullable VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> logicListener) {
        this.logicListener = logicListener;
    }

    @Override
    public CatchupHelper getCurrentVideo() {
        return catchupHelper;
    }

    /**
     * The adapter is told first, with the old helper. The field then moves one index back; at
     * index 0 the helper and listener stay unchanged.
     */
    @Override
    public void switchVideoUp() {
        if (catchupHelpers != null) {
            programsListAdapter.moveToPreviousCatchup(catchupHelper);
            int currentCatchUpsPosition = catchupHelpers.indexOf(catchupHelper);
            if (currentCatchUpsPosition > 0) {
                catchupHelper = catchupHelpers.get(currentCatchUpsPosition - 1);
                if (logicListener != null) logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }

    @Override
    public void switchVideoDown() {
        if (catchupHelpers != null) {
            programsListAdapter.moveToNextCatchUp(catchupHelper);
            int currentCatchUpsPosition = catchupHelpers.indexOf(catchupHelper);
            // Example: with 5 helpers and the current one at index 4, nothing switches; at index 2
            // the helper becomes index 3 and the listener is notified.
            if (currentCatchUpsPosition < catchupHelpers.size() - 1) {
                catchupHelper = catchupHelpers.get(currentCatchUpsPosition + 1);
                if (logicListener != null) logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }

    /**
     * All navigation buttons are hidden, so the name getters below return null.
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
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    /**
     * Locking full screen resizes the container at once only when already in landscape. Otherwise
     * it just requests landscape; if the rotation recreates the activity, onCreate applies the
     * full-screen bounds from the saved flag.
     */
    @Override
    public void setLockFullScreenVideo(boolean setFullScreen) {
        Fragment playFragment = getSupportFragmentManager().findFragmentByTag("TAG_VOD_PLAY_FRAGMENT");
        Log.d("CatchUpPlayActivityMob", "setLockFullScreenVideo playFragment= " + playFragment + "\n orientation=" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape") + "\n rotation" + getWindowManager().getDefaultDisplay().getRotation());
        if (setFullScreen) {
            isFullScreenVideo = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fullScreenBoundsView != null)
                    videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isFullScreenVideo = false;
            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= " + playFragment);

                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            // UNSPECIFIED releases the orientation lock so the system picks the orientation again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The comparison is by reference. It is true only while the container holds the very params
     * object of the full-screen bounds view, as set in onCreate or setLockFullScreenVideo.
     */
    @Override
    public boolean isVideoFullScreen() {
        return fullScreenBoundsView != null && fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams();
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        return isFullScreenVideo;
    }

    /**
     * Moves the highlight to the tapped day and refills the list with that day's programmes. It
     * uses the one-argument addCatchupHelpers and does not change catchupHelper, so playback
     * continues.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Date date = (Date) v.getTag();
            View selectedView = (View) dateBlock.getTag();
            if (selectedView != null) selectedView.setSelected(false);
            dateBlock.setTag(v);
            ((View) v).setSelected(true);
            programsListAdapter.addCatchupHelpers(catchUpMap.get(date));
        }
    };

    /**
     * Clears the old highlight and then marks the first date view whose tag equals the day. If no
     * view matches, dateBlock's tag stays null and no day is highlighted.
     */
    private void setDateSelection(Date day) {
        View selectedView = (View) dateBlock.getTag();
        if (selectedView != null) selectedView.setSelected(false);
        dateBlock.setTag(null);
        for (View view : viewDates) {
            if (view.getTag().equals(day)) {
                view.setSelected(true);
                dateBlock.setTag(view);
                break;
            }
        }
    }

    /**
     * The adapter calls this when a programme is tapped; the listener then switches playback to
     * it.
     */
    @Override
    public void showPlayScreen(CatchupHelper chosenCatchup) {
        catchupHelper = chosenCatchup;
        if (logicListener != null) logicListener.onVideoSwitch(catchupHelper);
    }

    /**
     * Steps to the neighbour one index back in the sorted list. Its date part chooses which day to
     * load into the adapter and highlight in the strip, and then playback switches. At index 0
     * nothing happens.
     */
    @Override
    public void loadPreviousDatePrograms(CatchupHelper currentCatchupHelper) {
        int currentCatchUpsPosition = catchupHelpers.indexOf(currentCatchupHelper);
        if (currentCatchUpsPosition > 0) {
            catchupHelper = catchupHelpers.get(currentCatchUpsPosition - 1);
            Date newDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            programsListAdapter.addCatchupHelpers(catchUpMap.get(newDate), catchupHelper);
            setDateSelection(newDate);
            if (logicListener != null) logicListener.onVideoSwitch(catchupHelper);
        }
    }

    @Override
    public void loadNextDatePrograms(CatchupHelper currentCatchupHelper) {
        // Mirror of the previous method: index plus one, bounded by the list size, then the same
        // reload, highlight and notify.
        int currentCatchUpsPosition = catchupHelpers.indexOf(currentCatchupHelper);
        if (currentCatchUpsPosition < catchupHelpers.size() - 1) {
            catchupHelper = catchupHelpers.get(currentCatchUpsPosition + 1);
            Date newDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            programsListAdapter.addCatchupHelpers(catchUpMap.get(newDate), catchupHelper);
            setDateSelection(newDate);
            if (logicListener != null) logicListener.onVideoSwitch(catchupHelper);
        }
    }

    /**
     * Given to the adapter in onCreate; record-creation requests from the list have no effect on
     * this screen.
     */
    CatchUpListPresenter.OnSendCreateRecordRequest onSendCreateRecordRequest = new CatchUpListPresenter.OnSendCreateRecordRequest() {
        @Override
        public void sendCreateRecordRequest(CatchupHelper catchupHelper) {
        }
    };

    /**
     * Loader and record callbacks from the interactor have empty bodies here, so those results do
     * not change this screen's state.
     */
    @Override
    public void onChannelsLoadFinished(List<CatchupHelper> catchUps, long channelId) {
    }

    @Override
    public void onCatchUpsHelpersLoadFinishedOfCatchUps(List<CatchupHelper> catchUps, long catchUpsId) {
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity baseEntity) {

    }

    /**
     * A successful record add is only logged by its id.
     */
    @Override
    public void onSuccessAddRecord(LibraryRecord libraryRecord) {
        Log.d("addRecord", "onSuccessAddRecord " + libraryRecord.getId());
    }

    @Override
    public void onFailAddRecord() {

    }

    @Override
    public void onRecordsLoadFinished(List<LibraryRecord> records, int channelId, int currentCatchUpId) {

    }

    @Override
    public void onEmptyResponse(long channelId) {
    }

    @Override
    public void onEmptyResponseV3(long catchUpId) {
    }

    @Override
    public void onAnnouncement() {
    }

}
