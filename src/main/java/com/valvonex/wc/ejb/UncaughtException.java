package com.valvonex.wc.ejb;

/**
 * An exception a bean let through that is not safe to pass on to the caller as it is (its class
 * may be unknown to a remote client): it travels as a WebCenterRemoteException with the tag of its
 * kind, the original kept as the cause.
 */
public class UncaughtException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public UncaughtException(Exception cause) {
        super(getTag(cause), String.valueOf(cause), cause);
    }
}
