package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;

import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

/**
 * The row view of the VOD page rows (popular movies, popular categories): the row scrolls past its edges.
 */
class VodListRowView extends LeanListRowView {

    VodListRowView(Context context) {
        super(context);
        getGridView().setClipToPadding(false);
        setClipChildren(false);
    }
}
