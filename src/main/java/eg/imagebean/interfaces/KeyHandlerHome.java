/*
 * Remote EJB home for KeyHandler that gives its environment and global JNDI names and a
 * no-argument create.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;

public interface KeyHandlerHome extends EJBHome
{
    static final String COMP_NAME = "java:comp/env/ejb/eg/imagebean/KeyHandlerBean";
    static final String JNDI_NAME = "ejb/eg/imagebean/KeyHandlerBean";

    public KeyHandler create() throws CreateException, RemoteException;
}
