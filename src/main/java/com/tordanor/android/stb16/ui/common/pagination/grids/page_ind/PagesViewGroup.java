/*
 * A strip of numbered page buttons that shows the block of page numbers containing the current
 * page and highlights that page. setMainPageControl attaches it to a RecyclerView, whose
 * PaginationAdapter supplies the current page and page count. The strip is recalculated at once
 * and again whenever scrolling goes idle. Text colors and backgrounds for normal and selected
 * buttons come from styled attributes with built-in defaults, and an optional OnPageChange
 * listener hears each update.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagesViewGroup extends LinearLayout {

    @ColorInt
    private int itemsTextColor;
    @ColorInt
    private int itemsTextColorSelected;
    private Drawable itemsBgDrawable;
    private Drawable itemsBgDrawableSelected;

    /**
     * Together with attrs, this is kept so setPageNumbers can re-read styles later. Only the two-
     * and three-argument constructors store them.
     */
    private int defStyleAttr;

    private AttributeSet attrs;
    /**
     * Filled with the six TextViews in layout order; its size sets how many page numbers make up
     * one block.
     */
    private List<TextView> pages = new ArrayList<>();
    @Nullable
    private OnPageChange onPageChange;

    public PagesViewGroup(Context context) {
        super(context);
        obtainStyleAttributes(null, 0, 0);
        initComponent();
    }

    public PagesViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        obtainStyleAttributes(attrs, 0, 0);
        initComponent();
    }

    public PagesViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defStyleAttr = defStyleAttr;
        this.attrs = attrs;
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent();
    }

    @TargetApi(21)
    public PagesViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are read when a set is given or no background is loaded yet. A later call
        // with null attrs after loading keeps the current values.
        if (attrs != null || itemsBgDrawable == null) {
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16PagesViewGroup, defStyleAttr, defStyleRes);
            try {
                // Values are read as resource ids, with white and black text and the two default
                // drawables used when an attribute is absent.
                int itemsTmpTextColor = styledAttributes.getResourceId(R.styleable.Stb16PagesViewGroup_items_text_color, android.R.color.white);
                int itemsTmpTextColorSelected = styledAttributes.getResourceId(R.styleable.Stb16PagesViewGroup_items_text_color_selected, android.R.color.black);
                int itemsTmpBgDrawable = styledAttributes.getResourceId(R.styleable.Stb16PagesViewGroup_items_bg_drawable, R.drawable.stb16_default_btn_bg);
                int itemsTmpBgDrawableSelected = styledAttributes.getResourceId(R.styleable.Stb16PagesViewGroup_items_bg_drawable_selected, R.drawable.stb16_vod_page_item_selected_rect);

                // Context.getColor needs API 23 and Context.getDrawable needs API 21, and older
                // releases use the Resources methods.
                if (Build.VERSION.SDK_INT >= 23) {
                    this.itemsTextColor = getContext().getColor(itemsTmpTextColor);
                    this.itemsTextColorSelected = getContext().getColor(itemsTmpTextColorSelected);
                    this.itemsBgDrawable = getContext().getDrawable(itemsTmpBgDrawable);
                    this.itemsBgDrawableSelected = getContext().getDrawable(itemsTmpBgDrawableSelected);
                } else if (Build.VERSION.SDK_INT >= 21) {
                    this.itemsTextColor = getContext().getResources().getColor(itemsTmpTextColor);
                    this.itemsTextColorSelected = getContext().getResources().getColor(itemsTmpTextColorSelected);
                    this.itemsBgDrawable = getContext().getDrawable(itemsTmpBgDrawable);
                    this.itemsBgDrawableSelected = getContext().getDrawable(itemsTmpBgDrawableSelected);
                } else {
                    this.itemsTextColor = getContext().getResources().getColor(itemsTmpTextColor);
                    this.itemsTextColorSelected = getContext().getResources().getColor(itemsTmpTextColorSelected);
                    this.itemsBgDrawable = getContext().getResources().getDrawable(itemsTmpBgDrawable);
                    this.itemsBgDrawableSelected = getContext().getResources().getDrawable(itemsTmpBgDrawableSelected);
                }
                Log.d("LOG", "itemsTextColor " + itemsTextColor + " itemsTextColorSelected " + itemsTextColorSelected);
            } catch (Exception e) {
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e);
                e.printStackTrace();
            } finally {
                styledAttributes.recycle();
            }
        }
    }

    /**
     * Must run after obtainStyleAttributes, as every constructor does, so the unselected color and
     * background are ready to apply.
     */
    private void initComponent() {
        inflate(getContext(), R.layout.stb16_pages_layout, this);

        // The list order of these views sets the on-screen numbering order.
        pages.add((TextView) findViewById(R.id.vod_page_num_tv1));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv2));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv3));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv4));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv5));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv6));
        for (TextView text : pages) {
            text.setTextColor(itemsTextColor);
            text.setBackground(itemsBgDrawable);
        }
    }

    /**
     * These setters only store values, and shown buttons change on the next setPageNumbers. When
     * attrs were given, that pass can reload the styled values over them whenever the label digit
     * count changes.
     */
    public void setItemsTextColor(@ColorInt int itemsTextColor) {
        this.itemsTextColor = itemsTextColor;
    }

    public void setItemsTextColorSelected(@ColorInt int itemsTextColorSelected) {
        this.itemsTextColorSelected = itemsTextColorSelected;
    }

    public void setItemsBgDrawable(Drawable itemsBgDrawable) {
        this.itemsBgDrawable = itemsBgDrawable;
    }

    public void setItemsBgDrawableSelected(Drawable itemsBgDrawableSelected) {
        this.itemsBgDrawableSelected = itemsBgDrawableSelected;
    }

    public void setOnPageChangeListener(@Nullable OnPageChange onPageChange) {
        this.onPageChange = onPageChange;
    }

    /**
     * Computes the strip once at once, then again after each scroll that ends idle.
     */
    public void setMainPageControl(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(onScrollListener);
        Log.d("TAG", "setMainPageControl ");
        calcPages(recyclerView);
    }

    /**
     * With currPage 8 (zero-based), six buttons and 10 pages, the block is 1 and startNum is 6.
     * The buttons show 7 to 10 with the label 9 selected, the last two are hidden, and the
     * listener gets 9 and 10.
     */
    private void setPageNumbers(int currPage, int pagesCount, int currPagesBlock) {
        int startNum = currPagesBlock * pages.size();

        // Digit count of the first label. When it changes inside a block, as from 9 to 10, colors
        // and drawables are reloaded from the stored attributes with defStyleRes 0.
        int lastLegth = String.valueOf(startNum + 1).length();

        for (TextView item : pages) {
            if (startNum < pagesCount) {

                if (String.valueOf(startNum + 1).length() != lastLegth) {
                    obtainStyleAttributes(attrs, defStyleAttr, 0);
                }
                lastLegth = String.valueOf(startNum + 1).length();
                item.setVisibility(View.VISIBLE);
                item.setText(String.valueOf(startNum + 1));
                // currPage is zero-based, so it is compared with startNum before the one-based
                // label is shown.
                setSelectedItem(item, currPage == startNum);
            } else {
                item.setVisibility(View.GONE);
            }
            startNum++;
        }
        if (onPageChange != null) {
            onPageChange.onPageChange((currPage + 1), pagesCount);
        }
    }

    /**
     * The RecyclerView's adapter must be a PaginationAdapter, since it is cast without a check.
     */
    public void calcPages(RecyclerView recyclerView) {
        PaginationAdapter adapter = (PaginationAdapter) recyclerView.getAdapter();

        int currPage = adapter.getCurrPage();
        calcPageNumbers(recyclerView, currPage);
    }

    /**
     * Public so a caller can show a given page without reading it from the adapter; integer
     * division picks the block.
     */
    public void calcPageNumbers(RecyclerView recyclerView, int currPage) {
        int currPagesBlock = currPage / pages.size();
        int pageCount = ((PaginationAdapter) recyclerView.getAdapter()).getPageCount();
        setPageNumbers(currPage, pageCount, currPagesBlock);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d("TAG", "onScrollStateChanged ");

            // Other scroll states are ignored, so the numbers stay fixed until the list settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                calcPages(recyclerView);
            }
        }
    };

    /**
     * Swaps in the selected or normal color and background pair, then invalidates so the change is
     * drawn.
     */
    private void setSelectedItem(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(itemsTextColorSelected);
            textView.setBackground(itemsBgDrawableSelected);
        } else {
            textView.setTextColor(itemsTextColor);
            textView.setBackground(itemsBgDrawable);
        }

        textView.invalidate();
    }
}
