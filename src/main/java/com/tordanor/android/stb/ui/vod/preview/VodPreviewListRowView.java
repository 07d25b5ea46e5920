package com.tordanor.android.stb.ui.vod.preview;

import android.content.Context;

import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

/**
 * The row of movies under the preview: spaced items, and room for the zoomed focused one.
 */
class VodPreviewListRowView extends LeanListRowView {

    private static final int ITEMS_SPACING_DP = 16;

    VodPreviewListRowView(Context context) {
        super(context);
        getGridView().setHorizontalSpacing((int) (ITEMS_SPACING_DP * context.getResources().getDisplayMetrics().density));
        getGridView().setClipChildren(false);
        getGridView().setClipToPadding(false);
        setClipChildren(false);
    }
}
