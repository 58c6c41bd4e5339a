package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A search criterion cannot be turned into an index query.
 */
public class InvalidIndexParamException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidIndexParamException(String message) {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
    }
}
