/*
 * Builds a focusable grid cell that inflates a cover, captions, a watched marker and a column of
 * three action buttons into itself, sized by SizeHelper and shaped by RoundRectHelper. The cell
 * tracks which button is chosen through each button's selected state, not through Android focus.
 * D-pad up and down move that selection between the play button, a middle slot and the details
 * button, and an OK key-up fires the matching listener. setWatchedMode decides whether the trailer
 * or the restart button fills the middle slot, and that choice sets the flags passed to the play
 * listener.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.grids.views_help.size.SizeHelper;

/**
 * VOD row item with play, trailer/restart and details buttons.
 */
public class VodRowItem extends RelativeLayout {

    /**
     * Set up in initComponent from the same attributes as sizeHelper; the round-rect helper also
     * receives this view.
     */
    private RoundRectHelper roundRectHelper;
    private SizeHelper      sizeHelper;
    private AppCompatImageView coverView;

    private View               focusedLayout;
    private TextView           caption;
    private TextView           bigCaption;
    private View               tvWatched;
    private Button             readDetailsBtn;
    private Button             playMovieBtn;
    private Button             playTrailerBtn;
    private Button             restartMoviesBtn;

    /**
     * Either listener may be null; then an OK press on its button is not consumed here and goes on
     * to the default dispatch.
     */
    ClickDetailControlListener detailClickControlListener;
    ClickPlayControlListener   playClickPlayControlListener;

    public VodRowItem(@NonNull Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public VodRowItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public VodRowItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, 0, 0);
    }

    /**
     * Both helpers read the attributes before the layout is inflated. Because inflate is given
     * this view as root, the layout is attached here and itemView is this view itself, so
     * itemView.findViewById and plain findViewById find the same children.
     */
    private void initComponent(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, int defResStyleAttr) {
        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyleAttr, defResStyleAttr);

        sizeHelper = new SizeHelper();
        sizeHelper.init(context, attrs, defStyleAttr, defResStyleAttr);

        View itemView = LayoutInflater.from(context).inflate(R.layout.stb_vod_list_item_layout, this);

        coverView = (AppCompatImageView) itemView.findViewById(R.id.vod_list_item_cover);
        tvWatched = itemView.findViewById(R.id.vod_list_item_watched);
        caption = (TextView) itemView.findViewById(R.id.vod_list_item_caption);

        focusedLayout = (View) itemView.findViewById(R.id.vod_list_item_focused_layout);
        bigCaption = (TextView) findViewById(R.id.vod_list_item_big_caption);

        playMovieBtn = (Button) findViewById(R.id.vod_list_item_play_movie);
        playTrailerBtn = (Button) findViewById(R.id.vod_list_item_play_trailer);
        readDetailsBtn = (Button) findViewById(R.id.vod_list_item_read_details);
        restartMoviesBtn = (Button) findViewById(R.id.vod_list_item_restart_movie);
    }

    public AppCompatImageView getCoverView() {
        return coverView;
    }

    public View getWatched() {
        return tvWatched;
    }

    public TextView getBigCaption() {
        return bigCaption;
    }

    public View getFocusedLayout() {
        return focusedLayout;
    }

    public TextView getCaption() {
        return caption;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("KEY", " VodRowItem event " + event.getKeyCode());
        // Button navigation is tried first, and only keys it does not consume reach the default
        // dispatch. That is what lets focus leave the cell, for example D-pad down while details
        // is already selected.
        return internalButtonsLogic(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the helper's Point supplies the width and height values
        // that are handed on as measure specs.
        Point size = sizeHelper.measure();
        super.onMeasure(size.x, size.y);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The button column shows only while the cell has focus. The selection is reset to the
        // play button on both gain and loss, so every new focus starts at the top.
        getFocusedLayout().setVisibility(gainFocus ? View.VISIBLE : View.GONE);
        playMovieBtn.setSelected(true);
        setSelectionToMiddleButton(false);
        readDetailsBtn.setSelected(false);
    }

    /**
     * Treats the buttons as a three-stop column: play, middle, details. D-pad moves act on
     * ACTION_DOWN, while OK acts on key-up, since every non-down action reaches the else branch
     * and is filtered there. Example: with play selected, DOWN selects the middle and DOWN again
     * selects details. A third DOWN returns false so the parent can move focus out.
     */
    private boolean internalButtonsLogic(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (playMovieBtn.isSelected()) {
                    playMovieBtn.setSelected(false);
                    setSelectionToMiddleButton(true);
                    return true;
                } else if (isMiddleButtonSelected()) {
                    setSelectionToMiddleButton(false);
                    readDetailsBtn.setSelected(true);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (readDetailsBtn.isSelected()) {
                    readDetailsBtn.setSelected(false);
                    setSelectionToMiddleButton(true);
                    return true;
                } else if (isMiddleButtonSelected()) {
                    setSelectionToMiddleButton(false);
                    playMovieBtn.setSelected(true);
                    return true;
                }
            }
        } else {
            if (UtilsCore.isOKButtonKeyUp(event.getKeyCode(), event)) {
                if (playMovieBtn.isSelected()) {
                    if (playClickPlayControlListener == null) return false;

                    playClickPlayControlListener.clickPlayControl(false, false, playMovieBtn);
                    return true;
                } else if (isMiddleButtonSelected()) {
                    if (playClickPlayControlListener == null) return false;

                    // The trailer button's visibility, set by setWatchedMode, picks the call:
                    // visible gives (true, false, trailer button), otherwise (false, true, restart
                    // button).
                    boolean isTrailer = playTrailerBtn.getVisibility() == View.VISIBLE;
                    playClickPlayControlListener.clickPlayControl(isTrailer, !isTrailer, isTrailer ? playTrailerBtn : restartMoviesBtn);
                    return true;
                } else if (readDetailsBtn.isSelected()) {
                    if (detailClickControlListener == null) return false;

                    detailClickControlListener.clickDetailControl(readDetailsBtn);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both middle buttons always get the same state, so the middle slot counts as selected
     * whichever of them setWatchedMode made visible.
     */
    private void setSelectionToMiddleButton(boolean isNeedSelectTrailerBtn) {
        playTrailerBtn.setSelected(isNeedSelectTrailerBtn);
        restartMoviesBtn.setSelected(isNeedSelectTrailerBtn);
    }

    private boolean isMiddleButtonSelected() {
        return playTrailerBtn.isSelected() || restartMoviesBtn.isSelected();
    }

    public void setDetailClickControlListener(ClickDetailControlListener detailClickControlListener) {
        this.detailClickControlListener = detailClickControlListener;
    }

    public void setPlayClickPlayControlListener(ClickPlayControlListener playClickPlayControlListener) {
        this.playClickPlayControlListener = playClickPlayControlListener;
    }

    /**
     * Watched mode swaps the middle slot from trailer to restart and relabels play as resume.
     * Since the two middle buttons are toggled together, switching mode keeps the slot's
     * selection.
     */
    public void setWatchedMode(boolean isWatchedMode) {
        playTrailerBtn.setVisibility(isWatchedMode ? GONE : VISIBLE);
        restartMoviesBtn.setVisibility(isWatchedMode ? VISIBLE : GONE);
        playMovieBtn.setText(isWatchedMode ? getContext().getString(R.string.stb_vod_list_resume_playing) :
                                             getContext().getString(R.string.stb_vod_list_play_the_movie));
    }

    public interface ClickDetailControlListener {
        void clickDetailControl(View view);
    }

    /**
     * This class never passes playTrailer and restart both true: the play button sends (false,
     * false), and the middle slot sends exactly one of them. The view is the pressed button.
     */
    public interface ClickPlayControlListener {
        void clickPlayControl(boolean playTrailer, boolean restart, View view);
    }

    public SizeHelper getSizeHelper() {
        return sizeHelper;
    }
}
