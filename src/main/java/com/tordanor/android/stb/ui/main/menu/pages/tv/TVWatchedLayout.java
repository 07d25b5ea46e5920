/*
 * Shared base for a horizontal row of watched TV channels; subclasses supply the presenter that
 * looks the channels up and the row's header text. Each constructor builds the row, then
 * refreshData or onUpdatedChannelsFromDB ask the presenter for channels, and onWatched refills the
 * row and shows or hides it. Selecting an item writes the channel name into a caption view given
 * by the parent. Clicking an item saves the channel through UtilsCore and starts TVActivity.
 */
package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.mvp.tv.mainpage.TVPagePresenter;
import com.tordanor.android.core.mvp.tv.mainpage.TVPageView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.ui.common.lean.LeanFrameHorizontalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowPresenterDim;
import com.tordanor.android.stb.ui.tv.TVActivity;

import java.util.List;

public abstract class TVWatchedLayout extends LeanFrameHorizontalLayout implements TVPageView {

    //presenter
    protected TVPagePresenter tvPagePresenter;

    //listRow
    private TVListRowPresenter tvWatchedListPresenter;
    /**
     * Holds the DBChannelModel items of the one row; onWatched replaces its contents.
     */
    protected ArrayObjectAdapter arrayObjectAdapter;
    protected BaseRowPresenterDim baseRowPresenter;

    protected TextView selectedCaption;

    public TVWatchedLayout(@NonNull Context context) {
        super(context);
        setupRows();
    }

    public TVWatchedLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRows();
    }

    public TVWatchedLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRows();
    }

    public TVWatchedLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                           @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupRows();
    }

    public void setupRows() {
        // This runs from the constructor, so createPresenter is called before any subclass
        // constructor body.
        tvPagePresenter = createPresenter(this);

        tvWatchedListPresenter = new TVListRowPresenter(FocusHighlight.ZOOM_FACTOR_LARGE);
        tvWatchedListPresenter.setNumRows(1);
        // Listener fields are initialized before this constructor body runs, so they are non-null
        // here; the presenter copies them into each row view holder it creates.
        tvWatchedListPresenter.setItemClickListener(onItemViewClickedListener);
        tvWatchedListPresenter.setItemSelectedListener(onItemViewSelectedListener);
        tvWatchedListPresenter.enableChildRoundedCorners(true);
        tvWatchedListPresenter.setShadowEnabled(false);

        // The same presenter is later used by refreshGrid.
        setGridPresenter(tvWatchedListPresenter);

        baseRowPresenter = new TVWatchedRowPresenter(getContext());
        arrayObjectAdapter = new ArrayObjectAdapter(baseRowPresenter);
        // The header text comes from the subclass and is also requested during construction.
        HeaderItem header = new HeaderItem(getHeaderString());
        ListRow listRow = new ListRow(header, arrayObjectAdapter);

        setAdapter(listRow);
    }

    public abstract TVPagePresenter createPresenter(TVPageView tvPageView);

    public abstract String getHeaderString();

    @Override
    public void onWatched(List<DBChannelModel> dbChannelModels) {
        // Clearing first makes each call replace the row rather than extend it. An empty list
        // hides the row with INVISIBLE, which keeps its space, and skips the grid refresh.
        arrayObjectAdapter.clear();
        if(dbChannelModels.size() > 0) {
            setVisibility(VISIBLE);
            for (DBChannelModel dbChannelModel : dbChannelModels) {
                Log.d("TV"," watched size " + dbChannelModel.getName() + " " + dbChannelModel.getWatchAllTime());
                // Appending at the current size keeps the caller's order.
                arrayObjectAdapter.add(arrayObjectAdapter.size(), dbChannelModel);
            }
            // Forces the grid to redraw all items after the adapter changes.
            refreshGrid();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void refreshData() {
        // The application context must be AppTordanor, or the cast throws.
        tvPagePresenter.getWatchedChannels((AppTordanor) getContext().getApplicationContext());
    }

    public void refreshGrid() {
        tvWatchedListPresenter.refreshGrid();
    }

    public void onUpdatedChannelsFromDB(){
        tvPagePresenter.getWatchedChannels((AppTordanor)getContext().getApplicationContext());
    }

    public void setChannelCaptionTextView(TextView captionTextView) {
        selectedCaption = captionTextView;
    }

    /**
     * Null selections are ignored; selectedCaption must be set through setChannelCaptionTextView
     * before any selection.
     */
    public void onRowItemSelected(Object item) {
        if (item != null) {
            DBChannelModel dbChannelModel = (DBChannelModel) item;
            selectedCaption.setText(dbChannelModel.getName());
        }
    }

    public void onRowItemClicked(Object item) {
        DBChannelModel dbChannelModel = (DBChannelModel) item;
        // The channel is saved before TVActivity starts; the intent itself carries no channel.
        UtilsCore.saveCurrentChannelSimpleModel(getContext(), dbChannelModel);

        Intent intent = new Intent(getContext(), TVActivity.class);
        getContext().startActivity(intent);
    }

    OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            onRowItemSelected(item);
        }
    };

    OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            onRowItemClicked(item);
        }
    };
}
