package com.tordanor.android.core.media;

/**
 * A url of a played (rewound) stream is wrong; sent to the crash logger as a non fatal.
 */
public class TordanorRewindVideoException extends Exception {

    private final String url;

    public TordanorRewindVideoException(String message, String url) {
        super(message + " url: " + url);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
