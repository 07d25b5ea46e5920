/*
 * Wraps the programme guide and a circle indicator in one view and links them: the callback it
 * passes to the guide in prepareGuide redraws the indicator whenever the guide's shown period
 * changes. Other calls, such as channel selection and catch-up lists, go straight to the guide or
 * its adapter. As a pin-code client it registers with the presenter and rebinds all adapter rows
 * when it is shown, locked or the pin is passed, but only while it is visible.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;
import com.tordanor.android.stb.ui.tv.epg.indicator.EpgCircleIndicator;

import java.util.List;

public class EpgQuickChannelSelection extends LinearLayout implements PinCodeClient {

    /**
     * Called by the guide with the start and end of each newly shown period.
     */
    interface OnRefreshIndicatorPosition {
        void refreshIndicatorPosition(Pair<Long, Long> periodPair);
    }

    public EpgQuickChannelSelection(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgQuickChannelSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private EpgGuide epgGuide;
    private EpgCircleIndicator indicator;

    /**
     * Both child views come from this layout, so it must hold the epg_guide and epg_indicator ids.
     */
    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_channel_selection, this);
        epgGuide = findViewById(R.id.epg_guide);
        indicator = findViewById(R.id.epg_indicator);
    }

    public EpgAdapter getAdapter() {
        return epgGuide.getEpgAdapter();
    }

    /**
     * Created along with the object, so it is ready before any prepareGuide call forwards it to
     * the guide.
     */
    EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition
            = new EpgQuickChannelSelection.OnRefreshIndicatorPosition() {
        @Override
        public void refreshIndicatorPosition(Pair<Long, Long> periodPair) {
            setIndicatorPosition(periodPair);
        }
    };

    public VerticalDataLoader getGrid() {
        return epgGuide.getEpgGrid();
    }


    public int prepareGuide(final TVActivity.ChannelSwitchListener channelSwitchListener,
                            List<TVChannel> tvChannels,
                            long globalPeriodStart,
                            long globalPeriodEnd,
                            long initialChannelId) {

        return epgGuide.prepareGuide(channelSwitchListener, tvChannels, globalPeriodStart, globalPeriodEnd, initialChannelId, onRefreshIndicatorPosition);
    }


    private void setIndicatorPosition(Pair<Long, Long> periodPair) {
        indicator.setPeriod(periodPair);
        indicator.invalidate();
    }


    @Override
    public void setVisibility(int visibility) {
        // Calls super first so the visibility check in the refresh sees the new value; hiding
        // therefore causes no rebind.
        super.setVisibility(visibility);
        refreshItemsIfEQCSVisible();
    }

    public void selectChannel(long channelId) {
        epgGuide.selectChannel(channelId);
    }

    @Deprecated
    public void setCatchUpsChannels(@Nullable List<TVChannel> list) {
        epgGuide.getEpgAdapter().setCatchUpsChannels(list);
    }

    public void setCatchUpsV3(List<CatchUp> catchUps) {
        epgGuide.getEpgAdapter().setCatchUpsV3(catchUps);
    }

    @Override
    public void setLocked(boolean isLock) {
        // Only locking triggers a rebind here; unlocking does nothing in this method, and a passed
        // pin is handled by onPinPassed.
        if (isLock) {
            refreshItemsIfEQCSVisible();
        }
    }

    @Override
    public void setPinLogicPresenter(PinCodeLogicPresenter pinCodeLogicPresenter) {
        pinCodeLogicPresenter.addPinCodeClient(this);
    }

    @Override
    public void onPinPassed() {
        refreshItemsIfEQCSVisible();
    }

    private void refreshItemsIfEQCSVisible() {
        // A full rebind runs only when VISIBLE; INVISIBLE and GONE skip it.
        if (getVisibility() == VISIBLE) {
            this.epgGuide.getEpgAdapter().notifyDataSetChanged();
        }
    }

}
