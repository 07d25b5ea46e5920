/*
 * Callback a FilterRecyclerAdapter fires after it has applied a chosen value.
 */
package com.tordanor.android.stb.ui.library.start

interface OnItemSelected {
    fun onItemSelected(value: EnumToString)
}
