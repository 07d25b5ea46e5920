/*
 * A horizontal row of popular VOD items. It extends VodHorizontalFrameLayout as a raw type and
 * keeps its own copy of the list. refreshData loads that list into the adapter, updates visibility
 * and notifies the grid. Selecting an item writes its name into the caption, and clicking one
 * opens the play screen with the whole list.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenterDim;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class VodPopularHorizontalFrameLayout extends VodHorizontalFrameLayout {
    /**
     * The row owns this copy. It is also handed to the play screen, so the player receives the
     * full list along with the clicked item.
     */
    private ArrayList<Vod> vods = new ArrayList<>();

    public VodPopularHorizontalFrameLayout(@NonNull Context context) {
        super(context);
    }

    public VodPopularHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPopularHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VodPopularHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public String getHeaderString() {
        return getContext().getString(R.string.stb_vod_most_popular_movies);
    }

    @Override
    public void onRowItemSelected(Object item) {
        // selectedCaption must be set through setChannelCaptionTextView before any selection.
        // MainPageVod does this in initComponent.
        selectedCaption.setText(((Vod) item).getName());
    }

    @Override
    public void onRowItemClicked(Object item) {
        // false and CURR_PLAY_VOD are passed unchanged to moveToVodPlayScreen.
        VodPlayActivity.moveToVodPlayScreen(getContext(), false, vods, (Vod) item, VodPlayActivity.CURR_PLAY_VOD);
    }

    @Override
    public BaseRowPresenterDim createRowPresenter(Context context) {
        return new VodPopularRowPresenter(context);
    }

    @Override
    public VodListRowPresenter createRowPresenter() {
        // The superclass is used as a raw type, so this override returns a plain
        // VodListRowPresenter.
        return new VodListRowPresenter(1);
    }

    @Override
    public void refreshData() {
        arrayObjectAdapter.clear();
        for (Vod vod : vods) {
            Log.d("VOD", " watched size " + vod.getName() + " ");
            arrayObjectAdapter.add(arrayObjectAdapter.size(), vod);
        }
        refreshVisibility();
        // After refilling, the grid adapter is notified through the row view that
        // VodListRowPresenter created, so that view must already exist.
        refreshGrid();
    }

    /**
     * A null argument is treated as an empty list.
     */
    public void setVodList(List<Vod> vods) {
        this.vods.clear();
        if (vods != null) {
            this.vods.addAll(vods);
        }
    }
}
