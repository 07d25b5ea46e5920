/*
 * The base class for the VOD page's single horizontal rows. Each constructor runs setupRows, which
 * asks the subclass for two presenters. The list-row presenter T lays out the row and receives the
 * click and selection listeners. The item presenter binds each entry of the ArrayObjectAdapter
 * held in one ListRow. Subclasses fill arrayObjectAdapter in refreshData and then call
 * refreshVisibility. The two listener fields route leanback events to onRowItemSelected and
 * onRowItemClicked.
 */
package com.tordanor.android.stb.ui.main.menu.pages.vod;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.stb.ui.common.lean.LeanFrameHorizontalLayout;

public abstract class VodHorizontalFrameLayout<T extends VodListRowPresenter> extends LeanFrameHorizontalLayout {
    protected DBHelper dbHelper;
    protected TextView selectedCaption;
    protected ArrayObjectAdapter arrayObjectAdapter;
    protected Presenter baseRowPresenter;
    private T tvWatchedListPresenter;

    public VodHorizontalFrameLayout(@NonNull Context context) {
        super(context);
        setupRows();
    }

    public VodHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupRows();
    }

    public VodHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRows();
    }

    public VodHorizontalFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupRows();
    }

    /**
     * This runs inside the constructor, before any subclass field initializer. So
     * createRowPresenter(), createRowPresenter(Context) and getHeaderString must not use subclass
     * fields. The two listener fields of this class are already assigned, because field
     * initializers run as soon as the LeanFrameHorizontalLayout constructor returns.
     */
    public void setupRows() {
        dbHelper = DBHelper.getInstance(getContext().getApplicationContext());

        tvWatchedListPresenter = createRowPresenter();
        // Forces a single row, whatever the subclass presenter was built with.
        tvWatchedListPresenter.setNumRows(1);

        tvWatchedListPresenter.enableChildRoundedCorners(true);
        // VodListRowPresenter copies these listeners onto each row view holder it creates, so they
        // are set before the presenter is handed over.
        tvWatchedListPresenter.setItemClickListener(onItemViewClickedListener);
        tvWatchedListPresenter.setItemSelectedListener(onItemViewSelectedListener);
        setGridPresenter(tvWatchedListPresenter);

        baseRowPresenter = createRowPresenter(getContext());
        // Every item added to this adapter is bound by the subclass's item presenter.
        arrayObjectAdapter = new ArrayObjectAdapter(baseRowPresenter);
        // The header text is read once, at setup.
        HeaderItem headerItem = new HeaderItem(getHeaderString());
        ListRow listRow = new ListRow(headerItem, arrayObjectAdapter);
        setAdapter(listRow);
    }

    protected void refreshVisibility() {
        // With no items the row uses INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (arrayObjectAdapter.size() > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public abstract String getHeaderString();

    public abstract void onRowItemSelected(Object item);

    public abstract void onRowItemClicked(Object item);

    public abstract Presenter createRowPresenter(Context context);

    public abstract T createRowPresenter();

    public abstract void refreshData();

    public void refreshGrid() {
        tvWatchedListPresenter.refreshGrid();
    }

    /**
     * MainPageVod sets this only on the popular row, whose selection handler writes to it.
     */
    public void setChannelCaptionTextView(TextView captionTextView) {
        selectedCaption = captionTextView;
    }

    public TextView getSelectedCaption() {
        return selectedCaption;
    }

    OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Selection events with a null item are dropped, so onRowItemSelected always gets an
            // item. Clicks are passed on unchecked.
            if (item != null) {
                onRowItemSelected(item);
            }
        }
    };

    OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            onRowItemClicked(item);
        }
    };
}
