/*
 * Remote component interface for a String-valued setting tied to a users id and a settings id
 * under a read-only Integer id. SettingsInt has the same shape with an Integer value.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.EJBObject;

public interface SettingsChar extends EJBObject
{
    public Integer getId() throws RemoteException;

    public void setUsersId(Integer users_id) throws RemoteException;

    public Integer getUsersId() throws RemoteException;

    public void setSettingsId(Integer settings_id) throws RemoteException;

    public Integer getSettingsId() throws RemoteException;

    public void setValue(String value) throws RemoteException;

    public String getValue() throws RemoteException;
}
