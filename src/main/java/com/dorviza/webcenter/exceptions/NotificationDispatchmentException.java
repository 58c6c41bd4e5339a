package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; callers turn it into a WebCenterRemoteException with their own tag.
 */
@ApplicationException
public class NotificationDispatchmentException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotificationDispatchmentException(String message) {
        super(message);
    }

    public NotificationDispatchmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
