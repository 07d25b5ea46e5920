/*
 * Sets the player hint on every focus change, and shows or hides the player group as the listened
 * view gains or loses focus.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.view.View

import com.tordanor.android.stb.R

internal class MainPageSettingsPlayerFocusListenerClosure(private val settings: MainPageSettings) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Gaining focus clears selection, so the group always shows; on focus loss a selected
        // button leaves the group's visibility unchanged.
        if (hasFocus) {
            settings.playerBtn!!.isSelected = false
        }
        settings.hintView!!.setText(R.string.stb_settings_player_hint)
        if (!settings.playerBtn!!.isSelected) {
            settings.playerGroup!!.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
    }
}
