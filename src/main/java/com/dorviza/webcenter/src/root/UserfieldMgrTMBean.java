/*
 * Remote bean that lists userfields for a document type through UserfieldListDB. The identity is
 * checked, the WebCenter context is set up, and the database layer fills a vector, with an
 * optional filter list passed along. Failures are mapped to WebCenterRemoteException tags, and
 * connections are released on every path.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/UserfieldMgrTM")
@LocalBean
@Remote(UserfieldMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class UserfieldMgrTMBean implements UserfieldMgrTM {

   protected EjbSetup        _setupUtil = new EjbSetup();
   protected UserfieldListDB _listDB    = new UserfieldListDB();
      
   /**
    * A setup failure is printed and fails bean creation.
    */
   @PostConstruct
   public void ejbCreate() throws CreateException {                
      try {
          _setupUtil.setupEnvironment();
      } catch (Exception ex) {
          System.out.println("While creating Bean "+ex.getMessage());
          throw new EJBException(ex);
      }
   }
   
   /**
    * Checks the identity with UserIdUtils.userIdCheck rather than an inline blank test. The
    * filterList is handed to the database layer as is.
    */
   public Vector<Userfield> loadList(String userIdentity, Vector filterList, String docTypeID) throws WebCenterRemoteException {
	   UserIdUtils.userIdCheck(userIdentity);

	    Vector<Userfield> list = new Vector<Userfield>();
	    boolean retval = false;
   
	    // -- Set up the web center security context
	    try {
	        _setupUtil.setupWebCenterContext();
	    } catch (SQLException ex) {
	        // Needed here because the setup try is outside the finally-guarded block below.
	        _setupUtil.releaseConnections(); 
	        throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
	    }
      
	    // -- Access the database to get the list
	    try {
	      retval = _listDB.loadList(_setupUtil.getWebCenterContext(), docTypeID, list, filterList);
	    } catch (IllegalArgumentException ex) { 
	    	throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
	    } catch (SQLException ex) { 
	    	throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
	    } catch (Exception ex) { 
	    	throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()); 
	    } finally {
	    	_setupUtil.releaseConnections(); 
	    }
   
		// A false result from the database layer becomes null, so callers must tell null apart
		// from an empty list.
		if (retval) {
			return list;
		} else
			return null;
	   
   }
}
