package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A perspective file cannot be generated; the tag tells why.
 */
public class PerspectiveFileGeneratorException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public PerspectiveFileGeneratorException(ErrorTag tag, String message) {
        super(tag, message);
    }
}
