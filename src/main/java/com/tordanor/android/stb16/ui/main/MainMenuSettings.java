/*
 * A settings menu panel that inflates its item layout, keeps the visible items in layout order and
 * tracks one selected item. D-pad up and down move the selection with wrap-around, and center,
 * enter or a click on the panel itself runs the selected item's click. Each item click marks that
 * item as selected. If a target has been set through setButtonBarItemSelectable, the click then
 * calls the matching action on it. The logout item is handed to LogoutUtil along with this panel,
 * whose startInit calls InitStb16Activity.startInit with the panel's context.
 */
package com.tordanor.android.stb16.ui.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tordanor.android.core.utils.LogoutUtil;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.InitStb16Activity;

import java.util.ArrayList;

public class MainMenuSettings extends LinearLayout implements MainButtonBarInterfaceUsable, LogoutUtil.InitStarterable {
    private @Nullable MainButtonBarItemSelectable mainButtonBarItemSelectable;
    /**
     * The currently highlighted item; null until focus, a visibility change or a key press selects
     * one.
     */
    private View selectedMenuItem;
    /**
     * Visible items in a fixed order; their list indexes drive moveSelection.
     */
    private ArrayList<View> items;

    public MainMenuSettings(Context context) {
        super(context);
        initComponent();
    }

    public MainMenuSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MainMenuSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.stb16_main_menu_settings, this);

        // Items are checked in this order. An item hidden with GONE at inflation is left out for
        // the panel's lifetime and gets no click handler.
        items = new ArrayList<>();
        View currentView = findViewById(R.id.main_menu_item_account_info);
        if (currentView != null && currentView.getVisibility() != GONE) {
            currentView.setOnClickListener(onAccountInfoClick);
            items.add(currentView);
        }

        currentView = findViewById(R.id.main_menu_item_speed_test);
        if (currentView!= null && currentView.getVisibility() != GONE) {
            currentView.setOnClickListener(onSpeedTestClick);
            items.add(currentView);
        }

        currentView = findViewById(R.id.main_menu_item_device_info);
        if (currentView!= null && currentView.getVisibility() != GONE) {
            currentView.setOnClickListener(onDeviceInfoClick);
            items.add(currentView);
        }

        currentView = findViewById(R.id.main_menu_item_epg);
        if (currentView!= null && currentView.getVisibility() != GONE) {
            currentView.setOnClickListener(onEpgClickListener);
            items.add(currentView);
        }

        currentView = findViewById(R.id.main_menu_item_account_logout);
        if (currentView!= null && currentView.getVisibility() != GONE) {
            new LogoutUtil(currentView, this);
            items.add(currentView);
        }

        // Starts with nothing highlighted.
        setSelectionForViews(false);
        // A click on the panel itself is forwarded to the selected item, which must have been set
        // by then.
        setOnClickListener(onClickListener);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.d("FOCUS", "gainfocus " + gainFocus + " direction " + direction);
        if (gainFocus) {
            // Gaining focus always restarts at the first item. This requires at least one visible
            // item, or get(0) throws.
            selectedMenuItem = items.get(0);
            selectedMenuItem.setSelected(true);
        } else {
            selectedMenuItem.setSelected(false);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // items is null until initComponent has run, so visibility changes delivered before that
        // are ignored.
        if (items != null) {
            // Every visibility change clears all highlights, and becoming visible then selects the
            // first item again.
            setSelectionForViews(false);
            if (visibility == VISIBLE && items.size() > 0) {
                selectedMenuItem = items.get(0);
                selectedMenuItem.setSelected(true);
            }
        }
    }

    private void setSelectionForViews(boolean selected) {
        for (View view: items) {
            view.setSelected(selected);
        }
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedMenuItem.callOnClick();
        }
    };

    View.OnClickListener onDeviceInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each item click moves the highlight to the clicked view before calling the target,
            // so a direct click and a center press behave the same.
            reselectMenuItem(v);
            if (mainButtonBarItemSelectable != null) {
                mainButtonBarItemSelectable.selectDeviceInfo();
            }
        }
    };

    View.OnClickListener onAccountInfoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reselectMenuItem(v);
            if (mainButtonBarItemSelectable != null) {
                mainButtonBarItemSelectable.selectAccountInfo();
            }
        }
    };

    View.OnClickListener onSpeedTestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reselectMenuItem(v);
            if (mainButtonBarItemSelectable != null) {
                mainButtonBarItemSelectable.selectSpeedTest();
            }
        }
    };

    private final OnClickListener onEpgClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            reselectMenuItem(v);
            if (mainButtonBarItemSelectable != null) {
                mainButtonBarItemSelectable.selectEpg();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getVisibility() == VISIBLE) {
            // The first key press before any selection picks the first item.
            if (selectedMenuItem == null) {
                selectedMenuItem = items.get(0);
                selectedMenuItem.setSelected(true);
            }

            // Up steps to the next index and down to the previous one. These keys are consumed
            // only while the panel is visible, and all other keys fall through to the superclass.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    moveSelection(1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    selectedMenuItem.callOnClick();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveSelection(-1);
                    return true;
            }
        }
        Log.d("FOCUS", "keyCode " + keyCode + " event " + event);
        return super.onKeyDown(keyCode, event);
    }

    private void moveSelection(int direction) {
        // Wraps at both ends. With 5 items, up from index 4 gives 5, which wraps to 0, and down
        // from 0 gives -1, which wraps to 4. If the selection is not in the list, indexOf gives
        // -1, so up lands on 0 and down on -2, which wraps to the last item.
        int index = items.indexOf(selectedMenuItem);
        index = index + direction;
        if (index < 0) {
            index = items.size() - 1;
        } else if (index >= items.size()) {
            index = 0;
        }
        reselectMenuItem(items.get(index));
    }

    /**
     * Unhighlights the previous item, if any, before highlighting the new one.
     */
    private void reselectMenuItem(View selectedView) {
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelected(false);
        }
        selectedMenuItem = selectedView;
        selectedMenuItem.setSelected(true);
    }

    @Override
    public void setButtonBarItemSelectable(@Nullable MainButtonBarItemSelectable mainButtonBarItemSelectable) {
        this.mainButtonBarItemSelectable = mainButtonBarItemSelectable;
    }

    @Override
    public void startInit() {
        InitStb16Activity.startInit(getContext());
    }
}
