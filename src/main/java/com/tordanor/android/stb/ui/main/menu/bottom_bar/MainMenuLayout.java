/*
 * Builds a horizontal leanback row that serves as the bottom menu bar of the main screen.
 * setPagesLayout preloads item images against the pages layout and collects the approved menu
 * items in wrapper order. It then builds a single ListRow whose items MainMenuPresenter draws.
 * Selection and click events are forwarded to each item's own focus and click listeners.
 * setSelectionPositionSmooth moves the selection from outside.
 */
package com.tordanor.android.stb.ui.main.menu.bottom_bar;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.AttributeSet;
import android.util.Log;

import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.stb.ui.common.lean.LeanFrameHorizontalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesVisibility;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItemsWrapper;

import java.util.ArrayList;
import java.util.List;

public class MainMenuLayout extends LeanFrameHorizontalLayout {
    protected DBHelper dbHelper;
    /**
     * Created in setupRows; setSelectionPositionSmooth uses it, so setPagesLayout must run first
     * or that call throws NullPointerException.
     */
    private MainMenuListPresenter mainMenuListPresenter;

    public MainMenuLayout(@NonNull Context context) {
        super(context);
    }

    public MainMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPagesLayout(MainPagesVisibility pagesVisibility) {

        // Preloading comes before the list is built; MainMenuPresenter reads each item's drawable
        // from the same wrapper when it binds.
        MainMenuItemsWrapper.preloadImages(getContext(), pagesVisibility);

        List<MainMenuItem> mainMenuItemList = new ArrayList<>();
        // Positions 0 to approvedItemLength minus one yield only approved items, in display order;
        // with zero approved items the row is empty.
        for (int i = 0; i < MainMenuItemsWrapper.approvedItemLength(); i++) {
            MainMenuItem mainMenuItem = MainMenuItemsWrapper.getMenuItemByPosition(i);
            mainMenuItemList.add(mainMenuItem);
        }
        setupRows(mainMenuItemList);
    }

    private void setupRows(List<MainMenuItem> mainMenuItemList) {
        MainMenuPresenter baseRowPresenter = new MainMenuPresenter();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(baseRowPresenter);
        adapter.addAll(0, mainMenuItemList);

        // A single row with no header holds every menu item.
        ListRow listRow = new ListRow(null, adapter);
        mainMenuListPresenter = new MainMenuListPresenter(1);
        mainMenuListPresenter.enableChildRoundedCorners(true);

        mainMenuListPresenter.setOnItemViewSelectedListener(onItemViewSelectedListener);
        mainMenuListPresenter.setOnItemViewClickedListener(onItemViewClickedListener);

        setGridPresenter(mainMenuListPresenter);
        setAdapter(listRow);
    }

    public void setSelectionPositionSmooth(int positionSmooth) {
        // The position indexes the approved list, as returned by
        // MainMenuItemsWrapper.getMenuItemCurrentPosition.
        mainMenuListPresenter.setSelectedPosition(positionSmooth);
    }

    /**
     * Selection is reported to the item's focus listener as a focus gain on the bound view; no
     * focus-loss call is made. Null items or holders, and items without a listener, are ignored.
     */
    OnItemViewSelectedListener onItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("REF", "onItemSelected item " + item + " itemViewHolder " + itemViewHolder);
            if (item != null && itemViewHolder != null) {
                MainMenuItem mainMenuItem = (MainMenuItem) item;
                if (mainMenuItem.getOnFocusChangeListener() != null) {
                    mainMenuItem.getOnFocusChangeListener().onFocusChange(itemViewHolder.view, true);
                }
            }
        }
    };

    /**
     * A click runs the item's click listener with the bound view; null items or holders, and items
     * without a listener, do nothing.
     */
    OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("REF", "onItemClicked item " + item + " itemViewHolder " + itemViewHolder);
            if (item != null && itemViewHolder != null) {
                MainMenuItem mainMenuItem = (MainMenuItem) item;
                if (mainMenuItem.getOnClickListener() != null) {
                    mainMenuItem.getOnClickListener().onClick(itemViewHolder.view);
                }
            }
        }
    };
}
