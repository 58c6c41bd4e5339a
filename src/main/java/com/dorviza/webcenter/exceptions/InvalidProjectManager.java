package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The project manager is no group or user with project manager rights.
 */
public class InvalidProjectManager extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidProjectManager() {
        super(ProjectErrorTags.INVALID_PROJECT_MANAGER);
    }
}
