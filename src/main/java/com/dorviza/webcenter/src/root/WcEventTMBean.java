/*
 * Serves read and transactional write operations on event settings at three levels: system-wide
 * defaults, per-project definitions and per-document rows. Most public methods follow one
 * sequence: check the caller's identity, set up the shared context through _setupUtil, validate
 * privileges where a change is made, run the database call on the context's connection, and
 * release connections in a finally block. Write methods turn auto-commit off, commit once all work
 * succeeds, and on any caught exception set doRollback so the finally block rolls back before
 * releasing. Failures are logged and rethrown as WebCenterRemoteException with a tag chosen by
 * exception type, except foreign-key failures, which become InUseException. Read methods pass the
 * negated task management license flag down to the loaders.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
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
 * This EJB Session Bean Class executes data access operations for Webcenter
 * related Events: PROJECT EVENTS and DOCUMENT EVENTS.
 * Changes require an ADMIN or PM.
 */
@Stateless(mappedName = "webcenter/ejb/WcEventTM")
@LocalBean
@Remote(WcEventTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WcEventTMBean implements WcEventTM {

    /**
     * Setup utility class to setup Environment
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * WcEventDB for handling data access
     * operations on WcEvent database
     */
    protected WcEventDB eventDB = new WcEventDB();
    /**
     * for handling data access operations on WcEvent defaults
     */
    protected WcEventMgrDB mgrDB = new WcEventMgrDB();
    /**
     * Used only by the two-argument restoreDefaultEvents, which removes a project's rows from
     * project_wc_event through it.
     */
    protected ProjectWcEventDB projEventDB = new ProjectWcEventDB();
    /**
     * Instance used by notifyAtProjectEvent and isFireProjectHistoryEvent; the load and change
     * calls for project definitions go through ProjectWcEventMgrDB's static methods instead.
     */
    protected ProjectWcEventMgrDB projEventMgrDB = new ProjectWcEventMgrDB();
    /**
     * Used by the three-argument restoreDefaultEvents to remove rows keyed by both document and
     * project.
     */
    protected DocWcEventDB docEventDB = new DocWcEventDB();
    protected DocWcEventMgrDB docMgrDB = new DocWcEventMgrDB();
    
    /**
     * Sets up the environment of the SetupUtil object
     * @throws CreateException
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            // The environment is set up once per bean instance; every business method still calls
            // setupWebCenterContext on each request.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            // Wrapping in EJBException makes construction fail, so the container does not hand out
            // an instance whose environment could not be set up.
            throw new EJBException(ex);
        }
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @param filterList Vector of SQL FILTER(WHERE CLAUSE) to be used to filter the list
     * of WcEvent objects
     * @return Vector of WcEvent objects, or null if none
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public Vector<WcEvent> loadWcEventDefaults(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        // The identity check runs before any context setup, so a rejected caller never reaches
        // connection work.
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            // Setup failures release connections here because the later try with its finally block
            // has not been entered yet.
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "loadWcEventDefaults", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // The list is filled in place by mgrDB rather than returned by it.
        Vector<WcEvent> list = new Vector<WcEvent>();

        try {
            boolean hasLicense = TaskManagementLicense.hasTaskManagementLicense();
            // The last argument is true when no task management license is present; the same
            // negated flag is passed by the other loaders in this bean.
            mgrDB.loadEventDefaults(_setupUtil.getWebCenterContext(), list, filterList, !hasLicense);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "loadWcEventDefaults", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadWcEventDefaults", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadWcEventDefaults", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // Release runs on success and on every mapped exception, after the catch has built the
            // exception to throw.
            _setupUtil.releaseConnections();
        }

        // An empty result is reported as null rather than an empty Vector; with no matching rows
        // the caller gets null, which loadDefaultProjectEvents turns into an empty ArrayList.
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * The default events of projects (loadWcEventDefaults without a filter); an empty list when
     * there is none.
     */
    public List<WcEvent> loadDefaultProjectEvents(String userIdentity) throws WebCenterRemoteException {
        // Identity checking and connection handling happen inside loadWcEventDefaults; a null
        // filter list is passed straight through.
        Vector<WcEvent> events = loadWcEventDefaults(userIdentity, null);
        return events == null ? new ArrayList<>() : events;
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @param objectList Vector of WcEvent objects
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public void changeDefaultEvents(String userIdentity, Vector<WcEvent> objectList) throws WebCenterRemoteException {
        // A null or empty identity is rejected before any context is set up, so nothing needs
        // releasing on this path.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            //Check user privileges
            _setupUtil.validateUser(userIdentity, (short) 57, (short) 2);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            // A second, different privilege check must also pass; the connection opened by setup
            // is still held here and is released if this check fails.
            _setupUtil.validateUser(userIdentity, (short) 23, (short) 3);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        // Stays false unless a catch below runs, so the finally block rolls back only after a
        // failure and never after a successful commit.
        boolean doRollback = false;

        try {
            WcEvent object = null;

            // With auto-commit off, all updates in the loop commit or roll back together; if three
            // events are sent and the second update fails, the first is rolled back too.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // A null or empty list skips the loop and commits an empty transaction.
            if (objectList != null && objectList.size() > 0) {
                for (int i = 0; i < objectList.size(); i++) {
                    object = objectList.get(i);

                    // Each event is updated individually through eventDB on the same connection;
                    // no event is inserted or deleted here.
                    eventDB.update(_setupUtil.getWebCenterContext(), object);
                }
            }

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeDefaultEvents", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeDefaultEvents", ex);
            // A foreign-key failure is reported as InUseException with CATEGORYINUSE_TAG instead
            // of the generic SQL tag.
            throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    // A failing rollback is only logged, so the exception already thrown by the
                    // catch block is the one the caller receives.
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "changeDefaultEvents", ex2);
                }
            }

            // Connections are released after any rollback, so the rollback still has a live
            // connection to work on.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @return Vector ProjectEvent objects
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public Vector<ProjectWcEvent> loadProjectWcEventDefinitions(String userIdentity, String projectID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "loadProjectWcEventDefinitions", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        Vector<ProjectWcEvent> list = new Vector<ProjectWcEvent>();

        try {
            boolean hasLicense = TaskManagementLicense.hasTaskManagementLicense();
            // Passes true as the fourth argument, where changeProjectEvents passes false when it
            // loads the existing definitions.
            ProjectWcEventMgrDB.loadProjectWcEventDefinitions(_setupUtil.getWebCenterContext(), list, projectID, true, !hasLicense);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "loadProjectWcEventDefinitions", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadProjectWcEventDefinitions", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadProjectWcEventDefinitions", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // As with defaults, an empty result comes back as null, so callers must handle null rather
        // than an empty Vector.
        if (list != null && list.size() > 0) {
            return list;
        }

        return null;
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @param objectList Vector ProjectWcEvent objects
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public void changeProjectEvents(String userIdentity, String projectID, Vector<ProjectWcEvent> objectList) throws WebCenterRemoteException {
        // Only the identity is checked before setup; projectID goes straight to the project load
        // below.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();

            // The project record is loaded first because validateProjectMgr receives the loaded
            // Project along with its ID.
            projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

            // Any failure other than WebCenterRemoteException, including from the load above, is
            // wrapped as UNKNOWNEXCEPTION_TAG after releasing connections.
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        try {
            Vector<String> ids = new Vector<String>();

            // One new project event ID is requested per incoming event, so ids ends up the same
            // size as objectList; a null list yields an empty ids vector. These IDs are requested
            // before auto-commit is switched off.
            if (objectList != null) {
                for (int index = 0; index < objectList.size(); index++) {
                    ids.addElement(_setupUtil.getWebCenterContext().getIdGenerator().getNextProjectEventID(_setupUtil.getWebCenterContext().getSiteID()));
                }
            }

            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            Vector<ProjectWcEvent> existingProjEventList = new Vector<ProjectWcEvent>();

            boolean hasLicense = TaskManagementLicense.hasTaskManagementLicense();
            // The current definitions are loaded on the same connection after auto-commit is off,
            // so the read and the change below belong to one transaction.
            ProjectWcEventMgrDB.loadProjectWcEventDefinitions(_setupUtil.getWebCenterContext(), existingProjEventList, projectID, false, !hasLicense);
            // Receives the new IDs, the incoming events and the existing definitions together; how
            // they are matched up is decided inside ProjectWcEventMgrDB.
            ProjectWcEventMgrDB.changeProjectEvents(_setupUtil.getWebCenterContext(), ids, objectList, existingProjEventList, projectID);

            // Commit happens only after both the load and the change succeed; a failure in either
            // leads to rollback in the finally block.
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeProjectEvents", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeProjectEvents", ex);
            throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeProjectEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "changeProjectEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "changeProjectEvents", ex2);
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public void restoreDefaultEvents(String userIdentity, String projectID) throws WebCenterRemoteException {
        // Both the identity and the project ID must be non-empty before any context setup, so
        // these rejections hold no connection.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        if ((null == projectID) || (0 == projectID.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid project ID parameter");
        }

        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();

            projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

            // Only a caller accepted by validateProjectMgr for this loaded project reaches the
            // delete below.
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // Restoring consists only of this removal of rows keyed by Project_Id in
            // project_wc_event; no default rows are written here.
            projEventDB.destroyByForeignKey(_setupUtil.getWebCenterContext(),
                    "Project_Id",
                    projectID,
                    "project_wc_event");

            // The removal is committed on its own; a foreign-key failure instead rolls back and
            // surfaces as InUseException.
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "restoreDefaultEvents", ex2);
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    /**
     * @param userIdentity User ID attempting to perform the 
     * operation
     * @throws WebCenterRemoteException the base exception for
     * all application exceptions thrown in
     *  This EJB.
     */
    @Override
    public void restoreDefaultEvents(String userIdentity, String projectID, String docID) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        // Identity and project ID are validated here as in the two-argument overload; the project
        // is then loaded and checked the same way.
        if ((null == projectID) || (0 == projectID.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid project ID parameter");
        }

        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();

            Project project = new Project();
            ProjectDB projectDB = new ProjectDB();

            projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // The key table names two columns, so only rows matching both the document and the
            // project are targeted. Hashtable rejects null values, so a null docID throws
            // NullPointerException at the put, which the generic catch turns into
            // UNKNOWNEXCEPTION_TAG after a rollback.
            Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

            foriegnKeyTable.put("Doc_Id", docID);
            foriegnKeyTable.put("Project_Id", projectID);

            // Unlike the project overload, this passes a table of column-to-value pairs rather
            // than a single column and value.
            docEventDB.destroyByForeignKey(_setupUtil.getWebCenterContext(), foriegnKeyTable, "doc_wc_event");

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "restoreDefaultEvents", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "restoreDefaultEvents", ex2);
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    @Override
    public int notifyAtProjectEvent(String userIdentity, String projectID, String eventID) throws WebCenterRemoteException {
    	// Read-only, so there is no privilege check and no transaction; only the identity is
    	// checked before setup.
    	UserIdUtils.userIdCheck(userIdentity);
    	
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        // The -1 start value is always replaced before the return, because every failure path
        // below throws instead of returning.
        int notifyAt = -1;

        try {
            // The result is whatever projEventMgrDB reports for this project and event; this
            // method does not transform it.
            notifyAt = projEventMgrDB.notifyAtProjectEvent(_setupUtil.getWebCenterContext(), projectID, eventID);

        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "notifyAtProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return notifyAt;
    }
    
    
    @Override
    public Hashtable<String, Boolean>  isFireProjectHistoryEvent(String userIdentity, Vector<String> projectIDList, String eventID) throws WebCenterRemoteException {
    	// The map is built before validation, but every validation failure throws, so an
    	// incomplete map is never returned.
    	Hashtable<String,Boolean> ret = new Hashtable<String, Boolean>();
    	
    	UserIdUtils.userIdCheck(userIdentity);

        // A null or empty project list and a missing event ID are rejected with
        // INVALIDPARAMETER_TAG before any context or connection is set up.
        if (VectorUtils.isEmptyOrNull(projectIDList)) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid project ID list parameter");
        }
        
        if(!StringUtils.checkForValue(eventID)) {
        	throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid event ID parameter");
        }
        
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }

        try {
            // All requested projects are loaded in one call for the single event ID, rather than
            // one query per project.
            Vector<ProjectWcEvent> eventList = projEventMgrDB.loadProjectsWcEventDefinition(_setupUtil.getWebCenterContext(), projectIDList, eventID);
            
            // Each loaded definition adds one entry keyed by its project ID; a requested project
            // with no definition has no key, so get returns null for it. With projects A and B
            // requested and only A defined with the flag set, the result is {A=true}.
            for (ProjectWcEvent event : eventList) {
            	String projID = event.getProjectID();
            	boolean isHistory = event.isFireHistoryEvent();
            	
            	// The boolean is autoboxed into the map; if two definitions share a project ID,
            	// the later one overwrites the earlier.
            	ret.put(projID, isHistory);
            }
           
            
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "isFireProjectEvent", ex);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // Release happens whether or not the map was fully built, since every exception path
            // rethrows after logging.
            _setupUtil.releaseConnections();
        }

        return ret;
    }

    /**
     * The logger is static, so it exists from class initialization and is available to every
     * method above even though it is declared last.
     */
    private static final Logger _logger =
            LogMgr.getLogger(WcEventTMBean.class);
}
