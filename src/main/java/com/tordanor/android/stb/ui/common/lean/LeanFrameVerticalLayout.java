/*
 * Hosts the grid view made by a leanback VerticalGridPresenter as its only child and binds that
 * presenter to an ObjectAdapter. The presenter and the adapter can be set in either order, because
 * updateAdapter binds only once the presenter, the view holder and the adapter all exist. Setting
 * the presenter again unbinds and removes the previous grid before a new one is created.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame holding the vertical grid of a leanback {@link VerticalGridPresenter} bound to an adapter
 * (the vertical counterpart of {@link LeanFrameHorizontalLayout}).
 */
public class LeanFrameVerticalLayout extends FrameLayout {

    @Nullable
    private VerticalGridPresenter verticalGridPresenter;
    @Nullable
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    @Nullable
    private ObjectAdapter adapter;

    public LeanFrameVerticalLayout(@NonNull Context context) {
        super(context);
    }

    public LeanFrameVerticalLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanFrameVerticalLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVerticalGridPresenter(VerticalGridPresenter verticalGridPresenter) {
        // The old holder is unbound by the presenter that created it before the field is
        // overwritten, and its view is removed, so two grids never sit side by side.
        if (gridViewHolder != null) {
            if (this.verticalGridPresenter != null) {
                this.verticalGridPresenter.onUnbindViewHolder(gridViewHolder);
            }
            removeView(gridViewHolder.view);
        }
        this.verticalGridPresenter = verticalGridPresenter;
        // The new presenter must be non-null, because it is called at once to create the grid with
        // this layout as its parent.
        gridViewHolder = verticalGridPresenter.onCreateViewHolder(this);
        addView(gridViewHolder.view);
        updateAdapter();
    }

    public VerticalGridPresenter getVerticalGridPresenter() {
        return verticalGridPresenter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        updateAdapter();
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    /**
     * Null until a presenter has been set.
     */
    public VerticalGridView getGridView() {
        return gridViewHolder != null ? gridViewHolder.getGridView() : null;
    }

    private void updateAdapter() {
        // A null adapter leaves any earlier binding in place.
        if (verticalGridPresenter != null && gridViewHolder != null && adapter != null) {
            verticalGridPresenter.onBindViewHolder(gridViewHolder, adapter);
        }
    }
}
