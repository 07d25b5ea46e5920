/*
 * A right D-pad press on the audio, subtitle or player button hands that button and its content
 * view to configureAfterMoveToContent. Other views and keys do nothing here.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.view.KeyEvent
import android.view.View

internal class MainPageSettingsMainButtonsKeyListenerClosure(
    private val settings: MainPageSettings
) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (v === settings.audioBtn) {
                settings.configureAfterMoveToContent(settings.audioBtn!!, settings.audioList!!)
            }
            if (v === settings.subtitleBtn) {
                settings.configureAfterMoveToContent(settings.subtitleBtn!!, settings.subtitleList!!)
            }
            if (v === settings.playerBtn) {
                settings.configureAfterMoveToContent(settings.playerBtn!!, settings.playerGroup!!)
            }
        }
        // Returning false leaves the key unconsumed, so default focus navigation still runs.
        return false
    }
}
