/*
 * Shows the phone programme guide: a vertical RecyclerView of channels, each with programmes,
 * under four timeline labels. Touch and d-pad input move the channel and programme selection in
 * EpgChannelsAdapterPhone. Horizontal flings or the adapter's time callback shift the visible
 * window in two-hour steps. The presenter feeds the grid and adapter. mediaObjectsLoaded stores
 * the overall period bounds, prepares the adapter around the remembered channel and starts paging
 * from that channel's page. The shared state is currentTimeBlock with the two period bounds, read
 * by the time callback and written on load.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.epg.mvp.EpgPresenter;
import com.tordanor.android.stb16.ui.epg.mvp.EpgPresenterImpl;
import com.tordanor.android.stb16.ui.epg.mvp.EpgView;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgActivityPhone extends EpgBaseActivity implements EpgView {
    /**
     * A fling counts as horizontal when its horizontal speed exceeds 0.8 times its vertical speed.
     */
    private static final float RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES = 0.8f;
    private EpgRecyclerView channelsGrid;

    private EpgChannelsAdapterPhone channelsAdapter;
    private EpgPresenter epgPresenter;

    private TextView timeTV1;
    private TextView timeTV2;
    private TextView timeTV3;
    private TextView timeTV4;

    /**
     * Start of the timeline window in milliseconds. It begins at the current time and moves by
     * 7200000 ms per step.
     */
    private long currentTimeBlock;

    /**
     * Bounds of the loaded programme period, shifted by the default time zone's raw offset when
     * data arrives. They limit how far the window can move.
     */
    private long globalPeriodStart;
    private long globalPeriodEnd;

    /**
     * A selection only records the channel. A play request on the channel the adapter already has
     * selected opens the TV screen; otherwise it just switches the remembered channel. Channels
     * are compared with equals.
     */
    private final EpgActivity.OnChannelSelected onChannelSelected = new EpgActivity.OnChannelSelected() {

        @Override
        public void onChannelSelected(TVChannel selectedChannel, @Nullable Programme programme) {
            choosedChannel.updateData(selectedChannel);
        }

        @Override
        public void onChannelPlayVideo(TVChannel selectedChannel, @Nullable Programme programme) {
            Log.d("EPG", "onChannelPlayVideo");
            if (!channelsAdapter.getSelectedChannel().equals(selectedChannel)) {
                choosedChannel.updateData(selectedChannel);
            } else {
                startTVActivity(EpgActivityPhone.this, selectedChannel);
            }
        }
    };


    /**
     * Asks the adapter to move the programme selection by an offset of 0 on the grid.
     */
    private Runnable selectProgramSetter = new Runnable() {
        @Override
        public void run() {
            channelsAdapter.moveProgrammeSelection(channelsGrid, 0);
        }
    };

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling judged horizontal is consumed here as a time shift. Other flings go to the
            // default listener.
            return (horizontalSwipe(velocityX, velocityY)) || super.onFling(e1, e2, velocityX, velocityY);
        }
    };


    private final EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged = new EpgGuide.OnSelectedTimeChanged() {

        @Override
        public void onTimeChanged(boolean scrollToEnd) {
            // the timeline moves in two-hour blocks
            if (scrollToEnd) {
                // Moving forward is allowed only if the new block does not pass globalPeriodEnd.
                // For example, with the block at 08:00 and the end at 09:30, 10:00 would pass it,
                // so the block stays.
                long timeBlockPlusTwo = currentTimeBlock + 7200000L;
                if (timeBlockPlusTwo <= globalPeriodEnd) {
                    currentTimeBlock = currentTimeBlock + 7200000L;
                }

            } else {
                // Moving back is allowed while the current block, before subtracting, is not
                // earlier than globalPeriodStart.
                if (currentTimeBlock >= globalPeriodStart) {
                    currentTimeBlock = currentTimeBlock - 7200000L;
                }
            }
            // The labels and the adapter are refreshed even when the block did not move.
            Pair<Long, Long> periodTime = DateFormatUtils.getPeriod(currentTimeBlock);
            fillTextViews(periodTime);
            channelsAdapter.changeTime(currentTimeBlock);
        }
    };


    private View.OnTouchListener channelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.d("EPG", " Guide OnClickListener channelClickListener  " + view);
            // Only ACTION_DOWN is handled and consumed. Other actions return false and pass on.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                View epgChannelName = view.findViewById(R.id.epg_channel_item_name);
                Log.d("EPG", " Guide OnClickListener channelClickListener  " + epgChannelName);
                // If the touched row's name is not already selected, the selection first moves to
                // that row; a row that is no longer bound reports NO_POSITION and is skipped.
                // chooseChannel then runs on every down, whether or not the selection moved.
                if (epgChannelName == null || !epgChannelName.isSelected()) {
                    int position = channelsGrid.getChildAdapterPosition(view);
                    Log.d("EPG", " epgChannelName!=null&&epgChannelName.isSelected()  position=" + position);
                    if (position != RecyclerView.NO_POSITION) {
                        channelsAdapter.moveToPosition(channelsGrid.getLayoutManager(), position);
                    }
                }
                channelsAdapter.chooseChannel(channelsGrid);
                return true;
            }
            return false;
        }
    };

    private View.OnTouchListener channelCaptionTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Touching a caption that is already selected plays the adapter's selected channel
            // with no specific programme. Other touches pass on.
            if (view.isSelected() && event.getAction() == MotionEvent.ACTION_DOWN) {
                TVChannel selectedChanne = channelsAdapter.getSelectedChannel();
                onChannelSelected.onChannelPlayVideo(selectedChanne, null);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_phone_stb16);
        channelsGrid = (EpgRecyclerView) findViewById(R.id.epg_guide_channel_list);
        channelsAdapter = new EpgChannelsAdapterPhone(this, onSelectedTimeChanged, channelTouchListener, channelCaptionTouchListener);
        channelsGrid.setAdapter(channelsAdapter);
        // Turns off item animations on the grid.
        channelsGrid.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        channelsGrid.setLayoutManager(linearLayoutManager);

        timeTV1 = (TextView) findViewById(R.id.epg_guide_timeline_time1);
        timeTV2 = (TextView) findViewById(R.id.epg_guide_timeline_time2);
        timeTV3 = (TextView) findViewById(R.id.epg_guide_timeline_time3);
        timeTV4 = (TextView) findViewById(R.id.epg_guide_timeline_time4);

        // The timeline is labelled with the current time's period before any data arrives.
        currentTimeBlock = System.currentTimeMillis();
        Pair<Long, Long> timePeriod = DateFormatUtils.getPeriod(currentTimeBlock);

        fillTextViews(timePeriod);

        TextView buttonBackName = (TextView) findViewById(R.id.apple_button_name);
        // findViewById returns null if this layout has no back-button caption, so the text is set
        // only when the view exists.
        if (buttonBackName != null) {
            buttonBackName.setText(R.string.stb16_epg_btn_back_description);
        }
        gestureDetector = new GestureDetector(this, onGestureListener);
        // The grid and adapter fill the slots where EpgActivity passes its guide's data loader and
        // data keeper.
        epgPresenter = new EpgPresenterImpl((AppTordanor) getApplication(), this, channelsGrid, channelsAdapter, 15);
    }

    @Override
    protected void onStart() {
        super.onStart();
        epgPresenter.onBind(this);
        // Loading restarts from 0 on every start, because onStop destroys the presenter.
        epgPresenter.loadMediaItems(0L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        epgPresenter.onDestroy();
    }


    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // No statistics service connection is used on the phone screen.
        return null;
    }


    /**
     * This screen holds no player, so there is nothing to resume or stop. An empty channel list is
     * not shown specially.
     */
    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onEmptyResponse() {
    }


    @Override
    public void mediaObjectsLoaded(final List<TVChannel> channels, final long globalPeriodStart, final long globalPeriodEnd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The period bounds are shifted by the raw zone offset, which ignores daylight
                // saving, before the time callback compares the window against them.
                EpgActivityPhone.this.globalPeriodStart = globalPeriodStart + TimeZone.getDefault().getRawOffset();
                EpgActivityPhone.this.globalPeriodEnd = globalPeriodEnd + TimeZone.getDefault().getRawOffset();
                // The adapter is built around the current time and the remembered channel id. It
                // returns that channel's row, which is scrolled to and converted into the starting
                // page for pagination.
                int startPosition = channelsAdapter.prepareAdapter(System.currentTimeMillis(), channels, onChannelSelected, choosedChannel.getId());
                Log.d("EPG", " prepareGuide startPosition  " + startPosition);
                channelsGrid.setHasFixedSize(true);
                channelsAdapter.moveToPosition(channelsGrid.getLayoutManager(), startPosition);
                int startPage = channelsAdapter.positionToPage(startPosition);
                EpgActivityPhone.this.epgPresenter.startPagination(startPage);
            }
        });
    }

    private boolean horizontalSwipe(float velocityX, float velocityY) {
        // Example: velocityX -1000 and velocityY 1200 gives 1000 > 960, so the fling is
        // horizontal. Its negative X (a leftward fling) moves the timeline forward.
        if (Math.abs(velocityX) > Math.abs(velocityY) * RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES) {
            Log.d("EPG", "horizontalSwipe");
            if (velocityX < 0) {
                onSelectedTimeChanged.onTimeChanged(true);
            } else {
                onSelectedTimeChanged.onTimeChanged(false);
            }
            return true;
        }
        return false;
    }


    private void fillTextViews(Pair<Long, Long> timePeriod) {
        // The period is split into four equal steps. A period of 7200000 ms gives a step of
        // 1800000 ms, so the labels are 30 minutes apart.
        long step = (timePeriod.second - timePeriod.first) / 4;
        Date date = new Date();
        date.setTime(timePeriod.first);
        timeTV1.setText(DateFormatUtils.formCurrProgrammeDateString(getApplicationContext(), date));
        date = DateFormatUtils.addLong(date, step);
        timeTV2.setText(DateFormatUtils.formCurrProgrammeDateString(getApplicationContext(), date));
        date = DateFormatUtils.addLong(date, step);
        timeTV3.setText(DateFormatUtils.formCurrProgrammeDateString(getApplicationContext(), date));
        date = DateFormatUtils.addLong(date, step);
        timeTV4.setText(DateFormatUtils.formCurrProgrammeDateString(getApplicationContext(), date));
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("EPG", "onTouchEvent" + ev);
        Log.d("EPG8888", "onTouchEvent" + ev);
        // Button presses skip the gesture detector. Every other event is offered to it first, and
        // a consumed fling never reaches the child views. The null check covers events that arrive
        // before onCreate creates the detector.
        if (ev.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
            return super.dispatchTouchEvent(ev);
        } else if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad keys are handled before the base class sees them. Keys not handled here go to
        // EpgBaseActivity, which consumes all but Back until firstBootFinished is set.
        if (onRVKeyPressed(channelsGrid, channelsGrid.getLayoutManager(), event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean onRVKeyPressed(RecyclerView recyclerView, RecyclerView.LayoutManager lm, int keyCode, KeyEvent event) {
        // Only key releases act. Up/down move the channel selection by one row, left/right move
        // the programme selection, and the adapter's result decides whether the key is consumed.
        // Center or Enter always consumes the key and plays the selected channel.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return channelsAdapter.moveSelection(lm, 1);
                case KeyEvent.KEYCODE_DPAD_UP:
                    return channelsAdapter.moveSelection(lm, -1);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return channelsAdapter.moveProgrammeSelection(recyclerView, -1);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return channelsAdapter.moveProgrammeSelection(recyclerView, 1);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    Log.d("EPG", "onRVKeyPressed KEYCODE_ENTER");
                    TVChannel selectedChanne = channelsAdapter.getSelectedChannel();
                    onChannelSelected.onChannelPlayVideo(selectedChanne, null);
                    return true;


            }
        }
        return false;
    }

    public static void moveToEpgActivity(Context activity) {
        Intent intent = new Intent(activity, EpgActivityPhone.class);
        // CLEAR_TOP reuses an existing instance in the task by removing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
