package com.tordanor.android.stb16.ui.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The current weather of the box's place on the main screen: the same view as the stb main menu's
 * ({@link com.tordanor.android.stb.ui.main.MainWeather}: shown once {@code setAppTordanor} has fetched it).
 */
public class MainWeather extends com.tordanor.android.stb.ui.main.MainWeather {

    public MainWeather(Context context) {
        super(context);
    }

    public MainWeather(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainWeather(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
