package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJBException;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * @ejb.ejb name="DocTypeMgrTM" type="session" view-type="remote" transaction-type="Bean"
 * description = "This is the remote transaction manager enterprise bean for the objects that need to
                  return lists of a single object"
 * jndi-name = "webcenter/ejb/DocTypeMgrTM"
 */
@Stateless(mappedName = "webcenter/ejb/DocTypeMgrTM")
@jakarta.ejb.LocalBean
@Remote(DocTypeMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocTypeMgrTMBean implements DocTypeMgrTM {

        protected EjbSetup _setupUtil;
        protected DocTypeListDB _objectMgrDB;
        
        /**
         * The helpers are only built here; their environment is set up in ejbCreate.
         */
        public DocTypeMgrTMBean() {
                _setupUtil      = new EjbSetup();
                _objectMgrDB    = new DocTypeListDB();
        }
        /**
         * Required Stateless Session Bean Methods
         * @exception jakarta.ejb.CreateException
         * @ejb.create-method
         */
        @PostConstruct
        public void ejbCreate () throws jakarta.ejb.CreateException {
                // Runs once per instance after construction. A failure is printed and fails the
                // instance's creation.
                try {
                        _setupUtil.setupEnvironment();
                }
                catch (Exception ex) {
                        System.out.println ("While creating Bean " + ex.getMessage());
                        throw new EJBException(ex);
                }
        }
        
        /**
         * Load an list of objects for the system
         *
         * @param filterList            Vector containing information on document type filtering
         * @return Vector              Vector containing all DocType objects fetched from the database
         * @ejb.interface-method 
         * view-type="remote"
         * @exception WebCenterRemoteException for all database exceptions
         */
        public Vector<DocType> loadList (String userIdentity, Vector filterList) throws WebCenterRemoteException {

        	// After the identity passes the check, the result does not depend on it, so every
        	// accepted identity gets the same list.
        	UserIdUtils.userIdCheck(userIdentity);
        	return loadList(filterList);
        }

        /**
         * Load an list of objects for the system
         *
         * @param filterList            Vector containing information on document type filtering
         * @return Vector              Vector containing all DocType objects fetched from the database
         * @ejb.interface-method 
         * view-type="remote"
         * @exception WebCenterRemoteException for all database exceptions
         */
        public Vector<DocType> loadList (Vector filterList) throws WebCenterRemoteException {
                // This overload performs no user check at all, only the context setup.
                Vector<DocType> list = new Vector<DocType>();

                // Attempt to setup the context
                try {
                        _setupUtil.setupWebCenterContext();
                }
                catch (SQLException ex) {
                        // Release here before throwing, because no finally covers this stage yet.
                        _setupUtil.releaseConnections();
                        throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
                }

                // Search the database
                try {
                        // filterList is passed as is; its content and null handling are up to
                        // DocTypeListDB.loadList.
                        _objectMgrDB.loadList (_setupUtil.getWebCenterContext(), list, filterList);
                }
                catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
                }
                catch (SQLException ex) {
                        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
                }
                catch (Exception ex) {
                        throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
                }
                finally {
                        _setupUtil.releaseConnections();
                }

                // An empty result is returned as null, so callers must handle null rather than an
                // empty Vector.
                if (list != null && list.size() > 0) {
                        return list;
                }
                return null;
        }

}
