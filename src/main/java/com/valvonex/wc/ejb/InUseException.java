package com.valvonex.wc.ejb;

/**
 * The object cannot be changed or removed while other objects use it; the tag names the use.
 */
public class InUseException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InUseException(ErrorTag tag, String message) {
        super(tag, message);
    }

    @Deprecated
    public InUseException(String id, String message) {
        super(id, message);
    }
}
