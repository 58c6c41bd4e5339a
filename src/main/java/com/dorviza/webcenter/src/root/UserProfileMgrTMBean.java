/*
 * Exposes two remote user-profile operations that delegate to UserProfileMgrDB. Both first reject
 * a null or empty user identity, then run EjbSetup's user validation. Each then sets up the
 * WebCenter context and calls the database layer with the context read back from _setupUtil. Each
 * releases the connections on every exit path and maps database-layer failures to
 * WebCenterRemoteException tags. Bean-managed transactions mean the container does not wrap these
 * calls; any transaction handling is left to the code they call.
 */
package com.dorviza.webcenter.src.root;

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

@Stateless(mappedName="webcenter/ejb/UserProfileMgrTM")
@LocalBean
@Remote(UserProfileMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class UserProfileMgrTMBean implements UserProfileMgrTM {

	/**
	 * Each bean instance holds its own EjbSetup, and every call sets up and then releases its
	 * context. A method must call setupWebCenterContext before getWebCenterContext returns a
	 * usable context.
	 */
	protected EjbSetup          _setupUtil = new EjbSetup();
	protected UserProfileMgrDB _userProfileMgrDB = new UserProfileMgrDB();

	/**
	 * A setup failure is printed and fails bean creation.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Returns the user IDs that the database layer collects into userList for the given profile
	 * name and value. Returns null, not an empty vector, when the database call reports false.
	 */
	public Vector<String> loadListOfUsersWithProfileValue(String userIdentity, String profileName, String profileValue)
			throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		Vector<String> userList = new Vector<String>();
		boolean retval = false;
		// Runs before any context exists, so a validation failure has no connections to release.
		_setupUtil.validateUser(userIdentity, (short) 6, (short) 1);
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			// The setup try is separate from the block guarded by finally, so a failed setup has
			// to release connections here before it throws.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			retval = _userProfileMgrDB.loadListOfUsersWithProfileValue(_setupUtil.getWebCenterContext(), userList, profileName, profileValue);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			// Runs on success and after every mapped exception, so the context's connections never
			// outlive the call.
			_setupUtil.releaseConnections();
		}
		if (retval) {
			return userList;
		}
		return null;
	}

	public void replaceUserProfileValues(String userIdentity, String profileName, String newValue, String oldValue)
			throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		_setupUtil.validateUser(userIdentity, (short) 13, (short) 3);
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			// Unlike the load, this call does not receive the caller's identity, only the profile
			// name, new value, old value and a fixed true flag.
			_userProfileMgrDB.replaceUserProfileValues(_setupUtil.getWebCenterContext(), profileName, newValue, oldValue, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

}
