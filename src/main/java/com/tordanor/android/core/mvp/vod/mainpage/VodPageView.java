/*
 * Callbacks of the VOD main page on top of GlobView. Videos and categories each get their own
 * loaded, empty, error and unsuccessful callbacks, so a failure of one list can be shown apart
 * from the other.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;

import java.util.List;

import retrofit2.Response;

public interface VodPageView extends GlobView {

    void popularVodsLoaded(List<Vod> vods);

    void popularCategoryLoaded(List<Category> categories);

    void onEmptyVods();

    void onEmptyCategories();

    void onVodsError(@Nullable Throwable error);

    void onVodsUnsuccessful(Response response);

    void onCategoriesError(@Nullable Throwable error);

    void onCategoriesUnsuccessful(Response response);
}
