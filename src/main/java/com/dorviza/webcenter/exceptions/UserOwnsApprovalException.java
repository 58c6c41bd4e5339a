package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; tells which dependency keeps the object from being removed.
 */
@ApplicationException
public class UserOwnsApprovalException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String _extendedMsg;

    public UserOwnsApprovalException(String extendedMsg) {
        super(extendedMsg);
        _extendedMsg = extendedMsg;
    }

    public String getExtendedMsg() {
        return _extendedMsg;
    }
}
