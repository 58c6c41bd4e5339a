package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A task cannot be saved, started or completed; the tag tells why.
 */
public class ProjectWcTaskException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public ProjectWcTaskException(ErrorTag tag) {
        super(tag);
    }

    public ProjectWcTaskException(ErrorTag tag, String message) {
        super(tag, message);
    }
}
