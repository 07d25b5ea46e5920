/*
 * Builds a phone-sized touch overlay for TV playback from an inflated layout: control buttons for
 * the EPG, the channel grid and channel info, a compact channel name and number strip, and a
 * channel-number entry field. Callers push data through setChannel and setProgrammes, which fill
 * the info panel. setControlListeners registers outside click handlers, and performClick runs them
 * after its own tab switching. performClick keeps at most one selected button and one open panel
 * in selectedControlButton and visibleContent, and the overridden setVisibility clears both
 * whenever the whole control is shown or hidden. showAndHideTouchControl shows the control and
 * schedules it to hide after four seconds unless a tab click cancels that.
 */
package com.tordanor.android.stb16.ui.tv.touch_control;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.EditTextBack;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TVControlPhoneTouch extends FrameLayout implements TVControlTouch {

    private View controlMoveToEpg;
    /**
     * Filled by setControlListeners; the entries run in insertion order, after performClick has
     * toggled the EPG button's selection.
     */
    List<View.OnClickListener> controlMoveToEpgListeners;

    /**
     * Same view as enterChannelNumberBlock, which initChannelGridBlock aliases to it. It may be
     * null if the layout lacks it, and text operations apply only when it is a TextView.
     */
    public View controlEnterChannelNumberEdit;
    private View controlShowSpecifyChannelIfPossible;

    private View controlShowGreed;
    List<View.OnClickListener> controlShowGreedListeners;

    private View controlShowChannelInfo;
    List<View.OnClickListener> controlShowChannelInfoListeners;

    //channel info
    private ImageView channelIc;
    private TextView channelNameTv;
    private TextView channelNumberTv;
    private TextView currProgrammeStartTvCloneForLayouts;
    private TextView currProgrammeStartTv;
    private TextView currProgrammeStopTv;
    private TextView currProgrammeTv;
    private RecyclerView nextPrograms;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private TextView descriptionTv;
    private View postProgramText;
    private View programsHeader;
    private TVProgramsAdapter tvProgramsAdapter;
    /**
     * Number of programmes after the current one that go to the list adapter. With 0,
     * setProgrammes passes the whole list, current programme included, to the adapter.
     */
    private int programItemCount = 2;

    private View enterChannelNumberBlock;
    private View enterChannelNumberButton;

    //containers
    private View selectedControlButton;
    /**
     * Panel shown for the selected button. It is null when nothing is open, and also while EPG is
     * selected, because performClick gets no panel for that button.
     */
    private View visibleContent;

    private View channelGreedLayoutContent;
    private View channelInfoContent;
    private View simpleInfoBlock;
    private ViewGroup tvProgramsContainer;

    /**
     * Placeholder text from resources, shown for a missing title or description and handed to the
     * programme adapter.
     */
    private String noneName;
    private TextView simpleInfoChannelNumber;
    private TextView simpleInfoChannelName;

    public TVControlPhoneTouch(Context context) {
        super(context);
        initComponent();
    }

    public TVControlPhoneTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVControlPhoneTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        // Must be read before initChannelInfoBlock, which passes it to the programme adapter.
        noneName = getContext().getString(R.string.stb16_none_elastic_resourse);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view has to come first, because every findViewById below searches
        // the inflated children.
        inflater.inflate(R.layout.stb16_tv_touch_control_for_phone, this);
        initChannelInfoBlock();

        controlMoveToEpg = findViewById(R.id.tv_control_move_to_epg);
        controlMoveToEpg.setOnClickListener(onEpgControlBlockItem);

        initChannelGridBlock();

        simpleInfoBlock = findViewById(R.id.simple_info_block);
        simpleInfoChannelNumber = ((TextView) findViewById(R.id.tv_channel_simple_info_number));
        simpleInfoChannelName = ((TextView) findViewById(R.id.tv_channel_simple_info_name));
    }

    private void initChannelGridBlock() {
        controlShowGreed = findViewById(R.id.tv_control_show_tv_channels_btn);
        controlShowGreed.setOnClickListener(onShowTVChannelsControlBlockItem);

        channelGreedLayoutContent = findViewById(R.id.tv_channel_grid_layout_content);

        controlEnterChannelNumberEdit = findViewById(R.id.tv_control_channel_number_etv);
        // Both pairs of fields alias one view each: the entry block is the edit itself, and the
        // entry button is the specify-channel button. A visibility change through either name
        // affects the same widget.
        enterChannelNumberBlock = controlEnterChannelNumberEdit;
        controlShowSpecifyChannelIfPossible = findViewById(R.id.tv_control_channel_number_btn);
        enterChannelNumberButton = controlShowSpecifyChannelIfPossible;

        // Both hooks reset the field and bring back the button when the field loses focus or back
        // is pressed.
        if (controlEnterChannelNumberEdit != null) {
            controlEnterChannelNumberEdit.setOnFocusChangeListener(onControlEnterChannelNumberFocus);
            if (controlEnterChannelNumberEdit instanceof EditTextBack) {
                ((EditTextBack) controlEnterChannelNumberEdit).setOnBackPressed(onControlEnterChannelNumberBackPressed);
            }
        }
    }

    private void initChannelInfoBlock() {
        controlShowChannelInfo = findViewById(R.id.tv_control_show_channel_info_btn);
        channelInfoContent = findViewById(R.id.channel_info_content);
        controlShowChannelInfo.setOnClickListener(onShowInfoControlBlockItem);
        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        channelIc = (ImageView) findViewById(R.id.tv_channel_info_channel_ic);

        currProgrammeStartTvCloneForLayouts = (TextView) findViewById(R.id.tv_channel_info_progress_start_clone_for_layouts);
        // Seeds the clone label with the current time before any programme arrives;
        // setCurrProgramme later overwrites it with the programme's start time.
        currProgrammeStartTvCloneForLayouts.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), DateFormatUtils.getCurrentTime()));
        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);

        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);

        nextPrograms = (RecyclerView) findViewById(R.id.tv_touch_next_programs);
        nextPrograms.setLayoutManager(new LinearLayoutManager(getContext()));
        tvProgramsAdapter = new TVProgramsAdapter(noneName);
        nextPrograms.setAdapter(tvProgramsAdapter);
        nextPrograms.setHasFixedSize(true);
        programsHeader = findViewById(R.id.programs_header);
        progressLayout = (RelativeLayout) findViewById(R.id.tv_channel_info_progress_layout);

        descriptionTv = (TextView) findViewById(R.id.tv_channel_info_description_text);
        postProgramText = findViewById(R.id.post_programs_text);
    }

    @Override
    public void setControlListeners(View.OnClickListener moveToEpgOnClickListener, View.OnClickListener showChannelNumberOnClickListener,
                                    View.OnClickListener showGreedOnClickListener, TextView.OnEditorActionListener onEditorActionListener) {
        // Listeners accumulate, so calling this twice registers both and each runs on every click;
        // a null listener is skipped.
        if (controlMoveToEpg != null && moveToEpgOnClickListener != null) {
            if (controlMoveToEpgListeners == null) {
                controlMoveToEpgListeners = new ArrayList<>();
            }
            controlMoveToEpgListeners.add(moveToEpgOnClickListener);
        }

        if (controlShowSpecifyChannelIfPossible != null) {
            controlShowSpecifyChannelIfPossible.setOnClickListener(showChannelNumberOnClickListener);
        }

        if (controlShowGreed != null && showGreedOnClickListener != null) {
            if (controlShowGreedListeners == null) {
                controlShowGreedListeners = new ArrayList<>();
            }
            controlShowGreedListeners.add(showGreedOnClickListener);
        }

        // Unlike the list-based hooks, these two calls set the listener directly, so a null
        // argument removes any click handler. Both names point at one view, so this repeats the
        // call made a few lines above.
        if (enterChannelNumberButton != null) {
            enterChannelNumberButton.setOnClickListener(showChannelNumberOnClickListener);
        }

        if (controlEnterChannelNumberEdit != null && controlEnterChannelNumberEdit instanceof TextView) {
            ((TextView) controlEnterChannelNumberEdit).setOnEditorActionListener(onEditorActionListener);
        }
    }

    @Override
    public void setChannel(TVChannel channel) {
        channelNameTv.setText(channel.getName());
        simpleInfoChannelName.setText(channel.getName());

        // The number is shown only for the default ordering; under any other OrderType both number
        // labels are blanked.
        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
            simpleInfoChannelNumber.setText(String.valueOf(channel.getChannelNumber()));
        } else {
            channelNumberTv.setText("");
            simpleInfoChannelNumber.setText("");
        }

        if (channelIc != null) {
            // Picasso loads the small logo asynchronously and places it into the icon when it
            // arrives.
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(channelIc);
        }
    }

    @Override
    public void setProgrammes(List<Programme> programmes) {
        // The first programme is treated as the one now airing; up to programItemCount of the
        // following ones go to the adapter.
        if (programmes != null && !programmes.isEmpty()) {
            changeVisibility(true);

            Programme currProgramme = programmes.get(0);
            setCurrProgramme(currProgramme);

            if (programItemCount != 0) {
                int indexFrom = 1;
                // With 5 programmes and a count of 2, 5 > 3 gives indexTo 3, so subList(1, 3)
                // keeps items 1 and 2. With 2 programmes, 2 > 3 fails, so indexTo is 2 and only
                // item 1 is kept.
                int indexTo = programmes.size() > programItemCount + indexFrom ? indexFrom + programItemCount : programmes.size();
                // A single programme yields the empty subList(1, 1). The list area, which
                // changeVisibility has just shown, is hidden again.
                if (programmes.size() == 1) {
                    postProgramText.setVisibility(View.INVISIBLE);
                    nextPrograms.setVisibility(View.INVISIBLE);
                    programsHeader.setVisibility(View.INVISIBLE);
                }

                // subList returns a view backed by the caller's list, not a copy.
                programmes = programmes.subList(indexFrom, indexTo);
            }
        } else {
            // For a null or empty list, the programme views are hidden and the texts cleared, and
            // the adapter receives that same null or empty list.
            changeVisibility(false);
            currProgrammeTv.setText("");
            descriptionTv.setText("");
        }

        tvProgramsAdapter.setPrograms(programmes);
    }

    @Override
    public boolean isContentVisible() {
        // True only while the grid or info panel is open; selecting EPG or hiding the control
        // leaves visibleContent null.
        return visibleContent != null && visibleContent.getVisibility() == View.VISIBLE;
    }

    private void changeVisibility(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        currProgrammeStartTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        currProgrammeStopTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        currProgrammeTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        progressLayout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        nextPrograms.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        postProgramText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        descriptionTv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        programsHeader.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCurrProgramme(Programme programme) {
        currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);

        Date startDate = new Date(programme.getStart().getTime());
        Date stopDate = new Date(programme.getStop().getTime());
        Context context = getContext().getApplicationContext();
        currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(context, startDate));
        currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(context, stopDate));
        if (currProgrammeStartTvCloneForLayouts != null) {
            currProgrammeStartTvCloneForLayouts.setText(DateFormatUtils.formCurrProgrammeDateString(context, startDate));
        }

        // Elapsed share of the programme scaled to the bar's max. For a 20:00 to 21:00 show viewed
        // at 20:15, it is 900000 / 3600000 = 0.25, which gives 25 on a max of 100. Before the
        // start the value is negative, and after the stop it exceeds max.
        long allTime = stopDate.getTime() - startDate.getTime();
        float currTime = System.currentTimeMillis() - startDate.getTime();
        float maxProgress = progressBar.getMax();
        // The division is in float, so an allTime of 0 yields Infinity or NaN. Casting to int
        // turns these into Integer.MAX_VALUE or 0.
        int barProgress = (int) ((currTime / allTime) * maxProgress);
        progressBar.setProgress(barProgress);
        progressBar.invalidate();

        descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
    }

    @Override
    public boolean isControlEnterChannelNumberVisible() {
        return enterChannelNumberBlock != null && enterChannelNumberBlock.getVisibility() == VISIBLE;
    }

    @Override
    public void showControlEnterChannelNumber(boolean isShowEnterChannelNumberField) {
        if (isShowEnterChannelNumberField) {
            // Expects the edit view to exist, since the block is used here without a null check.
            enterChannelNumberBlock.setVisibility(VISIBLE);
            if (enterChannelNumberButton != null) {
                enterChannelNumberButton.setVisibility(INVISIBLE);
            }
            // Taking focus fires onControlEnterChannelNumberFocus, which opens the soft keyboard
            // and clears the hint.
            controlEnterChannelNumberEdit.requestFocus();
        } else {
            if (controlEnterChannelNumberEdit != null && controlEnterChannelNumberEdit instanceof TextView) {
                ((TextView) controlEnterChannelNumberEdit).setText("");
            }
            // This path uses INVISIBLE, which keeps the field's space in the layout. The focus and
            // back handlers use GONE, which collapses it.
            enterChannelNumberBlock.setVisibility(INVISIBLE);
            if (enterChannelNumberButton != null) {
                enterChannelNumberButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public String getEnteredChannelNumber() {
        // Returns the raw typed text, which may be empty, or null when no TextView edit exists.
        return controlEnterChannelNumberEdit != null && controlEnterChannelNumberEdit instanceof TextView ? ((TextView) controlEnterChannelNumberEdit).getText().toString() : null;
    }

    @Override
    public void showAndHideTouchControl(boolean isShow) {
        // Any pending auto-hide is cancelled first, so repeated calls restart the four-second
        // window. setVisibility(VISIBLE) also closes any open panel and brings back the simple
        // info strip.
        removeCallbacks(touchControlHideAnimationRunnable);
        setVisibility(VISIBLE);
        if (isShow) {
            postDelayed(touchControlHideAnimationRunnable, 4000L);
        } else {
            // Hiding goes through the overridden setVisibility, so the selection and open panel
            // are cleared as well.
            setVisibility(GONE);
        }
    }

    /**
     * Resets the entry field the same way the focus-loss handler does, but does not touch the
     * keyboard.
     */
    EditTextBack.OnBackPressed onControlEnterChannelNumberBackPressed = new EditTextBack.OnBackPressed() {
        @Override
        public boolean onBackPressed() {
            Log.d("TVControlTouchPhone", "EditTextBack.OnBackPressed onBackPressed()");
            ((TextView) controlEnterChannelNumberEdit).setText("");
            ((TextView) controlEnterChannelNumberEdit).setHint(R.string.stb16_enter_channel_number);
            enterChannelNumberBlock.setVisibility(GONE);
            if (enterChannelNumberButton != null) {
                enterChannelNumberButton.setVisibility(VISIBLE);
            }
            // Returning true tells EditTextBack that the back press was handled here.
            return true;
        }
    };


    /**
     * Only TextView sources are handled. On focus loss the field is emptied, its hint restored and
     * the block collapsed, so no partial number survives.
     */
    private final View.OnFocusChangeListener onControlEnterChannelNumberFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof TextView) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    ((TextView) v).setHint("");

                } else {
                    UtilsCore.hideKeyboard(v);
                    ((TextView) v).setText("");
                    ((TextView) v).setHint(R.string.stb16_enter_channel_number);
                    enterChannelNumberBlock.setVisibility(GONE);

                    if (enterChannelNumberButton != null) {
                        enterChannelNumberButton.setVisibility(VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * These wrappers forward to the private handlers of the same name, which cancel auto-hide,
     * hide the simple info strip and then call performClick.
     */
    View.OnClickListener onEpgControlBlockItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEpgControlBlockItem(v);
        }
    };

    View.OnClickListener onShowTVChannelsControlBlockItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShowTVChannelsControlBlockItem(v);
        }
    };

    View.OnClickListener onShowInfoControlBlockItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShowInfoControlBlockItem(v);
        }
    };

    private void onEpgControlBlockItem(View v) {
        // Cancelling the hide timer keeps the control on screen once the user opens a tab.
        removeCallbacks(touchControlHideAnimationRunnable);
        simpleInfoBlock.setVisibility(GONE);
        performClick(controlMoveToEpg, null, v, controlMoveToEpgListeners);
    }

    private void onShowTVChannelsControlBlockItem(View v) {
        removeCallbacks(touchControlHideAnimationRunnable);
        simpleInfoBlock.setVisibility(GONE);
        performClick(controlShowGreed, channelGreedLayoutContent, v, controlShowGreedListeners);
    }

    private void onShowInfoControlBlockItem(View v) {
        removeCallbacks(touchControlHideAnimationRunnable);
        simpleInfoBlock.setVisibility(GONE);
        performClick(controlShowChannelInfo, channelInfoContent, v, controlShowChannelInfoListeners);
    }

    /**
     * Toggles tab selection. Tapping the grid button selects it and shows the grid. Tapping it
     * again finds it already selected, so both fields become null and nothing stays open. Tapping
     * info while the grid is open switches panels.
     */
    public void performClick(View newSelContrButton, View newContent, View clickedItem, List<View.OnClickListener> clickListeners) {
        if (selectedControlButton != null) {
            selectedControlButton.setSelected(false);
        }

        if (visibleContent != null) {
            visibleContent.setVisibility(GONE);
        }

        // Runs after the old button and panel have been reset, so a repeat tap leaves everything
        // deselected and closed.
        if (selectedControlButton == newSelContrButton) {
            selectedControlButton = null;
            visibleContent = null;
        } else {
            selectedControlButton = newSelContrButton;
            visibleContent = newContent;
        }

        if (selectedControlButton != null) {
            selectedControlButton.setSelected(true);
        }

        if (visibleContent != null) {
            visibleContent.setVisibility(VISIBLE);
        }

        // Outside listeners run on every tap, whether it opened or closed the tab.
        if (clickListeners != null) {
            for (View.OnClickListener clickListener : clickListeners) {
                clickListener.onClick(clickedItem);
            }
        }
    }

    /**
     * Any change of the whole control's visibility drops the current selection and panel, so the
     * control reappears with no tab open.
     */
    @Override
    public void setVisibility(int visibility) {
        if (selectedControlButton != null) {
            selectedControlButton.setSelected(false);
            selectedControlButton = null;
        }

        if (visibleContent != null) {
            visibleContent.setVisibility(GONE);
            visibleContent = null;
        }

        // The simple info strip returns on each show; the tab handlers hide it again when a tab is
        // tapped.
        if (visibility == VISIBLE) {
            simpleInfoBlock.setVisibility(VISIBLE);
        }

        super.setVisibility(visibility);
    }

    /**
     * Posted by showAndHideTouchControl, and removed by it and by each tab click; when it runs,
     * the overridden setVisibility also closes any open panel.
     */
    private Runnable touchControlHideAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

}
