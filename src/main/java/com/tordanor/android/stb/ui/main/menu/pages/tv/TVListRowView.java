package com.tordanor.android.stb.ui.main.menu.pages.tv;

import android.content.Context;

import com.tordanor.android.stb.ui.common.lean.LeanListRowView;

/**
 * The row view of the watched channels rows of the TV page: the logos row scrolls past its edges.
 */
class TVListRowView extends LeanListRowView {

    TVListRowView(Context context) {
        super(context);
        getGridView().setClipToPadding(false);
        setClipChildren(false);
    }
}
