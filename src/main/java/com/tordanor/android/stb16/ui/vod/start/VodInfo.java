package com.tordanor.android.stb16.ui.vod.start;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.tordanor.android.stb16.ui.vod.play.VodMediaPlayerInfo;

/**
 * The information of the focused video above the VOD grid (name, description, stars, director, resolution,
 * age rating, year): the same panel as the player's ({@link VodMediaPlayerInfo#setVod}).
 */
public class VodInfo extends VodMediaPlayerInfo {

    public VodInfo(@NonNull Context context) {
        super(context);
    }

    public VodInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
