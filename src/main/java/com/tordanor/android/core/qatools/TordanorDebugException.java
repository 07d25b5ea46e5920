/*
 * Unchecked exception whose five constructors mirror RuntimeException's and pass their arguments
 * straight through.
 */
package com.tordanor.android.core.qatools;

public class TordanorDebugException extends RuntimeException {

    public TordanorDebugException() {
        super();
    }

    public TordanorDebugException(String message) {
        super(message);
    }

    public TordanorDebugException(String message, Throwable cause) {
        super(message, cause);
    }

    public TordanorDebugException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for both flags creates an exception with no suppressed list and no stack
     * trace, which is cheaper to construct.
     */
    public TordanorDebugException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
