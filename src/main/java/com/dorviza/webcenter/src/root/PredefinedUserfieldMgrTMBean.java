/*
 * Stateless bean that reads lists of PredefinedUserfield entries through
 * PredefinedUserfieldListDB, selected either by a filter list or by a list of object ids,
 * optionally with their values. Both methods follow the same order: check the identity, set up the
 * WebCenter context, call the list helper, release connections in finally, and return the filled
 * Vector or null when the helper's flag is false. Errors are rethrown as WebCenterRemoteException
 * with a tag string and only the original message.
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

@Stateless(mappedName = "webcenter/ejb/PredefinedUserfieldMgrTM")
@LocalBean
@Remote(PredefinedUserfieldMgrTM.class)
@TransactionManagement(jakarta.ejb.TransactionManagementType.BEAN)
public class PredefinedUserfieldMgrTMBean implements PredefinedUserfieldMgrTM {
	
	protected EjbSetup _setupUtil = new EjbSetup();
	protected PredefinedUserfieldListDB _listDB = new PredefinedUserfieldListDB();
	
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	public Vector<PredefinedUserfield> loadList(String userIdentity, Vector filterList, boolean loadValues) throws WebCenterRemoteException {
		// The identity is checked before the context is set up, so a rejected identity leaves no
		// connection to release.
		UserIdUtils.userIdCheck(userIdentity);
		
		Vector<PredefinedUserfield> list = new Vector<PredefinedUserfield>();
		boolean retval = false;
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			// Only the message of the SQLException is passed on; the exception object itself is
			// not attached.
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			// The helper fills list in place and returns a flag; here list comes before
			// filterList, while loadSpecificList takes the id list before the result list.
			retval = _listDB.loadList(_setupUtil.getWebCenterContext(),list,filterList, loadValues);
		}
	    catch ( IllegalArgumentException ex) {
	        throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
	    }
	    catch ( SQLException ex) {
	        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
	    }
	    catch ( Exception ex) {
	        throw new  WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
	    }
		finally {
	        _setupUtil.releaseConnections();
		}
		// A false flag discards whatever the helper may have added to list and returns null.
		if (retval) {
			return list;
		}
		else return null;
	}
	 
	/**
	 * Raw Vectors are used, so the element types of objectIdList and of the result are not checked
	 * at compile time.
	 */
	public Vector loadSpecificList(String userIdentity, Vector objectIdList, boolean loadValues) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		
		Vector list = new Vector();
		boolean retval = false;
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			// Unlike loadList, the id list is the second argument and the result list the third.
			retval = _listDB.loadSpecificList(_setupUtil.getWebCenterContext(), objectIdList, list, loadValues);
		}
	    catch ( IllegalArgumentException ex) {
	        throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
	    }
	    catch ( SQLException ex) {
	        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
	    }
	    catch ( Exception ex) {
	        throw new  WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
	    }
		finally {
	        _setupUtil.releaseConnections();
		}
		if (retval) {
			return list;
		}
		else return null;
	}
}
