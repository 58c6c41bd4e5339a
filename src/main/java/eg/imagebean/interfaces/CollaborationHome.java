/*
 * Remote EJB home interface that creates Collaboration records and looks them up by primary key,
 * by user, by image, by user and image together, or all at once.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collection;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.FinderException;

public interface CollaborationHome extends EJBHome
{
    /**
     * The caller supplies the id and both timestamps, so nothing in this signature generates a key
     * or stamps the current time.
     */
    public Collaboration create(Integer id, Integer usersId, String imageId,
                                Timestamp createdDate, Timestamp modifiedDate)
            throws CreateException, RemoteException;

    public Collaboration findByPrimaryKey(Integer id) throws FinderException,
                                                     RemoteException;

    /**
     * The multi-row finders return a raw Collection, so callers must cast each element to
     * Collaboration.
     */
    public Collection findByUsers(Integer usersId) throws FinderException,
                                                   RemoteException;

    public Collection findByUsersImage(Integer usersId, String imageId)
            throws FinderException, RemoteException;

    public Collection findByImage(String imageId) throws FinderException,
                                                  RemoteException;

    public Collection findAll() throws RemoteException, FinderException;
}
