/*
 * Declares one remote call that returns an int key for an int argument.
 */
package com.dorviza.viewserver.ejb.interfaces;

import java.rmi.RemoteException;

public interface KeyHandlerTM {
    int getKey(int plusCode) throws RemoteException;
}
