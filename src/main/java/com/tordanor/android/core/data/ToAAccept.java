package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST api/account/toa: the terms of acceptance message the user accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToAAccept {

    private long messageId;

    public ToAAccept() {
    }

    public ToAAccept(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
