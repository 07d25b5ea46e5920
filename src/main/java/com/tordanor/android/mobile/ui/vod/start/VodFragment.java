/*
 * Shows a paged video-on-demand list that can be filtered by category, subcategory or search text.
 * Because the fragment is retained, its list view, adapter and presenter survive configuration
 * changes and are reused by onCreateView. The presenter loads categories and media items, then
 * calls back into categoriesLoaded, onMediaObjectsLoaded or onEmptyResponse. Those callbacks
 * update the progress bars, the empty-result messages and a VODRequestStates value that is saved
 * by ordinal. Filter clicks and search actions start new loads at page 0. The stored current
 * category and search, read through UtilsCore, decide what the filter container shows and what the
 * play screen receives.
 */
package com.tordanor.android.mobile.ui.vod.start;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VodFragment extends BaseFragment implements VodView, VodAdapter.PlayControlListener,
        FilterItemClickListener, MainScreenViewsManager.SearchActionListener {

    /**
     * Bundle key for the ordinal of state. It is read back only when onCreateView reuses the
     * retained list.
     */
    private static final String VOD_FRAGMENT_REQUEST_STATE = "vod_fragment_request_state";
    /**
     * Set to START by categoriesReset, to CATEGORY_LOADING when the presenter is created, to
     * CATEGORY_LOADED when categories arrive, and to VOD_LOADED or VOD_EMPTY after a load result.
     * It is saved as an ordinal, so reordering the enum constants changes what saved values mean.
     */
    private VODRequestStates state; // requests states for optimize onSaveInstanceState

    /**
     * Created once and reused. categoriesReset always puts it back at index 0 of categories, and
     * onClose relies on that position.
     */
    private Category allCategory;
    private List<Category> categories = new ArrayList<>();
    /**
     * Holds the subcategories of the currently selected main category, or null when it has none.
     * getSubCategoryById searches only this list.
     */
    @Nullable
    private List<Category> subcategories;

    /**
     * Remembered so that a new view hierarchy created in onCreateView can restore the centre
     * spinner's visibility.
     */
    private boolean isProgressCenterVisible = true; // request state save
    private ProgressBar progressBarCenter;
    private ProgressBar progressBarBottom;
    private TextView vodSearchFail;
    private TextView noVodMessage;

    public static final int ALL_CATEGORY_ID = 0;

    /**
     * Page size shared with VodRecyclerView. It is passed to the presenter, used to compute the
     * next page number and used as the look-ahead distance that triggers loading.
     */
    public static final int VOD_ITEMS_ON_PAGE = 15;

    private VodPresenter vodPresenter;


    public VodFragment() {
        Log.d(VodFragment.class.getSimpleName(), "VodFragment()" + getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps every field across activity recreation, which is what lets onCreateView find the
        // existing list, adapter and presenter.
        setRetainInstance(true);
        Log.d(VodFragment.class.getSimpleName(), "onCreate" + getContext());
        // Needs a context, because the "all" entry takes its name from a string resource.
        categoriesReset(); //clear categories now return state = VODRequestStates.START
        // A null bundle means a fresh screen, so the stored category is reset to 0
        // (ALL_CATEGORY_ID) and the search is cleared. On restore, the stored filter is kept.
        if (savedInstanceState == null) {
            // clear search only not isRetained
            Context context = getContext().getApplicationContext();
            UtilsCore.saveCurrentVodCategory(context, 0L);
            UtilsCore.saveCurrentVodSearch(context, null);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(VodFragment.class.getSimpleName(), "onCreateView" + getContext());

        View view = inflater.inflate(R.layout.vod_fragment, container, false);
        progressBarCenter = (ProgressBar) view.findViewById(R.id.vod_fragment_progressbar_center);
        progressBarCenter.setVisibility(isProgressCenterVisible ? View.VISIBLE : View.GONE);
        progressBarBottom = (ProgressBar) view.findViewById(R.id.vod_fragment_progressbar_bottom);
        progressBarBottom.setVisibility(View.GONE);

        vodSearchFail = (TextView) view.findViewById(R.id.vod_search_fail);
        noVodMessage = (TextView) view.findViewById(R.id.vod_texts_no_vods);

        // First-time path: builds the list, adapter and presenter and starts the category load.
        // The else branch reuses the retained objects.
        if (recyclerView == null || vodAdapter == null || vodPresenter == null) {
            state = VODRequestStates.CATEGORY_LOADING;
            recyclerView = new VodRecyclerView(getContext());
            // Must be set before any scroll or load finish, because VodRecyclerView calls this
            // listener without a null check.
            recyclerView.setOnShowProgressBarListener(onShowProgressBarListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            vodAdapter = new VodAdapter(this);
            recyclerView.setAdapter(vodAdapter);
            recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
            vodPresenter = new VodPresenterImpl(
                    (AppTordanor) getActivity().getApplication(),
                    this,
                    getContext().getApplicationContext(),
                    recyclerView,
                    vodAdapter,
                    VOD_ITEMS_ON_PAGE);
            vodPresenter.loadCategories(); // state = VODRequestStates.CATEGORY_LOADING then result fill categories and state  = ...CATEGORY_LOADED
        } else {
            // state and vods loaded => need categories not loaded
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            // The retained list was detached from its old parent just above, because a view can be
            // added to the new layout only if it has no parent.
            vodAdapter.updateViews();

            // Without a bundle, state keeps the value retained in the field.
            if (savedInstanceState != null) {
                state = VODRequestStates.values()[savedInstanceState.getInt(VOD_FRAGMENT_REQUEST_STATE)];
            }

            // The empty message is restored only when the list has no items and the last result
            // was VOD_EMPTY. A search counts as active when the stored search text is non-empty.
            // Every other case is treated as loaded, which hides the spinner and both messages.
            if (vodAdapter.getItemCount() == 0 && state == VODRequestStates.VOD_EMPTY) {
                boolean isSearch = !UtilsCore.getCurrentVodSearch(getContext().getApplicationContext()).isEmpty();
                emptyResponse(isSearch); // set strings resources fail search
            } else {
                onMediaObjectsLoaded();
            }
        }
        ((ViewGroup) view).addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void onForegroundShow() {
        // filterContainer may be null. When present, it gets its labels, a search control primed
        // with the stored search, and the lists from fillFilterContainer.
        if (filterContainer != null) {
            filterContainer.setAdditionalFilterName("SubCategories");
            filterContainer.setFiltersNames("VOD Categories", null);
            filterContainer.prepareSearchControl(this, true, UtilsCore.getCurrentVodSearch(getContext().getApplicationContext()));
            fillFilterContainer();
            filterContainer.setFilterItemClickListener(this);
            filterContainer.switchAdditionalFilter(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private VodRecyclerView recyclerView;
    private VodAdapter vodAdapter;

    /**
     * Shows the bottom spinner only while isLoadNeed holds, that is, while the server has more
     * items and the last visible row is within one page of the end.
     */
    VodRecyclerView.OnShowProgressBarListener onShowProgressBarListener = new VodRecyclerView.OnShowProgressBarListener() {
        @Override
        public void onRefreshProgressBar() {
            Log.d("VOD", "Visibility Progressbar " + recyclerView.isLoadNeed());
            progressBarBottom.setVisibility(recyclerView.isLoadNeed() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void categoriesLoaded(List<Category> categories) {
        // Resetting first keeps the "all" entry at index 0 and drops any categories from an
        // earlier load. It also sets state to START until the assignment below.
        categoriesReset();
        this.categories.addAll(categories);

        if (filterContainer != null) {
            fillFilterContainer();
        }
        state = VODRequestStates.CATEGORY_LOADED;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // state is never null here, because onCreate always sets it through categoriesReset.
        outState.putInt(VOD_FRAGMENT_REQUEST_STATE, state.ordinal());
        super.onSaveInstanceState(outState);
    }


    private void fillFilterContainer() {
        if (filterContainer != null) {
            // A stored search takes precedence over the stored category. For example, if the
            // stored id 42 is a subcategory of category 7, the main filter shows category 7, the
            // additional list holds category 7's subcategories, and its value is subcategory 42's
            // name.
            long currentVodCategory = UtilsCore.getCurrentVodCategory(getContext().getApplicationContext());
            // Passing true lets a stored subcategory id resolve to its parent category.
            Category currentCategory = getMainCategoryById(currentVodCategory, true);
            String currentVodSearch = UtilsCore.getCurrentVodSearch(getContext().getApplicationContext());
            if ((currentVodSearch != null) && (!currentVodSearch.isEmpty())) {
                filterContainer.setMainFilterValue(currentVodSearch);
            } else {
                if (currentCategory != null) {
                    filterContainer.setMainFilterValue(currentCategory.getItemName());
                    subcategories = currentCategory.getSubCategories();
                    if (subcategories != null) {
                        filterContainer.setAdditionalFilterName(currentCategory.getName());
                        // Searches the subcategories list that was assigned just above.
                        Category subCategory = getSubCategoryById(currentVodCategory);
                        if (subCategory != null) {
                            filterContainer.setAdditionalFilterValue(subCategory.getName());
                        }
                    }
                }
            }
            // Both lists are set in every case. When a search is active, subcategories keeps
            // whatever value it had before.
            filterContainer.setFiltersLists(categories, null);
            filterContainer.setAdditionalFilterList(subcategories);
        }
    }

    @Override
    public void onEmptyResponse(boolean isSearch) {
        // Clearing the flag as well as hiding the spinner stops a recreated view from showing it
        // again.
        isProgressCenterVisible = false;
        progressBarCenter.setVisibility(View.GONE);
        state = VODRequestStates.VOD_EMPTY;
        emptyResponse(isSearch);
    }

    /**
     * A search miss shows the stored search text in its message. Otherwise, the preference flag
     * chooses between the "no movies" text and the "not enabled" text.
     */
    protected void emptyResponse(boolean isSearch) { // one of the two: vod not available by settings or search empty
        if (isSearch) {
            vodSearchFail.setText(getString(R.string.vod_search_no_video, UtilsCore.getCurrentVodSearch(getContext().getApplicationContext())));
            vodSearchFail.setVisibility(View.VISIBLE);
            noVodMessage.setVisibility(View.GONE);
        } else {
            if (UtilsCore.isItemsEnabled(getContext(), "PREFS_USERDATA_IS_VOD_ENABLED")) {
                noVodMessage.setText(getString(R.string.mob_you_don_t_have_any_movies));
            } else {
                noVodMessage.setText(getString(R.string.mob_vod_not_enabled));
            }
            vodSearchFail.setVisibility(View.GONE);
            noVodMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaObjectsLoaded() {
        isProgressCenterVisible = false;
        progressBarCenter.setVisibility(View.GONE);
        vodSearchFail.setVisibility(View.GONE);
        noVodMessage.setVisibility(View.GONE);
        state = VODRequestStates.VOD_LOADED;
    }

    @Override
    public void startedPagination(int page) {
        // The adapter is cleared no matter which page number is passed in.
        vodAdapter.clearData();
    }

    @Override
    public void onSearchChanged(String searchString) {
    }

    /*
    * VodAdapter.PlayControlListener
    * */
    @Override
    public void showPlayScreen(boolean isTrailer, int position, int totalPositions) {
        // Does nothing when screenLauncher is null. A non-empty stored search is passed in
        // preference to the stored category id.
        if (screenLauncher != null) {
            String currentVodSearch = UtilsCore.getCurrentVodSearch(getContext().getApplicationContext());
            if ((currentVodSearch != null) && (!currentVodSearch.isEmpty())) {
                screenLauncher.showVodPlayScreen(isTrailer, position, totalPositions, currentVodSearch);
            } else {
                screenLauncher.showVodPlayScreen(isTrailer, position, totalPositions, UtilsCore.getCurrentVodCategory(getContext().getApplicationContext()));
            }
        }
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem item) {
        // Only top-level categories are matched here. If the chosen category has subcategories [A,
        // B], the adapter is cleared and A loads from page 0 without the centre spinner. Otherwise
        // the category itself loads with the spinner, and the additional list is removed.
        Category selectedCategory = getMainCategoryById(item.getItemId());
        if (selectedCategory != null) {
            subcategories = selectedCategory.getSubCategories();
            // An empty list is treated the same as null, so subcategories.get(0) below always has
            // an element.
            boolean isSubcategories = (subcategories != null && !subcategories.isEmpty());
            if (isSubcategories) {
                vodAdapter.clearData();
                filterContainer.setAdditionalFilterList(subcategories);
                filterContainer.setAdditionalFilterValue(subcategories.get(0).getItemName());
                filterContainer.setAdditionalFilterName((String) item.getItemName());
                vodPresenter.loadMediaItems(subcategories.get(0).getId(), 0); // by subcategory
            } else {
                isProgressCenterVisible = true;
                progressBarCenter.setVisibility(View.VISIBLE);
                vodPresenter.loadMediaItems(selectedCategory.getId(), 0); // by category
                filterContainer.setAdditionalFilterList(null);
            }
            filterContainer.setMainFilterValue(item.getItemName());
        }
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem item) {
        // Only items in the current subcategories list match. A click on any other item is
        // ignored.
        Category selectedCategory = getSubCategoryById(item.getItemId());
        if (selectedCategory != null) {
            isProgressCenterVisible = true;
            progressBarCenter.setVisibility(View.VISIBLE);

            vodPresenter.loadMediaItems(selectedCategory.getId(), 0); // by subCategory
            filterContainer.setAdditionalFilterValue(item.getItemName());
        }
    }

    @Override
    public void onClickItemFromSortFilter(FilterItem item) {
    }

    @Override
    public boolean onGotoControlClickOrAction(String edittextText) {
        return false;
    }


    private void categoriesReset() {
        // After a reset, categories holds only the "all" entry and subcategories is null.
        state = VODRequestStates.START;

        if (!categories.isEmpty()) {
            categories.clear();
        }
        subcategories = null;

        // Built only on the first reset, so later resets reuse the same object and its name.
        if (allCategory == null) {
            allCategory = new Category();
            allCategory.setId(ALL_CATEGORY_ID);
            allCategory.setName(getContext().getApplicationContext()
                    .getString(R.string.vod_categories_default_all));
        }
        categories.add(allCategory);
    }

    private Category getMainCategoryById(long categoryId) {
        return getMainCategoryById(categoryId, false);
    }

    /**
     * @param categoryId   - item id as unique object id
     * @param findByIdMain - if need find by id main category and subcategory, by subcategory chained to main category search
     */
    private Category getMainCategoryById(long categoryId, boolean findByIdMain) {
        // Checks categories in list order and returns the first match, so the "all" entry at index
        // 0 is tested first. With findByIdMain true, a match on a subcategory returns its parent:
        // id 42 under category 7 returns category 7. Returns null when nothing matches.
        for (Category category : categories) {
            if (category.getItemId() == categoryId) {
                return category;
            } else if (findByIdMain) {
                List<Category> subcategories = category.getSubCategories();
                if (subcategories != null) {
                    for (Category subcategory : subcategories) {
                        if (subcategory.getItemId() == categoryId) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }

    private Category getSubCategoryById(long categoryId) {
        // Returns null when the list is null or has no entry with the given id.
        if (subcategories != null) {
            for (Category category : subcategories) {
                if (category.getItemId() == categoryId) {
                    return category;
                }
            }
        }
        return null;
    }

    @Override
    public void onSearch(String text) {
        Log.d(VodFragment.class.getSimpleName(), "onSearch text= " + text);
        // Null or empty text is ignored. Otherwise the text loads from page 0, the main filter
        // shows the "all" name, and the additional list is removed.
        if ((text != null) && (!text.isEmpty())) {
            isProgressCenterVisible = true;
            progressBarCenter.setVisibility(View.VISIBLE);
            vodPresenter.loadMediaItems(text, 0);
            if (filterContainer != null) {
                filterContainer.setMainFilterValue(allCategory.getItemName());
                filterContainer.setAdditionalFilterList(null);
            }
        }
    }

    @Override
    public void onClose() {
        Log.d(VodFragment.class.getSimpleName(), "onClose  ");
        String currentVodSearch = UtilsCore.getCurrentVodSearch(getContext().getApplicationContext());
        // Reloads only when a stored search is active. It loads category 0 (ALL_CATEGORY_ID) from
        // page 0 and shows categories.get(0), which categoriesReset keeps as the "all" entry.
        if ((!currentVodSearch.isEmpty())) {
            isProgressCenterVisible = true;
            progressBarCenter.setVisibility(View.VISIBLE);

            vodPresenter.loadMediaItems((long) 0, 0);
            if (filterContainer != null) {
                filterContainer.setMainFilterValue(categories.get(0).getItemName());
                filterContainer.setAdditionalFilterList(null);
            }
        }
    }

    @Override
    public boolean onDispatchEvent(MotionEvent ev) {
        return false;
    }


}
