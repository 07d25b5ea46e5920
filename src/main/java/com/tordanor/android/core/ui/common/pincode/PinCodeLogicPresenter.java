package com.tordanor.android.core.ui.common.pincode;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaObject;

public interface PinCodeLogicPresenter {

    void addPinCodeClient(PinCodeClient pinCodeClient);

    /**
     * The media object the user goes to watch: asks for the PIN if it is locked now.
     */
    void chooseNewMediaObject(@Nullable MediaObject mediaObject);

    boolean isMediaObjectUnlockedNow(@Nullable MediaObject mediaObject);

    @Nullable
    MediaObject getCurrentMediaObject();

    /**
     * The user entered the PIN in the view.
     */
    void pinCodeEntered();
}
