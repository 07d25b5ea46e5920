/*
 * Wires the player view, channel info panel, channel grid, EPG guide and PIN layout to the core
 * presenters in onCreate, then reacts to the presenters' callbacks. loadCategories leads to
 * categoriesLoaded, which loads the chosen category's channels. mediaObjectsLoaded hands these
 * channels to the channel switcher, and the switcher's onChannelSwitch starts playback and saves
 * the channel. onKeyUp routes keys in a fixed order: PIN entry, channel grid, guide, non-normal
 * info states, live rewind buttons, then plain keys. Flags stop the guide from loading twice and
 * the saved channel from being switched on twice, and watchedChannel with watchedSince times each
 * viewing span before it is saved.
 */
package com.tordanor.android.stb.ui.tv;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.epg.EpgPresenter;
import com.tordanor.android.core.mvp.epg.EpgPresenterImpl;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitchableView;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitcherPresenter;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitcherPresenterImpl;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetector;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetectorImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenter;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.MediaStbActivity;
import com.tordanor.android.stb.ui.common.subtitle.TrackSelectionListener;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.pincode.PinCodeLayout;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;
import com.tordanor.android.stb.ui.tv.channelinfo.presenter.TVChannelInfoPresenter;
import com.tordanor.android.stb.ui.tv.channelinfo.presenter.TVChannelInfoPresenterImpl;
import com.tordanor.android.stb.ui.tv.channelinfo.view.TVChannelInfoViewLayout;
import com.tordanor.android.stb.ui.tv.epg.EpgQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Watching TV: the channel plays full screen under its info (live rewind, smart catch-up, audio and subtitle tracks).
 * Up/down and the number keys switch channels, OK opens the quick channel selection (categories, channel grid,
 * search), the guide key opens the EPG guide (watch or record a programme). Locked channels ask for the PIN.
 * Started from the main menu; with additional_intent=run_epg it opens with the EPG guide.
 */
public class TVActivity extends MediaStbActivity implements TVView, EpgView, EpgView.EPGRecordNegotiator,
        CatchUpListView, TVChannelSwitchableView, TVScreenInterfacesState {

    private static final String TAG = "TVActivity";
    /**
     * Used when no channel is known: when no last channel is saved at start, or when there is no
     * current channel as the guide is prepared.
     */
    private static final long INVALID_CHANNEL_ID = -1;

    private TordanorVideo tordanorVideo;
    private TVChannelInfoViewLayout tvChannelInfoLayout;
    private TVQuickChannelSelection tvQuickChannelSelection;
    private EpgQuickChannelSelection epgQuickChannelSelection;
    private PinCodeLayout pinCodeLayout;

    private TVPresenter tvPresenter;
    private EpgPresenter epgPresenter;
    private CatchUpListPresenter catchUpListPresenter;
    private TVChannelSwitcherPresenter tvChannelSwitcherPresenter;
    private TVChannelInfoPresenter tvChannelInfoPresenter;
    private TVSwitchChannelKeyAndTouchDetector userActionDetector;
    private GestureDetector gestureDetector;

    /**
     * Set through setListener and null until then, so onLibraryRecordUploaded checks it before
     * forwarding.
     */
    @Nullable
    private EPGRecordNegotiatorListener epgRecordNegotiatorListener;

    /**
     * The playing channel and the time its current span began. saveWatchedChannel saves the span
     * from watchedSince to now and restarts watchedSince, so two saves never count the same time.
     */
    @Nullable
    private TVChannel watchedChannel;
    private Date watchedSince;

    /**
     * Becomes true with the first channel list. Before that, onStart has nothing to resume, and
     * mediaObjectsLoaded switches on the saved channel only on that first list.
     */
    private boolean isChannelsLoaded;
    /**
     * True when the activity starts with the run_epg extra. The first mediaObjectsLoaded clears
     * it, so the guide opens once, after channels exist.
     */
    private boolean isEpgRequested;
    /**
     * isEpgLoading is true while a guide load runs. It is cleared by the guide result, an empty
     * response, an error or an unsuccessful response. isEpgPrepared stays true after the first
     * guide result, and the guide is not loaded again after that.
     */
    private boolean isEpgLoading;
    private boolean isEpgPrepared;
    /**
     * A typed channel number is kept here so that, when the lookup falls back to the all category,
     * the number can be searched again once that category's channels arrive. It is cleared on a
     * switch made while not typing, on the no-channel message and on clearing the typing.
     */
    @Nullable
    private String typedNumberForAllCategory;

    /**
     * Switches the playing channel (from the channel grid or the EPG guide).
     */
    public interface ChannelSwitchListener {
        void switchOnChannel(TVChannel channel, boolean isShowRichDescription);
    }

    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_stb);
        AppTordanor app = (AppTordanor) getApplication();

        tordanorVideo = findViewById(R.id.tv_video);
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        tordanorVideo.setAppTordanor(app);

        tvChannelInfoLayout = findViewById(R.id.tv_channel_info_layout);
        tvQuickChannelSelection = findViewById(R.id.tv_quick_channel_selection);
        epgQuickChannelSelection = findViewById(R.id.tv_epg_quick_channel_selection);
        pinCodeLayout = findViewById(R.id.tv_pin_code);

        // The PIN layout, the player and the guide share this one PinCodeLogic, which is built
        // over the PIN layout.
        PinCodeLogicPresenter pinCodeLogic = new PinCodeLogic(pinCodeLayout);
        pinCodeLayout.setPinLogicPresenter(pinCodeLogic);
        pinCodeLayout.setInterfacesState(this);
        tordanorVideo.setPinLogicPresenter(pinCodeLogic);
        epgQuickChannelSelection.setPinLogicPresenter(pinCodeLogic);

        Channel.SimpleChannelModel lastChannel = UtilsCore.getCurrentChannelSimpleModel(this);
        // The switcher starts from the channel that onChannelSwitch saved on an earlier run. With
        // none saved, it gets INVALID_CHANNEL_ID.
        long startChannelId = lastChannel != null ? lastChannel.getId() : INVALID_CHANNEL_ID;
        tvChannelSwitcherPresenter = new TVChannelSwitcherPresenterImpl(this, startChannelId);
        userActionDetector = createUserActionDetector();
        // The returned detector is checked for null in onTouchEvent before any touch is passed to
        // the switcher.
        gestureDetector = userActionDetector.enableTouchEventGestureDetection(this);
        tvChannelSwitcherPresenter.bindActionDetector(userActionDetector);

        tvChannelInfoPresenter = new TVChannelInfoPresenterImpl(app, tvChannelInfoLayout, this, this, tordanorVideo);
        tvChannelInfoLayout.setPresenter(tvChannelInfoPresenter, trackSelectionListener);
        tordanorVideo.addTordanorVideoViewListener(tvChannelInfoLayout);
        // The video reports rewind offsets and programme bounds through realOffsetObserver.
        tordanorVideo.setRealOffsetObserver(realOffsetObserver);

        tvQuickChannelSelection.setListeners(channelSwitchListener, hideGridListener, hideKeyboardListener, onCategoryChosen);

        boolean isLibraryEnabled = UtilsCore.isLibraryEnabledForThisUser(getApplicationContext());
        tvPresenter = new TVPresenterImpl(app, this, tvQuickChannelSelection.getDataLoader(),
                tvQuickChannelSelection.getChannelsAdapter(), TVChannelAdapter.CHANNEL_ITEMS_ON_PAGE, true, false);
        epgPresenter = new EpgPresenterImpl(app, this, epgQuickChannelSelection.getGrid(),
                epgQuickChannelSelection.getAdapter(), EpgAdapter.ITEMS_ON_PAGE, isLibraryEnabled);
        catchUpListPresenter = new CatchUpListPresenterImpl(app, this, isLibraryEnabled);

        // The UI stays blocked until a load answers: categoriesLoaded with no category,
        // mediaObjectsLoaded, onEmptyResponse, onError or onUnsuccessful unblocks it.
        blockUI();
        tvPresenter.loadCategories();
        // Catch-ups load alongside the categories. setCatchUpsV3 later marks them in both the grid
        // and the guide.
        catchUpListPresenter.getCatchUpsV3();

        // The request is only recorded here. mediaObjectsLoaded opens the guide once channels
        // exist.
        isEpgRequested = MainMenuItem.RUN_EPG.equals(getIntent().getStringExtra(MainMenuItem.ADDITIONAL_INTENT));
    }

    @Override
    protected void onDestroy() {
        // Detaches the switcher and releases each presenter before the activity itself is
        // destroyed.
        tvChannelSwitcherPresenter.unbindView();
        tvPresenter.onDestroy();
        epgPresenter.onDestroy();
        catchUpListPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
        // The player was stopped when the activity stopped, so on return the current channel is
        // switched on again. On the first start no channels are loaded yet, and mediaObjectsLoaded
        // starts playback instead.
        if (isChannelsLoaded && currentChannel != null) {
            tvChannelSwitcherPresenter.switchOnChannel(currentChannel, false);
        }
    }

    @Override
    protected void onStopBeforeStatisticServiceUnbind() {
        super.onStopBeforeStatisticServiceUnbind();
        // The span is saved before the player stops, so the time up to leaving the screen is
        // counted.
        saveWatchedChannel();
        tordanorVideo.stopPlayer();
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Gives null while the video view is not yet set.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    @Override
    public TordanorVideo getTordanorVideo() {
        return tordanorVideo;
    }

    @Override
    protected boolean isFullScreenNecessary() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    //////////////////////////////////////////////////
    //          keys and touches
    //////////////////////////////////////////////////

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the PIN layout is shown it gets keys first. Back, and any key the PIN layout does
        // not handle, go on to the checks below.
        if (pinCodeLayout.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK
                && pinCodeLayout.onKeyUp(keyCode, event)) {
            return true;
        }
        // While the channel grid is open, only Back is handled here, and it closes the grid. Every
        // other key goes to the default handling, so the switcher never sees it.
        if (tvQuickChannelSelection.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideQuickChannelSelection();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
        if (isEPGQuickChannelSelectionActive()) {
            // The guide closes with Back or with the guide key, so the guide key toggles it.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_GUIDE) {
                hideEpgQuickChannelSelection();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
        // In live rewind, smart catch-up or track selection, a different key map applies.
        if (tvChannelInfoPresenter.getViewState() != TVChannelInfoState.ViewState.NORMAL) {
            return onKeyUpInRewindOrTracks(keyCode, event);
        }
        // In the normal state, the live rewind buttons still get the key before the plain key map.
        if (tvChannelInfoLayout.liveRewindsButtonPressHandling(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_GUIDE:
                showEpgQuickChannelSelection();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // While a channel number is being typed, OK goes to the detector instead of
                // opening the grid.
                if (tvChannelSwitcherPresenter.isTyping()) {
                    return userActionDetector.onKeyUp(keyCode, event);
                }
                showQuickChannelSelection();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A channel without live rewind makes this return false, so left and right are
                // reported as unhandled.
                return startLiveRewind();
            case KeyEvent.KEYCODE_CAPTIONS:
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                return showTrackSelection();
            // Back works in steps: it first goes to number typing, then hides a shown info panel,
            // and only then leaves the screen.
            case KeyEvent.KEYCODE_BACK:
                if (tvChannelSwitcherPresenter.isTyping()) {
                    return userActionDetector.onKeyUp(keyCode, event);
                }
                if (tvChannelInfoLayout.getVisibility() == View.VISIBLE) {
                    tvChannelInfoLayout.stopAnimationAndHide();
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            default:
                // Number, up/down and channel keys land here. The detector handles them, or the
                // default handling does.
                return userActionDetector.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Keys while the channel info is in live rewind, smart catch-up or track selection.
     */
    private boolean onKeyUpInRewindOrTracks(int keyCode, KeyEvent event) {
        if (tvChannelInfoLayout.liveRewindsButtonPressHandling(keyCode)) {
            return true;
        }
        // Back steps out one level. In track selection it first closes an open subtitle or audio
        // list, then returns to the normal state. In rewind or catch-up it goes back to live. Each
        // case shows the info again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.TRACK_SELECTION) {
                if (tvChannelInfoLayout.isSubOrAudioContainerActive()) {
                    tvChannelInfoLayout.hideTrackContainers();
                } else {
                    tvChannelInfoPresenter.setNormalState();
                }
            } else {
                tvChannelInfoPresenter.onLive();
            }
            tvChannelInfoLayout.startChannelInfoAnimation(true);
            return true;
        }
        // Channel switching keys reach the detector here only when the info presenter allows
        // switching.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)
                && tvChannelInfoPresenter.isChannelSwitchEnabled()) {
            return userActionDetector.onKeyUp(keyCode, event);
        }
        // Any other key restarts the channel info animation before going to the default handling.
        tvChannelInfoLayout.startChannelInfoAnimation(true);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts on key up: it closes the open parts of the screen first, then leaves the screen
            event.startTracking();
            // The down event is consumed, so the default down handling does not act on Back. Only
            // the tracked key up in onKeyUp does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the switcher's detector only while neither the grid nor the guide is open
        // and gesture detection was enabled in onCreate.
        if (tvQuickChannelSelection.getVisibility() != View.VISIBLE && !isEPGQuickChannelSelectionActive()
                && gestureDetector != null && userActionDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Enters the DLR state only for a channel with live rewind, and moves focus to its buttons.
     */
    private boolean startLiveRewind() {
        TVChannel channel = tvChannelInfoPresenter.getChannel();
        if (channel != null && channel.isLiveRewind()) {
            tvChannelInfoPresenter.setDLRState();
            tvChannelInfoLayout.startChannelInfoAnimation(true);
            tvChannelInfoLayout.requestFocusOnDLRButtonsPanel();
            return true;
        }
        return false;
    }

    private boolean showTrackSelection() {
        // Track selection opens only while the info panel shows the language hint. Otherwise the
        // key is reported as unhandled.
        if (tvChannelInfoLayout.isLanguageHintVisible()) {
            tvChannelInfoPresenter.setTrackSelection();
            tvChannelInfoLayout.startChannelInfoAnimation(true);
            return true;
        }
        return false;
    }

    //////////////////////////////////////////////////
    //          quick channel selection and EPG
    //////////////////////////////////////////////////

    private void showQuickChannelSelection() {
        // The grid and the guide are never open together: showing either one hides the other
        // first.
        hideEpgQuickChannelSelection();
        tvChannelInfoLayout.stopAnimationAndHide();
        tvQuickChannelSelection.setVisibility(View.VISIBLE);
        // The grid shows the current channel's programmes, scrolls to that channel and refreshes
        // its page count.
        tvQuickChannelSelection.fillProgrammes(tvChannelSwitcherPresenter.getCurrentChannel());
        tvQuickChannelSelection.scrollToSelectedChannel(true);
        tvQuickChannelSelection.refreshPageCount();
    }

    private void hideQuickChannelSelection() {
        tvQuickChannelSelection.hideSearchEdit();
        UtilsCore.hideKeyboard(tvQuickChannelSelection.getSearchEdit());
        tvQuickChannelSelection.setVisibility(View.GONE);
    }

    private void showEpgQuickChannelSelection() {
        if (tvQuickChannelSelection.getVisibility() == View.VISIBLE) {
            hideQuickChannelSelection();
        }
        tvChannelInfoLayout.stopAnimationAndHide();
        epgQuickChannelSelection.setVisibility(View.VISIBLE);
        // The guide loads only if no load is running and none has finished. Later openings reuse
        // the prepared grid and only reselect the current channel.
        if (!isEpgLoading && !isEpgPrepared) {
            isEpgLoading = true;
            epgPresenter.loadMediaItems(0);
        }
        TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
        if (currentChannel != null) {
            epgQuickChannelSelection.selectChannel(currentChannel.getId());
        }
        // Focus moves to the guide grid so the D-pad acts on it at once.
        epgQuickChannelSelection.getGrid().requestFocus();
    }

    private void hideEpgQuickChannelSelection() {
        epgQuickChannelSelection.setVisibility(View.GONE);
    }

    @Override
    public boolean isEPGQuickChannelSelectionActive() {
        return epgQuickChannelSelection.getVisibility() == View.VISIBLE;
    }

    private final ChannelSwitchListener channelSwitchListener = new ChannelSwitchListener() {
        @Override
        public void switchOnChannel(TVChannel channel, boolean isShowRichDescription) {
            hideEpgQuickChannelSelection();
            hideQuickChannelSelection();
            // The switcher's own object for the channel's id is preferred, so the switch works on
            // the instance kept in its map. A channel missing from the map is used as given.
            TVChannel switcherChannel = tvChannelSwitcherPresenter.getChannelByID(channel.getId());
            tvChannelSwitcherPresenter.switchOnChannel(switcherChannel != null ? switcherChannel : channel, isShowRichDescription);
        }
    };

    private final TVChannelAdapter.HideGridListener hideGridListener = new TVChannelAdapter.HideGridListener() {
        @Override
        public void hideGrid() {
            hideQuickChannelSelection();
        }
    };

    private final HideKeyboardListener hideKeyboardListener = new HideKeyboardListener() {
        @Override
        public void onKeyboardHide() {
            UtilsCore.hideKeyboard(tvQuickChannelSelection.getSearchEdit());
        }
    };

    private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(Category category) {
            // The chosen category is saved, made current in the switcher and its channels are
            // loaded. mediaObjectsLoaded then takes over.
            UtilsCore.saveCurrentTVCategoryID(TVActivity.this, category);
            tvChannelSwitcherPresenter.setCurrentCategory(category);
            tvPresenter.loadMediaItems(category.getId());
        }
    };

    //////////////////////////////////////////////////
    //          TVView
    //////////////////////////////////////////////////

    @Override
    public void categoriesLoaded(List<Category> categories) {
        // The grid picks the category to show. With none, loading stops here and the UI is
        // unblocked without channels.
        Category category = tvQuickChannelSelection.categoriesLoaded(categories);
        if (category != null) {
            tvChannelSwitcherPresenter.setCurrentCategory(category);
            tvPresenter.loadMediaItems(category.getId());
        } else {
            unblockUI();
        }
    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> channels) {
        unblockUI();
        tvChannelSwitcherPresenter.setChannelsMap(channels);
        tvQuickChannelSelection.setChannelList(channels);
        // Pagination starts at page 0 for the new list.
        tvPresenter.startPagination((AppTordanor) getApplication(), 0);

        // A number typed before the fallback to the all category is looked up now that those
        // channels are in. Otherwise the saved channel is switched on only with the first list, so
        // later category changes keep the playing channel.
        if (typedNumberForAllCategory != null) {
            String typedNumber = typedNumberForAllCategory;
            typedNumberForAllCategory = null;
            tvChannelSwitcherPresenter.moveToSpecifyChannel(typedNumber);
        } else if (!isChannelsLoaded) {
            tvChannelSwitcherPresenter.switchOnCurrentChanel();
        }
        isChannelsLoaded = true;

        if (isEpgRequested) {
            isEpgRequested = false;
            showEpgQuickChannelSelection();
        }
    }

    @Override
    public void epgForChannelLoaded(Map<String, List<Programme>> epg) {
        // New programmes are added to the switcher's channels and refreshed. An open grid is
        // refilled for the current channel.
        tvChannelSwitcherPresenter.addEpgForChannelAndRefresh(epg);
        TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
        if (tvQuickChannelSelection.getVisibility() == View.VISIBLE && currentChannel != null) {
            tvQuickChannelSelection.fillProgrammes(currentChannel);
        }
    }

    @Override
    public void onEmptyResponse() {
        unblockUI();
        // An empty answer during a guide load only ends that load. Any other empty answer means no
        // channels, so the grid opens empty.
        if (isEpgLoading) {
            isEpgLoading = false;
        } else {
            tvQuickChannelSelection.setChannelList(new ArrayList<TVChannel>());
            showQuickChannelSelection();
        }
    }

    //////////////////////////////////////////////////
    //          EpgView and its record negotiation
    //////////////////////////////////////////////////

    @Override
    public void mediaObjectsLoaded(List<TVChannel> tvChannelsWithProgramme, long start, long end) {
        // The guide is marked prepared. Pagination starts on the page index that prepareGuide
        // returns for the current channel's id, or for INVALID_CHANNEL_ID when there is none.
        isEpgLoading = false;
        isEpgPrepared = true;
        TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
        long currentChannelId = currentChannel != null ? currentChannel.getId() : INVALID_CHANNEL_ID;
        int startPage = epgQuickChannelSelection.prepareGuide(channelSwitchListener, tvChannelsWithProgramme, start, end, currentChannelId);
        epgPresenter.startPagination(startPage);
    }

    @Override
    public void onLibraryRecordUploaded(LibraryRecord uploadedRecord) {
        // An uploaded record is forwarded only after setListener has given a listener.
        if (epgRecordNegotiatorListener != null) {
            epgRecordNegotiatorListener.onLoadRecord(uploadedRecord);
        }
    }

    @Override
    public void onEmptyResponseForRecordUploading(int libraryRecordID) {
    }

    @Override
    public void onUnsuccessfulResponseForRecordUploading(int libraryRecordID, Throwable error, Response<?> response) {
    }

    @Override
    public void onFailAddRecord() {
    }

    @Override
    public void onSuccessStartAddRecord(BaseEntity data) {
    }

    @Override
    public void setListener(EPGRecordNegotiatorListener listener) {
        epgRecordNegotiatorListener = listener;
    }

    @Override
    public void removePrePendingRecords(List<LibraryRecord> records) {
        epgPresenter.removePrePendingRecords(records);
    }

    @Override
    public void refreshRecord(int recordId) {
        epgPresenter.refreshRecord(recordId);
    }

    @Override
    public void needSaveProgramme(int channelId, long startTime, long endTime, String programmeTitle) {
        // Only the channel and the time span go to the start record request. The title is not
        // used.
        epgPresenter.sendRequestForStartRecord(channelId, startTime, endTime);
    }

    @Override
    public boolean isPrePendingStatus(int channelId, Programme programme) {
        // Asks the EPG presenter whether a record start is already pending for this programme.
        return epgPresenter.isProgrammeRecordStarting(channelId, programme);
    }

    //////////////////////////////////////////////////
    //          CatchUpListView: which channels have catch-ups
    //////////////////////////////////////////////////

    @Override
    @Deprecated
    public void setChannels(List<TVChannel> channels) {
        // The grid and the guide get the same catch-up channels.
        tvQuickChannelSelection.setCatchUpsChannels(channels);
        epgQuickChannelSelection.setCatchUpsChannels(channels);
    }

    @Override
    public void setCatchUpsV3(List<CatchUp> catchUps) {
        tvQuickChannelSelection.setCatchUpsV3(catchUps);
        epgQuickChannelSelection.setCatchUpsV3(catchUps);
    }

    @Override
    public void onEmptyChannelsResponse() {
    }

    @Override
    @Deprecated
    public void setCatchUpsHelpers(HashMap<Date, ArrayList<CatchupHelper>> catchups, long channelId) {
    }

    @Override
    public void setCatchUpsHelpersV3(HashMap<Date, ArrayList<CatchupHelper>> catchups, long catchUpsId) {
    }

    @Override
    public void catchUpListPresenterCreate() {
    }

    @Override
    public void onSuccessUploadRecord(LibraryRecord libraryRecord) {
    }

    @Override
    @Deprecated
    public void onEmptyCatchUpsResponse(long channelId) {
    }

    @Override
    public void onEmptyCatchUpsResponseV3(long catchUpId) {
    }

    @Override
    public void onRecordsOfCatchUpHelperUploaded(CatchupHelper requestHelper) {
    }

    @Override
    public void onRecordsLoaded(List<LibraryRecord> libraryRecords, int lastCatchUpChannelIndex, int currentCatchUpId) {
    }

    //////////////////////////////////////////////////
    //          TVChannelSwitchableView
    //////////////////////////////////////////////////

    @Override
    public TVSwitchChannelKeyAndTouchDetector createUserActionDetector() {
        return new TVSwitchChannelKeyAndTouchDetectorImpl(this);
    }

    @Override
    public void onShowChannelInfo(TVChannel tvChannel, boolean isShowRichDescription) {
        // A null channel leaves the info panel as it is.
        if (tvChannel == null) {
            return;
        }
        tvChannelInfoPresenter.onChannelSet(tvChannel);
        tvChannelInfoLayout.startChannelInfoAnimation(isShowRichDescription);
    }

    @Override
    public void onRefreshChannelInfo(TVChannel tvChannel, boolean isShowRichDescription) {
        // The panel is refreshed only for the channel it shows, so EPG arriving for another
        // channel leaves it alone.
        if (tvChannel != null && tvChannel.equals(tvChannelInfoPresenter.getChannel())) {
            tvChannelInfoPresenter.onProgrammesSet(tvChannel.getAllChildrenList());
        }
    }

    @Override
    public void showChannelTouchControl(TVChannel tvChannel) {
        // A touch shows the channel info with the rich description.
        onShowChannelInfo(tvChannel, true);
    }

    @Override
    public void onAllChannelSwitch() {
        // the typed number is not in the chosen category: look for it among all channels
        Category categoryAll = tvQuickChannelSelection.choseCategory(0);
        // A null result means the all category could not be chosen. The no-channel message then
        // also drops the typed number.
        if (categoryAll == null) {
            showNoChannelMessage();
        }
    }

    @Override
    public void onTypeChannelNumber(String typedNumber) {
        // The typed number is kept for a possible all category lookup and shown on the info panel.
        typedNumberForAllCategory = typedNumber;
        tvChannelInfoLayout.setNumber(typedNumber);
        tvChannelInfoLayout.show();
    }

    @Override
    public void showNoChannelMessage() {
        typedNumberForAllCategory = null;
        Toast.makeText(this, R.string.stb_tv_no_channel_with_number, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClearTyping() {
        // Typing is cancelled: the number is dropped and the info panel goes back to the current
        // channel.
        typedNumberForAllCategory = null;
        TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
        if (currentChannel != null) {
            tvChannelInfoPresenter.onChannelSet(currentChannel);
        }
    }

    @Override
    public void onChannelSwitch(TVChannel tvChannel) {
        if (tvChannel == null) {
            return;
        }
        Log.d(TAG, "onChannelSwitch " + tvChannel.getName());
        // The typed number is kept only while typing goes on.
        if (!tvChannelSwitcherPresenter.isTyping()) {
            typedNumberForAllCategory = null;
        }
        // The previous channel's span is saved before watchedChannel is replaced, and the new
        // channel's span starts now.
        saveWatchedChannel();
        watchedChannel = tvChannel;
        watchedSince = new Date();

        // The info returns to the normal state and its rewind offset is cleared before playback
        // starts, so a rewind from the last channel does not carry over.
        tvChannelInfoPresenter.setNormalState();
        tvChannelInfoPresenter.clearOffsetData();
        tordanorVideo.switchOnMediaObject(tvChannel);
        // The channel is saved, and onCreate reads it on the next start.
        UtilsCore.saveCurrentChannelSimpleModel(this, tvChannel);
        tvQuickChannelSelection.changeChannelSelection(tvChannel);

        // EPG is requested only when the channel has none loaded. The answer comes back through
        // epgForChannelLoaded.
        if (!tvChannel.isChildItemsLoaded()) {
            tvPresenter.loadEpgForChannel(tvChannel);
        }
        // Catch-ups are loaded only for channels with live rewind.
        if (tvChannel.isLiveRewind()) {
            tvChannelInfoPresenter.loadCatchUpsForChannel(tvChannel);
        }
    }

    /**
     * Keeps the channel watched until now in the watched list of the main menu.
     */
    private void saveWatchedChannel() {
        // Calls chain into adjacent spans. A channel switched on at minute 0, then saved at minute
        // 30 and again at minute 45, gives the spans 0–30 and 30–45.
        if (watchedChannel != null && watchedSince != null) {
            tvPresenter.saveWatchedChannel(watchedChannel, watchedSince, new Date());
            watchedSince = new Date();
        }
    }

    /**
     * The video measures the rewind offset on a thread of its own: the channel info takes it on the UI thread (a view
     * changed on another thread leaves the window's layout pending for good).
     */
    private final TordanorVideo.RealOffsetObserver realOffsetObserver = new TordanorVideo.RealOffsetObserver() {
        @Override
        public void onGetOutFromStartRewindBound(long chanelId) {
            // Unlike onRealOffsetChanged, this method and onNextProgram call the presenter
            // directly on the calling thread. onNextProgram must return its result to that caller.
            tvChannelInfoPresenter.onGetOutFromStartRewindBound(chanelId);
        }

        @Nullable
        @Override
        public ProgrammeTime onNextProgram(long limitTsMils) {
            return tvChannelInfoPresenter.onNextProgram(limitTsMils);
        }

        @Override
        public void onRealOffsetChanged(final long currentOffset, final long fullLength) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvChannelInfoPresenter.onRealOffsetChanged(currentOffset, fullLength);
                }
            });
        }
    };

    private final TrackSelectionListener trackSelectionListener = new TrackSelectionListener() {
        @Override
        public void trackSelected(Track track) {
            // The chosen track is stored in the popular DB, then the lists close and the player
            // switches to that track.
            tvPresenter.updatePopularDB(track);
            tvChannelInfoLayout.hideTrackContainers();
            tordanorVideo.selectTrack(track);
        }

        @Override
        public void clearTrackSelection(TrackType trackType) {
            // Clearing drops the selection for that track type only, then closes the lists.
            tordanorVideo.clearTrackSelection(trackType);
            tvChannelInfoLayout.hideTrackContainers();
        }
    };

    @Override
    public void onError(@Nullable Throwable error) {
        // A failed request unblocks the UI and ends a running guide load. The guide is then loaded
        // again the next time it opens, unless it was already prepared.
        unblockUI();
        isEpgLoading = false;
        super.onError(error);
    }

    @Override
    public void onUnsuccessful(@NonNull Response response) {
        // Handled the same way as onError: the UI is unblocked and a running guide load ends
        // before the base handling.
        unblockUI();
        isEpgLoading = false;
        super.onUnsuccessful(response);
    }
}
