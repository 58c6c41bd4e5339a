/*
 * Saves, finds and marks role definitions as deleted through RoleDefinitionDB, as a stateless EJB
 * with bean-managed transactions. Each method checks the identity and calls validateUser before
 * setupWebCenterContext, so a rejected caller leaves before any context is set up. The web-center
 * context in _setupUtil is shared by the DB calls and released in a finally block once the main
 * try is entered. Writes run with autocommit off and roll back in that finally when a catch clause
 * ran. Failures become WebCenterRemoteException tagged by kind.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/RoleDefinitionTM")
@LocalBean
@Remote(RoleDefinitionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RoleDefinitionTMBean implements RoleDefinitionTM {

    protected EjbSetup _setupUtil = new EjbSetup();
    protected RoleDefinitionDB _roleDefDB = new RoleDefinitionDB();

    /**
     * ejbCreate method - Called by the ejb container after it instantiates
     * this bean. Sets up the environment; a failure is printed and fails bean creation.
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
     * The access pair depends on the path: (32, 3) to update a loaded object and (32, 2) to insert
     * a new one, while findById passes (32, 1) and markAsDeleted (32, 4). The same instance is
     * returned after a successful commit.
     */
    public RoleDefinition save(String userIdentity, RoleDefinition object) throws WebCenterRemoteException {
        boolean doRollback = false;
        String id = "";
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        if (object.isLoaded()) {
            _setupUtil.validateUser(userIdentity, (short) 32, (short) 3);
        } else {
            _setupUtil.validateUser(userIdentity, (short) 32, (short) 2);
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            if (!object.isLoaded()) {
                // Only a new object draws an id, taken from the generator for the context's site
                // before autocommit is turned off.
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextRoleDefinitionID(_setupUtil.getWebCenterContext().getSiteID());
            }
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            if (object.isLoaded()) {
                _roleDefDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _roleDefDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // One flag covers all three catch clauses. A rollback that itself fails is only
            // logged, so the translated exception still propagates.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    LogMgr.getLogger().logp(Level.SEVERE, "RoldeDefinitionTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        return object;
    }

    /**
     * Returns null when load leaves the fresh RoleDefinition unloaded, for example when no row
     * matches objectId. DB-layer exceptions are translated instead.
     */
    public RoleDefinition findById(String userIdentity, String objectId) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        RoleDefinition object = new RoleDefinition();
        _setupUtil.validateUser(userIdentity, (short) 32, (short) 1);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _roleDefDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (object.isLoaded()) {
            return object;
        } else {
            return null;
        }
    }

    /**
     * There is no foreign-key branch here, so every SQL failure during the delete is rolled back
     * and wrapped as UNKNOWNSQLEXCEPTION_TAG.
     */
    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
        boolean doRollback = false;
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        _setupUtil.validateUser(userIdentity, (short) 32, (short) 4);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _roleDefDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "markAsDeleted", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

}
