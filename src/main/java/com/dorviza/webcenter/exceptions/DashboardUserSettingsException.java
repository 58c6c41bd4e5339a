package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; callers turn it into a WebCenterRemoteException with their own tag.
 */
@ApplicationException
public class DashboardUserSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    public DashboardUserSettingsException(String message) {
        super(message);
    }
}
