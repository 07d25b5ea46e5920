/*
 * Runs the VOD start screen: a title bar with search, a horizontal category strip and a
 * VodListFragment grid, driven by two presenters. onCreate blocks input and loads categories.
 * categoriesLoaded fills the strip, unblocks input and restores the saved category. Choosing a
 * category or submitting search clears the grid and asks VodPresenter for page 0. When pagination
 * starts, the activity titles the first row and asks VodPagePresenter for items, which it forwards
 * to the fragment. An empty result shows a message chosen by whether the request was a search.
 */
package com.tordanor.android.stb.ui.vod.start;

import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenter;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenterImpl;
import com.tordanor.android.core.mvp.vod.mainpage.VodPageView;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.common.TitleFragmentView;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImageButton;
import com.tordanor.android.stb.ui.vod.start.categories.VodCategoriesAdapter;
import com.tordanor.android.stb.ui.vod.start.categories.VodCategoriesRecyclerView;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;

import java.util.List;

import retrofit2.Response;

public class VodActivity extends BaseStbActivity implements VodView, VodPageView {
    /**
     * Page size handed to VodPresenterImpl. VodListSingleRowLayout derives page numbers from the
     * same count, written there as a literal 15.
     */
    public static final int VOD_ITEMS_ON_PAGE = 15;
    private TitleFragmentView titleFragmentView;
    private ScaleFocusImageButton searchBox;

    private VodCategoriesAdapter vodCategoriesAdapter;
    private VodCategoriesRecyclerView vodCategory;
    private VodListFragment vodList;
    private VodPresenter vodPresenter;
    private VodPagePresenter vodPagePresenter;

    private TextView noVideoView;
    private String noVideoText;
    private String noVideoFoundText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_stb);
        // Only a fresh start resets the stored search; after recreation startedPagination reads
        // the value left as it was.
        if (savedInstanceState == null) UtilsCore.saveCurrentVodSearch(this, null);

        vodCategory = findViewById(R.id.vod_category);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vodCategoriesAdapter = new VodCategoriesAdapter(this);
        vodCategory.setAdapter(vodCategoriesAdapter);
        // Both listeners are field initializers, so they already exist when onCreate passes them
        // in.
        vodCategory.setListeners(onCategoryChosen, onChangeFocus);
        vodCategory.setLayoutManager(linearLayoutManager);

        titleFragmentView = findViewById(R.id.vod_top);
        // Pressing down in the title bar moves focus to the category strip.
        titleFragmentView.setNextFocusDownId(vodCategory.getId());
        titleFragmentView.setKeyBoardSearchButtonListener(keyBoardSearchButtonListener);

        // Context.getColor exists only from API 23; older versions read the same color through the
        // deprecated Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleFragmentView.getTitleViewAdapter().setSearchAffordanceColors(new SearchOrbView.Colors(getColor(R.color.stb_base_box_bg_color)));
        } else {
            titleFragmentView.getTitleViewAdapter().setSearchAffordanceColors(new SearchOrbView.Colors(getResources().getColor(R.color.stb_base_box_bg_color)));
        }

        Drawable divider = null;
        // Context.getDrawable exists only from API 21, so older versions use the deprecated
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            divider = getDrawable(R.drawable.stb_vod_category_divider);
        } else {
            //noinspection deprecation
            divider = getResources().getDrawable(R.drawable.stb_vod_category_divider);
        }
        // If no divider loads, the strip is simply left without decoration.
        if (divider != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                    LinearLayoutManager.HORIZONTAL);
            dividerItemDecoration.setDrawable(divider);
            vodCategory.addItemDecoration(dividerItemDecoration);
        }
        // This is null if the layout declares no fragment under this id, and later callbacks
        // dereference it without a check.
        vodList = (VodListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.vod_list);

        // The fragment fills two of the presenter's parameters. Input stays blocked from here, and
        // in this activity only categoriesLoaded unblocks it.
        vodPresenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, vodList, vodList, VOD_ITEMS_ON_PAGE);
        vodPresenter.loadCategories();
        blockUI();

        vodPagePresenter = new VodPagePresenterImpl(this, (AppTordanor) getApplication());

        noVideoText = getString(R.string.stb_vod_no_movies_contact_us);
        noVideoFoundText = getString(R.string.stb_vod_search_fail);
        noVideoView = findViewById(R.id.stb_vod_no_video_view);
    }

    @Override
    protected boolean dispatchKeyEventIfUIUnblockedOrBackBtnPressed(KeyEvent event) {
        // Because && binds tighter than ||, the title bar gets the key only when input is unlocked
        // and the view exists. If it does not consume the key, the base class handles it.
        return !isUILocked() && titleFragmentView != null && titleFragmentView.dispatchKeyEvent(event)
                || super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        return null;
    }

    @Override
    public void categoriesLoaded(List<Category> categories) {
        // The list is set before the saved category is restored, because finding that category by
        // id needs the new list.
        vodCategoriesAdapter.setCategoriesList(categories);
        vodCategory.requestFocus();
        unblockUI();
        selectLastSavedCategory();
    }

    private void selectLastSavedCategory() {
        // If no category matches the saved id, nothing is highlighted.
        long id = UtilsCore.getCurrentVodCategory(VodActivity.this);
        Category category = vodCategoriesAdapter.getCategoryById(id);
        if (category != null) {
            vodCategoriesAdapter.setChooseCategory(category);
            vodCategoriesAdapter.refreshSelectedCategory();
        }
    }

    @Override
    public void onMediaObjectsLoaded() {

    }

    @Override
    public void onEmptyResponse(boolean searchRequest) {
        // Assumes the fragment's adapter holds a ListRow at index 0. The message appears only when
        // that row has no items, so an empty later page leaves earlier results on screen.
        if (((ListRow) vodList.getAdapter().get(0)).getAdapter().size() == 0) {
            vodList.setTitleForFirstRow(null);
            if (searchRequest) {
                noVideoView.setText(noVideoFoundText);
            } else {
                noVideoView.setText(noVideoText);
            }
            noVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startedPagination(int startPage) {
        // Each pagination start wipes the fragment's main data and hides the empty message before
        // the new title is chosen.
        vodList.clearMainData();
        String currentSearchText = UtilsCore.getCurrentVodSearch(this);
        noVideoView.setVisibility(View.GONE);

        // A non-empty saved search takes priority: the row is titled with the search text and
        // items load without a category id. Otherwise the saved category gives the title and id,
        // falling back to an empty title and id 0 when no category matches.
        if (currentSearchText != null && !currentSearchText.isEmpty()) {
            vodList.setTitleForFirstRow(getString(R.string.stb_vod_search_result, currentSearchText));
            vodPagePresenter.loadPopularVod();
        } else {
            Category latestCategory = vodCategoriesAdapter.getCategoryById(UtilsCore.getCurrentVodCategory(this));
            vodList.setTitleForFirstRow(latestCategory != null ? latestCategory.getName() : "");
            vodPagePresenter.loadPopularVod(latestCategory != null ? latestCategory.getId() : 0L);
        }
    }

    @Override
    public void popularVodsLoaded(List<Vod> vods) {
        vodList.setPopularVod(vods);
    }

    @Override
    public void popularCategoryLoaded(List<Category> categories) {
    }

    /**
     * Empty, failed and unsuccessful item requests all pass null, so the fragment receives the
     * same value in each case.
     */
    @Override
    public void onEmptyVods() {
        vodList.setPopularVod(null);
    }

    @Override
    public void onEmptyCategories() {
    }

    @Override
    public void onVodsError(@Nullable Throwable error) {
        vodList.setPopularVod(null);
    }

    @Override
    public void onVodsUnsuccessful(Response response) {
        vodList.setPopularVod(null);
    }

    @Override
    public void onCategoriesError(@Nullable Throwable error) {
    }

    @Override
    public void onCategoriesUnsuccessful(Response response) {
    }

    @Override
    public void onSearchChanged(String search) {
    }

    private final OnChangeFocus onChangeFocus = new OnChangeFocus() {
        @Override
        public void onChangeFocus(int focusDirection) {
            // Up moves focus to the title bar. Any other direction moves it to the first row's
            // view in the grid, but only if that holder and its view already exist.
            if (focusDirection == View.FOCUS_UP && titleFragmentView != null) {
                titleFragmentView.requestFocus();
            } else if (vodList.findRowViewHolderByPosition(0) != null && vodList.findRowViewHolderByPosition(0).view != null) {
                vodList.findRowViewHolderByPosition(0).view.requestFocus();
            }
        }
    };

    public interface OnChangeFocus {
        void onChangeFocus(int focusDirection);
    }

    private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(@NonNull Category category) {
            // Clears the grid, keeps focus on the strip, requests page 0 of the chosen category
            // and switches the search button out of magnifier mode.
            vodList.clearData();
            vodCategory.requestFocus();
            vodPresenter.loadMediaItems(category.getId(), 0);
            titleFragmentView.showSearchButtonAsMagnifier(false);
        }
    };

    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }

    private TitleFragmentView.KeyBoardSearchButtonListener keyBoardSearchButtonListener = new TitleFragmentView.KeyBoardSearchButtonListener() {
        @Override
        public void onKey(String searchingText) {
            // Non-empty text searches from page 0. Null or empty text reloads with category id 0
            // rather than the saved category. Both branches clear the grid and refocus the strip
            // first.
            if (searchingText != null && !searchingText.isEmpty()) {
                vodList.clearData();
                vodCategory.requestFocus();
                vodPresenter.loadMediaItems(searchingText, 0);
            } else {
                vodList.clearData();
                vodCategory.requestFocus();
                vodPresenter.loadMediaItems(0L, 0);
            }
        }
    };
}
