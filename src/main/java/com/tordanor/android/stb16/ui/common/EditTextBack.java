/*
 * Edit field that offers the Back key to an optional listener before the input method sees it, so
 * a screen can react to Back while the keyboard is open.
 */
package com.tordanor.android.stb16.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An edit field that tells its listener about the Back key pressed while it has the keyboard.
 */
public class EditTextBack extends AppCompatEditText {

    public interface OnBackPressed {
        /**
         * @return true when the Back press was handled
         */
        boolean onBackPressed();
    }

    @Nullable
    private OnBackPressed onBackPressed;

    public EditTextBack(Context context) {
        super(context);
    }

    public EditTextBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressed(@Nullable OnBackPressed onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is offered, and only when a listener is set. The press, and any
        // Back the listener declines, go to the default handling, which lets the input method
        // close the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressed != null) {
            if (onBackPressed.onBackPressed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
