package com.tordanor.android.mobile.ui.main.viewsmanager;

import com.tordanor.android.core.data.FilterItem;

/**
 * A page listening to the main screen's filter bar.
 */
public interface FilterItemClickListener {

    void onClickItemFromMainFilter(FilterItem item);

    void onClickItemFromAdditionalFilter(FilterItem item);

    void onClickItemFromSortFilter(FilterItem item);

    /**
     * The "go to" field was submitted: returns whether its text was found (else the main screen shows a toast).
     */
    boolean onGotoControlClickOrAction(String gotoText);
}
