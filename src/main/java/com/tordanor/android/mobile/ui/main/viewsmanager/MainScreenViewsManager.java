/*
 * Builds and drives the main screen's chrome for an AppCompat activity: a toolbar holding filter
 * drop-downs, a go-to field and a search menu item, a side drawer with account details, and a
 * bottom navigation bar whose items map one-to-one onto ViewPager pages. onCreate sets the layout
 * and then prepares the action bar, drawer and bottom navigation in that order, and later
 * callbacks rely on the views found there. Whenever a page is shown, its fragment receives the
 * shared FilterContainer, scroll listener and navigation driver and configures the filter block
 * through them. Picks from the drop-down list go back to that fragment's FilterItemClickListener,
 * chosen by which control opened the list. Touches are screened first to close the drop-down or
 * blur the go-to field, and only then reach the current fragment.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.ui.common.AppPainter;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.LogoutUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.catchup.start.CatchUpFragment;
import com.tordanor.android.mobile.ui.epg.start.EpgFragment;
import com.tordanor.android.mobile.ui.main.DataSynchronizable;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every view field is looked up in onCreate through the prepare methods, so no other method here
 * may run before onCreate.
 */
public class MainScreenViewsManager implements ScreenViewsManager {
    public static final float THUMB_MARGIN = 48f;

    /**
     * Display height in pixels, read in prepareActionBar; showDropDown slides the drop-down card
     * up by this amount to move it fully off screen when hidden.
     */
    private int windowHeight;

    private ActionBar actionBar;
    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private DrawerLayout drawer;
    private View filterBlock;
    /**
     * The value returned by the shown fragment's onShow; its screen interfaces are cleared before
     * another page is shown and in onDestroy, and it stays null until the first page has been
     * shown, which the posted start-up runnable checks.
     */
    private BottomNavigationFragmentItem lastBottomNavigationFragmentItem;
    private FragmentManager fragmentManager;
    /**
     * Latches that let only the first scroll callback in a direction animate the bars;
     * stopScrolling resets both, so the next callback of either direction acts again.
     */
    private boolean scrollUp;
    private boolean scrollDown;

    // Main filter data
    private View mainDropDownControl;
    private TextView mainFilterName;
    private TextView mainFilterValue;
    private View mainArrowIndicate;
    // Main filter data

    // Additional filter data
    private View additionalArrowIndicate;
    private View additionalDropDownControl;
    private TextView additionalFilterName;
    private TextView additionalFilterValue;
    private View additionalDropDownControlFilter;
    private View sortDropDownControl;
    // Additional filter data

    // goToData
    private EditText goToEditTextView;
    private View goToControl;
    private View goToBottomBorder;
    // goToData

    // SearchData
    @Nullable
    private SearchView searchItemView;
    @Nullable
    private MenuItem searchMenuItem;
    /**
     * Kept because prepareSearchControl can run before onCreateOptionsMenu creates the search
     * item; onCreateOptionsMenu applies the stored value then.
     */
    private boolean isSearchMenuItemMustBeVisible;
    private SearchActionListener searchActionListener;
    /**
     * Query text to restore into the search view; it is replayed when the menu is created as well
     * as when a fragment prepares the search control.
     */
    private String searchesText;
    // SearchData

    // data for drop down list
    private View dropDownListCard;
    private MainDropDownListAdapter dropDownListAdapter;
    // data for drop down list

    private FilterItemClickListener filterItemClickListener;
    /**
     * Names the list currently loaded in the drop-down, deciding which listener method receives a
     * picked item; showDropDown resets it to NONE every time the card is hidden.
     */
    private FilterType currentFilter = FilterType.NONE;

    /**
     * The manager's own lists, filled with addAll from what fragments pass in, so clearing them
     * here never changes a list the caller still holds.
     */
    private List<FilterItem> mainDropDownList = new ArrayList<>();
    private List<FilterItem> additionalDropDownList = new ArrayList<>();
    private List<FilterItem> sortDropDownList = new ArrayList<>();

    private enum FilterType {
        MainFilter,
        SortFilter,
        AdditionalFilter,
        NONE
    }

    /**
     * Given to each shown fragment so it can mark a bottom bar item as checked without touching
     * the view itself.
     */
    private BottomNavigationDriver bottomNavigationDriver = new BottomNavigationDriver() {
        @Override
        public void setItemSelection(BottomNavigationItem bottomNavigationItem) {
            setBottomNavigationItemSelection(bottomNavigationItem);
        }
    };

    /**
     * The interface through which the shown fragment fills and toggles the filter block, go-to
     * field and search item.
     */
    private FilterContainer filterContainer = new FilterContainer() {

        @Override
        public void setFilterItemClickListener(FilterItemClickListener filterItemClickListener) {
            MainScreenViewsManager.this.filterItemClickListener = filterItemClickListener;
        }

        @Override
        public void setFiltersLists(@Nullable List<? extends FilterItem> mainDropDownList, @Nullable List<? extends FilterItem> sortDropDownList) {

            // Both lists are cleared first, so items of an earlier page never survive, even when
            // the method returns early just below.
            MainScreenViewsManager.this.mainDropDownList.clear();
            MainScreenViewsManager.this.sortDropDownList.clear();

            // With neither list holding items, the whole block is hidden and the individual
            // controls are left as they were.
            if ((mainDropDownList == null || mainDropDownList.isEmpty()) && (sortDropDownList == null || sortDropDownList.isEmpty())) {
                filterBlock.setVisibility(View.GONE);
                return;
            }

            filterBlock.setVisibility(View.VISIBLE);

            // Each list is handled on its own: for example a main list of 3 items with a null sort
            // list shows the block, makes the main control visible with those 3 items, and makes
            // the sort control INVISIBLE.
            if (mainDropDownList == null || mainDropDownList.isEmpty()) {
                mainFilterShow(false);
            } else {
                MainScreenViewsManager.this.mainDropDownList.addAll(mainDropDownList);
                mainFilterShow(true);
            }

            if (sortDropDownList == null || sortDropDownList.isEmpty()) {
                sortFilterShow(false);
            } else {
                MainScreenViewsManager.this.sortDropDownList.addAll(sortDropDownList);
                sortFilterShow(true);
            }
        }

        @Override
        public void setAdditionalFilterList(@Nullable List<? extends FilterItem> dropDownListItems) {
            // Cleared before the check; a null or empty input also wipes the additional header and
            // value text through additionalFilterShow(false).
            MainScreenViewsManager.this.additionalDropDownList.clear();

            if (dropDownListItems == null || dropDownListItems.isEmpty()) {
                additionalFilterShow(false);
                return;
            }

            MainScreenViewsManager.this.additionalDropDownList.addAll(dropDownListItems);
            additionalFilterShow(true);
        }

        @Override
        public void setFiltersNames(@Nullable String mainFilterName, @Nullable String sortFilterName) {
            MainScreenViewsManager.this.mainFilterName.setText(mainFilterName);
        }

        @Override
        public void setMainFilterValue(CharSequence mainFilterValue) {
            MainScreenViewsManager.this.mainFilterValue.setText(mainFilterValue);
        }

        @Override
        public void setAdditionalFilterName(@Nullable String additionalFilterName) {
            MainScreenViewsManager.this.additionalFilterName.setText(additionalFilterName);
        }

        @Override
        public void setAdditionalFilterValue(CharSequence additionalFilterValue) {
            MainScreenViewsManager.this.additionalFilterValue.setText(additionalFilterValue);
        }

        @Override
        public void setSortFilterValue(CharSequence sortFilterValue) {
        }

        @Override
        public void switchAdditionalFilter(boolean switchOn) {
            // GONE removes the container from layout, unlike the INVISIBLE used by the single
            // controls, which keeps their space.
            additionalDropDownControlFilter.setVisibility(switchOn ? View.VISIBLE : View.GONE);
        }

        @Override
        public void prepareGotoControl(@Nullable String hintValue, boolean showElement) {
            // Hiding resets the text and restores the default hint first, so a non-null hint given
            // together with showElement false still replaces that default.
            gotoControlShow(showElement);
            if (hintValue != null)
                goToEditTextView.setHint(hintValue);
        }

        @Override
        public void prepareSearchControl(@Nullable SearchActionListener searchActionListener, boolean showElement, String searchesText) {
            // The flag, listener and text are stored even while the menu item does not exist yet;
            // if the item and its view already exist, they are applied at once too.
            isSearchMenuItemMustBeVisible = showElement;
            if (searchMenuItem != null && searchItemView != null) {
                searchMenuItem.setVisible(isSearchMenuItemMustBeVisible);
                // Non-empty text expands the search view and fills the query without submitting
                // it, then drops focus so the field is not left active for typing.
                if (searchesText != null && !searchesText.isEmpty()) {
                    searchMenuItem.expandActionView();
                    searchItemView.setQuery(searchesText, false);
                    searchItemView.clearFocus();
                }
            }
            MainScreenViewsManager.this.searchActionListener = searchActionListener;
            MainScreenViewsManager.this.searchesText = searchesText;
        }
    };

    private VerticalListScrollListener listScrollListener = new VerticalListScrollListener() {
        @Override
        public void scrollUP() {
            Log.d("MainActivity", "VerticalListScrollListener scrollUP");
            // Only the first scrollUP after a scrollDown or a stop animates the bars in; repeated
            // calls while scrolling up do nothing.
            if (!scrollUp) {
                scrollDown = false;
                scrollUp = true;
                showBottomNavigationView();
                showToolBar();
            }
        }

        @Override
        public void scrollDown() {
            Log.d("MainActivity", "VerticalListScrollListener scrollDown scrollDown" + scrollDown);
            // Mirror of scrollUP: only the first scrollDown in a run slides the bottom bar out.
            if (!scrollDown) {
                scrollDown = true;
                scrollUp = false;
                hideBottomNavigationView();
                hideToolBar();
            }
        }

        @Override
        public void stopScrolling() {
            scrollDown = false;
            scrollUp = false;
        }
    };

    public MainScreenViewsManager() {
    }

    @Override
    public VerticalListScrollListener getVerticalListScrollListener() {
        return listScrollListener;
    }

    @Override
    public FilterContainer getFilterContainer() {
        return filterContainer;
    }

    @Override
    public BottomNavigationDriver getBottomNavigationDriver() {
        return bottomNavigationDriver;
    }

    @Override
    public void onCreate(AppCompatActivity context, Bundle savedInstanceState) {
        // The layout must be set before the prepare methods look up views, and fragmentManager
        // must be set before prepareBottomNavigation builds the pager adapter with it;
        // prepareActionBar also finds filterBlock, which showNavigationFragment needs once the
        // first page is shown.
        context.setContentView(R.layout.activity_main);
        fragmentManager = context.getSupportFragmentManager();

        prepareActionBar(context);
        prepareDrawer(context);
        prepareBottomNavigation(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
        int position = viewPager.getCurrentItem();

        // Calls the last shown fragment's onShow again when the activity restarts, with no
        // arguments and without replacing lastBottomNavigationFragmentItem.
        if (lastBottomNavigationFragmentItem != null) {
            lastBottomNavigationFragmentItem.onShow();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button opens the drawer from the start edge; any other item returns
        // false, leaving it unconsumed.
        if (item.getItemId() == android.R.id.home){
            drawer.openDrawer(GravityCompat.START);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(AppCompatActivity context, Menu menu) {
        context.getMenuInflater().inflate(R.menu.main_menu, menu);

        // Stores the search item and its view so filterContainer and the page listener can change
        // them later.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchItemView = (SearchView)searchMenuItem.getActionView();
        // getActionView may give null; then the stored state is not replayed and no query listener
        // is attached, while the expand listener below is still set on the item.
        if (searchItemView != null) {
            searchMenuItem.setVisible(isSearchMenuItemMustBeVisible);
            if (searchesText != null && !searchesText.isEmpty()) {
                searchMenuItem.expandActionView();
                searchItemView.setQuery(searchesText, false);
                searchItemView.clearFocus();
            }
            searchItemView.setOnQueryTextListener(onQueryTextListener);
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, onActionExpandListener);

        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Hit test in screen coordinates: the view's left and top are built by adding getX/getY of the
     * view and of each ancestor until the parent is no longer a View, then compared with the raw
     * touch point, edges included. For example a view at x 10 inside a parent at x 100 gives left
     * 110; with width 50 the right edge is 160, and a raw x of 160 still counts as inside.
     */
    private boolean isMotionEvInViewBounds(MotionEvent ev, View checkedView){
        float x = ev.getRawX();
        float y = ev.getRawY();
        View parent = (View)checkedView.getParent();
        float viewLeftX = checkedView.getX();
        float viewTopY = checkedView.getY();

        while (parent != null){
            viewLeftX += parent.getX();
            viewTopY += parent.getY();

            ViewParent viewParent = parent.getParent();
            if (viewParent instanceof View) {
                parent = (View)viewParent;
            } else {
                parent = null;
            }
        }

        float viewRightX = viewLeftX + checkedView.getWidth();
        float viewBottomY = viewTopY + checkedView.getHeight();

        // True when the point is neither below, above, left of nor right of the computed
        // rectangle.
        return !(viewBottomY < y || viewTopY > y || viewLeftX > x || viewRightX < x);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched;
        // While the drop-down card is VISIBLE, including during its hide animation, a touch
        // outside it is consumed and never reaches the fragment; only ACTION_UP closes the list,
        // so a whole outside tap gesture is swallowed.
        if (dropDownListCard.getVisibility() == View.VISIBLE && !isMotionEvInViewBounds(ev, dropDownListCard)){
            if (ev.getAction() == MotionEvent.ACTION_UP){
                showDropDown(false, false);
            }
        } else {
            // Tapping anywhere outside the go-to control drops focus from its field, and the focus
            // listener then hides the keyboard and wipes the typed text; the touch itself still
            // goes on to the fragment.
            if (goToEditTextView.isFocused() && !isMotionEvInViewBounds(ev, goToControl)){
                Log.d("MainScreenViewsManager", "goToEditTextView.isFocused() && !isMotionEvInViewBounds(ev, goToControl) ");
                goToEditTextView.clearFocus();
            }
            // getItem returns the attached fragment for the current page when the fragment manager
            // has one; the cast requires every page fragment to extend BaseFragment.
            BaseFragment currFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            dispatched = currFragment.onDispatchEvent(ev);
            return dispatched;
        }
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        Log.d("MainScreenViewsManager", "onDestroy()");
        // Detaches the last shown fragment from this manager's interfaces.
        if (lastBottomNavigationFragmentItem != null) {
            lastBottomNavigationFragmentItem.clearScreenViewManagerInterfaces();
        }
    }

    //LOGIC
    private void prepareActionBar(AppCompatActivity context) {
        Toolbar toolbar = (Toolbar) context.findViewById(R.id.toolbar);
        // The white theme repaints the toolbar and, further down, each filter control and the
        // filter block.
        if (UtilsMobile.isWhiteTheme(context)) {
            AppPainter.refreshViewBackgroundColor(context, toolbar);
        }
        context.setSupportActionBar(toolbar);
        actionBar = context.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Screen height is read here, before showDropDown is first called at the end of this
        // method, since that call uses it as the hiding offset.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        windowHeight = size.y;

        mainDropDownControl = context.findViewById(R.id.main_drop_down_control);
        mainArrowIndicate = mainDropDownControl.findViewById(R.id.main_filter_drop_down_icon);
        // Arrows start inactive; showDropDown activates one to mark which control opened the list
        // and resets both on close.
        mainArrowIndicate.setActivated(false);
        mainDropDownControl.setOnClickListener(mainDropDownListener);
        if (UtilsMobile.isWhiteTheme(context)) {
            AppPainter.refreshViewBackgroundColor(context, mainDropDownControl);
        }
        mainFilterName = (TextView)context.findViewById(R.id.main_filter_header) ;
        mainFilterValue = (TextView)context.findViewById(R.id.main_filter_value) ;

        additionalDropDownControl = context.findViewById(R.id.additional_drop_down_control);
        additionalArrowIndicate = additionalDropDownControl.findViewById(R.id.additional_filter_drop_down_icon);
        additionalArrowIndicate.setActivated(false);
        if (UtilsMobile.isWhiteTheme(context)) {
            AppPainter.refreshViewBackgroundColor(context, additionalDropDownControl);
        }
        additionalDropDownControlFilter = context.findViewById(R.id.additional_drop_down_control_container);
        additionalDropDownControl.setOnClickListener(additionalDropDownListener);
        additionalFilterName = (TextView)context.findViewById(R.id.additional_filter_header) ;
        additionalFilterValue = (TextView)context.findViewById(R.id.additional_filter_value) ;

        sortDropDownControl = context.findViewById(R.id.sort_drop_down_control);
        sortDropDownControl.setOnClickListener(sortDropDownListener);

        goToControl = context.findViewById(R.id.goto_control);

        goToEditTextView = (EditText)context.findViewById(R.id.goto_filter_edit);
        goToEditTextView.setOnEditorActionListener(onEditorActionListener);
        goToEditTextView.setOnFocusChangeListener(gotoEditFocusChangeListener);

        goToBottomBorder = context.findViewById(R.id.goto_control_bottom_border);
        View goToIcon = context.findViewById(R.id.goto_filter_icon);
        goToIcon.setOnClickListener(gotoIconOnClickListener);
        filterBlock = context.findViewById(R.id.action_bar_drop_down_content_layout);
        if (UtilsMobile.isWhiteTheme(context)) {
            AppPainter.refreshViewBackgroundColor(context, filterBlock);
        }

        // --> ListView
        dropDownListAdapter = new MainDropDownListAdapter();
        dropDownListAdapter.setOnItemClickListener(dropDownListItemClickListener);
        RecyclerView dropDownListView = (RecyclerView) context.findViewById(R.id.drop_down_list);
        dropDownListCard = context.findViewById(R.id.drop_down_list_card);
        dropDownListView.setLayoutManager(new LinearLayoutManager(context));
        dropDownListView.setAdapter(dropDownListAdapter);

        // Starts with the card off screen: it slides up by windowHeight, turns INVISIBLE at the
        // end of the animation, and currentFilter becomes NONE.
        showDropDown(false, false);
        // <-- ListView
    }

    private void prepareDrawer(final Activity activity) {
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The toggle only calls through to the default drawer handling; syncState sets its
        // indicator to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        View headerDrawer = activity.findViewById(R.id.main_header_drawer);
        if (UtilsMobile.isWhiteTheme(activity)) {
            AppPainter.refreshViewBackgroundColor(activity, headerDrawer);
        }

        // set theme checkBox
        CheckBox useBlackTheme = (CheckBox) activity.findViewById(R.id.main_nd_info_use_black_theme);
        Context context = activity.getApplicationContext();
        AppTheme appTheme = UtilsMobile.getAppTheme(context);
        // The box is checked before its listener is attached, so setting the stored theme here
        // never triggers applyTheme.
        useBlackTheme.setChecked(appTheme == AppTheme.BLACK);
        useBlackTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked selects the black theme and unchecked the white one, applied to this
                // activity.
                UtilsMobile.applyTheme((isChecked ? AppTheme.BLACK : AppTheme.WHITE), activity);
            }
        });

        //set Logout Button
        View mobileLogoutBtn = activity.findViewById(R.id.mobile_exit_btn);
        if (mobileLogoutBtn != null) {
            // The activity is passed only when it implements LogoutUtil.InitStarterable, otherwise
            // null.
            new LogoutUtil(mobileLogoutBtn, (activity instanceof LogoutUtil.InitStarterable) ? (LogoutUtil.InitStarterable) activity : null);
        }
    }
    //LOGIC

    //SELECT NEED FILTER
    private View.OnClickListener mainDropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(mainDropDownList);
            currentFilter = FilterType.MainFilter;
            showDropDown(true, true);
        }
    };

    /**
     * Opens the sort list; the false argument makes showDropDown activate the additional arrow,
     * since it has no sort arrow of its own.
     */
    private View.OnClickListener sortDropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(sortDropDownList);
            currentFilter = FilterType.SortFilter;
            showDropDown(true, false);
        }
    };

    /**
     * Opens the additional list, routing picks to the additional callback.
     */
    private View.OnClickListener additionalDropDownListener = new  View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(additionalDropDownList);
            currentFilter = FilterType.AdditionalFilter;
            showDropDown(true, false);
        }
    };
    //SELECT NEED FILTER

    //SEARCH LISTENERS
    private MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            Log.d("MainScreenViewsManager", "VodFragment onMenuItemActionExpand  ");
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.d("MainScreenViewsManager", "VodFragment onClose  ");
            if (searchActionListener != null){
                searchActionListener.onClose();
            }
            return true;
        }
    };

    /**
     * A submit passes the view's current query to the fragment's listener; returning false leaves
     * the SearchView's default submit handling in place.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchActionListener != null){
                assert searchItemView != null;
                searchActionListener.onSearch(searchItemView.getQuery().toString());
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };
    //SEARCH LISTENERS

    //ListView item click listener
    private MainDropDownListAdapter.OnItemClickListener dropDownListItemClickListener =new MainDropDownListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FilterItem item) {
                Log.d("MainScreenViewsManager", " onItemClick1 item=" + item.getItemName() + "currentFilter" + currentFilter.name() + "\nfilterItemClickListener " + filterItemClickListener );
                if (searchMenuItem != null){
                    searchMenuItem.collapseActionView();
                }
                if (filterItemClickListener != null) {
                    // Routing follows the list that opened the card; NONE means no control opened
                    // it, so the card is closed without a callback.
                    switch (currentFilter) {
                        case MainFilter: {
                            filterItemClickListener.onClickItemFromMainFilter(item);
                            Log.d("MainScreenViewsManager", "onItemClick item=" + item.getItemName());
                            break;
                        }
                        case SortFilter: {
                            filterItemClickListener.onClickItemFromSortFilter(item);
                            break;
                        }
                        case AdditionalFilter: {
                            filterItemClickListener.onClickItemFromAdditionalFilter(item);
                            break;
                        }
                        default:
                            Log.d("MainScreenViewsManager", "Unknown control ");
                            showDropDown(false, false);
                            return;
                    }
                }
                 // Closing after the callback also resets the arrows and currentFilter to NONE.
                 showDropDown(false, false);
            }
    };
    // --> GO TO
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the keyboard's Go action is handled, and only while a listener is set; other
            // actions return false so the editor keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_GO && filterItemClickListener != null) {
                handleGoToChannelAction(v);
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener gotoIconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon acts as a submit button for the go-to field; with no listener set a tap
            // does nothing.
            if (filterItemClickListener != null) {
                handleGoToChannelAction(v);
            }
        }
    };

    private View.OnFocusChangeListener gotoEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus hides the keyboard, hides the underline and discards unsubmitted text;
            // gaining focus shows the underline.
            if (!hasFocus){
                UtilsCore.hideKeyboard(v);
                goToBottomBorder.setVisibility(View.INVISIBLE);
                goToEditTextView.setText("");
            } else {
                goToBottomBorder.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends the raw typed text to the fragment, so callers must ensure filterItemClickListener is
     * set, as both callers do. A true result clears the field; false keeps the text and shows a
     * short not-found toast.
     */
    private void handleGoToChannelAction(View v) {
        if (filterItemClickListener.onGotoControlClickOrAction(goToEditTextView.getText().toString())) {
            goToEditTextView.setText("");
        } else {
            Toast.makeText(v.getContext(), R.string.mob_channel_no_found_text, Toast.LENGTH_SHORT).show();
        }
    }
    // <-- GO TO

    //player
    @Override
    public void fillInfoBlock(Activity activity) {
        // Fills the drawer's info panel from the stored UserData; the package name is reused for
        // the package and network rows, the header label and the action bar title.
        UserData userData = UtilsCore.getUserData(activity.getApplicationContext());
        CharSequence packageName = userData.getPackageName();

        TextView accountIdTextView = (TextView)activity.findViewById(R.id.main_nd_info_account_id);
        accountIdTextView.setText(userData.getAccountNumber());

        TextView userIdTextView = (TextView)activity.findViewById(R.id.main_nd_info_user_id);
        userIdTextView.setText(userData.getSubscriberName());

        TextView packageTextView = (TextView)activity.findViewById(R.id.main_nd_info_package);
        packageTextView.setText(packageName);

        TextView devicesTextView = (TextView)activity.findViewById(R.id.main_nd_info_devices);
        devicesTextView.setText(userData.getDevices());

        TextView deviceIdTextView = (TextView)activity.findViewById(R.id.main_nd_info_device_id);
        deviceIdTextView.setText(userData.getDeviceIdentifier());

        TextView deviceModelTextView = (TextView)activity.findViewById(R.id.main_nd_info_device_model);
        // Device model and the numeric platform SDK level come from the running device, not from
        // UserData.
        deviceModelTextView.setText(Build.MODEL);

        TextView softVerTextView = (TextView)activity.findViewById(R.id.main_nd_info_soft_version);
        softVerTextView.setText(String.valueOf(Build.VERSION.SDK_INT));

        TextView noraVerView = (TextView)activity.findViewById(R.id.main_nd_info_nora_version);
        noraVerView.setText(userData.getVersion());

        TextView externalIpView = (TextView)activity.findViewById(R.id.main_nd_info_external_ip);
        externalIpView.setText(userData.getDeviceExternalIP());

        TextView ispView = (TextView)activity.findViewById(R.id.main_nd_info_isp);
        ispView.setText(userData.getDeviceISP());

        TextView networkView = (TextView)activity.findViewById(R.id.main_nd_info_network);
        networkView.setText(packageName);

        TextView timeZoneView = (TextView)activity.findViewById(R.id.main_nd_info_time_zone);
        timeZoneView.setText(userData.getTimezone());

        TextView localIpView = (TextView)activity.findViewById(R.id.main_nd_info_local_ip);
        // Local address lookup is tried first with true, then with false, and falls back to the
        // literal "localhost" when both return empty.
        String ipAddress = UtilsCore.getIPAddress(true);
        if (ipAddress.isEmpty()) {
            ipAddress = UtilsCore.getIPAddress(false);
        }
        if (ipAddress.isEmpty()) {
            ipAddress = "localhost";
        }
        localIpView.setText(ipAddress);

        TextView expirationDateNora = (TextView)activity.findViewById(R.id.main_nd_header_expiration_date);
        Date expTime = userData.getExpirationTime();
        // A missing expiration time shows an empty label instead of a formatted date.
        expirationDateNora.setText((expTime != null) ? DateFormatUtils.getExpirationDateFormat(expTime.getTime()): "");

        // set server icon
        ImageView iconLogo = (ImageView)activity.findViewById(R.id.nd_header_icon);
        if (iconLogo != null) {
            // Resolves the themed icon drawable; when the theme does not define the attribute,
            // getResourceId falls back to ic_appicon_color. The TypedArray is recycled right after
            // the single read.
            int[] attrIconColor = new int[] {R.attr.theme_color_icon};
            TypedArray typedArray = activity.getTheme().obtainStyledAttributes(attrIconColor);
            int resId = typedArray.getResourceId(0, R.drawable.ic_appicon_color);
            typedArray.recycle();

            ImageView iconFromServer = (ImageView)activity.findViewById(R.id.nd_header_icon_from_server);

            View appParentBackground = activity.findViewById(R.id.main_header_drawer);
            int parentHeight = appParentBackground.getLayoutParams().height;
            int targetSize = 0;

            View iconContainer = appParentBackground.findViewById(R.id.icon_container);

            // Only a header with a fixed pixel height can be measured here: it is measured at
            // exactly that height with an unspecified width spec, and the icon container's
            // measured height becomes the size limit for the logo, with targetSize 0. Any other
            // case uses the simpler mobile logo refresh.
            if (iconFromServer != null && iconContainer != null && parentHeight != ViewGroup.LayoutParams.MATCH_PARENT && parentHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                appParentBackground.measure(0, View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY));
                int limitValue = iconContainer.getMeasuredHeight();
                AppPainter.refreshLogo(activity, iconLogo, iconFromServer, resId, limitValue, targetSize);
            } else {
                AppPainter.refreshMobileLogo(activity, iconLogo, resId);
            }
        }

        TextView packageNameNora = (TextView)activity.findViewById(R.id.main_nd_header_package_name);
        if (packageNameNora != null) {
            packageNameNora.setText(packageName);
        }

        if (actionBar != null) {
            actionBar.setTitle(packageName);
        }

        // The stored player option is applied before the listener is attached, so this setup does
        // not save it again; each later toggle writes the box's checked state.
        CheckBox useDefPlayerCheckbox = (CheckBox) activity.findViewById(R.id.main_nd_info_use_def_player);
        boolean useDefPlayer = UtilsCore.getPlayerOpt(activity.getBaseContext());
        useDefPlayerCheckbox.setChecked(useDefPlayer);
        useDefPlayerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UtilsCore.savePlayerOpt(activity.getBaseContext(), useDefPlayerCheckbox.isChecked());
            }
        });

    }

    @Override
    public void playChannel(PlaybackUrl urlChannel, Channel.SimpleChannelModel simpleChannelModel) {

    }

    @Override
    public boolean switchOnVideoBox(UserData userData) {
        return false;
    }

    @Override
    public void startVideo(UserData userData) {

    }

    /**
     * Maps a start page name to a position code and then to a bottom bar item, so a null name
     * returns false. For example "Vod" gives 2 and shows VOD, while "TV" keeps the initial 0 and
     * shows TV. An unknown name gives -1, matching no case, so no page changes, yet the method
     * still returns true.
     */
    private boolean redirectToStartPage(String nexPage) {
        if (nexPage != null) {

            int position = 0;
            switch (nexPage) {
                case "Catchup":
                    position = 3;
                    break;
                case "TV":
                    break;
                case "Vod":
                    position = 2;
                    break;
                case "Library":
                    position = 1;
                    break;
                default:
                    position = -1;
                    break;
            }

            // These codes only pick an item; showScreen finds that item's real index in the bottom
            // menu, which can differ when some items are disabled.
            switch (position) {
                case 3:
                    showScreen(BottomNavigationItem.CATCHUP);
                    break;

                case 2:
                    showScreen(BottomNavigationItem.VOD);
                    break;

                case 1:
                    showScreen(BottomNavigationItem.LIBRARY);

                    break;
                case 0:
                    showScreen(BottomNavigationItem.TV);

                    break;
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean redirectToStartPage(UserData userData) {
        // The start page name stored in the user data picks the first screen.
        return redirectToStartPage(userData.getStartPage());
    }

    @Override
    public boolean redirectToStartPage(int selectedErrorNextPage) {
        // The int is a bottom menu item ID, converted to its item before switching; this overload
        // always returns false.
        showScreen(BottomNavigationItem.getBottomNavigationItemByItemMenuID(selectedErrorNextPage));
        return false;
    }
    //player

    @Override
    public void onRemovedRecordsCRUTCH(List<LibraryRecord> recordsForDelete) {
        int pos = getMenuPosition(BottomNavigationItem.CATCHUP);
        if (pos != -1) {
            if (pagerAdapter.getItem(pos) != null && pagerAdapter.getItem(pos) instanceof CatchUpFragment) {
                CatchUpFragment fragment = (CatchUpFragment) pagerAdapter.getItem(pos);
                fragment.onRemoveRecords(recordsForDelete);
            }
        }
        pos = getMenuPosition(BottomNavigationItem.EPG);
        if (pos != -1) {
            if (pagerAdapter.getItem(pos) != null && pagerAdapter.getItem(pos) instanceof EpgFragment) {
                EpgFragment fragment = (EpgFragment) pagerAdapter.getItem(pos);
                fragment.onRemoveRecords(recordsForDelete);
            }
        }
    }

    @Override
    public void onSendSaveRecordRequest(int channelId, int startProgrammeTime, int endProgrammeTime, String identificator) {
        int pos = getMenuPosition(BottomNavigationItem.CATCHUP);
        if (!identificator.equals("CATCHUP") && pos != -1) {
            if (pagerAdapter.getItem(pos) != null && pagerAdapter.getItem(pos) instanceof CatchUpFragment) {
                CatchUpFragment fragment = (CatchUpFragment) pagerAdapter.getItem(pos);
                fragment.onSendSaveRecordRequest(channelId, startProgrammeTime, endProgrammeTime);
            }
        }
                pos = getMenuPosition(BottomNavigationItem.EPG);
        if (!identificator.equals("EPG") && pos != -1) {
            if (pagerAdapter.getItem(pos) != null && pagerAdapter.getItem(pos) instanceof EpgFragment) {
                EpgFragment fragment = (EpgFragment) pagerAdapter.getItem(pos);
                fragment.onSendSaveRecordRequest(channelId, startProgrammeTime, endProgrammeTime);
            }
        }
    }

    /**
     * Same two pages as above, but chosen by the DataSynchronizeObserver interface rather than the
     * concrete class; instanceof also excludes a null fragment.
     */
    @Override
    public void onSendRetryRequest(LibraryRecord libraryRecord) {
        int pos = getMenuPosition(BottomNavigationItem.CATCHUP);
        Fragment fragment;
        if (pos != -1) {
            fragment = pagerAdapter.getItem(pos);
            if (fragment instanceof DataSynchronizable.DataSynchronizeObserver) {
                ((DataSynchronizable.DataSynchronizeObserver) fragment).onSendRetryRequest(libraryRecord);
            }
        }

        pos = getMenuPosition(BottomNavigationItem.EPG);
        if (pos != -1) {
            fragment = pagerAdapter.getItem(pos);
            if (fragment instanceof DataSynchronizable.DataSynchronizeObserver) {
                ((DataSynchronizable.DataSynchronizeObserver) fragment).onSendRetryRequest(libraryRecord);
            }
        }
    }

    /**
     * Maps each bottom bar item to its UserData switch; any item not listed here is always
     * enabled.
     */
    private static boolean isItemEnabled(BottomNavigationItem menuItem, UserData userData) {

        switch (menuItem) {
            case CATCHUP:
                return userData.isCatchupEnabled();
            case EPG:
                return userData.isEpgEnabled();
            case LIBRARY:
                return userData.isLibEnabled();
            case TV:
                return userData.isTvEnabled();
            case VOD:
                return userData.isVodEnabled();
            default:
                return true;
        }
    }

    private void prepareBottomNavigation(final AppCompatActivity context) {
        bottomNavigationView = (BottomNavigationView) context.findViewById(R.id.bottom_navigation);
        AppTheme currTheme = UtilsMobile.getAppTheme(context);
        // Only the white theme repaints the bottom bar with its icon colour; other themes keep the
        // layout's colours.
        if (currTheme.equals(AppTheme.WHITE)) {
            AppPainter.refreshBottomNavigationViewColors(context, bottomNavigationView, R.color.white_icons);
        }
        // The bottom menu is built from the string array order, skipping names that resolve to no
        // item and items disabled for this user; each item's ID is its name ID, which showScreen,
        // getMenuPosition and the pager adapter rely on. That order also defines the page order.
        Menu menu = bottomNavigationView.getMenu();
        String[] menuItems = context.getResources().getStringArray(R.array.bottom_bar_menu);
        UserData userData = UtilsCore.getUserData(context.getApplicationContext());

        for (String item : menuItems) {
            Log.d("MENU", "items " + item);
            BottomNavigationItem menuItem =
                    BottomNavigationItem.getBottomNavigationItemByItemMenuIDName(context, item);
            if (menuItem != null && isItemEnabled(menuItem, userData)) {
                MenuItem addedItem = menu.add(Menu.NONE, menuItem.getBottomNavigationItemNameID(), Menu.NONE, menuItem.getBottomNavigationItemTitleID());
                addedItem.setIcon(menuItem.getIconRes());
            }
        }


        // The pager is created only after the menu is complete, because the adapter's count and
        // items come from the menu.
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        viewPager = (ViewPager) context.findViewById(R.id.frag_content_container);
        pagerAdapter = new BottomBarPagerAdapter(fragmentManager);
        // A limit equal to the menu size keeps every page's fragment alive while off screen, so
        // the adapter finds them again in the fragment manager.
        viewPager.setOffscreenPageLimit(bottomNavigationView.getMenu().size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Every page change resets the filter controls, search item, go-to field and lists,
            // and shows the bottom bar, before the new fragment is shown; this order lets the new
            // fragment's own settings win over the reset.
            @Override
            public void onPageSelected(int position) {
                mainFilterShow(false);
                sortFilterShow(false);
                filterContainer.switchAdditionalFilter(false);
                if (searchMenuItem != null){
                    searchMenuItem.collapseActionView();
                }
                additionalFilterShow(false);
                gotoControlShow(false);
                showBottomNavigationView();
                mainDropDownList.clear();
                additionalDropDownList.clear();
                sortDropDownList.clear();

                showNavigationFragment(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change of scroll state, starting a drag included, closes the drop-down.
                showDropDown(false,false);
            }
        });

        // Setting the adapter does not report page 0 as selected, so the first page is shown after
        // layout through post; the null check avoids showing it twice if a page was selected
        // before the runnable ran.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (lastBottomNavigationFragmentItem == null) {
                        showNavigationFragment(0);
                    }
                }
            });
        }
    }

    /**
     * Detaches the previous fragment, hides the filter block, which a fragment's setFiltersLists
     * shows again, and then passes the shared interfaces to the new page; every page fragment must
     * implement BottomNavigationFragmentItem for the cast.
     */
    private void showNavigationFragment(int position) {
        if (lastBottomNavigationFragmentItem != null) {
            lastBottomNavigationFragmentItem.clearScreenViewManagerInterfaces();
        }
        filterBlock.setVisibility(View.GONE);
        Fragment currFragment = pagerAdapter.getItem(position);
        lastBottomNavigationFragmentItem = ((BottomNavigationFragmentItem) currFragment).onShow(filterContainer, listScrollListener, bottomNavigationDriver);
    }

    /**
     * Slides the bar down by its own height so it leaves the bottom edge; showBottomNavigationView
     * slides it back to 0. Each call starts a new animation on the view's animator.
     */
    private void hideBottomNavigationView() {
        bottomNavigationView.animate().translationY(bottomNavigationView.getHeight()).start();
    }

    private void showBottomNavigationView() {
        bottomNavigationView.animate().translationY(0).start();
    }

    private void hideToolBar() {
    }

    private void showToolBar() {
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Switches the pager to the chosen item; returning false stops the bar from checking the
        // item itself, so the checked state here is set only through
        // setBottomNavigationItemSelection.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int selectedItemId = item.getItemId();
            BottomNavigationItem currentSelectedBottomNavigationItem =  BottomNavigationItem.getBottomNavigationItemByItemMenuID(selectedItemId);
            if (currentSelectedBottomNavigationItem != null) {
                showScreen(currentSelectedBottomNavigationItem);
            }
            return false;
        }
    };

    /**
     * Pages mirror the bottom menu: position i is the menu's item at index i.
     */
    private class BottomBarPagerAdapter extends FragmentPagerAdapter {


        BottomBarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Turns the page position into a menu item ID and its bottom bar item, throwing
         * IllegalArgumentException when no item matches. An attached fragment for that item is
         * returned when the fragment manager has one; otherwise a new instance is created.
         */
        @Override
        public Fragment getItem(int position) {
            int menuId = bottomNavigationView.getMenu().getItem(position).getItemId();
            Log.d(getClass().getName(), " position = " + position + " menu =" + bottomNavigationView.getMenu().getItem(position).getTitle());
            BottomNavigationItem currentSelectedBottomNavigationItem = BottomNavigationItem.getBottomNavigationItemByItemMenuID(menuId);

            if (currentSelectedBottomNavigationItem == null) {
                throw new IllegalArgumentException("menu item not found");
            }

            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BottomNavigationFragmentItem) {
                        if (((BottomNavigationFragmentItem) fragment).getBottomNavigationItem() == currentSelectedBottomNavigationItem) {
                            return fragment;
                        }
                    }
                }
            }

            return currentSelectedBottomNavigationItem.getFragmentInstance();
        }

        @Override
        public int getCount() {
            return bottomNavigationView.getMenu().size();
        }

    }

    /**
     * Opening makes the card VISIBLE at once, activates one arrow and slides it to 0; closing
     * slides it up by windowHeight, sets INVISIBLE only when the animation ends, and resets both
     * arrows and currentFilter at once. isMainListShow is ignored when closing.
     */
    private void showDropDown(final boolean isShow, boolean isMainListShow) {
        if (isShow){
            dropDownListCard.setVisibility(View.VISIBLE);
            if (isMainListShow)
                mainArrowIndicate.setActivated(true);
            else
                additionalArrowIndicate.setActivated(true);
        }
        // isShow is final so the end action can read it; during a hide animation the card is still
        // VISIBLE, and dispatchTouchEvent treats it as open until the action runs.
        dropDownListCard.animate().translationY(isShow?0:-windowHeight).withEndAction(new Runnable() {
            @Override
            public void run() {
                dropDownListCard.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
            }
        });

        if (!isShow) {
            mainArrowIndicate.setActivated(false);
            additionalArrowIndicate.setActivated(false);
            currentFilter = FilterType.NONE;
        }
    }

    /**
     * Finds the item's index in the bottom menu and moves the pager there, animating only for a
     * step of at most one page: from 0 to 1 it slides, from 0 to 3 it jumps. An item not in the
     * menu changes nothing.
     */
    private void showScreen(BottomNavigationItem currentSelectedBottomNavigationItem) {
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            MenuItem item = bottomNavigationView.getMenu().getItem(i);
            if (item.getItemId() == currentSelectedBottomNavigationItem.getBottomNavigationItemNameID()) {
                int currentViewPagerItem =  viewPager.getCurrentItem();
                int newViewPagerItem = i;
                boolean pagerWithAnimation = Math.abs(currentViewPagerItem - newViewPagerItem) < 2;
                viewPager.setCurrentItem(newViewPagerItem, pagerWithAnimation);
                return;
            }
        }
    }

    /**
     * Index of the item in the bottom menu, which is also its pager position, or -1 when the item
     * is not in the menu.
     */
    private int getMenuPosition(BottomNavigationItem bottomNavigationItem) {
        for (int i = 0; i < bottomNavigationView.getMenu().size() ; i++) {
            MenuItem item = bottomNavigationView.getMenu().getItem(i);
            if (item.getItemId() == bottomNavigationItem.getBottomNavigationItemNameID()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the item checked in the bottom bar; the item must be present in the menu for findItem
     * to return it.
     */
    private void setBottomNavigationItemSelection(BottomNavigationItem selectedItemNumber) {
        Log.d("MainActivity", "setBottomNavigationItemSelection" + selectedItemNumber.getBottomNavigationItemNameID());
        bottomNavigationView.getMenu().findItem(selectedItemNumber.getBottomNavigationItemNameID()).setChecked(true);
    }

    /**
     * Hiding uses INVISIBLE so the control keeps its layout space, and clears its header and
     * value; showing again does not restore the text.
     */
    private void mainFilterShow(boolean show) {
        if (show) {
            mainDropDownControl.setVisibility(View.VISIBLE);
        } else {
            mainDropDownControl.setVisibility(View.INVISIBLE);
            mainFilterName.setText("");
            mainFilterValue.setText("");
        }
    }

    /**
     * Unlike the main control, hiding also empties the additional list, so a later tap on the
     * control could open only an empty list.
     */
    private void additionalFilterShow(boolean show) {
        Log.d("MainActivity", "additionalFilterShow "+ show);
        if (show) {
            additionalDropDownControl.setVisibility(View.VISIBLE);
        } else {
            additionalDropDownControl.setVisibility(View.INVISIBLE);
            additionalDropDownList.clear();
            additionalFilterName.setText("");
            additionalFilterValue.setText("");
        }
    }

    /**
     * Hidden go-to is GONE, with its text cleared and the default hint restored.
     */
    private void gotoControlShow(boolean show) {
        Log.d("MainActivity", "gotoControlShow "+ show);
        if (show) {
            goToControl.setVisibility(View.VISIBLE);
        } else {
            goToControl.setVisibility(View.GONE);
            goToEditTextView.setText("");
            goToEditTextView.setHint(R.string.mob_default_goto_control_hint_text);
        }
    }

    /**
     * The sort control has no text, so hiding only changes visibility.
     */
    private void sortFilterShow(boolean show) {
        if (show) {
            sortDropDownControl.setVisibility(View.VISIBLE);
        } else {
            sortDropDownControl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by fragments that use the search item: onClose runs when the search view
     * collapses, onSearch with the submitted query text.
     */
    public interface SearchActionListener {
        void onClose();

        void onSearch(String query);
    }
}
