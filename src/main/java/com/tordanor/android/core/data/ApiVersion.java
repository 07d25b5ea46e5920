/*
 * Jackson model for the version call's answer: one version string, unknown fields ignored, null
 * when absent.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of GET api/info/version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiVersion {

    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
