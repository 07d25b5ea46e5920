package com.tordanor.android.core;

/**
 * The login can't be sent: the login data lacks what the server needs.
 */
public class TordanorLoginException extends Exception {

    public TordanorLoginException(String message) {
        super(message);
    }
}
