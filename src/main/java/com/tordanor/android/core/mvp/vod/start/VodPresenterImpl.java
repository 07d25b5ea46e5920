/*
 * Presenter for the VOD start screen. It loads the categories first, then chooses what to page
 * through from the search text or category id saved via UtilsCore, and relays the interactor's
 * results to the nullable VodView. A saved search takes priority over a saved category. Whichever
 * filter is used, the other is cleared in storage, so only one is remembered.
 * setResultPageMetaData has to be called before the categories arrive for paging to resume at a
 * saved page number. onDestroy cancels paging and drops the view and the context.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.List;

import retrofit2.Response;

public class VodPresenterImpl implements VodPresenter, VodInteractor.OnLoadFinished {
    private @Nullable VodView vodView;
    private VodInteractor vodInteractor;
    private Context context;
    private AppTordanor app;
    /**
     * Page to resume from when the categories arrive; null means start at page 0.
     */
    private @Nullable PageMetaData resultPageMetaData ;

    public VodPresenterImpl(AppTordanor app, @NonNull VodView vodView, Context context, DataLoader dataLoader,
                            DataKeeper<Content<Vod>> dataKeeper, int itemsOnPageCount) {
        this.vodView = vodView;
        this.context = context;
        this.app = app;
        vodInteractor = new VodInteractorImpl(dataLoader, dataKeeper, itemsOnPageCount, this);
    }

    public void setResultPageMetaData(@Nullable PageMetaData resultPageMetaData) {
        this.resultPageMetaData = resultPageMetaData;
    }



    /**
     * Picks the filter and starting page for the first load. With no saved search and a saved
     * category 42 that matches a top-level category or one of its subcategories, paging starts on
     * category 42 at startPag. If 42 is not in the list, it falls back to category 0 at page 0.
     * With no saved category (0), it uses category 0 at startPag.
     */
    private void initPagination(List<Category> result,int startPag) {
        String currentSearch = UtilsCore.getCurrentVodSearch(context);
        if (currentSearch == null || currentSearch.isEmpty()) {
            long latestSavedCategoryId = UtilsCore.getCurrentVodCategory(context);
            long categoryId = 0;
            int startPage=0;
            if (latestSavedCategoryId != 0) {
                for (Category category : result) {
                    Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                    if (category.getId() == latestSavedCategoryId) {
                        categoryId = latestSavedCategoryId;
                        startPage=startPag;
                        Log.d("Result","VPrIm initPagination category.getId() == latestCategoryId  ");
                        // This break leaves the outer loop once a top-level match is found.
                        break;
                    }
                    List<Category> subCategories = category.getSubCategories();
                    if (subCategories != null) {
                        for (Category subCategory : subCategories) {
                            Log.d("Result", String.format("VPrIm initPagination SubCategory Id = %1$d  ", category.getId()));
                            if (subCategory.getId() == latestSavedCategoryId) {
                                categoryId = latestSavedCategoryId;
                                startPage=startPag;
                                Log.d("Result", String.format("VPrIm initPagination Category Id = %1$d  ", category.getId()));
                                // This break only leaves the subcategory loop. The outer loop
                                // keeps scanning, but categoryId and startPage keep their values
                                // because nothing later resets them.
                                break;
                            }
                        }
                    }
                }
            }else {
                startPage=startPag;
            }//else no category was chosen
            Log.d("Result", String.format("VPrIm initPagination latestCategoryId = %1$d  startPag=%2$d", latestSavedCategoryId,startPag));
            Log.d("Result", String.format("VPrIm initPagination categoryId = %1$d  startPageNumber=%2$d", categoryId,startPage));
            loadMediaItems(categoryId,startPage);
        } else {
            // A non-empty saved search takes priority: the saved category is cleared and the view
            // is told which search is active before it is loaded.
            UtilsCore.saveCurrentVodCategory(context, 0);
            if (vodView != null) {
                vodView.onSearchChanged(currentSearch);
            }
            loadMediaItems(currentSearch,startPag);
        }
    }


    @Override
    public void clearSearchParam() {
        if (vodView != null) {
            vodView.onSearchChanged(null);
        }
        // Clearing both the stored value and the interactor's request keeps the next restart and
        // the current request in step.
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.clearSearchParam();
    }

    @Override
    public void clearCategoryParam() {
        UtilsCore.saveCurrentVodCategory(context, 0);
        vodInteractor.clearCategoryParam();
    }

    @Override
    public void loadCategories() {
        vodInteractor.loadCategories(app);
    }

    @Override
    public void loadMediaItems(long categoryId, int startPositionCount) {
        // Storing the category and clearing the saved search make initPagination restore this
        // category the next time categories load.
        UtilsCore.saveCurrentVodCategory(context, categoryId);
        UtilsCore.saveCurrentVodSearch(context, null);
        vodInteractor.loadMediaObjects(app, categoryId, startPositionCount);
        if (vodView != null) {
            // Tells the view that no search is active, since this load is by category.
            vodView.onSearchChanged(null);
            vodView.startedPagination(startPositionCount);
        }
    }

    @Override
    public void onDestroy() {
        vodInteractor.unSubscribe();
        // Paging is cancelled first; after this, the vodView null checks drop any late listener
        // callbacks.
        vodView = null;
        context = null;
    }

    @Override
    public void loadMediaItems(String searchText, int startPositionCount) {
        // The category is stored as 0, so a later initPagination takes the search path;
        // onSearchChanged is not called here.
        UtilsCore.saveCurrentVodSearch(context, searchText);
        UtilsCore.saveCurrentVodCategory(context, 0);
        vodInteractor.loadMediaObjects(app, searchText, startPositionCount);
        if (vodView != null) {
            vodView.startedPagination(startPositionCount);
        }
    }

    @Override
    public void onCategoriesLoadFinished(List<Category> vodCategories) {
        Log.d("Result","onCategoriesLoadFinished "+vodCategories.size());
        // Parents are linked before the view receives the list, so each subcategory it shows can
        // reach its parent.
        addParentCategoriesToSubcategoriesIfExist(vodCategories);
        if (vodView != null) {
            vodView.categoriesLoaded(vodCategories);
            // Pagination starts only when a view is attached. The page number comes from
            // resultPageMetaData when it is set, and is 0 otherwise.
            if(resultPageMetaData!=null) {
                Log.d("Result","onCategoriesLoadFinished resultPageMetaData.getNumber()"+resultPageMetaData.getNumber());
                initPagination(vodCategories,resultPageMetaData.getNumber());
            }else {
                initPagination(vodCategories,0);
            }
        }
    }

    /**
     * Links one level only: each direct subcategory gets its top-level category as parent, and
     * deeper levels are not visited.
     */
    private void addParentCategoriesToSubcategoriesIfExist(List<Category> vodCategories){
        if(vodCategories!=null && !vodCategories.isEmpty()){
            for(Category category: vodCategories){
                List<Category> categories = category.getSubCategories();
                if(categories != null && !categories.isEmpty()){
                    for(Category tempCategory: categories){
                        tempCategory.setParentCategory(category);
                    }
                }
            }
        }
    }

    @Override
    public void onEmptyResponse() {
        if (vodView != null) {
            String currentSearch = UtilsCore.getCurrentVodSearch(context);
            // The flag passed to the view is true when the empty result came from an active
            // search, and false for a category listing.
            if (currentSearch == null || currentSearch.isEmpty()) {
                vodView.onEmptyResponse(false);
            } else {
                vodView.onEmptyResponse(true);
            }
        }
    }

    @Override
    public void onError(@Nullable Throwable error) {
        if (vodView != null) {
            vodView.onError(error);
        }
    }

    @Override
    public void onAnnouncement() {
        if (vodView != null) {
            vodView.getAnnouncement();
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
