/*
 * Binds a list of EnumToString values to rows inflated from layoutRes, each showing the value's
 * toResString text. One shared click listener maps a tapped text view back to its holder through
 * the RecyclerView saved on attach. It then reports the value at that holder's layout position to
 * onItemSelected.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tordanor.android.mobile.R

import java.util.ArrayList

class FilterSpinnerAdapter(var context: Context, @LayoutRes var layoutRes: Int) : RecyclerView.Adapter<FilterSpinnerAdapter.FilterViewHolder>() {

    var recyclerView: RecyclerView? = null
    var onItemSelected: OnItemSelected? = null
    var values = ArrayList<EnumToString>()

    /**
     * Needs recyclerView from onAttachedToRecyclerView; if no containing holder is found, the tap
     * is only logged.
     */
    private val onClickListener = View.OnClickListener { view: View ->
        val holder = recyclerView?.findContainingViewHolder(view)
        if (holder != null) {
            Log.d("EVENT", " pressed ${values[holder.layoutPosition].toResString(context)}")
            onItemSelected?.onItemSelected(values[holder.layoutPosition])
        } else Log.d("EVENT", " pressed viewHolder null ")
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * Every bound row reuses the same listener, which is why it recovers the position from the
     * view instead of capturing it here.
     */
    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.textView.text = values[position].toResString(context)
        holder.textView.setOnClickListener(onClickListener)
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.drop_down_list_item_name)
    }
}
