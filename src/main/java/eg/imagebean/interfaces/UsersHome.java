/*
 * Remote EJB home that creates Users from just an id or from an id with all four fields. It finds
 * users by primary key, by name and address, or all.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;
import java.util.Collection;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.FinderException;

public interface UsersHome extends EJBHome
{
    public Users create(Integer id) throws CreateException, RemoteException;

    public Users create(Integer id, String name, String address, String host,
                        String description) throws CreateException,
                                                   RemoteException;

    public Users findByPrimaryKey(Integer id) throws FinderException,
                                             RemoteException;

    /**
     * This finder matches on name and address only and returns a Collection, so host and
     * description play no part and several users may come back.
     */
    public Collection findByNameAddress(String name, String address)
            throws FinderException, RemoteException;

    public Collection findAll() throws RemoteException, FinderException;
}
