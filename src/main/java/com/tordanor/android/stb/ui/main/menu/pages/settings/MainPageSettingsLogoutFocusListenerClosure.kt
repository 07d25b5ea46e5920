/*
 * On every focus change, gaining or losing, makes the shared hint view visible and blanks its
 * text.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.view.View

internal class MainPageSettingsLogoutFocusListenerClosure(private val settings: MainPageSettings) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        settings.hintView!!.visibility = View.VISIBLE
        settings.hintView!!.text = " "
    }
}
