package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Structured content cannot be processed; the tag tells why.
 */
public class StructuredContentException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public StructuredContentException(ErrorTag tag, String message) {
        super(tag, message);
    }
}
