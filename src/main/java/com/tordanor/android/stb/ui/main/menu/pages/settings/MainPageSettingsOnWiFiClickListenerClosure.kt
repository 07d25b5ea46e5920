/*
 * Opens a system settings screen on click, taking the intent action from
 * UtilsCore.getSettingsIntentAction with the application context.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import android.content.Intent
import android.view.View

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.utils.UtilsCore

internal class MainPageSettingsOnWiFiClickListenerClosure(private val settings: MainPageSettings) : View.OnClickListener {

    override fun onClick(view: View?) {
        val applicationContext = settings.context.applicationContext
        // The cast throws a ClassCastException if the application context is not an AppTordanor.
        val intent = Intent(UtilsCore.getSettingsIntentAction((applicationContext as AppTordanor)))
        settings.context.startActivity(intent)
    }
}
