/*
 * Connects six buttons of the inflated layout to the presenter and shows the panel only while the
 * model is in live rewind or smart catch-up. onFinishInflate finds the buttons and the hint text,
 * wires their clicks, and makes focus on any button show that button's name in the hint.
 * setChannelInfoViewLayout must supply the presenter; clicks before that do nothing. render picks
 * the visible buttons from the view state, the selected programme index and the playing state, and
 * moves focus away from any button it hides. A focus request on the panel goes to play, or to
 * pause when play is hidden.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoModel;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;
import com.tordanor.android.stb.ui.tv.channelinfo.presenter.TVChannelInfoPresenter;

/**
 * The live rewind / smart catch-up buttons of the channel info: previous and next programme, rewind,
 * pause, play, fast forward. The focused button's name is shown beside them.
 */
public class TVChannelInfoViewControlPanel extends LinearLayout {

    @Nullable
    private TVChannelInfoPresenter presenter;

    private View previousButton;
    private View rewindButton;
    private View pauseButton;
    private View playButton;
    private View fastForwardButton;
    private View nextButton;
    private TextView hint;

    public TVChannelInfoViewControlPanel(Context context) {
        super(context);
    }

    public TVChannelInfoViewControlPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVChannelInfoViewControlPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previousButton = findViewById(R.id.stb_tv_channel_info_previous_button);
        rewindButton = findViewById(R.id.stb_tv_channel_info_rewind_button);
        pauseButton = findViewById(R.id.stb_tv_channel_info_pause_button);
        playButton = findViewById(R.id.stb_tv_channel_info_play_button);
        fastForwardButton = findViewById(R.id.stb_tv_channel_info_fast_forward_button);
        nextButton = findViewById(R.id.stb_tv_channel_info_next_button);
        hint = findViewById(R.id.stb_tv_info_dlr_button_hint);

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.selectPrevProgramme();
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.pressedPauseBtn();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.pressedPlayBtn();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.selectNextProgramme();
            }
        });
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.pressedRewindBtn();
            }
        });
        fastForwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) presenter.pressedForwardBtn();
            }
        });
        // from the remote the speed steps on each press of OK, not on its release
        rewindButton.setOnKeyListener(new SpeedKeyListener(false));
        // The key listener consumes OK and Enter on both press and release, so the view's own
        // click handling never receives those keys. Each OK press therefore steps the speed once,
        // and the click listeners of these two buttons serve only other click sources.
        fastForwardButton.setOnKeyListener(new SpeedKeyListener(true));

        setHintOnFocus(previousButton, R.string.stb_tv_info_smart_catch_previous_btn_text);
        setHintOnFocus(rewindButton, R.string.stb_tv_info_smart_catch_rewind_btn_text);
        setHintOnFocus(pauseButton, R.string.stb_tv_info_smart_catch_pause_btn_text);
        setHintOnFocus(playButton, R.string.stb_tv_info_smart_catch_play_btn_text);
        setHintOnFocus(fastForwardButton, R.string.stb_tv_info_smart_catch_fast_forward_btn_text);
        setHintOnFocus(nextButton, R.string.stb_tv_info_smart_catch_next_btn_text);
    }

    public void setChannelInfoViewLayout(TVChannelInfoPresenter presenter) {
        this.presenter = presenter;
    }

    private void setHintOnFocus(View button, final int hintRes) {
        button.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hint.setText(hintRes);
                }
                // The panel is marked selected while any of its descendants holds focus, not only
                // the button that reports the change.
                setSelected(hasFocus || findFocus() != null);
            }
        });
    }

    public void render(TVChannelInfoModel model) {
        TVChannelInfoState.ViewState viewState = model.getViewState();
        // Only these two states show the panel. In any other state the panel is gone and its
        // buttons keep their last visibility.
        boolean isRewinding = viewState == TVChannelInfoState.ViewState.LIVEREWIND
                || viewState == TVChannelInfoState.ViewState.SMARTCARTCHUP;
        setVisibility(isRewinding ? VISIBLE : GONE);
        if (!isRewinding) {
            return;
        }
        int selected = model.getSelectedProgrammeIndex();
        boolean isSmartCatchUp = viewState == TVChannelInfoState.ViewState.SMARTCARTCHUP;
        boolean isPaused = model.getPlayingState() == TVChannelInfoState.PlayingState.PAUSED;

        // Previous needs a catch-up and a selected index above 0. Next shows only in smart
        // catch-up while the index is below the catch-up count. For example, with 3 catch-ups and
        // index 3, previous shows and next is hidden; at index 0, previous is hidden.
        previousButton.setVisibility(model.isCatchUpExists() && selected > 0 ? VISIBLE : GONE);
        nextButton.setVisibility(isSmartCatchUp && selected < model.getCatchUpCount() ? VISIBLE : GONE);
        // In smart catch-up, pause and play exclude each other: pause shows while playing and play
        // shows while paused. In live rewind only play shows, whatever the playing state.
        pauseButton.setVisibility(isSmartCatchUp && !isPaused ? VISIBLE : GONE);
        playButton.setVisibility(!isSmartCatchUp || isPaused ? VISIBLE : GONE);
        rewindButton.setVisibility(VISIBLE);
        fastForwardButton.setVisibility(VISIBLE);

        // A focused button that has just been hidden would leave focus on nothing visible, so
        // focus moves to play, or to pause if play is hidden. After the lines above, exactly one
        // of the two is visible.
        View focused = findFocus();
        if (focused != null && focused.getVisibility() != VISIBLE) {
            (playButton.getVisibility() == VISIBLE ? playButton : pauseButton).requestFocus();
        }
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // The null checks cover a call made before onFinishInflate has set the buttons. If neither
        // play nor pause takes focus, the default search among the children runs.
        View first = playButton != null && playButton.getVisibility() == VISIBLE ? playButton : pauseButton;
        if (first != null && first.getVisibility() == VISIBLE && first.requestFocus()) {
            return true;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    private class SpeedKeyListener implements OnKeyListener {
        private final boolean isForward;

        SpeedKeyListener(boolean isForward) {
            this.isForward = isForward;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only OK and Enter are handled here; returning false lets the arrow keys move focus
            // as usual.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // Key repeats while the key is held also arrive as ACTION_DOWN, so holding OK keeps
            // stepping the speed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                v.setPressed(true);
                if (presenter != null) {
                    if (isForward) {
                        presenter.pressedForwardBtn();
                    } else {
                        presenter.pressedRewindBtn();
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Release only clears the pressed look; the event is still consumed.
                v.setPressed(false);
            }
            return true;
        }
    }
}
