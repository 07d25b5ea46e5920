/*
 * Hosts the video-on-demand start screen: a category list, a search box and a paged grid of
 * titles, fed by a presenter that loads categories and media pages and calls back through the
 * VodView methods. At creation the activity picks a TV-box or phone views manager. That manager
 * inflates its own layout, builds the adapters and sets the static span and column counts that fix
 * the presenter's page size. Presenter callbacks are passed on to the manager. A firstBootFinished
 * flag, cleared on start and set once the first load has shown focus, decides whether key and
 * touch input reaches the views. Choosing a title opens a preview activity with request code 1, or
 * an inline preview on phones whose layout has one, and the result restores the grid page and the
 * focused title.
 */
package com.tordanor.android.stb16.ui.vod.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseActivity;
import com.tordanor.android.stb16.ui.common.EditTextBack;
import com.tordanor.android.stb16.ui.common.pagination.grids.PagingLayoutManager;
import com.tordanor.android.stb16.ui.common.pagination.grids.page_ind.PagesLabel;
import com.tordanor.android.stb16.ui.common.pagination.grids.page_ind.PagesViewGroup;
import com.tordanor.android.stb16.ui.vod.preview.PreviewLogic;
import com.tordanor.android.stb16.ui.vod.preview.VodPhonePreviewChosenInfo;
import com.tordanor.android.stb16.ui.vod.preview.VodPreviewActivity;
import com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesAdapter;
import com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesPhoneAdapter;
import com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesPhoneRecyclerView;
import com.tordanor.android.stb16.ui.vod.start.categories.VodCategoriesRecyclerView;
import com.tordanor.android.stb16.ui.vod.start.grid.VodAdapter;
import com.tordanor.android.stb16.ui.vod.start.grid.VodGrid;
import com.tordanor.android.stb16.ui.vod.start.grid.VodGridCursor;
import com.tordanor.android.stb16.ui.vod.start.grid.VodPhoneAdapter;
import com.tordanor.android.stb16.ui.vod.start.reqmvp.VodPresenterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Every presenter callback is handed to whichever manager onCreate chose. The managers share grid
 * geometry through the static span and column fields, and input gating through the
 * firstBootFinished flag.
 */
public class VodStartActivity extends BaseActivity implements VodView {
    private ScreenViewsManager screenViewsManager;

    /**
     * Row count of the grid on a TV box; with 8 columns a page holds 16 titles.
     */
    private static final int VOD_GRID_SPAN = 2;
    /**
     * Column count used by the phone manager and passed to the phone adapter.
     */
    public static final int VOD_GRID_COLUMN_COUNT = 8;

    /**
     * Static, so it is written by whichever manager was built last. It must be set in the manager
     * constructor before onCreate computes the page size from it.
     */
    private static int vodSpan;
    private static int vodColumn;
    /**
     * False until the first media load has shown grid focus. While false, all touches and every
     * key except Back and left/right moves inside the grid are consumed without reaching the
     * views.
     */
    private boolean firstBootFinished = false;

    private VodPresenterImpl vodPresenter;

    /**
     * Starts the screen with no extras; the launching intent is only logged, never read.
     */
    public static void moveToVodScreen(Context context) {
        Intent intent = new Intent(context, VodStartActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager constructor runs here and sets vodSpan and vodColumn, so it must come before
        // the presenter is built.
        if (UtilsCore.isDeviseTVBox(this)) {
            screenViewsManager = new ScreenViewsBoxManager();
        } else {
            screenViewsManager = new ScreenViewsPhoneManager();
        }
        // Inflates the layout and creates the grid and category adapters; the presenter below is
        // handed the grid and its adapter, so they must exist first.
        screenViewsManager.findViews();

        // Page size is vodSpan * vodColumn, e.g. 2 * 8 = 16 on a TV box.
        vodPresenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, screenViewsManager.getVodGrid(), screenViewsManager.getVodGridAdapter(), vodSpan * vodColumn);
        Log.d("Result", "onCreate");
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the manager detaches the grid adapter it was given.
        vodPresenter.onDestroy();
        screenViewsManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d("Result", "OnStart1" + getIntent());
        super.onStart();
        screenViewsManager.onStart();
        // Each start resets the gate, so input stays blocked until the next media load reports
        // back through onMediaObjectsLoaded.
        firstBootFinished = false;
        vodPresenter.loadCategories();
        Log.d("Result", "OnStart2" + getIntent());
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
        // not need implement for now
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
        // not need implement for now
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The manager returns true while the grid is still scrolling, which swallows the key so
        // focus does not move mid-scroll.
        boolean res = screenViewsManager.onDispatchKeyEvent(event);
        Log.d("VODGRID", "activity dispatchKeyShortcutEvent " + res + "  getCurrentFocus() " + getCurrentFocus() + " event " + event.getKeyCode());
        // Left and right presses while a grid cell holds focus go to the grid's own handler
        // instead of the default dispatch.
        if (!res && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && screenViewsManager.getVodGrid().getFocusedChild() != null)) {
            res = screenViewsManager.getVodGrid().onDispatchKeyEvent(event);
        } else if (!res) {
            // Back always reaches the activity, so the screen can be left even before the first
            // load.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                res = super.dispatchKeyEvent(event);
            } else if (firstBootFinished && !super.dispatchKeyEvent(event)) {
                res = false;
            } else {
                res = true;
            }
        }

        return res;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("VodStartActivity", "activity dispatchTouch");
        // The manager sees every touch first, for the phone preview and subcategory handling; its
        // return value is ignored here.
        screenViewsManager.onDispatchTouchEvent(ev);
        // Before the first load finishes, super is skipped and the touch is reported as consumed,
        // so no view receives it.
        return !firstBootFinished || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAppleButtonPressed(View appleButtonImg, @Nullable View appleButtonName) {
        // Category and search parameters are cleared before the base class handles the button.
        postBackPressedActions();
        super.onAppleButtonPressed(appleButtonImg, appleButtonName);
    }

    @Override
    public void onBackPressed() {
        // Here the parameters are cleared after the base handling, the reverse of the button path
        // above.
        super.onBackPressed();
        Log.d("VODGRID", " onBackPressed");
        postBackPressedActions();
    }

    private void postBackPressedActions() {
        vodPresenter.clearCategoryParam();
        vodPresenter.clearSearchParam();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Result", "onActivityResult");
        // Request code 1 is the one both managers use when opening the preview activity; cancelled
        // results and other codes only reach super. The result data must carry curr_vod_page_meta,
        // since it is read without a null check.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The manager restores focus and start page first; the presenter then gets the page
            // metadata for its next load.
            screenViewsManager.onActivityResult(requestCode, resultCode, data);
            PageMetaData resultPageMetaData = data.getParcelableExtra("curr_vod_page_meta");
            Log.d("Result", "EXTRA " + data.getExtras());
            Log.d("Result", "EXTRA PageMetaData" + resultPageMetaData.getNumber() + "/");
            vodPresenter.setResultPageMetaData(resultPageMetaData);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void categoriesLoaded(List<Category> categories) {
        screenViewsManager.categoriesLoaded(categories);
    }

    @Override
    public void onEmptyResponse(boolean searchRequest) {
        screenViewsManager.onEmptyResponse(searchRequest);
        // Only an empty category load resets the gate; an empty search result leaves input enabled
        // so the user can search again.
        if (!searchRequest) {
            firstBootFinished = false;
        }
    }

    @Override
    public void onMediaObjectsLoaded() {
        Log.d("pag", "firstBootFinished " + firstBootFinished);
        // The runnable opens the gate; the manager posts it after showing grid focus, and only
        // while the gate was still closed.
        screenViewsManager.onMediaObjectsLoaded(firstBootFinished, new Runnable() {
            @Override
            public void run() {
                firstBootFinished = true;
            }
        });
    }

    @Override
    public void startedPagination(int startPage) {
        screenViewsManager.startedPagination(startPage);
    }

    @Override
    public void onSearchChanged(String search) {
        screenViewsManager.onSearchChanged(search);
    }

    /**
     * Separates the box and phone screens: the activity calls findViews once in onCreate, then
     * passes lifecycle, input and presenter events through these methods.
     */
    interface ScreenViewsManager {
        void findViews();

        VodGrid getVodGrid();

        VodAdapter getVodGridAdapter();

        boolean onDispatchKeyEvent(KeyEvent event);

        boolean onDispatchTouchEvent(MotionEvent ev);

        void onDestroy();

        void onStart();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onEmptyResponse(boolean searchRequest);

        void categoriesLoaded(List<Category> categories);

        void onMediaObjectsLoaded(boolean firstBootFinished, Runnable actionForGreenMessageQueue);

        void startedPagination(int startPage);

        void onSearchChanged(String search);

    }

    /**
     * Holds the views both layouts share and the search-box and grid listeners; subclasses supply
     * the layout id, the adapters, the category list and its layout manager.
     */
    private abstract class BaseScreenViewsManager implements ScreenViewsManager {
        protected VodGrid vodGrid;
        protected VodAdapter vodGridAdapter;
        protected EditTextBack searchBox;
        protected View noVodMessage;
        /**
         * Assigned by the subclass findViews after the base findViews returns; the listeners and
         * emptyResponse rely on it being set.
         */
        protected VodCategoriesRecyclerView vodCategoriesRecyclerView;
        protected VodCategoriesAdapter vodCategoriesAdapter;
        protected TextView vodSearchFail;

        BaseScreenViewsManager() {
        }

        @Override
        public void findViews() {
            // The layout must be set before any findViewById, and adaptersCreate must run before
            // the grid adapter receives its listeners below.
            setContentView(getActivityLayoutRecourse());
            adaptersCreate();

            vodSearchFail = (TextView) findViewById(R.id.vod_search_fail);
            vodGrid = (VodGrid) findViewById(R.id.vod_grid);
            vodGrid.setHasFixedSize(true);
            vodGrid.setItemAnimator(null);
            // The adapter gets these wrapper listeners, which pass through to the subclass
            // onVodChosen and refreshInfo.
            vodGridAdapter.setListeners(onVodChosen, onRefreshFocus);
            vodGrid.setAdapter(vodGridAdapter);

            searchBox = (EditTextBack) findViewById(R.id.vod_search_box);
            searchBox.setOnFocusChangeListener(onSearchBoxFocus);
            searchBox.setOnEditorActionListener(onEditorActionListener);
            searchBox.setOnBackPressed(onSearchBoxBackPressed);

            noVodMessage = findViewById(R.id.vod_texts_no_vods);

            TextView buttonBackName = (TextView) findViewById(R.id.apple_button_name);
            // The back-button label is optional in a layout, so it is set only when present.
            if (buttonBackName != null) {
                buttonBackName.setText(R.string.stb16_vod_start_btn_back_description);
            }
        }

        protected abstract void adaptersCreate();

        //region listeners
        EditTextBack.OnBackPressed onSearchBoxBackPressed = new EditTextBack.OnBackPressed() {
            // Back inside the search box moves focus to the category list and drops the search
            // parameter; returning true reports the press as handled.
            @Override
            public boolean onBackPressed() {
                vodCategoriesRecyclerView.requestFocus();
                vodPresenter.clearSearchParam();
                return true;
            }
        };

        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action triggers a load: the text is sent as typed,
                // from page 0, and the grid is told to take focus once results arrive.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    vodGrid.setRequestFocusAfterLoading(true);
                    vodPresenter.loadMediaItems(v.getText().toString(), 0);
                    handled = true;
                    // Clearing focus runs the focus listener's else branch, which hides the
                    // keyboard and restores the hint.
                    v.clearFocus();
                }

                Log.d("Lost", " onEditorActionListener handled " + handled + " actionId " + actionId);
                return handled;
            }
        };

        private final View.OnFocusChangeListener onSearchBoxFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the box opens the keyboard, blanks the hint and drops the current
                // search parameter, so a new query starts from nothing.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);

                    searchBox.setHint("");
                    vodPresenter.clearSearchParam();
                } else {
                    UtilsCore.hideKeyboard(v);
                    searchBox.setHint(R.string.stb16_vod_search_hint);
                }
            }
        };

        /**
         * Fixed listener instance that passes through to the abstract method, so each subclass
         * decides what choosing a title does.
         */
        private final OnVodChosen onVodChosen = new OnVodChosen() {
            @Override
            public void onVodChosen(List<Vod> vodList, Vod vod) {
                BaseScreenViewsManager.this.onVodChosen(vodList, vod);
            }
        };

        protected abstract void onVodChosen(List<Vod> vodList, Vod vod);

        /**
         * The focused title, or null when none, is passed to the subclass unchanged.
         */
        private final OnRefreshInfo onRefreshFocus = new OnRefreshInfo() {
            @Override
            public void refreshInfo(@Nullable Vod vod) {
                Log.d("Result", " focus " + (vod != null ? vod.getName() : "null"));
                BaseScreenViewsManager.this.refreshInfo(vod);
            }
        };

        protected abstract void refreshInfo(@Nullable Vod vod);

        //endregion listeners

        //region overload
        @Override
        public VodGrid getVodGrid() {
            return vodGrid;
        }

        @Override
        public VodAdapter getVodGridAdapter() {
            return vodGridAdapter;
        }

        @Override
        public boolean onDispatchKeyEvent(KeyEvent event) {
            // True while the grid is scrolling, which makes the activity swallow the key.
            return vodGrid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        }

        @Override
        public boolean onDispatchTouchEvent(MotionEvent ev) {
            // The base manager never consumes touches; the phone manager overrides this.
            return false;
        }

        @Override
        public void onDestroy() {
            // Detaches the adapter from the grid; the null check covers destruction before
            // findViews assigned the grid.
            if (vodGrid != null) {
                vodGrid.setAdapter(null);
            }
        }

        @Override
        public void onStart() {
            // Focus is dropped on each start and shown again only by the first load that follows.
            vodGrid.clearFocus();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Both extras must be present, since the overload below reads the page number and the
            // title's name without null checks.
            Vod vod = data.getParcelableExtra("curr_vod");
            PageMetaData resultPageMetaData = data.getParcelableExtra("curr_vod_page_meta");
            onActivityResult(resultPageMetaData, vod);
        }

        @Override
        public void onEmptyResponse(boolean searchRequest) {
            // An empty search keeps the grid and categories in place, shows the failure text and
            // stops the grid from taking focus when loading ends.
            if (searchRequest) {
                vodGrid.setRequestFocusAfterLoading(false);
                vodSearchFail.setVisibility(View.VISIBLE);
            } else {
                // An empty non-search response hides the whole browsing UI and shows the no-titles
                // message.
                emptyResponse();
            }
        }

        @Override
        public void categoriesLoaded(List<Category> categories) {
            vodCategoriesAdapter.setVodList(categories);
        }

        protected void onActivityResult(PageMetaData resultPageMetaData, Vod vod) {
            // The returned page number becomes the adapter's start page as number * vodSpan - 1;
            // e.g. page 3 with span 2 gives 5, and page 0 gives -1.
            vodGridAdapter.setStartPage(resultPageMetaData.getNumber() * vodSpan - 1);
            Log.d("Result", "setNeedFocusElement " + vod.getName());
            // The returned title is marked for the adapter to focus, and the grid itself is told
            // not to request focus after loading.
            vodGridAdapter.setNeedFocusElement(vod);
            vodGrid.setRequestFocusAfterLoading(false);
        }

        protected void emptyResponse() {
            searchBox.setVisibility(View.GONE);
            vodGrid.setVisibility(View.GONE);
            vodCategoriesRecyclerView.setVisibility(View.GONE);
            noVodMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMediaObjectsLoaded(boolean firstBootFinished, Runnable actionForGreenMessageQueue) {
            // Runs only for the first load after start; later page loads leave focus where the
            // user put it.
            if (!firstBootFinished) {
                // Posted rather than called directly, so showFocus runs on a later pass of the
                // main thread's message queue.
                vodGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("pag", "vodGrid.post ");
                        vodGrid.showFocus();
                    }
                });

                // Posted after showFocus, so the activity's gate opens only once focus has been
                // shown.
                vodGrid.post(actionForGreenMessageQueue);
            }
        }

        @Override
        public void startedPagination(int startPage) {
            // Old items are cleared before scrolling; the target position is vodSpan * startPage,
            // e.g. page 4 with span 2 scrolls to item 8.
            vodGridAdapter.clearMedia();
            vodGrid.scrollToPosition(vodSpan * startPage);
        }

        @Override
        public void onSearchChanged(String search) {
            // Mirrors the presenter's current search text in the box.
            searchBox.setText(search);
        }

        /**
         * Layout inflated by findViews; each subclass returns its own.
         */
        @LayoutRes
        abstract int getActivityLayoutRecourse();
    }

    /**
     * TV-box screen: a horizontal paged grid with a cursor view, an info panel for the focused
     * title, page indicators and a horizontal category strip.
     */
    private class ScreenViewsBoxManager extends BaseScreenViewsManager {
        private VodInfo vodInfo;
        private VodGridCursor gridCursor;
        private PagesViewGroup pagesViewGroup;
        private PagesLabel pagesLabel;

        /**
         * Fixes the grid at 2 rows by 8 columns before the activity computes the page size.
         */
        public ScreenViewsBoxManager() {
            super();
            vodSpan = VOD_GRID_SPAN;
            vodColumn = 8;
        }

        @Override
        protected void adaptersCreate() {
            vodGridAdapter = new VodAdapter(VodStartActivity.this, vodColumn);
            vodCategoriesAdapter = new VodCategoriesAdapter(VodStartActivity.this);
        }

        @Override
        public void findViews() {
            // Base setup runs first, so vodGrid and the adapters exist before the box-specific
            // wiring.
            super.findViews();
            vodInfo = (VodInfo) findViewById(R.id.vod_info);
            gridCursor = (VodGridCursor) findViewById(R.id.vod_grid_cursor);
            vodGrid.setVodGridCursor(gridCursor);

            // The layout manager gets vodSpan rows and scrolls sideways; setOrientation repeats
            // what the constructor already set.
            GridLayoutManager gridLayoutManager = new PagingLayoutManager(VodStartActivity.this, vodSpan, LinearLayoutManager.HORIZONTAL, false);
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            vodGrid.setLayoutManager(gridLayoutManager);

            vodCategoriesRecyclerView = (VodCategoriesRecyclerView) findViewById(R.id.vod_categories_list);
            vodCategoriesRecyclerView.setHasFixedSize(true);
            vodCategoriesRecyclerView.setItemAnimator(null);
            vodCategoriesRecyclerView.setAdapter(vodCategoriesAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VodStartActivity.this, LinearLayoutManager.HORIZONTAL, false);
            vodCategoriesRecyclerView.setLayoutManager(linearLayoutManager);

            vodCategoriesRecyclerView.setListeners(onCategoryChosen, onChangeFocus);

            // After a fling, the snap helper scrolls the grid so the nearest item settles at the
            // centre.
            LinearSnapHelper helper = new LinearSnapHelper();
            helper.attachToRecyclerView(vodGrid);

            pagesViewGroup = (PagesViewGroup) findViewById(R.id.vod_grid_pages);
            pagesLabel = (PagesLabel) findViewById(R.id.vod_grid_pages_label);
            // Page changes in the indicator group are reported to the label.
            pagesViewGroup.setOnPageChangeListener(pagesLabel);
        }

        //region listeners
        private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
            @Override
            public void onCategoryChosen(@NonNull Category category) {
                vodGrid.setRequestFocusAfterLoading(true);
                vodGrid.clearFocus();
                vodGridAdapter.setStartPage(0);
                vodGridAdapter.setNeedFocusElement(null);
                vodPresenter.setResultPageMetaData(null);
                vodPresenter.loadMediaItems(category.getId(), 0);
            }
        };

        private final OnChangeFocus onChangeFocus = new OnChangeFocus() {
            @Override
            public void onChangeFocus(int focusDirection) {
                Log.d("VODGRID", " Lost Focus hasFocus clearFocus getCurrentFocus " + getCurrentFocus());
                // Leaving the category strip upwards goes to the search box; any other direction
                // hands focus to the grid.
                if (focusDirection == View.FOCUS_UP) {
                    searchBox.requestFocus();
                } else {
                    vodGrid.showFocus();
                }
                Log.d("VODGRID", " Lost getCurrentFocus " + getCurrentFocus());
            }
        };

        //endregion listeners

        //region overLoad
        @Override
        protected void onVodChosen(List<Vod> vodList, Vod vod) {
            // A category id is sent only when no search is active; with a search it stays 0.
            String search = UtilsCore.getCurrentVodSearch(VodStartActivity.this);
            long categoryId = 0;
            if (search == null || search.isEmpty()) {
                categoryId = UtilsCore.getCurrentVodCategory(VodStartActivity.this);
            }

            Intent intent = new Intent(VodStartActivity.this, VodPreviewActivity.class);
            intent.putExtra("chosen_vod_id", vod.getId());
            // The list is copied into an ArrayList because the parcelable-list extra needs that
            // type.
            ArrayList<Vod> vodArrayList = new ArrayList<>(vodList);
            intent.putParcelableArrayListExtra("vod_list", vodArrayList);
            intent.putExtra("chosen_category_id", categoryId);
            intent.putExtra("vod_search_string", search);
            // The page metadata for the chosen title's position in the adapter is passed along
            // with the intent.
            int poss = vodGridAdapter.findNaturalPositionByElement(vod);
            intent.putExtra("vod_page_meta", vodGridAdapter.getPageMeta(poss));
            Log.d("Result", "INTO PageMetaData" + vodGridAdapter.getPageMeta(poss).getNumber() + "/");
            // Request code 1 is what the activity's onActivityResult checks for.
            startActivityForResult(intent, 1);
        }

        @Override
        protected void refreshInfo(@Nullable Vod vod) {
            // A focused title shows its info and the cursor and hides any search-failure text;
            // null hides the info and cursor.
            if (vod != null) {
                vodInfo.setVisibility(View.VISIBLE);
                vodInfo.setVod(vod);
                vodSearchFail.setVisibility(View.INVISIBLE);
                gridCursor.setVisibility(View.VISIBLE);
            } else {
                vodInfo.setVisibility(View.INVISIBLE);
                gridCursor.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onMediaObjectsLoaded(boolean firstBootFinished, Runnable actionForGreenMessageQueue) {
            // Page indicators are recomputed on every load, while the main page control and
            // numbering from page 0 are set only on the first load.
            super.onMediaObjectsLoaded(firstBootFinished, actionForGreenMessageQueue);
            pagesViewGroup.calcPages(vodGrid);
            if (!firstBootFinished) {
                Log.d("pag", "pagesViewGroup ");
                pagesViewGroup.setMainPageControl(vodGrid);
                pagesViewGroup.calcPageNumbers(vodGrid, 0);
            }
        }

        @Override
        int getActivityLayoutRecourse() {
            return R.layout.activity_vod_start_stb16;
        }

        //endregion overLoad

        @Override
        protected void onActivityResult(PageMetaData resultPageMetaData, Vod vod) {
            // The info panel is filled straight from the returned title, without waiting for grid
            // focus.
            super.onActivityResult(resultPageMetaData, vod);
            vodInfo.setVisibility(View.VISIBLE);
            vodInfo.setVod(vod);
        }

        @Override
        protected void emptyResponse() {
            super.emptyResponse();
            vodInfo.setVisibility(View.GONE);
            pagesViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Phone screen: a horizontal grid whose row count comes from resources, a vertical category
     * list with a subcategory panel, and an optional inline preview used instead of the preview
     * activity when the layout has it.
     */
    private class ScreenViewsPhoneManager extends BaseScreenViewsManager {
        public ScreenViewsPhoneManager() {
            super();
            // Rows come from an integer resource, so the page size is that value times 8.
            vodSpan = getResources().getInteger(R.integer.stb16_vod_start_activity_phone_span);
            vodColumn = VOD_GRID_COLUMN_COUNT;
        }

        @Override
        protected void adaptersCreate() {
            vodGridAdapter = new VodPhoneAdapter(VodStartActivity.this, vodColumn);
            vodCategoriesAdapter = new VodCategoriesPhoneAdapter(VodStartActivity.this);
        }

        //region views
        private PreviewLogic previewLogic;
        private View previewWindow;
        private View subcategoriesContainer;
        //endregion views

        @Override
        public void findViews() {
            super.findViews();
            // A plain grid layout manager here, with no paging layout manager as on the box.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(VodStartActivity.this, vodSpan, GridLayoutManager.HORIZONTAL, false);
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            vodGrid.setLayoutManager(gridLayoutManager);

            vodCategoriesRecyclerView = (VodCategoriesPhoneRecyclerView) findViewById(R.id.vod_categories_list);
            vodCategoriesRecyclerView.setHasFixedSize(true);
            vodCategoriesRecyclerView.setItemAnimator(null);
            vodCategoriesRecyclerView.setAdapter(vodCategoriesAdapter);

            // The category list is given the subcategory panel to manage.
            subcategoriesContainer = findViewById(R.id.subcategories_container);
            ((VodCategoriesPhoneRecyclerView) vodCategoriesRecyclerView).prepareSubCategoriesLayout(subcategoriesContainer);

            // Default orientation, so the category list scrolls vertically.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VodStartActivity.this);
            vodCategoriesRecyclerView.setLayoutManager(linearLayoutManager);

            vodCategoriesRecyclerView.setListeners(onCategoryChosen, onChangeFocus);

            previewWindow = findViewById(R.id.vod_preview_full_information_container);
            // Only some phone layouts have the inline preview; without it previewLogic stays null
            // and choosing a title opens the preview activity instead.
            if (previewWindow != null) {
                // Consuming every touch on the preview keeps taps from reaching the grid beneath
                // it.
                previewWindow.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                previewLogic = new PreviewLogic(VodStartActivity.this);
                previewLogic.setControls(
                        (ImageView) findViewById(R.id.vod_preview_chosen_vod_picture),
                        (TextView) findViewById(R.id.vod_preview_chosen_vod_name),
                        (VodPhonePreviewChosenInfo) findViewById(R.id.vod_preview_chosen_vod_info),
                        findViewById(R.id.vod_preview_play_trailer),
                        findViewById(R.id.vod_preview_play),
                        (TextView) findViewById(R.id.vod_preview_trailer_text),
                        (TextView) findViewById(R.id.vod_preview_play_text)
                );

                View previewCloseButton = findViewById(R.id.vod_preview_close);
                if (previewCloseButton != null) {
                    previewCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closePreviewWindow();
                        }
                    });
                }
            }
        }

        private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
            @Override
            public void onCategoryChosen(@NonNull Category category) {
                // Unlike the box, the grid does not take focus after loading, and any open preview
                // is closed first.
                vodGrid.setRequestFocusAfterLoading(false);
                closePreviewWindow();
                vodGrid.clearFocus();
                vodGridAdapter.setStartPage(0);
                vodGridAdapter.setNeedFocusElement(null);
                vodPresenter.setResultPageMetaData(null);
                vodPresenter.loadMediaItems(category.getId(), 0);
            }
        };

        private final OnChangeFocus onChangeFocus = new OnChangeFocus() {
            @Override
            public void onChangeFocus(int focusDirection) {
                Log.d("VODGRID", " Lost Focus hasFocus clearFocus getCurrentFocus " + getCurrentFocus());
                // Up or left from the category list goes to the search box; any other direction
                // goes to the grid.
                if (focusDirection == View.FOCUS_UP || focusDirection == View.FOCUS_LEFT) {
                    searchBox.requestFocus();
                } else {
                    vodGrid.showFocus();
                }
                Log.d("VODGRID", " Lost getCurrentFocus " + getCurrentFocus());
            }
        };

        @Override
        protected void onVodChosen(List<Vod> vodList, Vod vod) {
            String search = UtilsCore.getCurrentVodSearch(VodStartActivity.this);
            long categoryId = 0;
            if (search == null || search.isEmpty()) {
                categoryId = UtilsCore.getCurrentVodCategory(VodStartActivity.this);
            }
            ArrayList<Vod> vodArrayList = new ArrayList<>(vodList);
            int poss = vodGridAdapter.findNaturalPositionByElement(vod);
            PageMetaData pageMetaData = (vodGridAdapter).getPageMeta(poss);
            // With an inline preview, the title's id, category, search and page metadata are shown
            // in place; otherwise the same values go to the preview activity.
            if (previewLogic != null) {
                previewLogic.setData(vod.getId(), categoryId, search, pageMetaData);
                previewLogic.setVodList(vodArrayList);
                if (previewWindow != null) {
                    previewWindow.setVisibility(View.VISIBLE);
                    previewWindow.requestFocus();
                }
            } else {
                Intent intent = new Intent(VodStartActivity.this, VodPreviewActivity.class);
                intent.putExtra("chosen_vod_id", vod.getId());
                intent.putParcelableArrayListExtra("vod_list", vodArrayList);
                intent.putExtra("chosen_category_id", categoryId);
                intent.putExtra("vod_search_string", search);
                intent.putExtra("vod_page_meta", pageMetaData);
                Log.d("Result", "INTO PageMetaData" + vodGridAdapter.getPageMeta(poss).getNumber() + "/");
                startActivityForResult(intent, 1);
            }
        }

        @Override
        protected void refreshInfo(@Nullable Vod vod) {
            // Phones have no info panel or cursor, so a focused title only hides the
            // search-failure text.
            if (vod != null) {
                vodSearchFail.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onMediaObjectsLoaded(boolean firstBootFinished, Runnable actionForGreenMessageQueue) {
            super.onMediaObjectsLoaded(firstBootFinished, actionForGreenMessageQueue);
            // On the first load, the category list is re-synced to the stored current category,
            // posted behind pending work on the grid's queue.
            if (!firstBootFinished) {
                vodGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        long id = UtilsCore.getCurrentVodCategory(VodStartActivity.this);
                        Category category = vodCategoriesAdapter.getCategoryById(id);
                        int position;
                        if (category != null) {
                            // A subcategory selects its parent row and sets itself as current
                            // subcategory; if the parent isn't in the list, nothing is selected.
                            if (category.getParentCategory() != null) {
                                position = vodCategoriesAdapter.findPositionByCategory(category.getParentCategory());
                                if (position != -1) {
                                    ((VodCategoriesPhoneRecyclerView) vodCategoriesRecyclerView).setCurrentSubcategory(category);
                                    vodCategoriesAdapter.changeSelected(position);
                                }
                            } else {
                                // A top-level category missing from the list falls back to row 0;
                                // an id with no matching category selects nothing.
                                position = vodCategoriesAdapter.findPositionByCategory(category);
                                vodCategoriesAdapter.changeSelected(position == -1 ? 0 : position);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // With an inline preview, the result goes to previewLogic, which reopens the preview
            // when it returns true; the base page-and-focus restore runs only without it.
            if (previewLogic != null) {
                if (previewLogic.onActivityResult(requestCode, resultCode, data)) {
                    if (previewWindow != null) {
                        previewWindow.setVisibility(View.VISIBLE);
                        previewWindow.requestFocus();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public boolean onDispatchTouchEvent(MotionEvent ev) {
            // A touch while the grid is still scrolling closes the preview.
            boolean scrolled = vodGrid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
            if (scrolled) {
                closePreviewWindow();
            }

            // A touch outside the open subcategory panel, compared in raw screen coordinates
            // against its x, y, width and height, tells the category list about the touch-out;
            // touches inside are left alone.
            if (subcategoriesContainer != null && subcategoriesContainer.getVisibility() == View.VISIBLE) {
                if (subcategoriesContainer.getY() <= ev.getRawY()
                        && subcategoriesContainer.getY() + subcategoriesContainer.getHeight() >= ev.getRawY()
                        && subcategoriesContainer.getX() <= ev.getRawX()
                        && subcategoriesContainer.getX() + subcategoriesContainer.getWidth() >= ev.getRawX()) {

                } else {
                    ((VodCategoriesPhoneRecyclerView) vodCategoriesRecyclerView).onSubcategoryContainerTouchOut();
                }
            }

            // The base returns false, so this manager never consumes the touch either.
            return super.onDispatchTouchEvent(ev);
        }

        @Override
        int getActivityLayoutRecourse() {
            return R.layout.activity_vod_start_phone_stb16;
        }

        /**
         * Returns true only when a visible preview was hidden.
         */
        private boolean closePreviewWindow() {
            if (previewWindow != null
                    && previewWindow.getVisibility() == View.VISIBLE) {
                previewWindow.setVisibility(View.INVISIBLE);
                return true;
            }
            return false;
        }
    }

    /**
     * Takes the current item list and the title chosen from it.
     */
    public interface OnVodChosen {
        void onVodChosen(List<Vod> vodList, Vod vod);
    }

    /**
     * Receives the focused title, or null when none is focused.
     */
    public interface OnRefreshInfo {
        void refreshInfo(Vod vod);
    }

    /**
     * Takes a View focus direction; the managers send up, and on phones also left, to the search
     * box and the rest to the grid.
     */
    public interface OnChangeFocus {
        void onChangeFocus(int focusDirection);
    }

    /**
     * Receives the category picked in the category list.
     */
    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }
}
