/*
 * Signals refused access to the CHILI proxy. The no-argument constructor uses
 * CHILI_PROXY_ACCESS_DENIED, and the other takes any tag the caller supplies.
 */
package com.dorviza.webcenter.chili.proxy;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class ChiliProxyAccessException extends WebCenterRemoteException {

    private static final long serialVersionUID = 4935867054357279307L;

    public ChiliProxyAccessException() {
        super(ChiliErrorTags.CHILI_PROXY_ACCESS_DENIED);
    }

    public ChiliProxyAccessException(final ErrorTag parametrized) {
        super(parametrized);
    }
}
