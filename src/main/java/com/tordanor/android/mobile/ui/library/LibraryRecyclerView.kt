/*
 * Extends a paging RecyclerView so that each generated load event also notifies a progress-bar
 * listener. It also decides from the visible positions whether a page should be loaded below or
 * above the loaded ones. topPage and itemsOnPage come from RecyclerViewDataLoader. Both checks
 * cast layoutManager to LinearLayoutManager, so they throw ClassCastException with any other
 * layout manager.
 */
package com.tordanor.android.mobile.ui.library

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.util.Log
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader

class LibraryRecyclerView : RecyclerViewDataLoader {

    var onShowProgressBarListener: OnShowProgressBarListener? = null
    /**
     * totalPages and totalItemsCount are set from outside; while they stay at 0, isBottomLoadNeed
     * returns false.
     */
    var totalPages: Int = 0
    var totalItemsCount: Int = 0

    interface OnShowProgressBarListener {
        fun onRefreshProgressBar()
    }

    constructor (context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The listener runs after the base class has handled the load event.
     */
    override fun generateOnLoadEvent(position: Int) {
        super.generateOnLoadEvent(position)
        onShowProgressBarListener?.onRefreshProgressBar()
    }

    fun isBottomLoadNeed(): Boolean {
        val tAdapter = adapter
        // Example: with topPage 2, itemsOnPage 20, 40 adapter items and 100 in total, 100 > 80
        // holds. If the last visible position is 39, then 39 >= 39 and 99 > 39 also hold, so the
        // result is true once totalPages > 1.
        return if (tAdapter != null) {
            val lastVisiblePosition: Int = (this.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            Log.d("DelPag", " totalItemsCount $totalItemsCount adapter.itemCount ${tAdapter.itemCount} position $lastVisiblePosition")
            // More items remain beyond the loaded pages and the last loaded item is visible
            totalItemsCount > (topPage * itemsOnPage) + tAdapter.itemCount && lastVisiblePosition >= tAdapter.itemCount - 1 && totalPages > 1 && totalItemsCount - 1 > lastVisiblePosition
        } else {
            false
        }
    }

    fun isTopLoadNeed(): Boolean {
        val firstVisiblePosition: Int = (this.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        Log.d("DelPag", " topPage $topPage position/itemsOnPage ${firstVisiblePosition / itemsOnPage} position $firstVisiblePosition")
        // A top load needs a page above the loaded ones (topPage > 0) and the very first item to
        // be visible; the division by itemsOnPage is only logged.
        return topPage > 0 && firstVisiblePosition == 0
    }
}
