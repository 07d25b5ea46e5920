/*
 * Shows the programme guide: a header with a date and four time labels, a top bar, and a grid of
 * channels fed by an EpgAdapter. prepareGuide must run first; it stores the indicator callback,
 * shows the period around the current time and hands the adapter the time-change listener. The
 * adapter then calls onSelectedTimeChanged, which moves currentTimeBlock by one two-hour step
 * inside the global period. It then pushes the new period to the header labels, the top bar, the
 * outside indicator and back to the adapter. currentTimeBlock and the two period bounds are the
 * state these steps share.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;
import com.tordanor.android.stb.ui.tv.epg.indicator.EpgTopBar;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgGuide extends LinearLayout {
    public EpgGuide(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    private RoundRectHelper roundRectHelper;
    private EpgTopBar epgTopBar;
    private VerticalDataLoader epgGrid;
    private EpgAdapter epgAdapter;
    private EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition;

    /**
     * Inflates the layout into this view first, because every findViewById below looks up views
     * that come from it; the adapter is attached here but gets its data only in prepareGuide.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_guide, this);
        roundRectHelper = new RoundRectHelper();

        roundRectHelper.init(context, this, attrs, defStyleAttr, defStyleRes);
        epgTopBar = findViewById(R.id.epg_top_bar);
        epgGrid = findViewById(R.id.epg_grid);
        epgAdapter = new EpgAdapter(getContext());
        epgGrid.setAdapter(epgAdapter);
        epgGrid.setItemAnimator(null);
        timeDate = findViewById(R.id.epg_header_date);
        timeTV1 = findViewById(R.id.epg_header_time1);
        timeTV2 = findViewById(R.id.epg_header_time2);
        timeTV3 = findViewById(R.id.epg_header_time3);
        timeTV4 = findViewById(R.id.epg_header_time4);
    }

    public EpgAdapter getEpgAdapter() {
        return epgAdapter;
    }

    public VerticalDataLoader getEpgGrid() {
        return epgGrid;
    }

    public interface OnSelectedTimeChanged {
        void onTimeChanged(boolean isNextSelected);
    }

    /**
     * Instant in milliseconds from which the shown period is derived; set to the current time in
     * prepareGuide and moved only by onSelectedTimeChanged.
     */
    private long currentTimeBlock;
    /**
     * Bounds of the whole guide, shifted by the default time zone's raw offset in prepareGuide;
     * they limit how far onSelectedTimeChanged may step.
     */
    private long globalPeriodStart;
    private long globalPeriodEnd;

    private TextView timeDate;
    private TextView timeTV1;
    private TextView timeTV2;
    private TextView timeTV3;
    private TextView timeTV4;

    private final OnSelectedTimeChanged onSelectedTimeChanged = new OnSelectedTimeChanged() {
        @Override
        public void onTimeChanged(boolean isNextSelected) {
            // time block is shifted by two hours
            if (isNextSelected) {
                // A forward step is taken only if the block after it still lies at or before the
                // end; otherwise the block stays put, but the headers and adapter below are
                // refreshed anyway.
                if (currentTimeBlock + 7200000L <= globalPeriodEnd) {
                    currentTimeBlock += 7200000L;
                }
            } else {
                // A backward step is taken while the block is at or after the start, checked
                // before subtracting.
                if (currentTimeBlock >= globalPeriodStart) {
                    currentTimeBlock -= 7200000L;
                }
            }
            Pair<Long, Long> periodPair = DateFormatUtils.getPeriod(currentTimeBlock);
            fillTextViews(periodPair);
            setFoggingWidth(periodPair);
            epgAdapter.changeTime(currentTimeBlock, isNextSelected);
        }
    };

    private void fillTextViews(Pair<Long, Long> periodPair) {
        // Splits the period into four equal parts for the four labels; if the pair spans 7,200,000
        // ms, each label is 1,800,000 ms (30 minutes) after the one before. The division is
        // integer, so any remainder of a span not divisible by four is dropped.
        long interval = (periodPair.second - periodPair.first) / 4;
        Date date = new Date();
        date.setTime(periodPair.first);
        Context applicationGuide = getContext().getApplicationContext();

        // The date header uses the period start; the labels show start plus zero, one, two and
        // three intervals, so the period end itself is never printed.
        timeDate.setText(DateFormatUtils.formEpgDateString(applicationGuide, date));
        timeTV1.setText(DateFormatUtils.formCurrProgrammeDateString(applicationGuide, date));
        date = DateFormatUtils.addLong(date, interval);
        timeTV2.setText(DateFormatUtils.formCurrProgrammeDateString(applicationGuide, date));
        date = DateFormatUtils.addLong(date, interval);
        timeTV3.setText(DateFormatUtils.formCurrProgrammeDateString(applicationGuide, date));
        date = DateFormatUtils.addLong(date, interval);
        timeTV4.setText(DateFormatUtils.formCurrProgrammeDateString(applicationGuide, date));
    }

    public int prepareGuide(final TVActivity.ChannelSwitchListener channelSwitchListener,
                            List<TVChannel> tvChannels,
                            long globalPeriodStart,
                            long globalPeriodEnd,
                            long initialChannelId,
                            EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition) {
        // Must be stored before setFoggingWidth below, which calls this callback and would
        // otherwise hit a null reference.
        this.onRefreshIndicatorPosition = onRefreshIndicatorPosition;

        currentTimeBlock = System.currentTimeMillis();
        Pair<Long, Long> periodPair = DateFormatUtils.getPeriod(currentTimeBlock);
        setFoggingWidth(periodPair);
        fillTextViews(periodPair);

        // getRawOffset adds only the zone's standard offset, with no daylight-saving shift.
        this.globalPeriodStart = TimeZone.getDefault().getRawOffset() + globalPeriodStart;
        this.globalPeriodEnd = TimeZone.getDefault().getRawOffset() + globalPeriodEnd;

        int startPosition = epgAdapter.prepareAdapter(System.currentTimeMillis(),
                tvChannels, onSelectedTimeChanged, channelSwitchListener,
                initialChannelId);

        Log.d("EPG", " prepareGuide startPosition  " + startPosition);
        epgGrid.setHasFixedSize(true);
        // Returns the page that holds the adapter's start row, not the row index itself.
        return epgAdapter.positionToPage(startPosition);
    }

    @SuppressLint("RestrictedApi")
    public void selectChannel(long channelId) {
        int selectPosition;
        int index = epgAdapter.getAdapterPositionByChannelId(channelId);
        // The adapter reports -1 for an unknown channel, which falls back to the first row.
        selectPosition = index == -1 ? 0 : index;
        epgGrid.scrollToPosition(selectPosition);
    }


    /**
     * Pushes the period to the top bar and redraws it, then to the indicator callback, so
     * prepareGuide must have set that callback first.
     */
    private void setFoggingWidth(Pair<Long, Long> periodPair) {
        epgTopBar.setPeriod(periodPair);
        epgTopBar.invalidate();
        onRefreshIndicatorPosition.refreshIndicatorPosition(periodPair);
    }

}
