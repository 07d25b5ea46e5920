package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

/**
 * A leanback {@link ListRowPresenter} whose row view subclasses choose ({@link #createListRowView(Context)}).
 */
public class LeanListRowPresenter extends ListRowPresenter {

    public LeanListRowPresenter() {
        super();
    }

    public LeanListRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    public LeanListRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        LeanListRowView rowView = createListRowView(parent.getContext());
        if (getRowHeight() != 0) {
            rowView.getGridView().setRowHeight(getRowHeight());
        }
        return new ViewHolder(rowView, rowView.getGridView(), this);
    }

    protected LeanListRowView createListRowView(Context context) {
        return new LeanListRowView(context);
    }
}
