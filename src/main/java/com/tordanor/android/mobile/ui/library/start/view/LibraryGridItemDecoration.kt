/*
 * Gives grid cells equal gaps. Each cell's left and right insets are split so that neighbouring
 * columns share the spacing evenly, and every row after the first gets the spacing above it.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing of the library grid: [spacing] between columns and between rows, none at the outer edges.
 */
class LibraryGridItemDecoration(private val spacing: Int, private val context: Context) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Any layout manager other than GridLayoutManager counts as one column, so every cell gets
        // zero side insets.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // With spacing 30 and 3 columns, column 0 gets 0 and 20, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0, so each inner gap totals 30.
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        // Positions below spanCount form the first row, which gets no top inset.
        if (position >= spanCount) {
            outRect.top = spacing
        }
    }
}
