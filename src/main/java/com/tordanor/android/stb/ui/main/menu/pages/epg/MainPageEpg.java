/*
 * Home-menu page that lists upcoming programmes on the user's most-watched channels and opens the
 * TV player when one is clicked. refreshData reads the channels from the local database and asks
 * the EpgPagePresenter for their programmes in the next hour. The presenter answers through the
 * EpgPageView callbacks: mediaObjectsLoaded flattens the result into ChannelEpgModel items capped
 * at MAX_PROGRAMMES_COUNT, the empty and EPG-failure callbacks clear the list, and general errors
 * are passed on to the GlobView. The progress bar shown on refresh is hidden only when the list is
 * rebuilt or cleared. setGlobView must be called before refreshData and before the presenter
 * reports general errors, since both use the objects it stores.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenter;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.LeanFrameVerticalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainBaseVerticalPage;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainVerticalGridPresenter;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.utils.UtilsStb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class MainPageEpg extends MainBaseVerticalPage implements MainPagesLayout.MainPageInterface, EpgPageView {

    /**
     * Created in initComponent with this page as its view, and told to tear down in
     * onDetachedFromWindow.
     */
    private EpgPagePresenter epgPagePresenter;
    protected LeanFrameVerticalLayout leanVerticalLayout;
    private TextView recentlyWatchedCaption;
    private ArrayObjectAdapter epgAdapter;
    /**
     * Channels from the last refreshData; mediaObjectsLoaded walks them in this order, so it
     * relies on a refresh having set this list first.
     */
    private List<TVChannel> tvChannels;
    /**
     * Reused buffer of grid items, rebuilt on each load and then copied into epgAdapter.
     */
    private List<ChannelEpgModel> channelEpgModels;
    private View contentView;
    private ProgressBar progressBar;
    private AppTordanor appTordanor;
    private GlobView globView;

    public MainPageEpg(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(21)
    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Runs from every constructor after the superclass constructor returns, so field initializers
     * such as onItemViewClickedListener are already set when the grid is wired here. Views are
     * looked up right after inflating into this page, so the layout must hold these ids with the
     * cast types.
     */
    protected void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_main_page_epg, this);
        leanVerticalLayout = (LeanFrameVerticalLayout) findViewById(R.id.main_page_epg_recently_watched);
        recentlyWatchedCaption = (TextView) findViewById(R.id.main_page_epg_recently_watched_caption);

        MainVerticalGridPresenter leanVerticalGridPresenter = new MainVerticalGridPresenter(1);
        leanVerticalLayout.setVerticalGridPresenter(leanVerticalGridPresenter);
        EpgRowPresenter epgRowPresenter = new EpgRowPresenter(context);
        epgAdapter = new ArrayObjectAdapter(epgRowPresenter);
        leanVerticalLayout.setAdapter(epgAdapter);
        // Clicks are routed through the grid presenter, and the listener relies on every adapter
        // item being a ChannelEpgModel.
        leanVerticalLayout.getVerticalGridPresenter().setOnItemViewClickedListener(onItemViewClickedListener);

        contentView = this.findViewById(R.id.main_page_epg_linear);
        progressBar = (ProgressBar) findViewById(R.id.main_page_epg_progressbar);

        epgPagePresenter = new EpgPagePresenterImpl(this);
        channelEpgModels = new ArrayList<>();
    }

    /**
     * Stores the application object and the shared view used by refreshData and the forwarded
     * callbacks; until this is called those paths reach null fields.
     */
    public void setGlobView(AppTordanor appTordanor, GlobView globView) {
        this.appTordanor = appTordanor;
        this.globView = globView;
    }

    private OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // The cast holds because only ChannelEpgModel objects are ever added to epgAdapter.
            // The channel is saved before the intent is sent, so it is already stored when
            // TVActivity starts.
            ChannelEpgModel channelEpgModel = (ChannelEpgModel) item;
            UtilsCore.saveCurrentChannelSimpleModel(getContext(), channelEpgModel.getTvChannel());
            Intent intent = new Intent(getContext(), TVActivity.class);
            getContext().startActivity(intent);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // After the superclass detaches, the presenter is torn down; the cast ties this page to
        // EpgPagePresenterImpl.
        super.onDetachedFromWindow();
        ((EpgPagePresenterImpl) epgPagePresenter).onDestroy();
    }

    @Override
    public void refreshData() {
        // Stays visible until mediaObjectsLoaded or setEmptyData hides it; onError and
        // onUnsuccessful leave it shown.
        progressBar.setVisibility(View.VISIBLE);

        // Most-watched channels come from the database through the presenter, then are converted
        // and kept in tvChannels to match the programmes that come back.
        List<DBChannelModel> dbChannelModels = epgPagePresenter.getMostWatchedChannels((AppTordanor) getContext().getApplicationContext());
        tvChannels = DBChannelUtils.convertDBChannelListToTVChannelList(dbChannelModels);
        // Requests the window from now to one hour later; the two clock reads are taken back to
        // back, so a start of 1,000,000 ms gives an end near 4,600,000 ms.
        epgPagePresenter.loadMediaObjects(appTordanor, tvChannels, System.currentTimeMillis(), System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
    }

    @Override
    public void onUpdatedDataFromDB(String whatExactlyWasUpdated, Bundle additionalData) {
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Maps the interface flag to VISIBLE or GONE, so a hidden page takes no layout space.
        setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public boolean isExitFromPageAvailable() {
        return true;
    }

    @Override
    public boolean isExitFromApplicationAvailable() {
        return true;
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.EPG;
    }

    @Override
    public void getAnnouncement() {
        globView.getAnnouncement();
    }

    @Override
    public void onError(@Nullable Throwable error) {
        globView.onError(error);
    }

    @Override
    public void onUnsuccessful(Response response) {
        globView.onUnsuccessful(response);
    }

    @Override
    public void onEmptyResponse() {
        setEmptyData();
    }

    @Override
    public void onEpgError(@Nullable Throwable throwable) {
        // The debug text is placed in contentView, so main_page_epg_linear must be a LinearLayout;
        // a null throwable still yields a message instead of failing.
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + (throwable != null ? throwable.getMessage() : "throwable is null"), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void onEpgUnsuccessful(Response response) {
        // Shows the HTTP status code of the failed response, e.g. 404, before clearing the list.
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + response.code(), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void mediaObjectsLoaded(Map<String, List<Programme>> mediaObjectsMap) {
        // Both the buffer and the adapter are emptied first, so a repeated load replaces the items
        // instead of appending to them.
        channelEpgModels.clear();
        epgAdapter.clear();

        for (TVChannel tvChannel : tvChannels) {

            // Programmes are matched by the channel's EPG id; a channel with no entry or an empty
            // list adds nothing.
            List<Programme> programmes = mediaObjectsMap.get(tvChannel.getEpgId());

            if (programmes != null && !programmes.isEmpty()) {
                for (Programme programme : programmes) {

                    ChannelEpgModel channelEpgModel = new ChannelEpgModel();
                    channelEpgModel.setTvChannel(tvChannel);
                    channelEpgModel.setProgramme(programme);
                    channelEpgModels.add(channelEpgModel);

                    // This break stops at the cap in the middle of a channel, and the check below
                    // then ends the channel loop too. With a cap of 5, channels with 3 and 4
                    // programmes give 3 then 2 entries, and later channels are skipped.
                    if (isProgrammesMaxSize()) {
                        break;
                    }
                }
            }

            if (isProgrammesMaxSize()) {
                break;
            }
        }

        // INVISIBLE keeps the caption's space reserved when nothing was found.
        recentlyWatchedCaption.setVisibility(channelEpgModels.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        // Inserted at index 0 of the just-cleared adapter, so the grid follows channel order and,
        // within a channel, the order of the returned programmes.
        epgAdapter.addAll(0, channelEpgModels);
    }

    private boolean isProgrammesMaxSize() {
        // Uses >= so the loops stop as soon as the buffer reaches MAX_PROGRAMMES_COUNT.
        return channelEpgModels.size() >= MAX_PROGRAMMES_COUNT;
    }

    /**
     * Leaves the same end state as a load with no matches: empty grid, hidden caption and hidden
     * progress bar; adding the empty buffer adds nothing.
     */
    private void setEmptyData() {
        epgAdapter.clear();
        recentlyWatchedCaption.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        channelEpgModels.clear();
        epgAdapter.addAll(0, channelEpgModels);
    }

    @Override
    public VerticalGridView getVerticalGrid() {
        return leanVerticalLayout.getGridView();
    }
}
