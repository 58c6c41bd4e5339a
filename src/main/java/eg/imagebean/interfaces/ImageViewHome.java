/*
 * Remote EJB home that creates ImageView records from a caller-supplied id, user id, image id and
 * value. It finds records by primary key, by user, by image, by user and image, or all.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;
import java.util.Collection;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.FinderException;

public interface ImageViewHome extends EJBHome
{
    public ImageView create(Integer id, Integer userId, String imageId,
                            String value) throws CreateException, RemoteException;

    public ImageView findByPrimaryKey(Integer id) throws FinderException,
                                                 RemoteException;

    /**
     * The finders that return a raw Collection leave the cast of each element to ImageView to the
     * caller.
     */
    public Collection findByUsers(Integer userId) throws FinderException,
                                                 RemoteException;

    public Collection findByUsersImage(Integer userId, String imageId)
            throws FinderException, RemoteException;

    public Collection findByImage(String imageId) throws FinderException,
                                                RemoteException;

    public Collection findAll() throws RemoteException, FinderException;
}
