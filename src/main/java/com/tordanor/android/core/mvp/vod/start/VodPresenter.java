/*
 * Presenter contract of the VOD start screen: categories, media items by category or search from a
 * start position, clearing parameters, teardown.
 */
package com.tordanor.android.core.mvp.vod.start;

public interface VodPresenter {

    void loadCategories();

    void loadMediaItems(long categoryId, int startPositionCount);

    void loadMediaItems(String searchText, int startPositionCount);

    void clearSearchParam();

    void clearCategoryParam();

    void onDestroy();
}
