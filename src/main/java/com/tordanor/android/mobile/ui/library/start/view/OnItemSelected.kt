/*
 * Callback for a drop-down selection. The fragment treats a null value as NONE.
 */
package com.tordanor.android.mobile.ui.library.start.view

interface OnItemSelected {
  fun onItemSelected(value: EnumToString?)
}
