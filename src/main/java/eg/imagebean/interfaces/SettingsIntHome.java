/*
 * Remote EJB home that creates SettingsInt rows from a caller-supplied id, user id, settings id
 * and Integer value. It finds rows by key, by user, by user and setting, or all.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;
import java.util.Collection;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.FinderException;

public interface SettingsIntHome extends EJBHome
{
    public SettingsInt create(Integer id, Integer userId, Integer settingsId,
                              Integer value) throws CreateException,
                                                    RemoteException;

    public SettingsInt findByPrimaryKey(Integer id) throws FinderException,
                                                    RemoteException;

    public Collection findByUsers(Integer userId) throws FinderException,
                                                 RemoteException;

    /**
     * This finder returns a Collection rather than a single row, so the interface does not limit
     * the result to one value per user and setting.
     */
    public Collection findByUsersSettings(Integer userId, Integer settingsId)
            throws FinderException, RemoteException;

    public Collection findAll() throws RemoteException, FinderException;
}
