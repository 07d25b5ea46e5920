/*
 * Builds the touch-screen TV control panel: it inflates one layout, shows the current channel's
 * name, number, resolution and logo, and shows the current programme with a time-progress bar, its
 * description and a list of the following programmes. A caller pushes data in through setChannel
 * and setProgrammes, and wires the panel's buttons with setControlListeners. The channel-number
 * entry block is opened and closed through showControlEnterChannelNumber or the back press. Its
 * edit field shares focus, key and back listeners, and those listeners also set the block's
 * visibility and clear the typed text.
 */
package com.tordanor.android.stb16.ui.tv.touch_control;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.ResolutionTextView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.EditTextBack;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class TVControlBoxTouch extends FrameLayout implements TVControlTouch {

    private View controlMoveToEpg;
    private View controlShowSpecifyChannelIfPossible;
    private View controlShowGreed;
    /**
     * Typed as a plain View and left public, so callers must cast it. It is null when the inflated
     * layout has no view with that id.
     */
    public View controlEnterChannelNumberEdit;
    private View enterChannelNumberButton;
    private View enterChannelNumberBlock;
    private TextView channelNameTv;
    private TextView channelNumberTv;
    private ResolutionTextView channelResolutionTv;
    private TextView currProgrammeStartTv;
    /**
     * Optional second view that receives the same start-time text as currProgrammeStartTv. It is
     * null-checked before every use.
     */
    private TextView currProgrammeStartTvCloneForLayouts;
    private TextView currProgrammeStopTv;
    private TextView currProgrammeTv;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private RecyclerView nextPrograms;
    private TextView descriptionTv;
    private ImageView channelIc;

    private TVProgramsAdapter tvProgramsAdapter;

    private View programsHeader;

    /**
     * Placeholder text for a missing title or description. It is also handed to the programme list
     * adapter.
     */
    private String noneName;

    /**
     * Does the same as the hide branch of showControlEnterChannelNumber: it hides the number block
     * and empties the field, so the next entry starts blank.
     */
    private EditTextBack.OnBackPressed onControlEnterChannelNumberBackPressed = new EditTextBack.OnBackPressed() {
        @Override
        public boolean onBackPressed() {
            enterChannelNumberBlock.setVisibility(View.INVISIBLE);
            ((TextView) controlEnterChannelNumberEdit).setText("");
            return true;
        }
    };
    /**
     * On gaining focus it opens the soft keyboard and clears the hint, so the hint does not sit
     * beside typed digits. On losing focus it hides the keyboard and restores the prompt hint.
     */
    private final View.OnFocusChangeListener onControlEnterChannelNumberFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof TextView) {
                if (hasFocus) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    ((TextView) v).setHint("");
                } else {
                    UtilsCore.hideKeyboard(v);
                    ((TextView) v).setHint(R.string.stb16_enter_channel_number);
                }
            }
        }
    };
    // Appends digit keys to the field on key up; only digit key events are consumed.
    private View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (!(view instanceof TextView)) {
                throw new ClassCastException("this view does not extend the TextView ");
            }

            // -1 marks "not a digit key". For example, KEYCODE_7 maps to 7 and DPAD keys stay -1.
            int enteredNumber = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    enteredNumber = 0;
                    break;
                case KeyEvent.KEYCODE_1:
                    enteredNumber = 1;
                    break;
                case KeyEvent.KEYCODE_2:
                    enteredNumber = 2;
                    break;
                case KeyEvent.KEYCODE_3:
                    enteredNumber = 3;
                    break;
                case KeyEvent.KEYCODE_4:
                    enteredNumber = 4;
                    break;
                case KeyEvent.KEYCODE_5:
                    enteredNumber = 5;
                    break;
                case KeyEvent.KEYCODE_6:
                    enteredNumber = 6;
                    break;
                case KeyEvent.KEYCODE_7:
                    enteredNumber = 7;
                    break;
                case KeyEvent.KEYCODE_8:
                    enteredNumber = 8;
                    break;
                case KeyEvent.KEYCODE_9:
                    enteredNumber = 9;
                    break;
            }
            // A digit press returns true for both its down and up events, but text is appended
            // only on up, so each press adds exactly one digit. Pressing 1 then 2 leaves "12".
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if(enteredNumber != -1)
                    ((EditText) view).append(String.valueOf(enteredNumber));
            }
            Log.d("88888", KeyEvent.keyCodeToString(keyCode) + keyCode + keyEvent);
            // Non-digit keys return false, so enter, back and navigation keys are not consumed
            // here and go on to the field's other handling, such as the editor action listener.
            return enteredNumber != -1;
        }
    };

    /**
     * Each constructor calls initComponent, so every view reference is set before any other method
     * runs.
     */
    public TVControlBoxTouch(Context context) {
        super(context);
        initComponent();
    }

    public TVControlBoxTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVControlBoxTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        // noneName must be read before the adapter below is constructed with it.
        noneName = getContext().getString(R.string.stb16_none_elastic_resourse);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates into this FrameLayout itself. findViewById then returns null for ids the layout
        // lacks, which is why the optional views are null-checked here and in later methods.
        inflater.inflate(R.layout.stb16_tv_touch_control, this);
        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        channelResolutionTv = (ResolutionTextView) findViewById(R.id.tv_channel_info_resolution);
        currProgrammeStartTvCloneForLayouts = (TextView) findViewById(R.id.tv_channel_info_progress_start_clone_for_layouts);
        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);
        nextPrograms = (RecyclerView) findViewById(R.id.tv_touch_next_programs);
        // RecyclerView shows no rows until it has a layout manager. setHasFixedSize lets adapter
        // changes skip re-measuring the list's own size.
        nextPrograms.setLayoutManager(new LinearLayoutManager(getContext()));
        tvProgramsAdapter = new TVProgramsAdapter(noneName);
        nextPrograms.setAdapter(tvProgramsAdapter);
        nextPrograms.setHasFixedSize(true);
        programsHeader = findViewById(R.id.programs_header);
        progressLayout = (RelativeLayout) findViewById(R.id.tv_channel_info_progress_layout);
        descriptionTv = (TextView) findViewById(R.id.tv_channel_info_description_text);

        controlShowGreed = findViewById(R.id.tv_control_show_tv_channels_btn);
        controlMoveToEpg = findViewById(R.id.tv_control_move_to_epg);
        enterChannelNumberBlock = findViewById(R.id.tv_control_enter_number_block);
        enterChannelNumberButton = findViewById(R.id.tv_control_channel_number_btn);
        controlEnterChannelNumberEdit = findViewById(R.id.tv_control_channel_number_etv);
        controlShowSpecifyChannelIfPossible = findViewById(R.id.tv_control_show_specify_channel_btn);
        channelIc = (ImageView) findViewById(R.id.tv_channel_info_channel_ic);
        // Listeners are attached only when the field exists. The back hook is attached only when
        // the field is an EditTextBack.
        if (controlEnterChannelNumberEdit != null) {
            controlEnterChannelNumberEdit.setOnFocusChangeListener(onControlEnterChannelNumberFocus);
            controlEnterChannelNumberEdit.setOnKeyListener(numbersKeyListener);
            if (controlEnterChannelNumberEdit instanceof EditTextBack) {
                ((EditTextBack) controlEnterChannelNumberEdit).setOnBackPressed(onControlEnterChannelNumberBackPressed);
            }
        }
    }

    @Override
    public boolean isContentVisible() {
        return false;
    }

    @Override
    public void setControlListeners(OnClickListener moveToEpgOnClickListener,
                                    OnClickListener showChannelNumberOnClickListener,
                                    OnClickListener showGreedOnClickListener,
                                    TextView.OnEditorActionListener onEditorActionListener) {
        // The same showChannelNumberOnClickListener is attached to both the specify-channel button
        // and the enter-number button, so both trigger the same action. Each view is wired only if
        // it was found.
        if (controlMoveToEpg != null)
            controlMoveToEpg.setOnClickListener(moveToEpgOnClickListener);
        if (controlShowSpecifyChannelIfPossible != null)
            controlShowSpecifyChannelIfPossible.setOnClickListener(showChannelNumberOnClickListener);
        if (controlShowGreed != null)
            controlShowGreed.setOnClickListener(showGreedOnClickListener);
        if (enterChannelNumberButton != null) {
            enterChannelNumberButton.setOnClickListener(showChannelNumberOnClickListener);
        }
        if (controlEnterChannelNumberEdit != null) {
            if (controlEnterChannelNumberEdit instanceof TextView) {
                ((TextView) controlEnterChannelNumberEdit).setOnEditorActionListener(onEditorActionListener);
            }
        }
    }

    @Override
    public void setChannel(TVChannel channel) {
        // channel must not be null; its name is read unconditionally.
        channelNameTv.setText(channel.getName());

        // A channel number is shown only for the Default order type. For any other order type the
        // number view is blanked.
        if (channel.getOrderType() == OrderType.Default)
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        else
            channelNumberTv.setText("");

        channelResolutionTv.setResolution(channel.getResolution());
        // Picasso loads the logo asynchronously, and only when the layout has an icon view.
        if (channelIc != null)
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(channelIc);
    }

    @Override
    public void setProgrammes(List<Programme> programmes) {
        // The first programme is treated as the current one. With a null or empty list, the
        // programme views are hidden and their texts cleared. The list, even if null, is still
        // passed to the adapter.
        if (programmes == null || programmes.isEmpty()) {
            changeVisibility(false);
            currProgrammeTv.setText("");
            descriptionTv.setText("");
        } else {
            changeVisibility(true);
            setCurrProgramme(programmes.get(0));
        }
        tvProgramsAdapter.setPrograms(programmes);
    }

    /**
     * INVISIBLE keeps each view's space in the layout, so the panel does not shift when programme
     * info appears or disappears.
     */
    private void changeVisibility(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        currProgrammeStartTv.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        currProgrammeStopTv.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        currProgrammeTv.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        progressLayout.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        nextPrograms.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        descriptionTv.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        programsHeader.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCurrProgramme(Programme programme) {
        // getStart and getStop must be non-null; they are read below without checks.
        currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);


        Date start = new Date(programme.getStart().getTime());
        Date stop = new Date(programme.getStop().getTime());
        Context context = getContext().getApplicationContext();

        // Both times use the same formatter with the application context. The optional clone view
        // gets the identical start string.
        currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(context, start));
        currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(context, stop));
        if (currProgrammeStartTvCloneForLayouts != null)
            currProgrammeStartTvCloneForLayouts.setText(DateFormatUtils.formCurrProgrammeDateString(context, start));

        // Progress is the elapsed share of the programme's duration, scaled to the bar's max.
        long startProgrammeTimestamp = stop.getTime() - start.getTime();
        long currentTimestamp = System.currentTimeMillis();

        long passedProgramme = currentTimestamp - start.getTime();

        float percentAge = ((float) passedProgramme / (float) startProgrammeTimestamp) * (float) progressBar.getMax();

        // The float is truncated toward zero. ProgressBar.setProgress keeps the value within 0 and
        // max, so times before the start or after the end show an empty or full bar.
        progressBar.setProgress((int) (percentAge));
        progressBar.invalidate();

        descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
    }

    @Override
    public boolean isControlEnterChannelNumberVisible() {
        // The block counts as open only when it exists and is VISIBLE. The INVISIBLE state set by
        // back or hide counts as closed.
        return enterChannelNumberBlock != null && enterChannelNumberBlock.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showControlEnterChannelNumber(boolean isShowEnterChannelNumberField) {

        // Showing makes the block visible and then requests focus on the field, which fires the
        // focus listener that opens the keyboard. Hiding makes the block invisible and clears the
        // text but does not move focus.
        if (isShowEnterChannelNumberField) {
            if (enterChannelNumberBlock != null)
                enterChannelNumberBlock.setVisibility(View.VISIBLE);
            if (controlEnterChannelNumberEdit != null)
                controlEnterChannelNumberEdit.requestFocus();
        } else {
            if (enterChannelNumberBlock != null)
                enterChannelNumberBlock.setVisibility(View.INVISIBLE);
            if (controlEnterChannelNumberEdit != null) {
                if (controlEnterChannelNumberEdit instanceof TextView) {
                    ((TextView) controlEnterChannelNumberEdit).setText("");
                }
            }
        }
    }

    @Override
    public String getEnteredChannelNumber() {
        // Returns the raw text, which may be empty and is not parsed. The result is null when the
        // field is absent or is not a TextView.
        if (controlEnterChannelNumberEdit == null)
            return null;
        else {
            if (controlEnterChannelNumberEdit instanceof TextView) {
                return ((TextView) controlEnterChannelNumberEdit).getText().toString();
            } else {
                return null;
            }
        }
    }

    /**
     * Does nothing here, and the delayed flag is not read.
     */
    @Override
    public void showAndHideTouchControl(boolean delayed) {

    }

}
