package com.tordanor.android.mobile.ui;

/**
 * Colour theme of the phone UI, chosen in the drawer (BlackTheme / WhiteTheme styles).
 */
public enum AppTheme {
    BLACK,
    WHITE
}
