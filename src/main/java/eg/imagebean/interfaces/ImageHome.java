/*
 * Remote EJB home for the image bean, giving its two JNDI names and a no-argument create.
 */
package eg.imagebean.interfaces;

import java.rmi.RemoteException;

import jakarta.ejb.CreateException;
import jakarta.ejb.EJBHome;

public interface ImageHome extends EJBHome
{
    /**
     * COMP_NAME is the java:comp/env form used for lookups inside a component's environment, and
     * JNDI_NAME is the same path without that prefix.
     */
    static final String COMP_NAME = "java:comp/env/ejb/eg/imagebean/ImageBean";
    static final String JNDI_NAME = "ejb/eg/imagebean/ImageBean";

    public Image create() throws CreateException, RemoteException;
}
