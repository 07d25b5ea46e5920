/*
 * Callbacks of the TV screen on top of GlobView: categories, a category's channels, a programme
 * guide keyed by string, and an empty response.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

public interface TVView extends GlobView {

    void categoriesLoaded(List<Category> categories);

    void mediaObjectsLoaded(List<TVChannel> channels);

    void epgForChannelLoaded(Map<String, List<Programme>> epg);

    void onEmptyResponse();
}
