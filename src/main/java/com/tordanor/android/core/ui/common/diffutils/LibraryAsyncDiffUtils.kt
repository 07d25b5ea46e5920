/*
 * Keeps a RecyclerView's list in step with each new list it is given, working out the changes off
 * the main thread. Each call to update queues an operation on an unbounded channel, and one actor
 * coroutine takes them in order. An Insert either fills an empty list or has DiffUtil compare the
 * current list with the new one on Dispatchers.Default. Every change to the list and every
 * callback runs on Dispatchers.Main, so the adapter only sees the new data together with its
 * change notices.
 */
package com.tordanor.android.core.ui.common.diffutils

import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.support.v7.widget.RecyclerView
import android.util.Log
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class LibraryAsyncDiffUtils<T : Any> {
    private var list: MutableList<T> = mutableListOf()
    private var readOnlyList: List<T> = emptyList()
    var firstInsert: Int = -1

    @ObsoleteCoroutinesApi
    private val act: SendChannel<UpdateListOperation>
    private val listUpdateCallback: ListUpdateCallback
    private val itemCallback: DiffUtil.ItemCallback<T>
    /**
     * Set only by the constructor that takes an adapter; latch checks it before using
     * notifyDataSetChanged.
     */
    private lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    constructor(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>, itemCallback: DiffUtil.ItemCallback<T>) :
            this(itemCallback, SimpleUpdateCallBack(adapter)) {
        this.adapter = adapter
    }


    constructor(itemCallback: DiffUtil.ItemCallback<T>, listUpdateCallback: ListUpdateCallback) {
        this.itemCallback = itemCallback
        this.listUpdateCallback = listUpdateCallback
        // Since only this one actor reads the channel, operations run one after another, and a
        // diff is always taken against the list the previous operation left.
        act = CoroutineScope(Dispatchers.Main).actor(
            Dispatchers.IO, Channel.UNLIMITED, CoroutineStart.DEFAULT
        ) {


            consumeEach { event ->
                if (!isActive) return@actor

                when (event) {
                    is UpdateListOperation.Insert -> {

                        // A non-empty list that equals the new one, with no refresh asked for,
                        // sends no callback at all.
                        if (list.isNotEmpty() && (list != event.newList || event.needRefreshAll)) {


                            // The backing list itself is passed as the old list, so the diff has
                            // to finish before latch clears it.
                            val diffUtilCallback = diffUtilCallback(list, event.newList as List<T>, itemCallback)
                            update(event.newList, diffUtilCallback, event.needRefreshAll)


                        } else if (list.isEmpty()) {


                            // Passing an empty newList here still calls onInserted(0, 0).
                            insert(event.newList)


                        }
                    }
                    UpdateListOperation.Clear -> {
                        if (list.isNotEmpty()) {
                            // The callback is given the size from before the clear, for example
                            // onRemoved(0, 3) for three rows.
                            clear(list.size)

                        }
                    }
                }


            }
        }
    }

    private fun diffUtilCallback(
        oldList: List<T>,
        newList: List<T>,
        itemCallback: DiffUtil.ItemCallback<T>
    ) =
        LibraryAsyncDiffUtilsDiffUtilCallbackClosure(
            oldList,
            newList,
            itemCallback
        )


    /**
     * Returns the backing list itself, which later operations replace on the main thread.
     */
    fun current(): List<T> {
        return list
    }

    /**
     * Neither path blocks; with an unlimited channel, trySend only fails once the actor has
     * closed.
     */
    @ObsoleteCoroutinesApi
    fun update(newList: List<*>?, isModeChanged: Boolean) {
        if (newList == null) {
            act.trySend(UpdateListOperation.Clear)
        } else {
            act.trySend(UpdateListOperation.Insert(newList, isModeChanged))
        }
    }


    private suspend fun clear(sizeOld: Int) {
        withContext(Dispatchers.Main) {
            list.clear()
            readOnlyList = emptyList()

            listUpdateCallback.onRemoved(0, sizeOld)

        }

    }

    private suspend fun insert(newList: List<*>) {
        withContext(Dispatchers.Main) {
            list.addAll(newList as List<T>)
            readOnlyList = Collections.unmodifiableList(newList)

            listUpdateCallback.onInserted(0, newList.size)
        }

    }

    private suspend fun update(newList: List<*>, diffUtilCallback: DiffUtil.Callback, needRefreshAll: Boolean) {
        withContext(Dispatchers.Default) {

            // The true flag makes DiffUtil also look for moved items.
            val result = DiffUtil.calculateDiff(diffUtilCallback, true)
            // If the coroutine was cancelled during the diff, the list and adapter are left as
            // they were.
            if (!coroutineContext.isActive) return@withContext

            latch(newList as List<T>, result, needRefreshAll)


        }

    }

    private suspend fun latch(
        newList: List<T>,
        result: DiffUtil.DiffResult,
        onChangeList: Boolean
    ) {
        withContext(Dispatchers.Main) {
            list.clear()
            list.addAll(newList)
            readOnlyList = Collections.unmodifiableList(newList)

            // Both an empty new list and a forced refresh take the else branch. For example, [a,
            // b] to [] with no refresh flag redraws everything instead of sending onRemoved(0, 2).
            if (newList.isNotEmpty() && !onChangeList) {

                result.dispatchUpdatesTo(listUpdateCallback)

            } else {
                Log.d("DelPag", "all note")
                // Built with only a ListUpdateCallback, there is no adapter, so the computed diff
                // is sent even when a refresh was asked for.
                if (::adapter.isInitialized) adapter.notifyDataSetChanged() else result.dispatchUpdatesTo(listUpdateCallback)
            }
        }

    }


    sealed class UpdateListOperation {
        object Clear : UpdateListOperation()

        /**
         * needRefreshAll makes a diff run even for an equal list, and makes latch redraw
         * everything when it can.
         */
        data class Insert(val newList: List<*>, val needRefreshAll: Boolean) : UpdateListOperation()
    }


    /**
     * Sends each DiffUtil callback straight to the matching range notify method on the adapter.
     */
    class SimpleUpdateCallBack(private val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) :
        ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapter.notifyItemRangeChanged(position, count, payload)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            adapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            adapter.notifyItemRangeRemoved(position, count)
        }
    }
}
