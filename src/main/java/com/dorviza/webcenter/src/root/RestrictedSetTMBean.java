/*
 * Exposes save, lookup, delete and value-list operations on restricted sets as a stateless EJB
 * that manages its own transactions. Every public method follows the same sequence on the shared
 * EjbSetup helper: it sets up the web-center context, checks the caller, hands that context to
 * RestrictedSetDB, and releases connections on every exit path. Writes turn autocommit off and
 * roll back in a finally block whenever a catch clause ran. Lower-level exceptions are translated
 * into WebCenterRemoteException with a tag string. The two Impl methods neither set up nor release
 * the context; they work on one the caller owns.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/RestrictedSetTM")
@LocalBean
@Remote(RestrictedSetTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RestrictedSetTMBean implements RestrictedSetTM {
    /**
     * Holds the web-center context between setupWebCenterContext and releaseConnections; each
     * method reads the context from here and pairs one setup with one release on every exit.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Data-access object for restricted sets; each call here passes it the context held by
     * _setupUtil.
     */
    protected RestrictedSetDB _rsetDB = new RestrictedSetDB();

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
            // Wrapping the failure in the unchecked EJBException lets it escape the PostConstruct
            // method, so the container does not put this instance into service.
            throw new EJBException(ex);
        }
    }
    
    /**
     * Inserts when object is not loaded and updates it otherwise, inside one manual-commit
     * transaction. It returns the same instance after successfulUpdate. A null or empty identity
     * is rejected before any connection is opened.
     */
    public RestrictedSet save(String userIdentity, RestrictedSet object) throws WebCenterRemoteException {
        boolean doRollback = false;
        // Stays empty on the update path; only the insert path assigns and uses it.
        String id = "";
        if (null== userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
            
        try {
            // The main try below has not started yet, so its finally cannot release connections; a
            // setup failure has to release them here before rethrowing.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            // save and setValuesFromString pass the pair (30, 3), while both delete methods pass
            // (30, 4). A rejection releases connections and rethrows the original exception
            // unchanged.
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        try {
            // Only unloaded objects get a new id, drawn from the generator for the context's site
            // before autocommit is switched off.
            if (!object.isLoaded())
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextRestrictedSetID(_setupUtil.getWebCenterContext().getSiteID());

            // With autocommit off, the update or insert becomes visible only at commit, so the
            // rollback in finally can undo a write that stopped partway.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            if (object.isLoaded())
                _rsetDB.update(_setupUtil.getWebCenterContext(), object);
            else
                _rsetDB.insert(_setupUtil.getWebCenterContext(), id, object);
            _setupUtil.getWebCenterContext().getConnection().commit();

            // Marks the object only after commit, so a failed commit leaves it unmarked.
            object.successfulUpdate();
        } catch (IllegalArgumentException | NameConflictException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // The flag lets a single block roll back for every catch clause. A failing rollback is
            // only logged, so the WebCenterRemoteException thrown in the catch still reaches the
            // caller.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex2.getMessage());
                }
            }
            // Runs on success and on every failure after setup, so each path releases exactly
            // once.
            _setupUtil.releaseConnections();
        }
        
        return object;
    }

    /**
     * Checks the identity only through UserIdUtils and makes no validateUser call. It returns null
     * when load leaves the fresh object unloaded, for example when no row matches objectId.
     */
    public RestrictedSet findById(String userIdentity, String objectId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
            
        RestrictedSet object = new RestrictedSet();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _rsetDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        
        if (object.isLoaded())
            return object;
        else
            return null;
    }

    /**
     * Deletes inside a manual-commit transaction. A foreign-key violation reported by the DB layer
     * becomes InUseException with its own tag, so a caller can tell a set that is still referenced
     * apart from other SQL failures. All of these failures are rolled back.
     */
    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
        boolean doRollback = false;
        if (null== userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
            
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _rsetDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            throw new InUseException("RESTRICTEDSETINUSE_TAG","Restricted Set in use by a attribute/specification");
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
                    LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Follows the same flow and access pair as markAsDeleted but calls the DB layer's force
     * variant. It has no foreign-key branch, so every SQL failure becomes UNKNOWNSQLEXCEPTION_TAG.
     */
    public void markAsDeletedForce(String userIdentity, String objectId) throws WebCenterRemoteException {
        boolean doRollback = false;
        if (null== userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
            
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _rsetDB.markAsDeletedForce(_setupUtil.getWebCenterContext(), objectId);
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
                    LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Passes values and delimiter unchanged to the DB layer. Unlike save, it makes no autocommit
     * change, commit or rollback here, so the write runs under whatever commit mode the context's
     * connection already has.
     */
    public void setValuesFromString(String userIdentity, String restrictedSetID, String values, String delimiter) throws WebCenterRemoteException {
        if (null== userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
            
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        try {
            _rsetDB.setValuesFromString(_setupUtil.getWebCenterContext(), restrictedSetID, values, delimiter);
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

    /**
     * Like findById, it only checks the identity. It returns null when the DB layer's loadValues
     * reports false; otherwise it returns the Vector that call filled.
     */
    public Vector loadValues(String userIdentity, String restrictedSetID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
            
        Vector list = new Vector();
        boolean retval = false;
        
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            // A false result from the DB layer is the only case that yields null; exceptions are
            // translated, never turned into null.
            retval = _rsetDB.loadValues(_setupUtil.getWebCenterContext(), restrictedSetID, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        
        if (retval)
            return list;
        else
            return null;
    }

    /**
     * Opens the context, delegates to loadRestrictedSetWithValuesImpl, and releases in finally, so
     * connections are freed even when the Impl throws.
     */
    public RestrictedSet loadRestrictedSetWithValues(String userIdentity, String restrictedSetID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
            
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            return loadRestrictedSetWithValuesImpl(_setupUtil.getWebCenterContext(), restrictedSetID);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    /**
     * Works on a context the caller has already set up and will release, so
     * loadRestrictedSetByNameImpl can chain into it on the same context. It returns null when
     * loadWithValues reports false.
     */
    public RestrictedSet loadRestrictedSetWithValuesImpl(AppContext ctx, String restrictedSetID) {
        RestrictedSet object = new RestrictedSet();
        boolean retval = false;
        try {
            retval = _rsetDB.loadWithValues(ctx, restrictedSetID, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        
        if (retval)
            return object;
        else
            return null;
    }

    /**
     * The undeleted restricted set of this name with its values, on the caller's context as
     * loadRestrictedSetWithValuesImpl; null when there is none.
     */
    public RestrictedSet loadRestrictedSetByNameImpl(AppContext ctx, String restrictedSetName) {
        // Scratch object filled by the name lookup only so its object ID can be read; the object
        // returned is a fresh load by that ID.
        RestrictedSet found = new RestrictedSet();
        try {
            if (!_rsetDB.findRestrictedSetByName(ctx, restrictedSetName, found)) {
                return null;
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        // The lookup and the load are two separate reads on ctx, and no transaction is started
        // between them.
        return loadRestrictedSetWithValuesImpl(ctx, found.getObjectID());
    }
}
