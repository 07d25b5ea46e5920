/*
 * Implements a collapsible list of EnumToString choices, inflated from
 * R.layout.mob_lib_filter_drop_down_container, made of a caption view and a card that holds a
 * RecyclerView driven by FilterSpinnerAdapter. setValues fills the adapter's values and the two
 * texts. showList expands the card and hideList collapses it, both through showDropDown, which
 * animates the card's height with a ChangeBounds transition. A tap on an item or on the caption
 * goes to viewItemSelected, with the item or with null, and then collapses the list. Touches
 * passed to onDispatchEvent also close an open list when they fall outside this view.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.annotation.TargetApi
import android.content.Context
import android.support.transition.ChangeBounds
import android.support.transition.TransitionManager
import android.support.transition.TransitionSet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.tordanor.android.mobile.R

class DropDownList : FrameLayout {

    /**
     * Receives fakeStr in setValues; nothing else in this class reads or changes it.
     */
    private lateinit var fake: TextView
    private lateinit var caption: TextView
    /**
     * Its height is animated between 0 and WRAP_CONTENT, and its visibility is the open or closed
     * state that onDispatchEvent reads.
     */
    private lateinit var cardFilter: View
    private lateinit var dropDownFilter: RecyclerView
    /**
     * Created in every constructor, whose forwarding callback is stored in its onItemSelected;
     * replacing that callback from outside would skip hideList.
     */
    var adapter: FilterSpinnerAdapter
    /**
     * Receives the chosen item, or null when the caption is tapped; while it is null, the calls
     * are skipped.
     */
    var viewItemSelected: OnItemSelected? = null


    /**
     * Inflating with attachToRoot true makes the layout's children part of this view, so the
     * findViewById calls below can find them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.mob_lib_filter_drop_down_container, this, true)
        dropDownFilter = findViewById(R.id.drop_down_list)
        cardFilter = findViewById(R.id.drop_down_list_card)
        fake = findViewById(R.id.drop_down_list_fake_with_longest_string)
        dropDownFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        adapter = FilterSpinnerAdapter(this.context, R.layout.mob_lib_filter_drop_down_item)
        caption = findViewById(R.id.drop_down_list_caption)
        // Tapping the caption reports null rather than an item, then collapses the list.
        caption.setOnClickListener { _ ->
            viewItemSelected?.onItemSelected(null)
            hideList()
        }
        dropDownFilter.adapter = adapter
        // Item taps in the adapter arrive here, are forwarded to viewItemSelected and then
        // collapse the list.
        adapter.onItemSelected = object : OnItemSelected {
            override fun onItemSelected(value: EnumToString?) {
                viewItemSelected?.onItemSelected(value)
                hideList()
            }
        }
    }

    /**
     * Same inflation and wiring as the one-argument constructor; the three-argument and API 21
     * constructors below repeat it as well.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.mob_lib_filter_drop_down_container, this, true)
        dropDownFilter = findViewById(R.id.drop_down_list)
        cardFilter = findViewById(R.id.drop_down_list_card)
        fake = findViewById(R.id.drop_down_list_fake_with_longest_string)
        dropDownFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        adapter = FilterSpinnerAdapter(this.context, R.layout.mob_lib_filter_drop_down_item)
        caption = findViewById(R.id.drop_down_list_caption)
        caption.setOnClickListener { _ ->
            viewItemSelected?.onItemSelected(null)
            hideList()
        }
        dropDownFilter.adapter = adapter
        adapter.onItemSelected = object : OnItemSelected {
            override fun onItemSelected(value: EnumToString?) {
                viewItemSelected?.onItemSelected(value)
                hideList()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.mob_lib_filter_drop_down_container, this, true)
        dropDownFilter = findViewById(R.id.drop_down_list)
        cardFilter = findViewById(R.id.drop_down_list_card)
        fake = findViewById(R.id.drop_down_list_fake_with_longest_string)
        dropDownFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        adapter = FilterSpinnerAdapter(this.context, R.layout.mob_lib_filter_drop_down_item)
        caption = findViewById(R.id.drop_down_list_caption)
        caption.setOnClickListener { _ ->
            viewItemSelected?.onItemSelected(null)
            hideList()
        }
        dropDownFilter.adapter = adapter
        adapter.onItemSelected = object : OnItemSelected {
            override fun onItemSelected(value: EnumToString?) {
                viewItemSelected?.onItemSelected(value)
                hideList()
            }
        }
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(this.context).inflate(R.layout.mob_lib_filter_drop_down_container, this, true)
        dropDownFilter = findViewById(R.id.drop_down_list)
        cardFilter = findViewById(R.id.drop_down_list_card)
        fake = findViewById(R.id.drop_down_list_fake_with_longest_string)
        dropDownFilter.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        adapter = FilterSpinnerAdapter(this.context, R.layout.mob_lib_filter_drop_down_item)
        caption = findViewById(R.id.drop_down_list_caption)
        caption.setOnClickListener { _ ->
            viewItemSelected?.onItemSelected(null)
            hideList()
        }
        dropDownFilter.adapter = adapter
        adapter.onItemSelected = object : OnItemSelected {
            override fun onItemSelected(value: EnumToString?) {
                viewItemSelected?.onItemSelected(value)
                hideList()
            }
        }
    }

    /**
     * Appends to the adapter's existing values rather than replacing them, so a second call adds
     * the same entries again.
     */
    fun setValues(elements: Array<out EnumToString>, captionStr: String, fakeStr: String) {
        // Filtering compares localized text, not identity: for elements [A, N, B] where
        // N.toResString gives the same string as mob_library_spinner_value_name_none_sort, values
        // gains A then B.
        for (value in elements) {
            // the "none" sort entry is not offered in the list
            if (value.toResString(context) != context.getString(R.string.mob_library_spinner_value_name_none_sort)) {
                adapter.values.add(value)
            }
        }
        fake.text = fakeStr
        caption.text = captionStr
    }

    // collapses the open list when the touch lands outside this view
    fun onDispatchEvent(event: MotionEvent): Boolean {
        // Only an open card is collapsed, and the bounds test is given this whole view rather than
        // the card. The method always returns false, so it never reports the event as consumed.
        if (cardFilter.visibility == View.VISIBLE && !UIUtils.isMotionEvInViewBounds(event, this)) {
            showDropDown(cardFilter, false)
        }
        return false
    }

    fun showList() {
        // hideList leaves the card INVISIBLE, so visibility is restored before the height
        // animation; otherwise the card would grow while unseen.
        cardFilter.visibility = View.VISIBLE
        dropDownFilter.visibility = View.VISIBLE
        visibility = View.VISIBLE
        showDropDown(cardFilter, true)
    }

    fun hideList() {
        showDropDown(cardFilter, false)
    }

    /**
     * Only notifies viewItemSelected; it neither changes the adapter nor opens or closes the list.
     */
    fun selectItem(value: EnumToString) {
        viewItemSelected?.onItemSelected(value)
    }

    private fun showDropDown(dropDownListCard: View, isShow: Boolean) {
        // The transition is scoped to the child with this id, which must exist in the inflated
        // layout for the cast to succeed.
        val sceneRoot = findViewById<View>(R.id.drop_down_container_lib) as ViewGroup
        val params = dropDownListCard.layoutParams
        val manager = TransitionSet()
        manager.addTransition(ChangeBounds())
        manager.startDelay = 0
        // addTarget limits this ChangeBounds to the card.
        manager.addTarget(dropDownListCard)
        if (isShow) {
            params.height = LayoutParams.WRAP_CONTENT
            // beginDelayedTransition must run before the new layoutParams are set, so the
            // transition captures the old bounds and animates to the WRAP_CONTENT height.
            TransitionManager.beginDelayedTransition(sceneRoot, manager)
            dropDownListCard.layoutParams = params
        } else {
            params.height = 0
            TransitionManager.beginDelayedTransition(sceneRoot, manager)
            dropDownListCard.layoutParams = params
            // The INVISIBLE state is what onDispatchEvent tests, so later outside touches don't
            // collapse the card again.
            dropDownListCard.visibility = View.INVISIBLE
        }
    }
}
