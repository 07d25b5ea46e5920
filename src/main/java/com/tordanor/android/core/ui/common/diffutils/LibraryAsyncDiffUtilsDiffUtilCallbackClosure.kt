/*
 * Adapts two list snapshots and an item-level DiffUtil.ItemCallback to the position-based
 * DiffUtil.Callback that DiffUtil.calculateDiff needs.
 */
package com.tordanor.android.core.ui.common.diffutils

import android.support.v7.util.DiffUtil

class LibraryAsyncDiffUtilsDiffUtilCallbackClosure<T : Any>(private val oldList: List<T>, private val newList: List<T>, private val callback: DiffUtil.ItemCallback<T>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Positions come from DiffUtil and index straight into the stored old and new lists.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = callback.areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = callback.areContentsTheSame(oldList[oldItemPosition], newList[newItemPosition])
}
