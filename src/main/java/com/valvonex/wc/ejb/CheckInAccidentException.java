package com.valvonex.wc.ejb;

/**
 * A check-in failed after the new document version was stored; keeps the tag of the failure and
 * names the version.
 */
public class CheckInAccidentException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public CheckInAccidentException(WebCenterRemoteException cause, String docVersionID) {
        super(cause.getTag(), "Check-in of document version " + docVersionID + " failed: " + cause.getMessage(), cause);
    }
}
