package com.tordanor.android.core.network;

import retrofit2.Response;

/**
 * The server answered a request unsuccessfully (or without the data expected): the response is kept.
 */
public class TordanorServerException extends Exception {

    public final Response errorResponse;

    public TordanorServerException(String message, Response errorResponse) {
        super(message);
        this.errorResponse = errorResponse;
    }

    public TordanorServerException(Response errorResponse) {
        this("unsuccessful server response " + (errorResponse != null ? errorResponse.code() + " " + errorResponse.message() : ""), errorResponse);
    }
}
