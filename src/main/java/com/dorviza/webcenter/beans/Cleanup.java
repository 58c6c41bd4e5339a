package com.dorviza.webcenter.beans;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Date;
import java.util.List;

public interface Cleanup {

    public final static String JNDI_NAME = "webcenter/ejb/Cleanup";

    /**
     * Start and stop both take the user name; isCleanupStartAllowed and isCleanupStopAllowed check
     * the same user for each action.
     */
    void startCleanup(String userName, int maxAgeDays);

    void stopCleanup(String userName);

    boolean isCleaningUp();

    List<Pair<Date/* time of completion */, String /*status message*/>> currentResult();

    boolean isCleanupAllowed(String userName);

    boolean isCleanupStartAllowed(String userName);

    boolean isCleanupStopAllowed(String userName);

    /**
     * The argument sets the minimal length of the new password, and the call may throw a
     * WebCenterRemoteException.
     */
    void resetCleanupPassword(int minimalLength) throws WebCenterRemoteException;

    /**
     * Check if cleanup job has already been stopped in order to do further operations
     * @return True in case the cleanup job has just stopped after the stop request has been completed
     */
    boolean isStopped();
}
