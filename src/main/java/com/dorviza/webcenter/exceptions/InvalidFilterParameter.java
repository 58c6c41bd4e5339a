package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; callers turn it into a WebCenterRemoteException with their own tag.
 */
@ApplicationException
public class InvalidFilterParameter extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidFilterParameter() {
        super();
    }
}
