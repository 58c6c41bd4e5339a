package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectWcTaskUtility;
import com.dorviza.webcenter.src.util.TaskListViewContainer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Transactions are bean-managed. Every method sets up the context in _setupUtil and releases its
 * connections in a finally block, so the shared helper never keeps connections open past a call.
 */
@TransactionManagement(value = TransactionManagementType.BEAN)
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

    private final static Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
    
    /**
     * Per-instance helper that holds the context and connections for the current call. It is set
     * up at the start of each method and released at the end.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    

    /**
     * Injected manager used only by relaunchWorkflow. The other methods go straight to the DB
     * classes.
     */
    @EJB
    ProjectWcTaskMgr projectWcTaskMgr = null;

    
    /**
     * <p>
     * Description: Gets the map of tasks and their successors, only for tasks included in the provided task list.
     * </p>
     * 
     * @param userIdentity
     * @param taskViewList
     * @return HashMap<String, Vector<String>> the IDs of the successor tasks, mapped to their predecessor IDs.
     * @throws WebCenterRemoteException
     */
    public HashMap<String, Vector<String>> loadSuccessorsForTaskList(String userIdentity, Vector<ProjectWcTaskView> taskViewList) throws WebCenterRemoteException
    {
        // Checked before the try so a bad identity fails without any connection having been
        // opened.
        UserIdUtils.userIdCheck(userIdentity);
        
        try {

            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                // Rethrown unchanged so the license error keeps its own tag instead of being
                // wrapped as an unknown exception.
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            
            // initial checks
            if (VectorUtils.isEmptyOrNull(taskViewList))
            {
                // Empty or null input gives an empty map, but only after the context setup and
                // license check have passed. The finally block still releases the connections.
                return new HashMap<>();
            }
            
            // initialize the return
            HashMap<String, Vector<String>> result = new HashMap<>(taskViewList.size());
            
            // get the successor relations from the DB
            try {
                // get the application context
                AppContext ctx = this._setupUtil.getWebCenterContext();
                
                WcTasksRelationsDB relDB = new WcTasksRelationsDB();
                Vector<String> taskIDList = ProjectWcTaskView.getTaskIDsFromViewsVector(taskViewList);
                // False selects relations by the listed tasks on the predecessor side, which
                // matches keying the result by predecessor ID below.
                boolean bySuccessorID = false;
                Vector<WcTaskRelation> allRelations = relDB.findTaskRelationsForTaskList(ctx, taskIDList, bySuccessorID);
                
                for (WcTaskRelation taskRel : allRelations)
                {
                    // Keys are predecessor IDs and values are the IDs of their successors. For
                    // example, relations A→B and A→C give {A: [B, C]}. A relation returned twice
                    // adds its successor twice.
                    String taskID = taskRel.getPredecessorID();
                    if (result.get(taskID) == null)
                    {
                        result.put(taskID, new Vector<String>());
                    }
                    
                    result.get(taskID).add(taskRel.getTaskID());
                }
                
            } catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            
            return result;

        } finally {
            this._setupUtil.releaseConnections();
        }
    }   

    /**
     * Returns null rather than an empty vector when no tasks match, so callers must check for
     * null. Only ownerId is validated; projectId is passed to the query unchecked.
     */
    public Vector<ProjectWcTaskView> getOwnedProjectTasks( String userIdentity, String projectId, String ownerId, boolean isOwnerGroup, boolean dontSelectCompletedTasks ) throws WebCenterRemoteException {

        /* Check input parameters */
        UserIdUtils.userIdCheck(userIdentity);
        if ( !StringUtils.checkForValue( ownerId ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Owner Identity parameter" );
        }

        try {

            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            /* Load the tasks */
            Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
            ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
            try {
                // Results are appended to the supplied list rather than returned by the DB call.
                taskMgrDB.getOwnedProjectTasks( this._setupUtil.getWebCenterContext(), projectId, ownerId, isOwnerGroup, list, dontSelectCompletedTasks,-1 );
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            if ( !VectorUtils.isEmptyOrNull( list ) ) {
                return list;
            }
            // Same null-on-empty contract as getOwnedProjectTasks.
            return null;

        } finally {
            this._setupUtil.releaseConnections();
        }
    }
    
    public Vector<ProjectWcTaskView> getMainAssigneeOwnedProjectTasks(String userIdentity, String projectId, String groupOwnerId, boolean dontSelectCompletedTasks) throws WebCenterRemoteException {

        /* Check input parameters */
        UserIdUtils.userIdCheck(userIdentity);
        if ( !StringUtils.checkForValue( groupOwnerId ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Owner Identity parameter" );
        }

        try {

            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            /* Load the tasks */
            Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
            ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
            try {
                taskMgrDB.getMainAssigneeOwnedProjectTasks( this._setupUtil.getWebCenterContext(), projectId, groupOwnerId, list, dontSelectCompletedTasks );
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            if ( !VectorUtils.isEmptyOrNull( list ) ) {
                return list;
            }
            return null;

        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    public Vector<ProjectWcTaskView> shiftMultipleTaskDates(String userIdentity, Vector<ProjectWcTaskView> taskViewList, String projectID, int shiftOption, int addDays, int addHours, Timestamp ts2, int timezoneOffset)
                     throws WebCenterRemoteException {

        /* Check input parameters */
        UserIdUtils.userIdCheck(userIdentity);

        try {
            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
            // perform date shift for project tasks
            try {
                // The caller's taskViewList is handed to the DB layer and then returned as the
                // result, so the returned value is the same object that was passed in.
                taskMgrDB.shiftMultipleTaskDates(this._setupUtil.getWebCenterContext(), projectID, shiftOption, addDays, addHours, ts2, timezoneOffset, taskViewList, false);
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            return taskViewList;
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    @Override
    public String relaunchWorkflow(String userIdentity, String taskID, String token, String type) throws WebCenterRemoteException {
        // check parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(taskID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task ID parameter");
        }

        if (!StringUtils.checkForValue(token)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Token parameter");
        }

        String wfid = "";

        try {
            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {

                // A failed authentication ends in one of the catches below, so connections are
                // still released.
                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                wfid = this.projectWcTaskMgr.relaunchWorkflow(this._setupUtil.getWebCenterContext(), new Operator(aco), taskID, token, type);


            } catch (WebCenterRemoteException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw ex;
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } finally {
            this._setupUtil.releaseConnections();
        } // end finally

        // Returned after the finally block, so connections are already released when the workflow
        // ID leaves the method.
        return wfid;
    }

    /**
     * <p>
     * Description: creates and populates a full TaskListView container
     * </p>
     * 
     * @return TaskListViewContainer the created and populated container
     * @throws WebCenterRemoteException
     */
    
    public TaskListViewContainer loadProjectWcTasksWithDocsAndDeps(String userIdentity, String projectID, boolean doGroupByDependencyPath, boolean viewPermRequired, boolean loadSuccessors, Vector<Criteria> filterList, String sortBy) throws WebCenterRemoteException
    {
        // Both maps start empty, so an empty task list still yields a container with non-null
        // maps.
        HashMap<String, Vector<String>> taskPredecessorIDsMap = new HashMap<String, Vector<String>>();
        HashMap<String, Vector<String>> taskSuccessorIDsMap = new HashMap<String, Vector<String>>();
        
        // load the tasks with their documents
        Vector<ProjectWcTaskView> filteredProjectTaskViewList = loadProjectWcTasksWithDocumentsImpl(userIdentity, projectID, viewPermRequired, filterList, sortBy);

        // load the predecessors and synchronize the order of views 
        if (!VectorUtils.isEmptyOrNull(filteredProjectTaskViewList))
        {
            if (doGroupByDependencyPath) {
                Vector<ProjectWcTaskView> fullTaskViewList = null;
                if (filterList != null) {
                    // With no filter the filtered list already is the full list, so a second load
                    // is skipped.
                    fullTaskViewList  = loadProjectWcTasksWithDocumentsImpl(userIdentity, projectID, viewPermRequired, null, null);
                } else {
                    fullTaskViewList = filteredProjectTaskViewList;
                }

                if (!VectorUtils.isEmptyOrNull(fullTaskViewList)) {
                    // Dependencies are loaded from the full task set so that grouping can follow
                    // paths that pass through tasks the filter removed.
                    taskPredecessorIDsMap = loadPredecessorsForTaskList(userIdentity, fullTaskViewList);
                    taskSuccessorIDsMap = loadSuccessorsForTaskList(userIdentity, fullTaskViewList);
                    
                    // create task view map with all views
                    HashMap<String, ProjectWcTaskView> fullTaskViewMap = new HashMap<>(fullTaskViewList.size());
                    for (ProjectWcTaskView taskView : fullTaskViewList) {
                        fullTaskViewMap.put(taskView.getObjectID(), taskView);
                    }
                    
                    // group tasks by dependencies by modifying the filtered list 
                    filteredProjectTaskViewList = ProjectWcTaskUtility.groupTaskListByPredecessorPath(filteredProjectTaskViewList, fullTaskViewMap, taskPredecessorIDsMap, taskSuccessorIDsMap);
                    
                    // add missing master tasks to the filtered list
                    filteredProjectTaskViewList = ProjectWcTaskUtility.addMissingMasterTasks(filteredProjectTaskViewList, fullTaskViewMap);
                    
                    // reorder the tasks to match the expected tasks tree representation in fully loaded projects
                    filteredProjectTaskViewList = ProjectWcTaskUtility.reorderToTaskTree(filteredProjectTaskViewList);
                }
            }

            // With a filter, the maps built from the full set are replaced by maps for the
            // filtered (and regrouped) list, so the container only carries relations for listed
            // tasks. Without a filter, the full-set maps from the grouping step are kept.
            if (filterList != null || !doGroupByDependencyPath) {
                taskPredecessorIDsMap = loadPredecessorsForTaskList(userIdentity, filteredProjectTaskViewList);
                taskSuccessorIDsMap = loadSuccessorsForTaskList(userIdentity, filteredProjectTaskViewList);
            }
        }
        
        // initialize the return container
        TaskListViewContainer container = new TaskListViewContainer(filteredProjectTaskViewList);
        container.setPredecessorIDs(taskPredecessorIDsMap);
        container.setSuccessorIDs(taskSuccessorIDsMap);
        
        return container;
    }
    
    @Override
    public int countTasksWithAttrValue(String userIdentity, String attrID, String attrValue, String excludeID) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        if (!IdGenerator.isIDFormat(attrID)) {
            throw new InvalidRemoteParameterException("'attrID' parameter cannot be null or empty.");
        }

        int count = 0;
        // No license check here. Setup failure is released explicitly because the finally block
        // below only covers the query.
        try {
            this._setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            // Released here because the finally block that follows does not cover this setup call.
            this._setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectWcTaskSpecificationMgrDB taskSpecMgrDB = new ProjectWcTaskSpecificationMgrDB();
            // attrValue and excludeID are passed on unchecked. Only attrID must be in ID format.
            count = taskSpecMgrDB.countTasksWithAttValue(this._setupUtil.getWebCenterContext(), attrID, attrValue, excludeID);

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            this._setupUtil.releaseConnections();
        }

        return count;
    }

    @Override
    public boolean saveWcTaskTypeDocCreationSetupXML(String userIdentity, String taskTypeID, byte[] configXml) throws WebCenterRemoteException {
        // initial checks
        if ( !StringUtils.checkForValue( userIdentity ) ) {
            log.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
        }
        if ( !IdGenerator.isIDFormat( taskTypeID ) ) {
            log.log(Level.SEVERE, "Invalid task type ID  parameter");
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter" );
        }

        try {

            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                // Runs after the license check, so an unlicensed server reports the license error
                // before any creator-rights error.
                this._setupUtil.validateTaskTypeCreator(userIdentity);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            WcTaskTypeDB db = new WcTaskTypeDB();
            boolean returnVal;


            try {
                // configXml is stored as given. The return value is whatever the DB update
                // reports.
                returnVal = db.updateDocCreationSetupXML(this._setupUtil.getWebCenterContext(), taskTypeID, configXml);
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            return returnVal;
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    @Override
    public byte[] loadWcTaskTypeDocCreationSetupXML(String userIdentity, String taskTypeID) throws WebCenterRemoteException {
        // initialize the return
        byte[] ret = null;
        
        // initial checks
        UserIdUtils.userIdCheck( userIdentity, Level.SEVERE );

        if ( !IdGenerator.isIDFormat( taskTypeID ) ) {
            log.log(Level.SEVERE, "Invalid task type ID  parameter");
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter" );
        }

        try {

            // set up connections; throws if task management is not licensed. 
            try {
                this._setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                this._setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            WcTaskTypeDB db = new WcTaskTypeDB();


            try {
                // May be null when the DB layer finds no setup for the task type.
                ret = db.loadDocCreationSetupXML(this._setupUtil.getWebCenterContext(), taskTypeID);
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            return ret;
        } finally {
            this._setupUtil.releaseConnections();
        }
    }
}
