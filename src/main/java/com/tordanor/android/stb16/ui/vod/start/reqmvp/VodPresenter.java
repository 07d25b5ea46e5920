package com.tordanor.android.stb16.ui.vod.start.reqmvp;

public interface VodPresenter {

    void loadCategories();

    void loadMediaItems(long categoryId, int page);

    void loadMediaItems(String searchStr, int page);

    void clearSearchParam();

    void clearCategoryParam();

    void onDestroy();
}
