package com.tordanor.android.stb.ui.main.menu.pages.vod;

/**
 * The row of the most popular VOD categories of the VOD page.
 */
class VodListRowCategoryPresenter extends VodListRowPresenter {

    VodListRowCategoryPresenter(int zoomFactor) {
        super(zoomFactor);
    }
}
