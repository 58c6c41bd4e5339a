/*
 * Remote component interface for a user record made of name, address, host and description under a
 * read-only Integer id. These match the four strings that Image.GetUserId and the identity-based
 * settings calls take.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.EJBObject;

public interface Users extends EJBObject
{
    public Integer getId() throws RemoteException;

    public void setName(String name) throws RemoteException;

    public String getName() throws RemoteException;

    public void setAddress(String address) throws RemoteException;

    public String getAddress() throws RemoteException;

    public void setHost(String host) throws RemoteException;

    public String getHost() throws RemoteException;

    public void setDescription(String description) throws RemoteException;

    public String getDescription() throws RemoteException;
}
