/*
 * Remote component interface with one call that returns an int key for a given int key type.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.EJBObject;

public interface KeyHandler extends EJBObject
{
    public int getKey(int keyType) throws RemoteException;
}
