package com.tordanor.android.stb.ui.main.menu.pages;

import android.annotation.SuppressLint;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.ViewGroup;

/**
 * The one column list of the main menu pages (catch-up, EPG, library): the grid fills the page's width.
 */
public class MainVerticalGridPresenter extends VerticalGridPresenter {

    public MainVerticalGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor, false);
        setNumberOfColumns(1);
        setShadowEnabled(false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        VerticalGridView gridView = vh.getGridView();
        gridView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        gridView.setColumnWidth(0);
    }
}
