package com.dorviza.wcrsdk.core;

import jakarta.ejb.ApplicationException;

/**
 * An error an SDK call reports to its client: the HTTP status code, the SDK error code, the
 * message and optional details. It reaches the client as thrown, not wrapped by the container.
 */
@ApplicationException(rollback = true)
public class SDKException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String errorCode;
    private final String details;

    public SDKException(int statusCode, String errorCode, String message) {
        this(statusCode, errorCode, message, null);
    }

    private SDKException(int statusCode, String errorCode, String message, String details) {
        super(details == null ? message : message + ": " + details);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.details = details;
    }

    /**
     * A copy of this error that also carries the given details.
     */
    public SDKException withDetails(String details) {
        return new SDKException(statusCode, errorCode, getBaseMessage(), details);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDetails() {
        return details;
    }

    private String getBaseMessage() {
        String message = getMessage();
        return details == null ? message : message.substring(0, message.length() - details.length() - 2);
    }
}
