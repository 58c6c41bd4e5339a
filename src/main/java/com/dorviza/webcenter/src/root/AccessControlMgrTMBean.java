/*
 * Session and license operations behind a stateless bean with bean-managed transactions. Logout,
 * forced logout and logged-in checks go to the AccessControlMgr singleton. License questions go to
 * the injected LicenseTMBean, the static LicenseMgr or LicenseFactory. Methods that touch the
 * database first open the WebCenter context through _setupUtil and release its connections in
 * finally. Failures are rethrown as WebCenterRemoteException with a GeneralErrorTags tag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/AccessControlMgrTM")
@LocalBean
@Remote(AccessControlMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AccessControlMgrTMBean implements AccessControlMgrTM
{	

	/**
	 * Holds the environment and the per-call context; setupWebCenterContext must run before
	 * getWebCenterContext is used.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected UserDB _userDB = new UserDB();
	private static final Logger _logger = LogMgr.getLogger(AccessControlMgrTMBean.class);
	
	@EJB private LicenseTMBean licenseTMBean = null;
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
	    {
		      _setupUtil.setupEnvironment();
	    }
	    catch (Exception ex)
	    {
	    	System.out.println("While creating Bean " + ex.getMessage());
	    	// Only the printed line above carries the original message; the CreateException has a
	    	// fixed text and no cause.
	    	throw new CreateException("AccessControlMgrTMBean creation failed");
	    }
	}
	
	/**
	 * No throws clause is declared, so WebCenterRemoteException must be unchecked here. Exceptions
	 * other than SQLException pass through without being wrapped.
	 */
	public void resetUserTables()
	{
		try
	    {
		    _setupUtil.setupWebCenterContext();
		    AccessControlMgr.getInstance().resetUserTables(_setupUtil.getWebCenterContext());
	    }
	    catch (SQLException e)
	    {
	    	_logger.severe(e.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}
	}
	
	public void ForceUserLogout(String encryptedId, String userID) throws WebCenterRemoteException
	{
	    try {_setupUtil.setupWebCenterContext();}
	    catch (SQLException ex)
	    {
	      _setupUtil.releaseConnections();
	      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
	    }
	    try
	    {
	      // The arguments go in the order userID then encryptedId, the reverse of this method's
	      // own parameters.
	      AccessControlMgr.getInstance().ForceLogoutUser(_setupUtil.getWebCenterContext(), 
				 userID, encryptedId);
	    }
	    catch (Exception ex)
	    {
	      // Every failure, including a WebCenterRemoteException from the call, is re-tagged
	      // UNKNOWN_EXCEPTION, and only its message is kept.
	      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, 
					      ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}
	}
	

	public void logout(String encryptedId, LoginMethod.LogoutBy logoutBy) throws WebCenterRemoteException
	{
		try {_setupUtil.setupWebCenterContext();}
	    catch (SQLException ex)
	    {
	      _setupUtil.releaseConnections();
	      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
	    }
	    try
	    {
	      AccessControlMgr.getInstance().logout(_setupUtil.getWebCenterContext(), encryptedId, logoutBy);
	    }
	    catch (Exception ex)
	    {
	      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}
		
	}
	
	/**
	 * Opens no context. Returns null rather than throwing when the session is invalid or the
	 * caller is not an admin, so callers must check for null.
	 */
	public Vector<String> getLoggedInUserList(String encryptedId) throws WebCenterRemoteException
	{
		Vector<String> userList = null;
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(encryptedId);
	    boolean isAuthorized = aco != null && aco.isAdmin();
	    if (isAuthorized) {
	      userList = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
	    }
	    return userList;
	}
	
	@WCRUser
	public boolean isLoggedIn(String encryptedId, String userID) throws WebCenterRemoteException
	{
		try
	    {
	      _setupUtil.setupWebCenterContext();
	      // The caller is validated before the lists are read. A user counts as logged in if the
	      // ID is in the logged-in user list or in the logged-in delegate IDs.
	      _setupUtil.validateUserDetailsAndCreator(encryptedId, userID);
	      return AccessControlMgr.getInstance().getLoggedInUserList().contains(userID) ||
                 AccessControlMgr.getInstance().getLoggedInDelegateIds().contains(userID);
	    }
	    catch (SQLException ex)
	    {
	      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	    }
	    catch (WebCenterRemoteException ex)
	    {
	      // Rethrown as is, so tags set by validateUserDetailsAndCreator are not replaced by
	      // UNKNOWN_EXCEPTION.
	      throw ex;
	    }
	    catch (Exception ex)
	    {
	      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	    }
		finally
	    {
	      _setupUtil.releaseConnections();
	    }
	}
	@Override
	public LicenseMgr getLicenseMgr(boolean fullInfo) throws WebCenterRemoteException
	{
		try
		{
		    return licenseTMBean.createLicenseMgr(fullInfo);
		}
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE,ex.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}	    
	}
	
	@WCRUser
	public boolean hasAdvancedSSO() throws WebCenterRemoteException
	{
		try
		{
		    // The license manager here is built with fullInfo false, while getLicenseXML builds it
		    // with true.
		    return licenseTMBean.createLicenseMgr(false).hasSSOAdvancedLicense();
		}
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE,ex.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}	    
	}
	
	@WCRUser
	public boolean hasCountedLicenses() throws WebCenterRemoteException
	{
		try
		{
			// This is the only license query that opens the context before asking; it then calls
			// the static check on LicenseMgr.
			_setupUtil.setupWebCenterContext();
		    return LicenseMgr.hasCountedLicenses();
		}
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE,ex.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}	    
	}	
	
	
	@WCRUser
	public boolean userWithGAPossible() throws WebCenterRemoteException
	{
		try
		{
		    return licenseTMBean.userWithGAPossible();
		}
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE,ex.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}	    
	}	
	
	@WCRUser
	public String getLicenseXML(boolean forSDK) throws WebCenterRemoteException
	{
		try
		{
			// forSDK is passed straight to toXml on a license manager built with full information.
			return licenseTMBean.createLicenseMgr(true).toXml(forSDK);
		}
	    catch (Exception ex)
	    {
	    	_logger.log(Level.SEVERE,ex.getMessage());
	    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	    }
	    finally {_setupUtil.releaseConnections();}
	}
	
	   /**
	   * method that returns an Access control object, if this currently valid and logged in.
	   * 
	   * @throws WebCenterRemoteException
	   */
	  public AccessControlObject nullSafeAuthenticateWithException(String encryptedId) throws WebCenterRemoteException
	  {
	    // A null or empty identity is rejected before any lookup. Both failures use
	    // INVALIDPARAMETER_TAG and differ only in the message.
	    if ((null == encryptedId) || (0 == encryptedId.length()))
	      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
	    AccessControlObject out = AccessControlMgr.getInstance().authenticate(encryptedId);
	    if (out == null)
	    {
	      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Session");
	    }
	    return out; 
	  }
	  
	  /**
	   * Called when a project has been created and set up (members, status): the permissions
	   * cached for it while it was being built are dropped.
	   */
	  public void projectCreationEnded(String userIdentity, String projectId)
	  {
		  // A null projectId does nothing, and no context is opened for the cleanup.
		  if (projectId != null)
		  {
			  AccessControlMgr.getInstance().cleanupProjectPermissions(projectId);
		  }
	  }

	  public void validateAdministrator(String userIdentity) throws WebCenterRemoteException
	  {
		  // Delegates to the static check on EjbSetup without opening a context.
		  EjbSetup.validateAdministrator(userIdentity);
	  }
	  
	@Override	
	@WCRAdmin
	public int potentialNumberOfUsers()throws WebCenterRemoteException
	{
		// Uses a new license manager from LicenseFactory rather than licenseTMBean, and errors are
		// not wrapped here.
		return LicenseFactory.createLicenseMgr().potentialNumberOfUsers();
	}
}
