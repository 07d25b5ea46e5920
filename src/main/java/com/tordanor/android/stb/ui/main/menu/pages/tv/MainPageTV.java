/*
 * Builds the TV main-menu page out of two channel rows, one for recently watched and one for most
 * watched channels. Each row is paired with a caption view that shows the name of its selected
 * channel. The page forwards refresh requests and database update notices to both rows and answers
 * the main menu's page interface with fixed values.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

public class MainPageTV extends LinearLayout implements MainPagesLayout.MainPageInterface {

    TVWatchedLastLayout watchedLastFragment;
    TVWatchedMostLayout watchedMostFragment;

    public MainPageTV(Context context) {
        super(context);
        // Every constructor inflates the same layout, so the rows and captions exist as soon as
        // the view is built.
        initComponent(context);
    }

    public MainPageTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageTV(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(21)
    public MainPageTV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // The layout is inflated with this view as root; the ids below must exist in it, or the
        // setter calls hit a null view.
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_tv, this);

        TextView lastWatchedCaptionsTextView = findViewById(R.id.main_page_tv_last_watched_caption);
        TextView mostWatchedCaptionsTextView = findViewById(R.id.main_page_tv_most_watched_caption);
        watchedLastFragment = findViewById(R.id.main_page_tv_last_watched_fragment);
        watchedLastFragment.setChannelCaptionTextView(lastWatchedCaptionsTextView);

        watchedMostFragment = findViewById(R.id.main_page_tv_most_watched_fragment);
        watchedMostFragment.setChannelCaptionTextView(mostWatchedCaptionsTextView);
    }

    @Override
    public void refreshData() {
        watchedLastFragment.refreshData();
        watchedMostFragment.refreshData();
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {
        // && binds tighter than ||, so channel uploads always reload both rows, while catch-up
        // uploads do so only when there is no bundle, the flag key is absent, or the flag is true.
        // Example: a catch-up upload with the flag false does nothing.
        if ("DB_CHANNELS_UPLOAD_ACTION".equals(whatExactlyWasUpdated) ||
                "DB_CATCHUPS_UPLOAD_ACTION".equals(whatExactlyWasUpdated) &&
                        (additionalData == null || !additionalData.containsKey("KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL") ||
                                additionalData.getBoolean("KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL"))) {
            Log.d("TVWatchedLayout", "ChannelUploadReceiver Test");
            watchedLastFragment.onUpdatedChannelsFromDB();
            watchedMostFragment.onUpdatedChannelsFromDB();
        }
    }

    @Override
    public void setVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden page takes no space.
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public boolean isExitFromApplicationAvailable() {
        return true;
    }

    @Override
    public boolean isExitFromPageAvailable() {
        return true;
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.TV;
    }
}
