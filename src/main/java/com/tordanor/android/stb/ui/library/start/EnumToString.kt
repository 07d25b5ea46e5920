/*
 * Lets a filter value supply its display label from a Context.
 */
package com.tordanor.android.stb.ui.library.start

import android.content.Context

interface EnumToString {
    fun toResString(context: Context): String
}
