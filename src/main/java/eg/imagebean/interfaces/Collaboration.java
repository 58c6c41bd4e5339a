/*
 * Remote EJB component interface for a collaboration record that links a user id and an image id
 * with created and modified timestamps. Every accessor is a remote call and can throw
 * RemoteException.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;
import java.sql.Timestamp;

import jakarta.ejb.EJBObject;

public interface Collaboration extends EJBObject
{
    /**
     * The id has a getter but no setter, so it stays as given to CollaborationHome.create.
     */
    public Integer getId() throws RemoteException;

    public void setUsersId(Integer usersId) throws RemoteException;

    public Integer getUsersId() throws RemoteException;

    public void setImageId(String imageId) throws RemoteException;

    public String getImageId() throws RemoteException;

    public void setCreatedDate(Timestamp createdDate) throws RemoteException;

    public Timestamp getCreatedDate() throws RemoteException;

    public void setModifiedDate(Timestamp modifiedDate) throws RemoteException;

    public Timestamp getModifiedDate() throws RemoteException;
}
