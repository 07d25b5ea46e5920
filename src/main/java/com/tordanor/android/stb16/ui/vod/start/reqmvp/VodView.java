package com.tordanor.android.stb16.ui.vod.start.reqmvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;

import java.util.List;

public interface VodView extends GlobView {

    void categoriesLoaded(List<Category> categories);

    void onMediaObjectsLoaded();

    void onEmptyResponse(boolean searchRequest);

    void startedPagination(int startPage);

    void onSearchChanged(@Nullable String search);
}
