/*
 * Shows the TV-box programme guide: a header with a video preview above a channel/programme grid,
 * loaded through an EpgPresenter. onCreate connects one PinCodeLogic to the pin-code layout, the
 * grid and the header's video view, so locked channels are handled in one place. onStart binds the
 * presenter and requests items. mediaObjectsLoaded fills the grid on the UI thread and starts
 * paging, which also lets the base class pass keys through. onStop stops the preview player and
 * releases the presenter.
 */
package com.tordanor.android.stb16.ui.epg;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;
import com.tordanor.android.stb16.ui.epg.mvp.EpgPresenter;
import com.tordanor.android.stb16.ui.epg.mvp.EpgPresenterImpl;
import com.tordanor.android.stb16.ui.epg.mvp.EpgView;

import java.util.List;

public class EpgActivity extends EpgBaseActivity implements EpgView {
    private EpgGuide epgGuide;

    private EpgHeader epgHeader;

    private PinCodeLayout pinCodeLayout;

    private EpgPresenter epgPresenter;


    /**
     * Both callbacks lead to the same play logic, so a plain selection in the grid acts like a
     * play request.
     */
    private final OnChannelSelected onChannelSelected = new OnChannelSelected() {

        @Override
        public void onChannelSelected(TVChannel selectedChannel, @Nullable Programme programme) {
            onChannelPlayVideo(selectedChannel, programme);
        }


        @Override
        public void onChannelPlayVideo(TVChannel selectedChannel, @Nullable Programme programme) {
            // The first pick of a channel only previews it in the header and records it as
            // choosedChannel. Picking it again while the header already shows it opens the full TV
            // screen.
            if (!epgHeader.isChannelShows(selectedChannel, programme)) {
                epgHeader.showChannelVideo(selectedChannel, programme);
                choosedChannel.updateData(selectedChannel);
            } else {
                startTVActivity(EpgActivity.this, selectedChannel);
            }
        }
    };

    /**
     * Kept as a field so emptyResponse can post it to the UI thread.
     */
    Runnable noChannels = new Runnable() {
        @Override
        public void run() {
            epgHeader.noChannels();
        }
    };


    interface OnChannelSelected {
        void onChannelSelected(TVChannel selectedChanne, @Nullable Programme programme);

        void onChannelPlayVideo(TVChannel selectedChanne, @Nullable Programme programme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG", "EpgActivity onCreate");
        setContentView(R.layout.activity_epg_stb16);
        epgHeader = (EpgHeader) findViewById(R.id.epg_header);
        epgHeader.setAnnouncePresenter(announcePresenter);
        epgGuide = (EpgGuide) findViewById(R.id.epg_guide);
        pinCodeLayout = (PinCodeLayout) findViewById(R.id.epg_pin_code);
        // One pin logic instance is shared: the layout collects digits, the guide registers as a
        // client, and the header's player asks it before playing.
        PinCodeLogicPresenter pinCodeLogicPresenter = new PinCodeLogic(pinCodeLayout);
        pinCodeLayout.setPinLogicPresenter(pinCodeLogicPresenter);
        pinCodeLogicPresenter.addPinCodeClient(epgGuide);
        epgHeader.getVideoView().setPinLogicPresenter(pinCodeLogicPresenter);
        Log.d("EpgActivity", "forBaseActivity onCreate" + epgHeader.getVideoView());
        // The presenter reads from and writes to the guide's own data loader and keeper, so loaded
        // pages land directly in the grid.
        epgPresenter = new EpgPresenterImpl((AppTordanor) getApplication(), this, epgGuide.getDataLoader(), epgGuide.getDataKeeper(), 15);


    }

    @Override
    protected void refreshActivityBackground() {
        AppPainter.refreshActivityBackground(this, this, R.drawable.stb16_default_bg, R.color.black);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the pin pad is showing, Back always falls through. Digits go to the pad and are
        // consumed only if it accepts them. On a locked channel, every other key except up/down is
        // swallowed by the pad, so the user can still move to another channel.
        if (pinCodeLayout.getVisibility() == View.VISIBLE && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                if (pinCodeLayout.onKeyUp(keyCode, event)) {
                    return true;
                }
            } else if (epgGuide.getSelectedChanel().isLocked() && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) {
                pinCodeLayout.onKeyUp(keyCode, event);
                return true;
            }
        }
        // Focus is forced back onto the guide before it handles the key, so navigation keeps
        // working after the pin pad had focus.
        epgGuide.requestFocus();
        return epgGuide.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        epgPresenter.onBind(this);
        // Loading restarts from 0 on every start, because onStop destroys the presenter.
        epgPresenter.loadMediaItems(0L);
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        if (!isNoneFullScreenActivityStarted) {
            Log.d("EpgActivity", "forBaseActivity onResumeAfterBackgroundOnPause");
            // Playback of the remembered channel resumes only when no non-full-screen activity was
            // opened over this one.
            epgHeader.getVideoView().switchOnMediaObject(choosedChannel);
        }
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        if (!isNoneFullScreenActivityStarted) {
            epgHeader.getVideoView().stopPlayer();
        }
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Returns null until onCreate has assigned epgHeader.
        return epgHeader != null ? epgHeader.getStatisticServiceConnection() : null;
    }


    @Override
    protected void onStop() {
        // The player is stopped before the presenter is destroyed, so no preview keeps running
        // after the screen is hidden.
        epgHeader.getVideoView().stopPlayer();
        epgPresenter.onDestroy();
        super.onStop();
    }


    public void emptyResponse() {
        // runOnUiThread lets the header be updated whichever thread reported the empty result.
        runOnUiThread(noChannels);
    }

    @Override
    public void onEmptyResponse() {
        emptyResponse();
    }

    @Override
    public void mediaObjectsLoaded(final List<TVChannel> channels, final long start, final long end) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("EPG", " prepareGuide choosedChannel " + choosedChannel.getId());
                // The guide positions itself on the remembered channel id and returns the page
                // holding it. That page seeds the presenter's pagination.
                int startPage = epgGuide.prepareGuide(onChannelSelected, channels, start, end, choosedChannel.getId());
                Log.d("EPG", " mediaObjectsLoaded start page " + startPage);
                epgPresenter.startPagination(startPage);
                // Sets firstBootFinished in the base class, which ends the blocking of non-Back
                // keys.
                startPagination();
            }
        });
    }


    public static void moveToEpgActivity(Context activity) {
        Intent intent = new Intent(activity, EpgActivity.class);
        // CLEAR_TOP reuses an existing instance in the task by removing the activities above it,
        // instead of stacking a second guide.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
