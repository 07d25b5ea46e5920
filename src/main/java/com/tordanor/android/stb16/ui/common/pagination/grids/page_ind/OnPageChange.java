/*
 * Callback that PagesViewGroup calls with the one-based current page and the total page count.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

public interface OnPageChange {
    void onPageChange(int currPage, int pageCount);
}
