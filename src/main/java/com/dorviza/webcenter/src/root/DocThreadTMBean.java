package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJBException;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * @ejb.ejb name="DocThreadTM" type="session" view-type="remote" transaction-type="Bean"
 * description = "This is the remote transaction manager enterprise bean for the DocThread object"
 * jndi-name = "webcenter/ejb/DocThreadTM"
 */
@Stateless(mappedName = "webcenter/ejb/DocThreadTM")
@jakarta.ejb.LocalBean
@Remote(DocThreadTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocThreadTMBean implements DocThreadTM, Cleanable {

    /**
     * The container hands each call its own pooled stateless instance, so these helpers are not
     * used by two calls on one instance at once.
     */
    protected EjbSetup _setupUtil;
    protected DocThreadDB _threadDB;
    protected DocThreadMgrDB _threadMgrDB;

    /**
     * The helpers are only built here; their environment is set up in ejbCreate, which runs after
     * construction.
     */
    public DocThreadTMBean() {
        _setupUtil      = new EjbSetup();
        _threadDB       = new DocThreadDB();
        _threadMgrDB    = new DocThreadMgrDB();
    }

    /**
     * Required Stateless Session Bean Methods
     * @exception jakarta.ejb.CreateException
     * @ejb.create-method
     */
    @PostConstruct
    public void ejbCreate () throws jakarta.ejb.CreateException {
        // Because of @PostConstruct this runs once per instance after the constructor. A setup
        // failure is printed and fails the instance's creation.
        try {
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex) {
            System.out.println ("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Saves an object to the database, either by creating a new entry or
     * updating an existing one
     *
     * @param  object        DocThread object to save to the database
     * @return               DocThread object representing the DocThread
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public DocThread save(String userIdentity, DocThread object) throws WebCenterRemoteException {
        // Every catch of the save block sets this so the finally rolls back; after a successful
        // commit it stays false and the finally only releases connections.
        boolean doRollback = false;

     
        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
            // Release here before throwing, because no finally covers this stage yet.
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Rights are checked against the document the caller put on the object and, for a
            // stored thread, against the document it is stored under, with the same right value 1
            // the read methods use.
            _setupUtil.validateDocCombined (userIdentity, object.getDocID(), (short) 1);
            if (object.isLoaded()) {
                DocThread stored = new DocThread();
                _threadDB.load(_setupUtil.getWebCenterContext(), object.getObjectID(), stored);
                _setupUtil.validateDocCombined (userIdentity, stored.getDocID(), (short) 1);
            }
        }
        catch (WebCenterRemoteException ex) {
            // Rights failures are passed through unchanged so the caller keeps their original tag.
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Save to the database
        try {
            // Only a thread that was never loaded gets a new ID, and it is requested before
            // auto-commit is turned off.
            String threadID = "";
            if (object.isLoaded() == false) {
                threadID = _setupUtil.getWebCenterContext().getIdGenerator().getProjThreadID(_setupUtil.getWebCenterContext().getSiteID());
            }

            // With auto-commit off, the insert or update and the commit form one unit; any failure
            // before commit is undone by the rollback in finally.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

            if (object.isLoaded() == true) {
                _threadDB.update(_setupUtil.getWebCenterContext(), object);
            }
            else {
                _threadDB.insert(_setupUtil.getWebCenterContext(), threadID, object);
            }
            // Ensure that object's state is set appropriately
            object.successfulUpdate();

            // The object's state is changed before this commit; if the commit throws, the rows are
            // still rolled back.
            _setupUtil.getWebCenterContext().getConnection().commit();
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (SQLException ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            // Rollback errors are only logged, so the exception thrown from the catch above is
            // still the one the caller sees.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex) {
                    LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
                }
            }
            // Runs after success and after every failure of the save block, so the connection is
            // given back on each of those paths.
            _setupUtil.releaseConnections();
        }
        // The caller's own instance is returned, with its state already updated by
        // successfulUpdate.
        return object;
    }


    /**
     * Finds a particular object in the database
     *
     * @param  objectId           String representing the objectId in the database
     * @return                    DocThread object representing the database object
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public DocThread findById(String userIdentity, String objectId) throws WebCenterRemoteException {

        
        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // The isLoaded check at the end decides between returning this object and null.
        DocThread object = new DocThread();

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", ex.getMessage());
            throw new WebCenterRemoteException ("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Search the database
        try {
            // Rights can only be checked after loading, because the document ID comes from the
            // stored thread, not from the caller.
            _threadDB.load(_setupUtil.getWebCenterContext(), objectId, object);

            // Validate rights against the document of the loaded thread
            _setupUtil.validateDocCombined (userIdentity, object.getDocID(), (short) 1);
        }
        catch (IllegalArgumentException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "findById", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }

        // Return the object if loaded, otherwise return null
        if (object.isLoaded()) return object;
        return null;
    }

    /**
     * Load all threads for a particular doc
     *
     * @param  docId		id of the document
     * @return list			Vector containing the DocThreadView objects for the document, null otherwise
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public Vector loadThreads(String userIdentity, String docId) throws WebCenterRemoteException {

        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // An empty result is turned into null at the end, so callers must handle null rather than
        // an empty Vector.
        Vector list = new Vector();

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();
            // Unlike findById, rights are checked on the docId given by the caller before any
            // thread is read.
            _setupUtil.validateDocCombined (userIdentity, docId, (short) 1);
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", ex.getMessage());
            throw new WebCenterRemoteException ("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Load the threads from the database
        try {
            _threadMgrDB.loadDocThreadsView(_setupUtil.getWebCenterContext(), docId, list);
        }
        catch (IllegalArgumentException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreads", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }

        // Return the list if contains items, otherwise return null
        if (list != null && list.size() > 0) {
            return list;
        }

        return null;
    }

    /**
     * Load all threads for a particular doc with paging
     *
     * @param userIdentity		id of the user that issued the request
     * @param  docId		id of the document
     * @param  page      page to be retrieved
     * @param  pageSize       number of rows per page
     * @return list			Vector containing the DocThreadView objects for the document, null otherwise
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public Vector loadThreadsByPage(String userIdentity, String docId, int page, int pageSize)
	    throws WebCenterRemoteException {

        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // page and pageSize are passed through unchecked; their range and whether counting starts
        // at 0 or 1 are up to loadDocThreadsViewByPage.
        Vector list = new Vector();

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined (userIdentity, docId, (short) 1);
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Load the threads from the database
        try {
            _threadMgrDB.loadDocThreadsViewByPage(_setupUtil.getWebCenterContext(), docId, list, page, pageSize);
        }
        catch (IllegalArgumentException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "loadThreadsByPage", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }

        // Return the list if contains items, otherwise return null
        if (list != null && list.size() > 0) {
            return list;
        }

        return null;

    }

    /**
     * Determine total number of threads for a particular doc
     *
     * @param userIdentity		id of the user that issued the request
     * @param docId		id of the document
     * @return long			number of threads associated with document
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public long getThreadsTotal(String userIdentity, String docId) throws WebCenterRemoteException {

        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // Every failure below throws, so a returned 0 means the count query found no threads, not
        // an error.
        long totalThreads = 0L;

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined (userIdentity, docId, (short) 1);
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", ex.getMessage());
            throw new WebCenterRemoteException ("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Count the threads in the database
        try {
            totalThreads = _threadMgrDB.loadTotalDocThreads(_setupUtil.getWebCenterContext(), docId);
        }
        catch (IllegalArgumentException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "getThreadsTotal", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }

        return totalThreads;
    }

    /**
     * Mark a thread as deleted
     *
     * @param  objectId		id of the object that is being marked as deleted
     * @ejb.interface-method
     * view-type="remote"
     * @exception WebCenterRemoteException for all database exceptions
     */
    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {

        // The thread is loaded first so rights can be checked against its stored document, with
        // right value 4 instead of the 1 used by the read methods. An unknown ID is rejected
        // before any write.
        boolean doRollback = false;

        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", "Invalid User Identity parameter");
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();

            // We must load the object to validate that we can delete it
            DocThread thread = new DocThread();
            // A false result means no thread with this ID. The exception thrown here is caught
            // below, which releases the connections.
            if (_threadDB.load(_setupUtil.getWebCenterContext(), objectId, thread) == false) {
                LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", "Invalid object ID");
                throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid object ID");
            }
            _setupUtil.validateDocCombined (userIdentity, thread.getDocID(), (short) 4);
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException ("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException ("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Save to the database
        try {
            // The single mark runs under a manual transaction so a failure before commit can be
            // rolled back in finally.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

            _threadDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

            _setupUtil.getWebCenterContext().getConnection().commit();
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (SQLException ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex) {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "markAsDeleted", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex) {
                    LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "save", ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Delete threads for a particular doc
     *
     * @param  threadIdList		list of the threads to be deleted
     * @exception WebCenterRemoteException for all database exceptions
     * @ejb.interface-method
     * view-type="remote"
     */
    public void deleteThreads(String userIdentity, Vector threadIdList) throws WebCenterRemoteException {

        // Every ID is rights-checked before any is marked deleted, and all marks share one
        // transaction. A failure on any ID rolls back the marks already made for earlier IDs.
        boolean doRollback = false;

        // Validate parameters
        if (userIdentity == null || userIdentity.length() == 0) {
            // This rejection is thrown without a log entry.
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // Attempt to setup the context and check rights
        try {
            _setupUtil.setupWebCenterContext();

            // Rights checks are registered with fh, and their errors bubble to fetchResult, which
            // loadAllAndGet receives once after the loop.
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();
            // Elements must be Strings; any other element fails the cast and ends up as
            // UNKNOWNEXCEPTION_TAG, as does a null list. An empty list checks nothing and commits
            // no changes.
            for (int i= 0; i < threadIdList.size(); i++) {
                String threadID = (String)threadIdList.elementAt(i);
                // We must load the object to validate that we can delete it
                DocThread thread = new DocThread();
                _threadDB.load(_setupUtil.getWebCenterContext(), threadID, thread);
                _setupUtil.validateDocCombined (fh, userIdentity, thread.getDocID(), (short) 4)
                    .errorsBubbleTo(fetchResult);

            }
            fh.loadAllAndGet(fetchResult);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException ("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // Delete from the database
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

            // This second pass over the same list starts only after all rights checks have
            // completed.
            for (int i= 0; i < threadIdList.size(); i++) {
                String Id = (String)threadIdList.elementAt(i);
                _threadDB.markAsDeleted(_setupUtil.getWebCenterContext(), Id);
            }

            // One commit for the whole list.
            _setupUtil.getWebCenterContext().getConnection().commit();
        }
        catch (IllegalArgumentException e) {
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", e.getMessage());
        }
        catch (SQLException e) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", e.getMessage());
        }
        catch (Exception e) {
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());
        }
        finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex) {
                    LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "deleteThreads", ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

  /* (non-Javadoc)
   * @see com.dorviza.webcenter.ejb.util.Cleanable#cleanup(int, java.util.concurrent.atomic.AtomicBoolean)
   */
	@Override
  public void cleanup(final int age, AtomicBoolean running) 
  	  throws WebCenterRemoteException {
    // Reached through Cleanable rather than a user call, so no identity is checked. age and
    // running are handed unchanged to DocThreadMgrDB.cleanup, inside one transaction committed
    // here.
    boolean doRollback = false;

    try {
      _setupUtil.setupWebCenterContext();
    }
    catch (SQLException e) {
      // Release here before throwing, because no finally covers this stage yet.
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", e.getMessage());
    }

    try {
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);
      // This is a static call, so the _threadMgrDB instance is not used on this path.
      DocThreadMgrDB.cleanup(_setupUtil.getWebCenterContext(),
                             age,
                             running);
      _setupUtil.getWebCenterContext().getConnection().commit();
    }
    catch(IllegalArgumentException e) {
      doRollback = true;
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", e.getMessage());
    }
    catch(Exception e) {
      doRollback = true;
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());
    }
    finally {
      if (doRollback) {
        try {
            _setupUtil.getWebCenterContext().getConnection().rollback();
        }
        catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "DocThreadTMBean", "cleanup", ex.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }
  }

  /* (non-Javadoc)
   * @see com.dorviza.webcenter.ejb.util.Cleanable#getLoggingName()
   */
  @Override
  public String getLoggingName() {
    return "document discussion threads";
  }
}
