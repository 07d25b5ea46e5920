/*
 * An AppCompatEditText that offers each key to an optional KeyPreImeListener before the input
 * method sees it. If the listener returns true, the key is consumed. If there is no listener, or
 * it returns false, the usual EditText handling runs.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that lets a listener handle the keys before the input method (soft keyboard) gets them.
 */
public class EditTextWithKeyImeListener extends AppCompatEditText {

    /**
     * Return true to consume the key, so that the EditText's own pre-IME handling is skipped.
     */
    public interface KeyPreImeListener {
        boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    @Nullable
    private KeyPreImeListener keyPreImeListener;

    public EditTextWithKeyImeListener(Context context) {
        super(context);
    }

    public EditTextWithKeyImeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithKeyImeListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyPreImeListener(@Nullable KeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null && keyPreImeListener.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
