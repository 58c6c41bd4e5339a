/*
 * Loads lists of attribute units for remote and local callers. Each load opens a context through
 * _setupUtil and hands it to _listDB, which fills a fresh Vector. Connections are released in a
 * finally block. Null is returned when _listDB reports failure, and every exception from the load
 * is turned into a WebCenterRemoteException with a string tag.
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

@Stateless(mappedName = "webcenter/ejb/AttributeUnitMgrTM")
@LocalBean
@Remote(AttributeUnitMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class AttributeUnitMgrTMBean implements AttributeUnitMgrTM {

	/**
	 * Per-instance helper whose context, once set up, is read back via getWebCenterContext and
	 * must be released at the end of each call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected AttributeUnitMgrDB _listDB = new AttributeUnitMgrDB();

    @PostConstruct
	public void ejbCreate() throws jakarta.ejb.CreateException {

		try {
			// Any exception here is wrapped in an unchecked EJBException, so bean creation fails
			// instead of leaving an unprepared instance.
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/*
	 * Returns null when the load reports failure; otherwise the returned
	 * Vector may be empty or filled.
	 */

	public Vector loadList(String userIdentity, Vector filterList) throws WebCenterRemoteException {
	    UserIdUtils.userIdCheck(userIdentity);
		Vector list = new Vector();
		boolean retval = false;
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			// The finally block below covers only the second try, so a failed setup must release
			// connections here itself.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			// _listDB fills list in place; its boolean result alone decides whether that list or
			// null is returned.
			retval = _listDB.loadList(_setupUtil.getWebCenterContext(), list, filterList);
		} catch (java.lang.IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			// The broad catch comes after IllegalArgumentException and SQLException, so only other
			// exceptions get UNKNOWNEXCEPTION_TAG.
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		// Even if list was partly filled, a false result yields null.
		if (retval) {
			return list;
		} else {
			return null;
		}
	}

	/*
	 * Returns null when the load reports failure; otherwise the returned
	 * Vector may be empty or filled.
	 */

	public Vector loadListWithCoversions(String userIdentity, Vector filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		return loadListWithCoversionsLocal(filterList);
	}

	/**
	 * Skips UserIdUtils.userIdCheck, so callers of this entry must vet the caller identity
	 * themselves.
	 */
	public Vector loadListWithCoversionsLocal(Vector filterList) throws WebCenterRemoteException {
		Vector list = new Vector();
		boolean retval = false;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			retval = _listDB.loadListWithConversions(_setupUtil.getWebCenterContext(), list, filterList);
		} catch (java.lang.IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (java.sql.SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		if (retval) {
			return list;
		} else {
			return null;
		}
	}
}
