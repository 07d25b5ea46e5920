/*
 * Sends an asynchronous login request and delivers the outcome to a callback. The MAC address and
 * serial number are checked first. The Retrofit call is then enqueued, with the client type chosen
 * by the D-pad flag. On HTTP 200 with no internal error and with user data present, the user data
 * goes to the request engine first and then to the caller. Non-200 codes, internal errors, missing
 * user data and transport failures each reach onLogin.failure, with either a throwable or the
 * response.
 */
package com.tordanor.android.core.network;

import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordanor.android.core.TordanorLoginException;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.UserData;
import com.tordanor.android.core.utils.ErrorHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginReq {

    public static void login(boolean isDpad, LoginData loginData, Api api, ObjectMapper objectMapper, RequestEngine requestEngine, final RetrofitMigrationCallback<UserData> onLogin) throws TordanorLoginException {
        String macAddress = loginData.getMacAddress();
        String serialNumber = loginData.getSerialNumber();

        // Precondition: both identifiers must be non-null. The check throws synchronously before
        // any request is built, so in that case the callback is never called.
        if (macAddress == null || serialNumber == null) {
            throw new TordanorLoginException("macAddress == null || serialNumber == null");
        }

        // The first argument is "stb" when isDpad is true and "android" otherwise.
        Call<LoginResponseData> call = api.login(isDpad ? "stb" : "android", loginData);

        Log.d("LoginReq", "asyncRequest  request body = " + call.request() + call.request().headers());
        call.enqueue(new Callback<LoginResponseData>() {

            @Override
            public void onResponse(Call<LoginResponseData> call, Response<LoginResponseData> response) {
                Log.d("LoginReq", "asyncRequest onResp request body = " + response.code() + call.request() + call.request().headers() + " " + response.body());
                Log.d("LoginReq", " response" + response);
                Log.d("LoginReq", " response.raw() == " + response.raw() + response.message() + response.headers());
                if (response.code() == 200) {
                    LoginResponseData loginResponseData = response.body();
                    // When internalErrorCheck reports an error, failure receives the response and
                    // a null throwable.
                    if (!ErrorHandler.internalErrorCheck(loginResponseData)) {
                        Log.d("LoginReq", " loginResponseData.getPayload() == " + loginResponseData.getPayload());
                        UserData userData = loginResponseData.getPayload().getUserData();
                        if (userData != null) {
                            Log.d("LoginReq", " userData == " + userData);
                            // The engine is notified before the caller's success callback, so its
                            // state is already updated when the caller reacts.
                            requestEngine.onLoginSuccessResponse(userData);
                            onLogin.success(userData, response);
                        } else {
                            Log.d("LoginReq", " payloadData == null");
                            // A 200 response without user data is turned into a
                            // TordanorServerException with an empty message wrapping the response;
                            // the second argument is null.
                            onLogin.failure(new TordanorServerException("", response), null);
                        }
                    } else {
                        onLogin.failure(null, response);
                    }
                } else {
                    // Any other status, for example 401 or 500, passes the raw response with a
                    // null throwable.
                    onLogin.failure(null, response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponseData> call, @Nullable Throwable t) {
                Log.d("LoginReq", "asyncRequest onFail request body = " + call.request() + call.request().headers());
                Log.d("LoginReq", " onFailure" + ((t != null) ? t.getMessage() : " throwable is null "));
                // Transport-level failure passes the throwable, which may be null, with no
                // response.
                onLogin.failure(t, null);
            }
        });
    }
}
