/*
 * Gives the TV page's last watched row to its TVWatchedLayout parent: a TVPagePresenter and a
 * header text. The presenter's getWatchedChannels reads the last watched channels through
 * DBChannelUtils and hands the list straight to the view's onWatched. The header is read from a
 * string resource.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.mvp.tv.mainpage.TVPagePresenter;
import com.tordanor.android.core.mvp.tv.mainpage.TVPageView;
import com.tordanor.android.stb.R;

/**
 * The row of the last watched TV channels (the latest first) of the TV page.
 */
public class TVWatchedLastLayout extends TVWatchedLayout {

    /**
     * All four constructors pass straight to the parent, covering the View constructor forms used
     * from code and from XML.
     */
    public TVWatchedLastLayout(@NonNull Context context) {
        super(context);
    }

    public TVWatchedLastLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TVWatchedLastLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TVWatchedLastLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only getWatchedChannels is overridden. It calls onWatched on whatever thread calls it, using
     * the view captured when the presenter is made.
     */
    @Override
    public TVPagePresenter createPresenter(final TVPageView tvPageView) {
        return new TVPagePresenter() {
            @Override
            public void getWatchedChannels(AppTordanor appTordanor) {
                tvPageView.onWatched(DBChannelUtils.getLastWatchedChannels(appTordanor));
            }
        };
    }

    @Override
    public String getHeaderString() {
        // The header text comes from the view's own context.
        return getContext().getString(R.string.stb_main_page_tv_last_watched);
    }
}
