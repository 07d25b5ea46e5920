/*
 * Experimental TV tab fragment that inflates a fixed layout and, when brought to the foreground,
 * wires the inherited filter container to itself: it registers as the click listener, hands over
 * its main and sort lists, and sets the two filter titles. Picking a main-filter item writes that
 * item's name back as the container's main value, while other filter clicks and touch dispatch are
 * left unhandled.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;

import java.util.ArrayList;

public class TVExperimentalFragment extends BaseFragment implements FilterItemClickListener {
    private ArrayList<FilterItem> mainDropDownList;
    private ArrayList<FilterItem> sortDropDownList;

    public TVExperimentalFragment() {
        Log.d("TVExperimentalFragment", "88888888 new TVExperimentalFragment()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_tab_layout_exp_2, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onDispatchEvent(MotionEvent event) {
        // Returning false leaves the touch event to the caller's default handling.
        return false;
    }

    @Override
    public void onForegroundShow() {
        // filterContainer is inherited and may be null, so every use of it here is guarded.
        if (filterContainer != null) {
            filterContainer.setFilterItemClickListener(this);
            filterContainer.setFiltersLists(mainDropDownList, sortDropDownList);
            filterContainer.setFiltersNames("TVChannels", "Sort");
        }
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem item) {
        if (filterContainer != null) {
            filterContainer.setMainFilterValue(item.getItemName());
        }
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem itemName) {

    }

    @Override
    public void onClickItemFromSortFilter(FilterItem item) {

    }

    @Override
    public boolean onGotoControlClickOrAction(String gotoText) {
        // False reports the goto action as not consumed.
        return false;
    }

}
