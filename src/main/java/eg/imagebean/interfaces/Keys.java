/*
 * Remote component interface for a record holding an Integer key under a read-only Integer id.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.EJBObject;

public interface Keys extends EJBObject
{
    public Integer getId() throws RemoteException;

    public void setKey(Integer key) throws RemoteException;

    public Integer getKey() throws RemoteException;
}
