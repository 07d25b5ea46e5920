/*
 * Main menu page that lists the most recently watched catch-up programmes in a vertical grid and
 * opens the catch-up screen for the one clicked. initComponent inflates the page and wires a grid
 * presenter, an ArrayObjectAdapter backed by CatchUpRowPresenter, and the click listener. It then
 * creates CatchUpPagePresenterImpl with this page as its view. refreshData and matching database
 * update events ask that presenter for the last watched catch-ups. The result comes back through
 * OnLoaded, which replaces the adapter contents and shows or hides the caption.
 */
package com.tordanor.android.stb.ui.main.menu.pages.catchup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.catchup.DBChannelCatchUpModel;
import com.tordanor.android.core.mvp.catchup.mainpage.CatchUpPagePresenter;
import com.tordanor.android.core.mvp.catchup.mainpage.CatchUpPagePresenterImpl;
import com.tordanor.android.core.mvp.catchup.mainpage.CatchUpPageView;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.common.lean.LeanFrameVerticalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainBaseVerticalPage;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainVerticalGridPresenter;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import java.util.List;

public class MainPageCatchUp extends MainBaseVerticalPage implements MainPagesLayout.MainPageInterface, CatchUpPageView {

    private CatchUpPagePresenter        catchUpPagePresenter;
    private ArrayObjectAdapter          catchUpAdapter;
    protected LeanFrameVerticalLayout   leanVerticalLayout;
    private TextView                    recentlyWatchedCaption;

    /**
     * Items reach the adapter only through OnLoaded, so each one is a DBChannelCatchUpModel. The
     * channel id, the programme's start date and the catch-up helper itself are handed to
     * CatchUpActivity.
     */
    private OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            CatchUpActivity.moveToCatchUpsScreen(getContext(),
                    ((DBChannelCatchUpModel) item).getChannel().getId(),
                    ((DBChannelCatchUpModel) item).getCatchupHelper().getStartDate(),
                    ((DBChannelCatchUpModel) item).getCatchupHelper()
            );
        }
    };

    public MainPageCatchUp(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageCatchUp(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }


    protected void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_catchup, this);
        // The grid container and caption are looked up from the layout just inflated.
        // leanVerticalLayout is protected so subclasses can reach it.
        leanVerticalLayout = (LeanFrameVerticalLayout) findViewById(R.id.main_page_catchup_recently_watched);
        recentlyWatchedCaption = (TextView) findViewById(R.id.main_page_catchup_recently_watched_caption);

        MainVerticalGridPresenter leanVerticalGridPresenter = new MainVerticalGridPresenter(1);

        leanVerticalLayout.setVerticalGridPresenter(leanVerticalGridPresenter);
        CatchUpRowPresenter rowPresenter = new CatchUpRowPresenter(context);
        catchUpAdapter = new ArrayObjectAdapter(rowPresenter);
        leanVerticalLayout.setAdapter(catchUpAdapter);
        leanVerticalLayout.getVerticalGridPresenter().setOnItemViewClickedListener(onItemViewClickedListener);

        // The presenter gets this page as its CatchUpPageView, so its loaded results come back
        // through OnLoaded.
        catchUpPagePresenter = new CatchUpPagePresenterImpl(this);
    }


    @Override
    public void refreshData() {
        // The application context must be an AppTordanor, or this cast throws.
        catchUpPagePresenter.getLastWatchedCatchUp((AppTordanor) getContext().getApplicationContext());
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {
        // Reloads on every channel upload, and on a catch-up upload unless the extras flag it as
        // unsuccessful. For example, DB_CATCHUPS_UPLOAD_ACTION with the flag set to true is
        // ignored. A null bundle, a bundle without the key, or the flag set to false each trigger
        // a reload. Any other action is ignored.
        if ("DB_CHANNELS_UPLOAD_ACTION".equals(whatExactlyWasUpdated) ||
                ("DB_CATCHUPS_UPLOAD_ACTION".equals(whatExactlyWasUpdated) && (
                        (additionalData == null) ||
                                (!additionalData.containsKey("KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL")) ||
                                (!additionalData.getBoolean("KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL"))
                ))){
            catchUpPagePresenter.getLastWatchedCatchUp((AppTordanor) getContext().getApplicationContext());
        }
    }

    @Override
    public void onError(@Nullable Throwable throwable) {

    }

    @Override
    public void setVisibility(boolean visibility) {
        // Calls View's int overload, not this method, so the boolean maps to VISIBLE or GONE
        // without recursion.
        setVisibility(visibility ?  VISIBLE : GONE);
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
        return MainMenuItem.CATCHUP;
    }

    @Override
    public VerticalGridView getVerticalGrid() {
        return leanVerticalLayout.getGridView();
    }

    @Override
    public void OnLoaded(DBPendingRequestEngine.DBQueueItem<List<DBChannelCatchUpModel>> dbChannelModelList) {
        // Clearing first makes each load replace the list rather than append to it.
        catchUpAdapter.clear();
        List<DBChannelCatchUpModel> dbChannelCatchUpModels = dbChannelModelList.getResultData();
        // With an empty result the caption is hidden and the grid stays empty, so no header shows
        // above an empty list.
        if (dbChannelCatchUpModels.size() > 0) {
            recentlyWatchedCaption.setVisibility(VISIBLE);
            catchUpAdapter.addAll(0, dbChannelCatchUpModels);
        } else {
            recentlyWatchedCaption.setVisibility(GONE);
        }
    }

}
