package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * The view of a {@link LeanListRowPresenter} row: leanback's list row view (a row of a {@link HorizontalGridView}),
 * open for subclasses (leanback's ListRowView is final).
 */
public class LeanListRowView extends LinearLayout {

    private HorizontalGridView gridView;

    public LeanListRowView(Context context) {
        this(context, null);
    }

    public LeanListRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeanListRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(android.support.v17.leanback.R.layout.lb_list_row, this);
        gridView = (HorizontalGridView) findViewById(android.support.v17.leanback.R.id.row_content);
        // lb_list_row has a WRAP_CONTENT height: the grid has no fixed size
        gridView.setHasFixedSize(false);
        setOrientation(LinearLayout.VERTICAL);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public HorizontalGridView getGridView() {
        return gridView;
    }
}
