/*
 * On each media object chosen, decides whether the PIN view must be shown. It checks the entered
 * PIN against the subscriber PIN in the stored user data. A right PIN starts a session through
 * PinCodeUtils, hides the view, and unlocks and notifies every registered PinCodeClient. A wrong
 * PIN clears the entry and shows the error message. The lock state comes only from the item's
 * locked flag and the session time, so one right PIN unlocks every protected item until the
 * session ends.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the PIN before a locked media object is shown; the PIN is the subscriber PIN of the account.
 */
public class PinCodeLogic implements PinCodeLogicPresenter {

    private final PinCodeView pinCodeView;
    /**
     * Duplicates are ignored by addPinCodeClient.
     */
    private final List<PinCodeClient> pinCodeClients = new ArrayList<>();
    @Nullable
    private MediaObject currentMediaObject;

    public PinCodeLogic(@NonNull PinCodeView pinCodeView) {
        this.pinCodeView = pinCodeView;
    }

    @Override
    public void addPinCodeClient(PinCodeClient pinCodeClient) {
        if (!pinCodeClients.contains(pinCodeClient)) {
            pinCodeClients.add(pinCodeClient);
        }
    }

    @Override
    public void chooseNewMediaObject(@Nullable MediaObject mediaObject) {
        // Stored even when null. A null object then returns without touching the view or the
        // clients.
        currentMediaObject = mediaObject;
        if (mediaObject == null) {
            return;
        }
        boolean isLockedNow = !isMediaObjectUnlockedNow(mediaObject);
        if (isLockedNow) {
            pinCodeView.showPinCode(mediaObject);
        } else {
            pinCodeView.showLayout(false);
        }
        // Iterates a copy, so a client may register further clients inside setLocked without
        // breaking the loop.
        for (PinCodeClient pinCodeClient : new ArrayList<>(pinCodeClients)) {
            pinCodeClient.setLocked(isLockedNow);
        }
    }

    @Override
    public boolean isMediaObjectUnlockedNow(@Nullable MediaObject mediaObject) {
        return !PinCodeUtils.pinCodeSessionTimeCheck(mediaObject);
    }

    @Nullable
    @Override
    public MediaObject getCurrentMediaObject() {
        return currentMediaObject;
    }

    @Override
    public void pinCodeEntered() {
        String enteredPinCode = pinCodeView.getEnteredPinCode();
        UserData userData = UtilsCore.getUserData(pinCodeView.getApplicationContext());
        String subscriberPin = userData != null ? userData.getSubscriberPin() : null;
        // A missing entry, missing user data or a missing subscriber PIN all count as a wrong PIN.
        if (enteredPinCode != null && subscriberPin != null && subscriberPin.equals(enteredPinCode)) {
            // Saved before clients are told, so isMediaObjectUnlockedNow already returns true
            // inside their callbacks.
            PinCodeUtils.saveLastSuccessTime();
            pinCodeView.resetFocus();
            pinCodeView.showLayout(false);
            for (PinCodeClient pinCodeClient : new ArrayList<>(pinCodeClients)) {
                pinCodeClient.setLocked(false);
                pinCodeClient.onPinPassed();
            }
        } else {
            pinCodeView.resetPinCode();
            pinCodeView.showLayoutWithIncorrectPinCodeMessage();
        }
    }
}
