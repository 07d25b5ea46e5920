/*
 * The screen side of PinCodeLogic. It shows or hides the PIN entry, clears it and shows the
 * wrong-PIN message. It also hands over the entered PIN and an application context for reading
 * user data.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaObject;

/**
 * The PIN entry of a screen.
 */
public interface PinCodeView {

    void resetPinCode();

    void resetFocus();

    void showPinCode(MediaObject mediaObject);

    void showLayout(boolean isVisible);

    void showLayoutWithIncorrectPinCodeMessage();

    @Nullable
    String getEnteredPinCode();

    @NonNull
    Context getApplicationContext();
}
