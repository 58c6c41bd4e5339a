package com.dorviza.webcenter.ejb.util;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performs the logic of cleaning up connected tables on a removal action.
 */
public interface Cleanable {

    /**
     * name used in logging when an exception is thrown during the cleanup process
     * 
     * @return just some string
     */
    String getLoggingName();

    /**
     * @param numItemsToCleanup how many items to clean up
     * @param bailOut can be checked repeatedly during the process; when set to true the process should halt
     * @throws WebCenterRemoteException when the cleanup fails
     */
    void cleanup(int numItemsToCleanup, AtomicBoolean bailOut) throws WebCenterRemoteException;
}
