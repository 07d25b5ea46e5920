/*
 * A FrameLayout that hosts one row made by a LeanListRowPresenter and binds a ListRow to it. Each
 * constructor inflates the frame layout and finds the grid dock. setGridPresenter and setAdapter
 * can then be called in either order, because each ends in updateAdapter, which binds only once
 * both the view holder and the adapter exist.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.android.stb.R;

public class LeanFrameHorizontalLayout extends FrameLayout {
    protected Presenter.ViewHolder mGridViewHolder;
    private FrameLayout gridDock;

    private LeanListRowPresenter leanRowGridPresenter;
    private ListRow mAdapter;

    public LeanFrameHorizontalLayout(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public LeanFrameHorizontalLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public LeanFrameHorizontalLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(21)
    public LeanFrameHorizontalLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                     @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Inflates with this layout as the root, so the inflated views are already its children when
     * gridDock is looked up.
     */
    public void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_lean_browse_rows_frame_layout, this);
        gridDock = (FrameLayout) findViewById(R.id.browse_grid_dock);
    }

    /**
     * The presenter must be a LeanListRowPresenter, since it is cast without a check. The view
     * holder is created with gridDock as its parent, but its view is added to this layout itself.
     */
    public void setGridPresenter(RowPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }

        leanRowGridPresenter = ((LeanListRowPresenter) gridPresenter);
        mGridViewHolder = leanRowGridPresenter.onCreateViewHolder(gridDock);
        addView(mGridViewHolder.view);
        updateAdapter();
    }

    public void setAdapter(ListRow adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public ListRow getAdapter() {
        return mAdapter;
    }

    /**
     * An adapter set before any presenter is only stored here. It is bound when setGridPresenter
     * later creates the view holder.
     */
    protected void updateAdapter() {
        if (mGridViewHolder != null && mAdapter != null) {
            leanRowGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
    }
}
