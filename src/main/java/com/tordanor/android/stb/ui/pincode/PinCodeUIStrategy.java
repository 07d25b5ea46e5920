package com.tordanor.android.stb.ui.pincode;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;

/**
 * How the pin code is typed: one field per digit, or one field for all (devices with a mean keyboard).
 */
public interface PinCodeUIStrategy {

    View inflatePinCodeLayout(Context context, ViewGroup parent);

    boolean onKeyUp(int keyCode, KeyEvent event);

    String getEnteredPinCode();

    void resetPinCode();

    void resetPinViewFocus();

    void onPinPassed();

    void preparePinCodeTVs(float pinCodeTextSize);

    void setLocked(boolean isLocked);

    void setPinLogicPresenter(PinCodeLogicPresenter pinCodeLogicPresenter);
}
