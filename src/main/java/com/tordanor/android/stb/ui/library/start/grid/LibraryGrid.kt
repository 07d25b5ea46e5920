/*
 * Vertical grid of library records that catches D-pad up on the first item and moves focus to one
 * of two views set from outside. The choice depends on whether that item's delete button or the
 * rest of the item has focus. Every other key event goes to the base loader.
 */
package com.tordanor.android.stb.ui.library.start.grid

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader

class LibraryGrid : VerticalDataLoader {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Both targets are assigned by the owner; while a target is null, the key is still consumed
     * and focus stays where it is.
     */
    var topRightRequestFocusedView: View? = null
    var topLeftRequestFocusedView: View? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return firstItemFocusedAndKeyUpPressed(event) || super.dispatchKeyEvent(event)
    }

    // On D-pad up from the first item, moves focus to the view above the matching side of the item.
    private fun firstItemFocusedAndKeyUpPressed(event: KeyEvent): Boolean {
        val position = this@LibraryGrid.getChildAdapterPosition(this@LibraryGrid.focusedChild)
        var result = false
        // Only the ACTION_DOWN of the key is consumed here; its ACTION_UP falls through to super.
        if (position == 0 && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            result = true
            val viewHolder = findViewHolderForAdapterPosition(position) as LibraryAdapter.LibraryViewHolder
            if (viewHolder.deleteButton.isFocused) {
                topRightRequestFocusedView?.requestFocus()
            } else {
                topLeftRequestFocusedView?.requestFocus()
            }
        }
        return result
    }
}
