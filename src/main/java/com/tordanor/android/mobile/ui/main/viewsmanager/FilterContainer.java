/*
 * Declares what a page calls to drive the main screen's filter bar. It registers the one listener
 * for the bar's clicks, fills the main, sort and additional drop-down lists, and sets their names
 * and shown values. It also switches the additional filter on or off and prepares the go-to and
 * search controls with their hint, listener, text and visibility. The main and sort lists are set
 * together, and the additional list has its own setter.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.FilterItem;

import java.util.List;

/**
 * The filter bar of the main screen (main, additional and sort drop down lists, "go to" field, search) offered to its pages.
 */
public interface FilterContainer {

    void setFilterItemClickListener(FilterItemClickListener filterItemClickListener);

    void setFiltersLists(@Nullable List<? extends FilterItem> mainDropDownList, @Nullable List<? extends FilterItem> sortDropDownList);

    void setAdditionalFilterList(@Nullable List<? extends FilterItem> dropDownListItems);

    void setFiltersNames(@Nullable String mainFilterName, @Nullable String sortFilterName);

    void setMainFilterValue(CharSequence mainFilterValue);

    void setAdditionalFilterName(@Nullable String additionalFilterName);

    void setAdditionalFilterValue(CharSequence additionalFilterValue);

    void setSortFilterValue(CharSequence sortFilterValue);

    void switchAdditionalFilter(boolean switchOn);

    void prepareGotoControl(@Nullable String hintValue, boolean showElement);

    void prepareSearchControl(@Nullable MainScreenViewsManager.SearchActionListener searchActionListener, boolean showElement, String searchesText);
}
