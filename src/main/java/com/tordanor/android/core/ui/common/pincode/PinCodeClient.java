package com.tordanor.android.core.ui.common.pincode;

/**
 * Something a locked (PIN protected) media object is shown in: it is told when the media gets locked or unlocked.
 */
public interface PinCodeClient {

    void setLocked(boolean isLocked);

    void setPinLogicPresenter(PinCodeLogicPresenter pinCodeLogicPresenter);

    void onPinPassed();
}
