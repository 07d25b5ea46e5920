/*
 * Experimental VOD tab fragment that shows a RecyclerView backed by a retained adapter, plus a
 * button that opens a simple error dialog. Each onStart rebuilds a four-entry sort list, and
 * onForegroundShow later hands that list to the inherited filter container with no main list. The
 * fragment is retained across configuration changes, so the adapter built in onCreate is reused
 * when the view is recreated in onViewCreated.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class VODExperimentalFragment extends BaseFragment {
    private ArrayList<FilterItem> sortDropDownList;

    /**
     * Created once in onCreate; because the instance is retained, the same adapter is reattached
     * to each new RecyclerView.
     */
    VodExperAdapter arrayAdapter;

    Button openGuest;
    /**
     * Shows the shared simple error through ErrorHandler, casting the hosting activity's
     * Application to AppTordanor.
     */
    View.OnClickListener openGuestClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ErrorHandler.showSimpleError((AppTordanor) getActivity().getApplication(), getContext());
        }
    };

    public VODExperimentalFragment() {
        Log.d("VODExperimentalFragment", "88888888 new VODExperimentalFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vod_tab_layout_exp_2, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps arrayAdapter and the other fields across rotation; the null
        // check keeps an existing adapter rather than replacing it.
        setRetainInstance(true);
        if (arrayAdapter == null) {
            arrayAdapter = new VodExperAdapter();
        }
    }

    @Override
    public boolean onDispatchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onForegroundShow() {
        // The main list argument is null, and the sort list is the one built in onStart, so this
        // depends on onStart having run first.
        filterContainer.setFiltersLists(null, sortDropDownList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh list is built on every start; each entry's displayed name is the text form of
        // its id, for example name "100" with id 100.
        sortDropDownList = new ArrayList<>(Arrays.asList(
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "100";
                    }

                    @Override
                    public long getItemId() {
                        return 100;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "200";
                    }

                    @Override
                    public long getItemId() {
                        return 200;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "300";
                    }

                    @Override
                    public long getItemId() {
                        return 300;
                    }
                },
                new FilterItem() {
                    @Override
                    public CharSequence getItemName() {
                        return "400";
                    }

                    @Override
                    public long getItemId() {
                        return 400;
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.vod_fragment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(arrayAdapter);
        // onScrollListenerHideBottomBar is not declared here; it comes from BaseFragment and
        // reacts to this list's scrolling.
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
        openGuest = (Button) view.findViewById(R.id.temp_openguest);
        openGuest.setOnClickListener(openGuestClick);
    }
}
