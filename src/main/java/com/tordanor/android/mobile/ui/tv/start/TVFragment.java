/*
 * Shows the TV channel grid of the chosen category and drives loading through a TVPresenter:
 * categories load first, then the channels of the saved or fallback category, then pagination
 * starts at page 0. The fragment is retained, so when its view is recreated the existing
 * RecyclerView and adapter move into the new layout instead of being rebuilt, and the search text
 * comes back from the saved state. Calls that need an Activity are deferred through flags and
 * replayed in onActivityCreated. Search, category picks and go-to-channel input from the inherited
 * filter container reach the adapter or presenter, and requestState records the loading step.
 */
package com.tordanor.android.mobile.ui.tv.start;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenter;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TVFragment extends BaseFragment implements TVView, FilterItemClickListener, MainScreenViewsManager.SearchActionListener {
    public static final String KEY_TV_SEARCH = "KEY_TV_SEARCH";
    private RecyclerViewDataLoader recyclerView;
    private MobTVAdapter mobTvAdapter;
    private TVPresenter tvPresenter;
    private List<Category> categories = new ArrayList<>();
    /**
     * Built-in "all" entry with id 0, put first into categories on every reset and used when the
     * saved category id is not among them.
     */
    private Category allCategory;

    private ProgressBar progressBarCenter;
    private TextView noChannelsView;
    /**
     * Kept across view recreation so a retained instance shows the spinner only while loading is
     * still pending.
     */
    private boolean isProgressCenterVisible = true;
    /**
     * These two flags mark pagination or media loading requested while no Activity was attached;
     * onActivityCreated replays them.
     */
    private boolean isNeededPagination = false;
    private boolean isNeedLoadMediaItems;
    /**
     * Current search query, null when none; saved under KEY_TV_SEARCH and applied again after
     * recreation.
     */
    @Nullable
    private String textToBeFound;
    /**
     * Current loading step; CHANNELS_EMPTY is read to restore the empty message on a recreated
     * view.
     */
    private TVRequestStates requestState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so adapter, presenter and loaded data survive configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fresh start stores allCategory as the current category; a restore only reads the
        // search text back.
        if (savedInstanceState == null) {
            UtilsCore.saveCurrentTVCategoryID(inflater.getContext(), allCategory);
        } else {
            textToBeFound = savedInstanceState.getString(KEY_TV_SEARCH);
        }
        View view = inflater.inflate(R.layout.mob_tv_fragment, container, false);
        int columnCount = getContext().getApplicationContext().getResources().getInteger(R.integer.tv_fragment_column_count);

        progressBarCenter = view.findViewById(R.id.tv_fragment_progressbar_center);
        progressBarCenter.setVisibility(isProgressCenterVisible ? View.VISIBLE : View.GONE);

        noChannelsView = view.findViewById(R.id.tv_fragment_no_channels);
        if (mobTvAdapter != null && recyclerView != null) {
            // Retained instance: move the existing list into the new layout
            ViewGroup listContainer = view.findViewById(R.id.tv_fragment_list_container);
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            // The list has left its old parent; the new container and the list's stale child views
            // are cleared before the list is added at full size.
            listContainer.removeAllViews();
            recyclerView.removeAllViewsInLayout();
            listContainer.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The empty message is restored only when the channel request ended empty, not while
            // it is still loading.
            if (mobTvAdapter.getItemCount() == 0 && requestState == TVRequestStates.CHANNELS_EMPTY) {
                emptyResponse();
            }

            // Applies a search kept by the retained instance or restored from state.
            if (textToBeFound != null && !textToBeFound.isEmpty()) {
                prepareSearch(textToBeFound);
            }
        } else {
            // First creation: builds adapter and presenter, seeds categories with the all entry
            // and asks for categories; channels follow in categoriesLoaded.
            recyclerView = view.findViewById(R.id.tv_fragment_list);
            mobTvAdapter = new MobTVAdapter();
            recyclerView.setAdapter(mobTvAdapter);
            recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
            tvPresenter = new TVPresenterImpl((AppTordanor) inflater.getContext().getApplicationContext(), this,
                    recyclerView, mobTvAdapter, MobTVAdapter.CHANNEL_ITEMS_ON_PAGE, UtilsCore.isLibraryEnabledForThisUser(view.getContext().getApplicationContext()));
            categoriesReset();
            tvPresenter.loadCategories();
            requestState = TVRequestStates.CATEGORY_LOADING;
        }
        // Column count is read from resources on each view creation, so the grid follows the
        // current configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext().getApplicationContext(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        mobTvAdapter.notifyDataSetChanged();
        // Lets card taps and go-to input open the play screen through the launcher from
        // BaseFragment.
        mobTvAdapter.setScreenLauncher(screenLauncher);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays requests that arrived before the Activity existed.
        if (isNeededPagination) startPagination();
        if (isNeedLoadMediaItems) loadMediaItems();
    }

    @Override
    public void categoriesLoaded(List<Category> categories) {
        // Reset leaves only the all category, so loaded categories are appended after it.
        categoriesReset();
        this.categories.addAll(categories);

        if (getActivity() == null) isNeedLoadMediaItems = true;
        else loadMediaItems();

        requestState = TVRequestStates.CATEGORY_LOADED;
    }

    private void loadMediaItems() {
        isNeedLoadMediaItems = false;

        // Falls back to id 0 without a Context; an id not found in categories is replaced by the
        // all category, which is then stored.
        long latestCategoryId = 0;
        Context context = getContext();
        if (context != null)
            latestCategoryId = UtilsCore.getCurrentTVCategoryID(context.getApplicationContext());

        Category latestCategory = getCategoryById(latestCategoryId);
        if (latestCategory == null) {
            latestCategoryId = allCategory.getItemId();
            if (context != null) UtilsCore.saveCurrentTVCategoryID(context, allCategory);
        }

        tvPresenter.loadMediaItems(latestCategoryId);
        fillFilterContainer();
        requestState = TVRequestStates.CHANNELS_LOADING;
    }

    @Override
    public void onEmptyResponse() {
        requestState = TVRequestStates.CHANNELS_EMPTY;
        emptyResponse();
    }

    public void emptyResponse() {
        // Picks between the no-channels and TV-not-enabled texts by the user's TV preference flag.
        if (UtilsCore.isItemsEnabled(getContext(), "PREFS_USERDATA_IS_TV_ENABLED")) {
            noChannelsView.setText(getString(R.string.mob_no_channels));
        } else {
            noChannelsView.setText(getString(R.string.mob_tv_not_enabled));
        }
        noChannelsView.setVisibility(View.VISIBLE);
        // Also clears the flag so a view recreated later keeps the spinner hidden.
        isProgressCenterVisible = false;
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public void epgForChannelLoaded(Map<String, List<Programme>> epg) {
    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> channels) {
        // The current search is applied to the new list before pagination starts.
        mobTvAdapter.setChannels(channels);
        prepareSearch(textToBeFound);

        startPagination();

        isProgressCenterVisible = false;
        progressBarCenter.setVisibility(View.GONE);
        requestState = TVRequestStates.CHANNELS_LOADED;
    }

    @Override
    protected void onForegroundShow() {
        // The inherited filter container may be null; when present it is set up for TV with filter
        // name, listener, search control holding the current query, and the category list.
        if(filterContainer != null) {
            filterContainer.setFiltersNames(getString(R.string.mob_tv_channel_filter_name), null);
            filterContainer.setFilterItemClickListener(this);
            filterContainer.prepareSearchControl(this, true, textToBeFound);
            fillFilterContainer();
            prepareSearch(textToBeFound);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onDispatchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onSaveInstanceState(@android.support.annotation.NonNull Bundle outState) {
        // Only the search text is saved; everything else lives on in the retained instance.
        outState.putString(KEY_TV_SEARCH, textToBeFound);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void fillFilterContainer() {
        if (filterContainer != null) {
            // The saved category's name becomes the main filter value only if it is among the
            // loaded categories; the list and go-to control are set either way.
            long latestCategoryId = UtilsCore.getCurrentTVCategoryID(getContext().getApplicationContext());
            Category latestCategory = getCategoryById(latestCategoryId);
            if (latestCategory != null) {
                filterContainer.setMainFilterValue(latestCategory.getItemName());
            }

            filterContainer.setFiltersLists(categories, null);
            filterContainer.prepareGotoControl(getString(R.string.mob_goto_channel_text), true);
        }
    }

    /**
     * Linear search by id; first match or null.
     */
    private Category getCategoryById(long latestCategoryId) {
        Category latestCategory = null;
        for (Category category : categories) {
            if (category.getItemId() == latestCategoryId) {
                latestCategory = category;
                break;
            }
        }
        return latestCategory;
    }

    private void categoriesReset() {
        // Returns to START and leaves categories holding just the all entry, created once with id
        // 0 and named only if a Context is available.
        requestState = TVRequestStates.START;
        if (!categories.isEmpty()) {
            categories.clear();
        }
        if (allCategory == null) {
            allCategory = new Category();
            allCategory.setId(0);
            Context context = getContext();
            if (context != null)
                allCategory.setName(context.getString(R.string.vod_categories_default_all));
        }

        categories.add(allCategory);
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem itemName) {
        // Ids not in the list are ignored; otherwise the choice is saved, the search cleared,
        // channels reloaded and the filter labels updated.
        Category selectedCategory = getCategoryById(itemName.getItemId());
        if (selectedCategory != null) {
            Context context = getContext();
            if (context != null)
                UtilsCore.saveCurrentTVCategoryID(context.getApplicationContext(), selectedCategory);

            prepareSearch(null);
            tvPresenter.loadMediaItems(selectedCategory.getId());
            if (filterContainer != null) {
                filterContainer.setAdditionalFilterList(null);
                filterContainer.setMainFilterValue(itemName.getItemName());
            }
        }
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem itemName) {
    }

    @Override
    public void onClickItemFromSortFilter(FilterItem itemName) {
    }

    @Override
    public boolean onGotoControlClickOrAction(String gotoText) {
        // The result tells the filter container whether a channel was opened.
        return mobTvAdapter.gotoChannel(gotoText);
    }

    /**
     * Stores the query, filters the adapter, then sets the placeholder: with no items it shows
     * no-channels for an empty query or a message naming the query; otherwise it is made
     * invisible, not gone, with the default text.
     */
    private void prepareSearch(@Nullable String textToBeFound) {
        this.textToBeFound = textToBeFound;
        mobTvAdapter.setSearch(textToBeFound);

        if (mobTvAdapter.getItemCount() == 0) {
            if (this.textToBeFound == null || this.textToBeFound.isEmpty()){
                noChannelsView.setVisibility(View.VISIBLE);
                noChannelsView.setText(R.string.mob_no_channels);
            } else {
                noChannelsView.setVisibility(View.VISIBLE);
                noChannelsView.setText(getString(R.string.tv_search_no_video, textToBeFound));
            }
        } else {
            noChannelsView.setVisibility(View.INVISIBLE);
            noChannelsView.setText(R.string.mob_no_channels);
        }
    }

    private void startPagination() {
        Activity activity = getActivity();
        if (activity != null) {
            isNeededPagination = false;
            // Pagination always restarts at page 0 here.
            tvPresenter.startPagination((AppTordanor) getActivity().getApplication(), 0);
        } else {
            // Retried from onActivityCreated.
            isNeededPagination = true;
        }
    }

    @Override
    public void onSearch(String textToBeFound) {
        // A new query refilters and restarts pagination, while onClose only clears the filter.
        prepareSearch(textToBeFound);
        startPagination();
    }

    @Override
    public void onClose() {
        prepareSearch(null);
    }
}
