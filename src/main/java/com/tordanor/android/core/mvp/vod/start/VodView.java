/*
 * Callbacks of the VOD start screen on top of GlobView. The empty callback says whether a search
 * caused it, and pagination starts and search changes are reported too.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;

import java.util.List;

public interface VodView extends GlobView {

    void categoriesLoaded(List<Category> categories);

    void onMediaObjectsLoaded();

    void onEmptyResponse(boolean isSearch);

    void startedPagination(int startPage);

    void onSearchChanged(@Nullable String search);
}
