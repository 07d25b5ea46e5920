/*
 * Lets a value supply localized display text from a Context.
 */
package com.tordanor.android.mobile.ui.library.start.view

import android.content.Context

interface EnumToString {

    fun toResString(context: Context): String

}
