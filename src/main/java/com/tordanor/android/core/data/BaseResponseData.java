/*
 * Generic envelope for a server response, read by Jackson with unknown fields ignored: a status
 * string, an error code string, a message and a payload whose type the caller chooses.
 * getErrorCodeEnum turns the raw error code into the ErrorCode enum, and ResponseStatus lists the
 * status strings OK and ERROR.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponseData<PayLoadType> {

    private String status;
    private String errorCode;
    private String message;
    private PayLoadType payload;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PayLoadType getPayload() {
        return payload;
    }

    public void setPayload(PayLoadType payload) {
        this.payload = payload;
    }


    /**
     * Linear search over every constant, comparing its code string with the raw errorCode. A null
     * errorCode matches nothing and gives UNKNOWN, and so does an unlisted code such as EC99.
     */
    public ErrorCode getErrorCodeEnum() {
        for (ErrorCode value : ErrorCode.values()) {
            if (value.getCode().equals(errorCode)) {
                return value;
            }
        }
        return ErrorCode.UNKNOWN;
    }

    public enum ErrorCode {
        EC01("EC01"),
        EC02("EC02"),
        EC03("EC03"),
        EC04("EC04"),
        EC05("EC05"),
        EC06("EC06"),
        EC07("EC07"),
        EC10("EC10"),
        EC11("EC11"),
        EC12("EC12"),
        EC13("EC13"),
        EC14("EC14"),
        EC15("EC15"),
        EC16("EC16"),
        EC21("EC21"),
        EC50("EC50"),
        EC55("EC55"),
        EC200("EC200"),
        EC300("EC300"),
        ERROR_NO_PID("NO PID"),
        ERROR_PID_IS_WRONG("PID_IS_WRONG"),
        ERROR_NO_NETWORK("CONNECTION_ERROR"),
        /**
         * Returned by getErrorCodeEnum when no constant's code equals the raw value.
         */
        UNKNOWN("");

        String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum ResponseStatus {
        OK("OK"),
        ERROR("ERROR");

        private String statusValue;

        ResponseStatus(String value) {
            this.statusValue = value;
        }

        public String getStatusValue() {
            return statusValue;
        }
    }
}
