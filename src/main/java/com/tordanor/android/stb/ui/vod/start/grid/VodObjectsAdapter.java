/*
 * Keeps the movies of a paged row in a leanback ArrayObjectAdapter. addMediaData appends each
 * loaded page, skipping movies that are already shown or repeated within the page, so paging never
 * shows a movie twice.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * The movies of a paged VOD row: each loaded page is added after the movies already shown.
 */
public class VodObjectsAdapter extends ArrayObjectAdapter implements DataKeeper<Content<Vod>> {

    public VodObjectsAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public void addMediaData(Content<Vod> vodContent) {
        // A null page, or a page with no content list, adds nothing.
        if (vodContent == null || vodContent.getContent() == null) {
            return;
        }
        List<Object> shown = unmodifiableList();
        List<Vod> newVods = new ArrayList<>();
        for (Vod vod : vodContent.getContent()) {
            // Duplicates are judged by Vod.equals. For example, page [A, B, A] after shown [B]
            // adds only [A].
            if (!shown.contains(vod) && !newVods.contains(vod)) {
                newVods.add(vod);
            }
        }
        // Inserting at size() appends the whole batch in one call, after the movies already shown.
        addAll(size(), newVods);
    }
}
