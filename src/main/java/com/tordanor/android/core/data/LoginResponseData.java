/*
 * Binds a login response whose payload is a LoginPayLoadType, and makes toString print the payload
 * and error code.
 */
package com.tordanor.android.core.data;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseData extends BaseResponseData<LoginPayLoadType> {

    @Override
    public String toString() {
        // Each toString call also writes this text to the debug log.
        LoginPayLoadType payLoadType = getPayload();
        String errorCode = getErrorCode();
        Log.d("Res", " payLoadType " + payLoadType + " errorCode " + errorCode);
        return " payLoadType " + payLoadType + " errorCode " + errorCode;
    }
}
