/*
 * A stateless session bean gives remote and local callers read and write access to characteristic
 * records and their tree, and to the project links that refer to them. Every query and write
 * method follows the same sequence on the shared `_setupUtil`: set up the web-center context, get
 * it, hand it to `CharacteristicMgrDB` or `ProjectCharacteristicMgrDB`, turn any exception into a
 * tagged `WebCenterRemoteException`, and release connections in a `finally`. Add, update and
 * delete also check a privilege, turn off auto-commit, and then commit or roll back themselves.
 * After an update, every project linked to the characteristic is reindexed through the injected
 * index bean. `cleanup` runs the age-based purge for the `Cleanable` contract.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container opens no transaction around these methods. The
 * write methods therefore control commit and rollback directly on the context's JDBC connection.
 */
@Stateless(mappedName = "webcenter/ejb/CharacteristicMgrTM")
@LocalBean
@Remote(CharacteristicMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class CharacteristicMgrTMBean implements CharacteristicMgrTM, Cleanable
{
    /**
     * Only `resolveAndSetCharacteristicFullPath` logs through this class logger. The other methods
     * log through `LogMgr.getLogger()` with an explicit class and method name.
     */
    private static final Logger _logger = com.dorviza.webcenter.log.LogMgr.getLogger(CharacteristicMgrTMBean.class);
    // Class Members 

    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Database layer for characteristics. It keeps no connection of its own and receives the
     * context as the first argument on every call.
     */
    protected CharacteristicMgrDB _mgr = new CharacteristicMgrDB();

    /**
     * Injected by the container. It is used only after a successful `updateCharacteristic`, to
     * reindex the projects that reference the changed characteristic.
     */
    @EJB
    private IndexModifierBean indexModifier;

    //
    // Sets up the bean environment after construction.
    // 
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
        try
        {
            // Runs once per instance after injection. Any failure is wrapped in an `EJBException`,
            // a system exception, so the instance is never put into service.
            _setupUtil.setupEnvironment();
        } catch (Exception ex)
        {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Fills a new vector with the tree from `_mgr.loadTree`, passing the caller's filter list
     * through unchanged. It returns `null`, not an empty vector, when the database layer reports
     * false.
     */
    public Vector loadTree(String userIdentity, Vector filterList) throws WebCenterRemoteException
    {
        // The identity check runs before any connection is acquired, so a rejected identity costs
        // no database work.
        UserIdUtils.userIdCheck(userIdentity);
        // Starts with capacity 20 and grows by 5: adding a 21st element raises capacity to 25, and
        // a 26th raises it to 30.
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            // Setup failed before the main `try` was entered, so its `finally` will not run.
            // Connections are released here before the failure is reported as
            // `CONNECTIONFAILURE_TAG`.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // `_mgr` fills `list` in place, and the boolean it returns decides whether that list
            // is handed back.
            retval = _mgr.loadTree(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (java.lang.IllegalArgumentException ex)
        {
            // `IllegalArgumentException` and `SQLException` must be caught before the general
            // `Exception`, or they would get the generic tag. Only the message text crosses to the
            // caller; the original stack trace is dropped.
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            // Runs on success and on every thrown exception. The result is returned only after the
            // connection has been released.
            _setupUtil.releaseConnections();
        }

        // A false result returns `null` even if `_mgr` had already added some elements to `list`.
        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Unlike `loadTree`, there is no boolean success flag. The method returns whatever vector
     * `_mgr.loadTreeModifiedSince` returns, and `modifiedSince` is passed through as a raw `long`.
     */
    public Vector<Characteristic> loadTreeModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // The vector allocated above is replaced by the one the database layer returns.
            list = _mgr.loadTreeModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * No separate `IllegalArgumentException` catch exists here. Such an exception falls into the
     * general `Exception` branch and reaches the caller tagged `UNKNOWNEXCEPTION_TAG`, not
     * `ILLEGALARGUMENTEXCEPTION_TAG`.
     */
    public Characteristic findById(String userIdentity, String characteristicId) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Characteristic characteristic = new Characteristic();
        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // Populates the empty `Characteristic` created above in place; nothing is returned
            // from the call itself.
            _mgr.load(_setupUtil.getWebCenterContext(), characteristicId, characteristic);
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }
        // An id that matches nothing leaves the object unloaded, so the caller gets `null` rather
        // than an exception.
        return (characteristic.isLoaded() ? characteristic : null);
    }

    /**
     * Loads a single characteristic node by its name.
     *
     * @param userIdentity
     * @param characteristicName
     * @param filterList - not used
     * @return A Characteristic on success or null if not found.
     * @throws WebCenterRemoteException
     */
    public Characteristic loadNode(String userIdentity, String characteristicName, Vector filterList) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        // Empty object that `_mgr.loadNode` fills by name. It is returned only when that call
        // reports true.
        Characteristic returnChar = new Characteristic();
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // `filterList` is not forwarded; only the name and the target object reach the
            // database layer.
            retval = _mgr.loadNode(_setupUtil.getWebCenterContext(), characteristicName, returnChar);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return returnChar;
        } else
        {
            return null;
        }
    }

    /**
     * Same contract as `loadTree`, keyed by `characteristicID`: the id and filter list go to
     * `_mgr.loadLevel`, and a false result returns `null`.
     */
    public Vector loadLevel(String userIdentity, String characteristicID, Vector filterList) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // The database layer appends the matching characteristics to `list`.
            retval = _mgr.loadLevel(_setupUtil.getWebCenterContext(), characteristicID, list, filterList);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Same contract as `loadTree`, but delegates to `_mgr.loadRootLevel` and takes no id.
     */
    public Vector loadRootLevel(String userIdentity, Vector filterList) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            retval = _mgr.loadRootLevel(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Same contract as `loadLevel`, but delegates to `_mgr.loadBranch` with the given id and
     * filter list.
     */
    public Vector loadBranch(String userIdentity, String characteristicID, Vector filterList) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            retval = _mgr.loadBranch(_setupUtil.getWebCenterContext(), characteristicID, list, filterList);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Same contract as `loadLevel`, but delegates to `_mgr.loadParents`. A false result returns
     * `null`.
     */
    public Vector loadParents(String userIdentity, String characteristicID, Vector filterList) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<Characteristic> list = new Vector<Characteristic>(
                20,
                5);
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            retval = _mgr.loadParents(_setupUtil.getWebCenterContext(), characteristicID, list, filterList);
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Returns the project-characteristic links for one characteristic id as a raw `Vector`.
     * `updateCharacteristic` reads the elements of this same database call as
     * `ProjectCharacteristic` objects.
     */
    public Vector loadProjects(String userIdentity, String characteristicID) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector list = new Vector();
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            // A fresh project-characteristic database helper is created per call; it shares only
            // the context passed to it.
            ProjectCharacteristicMgrDB projCharMgr = new ProjectCharacteristicMgrDB();
            if (projCharMgr != null) {
                // Fills `list` with the links for `characteristicID`. The boolean result decides
                // between returning the list and returning `null`.
                retval = projCharMgr.loadCharacteristicsByCharId(_setupUtil.getWebCenterContext(), characteristicID, list);
            }
        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Overload keyed by a characteristic path id. It also forwards the filter list and
     * `templateFlag` to the project-characteristic query.
     */
    public Vector loadProjects(String userIdentity, String characteristicPathID, Vector filterList, boolean templateFlag) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);
        Vector list = new Vector();
        boolean retval = false;

        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }
        try
        {
            ProjectCharacteristicMgrDB projCharMgr = new ProjectCharacteristicMgrDB();

            if (projCharMgr != null) {
                // Argument order differs from the method signature: `templateFlag` comes before
                // the output `list`.
                retval = projCharMgr.loadCharacteristicsByCharIdandProjectName(_setupUtil.getWebCenterContext(),
                            characteristicPathID, filterList, templateFlag, list);
            }

        } catch (java.lang.IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            _setupUtil.releaseConnections();
        }

        if (retval)
        {
            return list;
        } else
        {
            return null;
        }
    }

    /**
     * Creates a characteristic under `parentId` with a newly generated id. It returns the same
     * object the caller passed in, after the database insert.
     */
    public Characteristic addCharacteristic(
            String userIdentity,
            String parentId,
            Characteristic characteristic)
            throws WebCenterRemoteException
    {
        // Writes check the identity themselves instead of calling `UserIdUtils.userIdCheck`. A
        // null or empty value fails with `INVALIDPARAMETER_TAG` before any connection is opened.
        if (null == userIdentity || 0 == userIdentity.length())
        {
            throw new WebCenterRemoteException(
                    "INVALIDPARAMETER_TAG",
                    "Invalid User Identity parameter");
        }
        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        try
        {
            // object type 20 (characteristic), privilege 2 (insert)
            _setupUtil.validateUser(
                    userIdentity,
                    (short) 20,
                    (short) 2);
        } catch (WebCenterRemoteException ex)
        {
            // A privilege failure releases the connection and rethrows the original exception
            // unchanged, so the caller sees the tag chosen by `validateUser`.
            _setupUtil.releaseConnections();
            throw ex;
        }

        // Set by every catch branch. The `finally` block reads it to decide whether to roll back
        // before releasing the connection.
        boolean doRollback = false;
        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();
            // The id is drawn from the context's generator for the current site before auto-commit
            // is turned off. It then becomes the new record's id in `_mgr.addCharacteristic`.
            String id = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
            // With auto-commit off, everything `_mgr.addCharacteristic` writes is committed or
            // rolled back as one unit.
            ctx.getConnection().setAutoCommit(false);
            _mgr.addCharacteristic(ctx, id, parentId, characteristic);
            // The caller's object is marked as updated after the database write and before the
            // commit.
            characteristic.successfulUpdate();
            ctx.getConnection().commit();
        } catch (java.lang.IllegalArgumentException ex)
        {
            // Unlike the SQL and general branches, an `IllegalArgumentException` is not logged. It
            // is only rolled back and rethrown.
            doRollback = true;
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "addCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "addCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            // The rollback happens before the connection is released, so it goes back with no
            // pending changes. A failure during rollback is only logged, letting the original
            // exception continue to the caller.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "addCharacteristic",
                    ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // Reached only after a successful commit. It returns the caller's own object with
        // `successfulUpdate` applied.
        return characteristic;

    }

    /**
     * Updates the record in its own transaction, requiring privilege 3. It then reindexes the
     * affected projects on a second connection.
     */
    public Characteristic updateCharacteristic(String userIdentity, Characteristic characteristic) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
        {
            throw new WebCenterRemoteException(
                    "INVALIDPARAMETER_TAG",
                    "Invalid User Identity parameter");
        }
        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        try
        {
            // object type 20 (characteristic), privilege 3 (update)
            _setupUtil.validateUser(
                    userIdentity,
                    (short) 20,
                    (short) 3);
        } catch (WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }

        boolean doRollback = false;
        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            // `_mgr.update` and the commit share one transaction. If either throws, the `finally`
            // below rolls back.
            _mgr.update(ctx, characteristic);
            characteristic.successfulUpdate();
            ctx.getConnection().commit();
        } catch (java.lang.IllegalArgumentException ex)
        {
            doRollback = true;
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "updateCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "updateCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            // Same rollback-then-release sequence as in `addCharacteristic`. A rollback failure is
            // logged under this method's name.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "updateCharacteristic",
                    ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // Reindex every project that uses this characteristic; failures are only logged.
        try {
            // The first context was released in the `finally` above, so reindexing must set up a
            // new one. These steps run after the commit and cannot undo it.
            _setupUtil.setupWebCenterContext();
            ProjectCharacteristicMgrDB lProjCharMgrDB = new ProjectCharacteristicMgrDB();
            Vector lProjCharList = new Vector();
            // Looks up every project-characteristic link for the updated object's id. The returned
            // elements are cast to `ProjectCharacteristic` below.
            lProjCharMgrDB.loadCharacteristicsByCharId(_setupUtil.getWebCenterContext(), characteristic.getObjectID(), lProjCharList);
            for (int i=0; i < lProjCharList.size(); i++) {
                // Each linked project is reindexed once, in list order, on the same context.
                indexModifier.updateProject(_setupUtil.getWebCenterContext(),
                    ((ProjectCharacteristic)lProjCharList.elementAt(i)).getProjectID()
                    , false, true);
            }
        } catch (Exception e) {
            // Any indexing failure, including one during context setup, is logged and swallowed.
            // The caller still receives the updated characteristic, even though some projects may
            // not have been reindexed.
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(Level.SEVERE, "CharacteristicMgrTMBean", "updateCharacteristic", e.getMessage());
        } finally {
            // Releases the second connection whether reindexing succeeded or not.
            _setupUtil.releaseConnections();
        }

        return characteristic;
    }

    /**
     * Deletes by id in one transaction, requiring privilege 4. Unlike update, it calls no
     * `successfulUpdate` and does no reindexing.
     */
    public void deleteCharacteristic(String userIdentity, String id) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
        {
            throw new WebCenterRemoteException(
                    "INVALIDPARAMETER_TAG",
                    "Invalid User Identity parameter");
        }
        try
        {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        try
        {
            // object type 20 (characteristic), privilege 4 (delete)
            _setupUtil.validateUser(
                    userIdentity,
                    (short) 20,
                    (short) 4);
        } catch (WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }

        boolean doRollback = false;
        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            // `_mgr.deleteCharacteristic` and the commit run with auto-commit off, so a failure
            // between them is rolled back in the `finally`.
            _mgr.deleteCharacteristic(ctx, id);
            ctx.getConnection().commit();
        } catch (java.lang.IllegalArgumentException ex)
        {
            doRollback = true;
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "deleteCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNSQLEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            doRollback = true;
            com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "deleteCharacteristic",
                    ex.getMessage());
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally
        {
            // Rolls back only when a catch branch ran. A failure during rollback is logged, and
            // connections are released in every case.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                    Level.SEVERE,
                    "CharacteristicMgrTMBean",
                    "deleteCharacteristic",
                    ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

    }

    /**
     * `Cleanable` entry point. Unlike the other methods, it takes no user identity and runs no
     * privilege check. `age` and the shared `running` flag go straight to the static
     * `CharacteristicMgrDB.cleanup`.
     */
    @Override
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException
    {
        boolean doRollback;
        try
        {
            _setupUtil.setupWebCenterContext();
            // Assigned only after setup succeeds. That is enough for the compiler's
            // definite-assignment rule, because the catch branch always throws.
            doRollback = false;
        } catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    "CONNECTIONFAILURE_TAG",
                    ex.getMessage());
        }

        try
        {
            // Auto-commit is turned off so the whole cleanup is committed once at the end, or
            // rolled back as a unit on failure.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            CharacteristicMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.lang.IllegalArgumentException ex)
        {
            doRollback = true;
            throw new WebCenterRemoteException(
                    "ILLEGALARGUMENTEXCEPTION_TAG",
                    ex.getMessage());
        } catch (SQLException ex)
        {
            // Here an `SQLException` is reported as `UNKNOWNEXCEPTION_TAG`, not the SQL-specific
            // tag the other methods use.
            doRollback = true;
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } catch (Exception ex)
        {
            doRollback = true;
            throw new WebCenterRemoteException(
                    "UNKNOWNEXCEPTION_TAG",
                    ex.getMessage());
        } finally 
        {
            if (doRollback) 
            {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) 
                {
                    com.dorviza.webcenter.log.LogMgr.getLogger().logp(
                            Level.SEVERE, "DownloadFormatTMBean", "synchronize", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

    }

    @Override
    public String getLoggingName()
    {
        // Fixed name that the `Cleanable` contract exposes for this bean.
        return "characteristic";
    }

    /***************************************************************************
     ***** EJB API METHODS
     **************************************************************************/
    /***
     * Resolves the full path of each Characteristic in the list and sets it on the Characteristic.
     * @param userIdentity
     * @param characteristicsList  as a output- contains the characteristics with the full path set
     * @return the given list
     */
    public Vector<Characteristic> resolveAndSetCharacteristicFullPath(String userIdentity, Vector<Characteristic> characteristicsList) throws WebCenterRemoteException
    {
        // As in the read methods, the identity check runs before any connection is acquired.
        UserIdUtils.userIdCheck(userIdentity);

         try
        {
            // Setup sits inside the same `try` as the work. An `SQLException` from either is
            // logged and wrapped, and the `finally` releases connections in every case.
            _setupUtil.setupWebCenterContext();
            boolean encode = true;
            // Writes the resolved full path onto each element of the caller's vector in place,
            // passing `true` as the flag.
            new CharacteristicHistoryUtil(_setupUtil.getWebCenterContext()).resolveAndSetCharacteristicFullPath(characteristicsList, true);
            return characteristicsList;
        } catch (SQLException ex) 
        {
             _logger.log(Level.SEVERE, "resolveAndSetCharacteristicFullPath ", ex);
            // Unlike the other methods, this one keeps the original exception as the cause. Only
            // `SQLException` is caught; other exceptions leave the method unwrapped.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "resolveAndSetCharacteristicFullPath " + ex.getMessage(), ex);
        } finally
        {
            _setupUtil.releaseConnections();
        }
    }


    /**
     * Loads the characteristic by id and sets its readable full path, URL-encoded as
     * CharacteristicDB.loadByReadablePath reads it back.
     */
    public Characteristic loadWithEncodedReadablePathById(String userIdentity, String characteristicId) throws WebCenterRemoteException
    {
        // `findById` performs the identity check and returns `null` when nothing matches. That
        // case ends here, before a second connection is opened.
        Characteristic characteristic = findById(userIdentity, characteristicId);
        if (characteristic == null)
        {
            return null;
        }
        // One-element vector, so the object can go through the list-based path resolver.
        Vector<Characteristic> characteristics = new Vector<Characteristic>();
        characteristics.add(characteristic);
        // The resolver modifies the list in place and returns it, so the first element is the same
        // object `findById` returned, now with its path set.
        return resolveAndSetCharacteristicFullPath(userIdentity, characteristics).firstElement();
    }
}
