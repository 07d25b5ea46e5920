/*
 * Jackson model of one output.json entry on the update server: the apk path plus a nested ApkInfo
 * with the version code and name. Unknown fields are ignored at both levels.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of the build's output.json on the update server: the apk's path and version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApkOutput {

    private ApkInfo apkInfo;
    private String path;

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A static nested class, which Jackson can instantiate on its own; versionCode stays 0 when
     * the JSON omits it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApkInfo {

        private int versionCode;
        private String versionName;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
