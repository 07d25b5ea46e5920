/*
 * Renders a set-top box channel info overlay: the channel's name, number and logo, the current and
 * next programme with a progress bar, and three display modes held in the state field. The modes
 * are plain live viewing, live rewind (a secondary progress marker with an offset hint) and smart
 * catchup (a horizontal strip of recent catchup items with transport buttons). The player drives
 * the view through the offset, next-programme, end and speed-mode callbacks. Every user action is
 * handed to the RewindControlListener when one is set. Callers set the channel first, which clears
 * the programme list and enters SIMPLE, then supply programmes and catchups; setSmartCatchUps
 * appends up to two entries from the programme list after the catchups.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.PlayerManagable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as a player observer as well as a view: the player reports offset changes, programme
 * boundaries and playback end here, and the view converts them into progress bar values and mode
 * changes.
 */
public class TVChannelInfoOld extends RelativeLayout implements TordanorVideo.RealOffsetObserver, TordanorVideo.VideoListener,
        PlayerManagable.SpeedModeChangingListener {

    public static final int HORISONTAL_CATCHUPS_SPACING = 1;
    /**
     * 180 * 1000 * 4 = 720,000 ms; needRefreshSmartCatchUps waits this long before asking the
     * listener for a fresh catchup list.
     */
    public static final int SMART_CATCHUPS_REFRESH_DELAY_MILLIS = 180 * 1000 * 4; // 12 min;

    /**
     * setSmartCatchUps keeps at most this many catchups, the ones with the latest start times.
     */
    public static final int NEED_CATHUPS_COUNT = 12;
    /**
     * In ms. moveToBeginProgramsOrSmartCatchUps jumps to the programme start only when the
     * secondary progress exceeds this value or playback counts as live; otherwise it opens the
     * catchup strip.
     */
    public static final int JUMP_PERIOD_TO_CATCHUP = 60 * 1000;


    private String noneName;

    private TextView channelNameTv;
    private TextView channelNumberTv;
    private TextView currProgrammeStartTv, currProgrammeStopTv, currCatchupPositionTV, currCatchupLengthTV;
    private TextView currProgrammeTv;
    private TextView descriptionCurrProgrammeNameTv;
    private ImageView icon;


    private View tvLayoutNext;
    private View tvLayoutSmartCatchUp;
    private View tvLiveRewindButtonsLayoutRow;
    private TextView programme1Tv, time1Tv;
    private TextView programme2Tv;
    private TextView descriptionTv;
    private ProgressBar progressBar;

    private LinearLayout progressLayout;
    private TextView smartCatchupHint;
    private TextView currCatchUpNameTV;

    /**
     * The programme shown as current; setCurrProgramme sets it, and setChannel resets it to null.
     */
    private Programme programmeNow;

    private View tvInfoButtonsLayoutRow;
    private View smartCatchUpButton;
    private TextView smartCatchUpFromRewindBlockButton;

    /**
     * The display mode. changeChannelInfoState writes it only after the new layout has been
     * applied, so each case can still compare against the previous mode.
     */
    private ChannelStateInfo state = ChannelStateInfo.SIMPLE;

    private View tvLiveRewindActiveLabel;
    private View tvSmartCatchupActiveLabel;

    private View liveRewindButton;
    private View showDescriptionButton;
    private LinearLayout descriptionLayout;
    private TVChannelInfoCatchUpEpgAdapterOld smartCatchUpAdapter;
    private HorizontalGridView tvBottomLayoutSmartCatchupEpg;

    /**
     * True when the live-rewind position is treated as real time. Entering LIVEREWIND sets it to
     * true, and onRealOffsetChanged updates it on each offset report while in that mode.
     */
    private boolean isDLRProgressCoincidesWithRealTime;

    private TextView currentRewindHint;
    private View currentRewindHintContainer;
    private Drawable simpleProgressBg;
    private Drawable smartCatchUpProgressBg;

    private boolean isPaused;

    @Nullable
    private RewindControlListener rewindControlListener;
    /**
     * The catchups shown in the strip, sorted by start time and cut to NEED_CATHUPS_COUNT. The
     * appended live programmes are not included, so its size equals the number of catchup items at
     * the front of the adapter.
     */
    private List<ProgrammeType> smartCatchUpsList = new ArrayList<>();
    @Nullable
    private List<Programme> decorateFakeProgrammeList;
    @Nullable
    private TVChannel channel;
    /**
     * The programme after the current one. SIMPLE and LIVEREWIND show the next-programme row only
     * while this is non-null.
     */
    private Programme programmeNext;
    private TextView currentSpeedRewindValue;
    private View dlrPlayBtn;

    public TVChannelInfoOld(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfoOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfoOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }




    /**
     * Inflates the layout, finds the child views and wires every listener. Each button hands its
     * action to one of the private helpers below, and those helpers call the
     * RewindControlListener.
     */
    @SuppressLint("RestrictedApi")
    private void initComponent() {

        noneName = getContext().getString(R.string.none_elastic_resource);
        LayoutInflater.from(getContext()).inflate(R.layout.stb_tv_channel_info_layout, this);
        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        tvLayoutNext = findViewById(R.id.tv_channel_info_layout_next);

        tvLayoutSmartCatchUp = findViewById(R.id.tv_channel_info_dlr_panel_layout);

        tvLiveRewindActiveLabel = findViewById(R.id.tv_channel_info_liverewind_label);
        tvSmartCatchupActiveLabel = findViewById(R.id.tv_channel_info_smart_catchup_label);

        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);
        programme1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_name1);
        time1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_time1);
        progressLayout = (LinearLayout) findViewById(R.id.tv_channel_info_progress_layout);
        descriptionLayout.setVisibility(VISIBLE);

        tvBottomLayoutSmartCatchupEpg = (HorizontalGridView) findViewById(R.id.tv_channel_info_dlr_programme_list_layout);
        // Leanback keeps the selected catchup aligned at 35% of the strip's width instead of
        // centring it.
        tvBottomLayoutSmartCatchupEpg.setWindowAlignmentOffsetPercent(35f);
        smartCatchUpAdapter = new TVChannelInfoCatchUpEpgAdapterOld();
        simpleProgressBg = getResources().getDrawable(R.drawable.stb_tv_channel_info_progress_drawable);
        smartCatchUpProgressBg = getResources().getDrawable(R.drawable.stb_tv_channel_info_progress_drawable_smart_catchup);
        tvBottomLayoutSmartCatchupEpg.setAdapter(smartCatchUpAdapter);
        tvBottomLayoutSmartCatchupEpg.setHorizontalSpacing(HORISONTAL_CATCHUPS_SPACING);
        smartCatchUpAdapter.setProgrammeTypeChoseListener(new TVChannelInfoCatchUpEpgAdapterOld.ProgrammeTypeChoseListener() {
            @Override
            public void onProgrammeTypeChoose(@Nullable ProgrammeType programmeType) {
                // Choices are ignored while no listener is set. A CatchupHelper entry is played
                // and its name shown. Any other entry, such as the live programmes appended after
                // the catchups, returns the view to SIMPLE, which also restores live playback.
                if (rewindControlListener != null) {
                    if (programmeType instanceof CatchupHelper) {
                        currCatchUpNameTV.setText(((CatchupHelper) programmeType).getName());
                        rewindControlListener.onSmartCatchUpPlay((CatchupHelper) programmeType);
                    } else {
                        changeChannelInfoState(ChannelStateInfo.SIMPLE);
                    }
                }
            }
        });
        tvBottomLayoutSmartCatchupEpg.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Passes the focused position and its item view to the adapter so it can mark the
                // selection.
                smartCatchUpAdapter.changeSelected(position, child.itemView);
            }

            @Override
            public void onChildViewHolderSelectedAndPositioned(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelectedAndPositioned(parent, child, position, subposition);
            }
        });

        smartCatchupHint = (TextView) findViewById(R.id.stb_tv_info_dlr_button_hint);
        // The rewind block's smart catchup button and the info row's smart catchup button share
        // this handler, so both follow the same state-dependent jump.
        OnClickListener moveToCatchUpModeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBeginProgramsOrSmartCatchUps();
            }
        };
        smartCatchUpFromRewindBlockButton.setOnClickListener(moveToCatchUpModeClickListener);
        smartCatchUpButton.setOnClickListener(moveToCatchUpModeClickListener);
        showDescriptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and INVISIBLE, not GONE, so the layout keeps its space
                // and the surrounding views do not shift.
                descriptionLayout.setVisibility(descriptionLayout.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
        });
        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);

        liveRewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChannelInfoState(ChannelStateInfo.LIVEREWIND);
                // Enters LIVEREWIND before notifying the listener. The listener receives only the
                // first programme, and it is not called when the list is null or empty.
                if (rewindControlListener != null && decorateFakeProgrammeList != null && !decorateFakeProgrammeList.isEmpty()) {
                    rewindControlListener.onRewindingControlEnable(decorateFakeProgrammeList.get(0));
                }
            }
        });
        dlrPlayBtn.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The action fires on key release. The press only updates the pressed look, so
                // holding the key starts playback once.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        v.setPressed(false);
                        playNormalSpeed();
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        v.setPressed(true);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        View previousCatchUp = findViewById(R.id.stb_tv_channel_info_previous_button);
        previousCatchUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPreviousProgramType();
            }
        });
        previousCatchUp.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_previous_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    // On losing focus, the panel stays selected when another ImageButton inside it
                    // holds focus. This keeps the highlight steady as focus moves between
                    // transport buttons.
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });
        View rewindCathUp = findViewById(R.id.stb_tv_channel_info_rewind_button);
        rewindCathUp.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Unlike play, rewind acts on ACTION_DOWN. Android repeats ACTION_DOWN while a key
                // is held, so holding OK sends repeated rewind steps, and the key-up only clears
                // the pressed look.
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    v.setPressed(false);
                    result = true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    rewindProgramType();
                    result = true;
                }
                return result;
            }
        });
        rewindCathUp.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_rewind_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });
        View pauseCathUp = findViewById(R.id.stb_tv_channel_info_pause_button);
        pauseCathUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseProgramType();
            }
        });
        pauseCathUp.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_pause_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });

        View playCathUp = findViewById(R.id.stb_tv_channel_info_play_button);
        playCathUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playProgramType();
            }
        });
        playCathUp.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_play_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });
        View fastForwardCatchUp = findViewById(R.id.stb_tv_channel_info_fast_forward_button);
        fastForwardCatchUp.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    v.setPressed(false);
                    result = true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    fastForwardProgramType();
                    result = true;
                }
                return result;
            }
        });
        fastForwardCatchUp.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_fast_forward_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });
        View nextProgram = findViewById(R.id.stb_tv_channel_info_next_button);
        nextProgram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextProgramType();
            }
        });
        nextProgram.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smartCatchupHint.setText(R.string.stb_tv_info_smart_catch_next_btn_text);
                    tvLayoutSmartCatchUp.setSelected(true);
                } else {
                    if (!isCatchUpButtonFocused()) {
                        tvLayoutSmartCatchUp.setSelected(false);
                    }
                }
            }
        });
        currentRewindHint = (TextView) findViewById(R.id.stb_tv_info_current_rewind_offset_hint);
        currentRewindHintContainer = findViewById(R.id.stb_tv_info_current_rewind_offset_container);
        currentSpeedRewindValue = (TextView) findViewById(R.id.tv_channel_info_catchup_rewind_speed);
    }

    /**
     * Checks only the panel's direct focused child, so a focused button nested deeper in the panel
     * counts only if that direct child is itself an ImageButton.
     */
    private boolean isCatchUpButtonFocused(){
        return ((ViewGroup) tvLayoutSmartCatchUp).getFocusedChild() instanceof ImageButton;
    }

    @SuppressLint("RestrictedApi")
    private void choseCatchUp(int pos) {
        // The adapter records the chosen position, and the strip scrolls so that item is on
        // screen.
        smartCatchUpAdapter.choseCatchups(pos);
        tvBottomLayoutSmartCatchupEpg.scrollToPosition(pos);
    }

    private void makeInfoVisible() {
        // Resets any vertical offset left on the view, so the overlay always reappears in its
        // resting place.
        setTranslationY(0);
        setVisibility(View.VISIBLE);
    }

    public void show() {
        // Focus is requested only when the overlay was hidden. Re-showing a visible overlay leaves
        // focus where it is.
        if (getVisibility() != View.VISIBLE) {
            makeInfoVisible();
            requestFocus();
        } else {
            makeInfoVisible();
        }
    }

    public boolean showChannelInfo() {
        show();
        return true;
    }

    public void setRewindControlListener(@Nullable RewindControlListener rewindControlListener) {
        this.rewindControlListener = rewindControlListener;
    }

    /**
     * Clears the previous channel's current programme, next programme and programme list, so stale
     * EPG data is not shown until setProgrammes is called again.
     */
    public void setChannel(@NonNull TVChannel channel) {
        this.channel = channel;
        programmeNext = null;
        programmeNow = null;
        if (decorateFakeProgrammeList != null) {
            decorateFakeProgrammeList.clear();
        }
        channelNameTv.setText(channel.getName());

        // The number is shown only for the default ordering; other orderings get blank padding so
        // the field keeps roughly its width.
        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        } else {
            channelNumberTv.setText("     ");
        }
        if (channel.getBigLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(channel.getBigLogoUrl()).into(icon);
        } else {
            icon.setVisibility(INVISIBLE);
            icon.setImageDrawable(null);
        }
        // Live rewind support decides all three rewind entry buttons. The live rewind button is
        // hidden as GONE and the two catchup buttons as INVISIBLE, which keeps their space.
        if (isFullRewindPossible()) {
            liveRewindButton.setVisibility(VISIBLE);
            smartCatchUpButton.setVisibility(VISIBLE);
            smartCatchUpFromRewindBlockButton.setVisibility(VISIBLE);
        } else {
            liveRewindButton.setVisibility(GONE);
            smartCatchUpButton.setVisibility(INVISIBLE);
            smartCatchUpFromRewindBlockButton.setVisibility(INVISIBLE);
        }


        // If the previous channel was in another mode, this also calls live(), so switching
        // channels leaves rewind or catchup playback.
        changeChannelInfoState(ChannelStateInfo.SIMPLE);
    }

    /**
     * Each case sets the visibility of the same group of views, so adding a view to one mode means
     * setting it in all three cases.
     */
    private void changeChannelInfoState(ChannelStateInfo stateInfo) {
        switch (stateInfo) {
            case SIMPLE:
                currProgrammeStartTv.setVisibility(VISIBLE);
                currProgrammeStopTv.setVisibility(VISIBLE);
                currCatchupPositionTV.setVisibility(GONE);
                currCatchupLengthTV.setVisibility(GONE);
                progressBar.setProgressDrawable(simpleProgressBg);
                tvLayoutNext.setVisibility(programmeNext != null ? VISIBLE : INVISIBLE);
                tvLayoutSmartCatchUp.setVisibility(INVISIBLE);
                tvInfoButtonsLayoutRow.setVisibility(GONE);
                tvLiveRewindButtonsLayoutRow.setVisibility(GONE);
                tvBottomLayoutSmartCatchupEpg.setVisibility(GONE);
                tvLiveRewindActiveLabel.setVisibility(GONE);
                tvSmartCatchupActiveLabel.setVisibility(GONE);
                currCatchUpNameTV.setVisibility(GONE);
                currProgrammeTv.setVisibility(VISIBLE);

                smartCatchUpAdapter.onLiveWasSelected();

                // Live is requested only when leaving another mode, so repeated SIMPLE requests do
                // not re-send onLive.
                if (!ChannelStateInfo.SIMPLE.equals(state)) {
                    live();
                }
                break;
            case LIVEREWIND:
                // Starts as live; the next onRealOffsetChanged call clears it if the rewind
                // position lags real time.
                isDLRProgressCoincidesWithRealTime = true;
                currProgrammeStartTv.setVisibility(VISIBLE);
                currProgrammeStopTv.setVisibility(VISIBLE);

                currCatchupPositionTV.setVisibility(GONE);
                currCatchupLengthTV.setVisibility(GONE);
                progressBar.setProgressDrawable(simpleProgressBg);
                tvLayoutNext.setVisibility(programmeNext != null ? VISIBLE : INVISIBLE);
                tvLayoutSmartCatchUp.setVisibility(INVISIBLE);
                tvInfoButtonsLayoutRow.setVisibility(GONE);
                tvLiveRewindButtonsLayoutRow.setVisibility(VISIBLE);
                tvBottomLayoutSmartCatchupEpg.setVisibility(GONE);
                tvLiveRewindActiveLabel.setVisibility(VISIBLE);
                tvSmartCatchupActiveLabel.setVisibility(GONE);
                currCatchUpNameTV.setVisibility(GONE);
                currProgrammeTv.setVisibility(VISIBLE);

                break;
            case SMARTCATCHUP:

                currProgrammeStartTv.setVisibility(GONE);
                currProgrammeStopTv.setVisibility(GONE);
                currCatchupPositionTV.setVisibility(VISIBLE);
                currCatchupLengthTV.setVisibility(VISIBLE);
                // Catchup playback uses its own progress drawable, while SIMPLE and LIVEREWIND
                // share the plain one.
                progressBar.setProgressDrawable(smartCatchUpProgressBg);
                tvLayoutNext.setVisibility(INVISIBLE);
                tvLayoutSmartCatchUp.setVisibility(VISIBLE);
                tvInfoButtonsLayoutRow.setVisibility(GONE);
                tvLiveRewindButtonsLayoutRow.setVisibility(GONE);
                tvBottomLayoutSmartCatchupEpg.setVisibility(VISIBLE);
                tvLiveRewindActiveLabel.setVisibility(GONE);
                tvSmartCatchupActiveLabel.setVisibility(VISIBLE);
                currCatchUpNameTV.setVisibility(VISIBLE);
                currProgrammeTv.setVisibility(GONE);
                break;
        }
        state = stateInfo;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the TV key is consumed, and only on live-rewind channels; every other key goes to
        // the default handling.
        return liveRewindsButtonPressHandling(keyCode) || super.onKeyUp(keyCode, event);
    }

    private boolean liveRewindsButtonPressHandling(int keyCode) {
        boolean result = false;
        if (isFullRewindPossible()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TV:
                    live();
                    result = true;
                    break;
            }
        }
        return result;
    }

    private boolean isFullRewindPossible() {
        return channel != null && channel.isLiveRewind();
    }

    /**
     * The SIMPLE case has no break. After the possible switch to LIVEREWIND, control always falls
     * into the LIVEREWIND branch, even when the switch did not happen. Example: with secondary
     * progress 45,000 and playback not at real time, the 60,000 limit is not passed, so the view
     * opens the catchup strip on the newest item, because the list is sorted by start time.
     */
    private void moveToBeginProgramsOrSmartCatchUps() {
        switch (state) {
            case SIMPLE:
                if (channel != null && channel.isLiveRewind() && decorateFakeProgrammeList != null && !decorateFakeProgrammeList.isEmpty()) {
                    changeChannelInfoState(ChannelStateInfo.LIVEREWIND);
                }
            case LIVEREWIND:
                if (progressBar.getSecondaryProgress() > JUMP_PERIOD_TO_CATCHUP || isDLRProgressCoincidesWithRealTime) {
                    if (rewindControlListener != null) {
                        rewindControlListener.onMoveToBeginProgram();
                    }
                } else {
                    if (smartCatchUpsList != null && smartCatchUpsList.size() > 0) {
                        changeChannelInfoState(ChannelStateInfo.SMARTCATCHUP);
                        choseCatchUp(smartCatchUpsList.size() - 1);
                    }
                }
                break;
        }
    }

    private void rewindChannel() {
        if (rewindControlListener != null) {
            rewindControlListener.onRewind();
        }
    }

    private void fastForwardChannel() {
        if (rewindControlListener != null) {
            rewindControlListener.onForward();
        }
    }

    private void playNormalSpeed() {
        if (rewindControlListener != null) {
            rewindControlListener.onPlay();
        }
    }

    private void live() {
        if (rewindControlListener != null) {
            rewindControlListener.onLive();
        }
    }

    private void moveToPreviousProgramType() {
        int pos = smartCatchUpAdapter.getLatestChosePosition();
        // Steps back one item but stops at 0, so "previous" on the first catchup selects it again.
        pos = pos > 0 ? pos - 1 : 0;
        choseCatchUp(pos);
    }

    private void rewindProgramType() {
        if (rewindControlListener != null) {
            rewindControlListener.onCatchUpRewind();
        }
    }

    private void pauseProgramType() {
        isPaused = true;
        if (rewindControlListener != null) {
            rewindControlListener.onCatchUpPause();
        }
    }

    private void playProgramType() {
        isPaused = false;
        if (rewindControlListener != null) {
            rewindControlListener.onCatchUpContinuePlay();
        }
    }

    private void moveToNextProgramType() {
        int pos = smartCatchUpAdapter.getLatestChosePosition();
        // Advances one item from the adapter's last chosen position; onEnded uses this to move to
        // the next catchup automatically.
        choseCatchUp(pos + 1);
    }

    private void fastForwardProgramType() {
        if (rewindControlListener != null) {
            rewindControlListener.onCatchUpFastForward();
        }
    }


    public ChannelStateInfo getChannelStateInfo() {
        return state;
    }


    public void setSimpleChannelStateInfo() {
        changeChannelInfoState(ChannelStateInfo.SIMPLE);
    }

    /**
     * Collections.sort reorders the caller's list in place. Example: 15 catchups become subList(3,
     * 15), the 12 with the latest starts. Up to two programmes from the programme list are then
     * appended after them to form the strip. If none was selected before and the adapter then
     * holds 14 items (12 + 2), the strip scrolls to 14 - 1 - 2 = 11, the newest catchup.
     */
    @SuppressLint("RestrictedApi")
    public void setSmartCatchUps(@Nullable List<? extends ProgrammeType> smartCatchUpsList) {
        if (smartCatchUpsList != null && !smartCatchUpsList.isEmpty()) {
            List<ProgrammeType> selectedProgrammesForShowing = new ArrayList<>();
            Collections.sort(smartCatchUpsList, new Comparator<ProgrammeType>() {
                @Override
                public int compare(ProgrammeType o1, ProgrammeType o2) {
                    return (int) (o1.getStartTime() - o2.getStartTime());
                }
            });
            int size = smartCatchUpsList.size();
            selectedProgrammesForShowing.addAll(size < (NEED_CATHUPS_COUNT) ? smartCatchUpsList : smartCatchUpsList.subList(size - (NEED_CATHUPS_COUNT), size));

            smartCatchUpButton.setVisibility(isFullRewindPossible() ? VISIBLE : INVISIBLE);
            // Shown only for a live-rewind channel. The list is known to be non-empty inside this
            // branch, so that part of the check always passes here.
            smartCatchUpFromRewindBlockButton.setVisibility((channel != null && channel.isLiveRewind() && !smartCatchUpsList.isEmpty()) ? VISIBLE : INVISIBLE);

            this.smartCatchUpsList.clear();
            this.smartCatchUpsList.addAll(selectedProgrammesForShowing);
            int savedPosition = smartCatchUpAdapter.getLatestSelectedPosition();
            int saveBlockPositionFactor = 0;
            if (decorateFakeProgrammeList != null) {
                for (int i = 0; i < decorateFakeProgrammeList.size(); i++) {
                    if (i < 2) {
                        selectedProgrammesForShowing.add(decorateFakeProgrammeList.get(i));
                        saveBlockPositionFactor++;
                    } else {
                        break;
                    }
                }
            }
            if (smartCatchUpAdapter != null) {
                smartCatchUpAdapter.setNewProgrammeType(selectedProgrammesForShowing);
            }
            if (smartCatchUpAdapter.getItemCount() > 0) {
                if (savedPosition != RecyclerView.NO_POSITION) {
                    // Keeps the earlier selection's distance from the end of the list, then moves
                    // one step further back. Example: 14 items with saved position 10 give 3 from
                    // the end, so 14 - 1 - 3 = 10, minus 1 = 9.
                    int savedPositionFromEnd =  smartCatchUpAdapter.getItemCount() - 1 - savedPosition;
                    int positionFromEnd = selectedProgrammesForShowing.size() - 1 - savedPositionFromEnd;
                    positionFromEnd = positionFromEnd - 1;//mustBeMoreOnOne
                    tvBottomLayoutSmartCatchupEpg.scrollToPosition( positionFromEnd);
                } else {
                    tvBottomLayoutSmartCatchupEpg.scrollToPosition(smartCatchUpAdapter.getItemCount() - 1 - saveBlockPositionFactor);
                }
            }
        } else {
            smartCatchUpAdapter.setNewProgrammeType(null);
            smartCatchUpButton.setVisibility(INVISIBLE);
            smartCatchUpFromRewindBlockButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * A null list keeps the previously stored programmes, while an empty list clears them. Either
     * way, the stored list is what drives the display.
     */
    public void setProgrammes(@Nullable List<Programme> programmeList, boolean withDescription) {
        boolean haveToShowLiveRewindButton;
        if (decorateFakeProgrammeList == null) {
            decorateFakeProgrammeList = new ArrayList<>();
        }

        if (programmeList != null) {
            decorateFakeProgrammeList.clear();
            decorateFakeProgrammeList.addAll(programmeList);
        }

        // With no EPG data, two placeholder slots are built: the current whole hour and the hour
        // after it. On a live-rewind channel, haveToShowLiveRewindButton is false, so the
        // placeholders show with a progress bar. Otherwise it is true, and the else branch hides
        // the programme info.
        if (decorateFakeProgrammeList.isEmpty()){
            haveToShowLiveRewindButton = !isFullRewindPossible();

            Programme p = new Programme();
            p.setStart(DateFormatUtils.roundToHourAsDate(System.currentTimeMillis()));
            p.setStop(DateFormatUtils.roundToNextHourAsDate(System.currentTimeMillis(), 1));
            p.setTitle(null);
            decorateFakeProgrammeList.add(0, p);

            p = new Programme();
            p.setStart(DateFormatUtils.roundToNextHourAsDate(System.currentTimeMillis(), 1));
            p.setStop(DateFormatUtils.roundToNextHourAsDate(System.currentTimeMillis(), 2));
            p.setTitle(null);
            decorateFakeProgrammeList.add(1, p);
        }else {
            haveToShowLiveRewindButton = false;
        }

        if (decorateFakeProgrammeList != null && !decorateFakeProgrammeList.isEmpty() && !haveToShowLiveRewindButton) {
            // UtilsCore picks the programme treated as current. If that programme is not in the
            // list, indexOf gives -1, and the entry at index 0 becomes the next programme.
            Programme pp = UtilsCore.getCurrentProgramme(decorateFakeProgrammeList);

            setCurrProgramme(pp);
            // In SMARTCATCHUP the live programme rows stay hidden, so only the data is refreshed.
            if (!ChannelStateInfo.SMARTCATCHUP.equals(state)) {
                changeVisibility(true, withDescription);
            }
            int cutProgrammeNum = decorateFakeProgrammeList.indexOf(pp);
            if (decorateFakeProgrammeList.size() > cutProgrammeNum + 1) {
                setNextProgramme(programme1Tv, time1Tv, decorateFakeProgrammeList.get(cutProgrammeNum + 1));
            } else {
                tvLayoutNext.setVisibility(INVISIBLE);
            }

            liveRewindButton.setVisibility((channel == null || !isFullRewindPossible()) ? GONE : VISIBLE);
        } else {
            liveRewindButton.setVisibility(GONE);
            setCurrProgramme(null);
            setNextProgramme(programme1Tv, time1Tv, null);
            changeVisibility(false, false);
        }
    }

    public void onCatchUpPositionChanged(long mils, long all) {
        // The max is set before the progress, because ProgressBar clamps progress to the current
        // max. A length longer than the old max would otherwise be cut off.
        progressBar.setMax((int) all);
        currCatchupPositionTV.setText(DateFormatUtils.formProgrammeTimeString(mils));
        currCatchupLengthTV.setText(DateFormatUtils.formProgrammeTimeString(all));
        progressBar.setProgress((int) mils);
    }

    /**
     * @param milsOffset current offset (mils) in video file
     * @param allLength  full lenght (mils, millis) of video file
     */
    @Override
    public void onRealOffsetChanged(long milsOffset, long allLength) {
        long pos = 0;
        // In catchup mode the offset counts back from the end of the file. Example: length
        // 3,600,000 with offset 600,000 gives position 3,000,000. Here the rewind hint is hidden.
        if (ChannelStateInfo.SMARTCATCHUP.equals(state)) {
            pos = allLength - milsOffset;
            onCatchUpPositionChanged(pos, allLength);
            currentRewindHintContainer.setVisibility(INVISIBLE);
        } else {
            if (decorateFakeProgrammeList != null && !decorateFakeProgrammeList.isEmpty()) {
                // Outside catchup mode the bar spans the first listed programme, and the progress
                // is real time elapsed since its start, whatever the player offset is.
                progressBar.setMax((int) (decorateFakeProgrammeList.get(0).getStopTime() - decorateFakeProgrammeList.get(0).getStartTime()));
                pos = System.currentTimeMillis() - decorateFakeProgrammeList.get(0).getStartTime();
                if (ChannelStateInfo.LIVEREWIND.equals(state)) {
                    float videoHorizontalCenter;
                    long cathUpOffset = 0;
                    // Example: with 1,200,000 ms elapsed, length 1,800,000 and offset 900,000,
                    // this gives 900,000. That is not within 30,000 of 1,200,000, so the secondary
                    // marker is set at 900,000, and cathUpOffset = 900,000 - (1,800,000 -
                    // 1,200,000) = 300,000 is shown as the hint.
                    float needRewindPosition = allLength - milsOffset;
                    // The button's label changes at one minute (60,000 ms): at or past that point
                    // it reads as a jump to the programme start, below it as opening smart
                    // catchup.
                    smartCatchUpFromRewindBlockButton.setText(needRewindPosition >= 60000 ? R.string.stb_tv_channel_info_rewind_to_begin : R.string.stb_tv_channel_info_smart_catchup);
                    // within half a minute of real time the rewind position counts as live
                    if (needRewindPosition + 30000 > pos) {
                        progressBar.setSecondaryProgress(0);
                        isDLRProgressCoincidesWithRealTime = true;
                    } else {
                        progressBar.setSecondaryProgress((int) (needRewindPosition));
                        isDLRProgressCoincidesWithRealTime = false;
                        cathUpOffset = milsOffset - (allLength - pos);
                    }
                    String text = cathUpOffset > 0 ? DateFormatUtils.formRewindOffsetTimeString(cathUpOffset) : DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), new Date());
                    currentRewindHint.setText(text);
                    // Centres the hint over the rewind point. Example: 900,000 / 1,800,000 places
                    // it at half the bar's width, shifted left by half the hint's width.
                    videoHorizontalCenter = progressBar.getX() + needRewindPosition / allLength * progressBar.getWidth();
                    currentRewindHintContainer.setX(videoHorizontalCenter - currentRewindHintContainer.getWidth() / 2);
                    currentRewindHintContainer.setVisibility(VISIBLE);
                } else {
                    progressBar.setSecondaryProgress(0);
                    currentRewindHintContainer.setVisibility(INVISIBLE);
                }
            }
            // This final step overrides the visibility chosen above, so the hint's visibility
            // depends only on whether the mode is LIVEREWIND, even when the programme list is
            // empty.
            currentRewindHintContainer.setVisibility(ChannelStateInfo.LIVEREWIND.equals(state) ? VISIBLE : INVISIBLE);
            progressBar.setProgress((int) pos);
        }
    }

    @Nullable
    @Override
    public ProgrammeTime onNextProgram(long currPos) {
        // Returns the programme covering currPos, or null. The player receives null when no
        // programme covers the position or when the list is null or empty.
        ProgrammeTime updatedProgramm = null;
        if (decorateFakeProgrammeList != null && !decorateFakeProgrammeList.isEmpty()) {
            Iterator<Programme> programmeIterator = decorateFakeProgrammeList.iterator();

            while (programmeIterator.hasNext()) {
                Programme programme = programmeIterator.next();
                // Ended programmes are removed through the iterator, because removing from the
                // list directly during the loop would throw ConcurrentModificationException. The
                // loop stops at the first programme that covers currPos, so later entries stay.
                if (programme.getStopTime() < currPos) {
                    programmeIterator.remove();
                }
                if (programme.getStartTime() <= currPos
                        && programme.getStopTime() >= currPos) {
                    updatedProgramm = programme;
                    break;
                }
            }

            // The redraw is posted to the view's UI thread queue, so this callback can arrive from
            // the player without touching views directly. The description panel is hidden each
            // time.
            post(new Runnable() {
                @Override
                public void run() {
                    setProgrammes(decorateFakeProgrammeList, false);

                }
            });

            needRefreshSmartCatchUps();
            return updatedProgramm;
        }
        // An empty or missing list asks the listener for fresh EPG data instead of refreshing
        // catchups.
        needRefreshEpgList();
        return updatedProgramm;
    }

    private void needRefreshSmartCatchUps() {
        // Does nothing on channels without live rewind or when no listener is set.
        if (channel != null && channel.isLiveRewind() && rewindControlListener != null) {
            // Refreshes the last two strip items, which are the appended live programmes, so their
            // display follows the programme change.
            smartCatchUpAdapter.notifyItemChanged(smartCatchUpAdapter.getItemCount() - 1);
            smartCatchUpAdapter.notifyItemChanged(smartCatchUpAdapter.getItemCount() - 1 - 1);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the delayed task runs, so a listener replaced during
                    // the 12-minute wait receives the request.
                    rewindControlListener.onNewCatchUpsNeeded();
                }
            }, SMART_CATCHUPS_REFRESH_DELAY_MILLIS);
        }
    }

    private void needRefreshEpgList() {
        if (rewindControlListener != null) {
            rewindControlListener.onNewEpgNeeded();
        }
    }

    @Override
    public void onGetOutFromStartRewindBound(long extraNeededTimeMils) {

    }

    private void changeVisibility(boolean visible, boolean showDescription) {
        // The start, stop and next rows use GONE, while the bar and title use INVISIBLE. The
        // description panel and its button follow showDescription separately from visible.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        currProgrammeStartTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        currProgrammeStopTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        currProgrammeTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tvLayoutNext.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        tvLayoutNext.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        descriptionLayout.setVisibility(showDescription ? View.VISIBLE : View.INVISIBLE);
        showDescriptionButton.setVisibility(showDescription ? View.VISIBLE : View.GONE);
    }

    /**
     * A null programme only clears the stored reference; the previous texts and progress stay on
     * screen.
     */
    private void setCurrProgramme(Programme programme) {
        programmeNow = programme;
        if (programme != null) {
            currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
            Date start = new Date(programme.getStart().getTime());
            Date stop = new Date(programme.getStop().getTime());

            currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), start));
            currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), stop));
            // Example: for a programme from 20:00 to 21:00 viewed at 20:15, the max is 3,600,000
            // and the progress 900,000. The values are cast to int, so the spans must fit in int
            // milliseconds.
            long len = stop.getTime() - start.getTime();
            long diff = System.currentTimeMillis() - start.getTime();
            progressBar.setMax((int) len);
            progressBar.setProgress((int) diff);
            progressBar.invalidate();

            // A null description or the literal "N/A" hides the description button, so placeholder
            // text is never offered.
            if (programmeNow != null && programmeNow.getDescription() != null && !programmeNow.getDescription().equals("N/A")) {
                showDescriptionButton.setVisibility(View.VISIBLE);
                descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
                descriptionCurrProgrammeNameTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
            } else {
                showDescriptionButton.setVisibility(View.GONE);
            }
        }
    }

    private void setNextProgramme(TextView programmeTv, TextView timeTv, Programme programme) {
        // A null programme is stored, but the row texts and the row's visibility are left as they
        // were.
        programmeNext = programme;
        if (programme != null) {
            if (!ChannelStateInfo.SMARTCATCHUP.equals(state)) {
                tvLayoutNext.setVisibility(View.VISIBLE);
            }
            programmeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
            timeTv.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), programme));
        }
    }


    /**
     * Pads with underscores to four characters, for example "7" becomes "7___". Strings of four or
     * more characters pass unchanged. A null argument throws.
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
        // When a catchup finishes, the strip advances to the following item; in other modes the
        // end is ignored.
        if (ChannelStateInfo.SMARTCATCHUP.equals(state)) {
            moveToNextProgramType();
        }
    }

    @Override
    public void onStopVideo() {

    }

    @Override
    public void onSwitch() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onTracksListReceived(HashMap<TrackType, List<Track>> map) {

    }

    @Override
    public void onSpeedModeChange(String showingLabel, int speedValue, boolean isSpeedMode) {
        // In speed mode the play button and the speed label appear, so the user can return to
        // normal speed with OK.
        if (isSpeedMode) {
            dlrPlayBtn.setVisibility(VISIBLE);
            currentSpeedRewindValue.setVisibility(VISIBLE);
            currentSpeedRewindValue.setText(showingLabel);
        } else {
            dlrPlayBtn.setVisibility(GONE);
            currentSpeedRewindValue.setVisibility(INVISIBLE);
            currentSpeedRewindValue.setText("");
        }
    }

    /**
     * The three display modes that changeChannelInfoState switches between.
     */
    enum ChannelStateInfo {
        SIMPLE, LIVEREWIND, SMARTCATCHUP
    }

    /**
     * Callbacks through which the overlay hands playback and data requests to its owner. Each call
     * site checks that a listener is set, so a view with no listener only updates its own display.
     */
    public interface RewindControlListener {
        void onRewind();

        void onForward();

        void onPlay();

        void onDLRStream(int speed);

        void onLive();

        void onMoveToBeginProgram();

        void onNewCatchUpsNeeded();

        void onNewEpgNeeded();

        void onRewindingControlEnable(ProgrammeTime programmeTime);

        void onSmartCatchUpPlay(CatchupHelper playName);

        void onCatchUpRewind();

        void onCatchUpPause();

        void onCatchUpContinuePlay();

        void onCatchUpFastForward();
    }

}
