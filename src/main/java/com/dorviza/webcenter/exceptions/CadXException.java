package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; callers turn it into a WebCenterRemoteException with their own tag.
 */
@ApplicationException
public class CadXException extends Exception {

    private static final long serialVersionUID = 1L;

    public CadXException(String message) {
        super(message);
    }

    public CadXException(String message, Throwable cause) {
        super(message, cause);
    }
}
