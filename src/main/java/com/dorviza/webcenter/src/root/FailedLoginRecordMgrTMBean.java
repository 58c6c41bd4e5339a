/*
 * Stateless bean that returns failed-login records to administrators only. For each call it first
 * checks the user identity, then sets up the context, authenticates the user and checks for admin
 * rights. It then passes the filter to FailedLoginRecordMgrDB and returns its Triplet. Connections
 * are released on every exit, and errors are mapped to WebCenterRemoteException tags.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/FailedLoginRecordMgrTM")
@LocalBean
@Remote(FailedLoginRecordMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FailedLoginRecordMgrTMBean implements FailedLoginRecordMgrTM {

  /**
   * Shared by all instances; used to log failures in getFailedLogins.
   */
  protected static final Logger _logger = Logger.getLogger(FailedLoginRecordMgrTMBean.class.getName());
  
  /** Generic EJB setup utility */
  protected EjbSetup _setupUtil = new EjbSetup();
  /**
   * Query helper that all calls on this pooled instance reuse.
   */
  protected FailedLoginRecordMgrDB _failedLoginRecordMgrDB = new FailedLoginRecordMgrDB();
  
  /**
   * Initialize environment.
   */
  @PostConstruct
  public void ejbCreate() throws CreateException {

    // Any setup failure is wrapped in EJBException, so the container fails to create the instance.
    try {
      _setupUtil.setupEnvironment();
    }
    catch (Exception ex) {
      System.out.println("While creating Bean " + ex.getMessage());
      throw new EJBException(ex);
    }
  }

  /**
   * Two-argument form, which keeps paging on by passing false for disablePaging.
   */
  public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(String userIdentity, AdvancedLoginTrackingFilter filter) throws WebCenterRemoteException {
    return getFailedLogins(userIdentity, filter, false);
  }
  
    public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(String userIdentity, AdvancedLoginTrackingFilter filter, boolean disablePaging) throws WebCenterRemoteException {
      // Rejects a missing identity before any connection is opened.
      if (!StringUtils.checkForValue(userIdentity)) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
      }

      // A SQLException from context setup releases connections and becomes CONNECTIONFAILURE_TAG.
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
      }
      try {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // The PERMISSION_DENIED thrown for a non-admin is logged and rethrown by the
        // WebCenterRemoteException catch below.
        if (!aco.isAdmin()) {
          throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only admin users have this right.");
        }
        return _failedLoginRecordMgrDB.getFailedLogins(_setupUtil.getWebCenterContext(), filter, disablePaging);
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "getFailedLogins", ex);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
      } catch (WebCenterRemoteException ex) {
        _logger.log(Level.SEVERE, "getFailedLogins", ex);
        throw ex;
      }
		 finally {
			 // Release errors are only logged, so they never replace the returned result or the
			 // exception already in flight.
			 try {
				 _setupUtil.releaseConnections();
			 } catch (Exception ex) {
				 _logger.log(Level.SEVERE, "getFailedLogins", ex);
			 }
		 }
  }

}
