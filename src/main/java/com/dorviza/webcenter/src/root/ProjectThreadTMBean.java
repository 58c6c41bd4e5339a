/*
 * Saves, looks up, lists, counts and deletes project threads for a caller named by a user identity
 * string. Each business method rejects an empty identity first, opens a context through the shared
 * EjbSetup helper, checks the caller's project permissions, runs the DB helper calls and releases
 * connections on every exit path. Write methods turn off autocommit, update the owning project's
 * modified date in the same transaction and roll back on any failure. After a write, a fresh
 * context is opened to refresh the project's search index, and index failures are only logged.
 * Failures reach callers as WebCenterRemoteException carrying a category tag string.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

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
 * Bean-managed transactions mean the container starts no transaction here, so each write method
 * commits or rolls back the JDBC connection itself.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectThreadTM")
@LocalBean
@Remote(ProjectThreadTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectThreadTMBean implements ProjectThreadTM {
	/**
	 * Holds the current context and connection as instance state shared by every method, so
	 * setupWebCenterContext must run before any getWebCenterContext call and releaseConnections
	 * must run on each exit path. The container serves one call at a time on a stateless instance,
	 * so calls do not share this state at once.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Data-access helpers that keep no connection of their own here; every call is handed the
	 * current context explicitly.
	 */
	protected ProjectThreadDB _threadDB = new ProjectThreadDB();
	protected ProjectThreadMgrDB _threadMgrDB = new ProjectThreadMgrDB();
	protected ProjectDB _projectDB = new ProjectDB();
	
	/**
	 * Injected by the container and used only after a write has committed or rolled back, to
	 * refresh the project in the search index.
	 */
	@EJB
	private IndexModifierBean indexModifier;
		
	/**
	 * Runs once after injection; any setup failure is printed and rethrown as the unchecked
	 * EJBException, which makes bean creation fail.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException  {
		try{
			_setupUtil.setupEnvironment();
		} catch(Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}  
	}

	/**
	 * Inserts the thread when it is not yet loaded, otherwise updates it, then returns the same
	 * object passed in.
	 */
	public ProjectThread save(String userIdentity, ProjectThread object) throws WebCenterRemoteException{
		boolean doRollback = false;

		// Checked before any connection is opened, so this path has nothing to release.
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		try {
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			// The helper may hold part of a connection after a failed setup, so it is released
			// before the error is rethrown as a connection failure.
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		
		try	{
			// The permission check uses the project ID carried by the incoming object. A
			// WebCenterRemoteException from it is rethrown unchanged; any other exception is
			// logged and wrapped, and both paths release connections first.
			_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
		}
		catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 
	
		try
		{
			// Stays empty for loaded objects, which are updated by their own ID. Only new objects
			// get an ID from the generator, keyed by the site ID, and this happens before
			// autocommit is turned off.
			String id = "";
			if (!object.isLoaded())
				id = _setupUtil.getWebCenterContext().getIdGenerator().getProjThreadID(_setupUtil.getWebCenterContext().getSiteID());
				
			// With autocommit off, the insert or update and the project's modified-date change
			// commit together or are undone together by the rollback in finally.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			if (object.isLoaded())
				_threadDB.update(_setupUtil.getWebCenterContext(), object);
			else
				_threadDB.insert(_setupUtil.getWebCenterContext(), id, object);

			_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), object.getProjectID());

			// Lets the object record that its changes were written; this runs before the commit.
			object.successfulUpdate();

			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			// The catches map IllegalArgumentException, SQLException and any other exception to
			// separate tags. Each sets doRollback so the finally block can undo the transaction
			// before connections are released.
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			// A failed rollback is only logged, so the exception thrown by the catch above still
			// reaches the caller.
			if (doRollback)
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "save", ex.getMessage());
				}
			
			_setupUtil.releaseConnections();
		}
		
		// Persist index changes
		try {
			// A new context is opened because the transaction's connection was released in
			// finally. An index failure is logged and swallowed, so the save still returns the
			// object.
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), object.getProjectID(), false, false);
		} catch (Exception e) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectMgrTMBean", "saveGroupPermissions", e.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return(object);
	}
	
	/**
	 * Loads the thread first, then checks the caller against the thread's project. Returns null
	 * when no row was loaded.
	 */
	public ProjectThread findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		// Created empty; load fills it, and isLoaded tells afterwards whether a row was found.
		ProjectThread object = new ProjectThread();
		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 

		try
		{
			// The load has to come first because the project ID used for the permission check is
			// read from the loaded thread.
			_threadDB.load(_setupUtil.getWebCenterContext(), objectId, object); 
			_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "findById", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {		
			// Runs on every path out of the try, including the catches that do not release
			// connections themselves.
			_setupUtil.releaseConnections();
		}
		
		// An unknown ID gives null here, not an exception, as long as load and the permission
		// check do not throw.
		if (object.isLoaded())
			return(object);
		else
			return(null);
	}

	/**
	 * Checks the caller against the project, then fills a vector with the project's threads
	 * through loadProjectThreadsView.
	 */
	public Vector loadThreads(String userIdentity, String projectId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		Vector list = new Vector();

		try
		{
			// Setup and the permission check share one try block, so a SQLException from either is
			// reported with the connection-failure tag.
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 

		try
		{
			// The helper fills the passed-in list in place rather than returning a new one.
			_threadMgrDB.loadProjectThreadsView(_setupUtil.getWebCenterContext(), projectId, list);
		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreads", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
		// An empty result is returned as null, not as an empty vector, so callers must check for
		// null.
		if (list != null && list.size() > 0)
			return list;
		else
			return(null);		
	}

	/**
	 * Works like loadThreads, but page and pageSize are passed to the DB helper unchanged; no
	 * range check on them happens in this method.
	 */
	public Vector loadThreadsByPage(String userIdentity, String projectId, int page, int pageSize) throws WebCenterRemoteException{
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		Vector list = new Vector();

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 

		try
		{
			_threadMgrDB.loadProjectThreadsViewByPage(_setupUtil.getWebCenterContext(), projectId, list, page, pageSize);
		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "loadThreadsByPage", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
		if (list != null && list.size() > 0)
			return list;
		else
			return(null);		
	}

	/**
	 * Checks the caller against the project, then returns the thread count from
	 * loadTotalProjectThreads. The count starts at 0 and is returned only if the load succeeds.
	 */
	public long getThreadsTotal(String userIdentity, String projectId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		long totalThreads = 0;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} 

		try
		{
			totalThreads = _threadMgrDB.loadTotalProjectThreads(_setupUtil.getWebCenterContext(), projectId);
		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "getThreadsTotal", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return totalThreads;
	}
	
	/**
	 * Finds the thread to learn its project, checks that the caller passes validateProjectMgr for
	 * that project, then applies markAsDeleted to the thread and touches the project's modified
	 * date in one transaction.
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException{
		boolean doRollback = false;
		
		if (null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		ProjectThread thread = new ProjectThread();

		try {
			_setupUtil.setupWebCenterContext();

			// load returns false when no row matches, which is reported as an invalid parameter
			// before any permission check.
			if (!_threadDB.load(_setupUtil.getWebCenterContext(), objectId, thread)) {
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", "Invalid object ID");
				throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid object ID");
			}
			
			Project project = new Project();
			// The loaded project object is passed into the manager-level permission check below.
			// Its load result is not checked.
			_projectDB.load(_setupUtil.getWebCenterContext(), thread.getProjectID(), project);
			
			// Get user and check permissions
			_setupUtil.validateProjectMgr(userIdentity, thread.getProjectID(), (short) 3, project);
		} catch (java.sql.SQLException ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try {
			// The flag update and the modified-date update form one transaction, rolled back
			// together if either fails.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_threadDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

			_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), thread.getProjectID());

			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (doRollback)
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex.getMessage());
				}
				
			_setupUtil.releaseConnections();
		}
		
		// Persist index changes
		try {
			_setupUtil.setupWebCenterContext();
			// Uses the project ID read from the thread before the update, since the thread object
			// is not reloaded.
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), thread.getProjectID(), false, false);
		} catch (Exception e) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectMgrTMBean", "saveGroupPermissions", e.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Checks permissions for every listed thread in one batch, applies markAsDeleted to them all
	 * in one transaction, then refreshes the index for one project. userIdentity is final because
	 * the anonymous consumer below captures it.
	 */
	public void deleteThreads(final String userIdentity, Vector threadIdList) throws WebCenterRemoteException {
		boolean doRollback = false;
		
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		// The handler queues fetches, and loadAllAndGet runs them later. Errors from every queued
		// fetch are routed into the one shared fetchResult.
		final FetchHandler fh = new FetchHandler();
		final FetchResult<Void> fetchResult = FetchResult.nop();
		
		// Set only from the first thread. For ids ["a","b"], the project of "a" is used for every
		// project load, the modified-date update and the index refresh. With an empty list it
		// stays empty and is still passed to those calls.
		String projectID = "";

		String Id;
		try {
			_setupUtil.setupWebCenterContext();

			for (int i=0; i<threadIdList.size(); i++) {
				final String threadID = (String) threadIdList.elementAt(i);
				final ProjectThread thread = new ProjectThread();
				
				// The load result is not checked here, unlike in markAsDeleted.
				_threadDB.load(_setupUtil.getWebCenterContext(), threadID, thread);
				if (i == 0)
					projectID = thread.getProjectID();

				// Queues a load of the first thread's project. When it arrives, the consumer
				// queues a manager-level permission check for this thread's own project ID, using
				// the loaded project.
				_projectDB.load(fh, _setupUtil.getWebCenterContext(), projectID).errorsBubbleTo(fetchResult).consume(
					new FetchConsumer<Project>() {
						public void withResult(Project project) throws Exception {
							// Get user and check permissions
							_setupUtil.validateProjectMgr(fh, userIdentity, thread.getProjectID(), (short) 3, project).errorsBubbleTo(fetchResult);
						}
					});
			}
			
			// Runs all queued project loads and permission checks and passes them the shared
			// result that collected their errors.
			fh.loadAllAndGet(fetchResult);

		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		
		// All threads are updated inside one transaction, so a failure on any ID rolls back the
		// whole batch together with the modified-date update.
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			
			for (int i=0; i<threadIdList.size(); i++) {
				// Reads the IDs from the same vector a second time, so it must not change between
				// the permission pass and this loop.
				Id = (String) threadIdList.elementAt(i);
				_threadDB.markAsDeleted(_setupUtil.getWebCenterContext(), Id);
			}

			_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), projectID);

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
			// Unlike the catches above, which throw without logging, a failed rollback here is
			// logged and then swallowed.
			if (doRollback)
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadTMBean", "deleteThreads", ex.getMessage());
				}
				
			_setupUtil.releaseConnections();
		}
		
		// Persist index changes
		try {
			// Refreshes only the project taken from the first thread, after the transaction's
			// connection has been released; index errors do not reach the caller.
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
		} catch (Exception e) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectMgrTMBean", "saveGroupPermissions", e.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
}
