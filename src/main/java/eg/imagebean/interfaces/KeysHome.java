/*
 * Remote EJB home that creates Keys records, either with only an id or with an id and a starting
 * key, and finds one record by its primary key.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.FinderException;

public interface KeysHome extends EJBHome
{
    public Keys create(Integer id) throws CreateException, RemoteException;

    /**
     * Both id and key are supplied by the caller, unlike the one-argument create above, which
     * takes no key value.
     */
    public Keys create(Integer id, Integer key) throws CreateException,
                                               RemoteException;

    public Keys findByPrimaryKey(Integer id) throws FinderException,
                                            RemoteException;
}
