/*
 * Full-screen TV player for boxes and phones. It loads categories and channels through a
 * TVInteractor and picks the channel to play: the one playing, or else the one saved in UtilsCore.
 * It then asks an EpgPagePresenter for that channel's next day of programmes, which come back
 * through the EpgPageView methods. Remote keys and a touch control switch channels by step or by
 * typed number, show a timed info bar, or open the categories and channels panel. Every played
 * channel passes through playChannel, which saves it, marks it in the list, plays it and refreshes
 * the info bar; onStop stops playback and onStart reloads and replays.
 */
package com.tordanor.android.stb16.ui.tv;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.mvp.tv.mvp.TVInteractor;
import com.tordanor.android.core.mvp.tv.mvp.TVInteractorImpl;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaActivity;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;
import com.tordanor.android.stb16.ui.epg.EpgBaseActivity;
import com.tordanor.android.stb16.ui.epg.mvp.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.stb16.ui.tv.categories.TVCategoriesRecyclerView;
import com.tordanor.android.stb16.ui.tv.touch_control.TVControlBoxTouch;
import com.tordanor.android.stb16.ui.tv.touch_control.TVControlPhoneTouch;
import com.tordanor.android.stb16.ui.tv.touch_control.TVControlTouch;
import com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Watching TV on an old box: plays the current channel (the one saved last), switches channels by the
 * channel keys / up-down / the channel number typed with the digit keys, shows the channel's info bar with its
 * programmes, and on OK the panel of categories and channels to choose from.
 */
public class TVActivity extends MediaActivity implements EpgPageView {

    /**
     * Read only on a fresh start in onCreate; an intent without it counts as true and opens the
     * panel.
     */
    public static final String EXTRA_SHOW_CHANNELS = "show_channels";

    /**
     * The info bar hides 4 s after the last call to showChannelInfo.
     */
    private static final long INFO_HIDE_DELAY_MS = 4000;
    /**
     * Each typed digit restarts this 2 s wait, so typing 1 then 2 within it picks channel 12.
     */
    private static final long CHANNEL_NUMBER_INPUT_DELAY_MS = 2000;
    /**
     * Digits beyond five are dropped until the wait ends, which keeps the number within int range
     * (at most 99999).
     */
    private static final int CHANNEL_NUMBER_MAX_LENGTH = 5;
    /**
     * 24 h in ms (86,400,000): programmes are requested from now until this far ahead.
     */
    private static final long PROGRAMMES_REQUEST_RANGE_MS = 24L * 60 * 60 * 1000;

    /**
     * Also used by the radio screen's category list.
     */
    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }

    public interface OnCategoriesEventWithFocusChanging {
        boolean onCategoriesEventWithFocusChanging(int keyCode, KeyEvent event);
    }

    private TordanorVideo tordanorVideo;
    private TVChannelInfo channelInfo;
    private View channelsPanel;
    private TVCategoriesRecyclerView categoriesRecyclerView;
    private VodCategoriesAdapter categoriesAdapter;
    private RecyclerView channelsRecyclerView;
    private ChannelListAdapter<TVChannel> channelsAdapter;
    private TVControlTouch controlTouch;
    private PinCodeLayout pinCodeLayout;
    private View noChannelsMessage;

    private TVInteractor tvInteractor;
    private EpgPagePresenterImpl epgPagePresenter;

    /**
     * Null until the first playChannel; it is kept across onStop so the reload in onStart can
     * recognise and replay it.
     */
    @Nullable
    private TVChannel currentChannel;
    /**
     * Digits typed with the remote, shared by dispatchKeyEvent and channelNumberRunnable, which
     * empties the buffer when the wait ends.
     */
    private final StringBuilder enteredNumber = new StringBuilder();

    public static void moveToTVScreen(Context context) {
        moveToTVScreen(context, true);
    }

    /**
     * @param showChannels open the categories / channels panel at start (from the main menu) or just play the
     *                     saved channel (from the EPG)
     */
    public static void moveToTVScreen(Context context, boolean showChannels) {
        Intent intent = new Intent(context, TVActivity.class);
        intent.putExtra(EXTRA_SHOW_CHANNELS, showChannels);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_stb16);

        tordanorVideo = (TordanorVideo) findViewById(R.id.tv_video);
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());
        tordanorVideo.setAnnouncePresenter(announcePresenter);

        channelInfo = (TVChannelInfo) findViewById(R.id.tv_channel_info);
        channelsPanel = findViewById(R.id.tv_channels_panel);
        noChannelsMessage = findViewById(R.id.tv_no_channels);

        categoriesRecyclerView = (TVCategoriesRecyclerView) findViewById(R.id.tv_categories_list);
        categoriesAdapter = new VodCategoriesAdapter(this);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoriesRecyclerView.setAdapter(categoriesAdapter);
        categoriesRecyclerView.setListeners(onCategoryChosen, onCategoriesEventWithFocusChanging);

        channelsRecyclerView = (RecyclerView) findViewById(R.id.tv_channels_list);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        channelsAdapter = new ChannelListAdapter<>(new ChannelListAdapter.OnChannelClick<TVChannel>() {
            @Override
            public void onChannelClick(TVChannel channel) {
                playChannel(channel);
                hideChannelsPanel();
            }
        });
        channelsRecyclerView.setAdapter(channelsAdapter);

        createControlTouch();
        createPinCodeLayout();

        tvInteractor = new TVInteractorImpl(onLoadFinished);
        epgPagePresenter = new EpgPagePresenterImpl(this);

        // Only a fresh start with the extra true or absent opens the panel here.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_SHOW_CHANNELS, true)) {
            channelsPanel.setVisibility(View.VISIBLE);
        }
    }

    private void createControlTouch() {
        ViewGroup controlContainer = (ViewGroup) findViewById(R.id.tv_control_container);
        // A box gets the box control and any other device the phone one; it starts hidden and a
        // touch shows it.
        View control = UtilsCore.isDeviseTVBox(this) ? new TVControlBoxTouch(this) : new TVControlPhoneTouch(this);
        control.setVisibility(View.GONE);
        controlContainer.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controlTouch = (TVControlTouch) control;
        // The four listeners open the EPG, toggle and apply the channel-number field, hide the
        // control to open the panel, and apply the number on the keyboard's Go or Done.
        controlTouch.setControlListeners(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EpgBaseActivity.moveToEpgActivity(TVActivity.this);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first click shows the number field; the next applies what was typed
                        // and hides it.
                        if (controlTouch.isControlEnterChannelNumberVisible()) {
                            switchOnChannelNumber(controlTouch.getEnteredChannelNumber());
                            controlTouch.showControlEnterChannelNumber(false);
                        } else {
                            controlTouch.showControlEnterChannelNumber(true);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controlTouch.showAndHideTouchControl(false);
                        showChannelsPanel();
                    }
                },
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                            switchOnChannelNumber(v.getText().toString());
                            controlTouch.showControlEnterChannelNumber(false);
                            return true;
                        }
                        return false;
                    }
                });
    }

    private void createPinCodeLayout() {
        pinCodeLayout = (PinCodeLayout) findViewById(R.id.tv_pin_code);
        // One PinCodeLogic instance is shared by the layout and the player, so both work on the
        // same PIN state.
        PinCodeLogicPresenter pinCodeLogic = new PinCodeLogic(pinCodeLayout);
        pinCodeLayout.setPinLogicPresenter(pinCodeLogic);
        tordanorVideo.setPinLogicPresenter(pinCodeLogic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppTordanor app = (AppTordanor) getApplication();
        // Both loads run on each start and answer through onLoadFinished; channels come from the
        // category saved by onCategoryChosen.
        tvInteractor.loadCategories(app);
        tvInteractor.loadMediaObjects(app, UtilsCore.getCurrentTVCategoryID(this));
    }

    @Override
    protected void onStop() {
        tordanorVideo.stopPlayer();
        // Pending hide and channel-number tasks are cancelled so they do not run while the screen
        // is stopped.
        channelInfo.removeCallbacks(hideInfoRunnable);
        channelInfo.removeCallbacks(channelNumberRunnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the programmes presenter created in onCreate.
        epgPagePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        // the channel is played again by onStart (channels reloaded, the player was stopped by onStop)
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        // Playback stops only when the flag is false; with it true, the channel keeps playing.
        if (!isNoneFullScreenActivityStarted) {
            tordanorVideo.stopPlayer();
        }
    }

    //region channels

    private void onChannelsLoaded(List<TVChannel> channels) {
        List<TVChannel> orderedChannels = channels;
        channelsAdapter.setChannels(orderedChannels);
        // An empty list shows the no-channels message and returns without touching playback.
        noChannelsMessage.setVisibility(orderedChannels.isEmpty() ? View.VISIBLE : View.GONE);
        if (orderedChannels.isEmpty()) {
            return;
        }

        TVChannel channelToPlay = null;
        // The channel to keep is the playing one if any, else the one saved by an earlier
        // playChannel.
        long savedChannelId = currentChannel != null ? currentChannel.getId() : UtilsCore.getCurrentChannelSimpleModel(this).getId();
        for (TVChannel channel : orderedChannels) {
            if (channel.getId() == savedChannelId) {
                channelToPlay = channel;
                break;
            }
        }
        // If that id is not in the new list, the playing channel continues, even if it comes from
        // another category; with nothing playing, the first channel in the list starts.
        if (channelToPlay == null) {
            channelToPlay = currentChannel != null ? currentChannel : orderedChannels.get(0);
        }

        // Replays when nothing is playing yet, the choice changed, or the player stopped, as after
        // onStop; otherwise it only marks the row again without restarting the stream.
        if (currentChannel == null || currentChannel.getId() != channelToPlay.getId() || !tordanorVideo.isPlaying()) {
            playChannel(channelToPlay);
        } else {
            channelsAdapter.setPlayingChannelId(currentChannel.getId());
        }

        // With the panel open, focus follows the playing row in the new list.
        if (channelsPanel.getVisibility() == View.VISIBLE) {
            focusPlayingChannel();
        }
    }

    private void playChannel(TVChannel channel) {
        currentChannel = channel;
        // Saved so the next load, even in a new activity, starts from this channel.
        UtilsCore.saveCurrentChannelSimpleModel(this, channel);
        channelsAdapter.setPlayingChannelId(channel.getId());
        tordanorVideo.switchOnMediaObject(channel);

        channelInfo.setChannel(channel);
        // The previous channel's programmes are cleared until the new ones arrive in
        // mediaObjectsLoaded.
        channelInfo.setProgrammes(null, false);
        controlTouch.setChannel(channel);
        controlTouch.setProgrammes(null);
        showChannelInfo();

        long now = System.currentTimeMillis();
        // Asks for this channel alone, from now to 24 h ahead.
        epgPagePresenter.loadMediaObjects((AppTordanor) getApplication(), Collections.singletonList(channel), now, now + PROGRAMMES_REQUEST_RANGE_MS);
    }

    private void switchChannel(int step) {
        List<TVChannel> channels = channelsAdapter.getChannels();
        if (channels.isEmpty()) {
            return;
        }
        int position = channelsAdapter.getPlayingPosition();
        // Steps wrap around: with 10 channels, -1 from row 0 gives (0 - 1 + 10) % 10 = 9, and +1
        // from row 9 gives 0. With no playing row, it starts at 0.
        position = position == RecyclerView.NO_POSITION ? 0 : (position + step + channels.size()) % channels.size();
        playChannel(channels.get(position));
    }

    private void switchOnChannelNumber(@Nullable String numberStr) {
        // Empty, missing or non-numeric input is ignored.
        if (numberStr == null || numberStr.isEmpty()) {
            return;
        }
        int number;
        try {
            number = Integer.parseInt(numberStr);
        } catch (NumberFormatException e) {
            return;
        }
        // The first channel whose number matches is played.
        for (TVChannel channel : channelsAdapter.getChannels()) {
            if (channel.getChannelNumber() == number) {
                playChannel(channel);
                return;
            }
        }
        // With no match, the info bar is set back to the playing channel in place of the typed
        // digits.
        if (currentChannel != null) {
            channelInfo.setChannel(currentChannel);
        }
    }

    //endregion channels

    //region panels

    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            channelInfo.setVisibility(View.GONE);
        }
    };

    private final Runnable channelNumberRunnable = new Runnable() {
        @Override
        public void run() {
            // The buffer is read and emptied before switching, so the next digit starts a new
            // number.
            String number = enteredNumber.toString();
            enteredNumber.setLength(0);
            switchOnChannelNumber(number);
        }
    };

    private void showChannelInfo() {
        // Removing the task first restarts the 4 s countdown instead of adding a second hide task.
        channelInfo.removeCallbacks(hideInfoRunnable);
        channelInfo.setVisibility(View.VISIBLE);
        channelInfo.postDelayed(hideInfoRunnable, INFO_HIDE_DELAY_MS);
    }

    private void showChannelsPanel() {
        // The panel replaces the info bar, and focus goes to the playing row.
        channelInfo.setVisibility(View.GONE);
        channelsPanel.setVisibility(View.VISIBLE);
        focusPlayingChannel();
    }

    private void hideChannelsPanel() {
        channelsPanel.setVisibility(View.GONE);
        categoriesRecyclerView.clearFocus();
    }

    private void focusPlayingChannel() {
        final int position = channelsAdapter.getPlayingPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Scrolling first gives the row a holder. The focus request is posted to run after that
        // layout, and is skipped if the row still has no holder.
        channelsRecyclerView.scrollToPosition(position);
        channelsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = channelsRecyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }

    private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(Category category) {
            categoriesAdapter.setChooseCategory(category);
            // The category is saved so later starts load its channels.
            UtilsCore.saveCurrentTVCategoryID(TVActivity.this, category);
            tvInteractor.loadMediaObjects((AppTordanor) getApplication(), category.getId());
        }
    };

    private final OnCategoriesEventWithFocusChanging onCategoriesEventWithFocusChanging = new OnCategoriesEventWithFocusChanging() {
        @Override
        public boolean onCategoriesEventWithFocusChanging(int keyCode, KeyEvent event) {
            // Down from the categories jumps to the playing channel's row; other keys return
            // false.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                categoriesRecyclerView.clearFocus();
                focusPlayingChannel();
                return true;
            }
            return false;
        }
    };

    //endregion panels

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean panelVisible = channelsPanel.getVisibility() == View.VISIBLE;

        // While the PIN layout is visible, digits belong to it and skip channel entry.
        if (pinCodeLayout.getVisibility() == View.VISIBLE && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Presses are consumed; a release goes to the PIN layout first, and to the default
            // dispatch only if the layout declines it.
            return event.getAction() != KeyEvent.ACTION_UP || pinCodeLayout.onKeyUp(keyCode, event) || super.dispatchKeyEvent(event);
        }

        // Back with the panel open closes it on release, and both the press and the release are
        // consumed so neither reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && panelVisible) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideChannelsPanel();
            }
            return true;
        }

        // Remote shortcuts work only while the panel is closed and the touch number field is
        // hidden; otherwise keys go to the default dispatch.
        if (!panelVisible && !controlTouch.isControlEnterChannelNumberVisible()) {
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                if (event.getAction() == KeyEvent.ACTION_UP && enteredNumber.length() < CHANNEL_NUMBER_MAX_LENGTH) {
                    // Key codes 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 appends 7.
                    enteredNumber.append(keyCode - KeyEvent.KEYCODE_0);
                    channelInfo.setNumber(enteredNumber.toString());
                    showChannelInfo();
                    channelInfo.removeCallbacks(channelNumberRunnable);
                    // Each digit shows the growing number in the info bar and restarts the 2 s
                    // wait.
                    channelInfo.postDelayed(channelNumberRunnable, CHANNEL_NUMBER_INPUT_DELAY_MS);
                }
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    // Acted on at press, so a held key keeps stepping with each repeated press; up
                    // goes to the previous row and down to the next.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switchChannel(-1);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switchChannel(1);
                    }
                    return true;
                // OK, and below it info and left/right, act on release; both press and release are
                // consumed so the focused view never sees them.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        showChannelsPanel();
                    }
                    return true;
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        showChannelInfo();
                    }
                    return true;
                default:
                    break;
            }
        }
        // Any other key, or any key while the panel is open, goes to the default dispatch and so
        // to focused views.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // A finished touch shows the touch control when neither it nor the panel is visible; the
        // event is passed on in every case.
        if (ev.getAction() == android.view.MotionEvent.ACTION_UP && channelsPanel.getVisibility() != View.VISIBLE
                && !controlTouch.isContentVisible()) {
            controlTouch.showAndHideTouchControl(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    //region programmes of the playing channel (EpgPageView)

    @Override
    public void mediaObjectsLoaded(Map<String, List<Programme>> mediaObjectsMap) {
        // Answers that arrive before any channel plays, or without a map, are ignored.
        if (currentChannel == null || mediaObjectsMap == null) {
            return;
        }
        // Looked up by the playing channel's EPG id when the answer arrives, so the channel
        // playing now is the one that gets filled.
        List<Programme> programmes = mediaObjectsMap.get(currentChannel.getEpgId());
        channelInfo.setProgrammes(programmes, false);
        controlTouch.setProgrammes(programmes);
    }

    @Override
    public void onEmptyResponse() {
    }

    @Override
    public void onEpgError(@Nullable Throwable throwable) {
        // Failures are only logged; the info bar keeps its empty programme list.
        Log.d("TVActivity", "programmes not loaded " + throwable);
    }

    @Override
    public void onEpgUnsuccessful(Response response) {
        Log.d("TVActivity", "programmes not loaded " + response);
    }

    //endregion

    private final TVInteractor.OnLoadFinished onLoadFinished = new TVInteractor.OnLoadFinished() {
        @Override
        public void onCategoriesLoadFinished(List<Category> categories) {
            // After the list is set, the category saved earlier is selected again if it is still
            // present.
            categoriesAdapter.setVodList(categories);
            long categoryId = UtilsCore.getCurrentTVCategoryID(TVActivity.this);
            Category category = categoriesAdapter.getCategoryById(categoryId);
            if (category != null) {
                categoriesAdapter.setChooseCategory(category);
                categoriesAdapter.refreshSelectedCategory();
            }
        }

        @Override
        public void onMediaObjectsFinished(List<TVChannel> channels) {
            onChannelsLoaded(channels);
        }

        @Override
        public void onEpgLoaded(Map<String, List<Programme>> mapProgrammeList) {
            // Programmes from the interactor take the same path as the presenter's.
            mediaObjectsLoaded(mapProgrammeList);
        }

        @Override
        public void onSynchronizeDataBaseChannels() {
        }

        @Override
        public void onListChannelIdForCategoryLoaded(Pair<Long, List<Long>> categoryIdWithListChannels) {
        }

        @Override
        public void onEmptyResponse() {
            // No channels is handled as an empty list: the message shows and playback is
            // untouched.
            onChannelsLoaded(Collections.<TVChannel>emptyList());
        }

        @Override
        public void onError(@Nullable Throwable throwable) {
            TVActivity.this.onError(throwable);
        }

        @Override
        public void onUnsuccessful(Response response) {
            TVActivity.this.onUnsuccessful(response);
        }

        @Override
        public void onAnnouncement() {
            getAnnouncement();
        }
    };
}
