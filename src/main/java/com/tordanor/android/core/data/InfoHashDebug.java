package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of GET api/info/hash/ (debug): the hash of the session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoHashDebug {

    private String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
