/*
 * Tells DiffUtil how to compare two LibraryRecordChecked lists. Items count as the same when they
 * are equal by ==, and their contents match when isContentSame says so.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.support.v7.util.DiffUtil

import com.tordanor.android.mobile.ui.library.start.model.LibraryRecordChecked

class LibraryAdapterAsyncDiffUtilClosure : DiffUtil.ItemCallback<LibraryRecordChecked>() {

    override fun areItemsTheSame(oldItem: LibraryRecordChecked, newItem: LibraryRecordChecked): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: LibraryRecordChecked, newItem: LibraryRecordChecked): Boolean = oldItem.isContentSame(newItem)
}
