/*
 * Drives the VOD main page by starting popular-VOD and category requests through two interactors
 * and turning their callbacks into view calls, which are dropped once the view is detached. From
 * the categories it picks at most twenty of the most-viewed entries. Each candidate is either a
 * subcategory of a category that has subcategories, or a category that has none. It keeps a
 * bounded list together with its current least-viewed member, then hands the result to the view
 * sorted from most to least viewed.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

public class VodPagePresenterImpl implements VodPagePresenter {
    /**
     * Upper bound on the number of categories handed to popularCategoryLoaded.
     */
    private static final int MAX_POPULAR_CATEGORIES_COUNT = 20;

    private final VodPageVodInteractor vodPageVodInteractor;
    private final VodPageCategoriesInteractor vodPageCategoriesInteractor;

    @Nullable
    private VodPageView vodPageView;

    private AppTordanor appTordanor;


    /**
     * The listener fields are instance initializers, which Java runs before this body, so both are
     * non-null when given to the interactors.
     */
    public VodPagePresenterImpl(VodPageView vodPageView, AppTordanor appTordanor) {
        onBind(vodPageView, appTordanor);
        vodPageVodInteractor = new VodPageVodsInteractorImpl(vodLoadedListener);
        vodPageCategoriesInteractor = new VodPageCategoriesInteractorImpl(categoriesLoadedListener);
    }


    @Override
    public void loadPopularCategories() {
        vodPageCategoriesInteractor.loadAllCategories(appTordanor);
    }

    @Override
    public void loadPopularVod() {
        vodPageVodInteractor.loadPopularVod(appTordanor);
    }

    @Override
    public void loadPopularVod(long categoryId) {
        vodPageVodInteractor.loadPopularVod(appTordanor, categoryId);
    }

    /**
     * Also used after onDestroy to attach a new view and app to the same presenter and
     * interactors.
     */
    @Override
    public void onBind(VodPageView vodPageView, AppTordanor appTordanor) {
        this.vodPageView = vodPageView;
        this.appTordanor = appTordanor;
    }

    @Override
    public void onDestroy() {
        vodPageView = null;
    }

    private VodPageVodInteractor.OnLoadFinished vodLoadedListener = new VodPageVodInteractor.OnLoadFinished() {
        @Override
        public void onEmptyResponse() {
            if (vodPageView != null) {
                vodPageView.onEmptyVods();
            }
        }

        @Override
        public void onError(@Nullable Throwable error) {
            if (vodPageView != null) {
                vodPageView.onVodsError(error);
            }
        }

        @Override
        public void onUnsuccessful(Response errorResponse) {
            if (vodPageView != null) {
                vodPageView.onVodsUnsuccessful(errorResponse);
            }
        }

        @Override
        public void onLoad(List<Vod> listRetrofitResultDTO) {
            if (vodPageView != null) {
                vodPageView.popularVodsLoaded(listRetrofitResultDTO);
            }
        }

        @Override
        public void onAnnouncement() {
            if (vodPageView != null) {
                vodPageView.getAnnouncement();
            }
        }
    };

    private VodPageCategoriesInteractor.OnLoadFinished categoriesLoadedListener = new VodPageCategoriesInteractor.OnLoadFinished() {
        @Override
        public void onEmptyResponse() {
            if (vodPageView != null) {
                vodPageView.onEmptyCategories();
            }
        }

        @Override
        public void onError(@Nullable Throwable error) {
            if (vodPageView != null) {
                vodPageView.onCategoriesError(error);
            }
        }

        @Override
        public void onUnsuccessful(Response errorResponse) {
            if (vodPageView != null) {
                vodPageView.onCategoriesUnsuccessful(errorResponse);
            }
        }

        @Override
        public void onLoad(List<Category> allCategories) {
            if (vodPageView != null) {
                // Builds the popular list only while a view is bound; otherwise the loaded
                // categories are discarded.
                List<Category> popularCategories = new ArrayList<>(MAX_POPULAR_CATEGORIES_COUNT);

                Category categoryWithMinCountViewsFromList = null;

                for (Category category : allCategories) {
                    List<Category> subCategories = category.getSubCategories();
                    if (subCategories != null && !subCategories.isEmpty()) {
                        // Seeds the tracked minimum with the first candidate; that candidate is
                        // then added because the list is still below the cap, so the minimum is
                        // always a list member.
                        if (categoryWithMinCountViewsFromList == null) {
                            categoryWithMinCountViewsFromList = subCategories.get(0);
                        }

                        // A category with subcategories is never a candidate itself; only its
                        // subcategories are.
                        for (Category subcategory : subCategories) {
                            categoryWithMinCountViewsFromList = insertCategoryToListIfNeeded(popularCategories, categoryWithMinCountViewsFromList, subcategory);
                        }
                    } else {
                        if (categoryWithMinCountViewsFromList == null) {
                            categoryWithMinCountViewsFromList = category;
                        }

                        categoryWithMinCountViewsFromList = insertCategoryToListIfNeeded(popularCategories, categoryWithMinCountViewsFromList, category);
                    }
                }

                // Sorts ascending by views and then reverses, so the view receives the most-viewed
                // category first.
                Collections.sort(popularCategories, categoriesComparator);
                Collections.reverse(popularCategories);
                Log.d("VodPagePresenterImpl", "onLoad " + popularCategories + "\n" +
                        Arrays.toString(popularCategories.toArray()));
                vodPageView.popularCategoryLoaded(popularCategories);
            }
        }

        @Override
        public void onAnnouncement() {
            if (vodPageView != null) {
                vodPageView.getAnnouncement();
            }
        }
    };

    /**
     * Adds a candidate while fewer than twenty are held; after that, a candidate replaces the
     * tracked minimum only if it has strictly more views. Returns the new minimum, which the
     * caller must pass back in for the next candidate.
     */
    private Category insertCategoryToListIfNeeded(List<Category> popularCategories, Category categoryWithMinCountViewsFromList, Category category) {
        if (popularCategories.size() < MAX_POPULAR_CATEGORIES_COUNT) {
            // While the list is filling, the minimum only needs lowering when the new entry has
            // fewer views.
            if (category.getViews() < categoryWithMinCountViewsFromList.getViews()) {
                categoryWithMinCountViewsFromList = category;
            }
            Log.d("VodPagePresenterImpl", "< MAX popularCategories.add(category) " +
                    category.getViews() + category);
            popularCategories.add(category);
        } else {
            // Example: the list is full and its minimum has 10 views. A candidate with 15 views
            // replaces that entry and the minimum is recomputed over all twenty; a candidate with
            // 10 views is ignored.
            if (category.getViews() > categoryWithMinCountViewsFromList.getViews()) {
                // List.remove uses Category.equals to find the entry to drop.
                popularCategories.remove(categoryWithMinCountViewsFromList);
                popularCategories.add(category);
                categoryWithMinCountViewsFromList = Collections.min(popularCategories, categoriesComparator);

                Log.d("VodPagePresenterImpl", "popularCategories.add(category) " +
                        category.getViews() + category);
            }
        }
        return categoryWithMinCountViewsFromList;
    }

    /**
     * Orders categories ascending by view count using the difference of the two counts, cast to
     * int.
     */
    private Comparator<Category> categoriesComparator = new Comparator<Category>() {
        @Override
        public int compare(Category o1, Category o2) {
            return (int) (o1.getViews() - o2.getViews());
        }
    };
}
