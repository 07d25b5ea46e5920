/*
 * A horizontal row inflated from its own layout into itself, holding the channel number, caption,
 * logo and two status icons. Every constructor runs initComponent, so the child views exist before
 * any setter is called. The caller fills the number and caption through the returned TextViews and
 * switches the icons on or off. The layout itself is handed to Picasso as the load target, and its
 * three callbacks put the placeholder, the loaded bitmap or the error drawable into the logo.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tordanor.android.stb.R;

/**
 * The channel cell of an EPG row: number, logo (a Picasso target), name, and marks for a locked channel
 * and a channel with live rewind.
 */
public class EpgChannelLayout extends LinearLayout implements Target {

    private TextView channelNumber;
    private TextView caption;
    private ImageView logo;
    private ImageView lockedIcon;
    private ImageView rewindIcon;

    public EpgChannelLayout(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.stb_epg_channel_layout, this);
        channelNumber = findViewById(R.id.epg_channel_number);
        caption = findViewById(R.id.epg_channel_caption);
        logo = findViewById(R.id.epg_channel_logo);
        lockedIcon = findViewById(R.id.epg_channel_locked_icon);
        rewindIcon = findViewById(R.id.epg_channel_rewind_icon);
    }

    public TextView getCaption() {
        return caption;
    }

    public TextView getChannelNumber() {
        return channelNumber;
    }

    /**
     * Hidden icons use GONE, so they take no space in the row.
     */
    public void setVisibilityLockedIcon(boolean isVisible) {
        lockedIcon.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setVisibilityRewindIcon(boolean isVisible) {
        rewindIcon.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        logo.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        logo.setImageDrawable(errorDrawable);
    }

    /**
     * Picasso calls this before the load starts, so the logo shows the placeholder until one of
     * the other two callbacks replaces it.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        logo.setImageDrawable(placeHolderDrawable);
    }
}
