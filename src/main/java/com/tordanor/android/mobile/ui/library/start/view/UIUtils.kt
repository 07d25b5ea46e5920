/*
 * Tests whether a touch falls inside a view. It converts the view's position into screen
 * coordinates and compares them with the event's raw coordinates, including the edges.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.util.Log
import android.view.MotionEvent
import android.view.View

class UIUtils {

  companion object {

    fun isMotionEvInViewBounds(ev: MotionEvent, checkedView: View): Boolean {
      val x = ev.rawX
      val y = ev.rawY

      // Throws ClassCastException unless the view's parent is a View.
      var parent = checkedView.parent as View

      var viewLeftX = checkedView.x
      var viewTopY = checkedView.y

      Log.d("EVENT", " event x,y $x,$y view $viewLeftX,$viewTopY - ${checkedView.width},${checkedView.height}")

      // Accumulate the horizontal and vertical offsets of all ancestor views
      while (parent != null) {
        // Only x and y are summed, so ancestors' scroll offsets are not included. Example: a view
        // at x=10 inside a parent at x=20 has a left edge of 30, so with width 100 it accepts rawX
        // from 30 to 130.
        viewLeftX += parent.x
        viewTopY += parent.y
        val viewParent = parent.parent
        if (viewParent is View) {
          parent = viewParent
        } else {
          // Stops at the first parent that is not a View, typically the view root.
          break
        }
      }

      Log.d("EVENT", " event with parent x,y $x,$y view $viewLeftX,$viewTopY - ${checkedView.width},${checkedView.height}")
      Log.d("EVENT", " event in View  ${checkedView.height} $viewTopY ${(checkedView.height + viewTopY) >= y} ${(viewTopY <= y)} $x , $viewLeftX ${(viewLeftX <= x)} ${(checkedView.width + viewLeftX) >= x}")

      if ((checkedView.height + viewTopY) >= y && (viewTopY <= y)) {
        if ((viewLeftX <= x) && ((checkedView.width + viewLeftX) >= x)) {
          return true
        }
      }
      return false
    }

  }
}
