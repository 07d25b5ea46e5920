/*
 * Caption view that shows the page position it is told of as "current/total" text.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The "page / pages" caption beside the page indicator.
 */
public class PagesLabel extends AppCompatTextView implements OnPageChange {

    public PagesLabel(Context context) {
        super(context);
    }

    public PagesLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagesLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPageChange(int currPage, int pageCount) {
        // Numbers are shown as passed, with no shift: currPage 3 of pageCount 10 reads "3/10".
        setText(currPage + "/" + pageCount);
    }
}
