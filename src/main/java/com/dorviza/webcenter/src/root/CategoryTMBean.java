/*
 * Exposes category persistence as a stateless session bean: saving categories and
 * attribute-category records, looking categories up, deleting them and managing which attributes
 * belong to a category. The data operations share one sequence:
 * `_setupUtil.setupWebCenterContext()` prepares the context and connection, write operations then
 * check the observer with `validateUser`, the work is delegated to `CategoryDB`, `CategoryListDB`,
 * `AttributeCategoryDB` or `AttributeDB`, and `releaseConnections()` runs in a `finally` block.
 * Writes switch off autocommit, commit on success and set `doRollback` in every catch so the
 * `finally` block rolls back before releasing. Checked and runtime failures reach callers as
 * `WebCenterRemoteException` (or a subclass) tagged with a `GeneralErrorTags` constant.
 * `_setupUtil` holds the context between these steps, so `getWebCenterContext()` is only used
 * after setup in the same call.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;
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

/**
 * The bean is reachable as a no-interface local bean and through the `CategoryTM` remote
 * interface. `BEAN` transaction management means the container does not commit, so each write
 * method drives commit and rollback itself through JDBC calls on the context connection.
 */
@Stateless(mappedName = "webcenter/ejb/CategoryTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(CategoryTM.class)
public class CategoryTMBean implements CategoryTM {
    /**
     * Holds the context and connection used by the current call. Each data method opens it with
     * `setupWebCenterContext` and ends with `releaseConnections`, and every step in between reads
     * it through `getWebCenterContext`.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * A single category data-access object is kept for the bean's lifetime, while
     * `CategoryListDB`, `AttributeCategoryDB` and `AttributeDB` are created anew inside the
     * methods that need them.
     */
    protected CategoryDB _categoryDB = new CategoryDB();
    private static final Logger logger = LogMgr.getLogger(CategoryTMBean.class);

    /**
     * Runs after construction. Any failure from `setupEnvironment` is printed and rethrown as an
     * unchecked `EJBException`, so the instance fails to initialise instead of serving calls
     * without an environment.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception e) {
            System.out.println("While creating Bean " + e.getMessage());
            throw new EJBException(e);
        }
    }

    /**
     * Inserts a new category or updates a loaded one, chosen by `isLoaded()`. Any XML payload is
     * validated before a connection is opened, so malformed XML fails without touching the
     * database.
     */
    @WCRUser
    @Override
    public Category save(String observer, Category object) throws WebCenterRemoteException {
        if (object.getCategoryXML() != null) {
            try {
                // The payload bytes are read as UTF-8. Java guarantees that charset, so the
                // `UnsupportedEncodingException` branch only maps an unexpected failure to
                // `UNKNOWN_EXCEPTION`.
                Reader readxml = new InputStreamReader(new ByteArrayInputStream(object.getCategoryXML()), "UTF-8");
                if (!XMLUtils.validateXML(readxml)) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                            "Attribute category has an invalid XML format");
                }
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, e.getMessage());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            // Connections are released even when setup itself fails, and the failure is reported
            // with the connection-failure tag.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // The permission check passes a different second code for a loaded object (update)
            // than for a new one (insert), so callers may hold the right for one but not the
            // other.
            if (object.isLoaded())
                _setupUtil.validateUser(observer, (short) 18, (short) 3);
            else
                _setupUtil.validateUser(observer, (short) 18, (short) 2);
        } catch (WebCenterRemoteException ex) {
            // Released here because the transactional try/finally below has not been entered yet
            // and would not clean up.
            _setupUtil.releaseConnections();
            throw ex;
        }
        boolean doRollback = false;
        try {
            // Stays empty for updates, because only the insert branch consumes an ID.
            String id = "";
            if (!object.isLoaded()) {
                // A new ID comes from the site-scoped generator and is obtained before autocommit
                // is switched off.
                id = _setupUtil.getWebCenterContext().getIdGenerator()
                        .getNextCategoryID(_setupUtil.getWebCenterContext().getSiteID());
            }

            // Disabling autocommit groups the insert or update into one transaction that is either
            // committed below or rolled back in the `finally` block.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            if (object.isLoaded())
                _categoryDB.update(_setupUtil.getWebCenterContext(), object);
            else
                _categoryDB.insert(_setupUtil.getWebCenterContext(), id, object);
            // Runs before `commit`. If `commit` throws, the `SQLException` branch still marks the
            // transaction for rollback.
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException | NameConflictException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception e) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "save", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            // A rollback happens only if a catch set the flag. A failing rollback is logged and
            // swallowed, so the original exception still propagates and connections are still
            // released.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e2) {
                    logger.logp(Level.SEVERE, "CategoryTMBean", "save", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        // Returns the same instance the caller passed in, not a reloaded copy.
        return object;
    }

    /**
     * Remote entry point. The observer is not used, and the lookup is delegated unchanged.
     */
    @WCRUser
    @Override
    public Category findById(String observer, String id) throws WebCenterRemoteException {
        return findByIdLocal(id);
    }

    /**
     * Reads without a permission check or explicit transaction. A category that `CategoryDB.load`
     * does not mark as loaded yields `null` rather than an exception.
     */
    @Override
    public Category findByIdLocal(String id) throws WebCenterRemoteException {
        // A fresh, unloaded `Category` is filled by `load`. Its `isLoaded()` flag afterwards
        // decides between returning it and returning `null`.
        Category object = new Category();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _categoryDB.load(_setupUtil.getWebCenterContext(), id, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded())
            return object;
        else
            return null;
    }

    /**
     * Same read pattern as `findByIdLocal` but keyed by name. The exceptions raised here carry
     * only the message text, so callers get no chained cause.
     */
    @WCRUser
    @Override
    public Category findByName(String observer, String name) throws WebCenterRemoteException {
        Category attrCategory = new Category();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            _categoryDB.findByName(_setupUtil.getWebCenterContext(), name, attrCategory);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (attrCategory.isLoaded())
            return attrCategory;
        else
            return null;
    }

    /**
     * Lists the categories linked to an attribute. The ID format check runs before any connection
     * is taken, so a malformed ID raises `InvalidRemoteParameterException` without database
     * access.
     */
    @WCRUser
    @Override
    public Vector<Category> findByAttributeId(String observer, String id) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(id))
            throw new InvalidRemoteParameterException("Invalid attribute ID parameter");
        Vector<Category> categories = null;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            // Setup failure in this method is reported with the SQL tag rather than the
            // connection-failure tag used by the other methods.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        try {
            // Only `SQLException` is caught around this call. Other exceptions leave the method
            // unwrapped, with connections still released by the `finally` block, and the vector
            // returned by `loadCategories` is passed back as is.
            categories = _categoryDB.loadCategories(_setupUtil.getWebCenterContext(), id);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return categories;
    }

    /**
     * Marks a category as deleted inside a transaction after the observer passes a permission
     * check with the same code pair used by the force variant.
     */
    @WCRUser
    @Override
    public void markAsDeleted(String observer, String objectID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        boolean doRollback = false;
        try {
            // A rejected observer releases connections itself, because the transactional
            // try/finally has not started yet.
            _setupUtil.validateUser(observer, (short) 18, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _categoryDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectID);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeleted", ex.getMessage());
            throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeleted", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e2) {
                    logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeleted", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same flow and permission codes as `markAsDeleted`, but calls `CategoryDB.markAsDeletedForce`
     * and has no separate foreign-key branch. IllegalArgument and SQL failures are rethrown
     * without logging.
     */
    @WCRUser
    @Override
    public void markAsDeletedForce(String observer, String objectID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(observer, (short) 18, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _categoryDB.markAsDeletedForce(_setupUtil.getWebCenterContext(), objectID);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeletedForce", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e2) {
                    logger.logp(Level.SEVERE, "CategoryTMBean", "markAsDeletedForce", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Links one attribute to the category in its own transaction. Unlike `updateAttributes`, it
     * does not check that the attribute exists or is undeleted before calling
     * `CategoryDB.addAttribute`.
     */
    @WCRUser
    @Override
    public void addAttribute(String observer, String id, String attributeId) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(observer, (short) 18, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _categoryDB.addAttribute(_setupUtil.getWebCenterContext(), id, attributeId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "addAttribute", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "addAttribute", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e2) {
                    logger.logp(Level.SEVERE, "CategoryTMBean", "addAttribute", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Applies removals and then additions to a category's attribute links in one `SubTransaction`,
     * so both halves commit or roll back together. A `null` or empty vector skips its half.
     * Additions are filtered through `AttributeDB`: for a request of `[A, B, C]` where B is
     * deleted and C does not load, only A is linked.
     */
    @WCRUser
    @Override
    public void updateAttributes(String observer, String id, Vector<String> removedAttributeIDVector,
            Vector<String> addedAttributeIDVector) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        boolean doRollback = false;
        try {
            _setupUtil.validateUser(observer, (short) 18, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // Wraps the context connection. Its `commit` and `rollback` take the place of the
            // direct connection calls used elsewhere. `close` runs in the outer `finally`, after
            // the inner `finally` has already released connections.
            SubTransaction transaction = SubTransaction
                    .getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
            try {
                try {
                    if (removedAttributeIDVector != null && removedAttributeIDVector.size() > 0)
                        _categoryDB.removeAttributes(_setupUtil.getWebCenterContext(), id, removedAttributeIDVector);
                    if (addedAttributeIDVector != null && addedAttributeIDVector.size() > 0) {
                        // only attributes that still exist and are not deleted get added
                        Vector<String> existingAttributeAddedIdList = new Vector<>();
                        Vector<Attribute> attributeAddedList = new Vector<>();
                        AttributeDB attributeDB = new AttributeDB();
                        // Loads the requested attributes into `attributeAddedList`, and each one's
                        // loaded and deleted flags decide whether its ID is kept.
                        attributeDB.loadByIds(_setupUtil.getWebCenterContext(), addedAttributeIDVector, attributeAddedList);
                        for (Attribute att : attributeAddedList)
                            if (att.isLoaded() && !att.isDeleted())
                                existingAttributeAddedIdList.add(att.getObjectID());
                        // Called even when filtering leaves the list empty.
                        _categoryDB.addAttributes(_setupUtil.getWebCenterContext(), id, existingAttributeAddedIdList);
                    }
                    // A single commit covers both the removals and the additions.
                    transaction.commit();
                } catch (IllegalArgumentException ex) {
                    doRollback = true;
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
                } catch (SQLException ex) {
                    doRollback = true;
                    logger.logp(Level.SEVERE, "CategoryTMBean", "addAttributes", ex.getMessage());
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
                } catch (Exception e) {
                    doRollback = true;
                    logger.logp(Level.SEVERE, "CategoryTMBean", "addAttributes", e.getMessage());
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
                } finally {
                    if (doRollback) {
                        try {
                            transaction.rollback();
                        } catch (Exception e2) {
                            logger.logp(Level.SEVERE, "CategoryTMBean", "addAttributes", e2.getMessage());
                        }
                    }
                    _setupUtil.releaseConnections();
                }
            } finally {
                transaction.close();
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Problem with transaction", e);
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    @WCRUser
    @Override
    public Vector<Attribute> loadAttributeList(String observer, String id) throws WebCenterRemoteException {
        return loadAttributeListImpl(id);
    }

    @Override
    public Vector<Attribute> loadAttributeListLocal(String id) throws WebCenterRemoteException {
        return loadAttributeListImpl(id);
    }

    /**
     * Loads the member attributes of category `id` into a new vector. Returns `null` instead of
     * the vector when `loadMemberAttributes` reports `false`.
     */
    private Vector<Attribute> loadAttributeListImpl(String id) throws WebCenterRemoteException {
        Vector<Attribute> list = new Vector<Attribute>();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            retval = new CategoryListDB().loadMemberAttributes(_setupUtil.getWebCenterContext(), id, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval)
            return list;
        else
            return null;
    }

    /**
     * Defaults `loadRelationSetName` to `false`. The overload is invoked directly on `this`, so
     * the inner call does not pass through the container proxy again.
     */
    @Override
    public Category findByIdWithAttributes(String observer, String id) throws WebCenterRemoteException {
        return findByIdWithAttributes(observer, id, false);
    }

    /**
     * Loads the category first, and only if `load` returned `true` and the category is loaded does
     * it fetch member attributes. `null` is returned only when the category itself is not loaded;
     * the result of the attribute load does not affect what is returned.
     */
    @WCRUser
    @Override
    public Category findByIdWithAttributes(String observer, String id, boolean loadRelationSetName)
            throws WebCenterRemoteException {
        Category category = new Category();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            boolean retval = false;
            retval = _categoryDB.load(_setupUtil.getWebCenterContext(), id, category);
            if (retval && category.isLoaded()) {
                String catID = category.getObjectID();
                // The category's own attribute and attribute-category vectors are handed to
                // `loadMemberAttributes` together with `loadRelationSetName`.
                Vector<Attribute> attributeList = category.getAttributeList();
                Vector<AttributeCategory> attributecategoryList = category.getAttributeCategoryList();
                retval = new CategoryListDB().loadMemberAttributes(_setupUtil.getWebCenterContext(), catID,
                        attributeList, attributecategoryList, loadRelationSetName);
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (category.isLoaded())
            return category;
        else
            return null;
    }

    /**
     * Returns the member attributes keyed by string. The map from `loadMemberAttributes` is copied
     * into a new `Hashtable`, so a `null` map or a `null` key or value makes the copy throw
     * `NullPointerException`, which is reported as `UNKNOWN_EXCEPTION`. An empty result gives an
     * empty table, not `null`.
     */
    @WCRUser
    public Hashtable<String, Attribute> loadAttributeTable(String observer, String id) throws WebCenterRemoteException {
        Hashtable<String, Attribute> list = new Hashtable<String, Attribute>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            list = new Hashtable<String, Attribute>(new CategoryListDB().loadMemberAttributes(_setupUtil.getWebCenterContext(), id));
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Variant that passes the untyped `filterList` straight to `loadMemberAttributes`. As with the
     * unfiltered list, `null` is returned when that call reports `false`.
     */
    @WCRUser
    @Override
    public Vector<Attribute> loadAttributeList(String observer, String id, Vector filterList)
            throws WebCenterRemoteException {
        Vector<Attribute> list = new Vector<Attribute>();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            retval = new CategoryListDB().loadMemberAttributes(_setupUtil.getWebCenterContext(), id, list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval)
            return list;
        else
            return null;
    }

    /**
     * Mirrors the category save for `AttributeCategory` records, using
     * `getNextAttributeCategoryID` and a fresh `AttributeCategoryDB`. There is no XML check here.
     * A `null` or empty observer is rejected before any connection is opened.
     */
    @WCRUser
    @Override
    public AttributeCategory save(String observer, AttributeCategory object) throws WebCenterRemoteException {
        if (null == observer || 0 == observer.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            // Uses the same insert-or-update permission codes as the category save.
            if (object.isLoaded())
                _setupUtil.validateUser(observer, (short) 18, (short) 3);
            else
                _setupUtil.validateUser(observer, (short) 18, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        boolean doRollback = false;
        try {
            String id = "";
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator()
                        .getNextAttributeCategoryID(_setupUtil.getWebCenterContext().getSiteID());
            }
            // The ID is obtained first, then autocommit is disabled so the insert or update and
            // `successfulUpdate` fall inside one commit or rollback.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            if (object.isLoaded())
                new AttributeCategoryDB().update(_setupUtil.getWebCenterContext(), object);
            else
                new AttributeCategoryDB().insert(_setupUtil.getWebCenterContext(), id, object);
            object.successfulUpdate();
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception e) {
            doRollback = true;
            logger.logp(Level.SEVERE, "CategoryTMBean", "save", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            // A failed rollback is logged and swallowed, and connections are released whether or
            // not the write succeeded.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e2) {
                    logger.logp(Level.SEVERE, "CategoryTMBean", "save", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return object;
    }

    /**
     * Reads the modification timestamp for `id`, passing the literal table name `"Categories"`.
     * Setup sits inside the same try, so a setup `SQLException` is reported with the SQL tag and
     * the `finally` block still releases connections. No permission check is made.
     */
    @WCRUser
    @Override
    public Timestamp getModifiedTimeStamp(String observer, String id) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return (_categoryDB.getModifiedTimeStamp(_setupUtil.getWebCenterContext(), id, "Categories"));
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
