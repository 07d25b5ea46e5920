package com.tordanor.android.mobile.ui.common.expadapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span sizes of an expandable list in a grid: a group row takes the group span size (the whole row), a child the child span size.
 */
public class ExpandableListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final ExpandableAdapter adapter;
    private final int groupSpanSize;
    private final int childSpanSize;

    public ExpandableListSpanSizeLookup(ExpandableAdapter adapter, int groupSpanSize, int childSpanSize) {
        this.adapter = adapter;
        this.groupSpanSize = groupSpanSize;
        this.childSpanSize = childSpanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isGroup(adapter.getItemViewType(position)) ? groupSpanSize : childSpanSize;
    }
}
