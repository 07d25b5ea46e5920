/*
 * Hosts a TV programme guide: a vertical list of channels whose rows show programmes for a time
 * block, with a four-label timeline, a fogging overlay over the elapsed part of the block and an
 * icon at the current time. The adapter built in initComponent gets three callbacks from this
 * class, so time shifts, scroll-bar refreshes and row clicks come back here. D-pad keys and arrow
 * buttons move channel or programme selection through the adapter, and a horizontal fling shifts
 * the block by two hours. prepareGuide must run before navigation works.
 */
package com.tordanor.android.stb16.ui.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.epg.mvp.ChannelsAdapter;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgGuide extends FrameLayout implements PinCodeClient {

    private static final String TAG = "EPG";

    /**
     * A fling counts as horizontal when its horizontal speed exceeds this fraction of its vertical
     * speed; see horizontalSwipe.
     */
    private final static float RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES = 0.8f;

    private EpgRecyclerView channelsGrid;
    private EpgChannelsAdapter channelsAdapter;

    private EpgScrollBar scrollBar;
    private View foggingView;
    private View indicatorView;
    private ImageView indicatorIcon;

    private TextView timeTV1;
    private TextView timeTV2;
    private TextView timeTV3;
    private TextView timeTV4;

    /**
     * Start in milliseconds of the block shown on the timeline; it begins at the current time and
     * moves in two-hour steps in onTimeChanged.
     */
    private long currentTimeBlock;

    /**
     * Limits for how far currentTimeBlock may move, set by prepareGuide; both stay zero until
     * then.
     */
    private long globalPeriodStart;
    private long globalPeriodEnd;

    private GestureDetector gestureDetector;

    private long selectedChanel;

    public EpgGuide(Context context) {
        super(context);
        initComponent();
    }

    public EpgGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public EpgGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(21)
    public EpgGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Shared by every constructor. The callback fields handed to the adapter are set by field
     * initialisers, which run after super() and before this method, so they are non-null here.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_epg_guide_layout, this);
        channelsGrid = (EpgRecyclerView) findViewById(R.id.epg_guide_channel_list);

        channelsAdapter = new EpgChannelsAdapter(getContext(), onSelectedTimeChanged, onScrollBarRefresh, channelClickListener);
        channelsGrid.setAdapter(channelsAdapter);
        // With no item animator, rows rebound on selection or time changes do not play change
        // animations.
        channelsGrid.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        channelsGrid.setLayoutManager(linearLayoutManager);

        timeTV1 = (TextView) findViewById(R.id.epg_guide_timeline_time1);
        timeTV2 = (TextView) findViewById(R.id.epg_guide_timeline_time2);
        timeTV3 = (TextView) findViewById(R.id.epg_guide_timeline_time3);
        timeTV4 = (TextView) findViewById(R.id.epg_guide_timeline_time4);

        // The first block starts from the current time; the labels are filled at once.
        currentTimeBlock = System.currentTimeMillis();
        final Pair<Long, Long> period = DateFormatUtils.getPeriod(currentTimeBlock);
        fillTextViews(period);

        // Posted rather than run directly because setFoggingWidth reads view widths, which are
        // zero until the views are laid out.
        channelsGrid.post(new Runnable() {
            @Override
            public void run() {
                setFoggingWidth(period);
            }
        });

        scrollBar = (EpgScrollBar) findViewById(R.id.epg_guide_scrollbar);
        foggingView = findViewById(R.id.epg_guide_fogging);
        indicatorView = findViewById(R.id.epg_guide_indicator);
        indicatorIcon = (ImageView) findViewById(R.id.epg_guide_indicator_img);
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
    }

    /**
     * Runs only when this guide is itself inflated from XML. The right arrow is wired only inside
     * the left-arrow branch, so it gets a listener only when the left arrow also exists and is
     * visible.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View moveProgramSelectorToLeft = findViewById(R.id.epg_move_program_to_left);
        if (moveProgramSelectorToLeft != null && moveProgramSelectorToLeft.getVisibility() == FrameLayout.VISIBLE) {
            View.OnClickListener clickToLeft = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "clickToLeft onClick");
                    // After moving the programme selection the channel is chosen straight away, as
                    // Enter would do.
                    channelsAdapter.moveProgrammeSelection(channelsGrid, -1);
                    channelsAdapter.chooseChannel(channelsGrid);
                }
            };
            moveProgramSelectorToLeft.setOnClickListener(clickToLeft);

            View moveProgramSelectorToRight = findViewById(R.id.epg_move_program_to_right);
            if (moveProgramSelectorToRight != null && moveProgramSelectorToRight.getVisibility() == FrameLayout.VISIBLE) {
                View.OnClickListener clickToRight = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        channelsAdapter.moveProgrammeSelection(channelsGrid, 1);
                        channelsAdapter.chooseChannel(channelsGrid);
                    }
                };
                moveProgramSelectorToRight.setOnClickListener(clickToRight);
            }
        }
    }

    /**
     * Exposes the adapter under its ChannelsAdapter type.
     */
    public ChannelsAdapter getDataKeeper() {
        return channelsAdapter;
    }

    public DataLoader getDataLoader() {
        return channelsGrid;
    }

    public TVChannel getSelectedChanel() {
        return channelsAdapter.getSelectedChannel();
    }

    /**
     * Bounds are shifted by the default time zone's raw offset, which excludes daylight saving.
     * The adapter reports a start position for these channels and the selected id; the grid
     * scrolls there and the page holding that position is returned. The key listener and
     * scroll-bar owner are set only here.
     */
    public int prepareGuide(EpgActivity.OnChannelSelected onChannelSelected, List<TVChannel> channels, long globalPeriodStart, long globalPeriodEnd, long  selectedChanelID) {
        this.globalPeriodStart = TimeZone.getDefault().getRawOffset() + globalPeriodStart;
        this.globalPeriodEnd = TimeZone.getDefault().getRawOffset() + globalPeriodEnd;
        int startPosition = channelsAdapter.prepareAdapter(System.currentTimeMillis(), channels, onChannelSelected,selectedChanelID);
        Log.d(TAG," prepareGuide startPosition  "+startPosition);
        channelsGrid.setHasFixedSize(true);
        scrollBar.setOwner(channelsGrid);
        channelsGrid.setOnKeyListener(onKeyListener);
        channelsAdapter.moveToPosition(channelsGrid.getLayoutManager(), startPosition);
        return channelsAdapter.positionToPage(startPosition);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Sends key-up events to the same handler as the grid's key listener.
        return onRVKeyPressed(channelsGrid, channelsGrid.getLayoutManager(), keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent");
        boolean result;
        // Button presses skip the gesture detector. Other events go to the detector first; when it
        // reports an event handled, which with this listener means an accepted horizontal fling,
        // the children do not receive it.
        if (ev.getAction() == MotionEvent.ACTION_BUTTON_PRESS)
            result = super.dispatchTouchEvent(ev);
        else {
            result = gestureDetector != null && gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
        }
        return result;
    }

    /**
     * Acts only on ACTION_UP; key-down events return false and are not consumed. Up and down move
     * the channel selection, left and right the programme selection, centre and Enter choose the
     * current channel; the adapter's results become the consumed flag.
     */
    private boolean onRVKeyPressed(RecyclerView recyclerView, RecyclerView.LayoutManager lm, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    return channelsAdapter.moveSelection(lm, -1);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return channelsAdapter.moveSelection(lm, 1);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return channelsAdapter.moveProgrammeSelection(recyclerView, -1);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return channelsAdapter.moveProgrammeSelection(recyclerView, 1);
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    channelsAdapter.chooseChannel(recyclerView);
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private void fillTextViews(Pair<Long, Long> pair) {
        // Labels the block start and its three quarter points, not the end; a two-hour block gets
        // labels at 0, 30, 60 and 90 minutes.
        long periodQuarter = (pair.second - pair.first) / 4L;

        Date date;
        date = new Date();
        date.setTime(pair.first);
        Context appContext = getContext().getApplicationContext();
        timeTV1.setText(DateFormatUtils.formCurrProgrammeDateString(appContext, date));
        date = DateFormatUtils.addLong(date, periodQuarter);
        timeTV2.setText(DateFormatUtils.formCurrProgrammeDateString(appContext, date));
        date = DateFormatUtils.addLong(date, periodQuarter);
        timeTV3.setText(DateFormatUtils.formCurrProgrammeDateString(appContext, date));
        date = DateFormatUtils.addLong(date, periodQuarter);
        timeTV4.setText(DateFormatUtils.formCurrProgrammeDateString(appContext, date));
    }

    private void setFoggingWidth(Pair<Long, Long> period) {
        long now = System.currentTimeMillis() - period.first;
        long end = period.second - period.first;
        int leftPart = getContext().getResources().getDimensionPixelSize(R.dimen.stb16_epg_list_left_part);
        // Usable track width: the grid's right edge minus the left-part dimension.
        int fullLenght = channelsGrid.getWidth() + channelsGrid.getLeft() - leftPart;

        float fogWidth;
        float indIconX;
        // Before the block the fog is empty and the icon sits at the left; after it the width is
        // -1, which is MATCH_PARENT, so the fog fills its parent and the icon is pinned near the
        // right edge; within it both scale by now/end. Example: 30 minutes into a two-hour block
        // with fullLenght 1200 px gives a 300 px fog.
        if (now < 0) {
            fogWidth = indIconX = 0;
        } else if (now > end) {
            fogWidth = -1;
            indIconX =  fullLenght - scrollBar.getWidth() - 1;
        } else {
            fogWidth = (float) now / (float) end * fullLenght;
            indIconX = fogWidth;
        }
        ViewGroup.LayoutParams layoutParams = foggingView.getLayoutParams();
        layoutParams.width = (int) fogWidth;
        foggingView.setLayoutParams(layoutParams);
        indicatorIcon.setVisibility(View.VISIBLE);

        // Integer division, so halves of odd sizes round down.
        int halfIndWidth = Math.round(indicatorView.getWidth() / 2);
        int halfIndWidthIcon = Math.round(indicatorIcon.getWidth() / 2);
        int halfIndHeightIcon = Math.round(indicatorIcon.getHeight() / 2);

        // Centres the icon vertically on the grid's top edge and horizontally on the fog edge,
        // offset by the left part and scroll-bar width, less half the indicator view's width.
        indicatorIcon.setY(channelsGrid.getTop() - halfIndHeightIcon);
        indicatorIcon.setX(leftPart + indIconX + scrollBar.getWidth() - halfIndWidthIcon - halfIndWidth);
        indicatorIcon.invalidate();
    }

    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return onRVKeyPressed(channelsGrid, channelsGrid.getLayoutManager(), keyCode, event);
        }
    };

    private final OnSelectedTimeChanged onSelectedTimeChanged = new OnSelectedTimeChanged() {

        // Forward moves only if the shifted time stays within globalPeriodEnd; backward tests the
        // time before the shift against globalPeriodStart. Example: with the end three hours
        // ahead, one forward step succeeds and a second, needing four hours, is refused. Before
        // prepareGuide both bounds are zero, so forward never moves and backward always does.
        // Timeline, fog and adapter are refreshed even when the time did not move.
        @Override
        public void onTimeChanged(boolean next) {
            // time blocks are shifted by two hours
            if (next) {
                if ((currentTimeBlock + 7200000L) <= globalPeriodEnd)
                    currentTimeBlock += 7200000L;
            } else {
                if (currentTimeBlock >= globalPeriodStart)
                    currentTimeBlock -= 7200000L;
            }
            Pair<Long, Long> period = DateFormatUtils.getPeriod(currentTimeBlock);
            fillTextViews(period);
            setFoggingWidth(period);
            channelsAdapter.changeTime(currentTimeBlock);
        }
    };

    /**
     * Lets the adapter ask the guide to reposition the scroll bar.
     */
    interface OnScrollBarRefresh {

        void onScrollBarRefresh();
    }

    /**
     * Lets the adapter request a time shift; next true moves forward.
     */
    interface OnSelectedTimeChanged {

        void onTimeChanged(boolean next);
    }

    private final OnScrollBarRefresh onScrollBarRefresh = new OnScrollBarRefresh() {

        @Override
        public void onScrollBarRefresh() {
            scrollBar.refreshScrollBarPosition();
        }
    };

    /**
     * A tap on a row whose name view is missing or not selected first moves the selection to that
     * row, unless the grid reports position -1 (no adapter position); the channel is then chosen
     * in every case, so one tap can both select and choose.
     */
    private View.OnClickListener channelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, " Guide OnClickListener channelClickListener  "+v);
            View epgChannelName = v.findViewById(R.id.epg_channel_item_name);
            Log.d(TAG, " Guide OnClickListener channelClickListener  "+epgChannelName);
            if (epgChannelName==null||!((EpgSimpleListItem)epgChannelName).isItemSelected()) {
                int position = channelsGrid.getChildAdapterPosition(v);
                Log.d(TAG," epgChannelName!=null&&epgChannelName.isSelected()  position="+position);
                if(position != -1) {
                    EpgGuide.this.channelsAdapter.moveToPosition(channelsGrid.getLayoutManager(), position);
                }
            }
            EpgGuide.this.channelsAdapter.chooseChannel(EpgGuide.this.channelsGrid);
        }
    };

    /**
     * Posted after a fling, so it runs once the current touch handling ends, calling
     * moveProgrammeSelection with a zero step after the time change.
     */
    private Runnable selectProgramSetter = new Runnable() {
        @Override
        public void run() {
            channelsAdapter.moveProgrammeSelection(channelsGrid, 0);
        }
    };

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = horizontalSwipe(velocityX, velocityY);
            if (!result) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            return result;
        }
    };

    /**
     * Example: velocities -1000 and 1200 give 1000 > 960, a horizontal fling; a negative dX
     * (leftward) moves to the next block, a positive one to the previous. Other flings return
     * false so the default handling applies.
     */
    private boolean horizontalSwipe(float dX, float dY) {
        if (Math.abs(dX) > Math.abs(dY) * RATIO_BETWEEN_MAIN_AND_SECOND_AXIS_VELOCITIES) {
            Log.d(TAG, "horizontalSwipe");
            if (dX < 0) onSelectedTimeChanged.onTimeChanged(true);
            else onSelectedTimeChanged.onTimeChanged(false);
            channelsGrid.post(selectProgramSetter);
            return true;
        }
        return false;
    }

    /**
     * On a lock change, rows get a full data-set notification and then the visible rows are also
     * notified through UtilsCore.
     */
    @Override
    public void setLocked(boolean isLocked) {
        if (channelsAdapter != null) {
            channelsAdapter.notifyDataSetChanged();
            if (channelsGrid != null)
                UtilsCore.notifyVisibleItemsOnly(channelsGrid);
        }
    }

    @Override
    public void onPinPassed() {
    }

    @Override
    public void setPinLogicPresenter(@Nullable PinCodeLogicPresenter listener) {
    }
}
