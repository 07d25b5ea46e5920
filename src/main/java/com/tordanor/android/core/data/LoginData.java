/*
 * Builds the device part of an auth request, plus three kinds that each add their own credential:
 * a link code, a user name with a password, or a security code. The device fields are filled once
 * on a base LoginData. Each kind is then built from that base through the copy constructor and
 * gets its credential through its own setter, so the same base serves every kind.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST {devicetype}/auth: what identifies the device (and, in the nested kinds, the user's link code,
 * user name and password, or security code).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {

    /**
     * Device identity as sent to the server; each of these string fields stays null until its
     * setter is called.
     */
    private String macAddress;
    private String serialNumber;
    private String macAddressType;
    private String serialNumberType;
    private String versionSerialNumberType;
    /**
     * A primitive, so it is 0, never null, when it was not set.
     */
    private int algorithmUsed;
    private String providerId;
    private String model;
    private String authCode;

    public LoginData() {
    }

    /**
     * Copies the nine device fields one by one. A field added to this class must be added here
     * too, or every LoginDataWithCode, LoginDataWithUsrPsw and LoginDataWithSecurityCode built
     * from a base would lose it. The copy shares the source's string objects; a later setter on
     * either object changes only that object.
     */
    public LoginData(LoginData loginData) {
        this.macAddress = loginData.macAddress;
        this.serialNumber = loginData.serialNumber;
        this.macAddressType = loginData.macAddressType;
        this.serialNumberType = loginData.serialNumberType;
        this.versionSerialNumberType = loginData.versionSerialNumberType;
        this.algorithmUsed = loginData.algorithmUsed;
        this.providerId = loginData.providerId;
        this.model = loginData.model;
        this.authCode = loginData.authCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddressType() {
        return macAddressType;
    }

    public void setMacAddressType(String macAddressType) {
        this.macAddressType = macAddressType;
    }

    public String getSerialNumberType() {
        return serialNumberType;
    }

    public void setSerialNumberType(String serialNumberType) {
        this.serialNumberType = serialNumberType;
    }

    public String getVersionSerialNumberType() {
        return versionSerialNumberType;
    }

    public void setVersionSerialNumberType(String versionSerialNumberType) {
        this.versionSerialNumberType = versionSerialNumberType;
    }

    public int getAlgorithmUsed() {
        return algorithmUsed;
    }

    public void setAlgorithmUsed(int algorithmUsed) {
        this.algorithmUsed = algorithmUsed;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Login with the link code the provider gave.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithCode extends LoginData {

        private String linkCode;

        /**
         * There is no no-argument constructor, so this can only be made from a filled LoginData;
         * the link code stays null until setLinkCode is called.
         */
        public LoginDataWithCode(LoginData loginData) {
            super(loginData);
        }

        public String getLinkCode() {
            return linkCode;
        }

        public void setLinkCode(String linkCode) {
            this.linkCode = linkCode;
        }
    }

    /**
     * Login with user name and password.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithUsrPsw extends LoginData {

        private String userName;
        private String password;

        /**
         * Copies the device fields from the base; the user name and password start null and are
         * set afterwards.
         */
        public LoginDataWithUsrPsw(LoginData loginData) {
            super(loginData);
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Login with the security code.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithSecurityCode extends LoginData {

        private String securityCode;

        /**
         * Same pattern as the other kinds: the device fields come from the base, then the security
         * code comes through its setter.
         */
        public LoginDataWithSecurityCode(LoginData loginData) {
            super(loginData);
        }

        public String getSecurityCode() {
            return securityCode;
        }

        public void setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
        }
    }
}
