/*
 * Marks an invalid parameter as a WebCenterRemoteException. The no-argument and message-only
 * constructors always use GeneralErrorTags.INVALIDPARAMETER_TAG, while the other two pass the
 * caller's ErrorTag through unchanged.
 */
package com.dorviza.webcenter.src.util;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class InvalidParameterException extends WebCenterRemoteException {

    private static final long serialVersionUID = -4897426258413140796L;

    public InvalidParameterException() {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG);
    }

    public InvalidParameterException(String message) {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
    }

    public InvalidParameterException(ErrorTag errortag) {
        super(errortag);
    }

    public InvalidParameterException(ErrorTag errortag, String message) {
        super(errortag, message);
    }

}
