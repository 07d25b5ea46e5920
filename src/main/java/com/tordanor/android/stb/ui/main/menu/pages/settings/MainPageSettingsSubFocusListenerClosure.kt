/*
 * Sets the subtitle hint on every focus change, and shows or hides the subtitle list as the
 * listened view gains or loses focus.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.view.View

import com.tordanor.android.stb.R

internal class MainPageSettingsSubFocusListenerClosure(private val settings: MainPageSettings) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Gaining focus clears selection, so the list always shows; on focus loss a selected
        // button leaves the list's visibility unchanged.
        if (hasFocus) {
            settings.subtitleBtn!!.isSelected = false
        }
        settings.hintView!!.setText(R.string.stb_settings_subtitle_hint)
        if (!settings.subtitleBtn!!.isSelected) {
            settings.subtitleList!!.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
    }
}
