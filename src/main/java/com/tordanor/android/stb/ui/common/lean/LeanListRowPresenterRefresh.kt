/*
 * Contract with a single refreshGrid call, for objects that can redraw their grid.
 */
package com.tordanor.android.stb.ui.common.lean

interface LeanListRowPresenterRefresh {
  fun refreshGrid()
}
