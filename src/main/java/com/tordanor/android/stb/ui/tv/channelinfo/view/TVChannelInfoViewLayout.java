/*
 * Drives a channel-info overlay that shows the channel header, the current and next programme with
 * a progress bar, a rewind/catch-up programme strip and the audio and subtitle track lists.
 * initComponent caches every child view, and a presenter must then be attached with setPresenter,
 * since most methods call it without a null check. render fans a model out to per-section methods
 * that branch on the view state (NORMAL, TRACK_SELECTION, LIVEREWIND, SMARTCARTCHUP), while
 * renderOffset and renderSelection update only the progress and the selection between full
 * renders. As a video listener it clears the track adapters and refills them, and the isAudio and
 * isTracksReceived flags carry that progress into later renders. Auto-hide posts a runnable that
 * slides the panel down by the display height and then makes it invisible; show cancels that
 * runnable if it is still pending, and the remote media keys map to presenter calls.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.subtitle.TrackAdapter;
import com.tordanor.android.stb.ui.common.subtitle.TrackSelectionListener;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoModel;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;
import com.tordanor.android.stb.ui.tv.channelinfo.presenter.TVChannelInfoPresenter;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TVChannelInfoViewLayout extends FrameLayout implements TVChannelInfoView,
        TordanorVideo.VideoListener {

    /**
     * Milliseconds to wait before posting the hide runnable on a "longer" start. Added to the
     * animator's own start delay, the slide begins about 12,000 ms after
     * startChannelInfoAnimation(true).
     */
    public static final int CHANNEL_INFO_ANIMATION_POST_START_DELAY = 8000;
    /**
     * Start delay set on the slide animator itself. It applies on top of any posting delay, so a
     * plain post still keeps the panel up for about 4,000 ms.
     */
    private static final int CHANNEL_INFO_ANIMATION_START_DELAY = 4000;
    /**
     * Length of the slide-down in milliseconds, so a longer start finishes hiding at about 12,400
     * ms.
     */
    private static final int CHANNEL_INFO_ANIMATION_DURATION = 400;

    private TextView channelNameTv;
    private TextView channelNumberTv;

    /**
     * Container of the extra function hints. renderLanguageVisibility shows it only in the NORMAL
     * and TRACK_SELECTION states.
     */
    private View additionalHints;
    private View languageHint;
    private View smartRewindHint;
    private View smartCatchupHint;
    private View catchupHint;

    private View tvLayoutNext;

    private TextView currProgrammeTv;
    private TextView currProgrammeStartTv;
    private TextView currProgrammeStopTv;
    private ProgressBar progressBar;

    private TextView programmeNextTv;
    private TextView timeNextTv;

    private ImageView icon;

    private LinearLayout progressLayout;

    private TVChannelInfoViewControlPanel dlrButtonsPanel;

    private RecyclerView programmesListDLRLayout;
    private TVChannelInfoDLRAdapter tvChannelInfoDLRAdapter;

    private TextView tvLiveRewindLabel;
    private TextView tvSmartCatchupLabel;

    /**
     * Time bubble placed over the progress bar by renderRewindHint. Its container is moved
     * horizontally to follow the seek position.
     */
    private TextView currentRewindHint;
    private View currentRewindHintContainer;

    private TextView currentSpeedRewindValue;

    /**
     * Fixed three-item strip (now, next, second) used instead of the scrollable list when no
     * catch-ups exist.
     */
    private View rewindEpgProgrammesView;
    private TVChannelInfoDLRItem rewindEpgItemNow;
    private TVChannelInfoDLRItem rewindEpgItemNext;
    private TVChannelInfoDLRItem rewindEpgItemSecond;

    private View infoBg;

    private TVChannelInfoPresenter tvChannelInfoPresenter;

    /**
     * Area holding both track lists. configureTrackListVisibility toggles it and swaps the
     * background to match.
     */
    private View tracksLists;

    private TrackAdapter audioTrackAdapter;
    private TrackAdapter textTrackAdapter;

    private RecyclerView audioTrackListView;
    private RecyclerView textTrackListView;

    private View audioContainer;
    private View subtitleContainer;
    private View noItemsContainer;

    private View audioTrackBtn;
    private View subtitleTrackBtn;

    private TextView trackMessageNoItems;
    private TextView trackCaptionNoItems;
    private View audioTrackCaption;
    private View subtitleTrackCaption;

    private Drawable audioIcon;
    private Drawable subtitleIcon;

    private String waitMessage;
    private String noAudioMessage;
    private String noSubMessage;
    private String noSubtitleCaption;
    private String noAudioCaption;

    private String noneName;

    /**
     * Distance in pixels the hide animation slides the panel. It stays 0 when the display size is
     * unavailable, and the panel then becomes invisible in place at the end of the animation.
     */
    private int displayHeight;

    /**
     * Marks that the user asked for audio while tracks were still pending. Only showAudioContainer
     * sets it and onSwitch clears it; refreshTracksNoData and configureAfterTrackReceived read it
     * to choose the audio or the subtitle wording.
     */
    private boolean isAudio = false;
    /**
     * Set once a track list or an error arrives, and cleared by onSwitch. It decides whether the
     * language hint can appear and whether the track containers show tracks or a wait message.
     */
    private boolean isTracksReceived = false;

    /**
     * Each constructor ends in initComponent, so every view field is filled in however the layout
     * is created.
     */
    public TVChannelInfoViewLayout(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * Inflates the layout into this view and caches the children. It configures a horizontal
     * programme list and two vertical track lists and wires the header buttons. Every other method
     * relies on these fields, so nothing may run before it.
     */
    @SuppressLint("RestrictedApi")
    private void initComponent() {
        noneName = getContext().getString(R.string.none_elastic_resource);

        LayoutInflater.from(getContext()).inflate(R.layout.stb_tv_channel_info_layout, this);

        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);

        additionalHints = findViewById(R.id.tv_channel_info_liverewind_indicator);
        languageHint = findViewById(R.id.tv_channel_info_language_button);

        smartCatchupHint = findViewById(R.id.tv_channel_info_smart_catchup_button);
        smartRewindHint = findViewById(R.id.tv_channel_info_smart_rewind_button);
        catchupHint = findViewById(R.id.tv_channel_info_catchups_button);

        tvLayoutNext = findViewById(R.id.tv_channel_info_layout_next);

        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);

        programmeNextTv = (TextView) findViewById(R.id.tv_channel_info_next_program_name1);
        timeNextTv = (TextView) findViewById(R.id.tv_channel_info_next_program_time1);

        progressLayout = (LinearLayout) findViewById(R.id.tv_channel_info_progress_layout);

        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);

        dlrButtonsPanel = (TVChannelInfoViewControlPanel) findViewById(R.id.tv_channel_info_dlr_panel_layout);

        // Context.getDrawable(int) exists only from API 21, so older devices load the divider
        // through Resources.
        Drawable listDivider;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listDivider = getContext().getDrawable(R.drawable.stb_tv_info_dlr_list_divider);
        } else {
            listDivider = getContext().getResources().getDrawable(R.drawable.stb_tv_info_dlr_list_divider);
        }

        programmesListDLRLayout = (RecyclerView) findViewById(R.id.tv_channel_info_dlr_programme_list_layout);
        final TVChannelInfoDLRLayoutManager layoutManager = new TVChannelInfoDLRLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The decoration takes the layout manager's horizontal orientation, so dividers are drawn
        // between side-by-side items. The custom drawable replaces the default only when it
        // loaded.
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(programmesListDLRLayout.getContext(),
                layoutManager.getOrientation());
        if (listDivider != null) {
            verticalDecoration.setDrawable(listDivider);
        }
        programmesListDLRLayout.addItemDecoration(verticalDecoration);
        tvChannelInfoDLRAdapter = new TVChannelInfoDLRAdapter(getContext());
        programmesListDLRLayout.setLayoutManager(layoutManager);
        programmesListDLRLayout.setHasFixedSize(true);
        programmesListDLRLayout.setAdapter(tvChannelInfoDLRAdapter);
        // The list never takes D-pad focus itself, which leaves focus on the controls panel and
        // the buttons.
        programmesListDLRLayout.setFocusable(false);
        programmesListDLRLayout.setFocusableInTouchMode(false);

        tvLiveRewindLabel = (TextView) findViewById(R.id.tv_channel_info_liverewind_label);
        tvSmartCatchupLabel = (TextView) findViewById(R.id.tv_channel_info_smart_catchup_label);

        currentRewindHint = (TextView) findViewById(R.id.stb_tv_info_current_rewind_offset_hint);
        currentRewindHintContainer = findViewById(R.id.stb_tv_info_current_rewind_offset_container);

        currentSpeedRewindValue = (TextView) findViewById(R.id.tv_channel_info_catchup_rewind_speed);

        rewindEpgProgrammesView = findViewById(R.id.tv_channel_info_liverewind_epg_list_layout);
        rewindEpgItemNow = (TVChannelInfoDLRItem) findViewById(R.id.tv_channel_info_liverewind_epg_item_now);
        rewindEpgItemNext = (TVChannelInfoDLRItem) findViewById(R.id.tv_channel_info_liverewind_epg_item_next);
        rewindEpgItemSecond = (TVChannelInfoDLRItem) findViewById(R.id.tv_channel_info_liverewind_epg_item_second);

        infoBg = findViewById(R.id.tv_channel_info_bg);

        noSubMessage = getContext().getString(R.string.stb_no_subtitles_message);
        noAudioMessage = getContext().getString(R.string.stb_no_audio_tracks_message);

        noAudioCaption = getContext().getString(R.string.stb_tv_channel_info_audio_header);
        noSubtitleCaption = getContext().getString(R.string.subtitles_header);

        waitMessage = getContext().getString(R.string.stb_wait_tracks_message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            subtitleIcon = getContext().getDrawable(R.drawable.ic_tv_channel_info_subtitle_track_header);
            audioIcon = getContext().getDrawable(R.drawable.ic_tv_channel_info_audio_track_header);
        } else {
            subtitleIcon = getContext().getResources().getDrawable(R.drawable.ic_tv_channel_info_subtitle_track_header);
            audioIcon = getContext().getResources().getDrawable(R.drawable.ic_tv_channel_info_audio_track_header);
        }

        tracksLists = findViewById(R.id.tv_channel_info_track_list);

        RecyclerView.LayoutManager layoutManagerAudioTracks = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        audioTrackListView = (RecyclerView) findViewById(R.id.tv_channel_info_audio_track_list);
        layoutManagerAudioTracks = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        audioContainer = findViewById(R.id.stb_media_player_audio_container);
        subtitleContainer = findViewById(R.id.stb_media_player_subtitle_container);

        audioTrackListView.setLayoutManager(layoutManagerAudioTracks);
        audioTrackAdapter = new TrackAdapter(TrackType.AUDIO, getContext());
        audioTrackListView.setAdapter(audioTrackAdapter);

        RecyclerView.LayoutManager layoutManagerTextTracks = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        textTrackListView = (RecyclerView) findViewById(R.id.tv_channel_info_text_track_list);
        textTrackListView.setLayoutManager(layoutManagerTextTracks);
        textTrackAdapter = new TrackAdapter(TrackType.TEXT, getContext());
        textTrackListView.setAdapter(textTrackAdapter);

        audioTrackCaption = findViewById(R.id.stb_tv_channel_info_audio_header);
        subtitleTrackCaption = findViewById(R.id.stb_tv_channel_info_sub_header);

        noItemsContainer = findViewById(R.id.stb_media_player_container_no_items);
        trackMessageNoItems = (TextView) findViewById(R.id.stb_tv_channel_info_noitems_message);
        trackCaptionNoItems = (TextView) findViewById(R.id.stb_tv_channel_info_header_not_items);

        audioTrackBtn = findViewById(R.id.stb_media_player_audio_btn);
        subtitleTrackBtn = findViewById(R.id.stb_media_player_subtitle_btn);

        // The header buttons put the presenter into audio or subtitle selection. The next render
        // then shows the matching container through renderTrackLists.
        audioTrackBtn.setOnClickListener(onAudioHeaderClickListener);
        subtitleTrackBtn.setOnClickListener(onSubtitleHeaderClickListener);

        // The display size can come back null, and then displayHeight keeps its default of 0.
        Point screenHeight = UtilsCore.getDisplaySize(getContext());
        if (screenHeight != null) {
            displayHeight = screenHeight.y;
        }
    }

    /**
     * Scrolls to the newest item. It skips an empty adapter because position count-1 would be -1.
     */
    Runnable scrollDLRListToLastPosition = new Runnable() {
        @Override
        public void run() {
            if (tvChannelInfoDLRAdapter.getItemCount() > 0) {
                programmesListDLRLayout.scrollToPosition(tvChannelInfoDLRAdapter.getItemCount() - 1);
            }
        }
    };

    @Override
    public void scrollToLastPosition() {
        // Posted to the list's queue so it runs after pending adapter changes have been laid out.
        programmesListDLRLayout.post(scrollDLRListToLastPosition);
    }

    /**
     * Shares the presenter with the DLR adapter and the control panel, and shares the selection
     * listener with both track adapters. Call it before render, key handling or any video
     * callback.
     */
    public void setPresenter(TVChannelInfoPresenter tvChannelInfoPresenter, TrackSelectionListener trackSelectionListener) {
        this.tvChannelInfoPresenter = tvChannelInfoPresenter;
        tvChannelInfoDLRAdapter.setPresenterAndListener(tvChannelInfoPresenter);
        dlrButtonsPanel.setChannelInfoViewLayout(tvChannelInfoPresenter);
        audioTrackAdapter.setBaseAndListener(trackSelectionListener);
        textTrackAdapter.setBaseAndListener(trackSelectionListener);
    }

    @Override
    public void render(@NonNull TVChannelInfoModel tvChannelInfoModel) {
        Log.d("Offset", " render " + tvChannelInfoModel.getProgrammeNow());
        if (tvChannelInfoModel.getChannel() != null) {
            renderCurrChannel(tvChannelInfoModel.getChannel());
            renderSelectedProgrammeViews(tvChannelInfoModel);
            renderNextProgrammeViews(tvChannelInfoModel);
            renderDLR(tvChannelInfoModel);
            renderDLRLabels(tvChannelInfoModel);
            renderSpeedMode(tvChannelInfoModel);
            renderTrackLists(tvChannelInfoModel);
            renderLanguageVisibility();
            dlrButtonsPanel.render(tvChannelInfoModel);
        }
    }

    /**
     * Shows the three rewind and catch-up hints only for live-rewind channels while the
     * presenter's state, not the model's, is NORMAL or TRACK_SELECTION. Every other case hides
     * them with GONE.
     */
    public void renderCurrChannelAdditionalFuncHints(TVChannel currChannel) {
        if (currChannel.isLiveRewind() && (TVChannelInfoState.ViewState.NORMAL.equals(tvChannelInfoPresenter.getChannelInfoState().getViewState()) ||
                TVChannelInfoState.ViewState.TRACK_SELECTION.equals(tvChannelInfoPresenter.getChannelInfoState().getViewState()))) {
            smartCatchupHint.setVisibility(VISIBLE);
            smartRewindHint.setVisibility(VISIBLE);
            catchupHint.setVisibility(VISIBLE);
        } else {
            smartCatchupHint.setVisibility(GONE);
            smartRewindHint.setVisibility(GONE);
            catchupHint.setVisibility(GONE);
        }
    }

    /**
     * The language hint needs two things: a NORMAL or TRACK_SELECTION state, and tracks already
     * received with at least one audio or subtitle track by the presenter's counts. For example, 0
     * audio and 2 subtitle tracks in NORMAL make it visible, but the same counts before
     * isTracksReceived is set leave it GONE.
     */
    public void renderLanguageVisibility() {
        boolean isSubAndAudioEnable = false;
        if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.NORMAL
                || tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.TRACK_SELECTION) {
            isSubAndAudioEnable = true;
        }

        boolean isAudioOrTextExists = false;
        if (isTracksReceived && (tvChannelInfoPresenter.getAudioTracksCount() > 0 || tvChannelInfoPresenter.getSubtitleTracksCount() > 0)) {
            isAudioOrTextExists = true;
        }
        languageHint.setVisibility((isAudioOrTextExists && isSubAndAudioEnable) ? VISIBLE : GONE);

        additionalHints.setVisibility(isSubAndAudioEnable ? VISIBLE : GONE);
    }

    /**
     * Sets the name, number and logo for a channel.
     */
    private void renderCurrChannel(TVChannel currChannel) {
        channelNameTv.setText(currChannel.getName());

        // The number is shown only for the Default order type. Otherwise five spaces keep the text
        // view's width.
        if (currChannel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(currChannel.getChannelNumber()));
        } else {
            channelNumberTv.setText("     ");
        }

        if (additionalHints != null) {
            renderCurrChannelAdditionalFuncHints(currChannel);
        }

        // With no logo URL the icon becomes INVISIBLE, which keeps its space, and it is cleared so
        // the previous channel's logo cannot remain.
        if (currChannel.getBigLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext())
                    .load(currChannel.getBigLogoUrl())
                    .into(icon);
        } else {
            icon.setVisibility(INVISIBLE);
            icon.setImageDrawable(null);
        }
    }

    /**
     * Fills the header from an EPG programme. In TRACK_SELECTION it only makes the progress row
     * visible and leaves the texts as they were.
     */
    private void renderLiveProgrammeViews(TVChannelInfoModel tvChannelInfoModel, @NonNull Programme programmeNow) {
        Log.d("renderCurr", " currProgrammeTv " + programmeNow);

        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.TRACK_SELECTION) {
            progressLayout.setVisibility(VISIBLE);
        } else {
            currProgrammeTv.setText(programmeNow.getTitle() != null ? programmeNow.getTitle() : noneName);

            Date startDate = new Date(programmeNow.getStart().getTime());
            Date endDate = new Date(programmeNow.getStop().getTime());

            currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), startDate));
            currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), endDate));

            if (!tvChannelInfoModel.getChannel().isLiveRewind() && !tvChannelInfoModel.isCatchUpExists() && !tvChannelInfoModel.isFakeList()) {
            }
            progressLayout.setVisibility(VISIBLE);

            // Progress is kept in milliseconds. A programme from 20:00 to 21:00 viewed at 20:15
            // gives a max of 3,600,000 and a progress of 900,000, which is 25%. The int casts hold
            // for spans under about 24.8 days, and ProgressBar clamps values outside 0..max.
            long maxValue = (endDate.getTime() - startDate.getTime());
            long currentValue = System.currentTimeMillis() - startDate.getTime();
            Log.d("Offset", " renderSelectedProgrammeViews " + programmeNow + " elapsed " + currentValue + " len " + maxValue);

            // The max is reset only when it changes, so unchanged frames skip the call.
            if (progressBar.getMax() != maxValue) {
                progressBar.setMax((int) maxValue);
            }

            progressBar.setProgress((int) currentValue);

            // Outside NORMAL the time bubble is placed at the elapsed position once, while it is
            // not already visible, with offset 0. It then shows either the clock time or, in smart
            // catch-up, the formatted position. NORMAL hides it with INVISIBLE so the layout does
            // not shift.
            if (((tvChannelInfoModel.getViewState() != TVChannelInfoState.ViewState.NORMAL)) && (currentRewindHintContainer.getVisibility() != VISIBLE)) {
                renderRewindHint(true, 0, currentValue, maxValue);
            } else if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.NORMAL) {
                currentRewindHintContainer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Focus goes to the subtitle button when it is visible and to the audio button otherwise. This
     * happens on both show and hide, and the background drawable is swapped to match.
     */
    public void configureTrackListVisibility(boolean isVisible) {
        tracksLists.setVisibility(isVisible ? VISIBLE : GONE);

        if (subtitleTrackBtn.getVisibility() == VISIBLE) {
            subtitleTrackBtn.requestFocus();
        } else {
            audioTrackBtn.requestFocus();
        }

        if (isVisible) {
            infoBg.setBackground(getContext().getResources().getDrawable(R.drawable.stb_tv_channel_info_bg_active_subs));
        } else {
            infoBg.setBackground(getContext().getResources().getDrawable(R.drawable.stb_tv_channel_info_bg));
        }
    }

    public boolean isLanguageHintVisible() {
        return languageHint.getVisibility() == VISIBLE;
    }

    /**
     * Fills the header from a catch-up entry, whose begin and end are epoch milliseconds.
     * TRACK_SELECTION hides the progress row here, while the live variant shows it.
     */
    private void renderCatchUpProgrammeViews(TVChannelInfoModel tvChannelInfoModel, @NonNull CatchupHelper catchupHelper) {
        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.TRACK_SELECTION) {
            progressLayout.setVisibility(INVISIBLE);
        } else {
            currProgrammeTv.setText(catchupHelper.getTitle() != null ? catchupHelper.getTitle() : noneName);

            Date startDate = new Date(catchupHelper.getBegin());
            Date endDate = new Date(catchupHelper.getEnd());

            // The row is hidden only when the channel has no live rewind, there are no catch-ups
            // and the list is fake. Any one of the three conditions shows it.
            progressLayout.setVisibility((tvChannelInfoModel.getChannel().isLiveRewind() || tvChannelInfoModel.isCatchUpExists() ||
                    !tvChannelInfoModel.isFakeList()) ? VISIBLE : INVISIBLE);

            // Only the max is set here, with the position starting at 0. The real progress arrives
            // later through renderOffset.
            long maxValue = (endDate.getTime() - startDate.getTime());
            long currentValue = 0;
            Log.d("Offset", " renderSelectedProgrammeViews " + catchupHelper + " elapsed " + currentValue + " len " + maxValue);

            if (progressBar.getMax() != maxValue) {
                progressBar.setMax((int) maxValue);
            }

            // With currentValue 0 the bubble is centred on the bar's left edge, at
            // progressBar.getX() minus half the bubble's width.
            if (((tvChannelInfoModel.getViewState() != TVChannelInfoState.ViewState.NORMAL)) && (currentRewindHintContainer.getVisibility() != VISIBLE)) {
                renderRewindHint(true, 0, currentValue, maxValue);
            }
        }
    }

    /**
     * In TRACK_SELECTION it shows the list area and picks a container by the language sub-state:
     * none, audio or subtitles. It also re-shows the next-programme row that
     * renderNextProgrammeViews hid, using the same three-way condition. Any other state hides the
     * lists and every container.
     */
    public void renderTrackLists(TVChannelInfoModel tvChannelInfoModel) {
        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.TRACK_SELECTION) {
            configureTrackListVisibility(true);
            switch (tvChannelInfoModel.getLanguageSelectionState()) {
                case SELECTION_STATE: {
                    hideTrackContainers();
                }
                break;
                case AUDIO_SELECTION: {
                    showAudioContainer();
                }
                break;
                case SUBTITLE_SELECTION: {
                    showSubtitleContainer();
                }
                break;
            }

            tvLayoutNext.setVisibility((tvChannelInfoModel.getChannel().isLiveRewind() || tvChannelInfoModel.isCatchUpExists() || !tvChannelInfoModel.isFakeList()) ? VISIBLE : INVISIBLE);
        } else {
            configureTrackListVisibility(false);
            hideTrackContainers();
        }
    }

    @Override
    public void hideTrackContainers() {
        audioContainer.setVisibility(GONE);
        subtitleContainer.setVisibility(GONE);
        noItemsContainer.setVisibility(GONE);
    }

    @Override
    public boolean isSubOrAudioContainerActive() {
        return audioContainer.getVisibility() == VISIBLE || subtitleContainer.getVisibility() == VISIBLE;
    }

    /**
     * In SMARTCARTCHUP the selected entry may be a catch-up or an EPG programme, and any other
     * type hides the progress row. A null selection leaves the views untouched. Every other state
     * uses the programme now on air.
     */
    private void renderSelectedProgrammeViews(TVChannelInfoModel tvChannelInfoModel) {
        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            ProgrammeType programmeType = tvChannelInfoModel.getSelectedProgramme();

            if (programmeType != null) {
                if (programmeType instanceof CatchupHelper) {
                    renderCatchUpProgrammeViews(tvChannelInfoModel, (CatchupHelper) programmeType);
                } else if (programmeType instanceof Programme) {
                    renderLiveProgrammeViews(tvChannelInfoModel, (Programme) programmeType);
                } else {
                    progressLayout.setVisibility(INVISIBLE);
                }
            }
        } else {
            Programme programmeNow = tvChannelInfoModel.getProgrammeNow();

            if (programmeNow != null) {
                renderLiveProgrammeViews(tvChannelInfoModel, programmeNow);
            } else {
                progressLayout.setVisibility(INVISIBLE);
            }
        }
    }

    private void renderNextProgrammeViews(TVChannelInfoModel tvChannelInfoModel) {
        // The next programme appears only in NORMAL and only when one exists. Its title falls back
        // to the "none" string.
        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.NORMAL && tvChannelInfoModel.getProgrammeNext() != null) {
            Programme programmeNext = tvChannelInfoModel.getProgrammeNext();
            tvLayoutNext.setVisibility((tvChannelInfoModel.getChannel().isLiveRewind() || tvChannelInfoModel.isCatchUpExists() || !tvChannelInfoModel.isFakeList()) ? VISIBLE : INVISIBLE);
            programmeNextTv.setText(programmeNext.getTitle() != null ? programmeNext.getTitle() : noneName);
            timeNextTv.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), programmeNext));
        } else {
            tvLayoutNext.setVisibility(INVISIBLE);
        }
    }

    /**
     * TRACK_SELECTION hides both strips. With catch-ups, the scrollable list appears outside
     * NORMAL. Without them, the three fixed items appear instead, and each one is hidden when its
     * programme is null. Both non-track branches refresh the adapter's list.
     */
    private void renderDLR(TVChannelInfoModel tvChannelInfoModel) {
        TVChannelInfoState.ViewState viewState = tvChannelInfoModel.getViewState();
        if (viewState == TVChannelInfoState.ViewState.TRACK_SELECTION) {
            programmesListDLRLayout.setVisibility(GONE);
            rewindEpgProgrammesView.setVisibility(GONE);
        } else if (tvChannelInfoModel.isCatchUpExists()) {
            programmesListDLRLayout.setVisibility(viewState == TVChannelInfoState.ViewState.NORMAL ? GONE : VISIBLE);
            rewindEpgProgrammesView.setVisibility(GONE);
            tvChannelInfoDLRAdapter.refreshProgrammeTypeList();
        } else {
            rewindEpgProgrammesView.setVisibility(viewState == TVChannelInfoState.ViewState.NORMAL ? GONE : VISIBLE);
            programmesListDLRLayout.setVisibility(GONE);
            renderRewindItemProgrammeTextView(rewindEpgItemNow, tvChannelInfoModel.getProgrammeNow());
            renderRewindItemProgrammeTextView(rewindEpgItemNext, tvChannelInfoModel.getProgrammeNext());
            renderRewindItemProgrammeTextView(rewindEpgItemSecond, tvChannelInfoModel.getProgrammeSecond());
            tvChannelInfoDLRAdapter.refreshProgrammeTypeList();
        }
    }

    private void renderRewindItemProgrammeTextView(TVChannelInfoDLRItem programmeTextView, Programme programme) {
        if (programme != null) {
            programmeTextView.setProgrammeType(getContext(), programme);
            programmeTextView.setVisibility(VISIBLE);
        } else {
            programmeTextView.setVisibility(GONE);
        }
    }

    /**
     * In SPEED_MODE it forces the panel up, cancelling a pending hide, and shows the speed text.
     * Otherwise it clears the text and, if the panel is visible, re-arms the long hide timer, so
     * each such render pushes the hide back by about 12 s.
     */
    private void renderSpeedMode(TVChannelInfoModel tvChannelInfoModel) {
        if (tvChannelInfoModel.getSpeedMode().equals(TVChannelInfoState.SpeedMode.SPEED_MODE)) {
            show();
            currentSpeedRewindValue.setVisibility(VISIBLE);
            currentSpeedRewindValue.setText(tvChannelInfoModel.getSpeedText());
        } else {
            currentSpeedRewindValue.setVisibility(INVISIBLE);
            currentSpeedRewindValue.setText("");
            if (getVisibility() == VISIBLE) {
                startChannelInfoAnimation(true);
            }
        }
    }

    /**
     * This only hides the live-rewind label. Showing it happens in renderOffset, and only when the
     * secondary progress is above 0.
     */
    private void renderDLRLabels(TVChannelInfoModel tvChannelInfoModel) {
        if (tvChannelInfoModel.getViewState() != TVChannelInfoState.ViewState.LIVEREWIND) {
            tvLiveRewindLabel.setVisibility(GONE);
        }

        if (tvChannelInfoModel.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            tvSmartCatchupLabel.setVisibility(VISIBLE);
        } else {
            tvSmartCatchupLabel.setVisibility(GONE);
        }
    }

    /**
     * The text is chosen in this order: the seek position as a programme time in the presenter's
     * SMARTCARTCHUP state, then a positive offset as a rewind offset, and otherwise the current
     * clock time.
     */
    public void renderRewindHint(boolean isVisible, long offset, float seekProgressValueCurr, float maxValue) {
        if (isVisible) {
            String time = (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) ? DateFormatUtils.formProgrammeTimeString((long) seekProgressValueCurr) :
                    (offset > 0 ? DateFormatUtils.formRewindOffsetTimeString(offset) : DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), new Date()));

            currentRewindHint.setText(time);

            // The bubble's x equals the bar's left edge plus the position's fraction of the bar's
            // width, minus half the bubble's width so that it is centred. With a bar at x 100 and
            // 800 wide, a position of 900,000 of 3,600,000 gives 300, and an 80-wide bubble lands
            // at 220.
            float x = progressBar.getX() + (seekProgressValueCurr / maxValue) * progressBar.getWidth();
            currentRewindHintContainer.setX(x - currentRewindHintContainer.getWidth() / 2);
            currentRewindHintContainer.setVisibility(VISIBLE);

            Log.d("progbug", " setX " + (x - currentRewindHintContainer.getWidth() / 2));
        } else {
            currentRewindHintContainer.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void renderOffset(TVChannelInfoState.OffsetData offsetData) {
        progressBar.setSecondaryProgress((int) offsetData.getProgressSecondaryValue());

        if (progressBar.getMax() != (int) offsetData.getMaxValue()) {
            progressBar.setMax((int) offsetData.getMaxValue());
        }

        progressBar.setProgress((int) offsetData.getProgressValue());


        // Each state moves the bubble differently. NORMAL uses the progress value. LIVEREWIND uses
        // the rewind progress and shows the label while the secondary progress is above 0.
        // SMARTCARTCHUP also rewrites the start and stop labels as elapsed and full time. The
        // bubble is scaled by the full value, not by the bar's max. TRACK_SELECTION has no case,
        // so only the bar changes.
        switch (tvChannelInfoPresenter.getViewState()) {
            case NORMAL: {
                renderRewindHint(offsetData.isHintVisibility(), offsetData.getRewindOffset(), offsetData.getProgressValue(), offsetData.getFullValue());
            }
            break;
            case LIVEREWIND: {
                tvLiveRewindLabel.setVisibility(offsetData.getProgressSecondaryValue() > 0 ? VISIBLE : GONE);
                renderRewindHint(offsetData.isHintVisibility(), offsetData.getRewindOffset(), offsetData.getRewindProgress(), offsetData.getFullValue());
            }
            break;
            case SMARTCARTCHUP: {
                tvSmartCatchupLabel.setVisibility(VISIBLE);
                renderRewindHint(offsetData.isHintVisibility(), offsetData.getRewindOffset(), offsetData.getProgressValue(), offsetData.getFullValue());
                currProgrammeStartTv.setText(DateFormatUtils.formProgrammeTimeString(offsetData.getProgressValue()));
                currProgrammeStopTv.setText(DateFormatUtils.formProgrammeTimeString(offsetData.getFullValue()));
            }
            break;
        }
    }

    @Override
    public void renderSelection(TVChannelInfoModel tvChannelInfoModel, int selectedIndex) {
        renderSelectedProgrammeViews(tvChannelInfoModel);

        if (selectedIndex >= 0 && selectedIndex < tvChannelInfoDLRAdapter.getItemCount()) {
            tvChannelInfoDLRAdapter.notifyItemChanged(selectedIndex);
        }

        if (tvChannelInfoModel.getSelectedProgrammeIndex() >= 0 && tvChannelInfoModel.getSelectedProgrammeIndex() < tvChannelInfoDLRAdapter.getItemCount()) {
            tvChannelInfoDLRAdapter.notifyItemChanged(tvChannelInfoModel.getSelectedProgrammeIndex());
            ProgrammeType programmeType = tvChannelInfoModel.getSelectedProgramme();

            // Selecting an EPG programme smooth-scrolls to the end of the list. A catch-up entry
            // jumps straight to its own index.
            if (programmeType instanceof Programme) {
                programmesListDLRLayout.smoothScrollToPosition(tvChannelInfoDLRAdapter.getItemCount() - 1);
            } else {
                programmesListDLRLayout.scrollToPosition(tvChannelInfoModel.getSelectedProgrammeIndex());
            }
        }
    }

    /**
     * The translation is reset because a finished hide slide leaves the panel moved down by
     * displayHeight.
     */
    public void makeInfoVisible() {
        Log.d("anim", "makeInfoVisible ");
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    /**
     * Removes a hide that is posted but has not run yet. A slide that has already started is
     * stopped only by cancelTvChannelInfoHideAnimation.
     */
    public void show() {
        Log.d("anim", "show ");
        removeCallbacks(mAnimateYRunnable);
        makeInfoVisible();
    }

    /**
     * Cancels both stages of hiding: the posted runnable and any animator it started. It then
     * drops the animator reference.
     */
    public void cancelTvChannelInfoHideAnimation() {
        Log.d("anim", "cancelTvChannelInfoHideAnimation ");
        removeCallbacks(mAnimateYRunnable);
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.cancel();
            viewPropertyAnimator = null;
        }
    }

    @Override
    public void startChannelInfoAnimation(boolean isLonger) {
        if (getVisibility() != VISIBLE && tvChannelInfoPresenter != null) {
            programmesListDLRLayout.scrollToPosition(tvChannelInfoPresenter.getChannelInfoState().getSelectedProgrammeIndex());
        }
        show();

        if (isLonger) {
            Log.d("anim", "postDelayed ");
            postDelayed(mAnimateYRunnable, CHANNEL_INFO_ANIMATION_POST_START_DELAY);
        } else {
            Log.d("anim", "post ");
            post(mAnimateYRunnable);
        }
    }

    /**
     * Hides at once with GONE instead of sliding, and closes every track area. The translation is
     * reset by the next makeInfoVisible.
     */
    public void stopAnimationAndHide() {
        Log.d("anim", "stopAnimationAndHide ");
        removeCallbacks(mAnimateYRunnable);
        setVisibility(GONE);
        tracksLists.setVisibility(GONE);
        noItemsContainer.setVisibility(GONE);
        hideTrackContainers();
    }

    /**
     * Skipped entirely while the presenter reports the animation as frozen. The panel then stays
     * up until something re-arms the timer.
     */
    private final Runnable mAnimateYRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("anim", "run amination attempt");
            if (!tvChannelInfoPresenter.isAnimationFrozen()) {
                viewPropertyAnimator = animate()
                        .setDuration(CHANNEL_INFO_ANIMATION_DURATION)
                        .setStartDelay(CHANNEL_INFO_ANIMATION_START_DELAY)
                        .translationY(displayHeight)
                        .setListener(onAnimationTVChannelInfoHideListener);
            }
        }
    };

    /**
     * Holds the running slide so cancelTvChannelInfoHideAnimation can stop it.
     */
    private ViewPropertyAnimator viewPropertyAnimator;

    private final Animator.AnimatorListener onAnimationTVChannelInfoHideListener = new Animator.AnimatorListener() {

        // The freeze is checked again here because it may have begun during the start delay. If
        // so, the animation is cancelled and show snaps the panel back.
        @Override
        public void onAnimationStart(Animator animation) {
            if (tvChannelInfoPresenter.isAnimationFrozen()) {
                animation.cancel();
                show();
                Log.d("anim", "On start and frozen");
            }
            Log.d("anim", "On start");
        }

        // The panel ends INVISIBLE rather than GONE, so it keeps its layout space.
        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d("anim", "onAnimationEnd ");
            setVisibility(INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Log.d("anim", "On cancel");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Log.d("anim", "On repeat");
        }
    };

    @Override
    public void needRefreshSmartCatchUps() {
        TVChannel tvChannel = tvChannelInfoPresenter.getChannel();
        if (tvChannel != null && tvChannel.isLiveRewind()) {
            post(new Runnable() {
                @Override
                public void run() {
                    tvChannelInfoDLRAdapter.notifyDataSetChanged();
                }
            });
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvChannelInfoPresenter.onNewCatchUpsNeeded();
                }
            }, SMART_CATCHUPS_REFRESH_DELAY_MILLIS);
        }

    }

    @Override
    public void needRefreshEpgList() {
        tvChannelInfoPresenter.onNewEpgNeeded();
    }

    @Override
    public void requestFocusOnDLRButtonsPanel() {
        dlrButtonsPanel.requestFocus();
    }

    @Override
    public void refreshViewRunnable(final TVChannelInfoModel model) {
        post(new Runnable() {
            @Override
            public void run() {
                render(model);
            }
        });
    }

    /**
     * Puts the presenter into subtitle selection when the subtitle header is clicked.
     */
    private View.OnClickListener onSubtitleHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvChannelInfoPresenter.setSubtitlesTrackSelection();
        }
    };

    private View.OnClickListener onAudioHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvChannelInfoPresenter.setAudioTrackSelection();
        }
    };

    /**
     * Returns playback to the live broadcast. It is used for the TV key.
     */
    private void live() {
        tvChannelInfoPresenter.onLive();
    }

    @Override
    public void onStartVideo() {

    }

    @Override
    public void onPauseVideo() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onEnded() {
        if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            tvChannelInfoPresenter.selectNextProgramme();
        }
    }

    @Override
    public void onStopVideo() {

    }

    @Override
    public void onSwitch() {
        if (audioTrackAdapter != null && textTrackAdapter != null) {
            textTrackAdapter.clearData();
            audioTrackAdapter.clearData();
        }
        hideTrackContainers();
        isAudio = false;
        isTracksReceived = false;
    }

    @Override
    public void onError() {
        refreshTracksNoData();
    }

    @Override
    public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksHashMap) {
        tvChannelInfoPresenter.onTracksSet(tracksHashMap);
        audioTrackAdapter.refreshTrackList(tracksHashMap.get(TrackType.AUDIO));
        textTrackAdapter.refreshTrackList(tracksHashMap.get(TrackType.TEXT));
        configureTracksViewsBasicVisibility(
                tracksHashMap.get(TrackType.AUDIO).isEmpty(),
                tracksHashMap.get(TrackType.TEXT).isEmpty());

        if (noItemsContainer.getVisibility() == VISIBLE) {
            configureAfterTrackReceived(tracksHashMap);
        }

        isTracksReceived = true;
    }

    /**
     * The button visibility later serves as the "has tracks" test in showAudioContainer,
     * showSubtitleContainer and configureTrackListVisibility.
     */
    private void configureTracksViewsBasicVisibility(boolean audioEmpty, boolean subtitleEmpty) {
        audioTrackListView.setVisibility(audioEmpty ? GONE : VISIBLE);
        textTrackListView.setVisibility(subtitleEmpty ? GONE : VISIBLE);

        audioTrackBtn.setVisibility(audioEmpty ? GONE : VISIBLE);
        subtitleTrackBtn.setVisibility(subtitleEmpty ? GONE : VISIBLE);
    }

    /**
     * Uses the audio message only when the user asked for audio while waiting, and the subtitle
     * message otherwise.
     */
    private void refreshTracksNoData() {
        if (isAudio) {
            trackMessageNoItems.setText(noAudioMessage);
        } else {
            trackMessageNoItems.setText(noSubMessage);
        }
        isTracksReceived = true;
    }

    /**
     * Replaces the wait panel with the list the user asked for when that list has entries.
     * Otherwise it changes the message to say that none exist.
     */
    private void configureAfterTrackReceived(HashMap<TrackType, List<Track>> tracksHashMap) {
        if (isAudio) {
            if (!tracksHashMap.get(TrackType.AUDIO).isEmpty()) {
                noItemsContainer.setVisibility(GONE);
                audioContainer.setVisibility(VISIBLE);
            } else {
                trackMessageNoItems.setText(noAudioMessage);
            }
        } else {
            if (!tracksHashMap.get(TrackType.TEXT).isEmpty()) {
                noItemsContainer.setVisibility(GONE);
                subtitleContainer.setVisibility(VISIBLE);
            } else {
                trackMessageNoItems.setText(noSubMessage);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return liveRewindsButtonPressHandling(keyCode) ||
                super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false for every key when the channel has no live rewind. With no channel yet, the
     * keys are still handled.
     */
    public boolean liveRewindsButtonPressHandling(int keyCode) {
        boolean isHandled = false;

        if (tvChannelInfoPresenter.getChannel() == null || tvChannelInfoPresenter.getChannel().isLiveRewind()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TV: {
                    live();
                    isHandled = true;
                    break;
                }
                // In LIVEREWIND this always plays, and in SMARTCARTCHUP it toggles using isPaused.
                // In other states the key is consumed without action.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.LIVEREWIND) {
                        tvChannelInfoPresenter.pressedPlayBtn();
                    } else if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
                        if (tvChannelInfoPresenter.isPaused()) {
                            tvChannelInfoPresenter.pressedPlayBtn();
                        } else {
                            tvChannelInfoPresenter.pressedPauseBtn();
                        }
                    }
                    isHandled = true;
                    break;
                }
                // Play and pause are consumed even when they do nothing, so the key does not reach
                // other handlers.
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    if (tvChannelInfoPresenter.getViewState() != TVChannelInfoState.ViewState.NORMAL) {
                        tvChannelInfoPresenter.pressedPlayBtn();
                    }
                    isHandled = true;
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
                        tvChannelInfoPresenter.pressedPauseBtn();
                    }
                    isHandled = true;
                    break;
                }
                // From NORMAL, fast-forward first switches to the rewind state and focuses the
                // control panel, then passes the press on. For example, REWIND in NORMAL enters
                // that state and then rewinds.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.NORMAL) {
                        tvChannelInfoPresenter.setDLRState();
                        requestFocusOnDLRButtonsPanel();
                    }
                    tvChannelInfoPresenter.pressedForwardBtn();
                    isHandled = true;
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    if (tvChannelInfoPresenter.getViewState() == TVChannelInfoState.ViewState.NORMAL) {
                        tvChannelInfoPresenter.setDLRState();
                        requestFocusOnDLRButtonsPanel();
                    }
                    tvChannelInfoPresenter.pressedRewindBtn();
                    isHandled = true;
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    tvChannelInfoPresenter.selectNextProgramme();
                    isHandled = true;
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    tvChannelInfoPresenter.selectPrevProgramme();
                    isHandled = true;
                    break;
                }
            }
        }
        return isHandled;
    }

    /**
     * Pads a partly typed channel number to four characters with underscores. For example, "7"
     * becomes "7___" and "123" becomes "123_", while four or more digits are shown unchanged.
     */
    public void setNumber(String number) {
        if (number.length() == 0) {
            number = number + "____";
        } else if (number.length() == 1) {
            number = number + "___";
        } else if (number.length() == 2) {
            number = number + "__";
        } else if (number.length() == 3) {
            number = number + "_";
        }
        channelNumberTv.setText(number);
    }

    /**
     * Subtitles count as available when the subtitle button is visible, as set by
     * configureTracksViewsBasicVisibility. If tracks have arrived, it shows either the list with
     * focus or the no-subtitles panel. Before arrival it shows the wait message.
     */
    private void showSubtitleContainer() {
        audioContainer.setVisibility(GONE);
        tracksLists.setVisibility(GONE);
        noItemsContainer.setVisibility(GONE);
        if (isTracksReceived) {
            if (subtitleTrackBtn.getVisibility() == VISIBLE) {
                noItemsContainer.setVisibility(GONE);
                subtitleContainer.setVisibility(VISIBLE);
                subtitleContainer.requestFocus();
            } else {
                noItemsContainer.setVisibility(VISIBLE);
                trackCaptionNoItems.setText(noSubtitleCaption);
                trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(subtitleIcon, null, null, null);
                trackMessageNoItems.setText(noSubMessage);
            }
        } else {
            noItemsContainer.setVisibility(VISIBLE);
            trackCaptionNoItems.setText(noSubtitleCaption);
            trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(subtitleIcon, null, null, null);
            trackMessageNoItems.setText(waitMessage);
        }
    }

    /**
     * This mirrors the subtitle version, but while waiting it also sets isAudio. A later track
     * list or error then reports on audio rather than subtitles.
     */
    public void showAudioContainer() {
        subtitleContainer.setVisibility(GONE);
        tracksLists.setVisibility(GONE);
        noItemsContainer.setVisibility(GONE);
        if (isTracksReceived) {
            if (audioTrackBtn.getVisibility() == VISIBLE) {
                noItemsContainer.setVisibility(GONE);
                audioContainer.setVisibility(VISIBLE);
                audioContainer.requestFocus();
            } else {
                noItemsContainer.setVisibility(VISIBLE);
                trackCaptionNoItems.setText(noAudioCaption);
                trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(audioIcon, null, null, null);
                trackMessageNoItems.setText(noAudioMessage);
            }
        } else {
            noItemsContainer.setVisibility(VISIBLE);
            trackCaptionNoItems.setText(noAudioCaption);
            trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(audioIcon, null, null, null);
            isAudio = true;
            trackMessageNoItems.setText(waitMessage);
        }
    }

    /**
     * 60,000 milliseconds, which is one minute.
     */
    public static final int JUMP_PERIOD_TO_CATCHUP = 1000 * 60;
    public static final int HORISONTAL_CATCHUPS_SPACING = 1;
    /**
     * 720,000 milliseconds (12 minutes), the delay before needRefreshSmartCatchUps asks for new
     * catch-ups.
     */
    public static final int SMART_CATCHUPS_REFRESH_DELAY_MILLIS = 1000 * 60 * 12;
}
