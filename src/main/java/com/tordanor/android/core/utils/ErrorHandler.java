/*
 * Turns failed requests into a start of the app's error activity, but for login failures it first
 * tries to follow a server redirect. The public entry points parse the Retrofit response into a
 * BaseResponseData with getErrorData. The login variants then pass it to redirectIfNeeded, which
 * can switch RequestEngine to another server and have LogInUtil log in again. Otherwise showError
 * picks an error code and message from the response or the throwable. Every error screen is opened
 * by startErrorActivity, which logs, packs the message, the code and any failed credentials into
 * extras, clears the task and finishes the calling activity.
 */
package com.tordanor.android.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.ErrorsPayLoadType;
import com.tordanor.android.core.data.InternalErrorsPayLoadType;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.qatools.QAUtils;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Routes the failures to the error (guest) activity of the device's UI, following the server's redirects.
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    /**
     * Extra keys the error activity reads back, so they must match what it expects; the three
     * credential keys and the security code key are filled only when LoginData is given, and the
     * provider id key is filled in two cases.
     */
    private static final String INTENT_ERROR_MESSAGE = "error_message";
    private static final String INTENT_WRONG_RESPONSE_CODE = "wrong_response_code";
    private static final String INTENT_PARAM_WRONG_CODE = "INTENT_PARAM_WRONG_CODE";
    private static final String INTENT_PARAM_WRONG_USR = "INTENT_PARAM_WRONG_USR";
    private static final String INTENT_PARAM_WRONG_PSW = "INTENT_PARAM_WRONG_PSW";
    private static final String INTENT_PARAM_PROVIDER_ID = "INTENT_PARAM_PROVIDER_ID";
    private static final String INTENT_PARAM_SECURITY_CODE = "INTENT_PARAM_SECURITY_CODE";

    /**
     * True when the server answered with an error inside a response (status ERROR), or did not answer at all.
     */
    public static boolean internalErrorCheck(@Nullable BaseResponseData responseData) {
        return responseData == null
                || BaseResponseData.ResponseStatus.ERROR.getStatusValue().equals(responseData.getStatus());
    }

    /**
     * A code of EC13 or EC15 means the server wants a security code; a null code gives false
     * because the equals is called on the enum's code.
     */
    public static boolean isSecurityCodeNeeded(@Nullable String ecCode) {
        return BaseResponseData.ErrorCode.EC13.getCode().equals(ecCode) || BaseResponseData.ErrorCode.EC15.getCode().equals(ecCode);
    }

    /**
     * Only an error code is passed, with no message, so the error activity must render this case
     * from the code alone.
     */
    public static void showNoPidError(AppTordanor appTordanor, Context context) {
        startErrorActivity(appTordanor, context, null, BaseResponseData.ErrorCode.ERROR_NO_PID.getCode(), null);
    }

    /**
     * Because no LoginData is passed, startErrorActivity takes its ERROR_PID_IS_WRONG branch and
     * adds the provider id saved in preferences, so the screen can show the rejected identifier.
     */
    public static void showWrongPidError(AppTordanor appTordanor, Context context) {
        startErrorActivity(appTordanor, context, null, BaseResponseData.ErrorCode.ERROR_PID_IS_WRONG.getCode(), null);
    }

    /**
     * The message falls back to the generic "something went wrong" string resource; the error code
     * stays null.
     */
    public static void showSimpleError(AppTordanor appTordanor, Context context) {
        showSimpleError(appTordanor, context, context.getString(R.string.error_text_something_went_wrong));
    }

    public static void showSimpleError(AppTordanor appTordanor, Context context, String message) {
        startErrorActivity(appTordanor, context, message, null, null);
    }

    /**
     * With no response, showError takes its throwable branch, so an IOException is shown as "no
     * network" and anything else by its own message.
     */
    public static void showThrowableError(AppTordanor appTordanor, Context context, @Nullable Throwable throwable) {
        showNetworkError(appTordanor, context, throwable, null);
    }

    /**
     * The error body is parsed here, once, and handed on, because an OkHttp error body can be read
     * only a single time.
     */
    public static void showNetworkError(AppTordanor appTordanor, Context context, @Nullable Throwable throwable, @Nullable Response response) {
        showError(appTordanor, context, throwable, response, getErrorData(appTordanor, response), null);
    }

    /**
     * A failed login with the device's serial and MAC: a redirect of the server is followed by the same login there.
     */
    public static void showErrorWithLogin(AppTordanor appTordanor, Context context, @Nullable Throwable throwable, @Nullable Response response) {
        // Parsed before the redirect check so the same object serves both the redirect decision
        // and, if no redirect happens, the error screen.
        BaseResponseData errorData = getErrorData(appTordanor, response);
        if (redirectIfNeeded(appTordanor, errorData)) {
            // After a successful switch of server, the failure is not shown; the serial/MAC login
            // is simply run again against the new server.
            new LogInUtil(appTordanor, context).logIn();
        } else {
            showError(appTordanor, context, throwable, response, errorData, null);
        }
    }

    /**
     * A failed login with entered credentials: a redirect of the server is followed by logging in there again with
     * the saved ones, other failures show the error screen with the credentials that failed.
     */
    public static void showErrorWithRelogin(AppTordanor appTordanor, Context context, @Nullable Throwable throwable,
                                            @Nullable Response response, @Nullable LoginData loginData, boolean relogin) {
        BaseResponseData errorData = getErrorData(appTordanor, response);
        // With relogin false the && skips redirectIfNeeded entirely, so no server switch is tried
        // and the error screen opens with the entered credentials.
        if (relogin && redirectIfNeeded(appTordanor, errorData)) {
            new LogInUtil(appTordanor, context).loginEc13();
        } else {
            showError(appTordanor, context, throwable, response, errorData, loginData);
        }
    }

    private static boolean redirectIfNeeded(AppTordanor appTordanor, @Nullable BaseResponseData errorData) {
        if (errorData == null || !(errorData.getPayload() instanceof InternalErrorsPayLoadType)) {
            return false;
        }
        InternalErrorsPayLoadType.RedirectPayload redirectPayload = ((InternalErrorsPayLoadType) errorData.getPayload()).getRedirectPayload();
        String redirectUrl = redirectPayload != null ? redirectPayload.getRedirectUrl() : null;
        if (redirectUrl == null || redirectUrl.isEmpty()) {
            return false;
        }
        RequestEngine requestEngine = RequestEngine.getInstance(appTordanor);
        String currentUrl = requestEngine.getHttpUrl().toString();
        if (currentUrl.equalsIgnoreCase(redirectUrl) || currentUrl.equalsIgnoreCase(redirectUrl + "/")) {
            return false;
        }
        Log.d(TAG, "redirect to " + redirectUrl);
        QAUtils.CrashLoggerUtils.log("ErrorHandler: redirect to " + redirectUrl);
        return requestEngine.redirect(appTordanor, redirectUrl);
    }

    /**
     * The error wrapper of the response: its body when the call went through with an error status, else its error body.
     */
    @Nullable
    private static BaseResponseData getErrorData(AppTordanor appTordanor, @Nullable Response response) {
        // A response whose body is already a BaseResponseData (HTTP success with an error status
        // inside) is used as is; otherwise the error body text is mapped to
        // BaseResponseData<ErrorsPayLoadType>. A missing, empty or unparsable error body gives
        // null, which makes showError fall back to the HTTP status.
        if (response == null) {
            return null;
        }
        Object body = response.body();
        if (body instanceof BaseResponseData) {
            return (BaseResponseData) body;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return null;
        }
        try {
            // string() consumes the body, so the result must be kept and passed on rather than
            // re-read from the response.
            String errorString = errorBody.string();
            if (errorString.isEmpty()) {
                return null;
            }
            return RequestEngine.getInstance(appTordanor).mapToObject(errorString, new TypeReference<BaseResponseData<ErrorsPayLoadType>>() {
            });
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "error body is not a server error " + e);
            return null;
        }
    }

    /**
     * A response, when present, wins over the throwable. Its server error code and message are
     * used when the code is non-empty; otherwise the HTTP status becomes the code, for example 503
     * gives "503" with the reason phrase as message. With no response and no throwable, both code
     * and message stay null.
     */
    private static void showError(AppTordanor appTordanor, Context context, @Nullable Throwable throwable,
                                  @Nullable Response response, @Nullable BaseResponseData errorData, @Nullable LoginData loginData) {
        String ecCode = null;
        String message = null;
        if (response != null) {
            if (errorData != null && errorData.getErrorCode() != null && !errorData.getErrorCode().isEmpty()) {
                ecCode = errorData.getErrorCode();
                message = errorData.getMessage();
            } else {
                ecCode = String.valueOf(response.code());
                message = response.message();
            }
            // A lock countdown from the server is appended on a new line, or used alone when there
            // is no message, for example "Wrong password" followed by the formatted remains-lock
            // string.
            if (errorData != null && errorData.getPayload() instanceof InternalErrorsPayLoadType) {
                String remainsLockSeconds = ((InternalErrorsPayLoadType) errorData.getPayload()).getRemainsLockSeconds();
                if (remainsLockSeconds != null && !remainsLockSeconds.isEmpty()) {
                    String lockMessage = context.getString(R.string.error_text_remains_lock_seconds, remainsLockSeconds);
                    message = message == null || message.isEmpty() ? lockMessage : message + "\n" + lockMessage;
                }
            }
        } else if (throwable != null) {
            // Only failures without any response are reported as non-fatal crashes; server errors
            // are just logged in startErrorActivity.
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(throwable);
            // An IOException without a response means the request never reached the server, so it
            // is mapped to the no-network code and text; other throwables keep their raw message
            // and a null code.
            if (throwable instanceof IOException) {
                ecCode = BaseResponseData.ErrorCode.ERROR_NO_NETWORK.getCode();
                message = context.getString(R.string.error_text_no_network_connection);
            } else {
                message = throwable.getMessage();
            }
        }
        startErrorActivity(appTordanor, context, message, ecCode, loginData);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK makes the error activity the only one in the task,
     * which also lets a non-Activity context start it. Only one credential branch applies, chosen
     * by the LoginData subtype; a plain LoginData adds just the provider id.
     */
    private static void startErrorActivity(@NonNull AppTordanor appTordanor, @NonNull Context context, @Nullable String message,
                                           @Nullable String ecCode, @Nullable LoginData loginData) {
        Log.d(TAG, "error " + ecCode + " " + message);
        QAUtils.CrashLoggerUtils.log("ErrorHandler: error " + ecCode + " " + message);

        Intent intent = new Intent(context, appTordanor.getErrorActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(INTENT_ERROR_MESSAGE, message);
        intent.putExtra(INTENT_WRONG_RESPONSE_CODE, ecCode);
        if (loginData != null) {
            intent.putExtra(INTENT_PARAM_PROVIDER_ID, loginData.getProviderId());
            if (loginData instanceof LoginData.LoginDataWithCode) {
                intent.putExtra(INTENT_PARAM_WRONG_CODE, ((LoginData.LoginDataWithCode) loginData).getLinkCode());
            } else if (loginData instanceof LoginData.LoginDataWithUsrPsw) {
                intent.putExtra(INTENT_PARAM_WRONG_USR, ((LoginData.LoginDataWithUsrPsw) loginData).getUserName());
                intent.putExtra(INTENT_PARAM_WRONG_PSW, ((LoginData.LoginDataWithUsrPsw) loginData).getPassword());
            } else if (loginData instanceof LoginData.LoginDataWithSecurityCode) {
                intent.putExtra(INTENT_PARAM_SECURITY_CODE, ((LoginData.LoginDataWithSecurityCode) loginData).getSecurityCode());
            }
        } else if (BaseResponseData.ErrorCode.ERROR_PID_IS_WRONG.getCode().equals(ecCode)) {
            intent.putExtra(INTENT_PARAM_PROVIDER_ID, UtilsCore.getPrefsProviderIdentifier(context));
        }
        context.startActivity(intent);
        // Finishing the caller after the start keeps it from reappearing behind the error screen
        // when it is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
