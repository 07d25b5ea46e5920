/*
 * Callback for code that must react once the keyboard is hidden.
 */
package com.tordanor.android.core;

public interface HideKeyboardListener {

    void onKeyboardHide();
}
