/*
 * Draws one guide row: a channel cell, a list of programmes and a collapsible description with
 * watch and save buttons. Focus changes run expandItem, which marks the channel cell, selects the
 * programme list and animates the description open or shut. Pressing center on a valid programme
 * opens the buttons block; left, right or a released back closes it, and left or right also moves
 * to the adjacent programme. Each open or close posts onTransitionCompleted, which either tells
 * the listener the controls opened or returns focus to the row, and three shared flags decide
 * which of these paths may run.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;

public class EpgItem extends LinearLayout {
    public EpgItem(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }


    private EpgChannelLayout epgChannelLayout;
    private EpgProgrammesListItem epgProgrammesListItem;
    private ConstraintLayout descriptionPart;
    // constraint-layout 1.1.3 has no MotionLayout: the buttons block shows without animation, its transition ends at once
    private TransitionListener transitionListener;
    private Button watchButton;
    private Button saveButton;
    private TextView epgDescName;
    private TextView epgDescTime;
    private TextView epgDescFull;
    /**
     * True while the buttons block is open; it stops description resizing and makes left and right
     * close the block besides moving the programme.
     */
    private boolean isExpandButtonsBlock;
    /**
     * Set together with the open flag on center but cleared only in the close callback, so for the
     * whole open-close cycle expandItem neither reselects the list nor resizes the description.
     */
    private boolean isLeftRightActive;
    /**
     * Set just before the close callback refocuses the row, so the next focus change of this view
     * skips expandItem once and the description is not animated again.
     */
    private boolean forceFocusRequestAfterButtonBlockTransitionCompleted;
    @Nullable
    private ProgrammeSelectListener programmeSelectListener;

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_item_layout, this);
        epgChannelLayout = findViewById(R.id.epg_item_channel_layout);
        epgProgrammesListItem = findViewById(R.id.epg_channel_item_programmes);
        descriptionPart = findViewById(R.id.epg_channel_item_description);
        transitionListener = new TransitionListener() {
            @Override
            public void onTransitionStarted(ConstraintLayout motionLayout, int i, int i1) {

            }

            @Override
            public void onTransitionChange(ConstraintLayout motionLayout, int i, int i1, float v) {

            }

            @Override
            public void onTransitionCompleted(ConstraintLayout motionLayout, int i) {
                // Open: the listener learns the controls are shown; the buttons were already made
                // focusable before this posted call ran.
                if (isExpandButtonsBlock) {
                    if (programmeSelectListener != null) {
                        programmeSelectListener.onControlsExpand(EpgItem.this);
                    }
                } else {
                    isLeftRightActive = false;
                    watchButton.setFocusable(false);
                    saveButton.setFocusable(false);
                    // Close: focus is pulled back to the row only if neither the row nor any child
                    // still holds it.
                    if (!hasFocus()) {
                        forceFocusRequestAfterButtonBlockTransitionCompleted = true;
                        EpgItem.this.requestFocus();
                    }
                }
            }

            @Override
            public void onTransitionTrigger(ConstraintLayout motionLayout, int i, boolean b, float v) {
            }
        };
        watchButton = findViewById(R.id.stb_epg_watch_button);
        saveButton = findViewById(R.id.stb_epg_save_button);
        epgDescName = findViewById(R.id.epg_channel_item_description_programme_name);
        epgDescTime = findViewById(R.id.epg_channel_item_description_programme_time);
        epgDescFull = findViewById(R.id.epg_channel_item_description_programme_desc);
    }

    EpgChannelLayout getEpgChannelLayout() {
        return epgChannelLayout;
    }

    public void setProgrammeSelectListener(@Nullable ProgrammeSelectListener programmeSelectListener) {
        this.programmeSelectListener = programmeSelectListener;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public Button getWatchButton() {
        return watchButton;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The flag is consumed by the first focus change after it is set, whether that change is a
        // gain or a loss.
        if (forceFocusRequestAfterButtonBlockTransitionCompleted) {
            forceFocusRequestAfterButtonBlockTransitionCompleted = false;
        } else {
            expandItem(gainFocus, direction);
        }
    }

    public void expandIfNecessary(boolean isExpandDescriptionPartPossible) {
        // Opens the description only when this row itself, not a child, has focus, the caller
        // allows it and it is not already visible; FOCUS_FORWARD makes the list get true as its
        // second argument.
        if (isFocused() && isExpandDescriptionPartPossible) {
            if (getDescriptionPart().getVisibility() != VISIBLE) {
                expandItem(true, FOCUS_FORWARD);
            }
        }
    }

    private void expandItem(boolean gainFocus, int direction) {
        epgChannelLayout.setSelected(gainFocus);
        if (!isLeftRightActive) {
            // The second argument is false only when focus arrived with FOCUS_LEFT.
            epgProgrammesListItem.selectList(gainFocus, direction != FOCUS_LEFT);
        }

        if (!isExpandButtonsBlock && !isLeftRightActive) {
            // Expands only on focus gain with the programme list in a valid state; every other
            // case, focus loss included, collapses.
            if (gainFocus && getEpgProgrammesListItem().isStateOk()) {
                expand(getDescriptionPart());
            } else {
                collapse(getDescriptionPart());
            }
        }
    }


    private void configureShowHideControlButtons() {
        if (isExpandButtonsBlock) {
            // Both branches post the completion call, so it runs only after the current key or
            // focus handling has finished.
            descriptionPart.post(() -> transitionListener.onTransitionCompleted(descriptionPart, 0));
            watchButton.setFocusable(true);
            saveButton.setFocusable(true);
            watchButton.requestFocus();
        } else {
            // Save takes focus now while still focusable; the posted callback then makes both
            // buttons unfocusable and, if focus has left the row, moves it back to the row.
            descriptionPart.post(() -> transitionListener.onTransitionCompleted(descriptionPart, 0));
            saveButton.requestFocus();
        }
    }

    public void hideControlButtons() {
        isExpandButtonsBlock = false;
        configureShowHideControlButtons();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean isProcessed = true;
        // Left or right with the block open closes it and moves one programme back or forward; the
        // key action is not checked, but the first event already clears the flag, so a later event
        // for the same key falls through.
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode() && isExpandButtonsBlock) {
            isExpandButtonsBlock = false;
            configureShowHideControlButtons();
            getEpgProgrammesListItem().selectNextProgramme(-1);
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode() && isExpandButtonsBlock) {
            isExpandButtonsBlock = false;
            configureShowHideControlButtons();
            getEpgProgrammesListItem().selectNextProgramme(1);
        } else if (programmeSelectListener != null
                && KeyEvent.KEYCODE_DPAD_CENTER == keyEvent.getKeyCode()
                && !isExpandButtonsBlock && getEpgProgrammesListItem().isStateOk()
                && programmeSelectListener.isExpandDescriptionPartPossible()) {

            // Center opens the block only when a listener exists, the programme list is valid and
            // the listener allows expansion; both flags are set so expandItem stays idle until the
            // close callback.
            isExpandButtonsBlock = true;
            isLeftRightActive = true;
            configureShowHideControlButtons();

        } else if (KeyEvent.KEYCODE_BACK == keyEvent.getKeyCode() && isExpandButtonsBlock && keyEvent.getAction() == 1) {
            // Back closes the block only on release (action 1 is ACTION_UP); its press falls to
            // super like any unhandled key.
            hideControlButtons();
        } else {
            // Handled branches return true without calling super, so the event reaches neither the
            // children nor onKeyDown.
            isProcessed = super.dispatchKeyEvent(keyEvent);
        }
        return isProcessed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Back is always consumed once it gets here; left and right are consumed even with the
        // block open, so horizontal keys reaching this method are not passed on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                isProcessed = true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (!isExpandButtonsBlock) {
                    getEpgProgrammesListItem().selectNextProgramme(-1);
                }
                isProcessed = true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (!isExpandButtonsBlock) {
                    getEpgProgrammesListItem().selectNextProgramme(1);
                }
                isProcessed = true;
                break;
            }
            default: {
                isProcessed = super.onKeyDown(keyCode, event);
            }
        }
        return isProcessed;
    }


    public EpgProgrammesListItem getEpgProgrammesListItem() {
        return epgProgrammesListItem;
    }

    public ConstraintLayout getDescriptionPart() {
        return descriptionPart;
    }

    public TextView getEpgDescName() {
        return epgDescName;
    }

    public void setSelectedProgramme(Programme selectedProgramme) {
        // A null programme leaves the description texts and the listener untouched.
        if (selectedProgramme != null) {
            this.epgDescName.setText(selectedProgramme.getTitle());

            epgDescTime.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), selectedProgramme));

            epgDescFull.setText(selectedProgramme.getDescription());
            epgDescFull.setSingleLine(true);
            epgDescFull.setSelected(true);
            // The listener hears about the programme only after all three texts are updated.
            if (programmeSelectListener != null) {
                programmeSelectListener.onProgrammeSelect(this, selectedProgramme);
            }
        }
    }

    private static void expand(final View view) {

        view.measure(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );

        // Target is the height measured for the current content; the animation grows the height
        // from 1 up to it.
        final int targetHeight = view.getMeasuredHeight() - 0;
        view.getLayoutParams().height = 1;
        view.setVisibility(VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // At the end the height returns to WRAP_CONTENT, so later content changes still
                // resize the view.
                if (interpolatedTime == 1)
                    view.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                else
                    view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // One millisecond per dp: a 300 px target at density 2.0 runs for 150 ms.
        animation.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    private static void collapse(final View view) {
        // Shrinks from the last measured height toward zero; at the end the view is hidden but
        // keeps its last interpolated height, which expand resets before showing it again.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same one-millisecond-per-dp rule; a view measured at 0 px collapses with zero duration.
        animation.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Callback shape for the buttons block; this row gives only onTransitionCompleted a body.
     */
    interface TransitionListener {
        void onTransitionStarted(ConstraintLayout motionLayout, int i, int i1);

        void onTransitionChange(ConstraintLayout motionLayout, int i, int i1, float v);

        void onTransitionCompleted(ConstraintLayout motionLayout, int i);

        void onTransitionTrigger(ConstraintLayout motionLayout, int i, boolean b, float v);
    }

    /**
     * Implemented by the row's host: it hears of each shown programme and each opened buttons
     * block, and decides whether center may open the block.
     */
    interface ProgrammeSelectListener {
        void onProgrammeSelect(EpgItem item, Programme programme);

        void onControlsExpand(EpgItem item);

        boolean isExpandDescriptionPartPossible();
    }
}
