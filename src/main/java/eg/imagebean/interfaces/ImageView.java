/*
 * Remote component interface for a saved view record that ties a user id and an image id to a
 * String value under a read-only Integer id.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.EJBObject;

public interface ImageView extends EJBObject
{
    public Integer getId() throws RemoteException;

    public void setUsersId(Integer users_id) throws RemoteException;

    public Integer getUsersId() throws RemoteException;

    public void setImageId(String image_id) throws RemoteException;

    public String getImageId() throws RemoteException;

    public void setValue(String value) throws RemoteException;

    public String getValue() throws RemoteException;
}
