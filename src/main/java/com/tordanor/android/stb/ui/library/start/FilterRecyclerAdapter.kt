/*
 * Runs the drop-down list behind one filter label on a D-pad driven screen. Clicking the label
 * TextView shows the drop-down layout and moves focus into the attached RecyclerView. Each row
 * shows a value's label, and a shared key listener keeps focus inside the list. The OK key selects
 * the focused value: the drop-down hides, selectedValue and the label update, focus returns to the
 * label, and the owner's OnItemSelected callback runs last. The owner reads selectedValue
 * directly; the reset methods and setSelectedItem change it without firing the callback.
 */
package com.tordanor.android.stb.ui.library.start

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tordanor.android.core.utils.UtilsCore
import com.tordanor.android.stb.R

class FilterRecyclerAdapter(
        context: Context,
        dropDownLayout: View,
        filterView: TextView,
        defaultValue: EnumToString,
        startValue: EnumToString
) : RecyclerView.Adapter<FilterRecyclerAdapter.ViewHolder>() {
    var context = context
    var dropDownLayout = dropDownLayout
    var filterView = filterView
    /**
     * resetToDefaultValue applies defaultValue; startValue is applied at construction and by
     * resetToStartValue. LibraryActivity passes the same NONE constant for both.
     */
    var defaultValue = defaultValue
    var startValue = startValue
    /**
     * The owner fills this list and must call notifyDataSetChanged; adapter positions index
     * straight into it.
     */
    var values: ArrayList<EnumToString> = ArrayList()
    /**
     * Stays null until the adapter is attached; before that, a click shows the drop-down without
     * moving focus, and the key listener consumes nothing.
     */
    var recyclerView: RecyclerView? = null
    var selectedValue = startValue
    var onItemSelected: OnItemSelected? = null

    /**
     * resetToStartValue reads the properties above, so this block must stay after their
     * declarations or it would see them uninitialized.
     */
    init {
        filterView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@FilterRecyclerAdapter.dropDownLayout.visibility = View.VISIBLE
                        this@FilterRecyclerAdapter.filterView.isSelected = true
                        recyclerView?.requestFocus()
                    }
                }
        )
        resetToStartValue()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.spinner_text)
        var dividerName: View = itemView.findViewById(R.id.drop_down_list_item_dividerName)
        var dividerStatus: View = itemView.findViewById(R.id.drop_down_list_item_dividerStatus)
        var dividerDate: View = itemView.findViewById(R.id.drop_down_list_item_dividerDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterRecyclerAdapter.ViewHolder {
        val libraryRowItem = LayoutInflater.from(parent.context).inflate(R.layout.stb_lib_spinner_item, parent, false)
        return ViewHolder(libraryRowItem)
    }

    override fun getItemCount() = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = values[position].toResString(context)
        // Only the row whose label equals its type's "none" label shows that type's divider. Both
        // branches set visibility explicitly because holders are recycled between rows. The match
        // is by text, so another value with the same label would also get the divider.
        if (values[position] is LibraryActivity.NameSortParamValue) {
            if (values[position].toResString(context) == context.getString(R.string.stb_library_spinner_value_name_none_sort))
                holder.dividerName.visibility = View.VISIBLE
            else
                holder.dividerName.visibility = View.GONE
        } else if (values[position] is LibraryActivity.StatusFilterParamValue) {
            if (values[position].toResString(context) == context.getString(R.string.stb_library_spinner_value_status_none))
                holder.dividerStatus.visibility = View.VISIBLE
            else
                holder.dividerStatus.visibility = View.GONE
        } else if (values[position] is LibraryActivity.DateSortParamValue) {
            if (values[position].toResString(context) == context.getString(R.string.stb_library_spinner_value_date_none_sort))
                holder.dividerDate.visibility = View.VISIBLE
            else
                holder.dividerDate.visibility = View.GONE
        }
        // The listener sits on the row's TextView, so the view passed to onKey is that TextView.
        holder.textView.setOnKeyListener(onKeyListener)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * None of the three setters fire onItemSelected, so a caller that needs new data must reload
     * itself.
     */
    fun resetToDefaultValue() {
        selectedValue = defaultValue
        filterView.isSelected = false
        filterView.text = defaultValue.toResString(context)
    }

    fun resetToStartValue() {
        selectedValue = startValue
        filterView.isSelected = false
        filterView.text = startValue.toResString(context)
    }

    fun setSelectedItem(value: EnumToString) {
        selectedValue = value
        filterView.isSelected = false
        filterView.text = value.toResString(context)
    }

    /**
     * selectedValue is updated before the callback runs, so a listener that reads it, as
     * LibraryActivity's load does, sees the new choice.
     */
    private fun onItemSelected(value: EnumToString) {
        Log.d("SPINNER", "selected " + value.toResString(context))
        dropDownLayout.visibility = View.INVISIBLE
        selectedValue = value
        filterView.isSelected = false
        filterView.text = value.toResString(context)
        filterView.requestFocus()
        onItemSelected?.onItemSelected(value)
    }

    // Keeps focus inside the list at its edges; the OK key selects the focused item.
    private var onKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            var keyConsumed = false
            if (recyclerView != null) {
                // The holder is found from the focused row view, and its adapter position is used
                // for the edge checks below.
                val holder = recyclerView!!.findContainingViewHolder(v!!)!!
                val position = holder.adapterPosition

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    v.requestFocus()
                    keyConsumed = true

                } else if (position == values.size - 1 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    v.requestFocus()
                    keyConsumed = true

                } else if (position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    v.requestFocus()
                    keyConsumed = true

                } else if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    onItemSelected(values[position])
                    keyConsumed = true
                }
            }
            return keyConsumed
        }
    }
}
