/*
 * Connects a VodView to a VodInteractorImpl and saves the current VOD category or search through
 * UtilsCore so it can be restored. The flow starts with loadCategories. When the interactor calls
 * back onCategoriesLoadFinished, initPagination picks the saved search or, failing that, a saved
 * category still present in the list. It then calls one of the loadMediaItems overloads, which
 * save the choice and start paging. Interactor callbacks reach the view only while it is attached,
 * and onDestroy cancels paging and detaches it.
 */
package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodInteractor;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

import retrofit2.Response;

public class VodPresenterImpl implements VodPresenter, VodInteractor.OnLoadFinished {

    @Nullable
    private VodView vodView;
    private VodInteractor vodInteractor;

    private Context context;
    private AppTordanor app;

    @Nullable
    private PageMetaData resultPageMetaData;

    /**
     * The interactor gets this presenter as its OnLoadFinished, so all its results come back
     * through the callbacks below.
     */
    public VodPresenterImpl(AppTordanor app, @Nullable VodView vodView, Context context, DataLoader dataLoader, DataKeeper<Content<Vod>> dataKeeper, int itemsOnPageCount) {
        this.vodView = vodView;
        this.context = context;
        this.app = app;
        vodInteractor = new VodInteractorImpl(dataLoader, dataKeeper, itemsOnPageCount, this);
    }

    /**
     * Its page number becomes the start page once categories load; null means page 0.
     */
    public void setResultPageMetaData(@Nullable PageMetaData resultPageMetaData) {
        this.resultPageMetaData = resultPageMetaData;
    }

    private void initPagination(List<Category> list, int startPage) {
        String currentSearch = UtilsCore.getCurrentVodSearch(context);

        // A saved non-empty search takes priority over any saved category.
        if (currentSearch != null && !currentSearch.isEmpty()) {
            UtilsCore.saveCurrentVodCategory(context, 0L);
            if (vodView != null) {
                vodView.onSearchChanged(currentSearch);
            }
            loadMediaItems(currentSearch, startPage);
        } else {
            long categoryId = 0L;
            // stays on the first page unless the saved category still exists
            int startPageNumber = 0;
            // A saved id of 0 means no category was chosen.
            long latestCategoryId = UtilsCore.getCurrentVodCategory(context);

            // Example: saved id 42 found as a category or subcategory gives categoryId 42 and
            // startPageNumber equal to startPage. If 42 is absent, loading falls back to category
            // 0 at page 0. A subcategory match ends only the inner loop, and later matches can
            // only set the same values.
            if (latestCategoryId != 0) {
                for (Category category : list) {
                    Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                    if (category.getId() == latestCategoryId) {
                        categoryId = latestCategoryId;
                        Log.d("Result", "VPrIm initPagination category.getId() == latestCategoryId  ");
                        startPageNumber = startPage;
                        break;
                    }

                    List<Category> subCategories = category.getSubCategories();
                    if (subCategories != null) {
                        for (Category subCategory : subCategories) {
                            Log.d("Result", String.format("VPrIm initPagination SubCategory Id = %1$d  ", subCategory.getId()));
                            if (subCategory.getId() == latestCategoryId) {
                                categoryId = latestCategoryId;
                                startPageNumber = startPage;
                                Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                                break;
                            }
                        }

                    }
                }
            } else {
                // With no saved category, category 0 is loaded at the requested page.
                startPageNumber = startPage;
            }
            Log.d("Result", String.format("VPrIm initPagination latestCategoryId = %1$d  startPag=%2$d", latestCategoryId, startPage));
            Log.d("Result", String.format("VPrIm initPagination categoryId = %1$d  startPageNumber=%2$d", categoryId, startPageNumber));
            loadMediaItems(categoryId, startPageNumber);
        }
    }

    @Override
    public void clearSearchParam() {
        if (vodView != null) {
            vodView.onSearchChanged(null);
        }
        // Clears the saved search so the next initPagination does not restore it.
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.clearSearchParam();
    }

    @Override
    public void clearCategoryParam() {
        UtilsCore.saveCurrentVodCategory(context, 0L);
        vodInteractor.clearCategoryParam();
    }

    @Override
    public void loadCategories() {
        vodInteractor.loadCategories(app);
    }

    @Override
    public void loadMediaItems(long categoryId, int page) {
        // Saving a category clears the saved search, keeping only one of the two persisted.
        UtilsCore.saveCurrentVodCategory(context, categoryId);
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.loadMediaObjects(app, categoryId, page);

        if (vodView != null) {
            vodView.onSearchChanged(null);
            // The view is told after the interactor has started paging.
            vodView.startedPagination(page);
        }
    }

    @Override
    public void onDestroy() {
        // Stops paging; clearing vodView makes every later interactor callback a no-op for the
        // view.
        vodInteractor.unSubscribe();

        vodView = null;
        context = null;
    }

    @Override
    public void loadMediaItems(String searchStr, int page) {
        UtilsCore.saveCurrentVodSearch(context, searchStr);
        // The saved category is reset to 0 so a restore picks the search.
        UtilsCore.saveCurrentVodCategory(context, 0L);

        vodInteractor.loadMediaObjects(app, searchStr, page);

        if (vodView != null) {
            vodView.startedPagination(page);
        }
    }

    @Override
    public void onCategoriesLoadFinished(List<Category> list) {
        Log.d("Result", "onCategoriesLoadFinished " + list.size());

        // Pagination only starts from here when a view is attached.
        if (vodView != null) {
            vodView.categoriesLoaded(list);
            if (resultPageMetaData != null) {
                Log.d("Result", "onCategoriesLoadFinished resultPageMetaData.getNumber()" + resultPageMetaData.getNumber());
                initPagination(list, resultPageMetaData.getNumber());
            } else {
                initPagination(list, 0);
            }
        }
    }


    @Override
    public void onError(@Nullable Throwable throwable) {
        if (vodView != null) {
            vodView.onError(throwable);
        }
    }

    @Override
    public void onAnnouncement() {
        if (vodView != null) {
            vodView.getAnnouncement();
        }
    }

    @Override
    public void onEmptyResponse() {
        if (vodView != null) {
            String currentSearch = UtilsCore.getCurrentVodSearch(context);
            // Example: a search that returns no items shows the empty state with true, drops the
            // saved search and reloads category 0 from page 0. An empty category just shows the
            // empty state with false.
            if (currentSearch != null && !currentSearch.isEmpty()) {
                vodView.onEmptyResponse(true);
                UtilsCore.saveCurrentVodSearch(context, null);
                loadMediaItems(0L, 0);
            } else {
                vodView.onEmptyResponse(false);
            }
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (vodView != null) {
            vodView.onUnsuccessful(response);
        }
    }


    @Override
    public void onMediaObjectsFinished() {
        if (vodView != null) {
            vodView.onMediaObjectsLoaded();
        }
    }

}
