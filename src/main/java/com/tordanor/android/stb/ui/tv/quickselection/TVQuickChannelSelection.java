/*
 * Builds a quick channel picker from three lists: categories, a three-column channel grid and page
 * numbers, plus a search field and a now/next programme panel. The host calls setListeners and
 * then feeds data through categoriesLoaded and setChannelList; choosing a category is forwarded to
 * the host's OnCategoryChosen, and focusing a channel refreshes the programme panel through
 * fillProgrammes. The grid and the page list stay in step through rowsOnPage.
 * calculateItemsOnPageCount measures rowsOnPage after layout, and pageToPosition and
 * positionToPage use it to convert between grid positions and page numbers.
 */
package com.tordanor.android.stb.ui.tv.quickselection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.CatchUp;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.quickselection.categories.TVCategoryAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVFocusCapture;
import com.tordanor.android.stb.ui.tv.quickselection.pages.TVPagesAdapter;

import java.util.List;

public class TVQuickChannelSelection extends LinearLayout {

    private TVCategoryAdapter tvCategoryAdapter;
    private RecyclerView tvCategoriesGrid;

    private TVChannelAdapter tvChannelAdapter;
    private VerticalDataLoader tvChannelGrid;

    private TVPagesAdapter tvPagesAdapter;
    private RecyclerView tvPagesGrid;

    private TextView nowProgrammeName;
    private TextView nowProgrammeTime;
    private TextView nowProgrammeDescription;
    private TextView nextProgrammeName;
    private TextView nextProgrammeTime;

    private EditText searchEdit;
    private TextView searchText;

    private TextView noChannelsFound;

    private TVFocusCapture focusLeft;
    private TVFocusCapture focusRight;

    /**
     * The four listener fields below are null until setListeners runs, and several callbacks call
     * them without a null check, so setListeners must come before the views are used.
     */
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    private TVChannelAdapter.HideGridListener hideGridListener;
    private HideKeyboardListener hideKeyboard;
    private TVActivity.OnCategoryChosen onCategoryChosen;

    /**
     * Number of channel columns assumed by every page/position conversion; it is a float so the
     * divisions that use it are not truncated early.
     */
    private static final float CHANNEL_GRID_SPAN = 3;

    /**
     * Channel rows that fit completely on screen. It starts at 1 so the conversions work before
     * the first measurement, and calculateItemsOnPageCount overwrites it.
     */
    private int rowsOnPage = 1;

    public TVQuickChannelSelection(Context context) {
        super(context);
        initComponent();
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TVQuickChannelSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    @SuppressLint("RestrictedApi")
    private void initComponent() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.stb_tv_quick_channel_selection, this);

        {
            tvCategoryAdapter = new TVCategoryAdapter(getContext());
            tvCategoriesGrid = findViewById(R.id.tv_categories_grid);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            tvCategoriesGrid.setLayoutManager(linearLayoutManager);
            tvCategoriesGrid.setAdapter(tvCategoryAdapter);
            // Runs on both gaining and losing focus because hasFocus is not checked. It scrolls to
            // the chosen category, then posts the focus request so the view holder has been laid
            // out after the scroll.
            tvCategoriesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final int scrollPosition = tvCategoryAdapter.getChosenIndex();
                    tvCategoriesGrid.scrollToPosition(scrollPosition);
                    tvCategoriesGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder is null if the position is still not laid out; focus is
                            // only moved while this view is visible.
                            RecyclerView.ViewHolder holder = tvCategoriesGrid.findViewHolderForLayoutPosition(scrollPosition);
                            if (holder != null && getVisibility() == VISIBLE)
                                holder.itemView.requestFocus();
                            else {
                                QAUtils.CrashLoggerUtils.log("TVQuickChannelSelection| tvCategoriesGrid holder is null");
                            }
                        }
                    });

                }
            });
            tvCategoryAdapter.setOnCategoryChosen(onInternalCategoryChosen);
        }

        {
            tvChannelAdapter = new TVChannelAdapter(getContext());
            tvChannelGrid = findViewById(R.id.tv_channel_grid);
            tvChannelGrid.setAdapter(tvChannelAdapter);
            // Keeps the focused row at the vertical middle of the grid.
            tvChannelGrid.setWindowAlignmentOffsetPercent(50);
            tvChannelGrid.addOnScrollListener(onScrollPageRefreshListener);
            tvChannelGrid.setItemsOnPageCount(40);
            tvChannelGrid.setHasFixedSize(true);
        }

        {
            tvPagesAdapter = new TVPagesAdapter();
            tvPagesGrid = findViewById(R.id.tv_pages_grid);
            ((VerticalGridView) tvPagesGrid).setWindowAlignmentOffsetPercent(50);
            tvPagesGrid.setAdapter(tvPagesAdapter);
            // Same pattern as the categories list: scroll to the selected page and request focus
            // on it after the next layout pass.
            tvPagesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final int scrollPosition = tvPagesAdapter.getSelected();
                    tvPagesGrid.scrollToPosition(scrollPosition);
                    tvPagesGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder holder = tvPagesGrid.findViewHolderForLayoutPosition(scrollPosition);
                            if (holder != null && getVisibility() == VISIBLE)
                                tvPagesGrid.findViewHolderForLayoutPosition(scrollPosition).itemView.requestFocus();
                            else {
                                QAUtils.CrashLoggerUtils.log("TVQuickChannelSelection| tvPagesGrid holder is null");
                            }
                        }
                    });

                }
            });
            tvPagesAdapter.setOnPageClickListener(onPageClickListener);
        }

        searchEdit = findViewById(R.id.tv_channel_search);
        searchEdit.setOnEditorActionListener(onEditorActionListener);

        searchText = findViewById(R.id.tv_button_search);
        searchText.setOnFocusChangeListener(onFocusBtnSearchChangeListener);

        noChannelsFound = findViewById(R.id.tv_no_channels_text);

        nowProgrammeName = findViewById(R.id.tv_programme_now_name);
        nowProgrammeTime = findViewById(R.id.tv_programme_now_time);
        nowProgrammeDescription = findViewById(R.id.tv_programme_now_description);

        nextProgrammeName = findViewById(R.id.tv_programme_next_name);
        nextProgrammeTime = findViewById(R.id.tv_programme_next_time);

        focusLeft = findViewById(R.id.tv_channel_focus_left);
        // The two focus-capture views on either side of the channel grid are each given the
        // neighbouring pair of lists.
        focusLeft.setFocusNext(tvCategoriesGrid, tvChannelGrid);

        focusRight = findViewById(R.id.tv_channel_focus_right);
        focusRight.setFocusNext(tvChannelGrid, tvPagesGrid);

    }

    /**
     * Example: page 2 with 10 rows on a page gives 10 * 2 * 3 = 60, the first channel of that
     * page. A negative page or row count is clamped to 0.
     */
    public static int pageToPosition(int page, int rowsOnPage) {
        int desiredPosition = (int) (rowsOnPage * page * CHANNEL_GRID_SPAN);
        if (desiredPosition < 0)
            desiredPosition = 0;
        return desiredPosition;
    }

    public static int positionToPage(int position, int rowsOnPage) {
        // Example: position 65 with 10 rows gives 65 / 30 = 2.17, truncated to page 2. A position
        // of -1 gives page 0 because the cast truncates toward zero.
        int page = (int) (position / (CHANNEL_GRID_SPAN * rowsOnPage));
        return page;
    }

    /**
     * Shows the "no channels" text when the grid is empty.
     */
    private void noChannelsVisible() {
        noChannelsFound.setVisibility(tvChannelAdapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    /**
     * Selects the page that holds the first fully visible channel.
     *
     * @param recyclerView channel grid
     * @return selected page number
     */
    private int refreshSelectedPageNum(VerticalDataLoader recyclerView) {
        int selectedPage = 0;
        // The guard avoids dividing by a zero row count in positionToPage; with no measured rows
        // the result stays at page 0.
        if (rowsOnPage > 0) {
            int firstVisible = recyclerView.getRecyclerViewPositionHelper().findFirstCompletelyVisibleItemPosition();
            int page = positionToPage(firstVisible, rowsOnPage);
            // The pages adapter decides which page is selected, and its return value is what the
            // caller scrolls the page list to.
            selectedPage = tvPagesAdapter.refreshSelectedPage(page);
        }

        return selectedPage;
    }

    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed. Other actions return false so the default editor
            // handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String str = v.getText().toString();
                // The order matters: filter the adapter, hide the field while focus moves to a
                // category, then try to focus the selected channel. The hideKeyboard listener from
                // setListeners must be set by then.
                tvChannelAdapter.setSearch(str);
                hideSearchEdit();
                mediaObjectsLoaded();
                hideKeyboard.onKeyboardHide();
                searchText.setText(str);
                noChannelsVisible();
                // The filtered list starts at its top, and the page count is recomputed after the
                // grid relays out.
                tvChannelGrid.scrollToPosition(0);
                refreshPageCount();
                handled = true;
            }
            return handled;
        }
    };

    private final OnCategoryChosen onInternalCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(@NonNull Category category) {
            // Notifies the host first, then marks the category as chosen so the list highlights
            // it.
            onCategoryChosen.onCategoryChosen(category);
            tvCategoryAdapter.setChooseCategory(category);
        }
    };

    TVPagesAdapter.OnPageClickListener onPageClickListener = new TVPagesAdapter.OnPageClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onPage(int page) {
            // Converts the clicked page into the first channel position of that page and marks
            // that page selected without waiting for the scroll listener.
            int desiredPosition = pageToPosition(page, rowsOnPage);
            Log.d("SPAN", "desiredPosition " + desiredPosition);
            tvChannelGrid.scrollToPosition(desiredPosition);
            tvPagesAdapter.refreshSelectedPage(page);
        }
    };

    RecyclerView.OnScrollListener onScrollPageRefreshListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only when scrolling stops does the selected page get recomputed from the first fully
            // visible channel, and the page list then follows it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int selectedPage = refreshSelectedPageNum((VerticalDataLoader) recyclerView);
                tvPagesGrid.smoothScrollToPosition(selectedPage);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Posted through refreshPageCount so it runs after the grid has laid out its new items and the
     * visible positions are current.
     */
    public Runnable calculateItemsOnPageCount = new Runnable() {
        @Override
        public void run() {
            if (tvChannelGrid != null) {
                int lastVisible = tvChannelGrid.getRecyclerViewPositionHelper().findLastCompletelyVisibleItemPosition();
                int firstVisible = tvChannelGrid.getRecyclerViewPositionHelper().findFirstCompletelyVisibleItemPosition();

                // Multi-page case: there are more items than fit completely on screen. Example:
                // visible 0 … 29 gives 29 / 3 = 9.67, rounded to 10 rows; 100 channels give
                // (int)(100 / 3 + 1) = 34 rows, and 34 / 10 + 1 = 4 pages.
                if ((tvChannelAdapter.getItemCount() - 1) > (lastVisible - firstVisible)) {
                    rowsOnPage = lastVisible - firstVisible;
                    rowsOnPage = Math.round(rowsOnPage / CHANNEL_GRID_SPAN);

                    int totalRowsCount = (int) (tvChannelAdapter.getItemCount() / CHANNEL_GRID_SPAN + 1);

                    Log.d("GRID", " rowsOnPage " + rowsOnPage + " totalRowsCount " + totalRowsCount + " pageCount " + (totalRowsCount / (rowsOnPage > 0 ? rowsOnPage : 1) + 1));
                    tvPagesAdapter.setPageCount(totalRowsCount / (rowsOnPage > 0 ? rowsOnPage : 1) + 1);
                } else {
                    // Every item fits on screen, so a single page is shown.
                    rowsOnPage = tvChannelAdapter.getItemCount() - 1;
                    tvPagesAdapter.setPageCount(1);
                }
            }
        }
    };

    public void setFocusOnCurrentCategory() {
        // Looks up the holder by adapter position. Nothing happens if that row is not bound or
        // this view is hidden.
        final RecyclerView.ViewHolder viewHolder = tvCategoriesGrid.findViewHolderForAdapterPosition(tvCategoryAdapter.getSelectedIndex());
        if (viewHolder != null && getVisibility() == VISIBLE)
            viewHolder.itemView.requestFocus();
    }

    View.OnFocusChangeListener onFocusBtnSearchChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reacts to any focus change on the search label by showing the edit field and moving
            // focus into it.
            searchEdit.setVisibility(VISIBLE);
            searchEdit.requestFocus();
        }
    };

    /**
     * Fills the now/next panel for the focused channel. A null channel shows the loading text in
     * both rows.
     */
    public void fillProgrammes(TVChannel channel) {
        if (channel != null) {
            Programme nowProgramme = UtilsCore.getCurrentProgramme(channel.getAllChildrenList());
            // When pinCodeSessionTimeCheck returns true, both rows show the locked text instead of
            // programme data.
            if (!PinCodeUtils.pinCodeSessionTimeCheck(channel)) {
                if (nowProgramme != null) {
                    Log.d("Keeper", " programme " + nowProgramme + " " + DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), nowProgramme));
                    nowProgrammeTime.setVisibility(View.VISIBLE);
                    nowProgrammeDescription.setVisibility(View.VISIBLE);

                    nowProgrammeTime.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), nowProgramme));
                    nowProgrammeName.setText(nowProgramme.getTitle());
                    nowProgrammeDescription.setText(nowProgramme.getDescription());
                } else {
                    nowProgrammeName.setText(R.string.stb_tv_no_program_data);
                    nowProgrammeTime.setVisibility(View.GONE);
                    // INVISIBLE keeps the description's space in the layout, while GONE removes
                    // the time row.
                    nowProgrammeDescription.setVisibility(View.INVISIBLE);
                }
            } else {
                nowProgrammeName.setText(R.string.epg_guide_locked_const);
                nowProgrammeTime.setVisibility(View.GONE);
                nowProgrammeDescription.setVisibility(View.INVISIBLE);
            }

            long nextNeedTime;
            if (nowProgramme != null) {
                // Asks for the programme running one millisecond after the current one stops, so
                // it is the next programme. With no current programme the lookup starts from now
                // plus one millisecond.
                nextNeedTime = nowProgramme.getStopTime() + 1;
            } else
                nextNeedTime = System.currentTimeMillis() + 1;
            if (!PinCodeUtils.pinCodeSessionTimeCheck(channel)) {
                Programme nextProgramme = UtilsCore.getCurrentProgrammeForTime(channel.getAllChildrenList(), nextNeedTime);
                if (nextProgramme != null) {
                    nextProgrammeTime.setVisibility(View.VISIBLE);
                    nextProgrammeTime.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), nextProgramme));
                    nextProgrammeName.setText(nextProgramme.getTitle());
                } else {
                    nextProgrammeName.setText(R.string.stb_tv_no_program_data);
                    nextProgrammeTime.setVisibility(View.GONE);
                }
            } else {
                nextProgrammeName.setText(R.string.epg_guide_locked_const);
                nextProgrammeTime.setVisibility(View.GONE);
            }
        } else {
            nowProgrammeName.setText(R.string.stb_epg_programms_loading);
            nextProgrammeName.setText(R.string.stb_epg_programms_loading);
            nowProgrammeTime.setVisibility(View.GONE);
            nextProgrammeTime.setVisibility(View.GONE);
            nowProgrammeDescription.setVisibility(View.INVISIBLE);
        }
    }

    private final TVChannelAdapter.FocusChanged onFocusChangeListener = new TVChannelAdapter.FocusChanged() {
        @Override
        public void focusChanged(TVChannel channel) {
            // Every channel focused in the grid refreshes the programme panel for it.
            Log.d("Keeper", " focusChanged " + channel.getName());
            fillProgrammes(channel);
        }
    };

    public void hideSearchEdit() {
        // Focus moves to a category before the field is hidden, so focus has a visible target when
        // the field goes GONE.
        setFocusOnCurrentCategory();
        searchEdit.setVisibility(GONE);
    }

    private void clearSearch() {
        // Only clears the two text views; the adapter's search filter is left unchanged here.
        searchEdit.setText("");
        searchText.setText("");
    }

    public Category categoriesLoaded(List<Category> categories) {
        tvCategoryAdapter.setCategoriesList(categories);
        // Restores the saved category by id and marks it chosen. If that id is unknown it falls
        // back to the category with id 0, which is not marked chosen and may be null.
        long lastCategoriesId = UtilsCore.getCurrentTVCategoryID(getContext());
        Category lastCategory = tvCategoryAdapter.getCategoryById(lastCategoriesId);
        if (lastCategory != null) {
            Log.d("KEYTVActivity", "onTVCategoriesCallBack success lastCategory != null");
            tvCategoryAdapter.setChooseCategory(lastCategory);
            tvCategoryAdapter.refreshSelectedCategory();
            setFocusOnCurrentCategory();
        } else {
            lastCategory = tvCategoryAdapter.getCategoryById(0);
        }

        return lastCategory;
    }

    public void setListeners(TVActivity.ChannelSwitchListener onChannelSwitchListener, TVChannelAdapter.HideGridListener gridListener, HideKeyboardListener hideKeyboard, TVActivity.OnCategoryChosen onCategoryChosen) {
        this.channelSwitchListener = onChannelSwitchListener;
        this.hideGridListener = gridListener;
        this.hideKeyboard = hideKeyboard;
        this.onCategoryChosen = onCategoryChosen;
    }

    @SuppressLint("RestrictedApi")
    public void setChannelList(List<TVChannel> channelList) {
        // The saved current channel id is passed along so the adapter can mark it as selected.
        tvChannelAdapter.setMedia(channelList, UtilsCore.getCurrentChannelSimpleModel(getContext()).getId());

        for (TVChannel channel : channelList) {
            Log.d("setChannelList", channel.getName() + " " + channel.getChannelNumber() + " " + channel.getSmallLogoUrl() + " " + channel.getId() + " " + channel.getUpdated());
        }

        // Listeners are handed to the adapter on every call, so they reflect whatever setListeners
        // stored last.
        tvChannelAdapter.setListeners(channelSwitchListener, hideGridListener, onFocusChangeListener);
        noChannelsVisible();
        clearSearch();
        // The page selection is refreshed before the jump to the top, while the grid still holds
        // its previous layout.
        refreshSelectedPageNum(tvChannelGrid);
        tvChannelGrid.scrollToPosition(0);
        if (getVisibility() == VISIBLE)
            tvChannelGrid.requestFocus();
        refreshPageCount();
    }

    @Deprecated
    public void setCatchUpsChannels(@Nullable List<TVChannel> catchUpsChannelList) {
        tvChannelAdapter.setCatchUpsChannels(catchUpsChannelList);
    }

    public void setCatchUpsV3(List<CatchUp> catchUps) {
        tvChannelAdapter.setCatchUpsV3(catchUps);
    }

    public void mediaObjectsLoaded() {
        // Falls back to the current category when the selected channel has no bound view or this
        // view is hidden.
        if (!focusOnSelectedChannel())
            setFocusOnCurrentCategory();
        Log.d("SPAN", "mediaObjectsLoaded");
    }

    public void refreshPageCount() {
        // Posting defers the measurement until after the pending layout.
        tvChannelGrid.post(calculateItemsOnPageCount);
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public DataLoader getDataLoader() {
        return tvChannelGrid;
    }

    public ChannelsAdapter getChannelsAdapter() {
        return tvChannelAdapter;
    }

    public Category getCategoryById(long id) {
        return tvCategoryAdapter.getCategoryById(id);
    }

    public void changeChannelSelection(Channel channel) {
        tvChannelAdapter.changeSelection(channel);
    }

    @SuppressLint("RestrictedApi")
    public void scrollToSelectedChannel(boolean focus) {
        // The focus request is posted so the target holder exists once the scroll has laid it out.
        int position = tvChannelAdapter.getSelectedChannelPosition();
        tvChannelGrid.scrollToPosition(position);
        if (focus)
            tvChannelGrid.post(new Runnable() {
                @Override
                public void run() {
                    focusOnSelectedChannel();
                }
            });
    }

    public void setChooseCategory(Category category) {
        tvCategoryAdapter.setChooseCategory(category);
        tvCategoryAdapter.refreshSelectedCategory();
    }

    @Nullable
    public Category choseCategory(int position) {
        return tvCategoryAdapter.choseCategory(position);
    }

    public TVChannel getChannelById(long channelId) {
        return tvChannelAdapter.getChannelById(channelId);
    }

    /**
     *
     * @return true if channel was found and focus set on it
     */
    public boolean focusOnSelectedChannel() {
        // Returns false when the selected channel is off screen, so there is no holder, or when
        // this view is hidden.
        int position = tvChannelAdapter.getSelectedChannelPosition();
        RecyclerView.ViewHolder viewHolder = tvChannelGrid.findViewHolderForLayoutPosition(position);
        boolean focused = false;
        if (viewHolder != null && getVisibility() == VISIBLE) {
            viewHolder.itemView.requestFocus();
            focused = true;
        }
        return focused;
    }


}
