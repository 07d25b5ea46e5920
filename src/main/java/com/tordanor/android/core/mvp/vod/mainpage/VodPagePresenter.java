/*
 * Presenter contract of the VOD main page: popular categories, popular videos overall or per
 * category, binding and teardown.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import com.tordanor.android.core.AppTordanor;

public interface VodPagePresenter {

    void loadPopularCategories();

    void loadPopularVod();

    void loadPopularVod(long categoryId);

    void onBind(VodPageView vodPageView, AppTordanor appTordanor);

    void onDestroy();
}
