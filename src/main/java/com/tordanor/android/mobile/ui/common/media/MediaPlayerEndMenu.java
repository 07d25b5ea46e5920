/*
 * Inflates an end-of-playback overlay that shows the finished item's caption with replay and next
 * buttons, and forwards button clicks to one registered callback. Each constructor inflates the
 * same layout and looks up the child views. setCurrentNameTv fills the caption and
 * isShowNextVideosButton toggles the next controls. Clicks are handled only after setListener has
 * attached the click listeners.
 */
package com.tordanor.android.mobile.ui.common.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaType;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

public class MediaPlayerEndMenu extends FrameLayout {

    /**
     * The view fields are looked up in initComponent, so they are set before any public method can
     * run.
     */
    private TextView currentNameTv;
    private TextView nextNameTv;
    private View nextBtn;
    private View replayBtn;
    private TextView nextBtnCaption;

    /**
     * Receives replay and next clicks. It is held only after setListener and is called by the two
     * click listeners below.
     */
    private MediaPlayerEndMenuInterface mediaPlayerEndMenuInterface;

    public MediaPlayerEndMenu(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        // Inflating with this as the root attaches the layout's views directly under this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.mob_media_player_end_menu, this);
        replayBtn = findViewById(R.id.media_player_replay_btn);
        nextBtn = findViewById(R.id.media_player_next_btn);
        currentNameTv = findViewById(R.id.media_player_current_name);
        nextNameTv = findViewById(R.id.media_player_next_name);
        nextBtnCaption = findViewById(R.id.media_player_next_btn_caption);
    }

    /**
     * Picks the caption by media type. VOD uses the item's name, or a fixed caption when the name
     * is null or empty. Catchup keeps the name unless the helper check rejects it. Any other type
     * always gets the default caption and ignores the name.
     */
    private String getMediaPlayerVideoCaption(MediaObject mediaObject) {
        String returnValue = mediaObject.getName();
        if (mediaObject.getMediaType() == MediaType.VOD) {
            if (returnValue == null || returnValue.isEmpty())
                returnValue = getContext().getString(R.string.mob_media_player_media_type_vod_caption);
        } else if (mediaObject.getMediaType() == MediaType.Catchup) {
            // The cast assumes every Catchup-typed object is a CatchupHelper; any other class
            // would throw ClassCastException here.
            CatchupHelper catchupHelper = (CatchupHelper) mediaObject;
            if (!UtilsCore.isProgrammNameNotEmptyOrNA(catchupHelper))
                returnValue = getContext().getString(R.string.mob_media_player_media_type_catchup_caption);
        } else {
            returnValue = getContext().getString(R.string.mob_media_player_media_type_default_caption);
        }
        return returnValue;
    }

    public void setCurrentNameTv(MediaObject mediaObject) {
        String caption = getMediaPlayerVideoCaption(mediaObject);
        // The caption is passed as the format argument of the string resource, so the resource
        // decides the surrounding text.
        currentNameTv.setText(getContext().getString(R.string.mob_media_player_curr_name, caption));
    }

    public void setListener(MediaPlayerEndMenu.MediaPlayerEndMenuInterface mediaPlayerInterface) {
        mediaPlayerEndMenuInterface = mediaPlayerInterface;
        // Listeners are attached here rather than in initComponent, so buttons stay inert until a
        // callback exists.
        if(nextBtn != null)nextBtn.setOnClickListener(onNextClickListener);
        if(replayBtn != null)replayBtn.setOnClickListener(onReplayClickListener);
    }

    OnClickListener onNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaPlayerEndMenuInterface.onNextBtn();
        }
    };

    OnClickListener onReplayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mediaPlayerEndMenuInterface.onReplayBtn();
        }
    };

    public void isShowNextVideosButton(boolean isShow) {
        // GONE removes the button from layout, so it takes no space when hidden. The caption below
        // is toggled the same way.
        nextBtn.setVisibility(isShow ? VISIBLE : GONE);
        nextBtnCaption.setVisibility(isShow ? VISIBLE : GONE);
    }

    public interface MediaPlayerEndMenuInterface {
        void onNextBtn();

        void onReplayBtn();
    }

}
