package com.valvonex.wc.ejb;

/**
 * A remote call got a missing or invalid parameter.
 */
public class InvalidRemoteParameterException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidRemoteParameterException(String message) {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
    }

    @Deprecated
    public InvalidRemoteParameterException(String id, String message) {
        super(id, message);
    }
}
