package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.ElectronicSignatureSettingsFactory;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectWcTaskUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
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
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserNotWcTaskTypeOwnerException;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.valvonex.wc.ejb.InUseException;
import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.src.filter.FilterList;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import java.util.Collections;
import java.sql.Timestamp;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.src.util.TaskListViewContainer;

/**
 * Transactions are bean-managed, so no container transaction wraps these calls. Every commit and
 * rollback below is made explicitly through SubTransaction.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")

@LocalBean
@Remote({ProjectWcTaskMgrTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
/**
 * Session Bean that implements the public API for many WebCenter project 'Task' routines.
 */
public class ProjectWcTaskMgrTMBean
        implements ProjectWcTaskMgrTM, Cleanable {
    private final static Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

    // Each public method opens the WebCenter context here and releases its connections in a
    // finally block, so nothing stays open between calls.
    protected EjbSetup _setupUtil = new EjbSetup();
    /** Represents all Tasks in a given project.*/
    ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
    //Represents a single Task of a given project
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    /** This Class represents a set of WebCenter TaskTypes (Number and Name). */
    WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
    /** Represents all TaskTypes in a given project */
    WcTaskTypeMgrDB taskTypeMgrDB = new WcTaskTypeMgrDB();
    /**
     * Represents all the status is a given project.
     */
    protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
    /** Represents all GroupMember in a given project.*/
    ProjectGroupMemberMgrDB _groupMemberMgrDB = new ProjectGroupMemberMgrDB();
    /** Represents all UserMember in a given project.*/
    ProjectUserMemberMgrDB _userMemberMgrDB = new ProjectUserMemberMgrDB();


    @PostConstruct
    public void ejbCreate()
            throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw new EJBException(ex);
        }
    }

    @EJB
    ProjectWcTaskMgr projectWcTaskMgr = null;

    @EJB
    private IndexModifierBean indexModifier;
    @EJB
    private EventBusBean eventBusBean;

    @Override
    public void cleanup(int age, AtomicBoolean running)
            throws WebCenterRemoteException {
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG,
                        ex.getMessage());
            }
            try {
                // All cleanup steps share one SubTransaction on the context's connection.
                SubTransaction tx = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext()
                        .getConnection());
                try {
                    boolean doRollback = false;
                    try {
                        // Task types are cleaned first and committed at once. If a later step
                        // fails, the rollback cannot undo this step.
                        WcTaskTypeMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
                        tx.commit();

                        // The running flag is checked between steps, so a stop request takes
                        // effect after the current step has committed, not in the middle of it.
                        if (running.get()) {
                            ProjectWcTaskMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
                            tx.commit();
                        }

                        if (running.get()) {
                            // Statuses are cleaned last, through the public method, which sets up
                            // its own context and sub-transaction.
                            cleanupWcStatuses(age, running);
                        }

                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex);
                    } finally {
                        // Rollback runs only when a step failed. A failing rollback is logged and
                        // not thrown, so the caller sees the original error.
                        if (doRollback) {
                            try {
                                tx.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    // The sub-transaction is closed on success and on failure.
                    tx.close();
                }
            } catch (SQLException s) {
                log.log(Level.SEVERE, "Problem with transaction", s);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                        s);
            }
        } finally {
            // Connections are released even when the setup or transaction handling threw.
            _setupUtil.releaseConnections();
        }
    }

    public void cleanupWcStatuses(int age, AtomicBoolean running)
            throws WebCenterRemoteException {
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG,
                        ex);
            }
            try {
                SubTransaction tx = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext()
                        .getConnection());
                try {
                    boolean doRollback = false;
                    try {
                        // This runs as its own unit: it commits on success and rolls back only its
                        // own work on failure.
                        WcStatusMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
                        tx.commit();

                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex);
                    } finally {
                        if (doRollback) {
                            try {
                                tx.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    tx.close();
                }
            } catch (SQLException s) {
                log.log(Level.SEVERE, "Problem with transaction", s);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                        s);
            }
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Return the Tasks in a given project with the documents associated with them
     * @param userIdentity login name
     * @param projectId project ID
     * @param filterList the filters to apply
     * @param sortBy the field to sort by
     * @throws WebCenterRemoteException
     * @return a list of tasks, or null if there are none
     */
    public Vector<ProjectWcTaskView> loadProjectWcTasksWithDocuments(String userIdentity,
                                                                     String projectId,
                                                                     Vector<Criteria> filterList,
                                                                     String sortBy)
            throws WebCenterRemoteException {
        return loadProjectWcTasksWithDocumentsImpl(userIdentity, projectId, false, filterList, sortBy);
    }

    public Vector<ProjectWcTaskView> loadProjectWcTasksWithVisibleDocuments(String userIdentity,
                                                                            String projectId,
                                                                            Vector<Criteria> filterList,
                                                                            String sortBy)
            throws WebCenterRemoteException {
        return loadProjectWcTasksWithDocumentsImpl(userIdentity, projectId, true, filterList, sortBy);
    }

    private Vector<ProjectWcTaskView> loadProjectWcTasksWithDocumentsImpl(String userIdentity,
                                                                          String projectId,
                                                                          boolean viewPermRequired,
                                                                          Vector<Criteria> filterList,
                                                                          String sortBy)
            throws WebCenterRemoteException {
        // An empty login name is rejected before any connection is opened.
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        try {
            try {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject( userIdentity,  projectId, (short) 1);
            } catch (WebCenterRemoteException ex) {
                // templates are accessible to project managers
                try {
                    TemplateDB templateDB = new TemplateDB();
                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId)){
                        _setupUtil.validateProjectMgr( userIdentity);
                    } else {
                        throw ex;
                    }
                } catch (WebCenterRemoteException e) {
                    throw e;
                } catch (SQLException e) {
                    // If the template check itself fails, the original access error is reported,
                    // not the SQL error.
                    throw ex;
                } catch (Exception e) {
                    throw new WebCenterRemoteException(
                            GeneralErrorTags.UNKNOWN_EXCEPTION,
                            e);
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }


            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }

            Vector<ProjectWcTaskView> taskList = new Vector<ProjectWcTaskView>();

            String realSortBy = sortBy;

            // these sort orders are applied in memory after loading
            if ("U_LastName".equalsIgnoreCase(sortBy)) {
                realSortBy = null;
            } else if ("WCT_Started_Date".equalsIgnoreCase(sortBy)) {
                realSortBy = null;
            }

            try {

                projectWCTaskMgrDB.loadProjectWcTasksWithDocuments(
                        _setupUtil.getWebCenterContext(), projectId, taskList, filterList, realSortBy);

                // realSortBy is also null when sortBy was null. Neither branch then matches, and
                // the load order is kept.
                if (!VectorUtils.isEmptyOrNull(taskList) && realSortBy == null) {
                    if ("U_LastName".equalsIgnoreCase(sortBy)) {
                        taskList = ProjectWcTaskUtility.sortTaskViewListByAssignee(taskList);
                    } else if ("WCT_Started_Date".equalsIgnoreCase(sortBy)) {
                        taskList = ProjectWcTaskUtility.sortTaskViewListByStartDate(taskList);
                    }
                }

                // Each document check is only queued on the FetchHandler here. Nothing is added to
                // a task's list until loadAllAndGet runs them.
                if (viewPermRequired) { // the doclist needs to only include the visible docs
                    FetchHandler fh = new FetchHandler();
                    FetchResult<Void> fetchResult = FetchResult.nop();
                    for (final ProjectWcTaskView taskView : taskList) {
                        Vector<DocVersionPairView> taskDocList = taskView.getDocList();
                        // A new list is built and swapped in, so a task's own list is never
                        // changed while it is being iterated.
                        final Vector<DocVersionPairView> finalTaskDocList =
                                new Vector<>(taskDocList.size());
                        FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
                        for (final DocVersionPairView docElem : taskDocList) {
                            // Each document takes a slot in the order, so the visible documents
                            // keep their original order in the filtered list.
                            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
                            _setupUtil.validateDocVersionCombined(fh,
                                    userIdentity, docElem.getDocVersionID(),
                                          (short) 1
                            ).errorsSkip(inOrder).consume(new FetchConsumer<Void>() {
                                @Override
                                public void withResult(Void item)
                                        throws Exception {
                                    inOrder.add(finalTaskDocList, docElem, fetchResult);
                                }
                            });
                        }

                        // This slot comes after every document slot of this task, so the list is
                        // replaced only after all of its documents were checked.
                        loopOrder.next().use(new FetchSideEffectOrder.Action() {
                            public void execute()
                                    throws Exception {
                                taskView.setDocList(finalTaskDocList);
                            }
                        }, fetchResult);

                    } // for each task
                    // This runs every queued check and then applies the queued actions. For
                    // example, a task with 3 documents, one of them not visible, ends up with 2.
                    fh.loadAllAndGet(fetchResult);
                } // if perm is restricted

            } catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        ex);
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                        ex);
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }

            // An empty result is returned as null, not as an empty vector.
            if (taskList.size() <= 0) {
                return null;
            }
            return taskList;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Return the Task of a project by its ID
     *
     * @param userIdentity login name
     * @param projectID    project ID
     * @param projTaskID   task Id
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     * @return the task, or null if it was not loaded
     */
    public ProjectWcTaskView findById(String userIdentity, String projectID, String projTaskID)
            throws WebCenterRemoteException {
        return findByIdImpl(userIdentity, projectID, projTaskID, false);
    }

    /**
     * looks up task by ID only, no project given.
     *
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     */
    public ProjectWcTaskView findTaskById(String userIdentity, String taskID)
            throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "User Id not valid ");
        // The ID format is checked before any connection is opened.
        if (!IdGenerator.isIDFormat(taskID))
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Task Id not valid ");

        ProjectWcTaskView task = new ProjectWcTaskView();
        try {
            _setupUtil.setupWebCenterContext();
            // The license is checked before the task is loaded.
            _setupUtil.validateTaskManagementLicense();
            task = taskDB.loadTask(_setupUtil.getWebCenterContext(), taskID);
            if (task != null) {
                // No project ID is given, so view permission is checked against the project the
                // loaded task belongs to.
                _setupUtil.validateProjectViewPermissions( userIdentity,  task.getProjectID());
            } else {
                return null;
            }
            // The status is loaded separately and attached to the task view.
            WcStatus status = new WcStatus();
            WcStatusDB statusDB = new WcStatusDB();
            statusDB.load(_setupUtil.getWebCenterContext(), task.getStatusID(), status);
            task.setTaskStatus(status);
            return task;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                    ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION,
                    ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }


    /**
     * Return the Task of a project by its ID, deleted tasks included
     *
     * @param userIdentity login name
     * @param projectID    project ID
     * @param projTaskID   task Id
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     * @return the task, or null if it was not loaded
     */
    public ProjectWcTaskView findByIdAll(String userIdentity, String projectID, String projTaskID)
            throws WebCenterRemoteException {
        return findByIdImpl(userIdentity, projectID, projTaskID, true);
    }

    private ProjectWcTaskView findByIdImpl(String userIdentity, String projectID, String projTaskID,
                                           boolean deletedAlso)
            throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        // Only emptiness is checked here. projectID is not validated at this point and is left to
        // validateProject.
        if ((null == projTaskID) || (0 == projTaskID.length()))
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid project task ID parameter");

        // loadView fills this object in place. isLoaded below tells whether a row was found.
        ProjectWcTaskView object = new ProjectWcTaskView();
        try {
            try {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject( userIdentity,  projectID, (short) 1);
            } catch (WebCenterRemoteException ex) {
                // templates are accessible to project managers
                try {
                    TemplateDB templateDB = new TemplateDB();

                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
                        _setupUtil.validateProjectMgr( userIdentity);
                    } else {
                        throw ex;
                    }
                } catch (WebCenterRemoteException e) {
                    throw e;
                } catch (SQLException e) {
                    throw ex;
                } catch (Exception e) {
                    throw new WebCenterRemoteException(
                            GeneralErrorTags.UNKNOWN_EXCEPTION,
                            e);
                }
            } catch (Exception ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }

            try {
                // deletedAlso decides whether deleted tasks can be returned. findByIdAll passes
                // true and findById passes false.
                taskDB.loadView(_setupUtil.getWebCenterContext(), projTaskID, deletedAlso, object);
            } catch (IllegalArgumentException ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        ex);
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                        ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        ex);
            }

            // A task that was not found is returned as null, not as an empty view.
            if ((object == null) || (!object.isLoaded())) {
                return null;
            }
            return object;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * @param groupID      Id of the Group. Passing "" will remove the assigned Group.
     * @param taskIDs      Id's of the tasks
     * @param tempStruct:  [i][0]: Filler
     *                     [i][1]: new Owner(UserID)/Group(GroupID)
     *                     [i][2]: canRead (as string), 1 to true, any other to false
     *                     [i][3]: Task Name
     *                     [i][4]: should notify, 1 to true, any other to false
     * @throws ProjectWcTaskException
     * @return the number of failures per membership error code, or null if there were none
     */
    public Map<String, Integer> saveNewTasksOwners(final String userIdentity, final String groupID,
                                                   Vector<String> taskIDs,
                                                   String[][] tempStruct)
            throws ProjectWcTaskException, WebCenterRemoteException {

        // Tasks are loaded without permission checks. The checks run per task inside
        // save_GTMchecksOnly.
        Vector<ProjectWcTaskView> tasksV2 = loadWcTasksByIds_NoPermissionsCheck(userIdentity, taskIDs);
        Map<String, Integer> resultM = null;

        // Row i of tempStruct is paired with the i-th loaded task, so its rows must follow the
        // order of the loaded tasks.
        for (int i = 0; i < tasksV2.size(); i++) {
            try {
                save_GTMchecksOnly(userIdentity, tasksV2.get(i), groupID,
                        tempStruct[i][1], // <- new owner
                        tempStruct[i][2].equals("1"), tempStruct[i][3], tempStruct[i][4].equals("1"));
            } catch (WebCenterRemoteException ex) {
                // Only these three membership errors are counted. Any other error is only logged.
                if ((ex.getErrorCode().equals("USER_NOT_GROUPMEMBER"))
                        || (ex.getErrorCode().equals("GROUP_NOT_PRJMEMBER"))
                        || (ex.getErrorCode().equals("USER_NOT_PRJMEMBER"))) {
                    if (resultM == null)
                        resultM = new HashMap<String, Integer>();
                    // Failures are counted per error code. For example, two tasks failing with
                    // USER_NOT_PRJMEMBER and one with GROUP_NOT_PRJMEMBER give
                    // {USER_NOT_PRJMEMBER=2, GROUP_NOT_PRJMEMBER=1}.
                    if (resultM.containsKey(ex.getErrorCode())) {
                        resultM.put(ex.getErrorCode(), resultM.get(ex.getErrorCode()) + 1);
                    } else
                        resultM.put(ex.getErrorCode(), 1);
                }
                // One failing task does not stop the loop, so the remaining tasks still get their
                // new owner.
                log.log(Level.SEVERE, ex.getMessage(), ex);
                // do nothing and try to set the next task.
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                // do nothing and try to set the next task.
            }
        }

        // This is null when no membership error occurred, even if other errors were logged.
        return resultM;
    }

	public ProjectWcTask save(String userIdentity, ProjectWcTask task) throws ProjectWcTaskException, WebCenterRemoteException {
		return save(userIdentity, task, false);
	}

	/**
	 * Checks that the user may change the task: view rights on the project, then change rights on
	 * it, or else being the assignee of the original or of the changed task. Unless origTaskLoaded,
	 * the stored task is first loaded into origTask.
	 *
	 * @throws WebCenterRemoteException PERMISSION_DENIED_TAG when the change is not allowed
	 */
	public void checkTaskUpdatePermission(AppContext ctx, String userIdentity, ProjectWcTask task, ProjectWcTask origTask,
			String userID, boolean origTaskLoaded) throws Exception {
		_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);

		if (!origTaskLoaded) {
			taskDB.load(ctx, task.getObjectID(), origTask);
		}

		try {
			_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);
		} catch(WebCenterRemoteException ex) {
			if(null == ex.getErrorCode() || false == ex.getErrorCode().equalsIgnoreCase("PERMISSION_DENIED_TAG")) {
				throw ex;
			} else {
				// original or new owner is group, check its members to see if user is a member
				boolean isOwner = isUserTaskAssignee(userIdentity, task, userID);

				/**
				 * if neither the original nor the new task owner is a group
				 * check whether or not user is the assignee of the task
				 */
				if(false == isOwner && false == origTask.isOwnerGroup()) {
					isOwner = !task.isOwnerGroup() && userID.equalsIgnoreCase(task.getOwnerID());
				}

				// if user is not the assignee of the original or modified task, deny the operation
				if(false == isOwner) { 
					throw ex;
				}												
			}
		}
	}

	/**
	 * As save, where permissionChecked tells that checkTaskUpdatePermission already passed for this
	 * change, so only the stored task is loaded.
	 */
	public ProjectWcTask save(String userIdentity, ProjectWcTask task, boolean permissionChecked) throws ProjectWcTaskException, WebCenterRemoteException {
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. check the caller's rights on the task
		// 4. open connection and delegate to business logic method
		// 5. close connection
		// 6. return result

		if(null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if(null == task) {
			log.log(Level.SEVERE, "No project task specified");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No project task specified");
		}

		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
				"You do not have permission to perform this action.");
		Operator operator = new Operator(aco);
		String userID = operator.getUserID();

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AppContext ctx = _setupUtil.getWebCenterContext();

			// check that the user may modify the task within the project
			ProjectWcTask origTask = new ProjectWcTask();
			try {
				if (permissionChecked) {
					taskDB.load(ctx, task.getObjectID(), origTask);
				} else {
					checkTaskUpdatePermission(ctx, userIdentity, task, origTask, userID, false);
				}
			}
			catch(WebCenterRemoteException ex) {
				throw ex;
			}
			catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;			
			boolean dbInsert = false;
			ProjectWcTaskException taskException = null;
			
			try {
				if (ctx.getConnection() == null){
					_setupUtil.setupWebCenterContext();
				}
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						if(null == origTask || origTask.isLoaded() == false) {
							origTask = null;
							dbInsert = true;
						}
						projectWcTaskMgr.doSaveProjectWcTask(ctx, task, task.getProjectID(), origTask, operator, userIdentity);
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						taskException = taskEx;
					} catch(DocRefException ex) {				
						log.log(Level.SEVERE, ex.getMessage(), ex);
						taskException = new ProjectWcTaskException(AttributeErrorTags.DOC_REF_SPEC_UPDATE_VERSION_ERROR, ex.getAttributeId());				
					} catch(IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch(WebCenterRemoteException ex) {				
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch(SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch(Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if(doRollback) {
							try {
								transaction.rollback();
							} catch(Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}				
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// tasks of project templates are not indexed
			try {
				if(new TemplateDB().isProjectTemplate(ctx, task.getProjectID()) == false) {					
					if(task.doRegenerateProjectIndeces() == true) {					
						indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), task.getProjectID());
					} else {					
						if(dbInsert)
							indexModifier.addTask(ctx, task.getObjectID());					
						else
							indexModifier.modifyTask(ctx, task.getObjectID());
						Vector<String> regenrateTaskIDs = task.getReassignedTaskIDs();
						if(false == VectorUtils.isEmptyOrNull(regenrateTaskIDs)) {
							Iterator<String> origTaskIt = regenrateTaskIDs.iterator();
							while(origTaskIt.hasNext()) {
								String curTaskID = origTaskIt.next();
								indexModifier.modifyTask(ctx, curTaskID);
							}
						}
					}					
				}
			} catch(Exception e1) {				
				log.log(Level.SEVERE, e1.getMessage(), e1);				
			} finally {
				if(taskException != null)
					throw taskException;
			}
		} finally {
			_setupUtil.releaseConnections();
		}

		return task;
	}

	// like save() above, but with group manager checks only
	public ProjectWcTask save_GTMchecksOnly(String userIdentity, ProjectWcTask task, String groupID,
			String oldAssignee, boolean oldAssigneeIsGroup,
			String newAssignee, boolean newAssigneeIsGroup) throws ProjectWcTaskException, WebCenterRemoteException {
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. check if newAssignee has a role within project
		// 3. check if caller has GM role within groupID and newAssignee is a member
		// 4. open connection and delegate to business logic method
		// 5. close connection
		// 6. return result

		if(null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if(null == task) {
			log.log(Level.SEVERE, "No project task specified");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No project task specified");
		}
		
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		
		if (aco == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"You do not have permission to perform this action.");
		Operator operator = new Operator(aco);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AppContext ctx = _setupUtil.getWebCenterContext();

			// check if user has GM role within the group, old & new task assignee are members of the group
			// and new assignee is a project member
			ProjectWcTask origTask = new ProjectWcTask();
			try {

				// caller must be GM within groupID
				_setupUtil.validateUserIsGroupManager(userIdentity, groupID);

				// old assignee, if a user, must be a group member
				if(false == oldAssigneeIsGroup)
					_setupUtil.isUserGroupMember(oldAssignee, groupID);

				// new assignee, if a user, must be a group member
				if(false == newAssigneeIsGroup)
					_setupUtil.isUserGroupMember(newAssignee, groupID);

				// new assignee must be a project member
				if(newAssigneeIsGroup) {
					if(!_groupMemberMgrDB.isGroupProjectMember(ctx, task.getProjectID(), newAssignee, true)) {
						throw new WebCenterRemoteException("GROUP_NOT_PRJMEMBER", newAssignee);
					}
				}
				else {
					if(!_userMemberMgrDB.isUserProjectMember(ctx, task.getProjectID(), newAssignee, true)) {
						throw new WebCenterRemoteException("USER_NOT_PRJMEMBER", newAssignee);
					}
				}

				task.setOwner(newAssignee, newAssigneeIsGroup);	// adopt latest parameters
				
				taskDB.load(ctx, task.getObjectID(), origTask);
			}
			catch(WebCenterRemoteException ex) {
				throw ex;
			}
			catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			boolean dbInsert = false;
			ProjectWcTaskException taskException = null;
			
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						if(null == origTask || origTask.isLoaded() == false) {
							origTask = null;
							dbInsert = true;
						}
						projectWcTaskMgr.doSaveProjectWcTask(ctx, task, task.getProjectID(), origTask, operator, userIdentity);
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						taskException = taskEx;
					} catch(IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch(WebCenterRemoteException ex) {				
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch(SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch(Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if(doRollback) {
							try {
								transaction.rollback();
							} catch(Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// tasks of project templates are not indexed
			try {
				if(new TemplateDB().isProjectTemplate(ctx, task.getProjectID()) == false) {					
					if(task.doRegenerateProjectIndeces() == true) {					
						indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), task.getProjectID());					
					} else {					
						if(dbInsert)
							indexModifier.addTask(ctx, task.getObjectID());					
						else
							indexModifier.modifyTask(ctx, task.getObjectID());
						Vector<String> regenrateTaskIDs = task.getReassignedTaskIDs();
						if(false == VectorUtils.isEmptyOrNull(regenrateTaskIDs)) {
							Iterator<String> origTaskIt = regenrateTaskIDs.iterator();
							while(origTaskIt.hasNext()) {
								String curTaskID = origTaskIt.next();
								indexModifier.modifyTask(ctx, curTaskID);
							}
						}
					}					
				}
			} catch(Exception e1) {				
				log.log(Level.SEVERE, e1.getMessage(), e1);				
			} finally {
				if(taskException != null)
					throw taskException;
			}
		} finally {
			_setupUtil.releaseConnections();
		}

		return task;
	}

	// [read-only operation][no indeces]
	public Vector<AttributeValueView> loadAttributesViewByTask(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList)
	throws WebCenterRemoteException
	{
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. open connection and delegate to business logic method
		// 4. close connection
		// 5. return result
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				return attrMgrDB.loadAttributesViewByTask(_setupUtil.getWebCenterContext(), projectId, taskId, null, filterList);
			} catch(IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	public Vector<AttributeValueView> loadAttributesByAttributeIDs(String userIdentity, String projectId, String taskID, Collection<String> attrIDs)
	throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		if(!IdGenerator.isIDFormat(taskID)) {
			String message = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateTaskManagementLicense();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);

			ProjectWcTaskSpecificationMgrDB taskSpecMgrDB = new ProjectWcTaskSpecificationMgrDB();
			Hashtable<String, BaseAttrValue> attributeValues = new Hashtable<>(taskSpecMgrDB.findTaskSpecByAttIDs(_setupUtil.getWebCenterContext(), projectId, taskID, attrIDs));
			return BackEndAttributeUtil.convertValuesToList(attributeValues, attrIDs);
		} catch(WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "Failed to load the attributes of task " + taskID + ": " + ex.getMessage(), ex);
			throw ex;
		} catch(Exception ex) {
			log.log(Level.SEVERE, "Failed to load the attributes of task " + taskID + ": " + ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// [read-only operation][no indeces]
	public Map<String,Vector<AttributeValueView>> loadAttributesViewByTasks(String userIdentity, Vector<String> taskIds, Vector<String> attrIds) 
	throws WebCenterRemoteException
	{
		// 1. perform parameter check
		// 2. authenticate the user
		// 3. open connection and delegate to business logic method
		// 4. close connection
		// 5. return result
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch(WebCenterRemoteException ex) {
				throw ex;
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			HashMap<String,Vector<AttributeValueView>> list = new HashMap<String,Vector<AttributeValueView>>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadAttributesViewByTasks(_setupUtil.getWebCenterContext(), taskIds, attrIds, list);
			} catch(IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch(SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch(Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if(list == null || list.size() <= 0)
				return null;
			else
				return list;
		} finally {
			_setupUtil.releaseConnections();
		}		
	}

    /**
	 * This method is used to fetch Task CheckList
	 *
	 */
	public Vector<ProjectWcTaskChecklistView> loadProjectWcTaskChecklist (String userIdentity, String projectId, String taskId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			//security
			try {
				_setupUtil.setupWebCenterContext();
				// The project check runs in the same block as context setup, so its own
				// WebCenterRemoteException reaches the caller unchanged.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (WebCenterRemoteException ex) {
				// Tagged errors are passed on as they are; any other failure is wrapped as
				// UNKNOWN_EXCEPTION.
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			Vector<ProjectWcTaskChecklistView> list = new Vector<ProjectWcTaskChecklistView>();
			try {
				ProjectWcTaskChecklistItemMgrDB db = new ProjectWcTaskChecklistItemMgrDB();
				db.loadProjectWcTaskChecklist(_setupUtil.getWebCenterContext(), list, projectId, taskId, filterList);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			// An empty result is returned as null, not as an empty vector; callers must check for
			// null.
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			// Runs on every exit, including the validation failures above.
			_setupUtil.releaseConnections();
		}
		return null;
	}
	

	
	/**
	 * This method is used to fetch Task Type list for the Management
	 * 
	 */
	public Vector<WcTaskTypeView> loadWcTaskTypeList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		try {
	        try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			Vector<WcTaskTypeView> list = new Vector<WcTaskTypeView>();
			try {
				WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
				db.loadTaskTypeViewList(_setupUtil.getWebCenterContext(), list, filterList);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	
	/**
	 * This method is used to fetch Task Type list for the Management
	 * 
	 */
	public Vector<WcTaskTypeView> loadWcTaskTypeListByIDs(String userIdentity, Vector<String> taskTypeIDs) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		// Assigned inside the licensing try; the catches there always throw, so the loop below
		// only runs with all four flags set.
		boolean loadCreatorInfo, loadSpecList, loadCheckList, loadStatusList;
		try {
	        try {
				_setupUtil.setupWebCenterContext();
				// Only SQLException is caught here, so a rejection from this check reaches the
				// caller unchanged.
				_setupUtil.validateTaskTypeCreator(userIdentity);
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();

				loadCreatorInfo = false;
				loadSpecList = true;
				loadCheckList = true;
				loadStatusList = true;

			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
			try {
				Vector<WcTaskTypeView> taskTypeViewList = new Vector<WcTaskTypeView>();
				WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
				// A null ID vector fails here and is reported as UNKNOWN_EXCEPTION. Each ID adds
				// one entry, in input order.
				for (String taskTypeID : taskTypeIDs) {
					WcTaskTypeView wcTaskTypeView = wcTaskTypeMgrDB.loadTaskTypeView(_setupUtil.getWebCenterContext(), taskTypeID, loadCreatorInfo, loadSpecList, loadCheckList, loadStatusList);
					taskTypeViewList.add(wcTaskTypeView);
				}
				// Unlike the other loaders, this returns the vector even when it is empty.
				return taskTypeViewList;
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * This method is used to search all Task Types involved with input Spec ID
	 *
	 */
	public Vector<WcTaskType> findBySpecificationId(String userIdentity, String specId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// The ID format is checked before any connection is opened, so a bad ID needs no cleanup.
		if (!IdGenerator.isIDFormat(specId)) {
			throw new InvalidRemoteParameterException("Invalid specification ID parameter");
		}
		Vector<WcTaskType> taskTypes = null;
		try {
			_setupUtil.setupWebCenterContext();
		}catch (SQLException ex) {
			// Context setup is outside the try that releases connections, so they have to be
			// released here before throwing.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		try{
			taskTypes = taskTypeDB.loadTaskTypes(_setupUtil.getWebCenterContext(), specId);
		}catch (SQLException ex) {
			throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}finally{
			_setupUtil.releaseConnections();
		}
		return taskTypes;
	}
	
	/**
	 * This method is used to fetch Task Type as Map for the Project Task Types and Project Task Groups
	 * 
	 */
	public Map<String, WcTaskTypeView> loadWcTaskTypeMap(String userIdentity) throws WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
	        try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}
	
			// Filled by the DB layer; an empty map is turned into null below.
			Map<String, WcTaskTypeView> result = new HashMap<String, WcTaskTypeView>();
			try {
				WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
				db.loadTaskTypeViewMap(_setupUtil.getWebCenterContext(), result);
	        }catch (IllegalArgumentException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
	        }catch (SQLException ex) {
	            log.log(Level.SEVERE, ex.getMessage(), ex);
	            throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
	    	}catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
	        }
			if (null != result && result.size() > 0) {
				return result;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	

	/**
	 * This method is used to fetch Task Type checklist
	 *
	 */
	public Vector<WcTaskTypeChecklistItem> loadWcTaskTypeChecklist (String userIdentity, String tasktypeID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}

			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			Vector<WcTaskTypeChecklistItem> list = new Vector<WcTaskTypeChecklistItem>();
			try {
				WcTaskTypeDB db = new WcTaskTypeDB();
				db.loadChecklist(_setupUtil.getWebCenterContext(), tasktypeID, list);
			}catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
			}catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
			}catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
			}

			if (null != list && list.size() > 0) {
				return list;
			}

		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;

	}
	

	/**
	 * This method is used to fetch Task Type specifications
	 *
	 */
	public Vector<WcTaskTypeSpecificationView> loadWcTaskTypeSpecifications(String userIdentity, String tasktypeID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// A null or empty task type ID is rejected before any connection is opened.
		if (null == tasktypeID || 0 == tasktypeID.length()) {
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) { // from setupWebCenterContext() (a DB exception has happened)
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
			}
		
			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			Vector<WcTaskTypeSpecificationView> list = new Vector<WcTaskTypeSpecificationView>();
			try {
				taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID, list, filterList);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
			}
			
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return null;
	}
	
	/**
	 * Saves (inserts or updates) a task type within a transaction.
	 * Minor exceptions are detected explicitly, otherwise grave ones are rethrown as UNKNOWN_EXCEPTION.
	 */
	public WcTaskType saveTaskType(String userIdentity, WcTaskType object) throws  WebCenterRemoteException {
		//check parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			//security
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateTaskTypeCreator(userIdentity);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			//licensing
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex);
			}

			// Declared outside the try so the finally block can see whether a catch asked for a
			// rollback.
			boolean doRollback = false;
			WcTaskTypeDB db = new WcTaskTypeDB();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					try {
						// Stays empty for updates; a generated ID is only needed for an insert.
						String id = "";
						// Only an existing task type is checked for a name clash here, and it is a
						// clash only when the found record has a real ID that differs, ignoring
						// case, from this object's ID.
						if (object.isLoaded()) {
							String taskTypeName = object.getTaskTypeName();
							// check if name is in use
							WcTaskType existingTaskType = db.findByName(_setupUtil.getWebCenterContext(), taskTypeName);
							if(existingTaskType != null && IdGenerator.isIDFormat(existingTaskType.getObjectID())
									&& !existingTaskType.getObjectID().equalsIgnoreCase(object.getObjectID())) {
								throw new NameConflictException("Name is in use.");
							}
						}					
						// A task type with no checklist items cannot finish on completed steps, so
						// the option is switched off before saving instead of failing the save.
						if (object.isFinishIfCompleted() && object.isLoaded()) {
							String taskTypeID = object.getObjectID();
							WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
							Vector<WcTaskTypeChecklistItem> list = new Vector<WcTaskTypeChecklistItem>();
							wcTaskTypeDB.loadChecklist(_setupUtil.getWebCenterContext(), taskTypeID, list);
							if (list.size() == 0) {
								log.log(Level.WARNING, "The tasktype option 'Finish task if all steps from checklist are completed' of the tasktype " + object.getTaskTypeName()+" will be tunred OFF since there are no checklist items.");
								object.setFinishIfCompleted(false);
							}
						}
						if (!object.isLoaded()) {
							id = _setupUtil.getWebCenterContext().getIdGenerator().getWcTaskTypeID(_setupUtil.getWebCenterContext().getSiteID());
						}
						if(object.isLoaded()) {
							db.update(_setupUtil.getWebCenterContext(), object);
						} else {
							db.insert(_setupUtil.getWebCenterContext(), id, object);
						}

						// Marked as saved before the commit; if the commit throws, the catch below
						// still requests a rollback.
						object.successfulUpdate();
			    		transaction.commit();
					}catch (IllegalArgumentException ex) {
						// Every catch sets this flag so the finally block rolls back on any
						// failure between the start of the sub-transaction and the commit.
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,  ex );
					}catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,  ex);
				    }catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,  ex );
					}finally{
						// A failed rollback is only logged, so the exception from the catch above
						// is the one the caller receives.
						try {
							//rollback the transaction if there was a problem
							if (doRollback){
								transaction.rollback();
							}
						} catch (Exception ex) {
							log.log(Level.SEVERE, ex.getMessage(), ex);
						}
					}
				}
				finally {
					// Runs after commit or rollback, on success and on failure alike.
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// The search index is refreshed only after the commit. A failure here is logged and
			// swallowed, so the saved task type is still returned.
			try {
				indexModifier.modifyTasksByTasktypeId(_setupUtil.getWebCenterContext(), object.getObjectID());
			}
			catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	/**
	 * Finds the task type by its unique ID
	 */
	public WcTaskType findTaskTypeById(String userIdentity, String tasktypeID) throws WebCenterRemoteException {
		// Uses the overload with false and returns only the task type, or null if no view is
		// found.
		WcTaskTypeView taskTypeView = findTaskTypeById(userIdentity, tasktypeID, false);
		if (taskTypeView != null) {
			return taskTypeView.getTaskType();
		} else {
			return null;
		}
	}

	public WcTaskTypeView findTaskTypeById(String userIdentity,String tasktypeID,
			boolean loadFullObject) throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (!IdGenerator.isIDFormat(tasktypeID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Task Type ID parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateTaskManagementLicense();

			WcTaskTypeView taskTypeView = new WcTaskTypeView();
			
			WcTaskType taskType = new WcTaskType();
			taskTypeDB.load(_setupUtil.getWebCenterContext(), tasktypeID, taskType);

			if (taskType != null && taskType.isLoaded()) 
			{
			    // need to load xml
				if (loadFullObject) 
				{
				    // load other fields		               
	                byte[] workflowXML = taskTypeDB.loadWorkflowXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (workflowXML != null)
	                {
	                    taskType.setWorkflowXML(workflowXML);
	                }
				    
	                byte[] docCreationXML = taskTypeDB.loadDocCreationSetupXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (docCreationXML != null)
	                {
	                    taskType.setDocCreationConfigXML(docCreationXML);
	                }
	                
	                byte[] docRenderingXML = taskTypeDB.loadDocRenderingSetupXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (docRenderingXML != null)
	                {
	                    taskType.setDocRenderingConfigXML(docRenderingXML);
	                }
	                
	                byte[] specLayoutXML = taskTypeDB.loadLayoutXML(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (specLayoutXML != null)
	                {
	                    taskType.setLayoutXML(specLayoutXML);
	                }
	                
	                Vector<WcTaskTypeSpecification> specs = taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID);
	                if (!specs.isEmpty()) 
	                {
	                    taskType.setSpecifications(specs);
	                }	
	          
					//retrieve spec view
					Vector<WcTaskTypeSpecificationView> specListView = new Vector<WcTaskTypeSpecificationView>();
					taskTypeDB.loadSpecifications(_setupUtil.getWebCenterContext(), tasktypeID, specListView, null);
					if (!specListView.isEmpty()) 
					{
					    taskTypeView.setSpecList(specListView);
					}
					
	                Vector<WcTaskTypeChecklistItem> checkList = new Vector<WcTaskTypeChecklistItem>();
	                taskTypeDB.loadChecklist(_setupUtil.getWebCenterContext(), tasktypeID, checkList);
	                taskType.setChecklist(checkList);	 
	                
	                WcTaskTypeStatusMgrDB wcTaskTypeStatusMgrDB = new WcTaskTypeStatusMgrDB();
	                Vector<WcTaskTypeStatus> statusList = new Vector<WcTaskTypeStatus>();
	                wcTaskTypeStatusMgrDB.loadTaskTypeStatusList(_setupUtil.getWebCenterContext(), tasktypeID, statusList);
	                if (statusList != null)
	                {
	                    taskType.setStatusList(statusList);
	                }
				}	
			}
			
	        if (taskType == null || taskType.isLoaded() == false)
	        {
	            // object not found
	            return null;
	        }
			
			taskTypeView.setTaskType(taskType);
			

			return taskTypeView;

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally 
		{
			_setupUtil.releaseConnections();
		}
	}
	
	public WcTaskType findTaskTypeByName(String userIdentity, String name)
									throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == name || 0 == name.length())
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type name parameter");
		}

		WcTaskType object = new WcTaskType();
		
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			} 
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						ex.getMessage());
			}

			try
			{
				_setupUtil.validateTaskManagementLicense();
			}catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			object = taskTypeDB.findByName(_setupUtil.getWebCenterContext(), name);

			if (object == null || !object.isLoaded())
			{
				// object not found
				return null;
			}

		} catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		} catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	}

	public boolean isTaskTypeInUse(String userIdentity, String taskTypeID)
			throws WebCenterRemoteException 
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type ID parameter");
		}
		boolean isTaskTypeInUse = false;
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

			}

			try {
				
				isTaskTypeInUse = taskTypeDB.isTaskTypeInUse(
										_setupUtil.getWebCenterContext(), taskTypeID);

			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return isTaskTypeInUse;
	}

	public void updateSpecificationsOfTaskType(String userIdentity,
			Vector<String> specRemListID,
			Vector<WcTaskTypeSpecification> specAddList, String taskTypeID)
			throws WebCenterRemoteException {
		
	    if (null == userIdentity || 0 == userIdentity.length()) 
	    {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task type ID parameter");
		}
		
		try 
		{
			try 
			{
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			} 
			catch (WebCenterRemoteException ex) 
			{
				throw ex;
			} 
            catch (Exception ex) 
            {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
			boolean doRollback = false;
			
			try 
			{
				_setupUtil.validateTaskManagementLicense();
			} 
	        catch (WebCenterRemoteException ex) 
	        {
	            throw ex;
	        } 
            catch (Exception ex) 
            {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);  
                
            }
	        
            try 
            {
                SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
                try {
                
                    try {
                    
                        // remove all marked for deletion
                        WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
                        
                        if (specRemListID != null && specRemListID.size() > 0)
                        {
                            taskTypeMgrDB.removeTaskTypeSpecifications(_setupUtil.getWebCenterContext(),
                                    specRemListID, taskTypeID);
                        }
                        
                        // adjust index of new inserted items
                        int maxDisplayOrder = specDB.getLatestDisplayOrder(_setupUtil.getWebCenterContext(), taskTypeID);
                        maxDisplayOrder = maxDisplayOrder + 1;
                        if (specAddList != null && specAddList.size() > 0)
                        {
                            for (int i = 0; i < specAddList.size(); i++)
                            {
                                WcTaskTypeSpecification object = specAddList.elementAt(i);
                                object.setDisplayOrder(i + maxDisplayOrder);
                            }
                        }
                        
                        // add new one
  
                        if (specAddList != null && specAddList.size() > 0)
                        {
                            taskTypeMgrDB.addTaskTypeSpecifications(_setupUtil.getWebCenterContext(),
                                    specAddList, taskTypeID);
                        }
                        
                        transaction.commit();

                    }catch (IllegalArgumentException ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    }
                    catch (SQLException ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } 
                    catch (Exception ex) 
                    {
                        doRollback = true;
                        log.log(Level.SEVERE,ex.getMessage(),ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    finally 
                    {
                        if (doRollback == true) 
                        {
                            try 
                            {
                                transaction.rollback();
                            } 
                            catch (Exception ex2) 
                            {
                                log.log(Level.SEVERE,ex2.getMessage(),ex2);
                            }
                        }
                    }
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE,"Problem with transaction",e);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }

            try {
            	indexModifier.modifyTasksByTasktypeId(_setupUtil.getWebCenterContext(), taskTypeID);
            } catch (Exception e) {
            	log.log(Level.SEVERE,e.getMessage(),e);
			}
		} finally 
		{
			_setupUtil.releaseConnections();
		}
		
	}
	
    @WCRUser
	public ProjectWcTask createTaskOfType(String userIdentity, ProjectWcTask task,
                                          String taskTypeName)
            throws WebCenterRemoteException {
    	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		Operator operator = new Operator(aco);
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
            	log.log(Level.SEVERE,ex.getMessage(),ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

            }
            boolean doRollback = false;
            ProjectWcTask newWcTask = null;
            try 
            {
              	_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1); // check access
              	_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7); // check access
			} 
            catch (WebCenterRemoteException ex) 
            {
                throw ex;
            }
            catch (Exception ex) {
            	log.log(Level.SEVERE,ex.getMessage(),ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } 
            try {
            	
            	AppContext ctx = _setupUtil.getWebCenterContext();
            	SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

            	try {
	                try {

	                    // try to figure out task name
	                    if (!StringUtils.checkForValue(task.getName()))
	                    {
	                    	task.setName(ProjectWcTaskMgr.figureOutTaskName(ctx,task.getProjectID(),taskTypeName));
	                    }
	                    
	                    newWcTask = projectWcTaskMgr.createTaskOfType(ctx, task, 
	                    		task.getTaskTypeID(), task.getProjectID(), operator);
	                    
	                } catch (IllegalArgumentException ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	                } catch (SQLException ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	                } catch (Exception ex) {
	                    doRollback = true;
	                    log.log(Level.SEVERE,ex.getMessage(),ex);
	                    throw new WebCenterRemoteException(
	                            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	                } finally {
	                    if (doRollback == true) {
	                        try {
	                            transaction.rollback();
	                        } catch (Exception ex2) {
	                            log.log(Level.SEVERE,ex2.getMessage(),ex2);
	                        }
	                    }
	                }
				} finally {
					transaction.close();
				}
            } catch (SQLException e) {
            	log.log(Level.SEVERE,"Problem with transaction",e);
            	throw new WebCenterRemoteException(
                         GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
            
            try {
            	indexModifier.addTask(_setupUtil.getWebCenterContext(), newWcTask.getObjectID());
            }catch (Exception e) {
            	log.log(Level.SEVERE,e.getMessage(),e);
			}

            return newWcTask;
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
	public ProjectWcTaskThread findProjWcTaskThread(String userIdentity,String projectId,String taskId) 
			throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		if (null == projectId || 0 ==  projectId.length())
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid project ID parameter");
		}
		if (null == taskId || 0 == taskId.length())
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid task ID parameter");
		}

		ProjectWcTaskThread object = new ProjectWcTaskThread();
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			try
			{
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex)
			{
				throw ex;
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try
			{
				ProjectWcTaskThreadDB db = new ProjectWcTaskThreadDB();
				object = db.findProjWcTaskThread(_setupUtil.getWebCenterContext(), projectId, taskId, false);
			} catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex)
			{
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			if (object == null || !object.isLoaded())
			{
				return null;
			}

		} finally
		{
			_setupUtil.releaseConnections();
		}
		return object;
	}
	
	public Vector<ProjectWcTaskThreadMessageView> loadMessagesByPage(String userIdentity,
		            String projectId, String taskId, String threadId, int page, int pageSize)
		            throws WebCenterRemoteException
		    {
		    	if (null == userIdentity || 0 ==  userIdentity.length())
				{
					log.log(Level.SEVERE,"Invalid User Identity parameter");
					throw new WebCenterRemoteException(
							GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Invalid User Identity parameter");
				}
				
		        Vector<ProjectWcTaskThreadMessageView> list = new Vector<ProjectWcTaskThreadMessageView>();
		        try
		        {
		            try
		            {
		                _setupUtil.setupWebCenterContext();
		                _setupUtil.validateProject(userIdentity, projectId, (short) 1); // check access
		                
		            } 
		            catch (SQLException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		            } 
		            catch (WebCenterRemoteException ex) 
		            {
		                throw ex;
		            }
		            catch (Exception ex) {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            } 
		            
		            try
		            {
		                _setupUtil.validateTaskManagementLicense();
		            } 
		            catch (WebCenterRemoteException ex) 
		            {
		                throw ex;
		            } 
		            catch (Exception ex) 
		            {
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            }
		            
		            try
		            {
		            	ProjectWcTaskThreadMessageMgrDB dbMgr = new ProjectWcTaskThreadMessageMgrDB();
		            	dbMgr.loadProjectTaskThreadMessagesViewByPage(_setupUtil.getWebCenterContext(), projectId, taskId, threadId, list, page, pageSize);

		            } catch (IllegalArgumentException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		            } 
		            catch (WebCenterRemoteException ex)
		            {
		                throw ex;
		            }
		            catch (SQLException ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		            } 
		            catch (Exception ex)
		            {
		            	log.log(Level.SEVERE,ex.getMessage(),ex);
		                throw new WebCenterRemoteException(
		                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            }
		            if (list == null || list.size() <= 0) 
		            {
		               return null;
		            }
		        } finally 
		        {
		            _setupUtil.releaseConnections();
		        }
		        return list;
		    }

	// Actions ------------------------------------------------------------------------------------

	/**
	 * Purpose : To get the list of Messages for specific ProjectID, WcTaskID, ProjectWcTaskThreadID.
	 */
	@Override
	public Vector<ProjectWcTaskThreadMessageView> loadMessages(String userIdentity, String projectId, String taskId, String threadId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Vector<ProjectWcTaskThreadMessageView> list = new Vector<ProjectWcTaskThreadMessageView>();
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				// The project is validated with the same user identity and level used by the other
				// read methods here.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				// A WebCenterRemoteException is rethrown unchanged so its tag is not replaced by
				// UNKNOWN_EXCEPTION in the generic catch below. The later blocks do the same.
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();

			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadMessageMgrDB msgDB = new ProjectWcTaskThreadMessageMgrDB();
				msgDB.loadProjectThreadMessagesView(_setupUtil.getWebCenterContext(), projectId, taskId, threadId, list);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// An empty result returns null, not an empty vector, so callers must handle null.
			if (list == null || list.size() <= 0) {
				return null;
			}
		} finally {
			// Connections are released on every exit, including the early null return and thrown
			// exceptions.
			_setupUtil.releaseConnections();
		}
		return list;
	}
	
	@Override
	public long getMessagesTotal(String userIdentity, String projectId, String taskId, String threadId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		long totalThreads = 0;
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadMessageMgrDB dbMgr = new ProjectWcTaskThreadMessageMgrDB();
				totalThreads =  dbMgr.loadTotalThreadMessages(_setupUtil.getWebCenterContext(), projectId, taskId, threadId);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		// The value is whatever the database layer counted. A failure throws instead of returning
		// zero.
		return totalThreads;
	}
	
	@Override
	public ProjectWcTaskThreadView findProjWcTaskThreadView(String userIdentity, String projectId, String taskId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == projectId || 0 == projectId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
		if (null == taskId || 0 == taskId.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
		ProjectWcTaskThreadView object = new ProjectWcTaskThreadView();

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				ProjectWcTaskThreadDB db = new ProjectWcTaskThreadDB();
				object = db.findProjWcTaskThreadView(_setupUtil.getWebCenterContext(), projectId, taskId, false);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// Returns null when the lookup gives nothing or the thread in the view is not loaded.
			if (object == null || !object.getThread().isLoaded()) {
				return null;
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	@Override
	public ProjectWcTaskThreadMessage saveThreadMessage(String userIdentity, ProjectWcTaskThreadMessage object) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				// This validation uses the project ID from the submitted message. The task itself
				// is loaded by its own ID just below.
				_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
				ProjectWcTask task = new ProjectWcTask();
				if(!taskDB.load(_setupUtil.getWebCenterContext(), object.getWcTaskID(), task)) {
					throw new WebCenterRemoteException("DBERR_TASK_NOT_FOUND", "Specified project task cannot be deleted");
				}
				// users who are not assignees of the task need the modify right
				String userID = null;
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				if (aco != null) {
					userID = aco.getUserId();
				}
				// If authentication returns null, userID stays null and the assignee check is
				// skipped, so only the first project validation applies.
				if(null != userID && !projectWCTaskMgrDB.isUserTaskAssignee(_setupUtil.getWebCenterContext(), object.getWcTaskID(), userID )) {
					// This second check uses the project of the task loaded from the database, not
					// the project ID carried by the submitted message.
					_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);				
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			ProjectWcTaskThreadMessageDB db;
			db = new ProjectWcTaskThreadMessageDB();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					String id = "";
					try {
						// A new ID is generated only for an unsaved message; a loaded message is
						// updated under its existing ID.
						if (!object.isLoaded()) {
							id = _setupUtil.getWebCenterContext().getIdGenerator().getProjWcTaskThreadMessageID(_setupUtil.getWebCenterContext().getSiteID());
						}

						if (object.isLoaded()) {
							db.update(_setupUtil.getWebCenterContext(), object);
						} else {
							db.insert(_setupUtil.getWebCenterContext(), id, object);
						}
						ProjectDB _projectDB = new ProjectDB();
						// The project's modified date is written in the same sub-transaction as
						// the message, so a rollback undoes both.
						_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), object.getProjectID());
						transaction.commit();
						// This runs only after the commit succeeded, so a failed commit leaves the
						// object as the caller passed it.
						object.successfulUpdate();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						// Every catch above sets doRollback before rethrowing, so any failure
						// rolls back. A rollback error is only logged, so the mapped exception
						// still reaches the caller.
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					// The sub-transaction is closed on every path, after any rollback in the inner
					// finally has run.
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}
	
	@Override
	public void markAsDeleted(String userIdentity, String taskID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		// Authentication happens before any database setup, so an unknown identity is rejected
		// without opening a connection.
		if (aco == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"You do not have permission to perform this action.");
		}
		Operator operator = new Operator(aco);

		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			try {
				ProjectWcTask task = new ProjectWcTask();
				if(!taskDB.load(_setupUtil.getWebCenterContext(), taskID, task)) {
					throw new WebCenterRemoteException("DBERR_TASK_NOT_FOUND", "Specified project task cannot be deleted");
				}
				// Both checks use the task's stored project, so the caller cannot choose which
				// project is checked.
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						// The operator built from the authenticated user is passed through to the
						// delete.
						projectWcTaskMgr.doDeleteProjectWcTask(ctx, operator, taskID);
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// delete from index
			try{
				// The index update runs after the sub-transaction is closed. Its failure is only
				// logged, so the caller still sees success.
				indexModifier.deleteTask(_setupUtil.getWebCenterContext(), taskID);
			} catch(Exception e){
				log.log(Level.SEVERE, e.getMessage(), e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return;
	}

	@Override
	public void markAsDeletedTaskType(String userIdentity, String taskTypeId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			// DB
			try {
				_setupUtil.setupWebCenterContext();
				// Only a project manager passes this check, and it runs before the license check.
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
				// check license
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			boolean doRollback = false;
			WcTaskType type = new WcTaskType();
			try {
				SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
				try {
					try {
						//check for ownership
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						String deletorID = aco.getUserId();
						// The task type is loaded inside the transaction, so the ownership check
						// and the mark see the same connection.
						taskTypeDB.load(_setupUtil.getWebCenterContext(), taskTypeId, type);
						String creatorID = type.getCreatorID();
						//admin can also delete
						if (!deletorID.equalsIgnoreCase(creatorID) && !aco.isAdmin()) {
							throw new UserNotWcTaskTypeOwnerException("USERISNOTTASKTYPECREATOR_TAG");
						}
						taskTypeDB.markAsDeleted(_setupUtil.getWebCenterContext(), taskTypeId);
						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKTYPEINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (UserNotWcTaskTypeOwnerException ex) {
						doRollback = true;
						throw new WebCenterRemoteException("USERISNOTTASKTYPECREATOR_TAG", ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
		return;
	}


    /**
     * Marks one thread message as deleted in its own transaction. The user check and the license
     * check come before any database work.
     */
    public void markAsDeletedThreadMessage(String userIdentity, String messageId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        try {

            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            boolean doRollback = false;

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                // This is rethrown unchanged so the caller keeps the license error's own tag. Any
                // other failure is wrapped as UNKNOWN_EXCEPTION.
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                SubTransaction transaction = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());
                try {
                    try {
                        ProjectWcTaskThreadMessageDB msgDB = new ProjectWcTaskThreadMessageDB();
                        msgDB.markAsDeleted(_setupUtil.getWebCenterContext(), messageId);
                        transaction.commit();
                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    } finally {
                        // Rollback runs only on the error paths that set the flag. A failing
                        // rollback is logged and swallowed so it does not replace the exception
                        // already being thrown.
                        if (doRollback) {
                            try {
                                transaction.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }

        } finally {
            // This runs even when context setup failed, so every exit path releases the
            // connections taken by setupWebCenterContext.
            _setupUtil.releaseConnections();
        }
    }

	/**
	 * Returns null rather than an empty vector when nothing matches, so callers must check for
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public Vector<ProjectWcTaskSpecification> loadProjectWcTaskSpecifications(
			String userIdentity, String projectId, String taskId,
			Vector<Criteria> filterList) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskSpecification> list = new Vector<ProjectWcTaskSpecification>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadTaskSpecifications(_setupUtil
						.getWebCenterContext(), projectId, taskId, list,
						filterList, true);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			// The list is never null here. A null result therefore always means no rows were
			// loaded.
			return (list == null || list.size() <= 0) ? null : list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same contract as loadProjectWcTaskSpecifications, but it loads view objects. An empty result
	 * is also returned as null.
	 */
	public Vector<ProjectWcTaskSpecificationView> loadProjectWcTaskSpecificationViews(
			String userIdentity, String projectId, String taskId,
			Vector<Criteria> filterList) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskSpecificationView> list = new Vector<ProjectWcTaskSpecificationView>();

			try {
				ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
				attrMgrDB.loadTaskSpecificationViews(_setupUtil
						.getWebCenterContext(), projectId, taskId, list,
						filterList, true);
			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			return (list == null || list.size() <= 0) ? null : list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Links document versions to a task, updates the project's modified date and refreshes the
	 * search index. It returns the task's notification tags, or null for an empty version list. In
	 * that case no database work is done and no license check is made.
	 */
	public HashSet<String> addDocumentsToTask(String userIdentity,
			String projectId, String taskId, Vector<String> versionIDList)
			throws ProjectWcTaskException, WebCenterRemoteException {

		// Only null or empty identities are rejected here. Unlike the load methods, this does not
		// go through UserIdUtils.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		if (versionIDList == null || versionIDList.size() == 0) {
			log.log(Level.WARNING,
					"List of document versions to add is empty.");
			return null;
		}

		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId,
						(short) 1);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AccessControlObject aco = EjbSetup
					.getAccessControlObject(userIdentity);
			Operator operator = new Operator(aco);

			AppContext ctx = _setupUtil.getWebCenterContext();

			boolean doRollback = false;
			ProjectWcTask task = new ProjectWcTask();
			try {
				SubTransaction transaction = SubTransaction
						.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskDB.load(ctx, taskId, task);
						// The task object is created before the load, so an ID that matches no row
						// shows up as isLoaded() being false.
						if (task == null || !task.isLoaded()) {
							String errorMsg = "Cannot load ProjectWcTask with ID: "
									+ taskId;
							throw new WebCenterRemoteException(
									GeneralErrorTags.UNKNOWN_EXCEPTION, errorMsg);
						}

						Set<String> addedDocsToTask = projectWcTaskMgr
								.linkDocumentsToWcTask(ctx, operator,
										task, versionIDList);

						ProjectDB _projectDB = new ProjectDB();
						// The modified date is updated inside the same transaction as the links,
						// so both are committed or rolled back together.
						_projectDB.updateModifiedDate(_setupUtil
								.getWebCenterContext(), projectId);

						transaction.commit();

						// The event is sent only after a successful commit, and only when at least
						// one document was actually linked.
						if (CollectionUtils.checkForValue(addedDocsToTask)) {
							eventBusBean.submitEvent(new TaskDocumentLinkedEvent(ctx, operator, projectId, task, addedDocsToTask));
						}
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						throw taskEx;
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// Index updates run after the transaction is closed. A failure here is only logged and
			// does not fail the call, so the database and index can differ until the next index
			// update.
			try {
				indexModifier.modifyTask(_setupUtil.getWebCenterContext(),
						taskId);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}

			return new HashSet<String>(task.getAllNotificationTags());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same as the full overload, with task status changes allowed.
	 */
	public void removeDocumentsFromTask(String userIdentity, String projectId,
			String taskId, Vector<String> versionIDList)
			throws ProjectWcTaskException, WebCenterRemoteException {
		removeDocumentsFromTask(userIdentity, projectId, taskId, versionIDList,
				true);
	}

	/**
	 * Unlinks document versions from a task. When allowTaskStatusChange is true and the task type
	 * has the CompleteWhenAllApproved flag, it then moves the task to its Completed status.
	 */
	public void removeDocumentsFromTask(String userIdentity, String projectId,
			String taskId, Vector<String> versionIDList, boolean allowTaskStatusChange)
			throws ProjectWcTaskException, WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		try {

			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId,
						(short) 1);

			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			AccessControlObject aco = EjbSetup
					.getAccessControlObject(userIdentity);

			boolean doRollback = false;
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction
						.getSubTransaction(ctx.getConnection());
				try {
					try {
						Set<String> removedDocsFromTask = projectWCTaskMgrDB
							.removeDocumentsFromTask(ctx, projectId, taskId,
									versionIDList);
		
						ProjectDB _projectDB = new ProjectDB();
						_projectDB.updateModifiedDate(_setupUtil
								.getWebCenterContext(), projectId);
		
						transaction.commit();
		
						ProjectWcTaskView wcTaskView = new ProjectWcTaskView();
						// The view is loaded after the commit, so it reflects the task without the
						// removed documents. The same view feeds both the event and the status
						// change.
						taskDB.loadView(ctx, taskId, false, wcTaskView);
						
						// The unlink event is sent only when something was actually removed, and
						// it carries full version views rather than just IDs.
						if (CollectionUtils.checkForValue(removedDocsFromTask)) {
							Operator operator = new Operator(aco);
							DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
							List<DocVersionView> removedDocViews = new ArrayList<DocVersionView>();
							docVerMgrDB.loadDocVersionViewListByIds(ctx, removedDocsFromTask, removedDocViews);
							eventBusBean.submitEvent(new TaskDocumentUnlinkedEvent(ctx, operator, projectId, wcTaskView, removedDocViews));
						}
						
		
						// If the task type has the CompleteWhenAllApproved flag,
						// try to move the task to its "Completed" status.
						if (allowTaskStatusChange) {
		
							// This check and the status change below run after the commit. The
							// document removal has already been committed by the time either can
							// fail.
							if (wcTaskView == null || !wcTaskView.isLoaded()) {
								String errorMsg = "Cannot load ProjectWcTaskView of wctask with ID: "
										+ taskId;
								log.log(Level.SEVERE, errorMsg);
								throw new Exception(
										"ProjectWcTaskMgrDB:removeDocumentsFromTask() "
												+ errorMsg);
							}
		
							WcTaskType taskType = wcTaskView.getTaskType();
							// ProjectWcTaskView is usable as a ProjectWcTask, so the loaded view
							// is passed straight to the status change.
							ProjectWcTask task = wcTaskView;
		
							if (taskType.isCompleteWhenAllApproved()) {
		
								String completedID = ProjectWcTaskMgrDB
										.getCompletedStatusID(ctx, task
												.getTaskTypeID());
		
								// The status change is made by a fixed system operator, not by the
								// calling user.
								boolean success = projectWcTaskMgr
										.advanceWcTaskToNewStatus(
												ctx,
												new Operator("SYSTEM_000000001"),
												task, completedID);
		
								// A false result only sets the rollback flag. No exception is
								// thrown, so the caller gets a normal return.
								if (!success)
									doRollback = true;
							}
						}					
					} catch (ProjectWcTaskException taskEx) {
						log.log(Level.INFO, taskEx.getMessage());
						throw taskEx;
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(
								GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex2) {
								log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			try {
				indexModifier.modifyTask(_setupUtil.getWebCenterContext(),
						taskId);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}

		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Takes no user identity and makes no user check; only the task management license is
	 * validated. As with the other loaders, an empty result is returned as null.
	 */
	@SuppressWarnings("unchecked")
	public Vector<ProjectWcTaskDocVersionView> loadProjectWcTaskDocumentsLocal(
			String projectId, String taskId, Vector<Criteria> filterList)
			throws WebCenterRemoteException {

		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<ProjectWcTaskDocVersionView> docList = new Vector<ProjectWcTaskDocVersionView>();

			try {
			    projectWCTaskMgrDB.loadTaskDocuments(
						_setupUtil.getWebCenterContext(), projectId, taskId,
						docList, filterList);

			} catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			return (docList == null || docList.size() <= 0) ? null : docList;

		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadProjectWcTaskDocuments(String, String, String, Vector, boolean)
	 */
	@Override
	public Vector<com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView> loadProjectWcTaskDocuments(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList, boolean orderByDocName) throws WebCenterRemoteException {
		// An empty identity is rejected the same way as null, before any context or connection is
		// set up.
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			try {
				// The context is set up before project and license validation and before any DB
				// call in this method.
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (WebCenterRemoteException e)
			{
				// Rethrown as is so its own tag survives; without this clause the generic catch
				// below would rewrap it as UNKNOWN_EXCEPTION.
				throw e;
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} 
			catch (WebCenterRemoteException e)
			{
				throw e;
			} 
			catch (Exception e )
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}

			// list holds every document the DB returns; finalList keeps only those whose version
			// validation succeeds.
			final Vector<ProjectWcTaskDocVersionView> list = new Vector<>();
			final Vector<ProjectWcTaskDocVersionView> finalList = new Vector<>();

			try {
				projectWCTaskMgrDB.loadTaskDocuments(_setupUtil.getWebCenterContext(), projectId, taskId, list, filterList, orderByDocName);
	
				//sanity checks
				if (list != null && list.size() > 0) {

					FetchHandler fh = new FetchHandler();
					final FetchResult<Void> fetchResult = FetchResult.nop();
					final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
					
					for (int i=0; i < list.size(); i++) {
						// The consumer runs later, during loadAllAndGet, so it needs its own final
						// copy of the index rather than the loop variable.
						final int index = i;
						// One ordering slot per document, taken in list order, so finalList keeps
						// the DB order whatever order the validations complete in.
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
						// A document whose validation errors is skipped through its slot instead
						// of failing the whole call.
						_setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
							.errorsSkip(inOrder)
							.consume(new FetchConsumer<Void>() {
								@Override
								public void withResult(Void item) throws Exception {
									inOrder.add(finalList, list.get(index), fetchResult);
								}
							});
					}
					// Runs all queued validations; the consumers add to finalList only during this
					// call, so finalList is complete only after it returns.
					fh.loadAllAndGet(fetchResult);
				}
			} 
			catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} 
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if (finalList != null && finalList.size() > 0) {
				return finalList;
			}
			// Returns null, never an empty vector, when nothing was loaded or no document passed
			// validation; callers must check for null.
			return null;
		} 
		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadProjectWcTaskDocuments(String, Vector, Vector)
	 */
	@Override
	public Map<String,Vector<ProjectWcTaskDocVersionView>> loadProjectWcTaskDocuments(String userIdentity,Vector<String> taskIds, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// finalTaskList is read after the finally block; every path through the try either assigns
		// it or throws.
		Map<String, Vector<ProjectWcTaskDocVersionView>> taskList = null, finalTaskList;        
		try {
			// There is no project check in this overload, since documents are grouped by task IDs
			// only.
			try{
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex) {
		        log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (Exception ex)
            {
		        log.log(Level.SEVERE, ex.getMessage(), ex);             
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            
            try{
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException e)
            {
                throw e;
            }
            catch (Exception e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            
            taskList = new HashMap<String, Vector<ProjectWcTaskDocVersionView>>();
            finalTaskList = new HashMap<String, Vector<ProjectWcTaskDocVersionView>>();
            
			try {
				//sanity checks
				// and organize tasks and docs
				projectWCTaskMgrDB.loadTaskDocuments(_setupUtil.getWebCenterContext(), taskIds, taskList, filterList);
                              
                // One FetchHandler serves all tasks, so the validations for every task are loaded
                // together in the single call after the loop.
                FetchHandler fh = new FetchHandler();
                final FetchResult<Void> fetchResult = FetchResult.nop();
		
                for (Map.Entry<String,Vector<ProjectWcTaskDocVersionView> >   taskListEntry : taskList.entrySet())
                {
                    String taskID = taskListEntry.getKey(); 
                    final Vector<ProjectWcTaskDocVersionView> list = taskListEntry.getValue();                                           
                    final Vector<ProjectWcTaskDocVersionView> finalList = new Vector<ProjectWcTaskDocVersionView>();
            
                
                    // A new order per task, so each task's vector keeps its own DB order.
                    final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
                  
                    if (list != null && list.size() > 0) {
                        for (int i=0; i < list.size(); i++) {
                            final int index = i;
                            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
                            _setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
                                .errorsSkip(inOrder)
                                .consume(new FetchConsumer<Void>() {
                                    @Override
                                    public void withResult(Void item) throws Exception {
                                        inOrder.add(finalList, list.get(index), fetchResult);
                                    }
                                });
                        }
                    }
                    // Put before the validations run; the vector is filled during loadAllAndGet. A
                    // task with no documents, or none passing, still maps to an empty vector.
                    finalTaskList.put(taskID,finalList);
                }
                fh.loadAllAndGet(fetchResult);
            }  
			catch (IllegalArgumentException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);    				
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);        				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);         				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}			
		}
        finally {
        	_setupUtil.releaseConnections();
		}
		// Null only when the DB returned no tasks at all; otherwise there is one entry per loaded
		// task.
		if (finalTaskList != null && finalTaskList.size() > 0) {
			return finalTaskList;
		}
		return null;
	}
	
	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadPotentialTaskDocuments(String, String, String, java.util.Vector)
 	 * @return Vector With The Task Documents
	 */
	@Override
	public Vector<DocVersionView> loadPotentialTaskDocuments(String userIdentity, String projectId, String taskId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.logp(Level.SEVERE, "ProjectWcTaskMgrTMBean", "loadPotentialTaskDocuments", "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			catch (WebCenterRemoteException e)
			{
				throw e;
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			} 
			catch (WebCenterRemoteException e)
			{
				throw e;
			} 
			catch (Exception e )
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}

			final Vector<DocVersionView> list = new Vector<>();
			final Vector<DocVersionView> finalList = new Vector<>();

			try {
				projectWCTaskMgrDB.loadPotentialTaskDocuments(_setupUtil.getWebCenterContext(), projectId, taskId, list, filterList);
				
				//sanity checks
				if (list != null && list.size() > 0) {

					FetchHandler fh = new FetchHandler();
					final FetchResult<Void> fetchResult = FetchResult.nop();
					final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
					
					for (int i=0; i < list.size(); i++) {
						final int index = i;
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
						_setupUtil.validateDocVersionCombined(fh, userIdentity, (list.get(i)).getDocVersion().getObjectID(), (short) 1)
							.errorsSkip(inOrder)
							.consume(new FetchConsumer<Void>() {
								@Override
								public void withResult(Void item) throws Exception {
									inOrder.add(finalList, list.get(index), fetchResult);
								}
							});
					}
					fh.loadAllAndGet(fetchResult);
				}	
			} 
			catch (IllegalArgumentException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			if (finalList != null && finalList.size() > 0) {
				return finalList;
			}
			return null;
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#findWcTaskTypeSpecification
	 */
	@Override
	public WcTaskTypeSpecification findWcTaskTypeSpecification(String userIdentity, String tasktypeID, String specificationID) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);		

		if (null == tasktypeID || 0 == tasktypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		WcTaskTypeSpecification taskSpec = null;
        
		try {
			try{
				_setupUtil.setupWebCenterContext();
            }catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				// A setup failure here is reported as UNKNOWN_EXCEPTION, not CONNECTIONFAILURE_TAG
				// as in the other methods.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try{
				_setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException e)
            {
                throw e;
            }
            catch (Exception e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }            

			taskSpec = new WcTaskTypeSpecification();
     		
			try {	
				WcTaskTypeSpecificationDB taskSpecDB = new WcTaskTypeSpecificationDB();
				// returns an object when found or something uninitialized, isLoaded returns false
				taskSpec = taskSpecDB.findAttributeInTaskType(_setupUtil.getWebCenterContext(), specificationID, tasktypeID, true);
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
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		// A specification that was not found comes back with isLoaded false and is turned into
		// null here.
		if (taskSpec == null || !taskSpec.isLoaded()) {
			return null;
		}
		return taskSpec;	
	}

	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#saveWcTaskTypeWorkflowInfo
	 */
	@Override
	public boolean saveWcTaskTypeWorkflowInfo(String userIdentity, String taskTypeID, byte[] workflowXml, String signature) throws WebCenterRemoteException {
	    // Stays false when the workflow XML update reports no change, and then no follow-up is
	    // done.
	    boolean ret = false;
		if ( ! StringUtils.checkForValue(userIdentity)) {
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if ( ! StringUtils.checkForValue(taskTypeID)) {			
			log.log(Level.SEVERE, "Invalid task type ID  parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
		}
		try {
			try { 
				try {
					_setupUtil.setupWebCenterContext();
				} catch (SQLException ex) {
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
				}
    		
    			_setupUtil.validateTaskManagementLicense();
    			// Only a project manager may store a task type workflow.
    			_setupUtil.validateProjectMgr(userIdentity);
    	
    			WcTaskTypeDB db = new WcTaskTypeDB();
                AppContext ctx = _setupUtil.getWebCenterContext();
                
                ret = db.updateWorkflowXML(ctx, taskTypeID, workflowXml);
    			
                // after a workflow is stored, clear the password flag and keep the signature in sync
    			if (ret && workflowXml != null)
    			{
    				WcTaskType object = new WcTaskType();
    				
    				// If the task type cannot be reloaded, the flag and signature are left as they
    				// are, but the cache below is still cleared for a non-empty signature.
    				if (db.load(ctx, taskTypeID, object))
    				{
    					boolean dbNeedsUpdate = false;

    					if (object.getPasswdRequiredOnCompletion())
    					{
    						object.setPasswdRequiredOnCompletion(false);
    						dbNeedsUpdate = true;
    					}
    					if (!StringUtils.compare(object.getWorkflowSignature(), signature))
    					{
    						object.setWorkflowSignature(signature);
    						dbNeedsUpdate = true;
    					}
    					
    					// Both changes go out in one update, and nothing is written when neither
    					// value changed.
    					if (dbNeedsUpdate)
    						db.update(ctx, object);
    				}
    				
    				// Only a non-empty signature clears the cache; saving an unsigned workflow
    				// leaves cached signed workflows in place.
    				if (StringUtils.checkForValue(signature))
    					SignedWorkflowCache.clearCache();	// invalidate the cache
    			}
			} catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}			catch (WebCenterRemoteException ex) {
				// Passes validation errors such as license or project manager checks through
				// unchanged instead of wrapping them as UNKNOWN_EXCEPTION.
				throw ex;
			}catch (Exception ex) {
		        log.log(Level.SEVERE, ex.getMessage(), ex);	        				
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		return ret;
	}
	
	/**
	 * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadWcTaskTypeWorkflowXML
	 */
	@Override
	public byte[] loadWcTaskTypeWorkflowXML(String userIdentity, String taskTypeID) throws WebCenterRemoteException {
		byte[] ret = null;
		
		UserIdUtils.userIdCheck ( userIdentity, Level.SEVERE );         		
		
		if ( ! StringUtils.checkForValue(taskTypeID)) {    		
			log.log(Level.SEVERE, "Invalid task type ID  parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
		}

		try {
			try {
				_setupUtil.setupWebCenterContext();
			}catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);					
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}    		
			_setupUtil.validateTaskManagementLicense();

			WcTaskTypeDB db = new WcTaskTypeDB();
			
			// Whatever loadWorkflowXML returns, null included, is passed straight to the caller.
			ret = db.loadWorkflowXML(_setupUtil.getWebCenterContext(), taskTypeID);
		} catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			// Keeps the license check's own error tag instead of wrapping it as UNKNOWN_EXCEPTION.
			throw ex;
		} catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
        	_setupUtil.releaseConnections();
		}
		return ret;
	}
    
    /**
     * @see com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM#loadWcTaskTypeWorkflowInfo
     */
    @Override
    public Pair<byte[], String> loadWcTaskTypeWorkflowInfo(String userIdentity, String taskTypeID) throws WebCenterRemoteException {

    	 Pair<byte[], String> ret = new Pair<byte[], String>(null, null);
    	
        UserIdUtils.userIdCheck ( userIdentity, Level.SEVERE );	
        
        if ( ! StringUtils.checkForValue(taskTypeID)) {    		
            log.log(Level.SEVERE, "Invalid task type ID  parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID  parameter");
        }

        try {
			try {
				_setupUtil.setupWebCenterContext();
			}catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);					
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}         	
        	_setupUtil.validateTaskManagementLicense();

        	WcTaskTypeDB db = new WcTaskTypeDB();
        	        
			// Replaces the empty pair; if this call throws, the exception reaches the caller and
			// the empty pair is never returned.
			ret = db.loadWorkflowInfo(_setupUtil.getWebCenterContext(), taskTypeID);
		}
        catch (SQLException ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} 
        catch (WebCenterRemoteException ex) {
            throw ex;
		} 
		catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);	
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
        	_setupUtil.releaseConnections();
		}
        return ret;
    }

	
	/** 
	 * Load the workflow XML definition of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWorkflowXML (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID  parameter");
		}
		

		try
		{
			// Open webcenter context
			try
			{
				// The context must be open before the license and access checks and the database
				// call, since they all work through it. A failure here is reported as
				// CONNECTIONFAILURE rather than as an SQL error.
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}
			
			// Make sure the task management is present
			_setupUtil.validateTaskManagementLicense();
			
			//Make sure user has access to the project.
			_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);

			// Load database row
			ProjectWcTaskDB wctaskDB = new ProjectWcTaskDB();
			ret = wctaskDB.loadWorkflowXML(_setupUtil.getWebCenterContext(), task);
		}	
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex)
		{
			// Rethrown as is so the catch-all below does not rewrap it as UNKNOWN_EXCEPTION and
			// lose its original tag.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			// Runs on success and on every failure path, including failed parameter checks inside
			// the try.
			_setupUtil.releaseConnections();
		}
				
		return ret;
	}

	
	/** 
	 * Load the workflow info of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  Pair<byte[], String> loadProjectWcTaskWorkflowInfo (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		// Overwritten by the database result. The empty pair is returned only if that call itself
		// returns it.
		Pair<byte[], String> ret = new Pair<>(null, null);
		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID  parameter");
		}
		

		try
		{
			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
			_setupUtil.validateTaskManagementLicense();
			
			//Make sure user has access to the project.
			_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);

			ProjectWcTaskDB wctaskDB = new ProjectWcTaskDB();
			// Checks run in this order: license first, then project access, and only then the
			// read.
			ret = wctaskDB.loadWorkflowInfo(_setupUtil.getWebCenterContext(), task);
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}

		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
	}
	
	/** 
	 * Load the layout XML definition of a Task Type.
	* @param userIdentity
	* @param taskTypeID
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadWcTaskTypeLayoutXML (String userIdentity, String taskTypeID) throws WebCenterRemoteException
	{
		// Stays null if nothing is loaded. It is returned as is, not turned into an exception.
		byte []  ret = null;


		// User ID check
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		
		if (!StringUtils.checkForValue(taskTypeID))
		{
			log.log(Level.SEVERE,"Invalid task type ID  parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task type ID  parameter");
		}

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Validate the license
			_setupUtil.validateTaskManagementLicense();

			// Load the layout XML from the database.
			WcTaskTypeDB db = new WcTaskTypeDB ();
			ret = db.loadLayoutXML(_setupUtil.getWebCenterContext(), taskTypeID);
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
	}
	
	/** 
	 * Load the workflow report XML definition of a task.
	* @param userIdentity
	* @param task
	* @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWfReportXML (String userIdentity, ProjectWcTask task) throws WebCenterRemoteException
	{
		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (task == null || !task.isLoaded())
		{
			log.log(Level.SEVERE,"Invalid task type parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task parameter");
		}
		

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
			
			//Make sure user has access to the project.
			try
			{
				// The project ID comes from the caller's task object, which must already be loaded
				// (checked above).
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

		
			ProjectWcTaskDB db = new ProjectWcTaskDB();
			try
			{
				// This overload keys the report by the task's object ID. The String overload keys
				// it by the task ID given.
				ret = db.loadWfReportXML(_setupUtil.getWebCenterContext(), task.getObjectID());
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

		}
		finally 
		{
			_setupUtil.releaseConnections();
		}
				
		return ret;
	}

	
	/** 
	 * Load the workflow report XML definition of a task. Does not require the
	 * caller to have called loadProjectWcTask on the task.
	 *  @param userIdentity - the user making the call.
	 * @param taskID - the ID of the task.
	 *  @throws WebCenterRemoteException
	 */
	public  byte[] loadProjectWcTaskWfReportXML (String userIdentity, String taskID) throws WebCenterRemoteException
	{

		byte []  ret = null;

		if (!StringUtils.checkForValue(userIdentity))
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(taskID))
		{
			log.log(Level.SEVERE,"Invalid task type ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid task ID parameter");
		}
		

		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}


			ProjectWcTaskDB db = new ProjectWcTaskDB();

			// Load the task data
			ProjectWcTask task = new ProjectWcTask();
			try
			{
				// The task must be read before validateProject, because the project ID used for
				// the access check comes from this row.
				db.load(_setupUtil.getWebCenterContext(), taskID, task);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			//Make sure user has access to the project.
			try
			{
				_setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
			
			try
			{
				// Read only after the access check has passed, so a user without project access
				// never gets the report bytes.
				ret = db.loadWfReportXML(_setupUtil.getWebCenterContext(), taskID);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return ret;
		
	}
	
	/*
	 * Task Type Specification Handling---------------------------------------------------------------------------------
	 */
	
	/**
	 * Save a task type specification.<br/>
	 * 
	 * @param userIdentity user who is making the change
	 * @param object the task type specification to save
	 * @return updated, saved object
	 * @throws WebCenterRemoteException
	 */
	public WcTaskTypeSpecification saveTaskTypeSpecification (String userIdentity, WcTaskTypeSpecification object) throws WebCenterRemoteException

	{
		// Checks only null and empty, unlike the StringUtils check used in the load methods. A
		// null object is not checked here. It fails inside the transaction and comes back as
		// UNKNOWN_EXCEPTION after a rollback.
		if (null == userIdentity || 0 == userIdentity.length())
		{
			log.log(Level.SEVERE,"Invalid User Identity parameter");			
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}



		try
		{

			// Open webcenter context
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
			}

			// Make sure the task management is present
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			//Make sure user has project mgr permission.
			try
			{
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
			}

			// From now all SQL statements must be with-in a transaction
			boolean doRollback = false;
	
			// Save database row
			WcTaskTypeSpecificationDB db = new WcTaskTypeSpecificationDB();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// From here on every write must go through this sub-transaction. It is committed only
			// after the insert or update and successfulUpdate have finished.
			SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
			try
			{
				try
				{
					// Stays empty on update. A new ID is drawn from the site's generator only for
					// objects that are not yet loaded, so updates keep their stored ID.
					String id = "";
					if (! object.isLoaded())
					{
						id = _setupUtil.getWebCenterContext().getIdGenerator().getWcTaskTypeSpecificationID(_setupUtil.getWebCenterContext().getSiteID());
					}
		
					
					if (object.isLoaded())
					{
						db.update(_setupUtil.getWebCenterContext(), object);
					}
					else 
					{
						// New specifications get the display order after the latest order stored
						// for the same task type before the insert. Updates keep whatever order
						// the object carries.
						int maxDisplayOrder = db.getLatestDisplayOrder(_setupUtil.getWebCenterContext(), object.getTaskTypeID());
						object.setDisplayOrder(maxDisplayOrder + 1);
						db.insert(_setupUtil.getWebCenterContext(), id, object);
					}
					// Marks the object as saved before the commit, so the caller gets back the
					// same instance in its new state.
					object.successfulUpdate();
					
					transaction.commit();
				}
				catch (java.lang.IllegalArgumentException ex)
				{
					// Every failure path sets this flag, so the finally block below rolls back
					// before the exception leaves the method.
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException (GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				}
				catch (SQLException ex)
				{
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
				}
				catch (Exception ex)
				{
					doRollback = true;
					log.log(Level.SEVERE, ex.getMessage(), ex);
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
				}
				finally
				{

					if (doRollback)
					{
						try 
						{
							transaction.rollback();
						}
						catch (Exception ex)
						{
							// A rollback failure is only logged, so the exception that caused the
							// rollback is still the one thrown to the caller.
							log.log(Level.SEVERE, ex.getMessage(), ex);
						}
					}
				}
			}
			finally
			{
				// Closed after any rollback, on both the success and the failure path.
				transaction.close();
			}
		}
		catch (SQLException ex){
			// Catches SQL failures raised outside the inner handlers, such as when obtaining the
			// sub-transaction.
			log.log(Level.SEVERE, "Problem with transaction",ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}

		finally
		{
			_setupUtil.releaseConnections();
		}
		
		
		return object;
	}

	
	/**
	 * Save a checklist item.<br/>
	 * 
	 * @param userIdentity user who is making the change
	 * @param checklistItem the checklist item to save
	 * @return updated, newly saved object
	 * @throws WebCenterRemoteException
	 */
	public ProjectWcTaskChecklistItem saveChecklistItem(String userIdentity, ProjectWcTaskChecklistItem checklistItem) throws ProjectWcTaskException, WebCenterRemoteException {
		// Delegates to the three-argument overload with the flag set to true.
		return saveChecklistItem(userIdentity, checklistItem, true);
	}

    public ProjectWcTaskChecklistItem saveChecklistItem(String userIdentity, ProjectWcTaskChecklistItem checklistItem,
            boolean allowTaskStatusChange) throws ProjectWcTaskException, WebCenterRemoteException {

        if (null == userIdentity || 0 == userIdentity.length()) {
            log.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                _setupUtil.validateProject(userIdentity, checklistItem.getProjectID(), (short) 1);
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);

            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to perform this action.");
            }
            Operator operator = new Operator(aco);

            boolean doRollback = false;
            boolean isTaskCompleted = false;

            ProjectWcTaskChecklistItemDB db = new ProjectWcTaskChecklistItemDB();
            ProjectWcTaskChecklistItemMgrDB dbMgr = new ProjectWcTaskChecklistItemMgrDB();
            ProjectWcTask task = new ProjectWcTask();

            try {
                AppContext ctx = _setupUtil.getWebCenterContext();
                SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

                try {
                    try {

                        String id = "";

                        if (!checklistItem.isLoaded()) {
                            id = ctx.getIdGenerator().getProjWcTaskCheckID(ctx.getSiteID());
                        }

                        taskDB.load(ctx, checklistItem.getTaskID(), task);

                        if (checklistItem.isLoaded()) {
                            if (projectWCTaskMgrDB.isTaskCompleted(ctx, task)) {
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No changes allowed to completed task");
                            }

                            db.update(ctx, checklistItem);
                        } else {
                            db.insert(ctx, id, checklistItem);
                        }

                        checklistItem.successfulUpdate();

                        transaction.commit();

                        eventBusBean.submitEvent(
                                new TaskChecklistChangedEvent(ctx, operator, checklistItem.getProjectID(), task, checklistItem));

                        if (allowTaskStatusChange) {
                            WcTaskType type = new WcTaskType();

                            taskTypeDB.load(ctx, task.getTaskTypeID(), type);

                            if (type.isFinishIfCompleted()) {
                                if (dbMgr.isTaskChecklistComplete(ctx, checklistItem.getProjectID(), checklistItem.getTaskID())) {
                                    String completedID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, task.getTaskTypeID());
                                    isTaskCompleted = projectWcTaskMgr.advanceWcTaskToNewStatus(ctx, operator, task, completedID);
                                    if (!isTaskCompleted) {
                                        doRollback = true;
                                    }
                                }
                            }

                        }

                    } catch (ProjectWcTaskException taskEx) {
                        log.log(Level.INFO, taskEx.getMessage());
                        throw taskEx;
                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    } finally {
                        if (doRollback) {
                            try {
                                transaction.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }

			// if task was completed by changing checklist, update index
            try {
                if (isTaskCompleted) {
                    TemplateDB templateDB = new TemplateDB();
                    if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), task.getProjectID())) {
                        indexModifier.modifyTask(_setupUtil.getWebCenterContext(), task.getObjectID());
                    }
                }
            } catch (Exception exim) {
                log.log(Level.SEVERE, exim.getMessage(), exim);
                // so index update issue is ignored
            }

            return checklistItem;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Deprecated
    public boolean startProjectWcTask(String userIdentity, ProjectWcTask task)
            throws ProjectWcTaskException, WebCenterRemoteException {

        if (userIdentity == null || userIdentity.length() == 0)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (task == null || !task.isLoaded())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project task parameter");

        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                _setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

            if (aco == null)
                throw new WebCenterRemoteException("PERMISSION_DENIED_TAG", "You do not have permission to perform this action.");
            Operator operator = new Operator(aco);

            boolean doRollback = false;
            boolean success = false;
            try {
                AppContext ctx = _setupUtil.getWebCenterContext();

                SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
                try {

                    try {
                        success = projectWcTaskMgr.doStartProjectWcTask(_setupUtil.getWebCenterContext(), operator, task);
                        if (!success) {
                            doRollback = true;
                            log.log(Level.WARNING, "Task cannot be started due to unknown reason.");
                        }
                    } catch (ProjectWcTaskException taskEx) {
                        log.log(Level.WARNING, taskEx.getMessage());
                        throw taskEx;
                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    } finally {
                        if (doRollback) {
                            try {
                                transaction.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
            // Index should be updated when a task is started
            try {
                indexModifier.modifyTask(_setupUtil.getWebCenterContext(), task.getObjectID());
                // updating the modified date on the project
                ProjectDB _projectDB = new ProjectDB();
                _projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());
            } catch (Exception exim) {
                log.log(Level.SEVERE, exim.getMessage(), exim);
                // so index update issue is ignored
            }

            return success;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    public boolean completeProjectWcTask(String userIdentity, ProjectWcTask task)
            throws ProjectWcTaskException, WebCenterRemoteException {

        if (userIdentity == null || userIdentity.length() == 0)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (task == null || !task.isLoaded())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project task parameter");

        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                _setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 1);
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

            if (aco == null)
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                        "You do not have permission to perform this action.");
            Operator operator = new Operator(aco);

            boolean doRollback = false;
            boolean success = false;
            try {
                AppContext ctx = _setupUtil.getWebCenterContext();

                SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
                try {

                    try {
                        String completedID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, task.getTaskTypeID());
                        success = projectWcTaskMgr.advanceWcTaskToNewStatus(ctx, operator, task, completedID);
                        // updating the modified date on the project
                        ProjectDB _projectDB = new ProjectDB();
                        _projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());
                        if (!success) {
                            doRollback = true;
                            log.log(Level.WARNING, "Task cannot be completed due to unknown reason.");
                        }
                    } catch (ProjectWcTaskException taskEx) {
                        log.log(Level.WARNING, taskEx.getMessage());
                        throw taskEx;
                    } catch (IllegalArgumentException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        doRollback = true;
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    } finally {
                        if (doRollback) {
                            try {
                                transaction.rollback();
                            } catch (Exception ex2) {
                                log.log(Level.SEVERE, ex2.getMessage(), ex2);
                            }
                        }
                    }
                } finally {
                    transaction.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
            // Index should be updated when a task is completed
            try {
                indexModifier.modifyTask(_setupUtil.getWebCenterContext(), task.getObjectID());
            } catch (Exception exim) {
                log.log(Level.SEVERE, exim.getMessage(), exim);
                // so index update issue is ignored
            }

            return success;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    public Vector<ProjectWcTaskView> loadProjectWcTasks(String userIdentity, String projectId, Vector<Criteria> criteriaList)
            throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if ((null == projectId) || (0 == projectId.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
        }

        try {
            try {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            } catch (WebCenterRemoteException ex) {
                try {
                    // request template exceptional
                    TemplateDB templateDB = new TemplateDB();
                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId)) {
                        // can be requests to get tasks of template by project
						// manager.
                        _setupUtil.validateProjectMgr(userIdentity);
                    } else {
                        // otherwise, rethrow exception
                        throw ex;
                    }
                } catch (WebCenterRemoteException x) {
                    throw x;
                } catch (SQLException x) {
                    throw ex;
                } catch (Exception x) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
                }
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
            try {
                FilterList filterList = new FilterList();
                filterList.set_criteria(criteriaList);
                projectWCTaskMgrDB.loadProjectWcTasks(_setupUtil.getWebCenterContext(), projectId, list, filterList);
            } catch (IllegalArgumentException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            return list;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    public ProjectWcTaskChecklistItem findWcTaskChecklistItem(String userIdentity, String projectID, String taskID, String itemID)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        if (null == projectID || 0 == projectID.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");
        }
        if (null == taskID || 0 == taskID.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
        }
        if (null == itemID || 0 == itemID.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid checklist item ID parameter");
        }

        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try {
                _setupUtil.validateTaskManagementLicense();
            } catch (WebCenterRemoteException ex) {
                throw ex; // thrown by us
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            ProjectWcTaskChecklistItem item = new ProjectWcTaskChecklistItem();
            try {
                ProjectWcTaskChecklistItemDB db = new ProjectWcTaskChecklistItemDB();
                item = db.findProjWcTaskChecklistItem(_setupUtil.getWebCenterContext(), projectID, taskID, itemID, true);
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

            if (item == null || !item.isLoaded()) {
                return null;
            }

            return item;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Vector<WcTaskTypeStatusView> loadTaskTypeStatusViewList(String userIdentity, String taskTypeID, Vector<Criteria> filterList)  throws WebCenterRemoteException {
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskTypeID || 0 == taskTypeID.length())
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
    	
    	try {
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        Vector<WcTaskTypeStatusView> list = new Vector<WcTaskTypeStatusView>();
	        try {
	        	WcTaskTypeStatusMgrDB db = new WcTaskTypeStatusMgrDB();
	            db.loadTaskTypeStatusViewList(_setupUtil.getWebCenterContext(), taskTypeID, list, filterList);
	        }
	        catch (IllegalArgumentException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

	        // An empty result is returned as null, not as an empty vector, so callers must
	        // null-check.
	        if (null == list || list.size() <= 0)
	            return null;

	        return list;
		}
		finally {
			// Runs on every path, including a failed context setup. The parameter checks above
			// throw before this try block, so they never open anything.
			_setupUtil.releaseConnections();
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStatusesFromTaskType(String userIdentity, Vector<String> statusListID, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        // Set in every catch below so the inner finally rolls back only when the removal
	        // failed. A successful commit leaves it false.
	        boolean doRollback = false;
	        
			/*
			 * If list is empty or null, return.
			 * 
			 * Note: This is not an error and should not trigger an exception. This enables us to call
			 *       without knowing whether the list contains any objects.
			 */
			if (null == statusListID || statusListID.size() == 0)
			    return;
	
			// This catch also receives SQLExceptions from getConnection, getSubTransaction and
			// close, which sit outside the inner handlers.
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskTypeMgrDB.removeTaskTypeStatuses(_setupUtil.getWebCenterContext(), statusListID, taskTypeID);
						transaction.commit();
					}
					catch (SQLForeignKeyException ex) {
			        	doRollback = true;
						// A foreign-key violation means the statuses are still referenced, so it
						// is reported as in use with the database's extended message instead of a
						// generic SQL error.
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						// Rollback errors are only logged, so the exception thrown from the catch
						// block is the one that reaches the caller.
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					// Always closes the transaction, after any rollback attempt.
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

		}
		finally {
			_setupUtil.releaseConnections();
		}
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChecklistItemsFromTaskType(String userIdentity, Vector<String> checkListID, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (null == taskTypeID || 0 == taskTypeID.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        boolean doRollback = false;
	
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						taskTypeMgrDB.removeTaskTypeChecklistItems(_setupUtil.getWebCenterContext(), checkListID, taskTypeID);
						// The removal is committed before the finish-if-completed check. If the
						// reload or update below fails, the rollback undoes only that uncommitted
						// work, and the removed items stay removed.
						transaction.commit();

						//Reset the 'finish if complete' when the nr of checklist items ==0.
						WcTaskType wcTaskType = new WcTaskType();
						taskTypeDB.load(_setupUtil.getWebCenterContext(), taskTypeID, wcTaskType);

						// The type is reloaded after the commit, so the count reflects the
						// removal. For example, if a type has 2 items and both are removed, the
						// count is 0 and the flag is cleared. If 1 item remains, the flag stays
						// set. Types without the flag are not counted at all.
						if (wcTaskType.isLoaded() && wcTaskType.isFinishIfCompleted()){
							int nrCheckListItems = taskTypeDB.loadTotalChecklistItems(_setupUtil.getWebCenterContext(), wcTaskType.getObjectID());

							if (nrCheckListItems == 0){
								wcTaskType.setFinishIfCompleted(false);
								taskTypeDB.update(_setupUtil.getWebCenterContext(), wcTaskType);
								// A second commit is needed because the first one covered only the
								// removal.
								transaction.commit();
							}

						}
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
					catch (SQLForeignKeyException ex) {
		        		doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new InUseException("TASKTYPEINUSE_TAG", ex.getExtendedMsg());
					}
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						// Same rule as the removal of statuses: a failed rollback is logged, and
						// the original error still propagates.
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addChecklistItemsToTaskType(String userIdentity, Vector<WcTaskTypeChecklistItem> checkList, String taskTypeID)
            throws WebCenterRemoteException {
    	
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}
		
		
		try {
			try {
				_setupUtil.setupWebCenterContext();
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
	        boolean doRollback = false;
	
			try {
				AppContext ctx = _setupUtil.getWebCenterContext();
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					try {
						// Only the insert is committed here. The finish-if-completed flag is never
						// changed when items are added.
						taskTypeMgrDB.addTaskTypeChecklistItems(_setupUtil.getWebCenterContext(), checkList, taskTypeID);
						transaction.commit();
					}
					catch (IllegalArgumentException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			        }
			        catch (SQLException ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			        }
			        catch (Exception ex) {
			        	doRollback = true;
			        	log.log(Level.SEVERE, ex.getMessage(), ex);
			        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			        }
					finally {
						if (doRollback) {
			         		try {
								transaction.rollback();
							}
							catch (Exception ex2) {
					        	log.log(Level.SEVERE, ex2.getMessage(), ex2);
							}
						}
					}
				}
				finally {
					transaction.close();
				}
			}
			catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCompleteTask(String userIdentity, String taskID) throws WebCenterRemoteException {
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskID || 0 == taskID.length()) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
    	}
    	

    	
    	try {
	    	try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
    		
			ProjectWcTaskView task = new ProjectWcTaskView();
			// The project task from the loaded view is what the completion check takes, so a task
			// ID that loads nothing still reaches isTaskCompleted.
			taskDB.loadView(_setupUtil.getWebCenterContext(), taskID, false, task);
			return projectWCTaskMgrDB.isTaskCompleted(_setupUtil.getWebCenterContext(), task.getProjTask());
    	}
        catch (IllegalArgumentException ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    	finally {
			_setupUtil.releaseConnections();
		}
    }

    public int loadTotalChecklistItems(String userIdentity, String taskTypeID) throws WebCenterRemoteException{
    	UserIdUtils.userIdCheck(userIdentity);
    	if (null == taskTypeID || 0 == taskTypeID.length()) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task ID parameter");
    	}

    	try {
    		try {
				_setupUtil.setupWebCenterContext();
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			int count = 0;
			try {
				count = taskTypeDB.loadTotalChecklistItems(_setupUtil.getWebCenterContext(), taskTypeID);
			}
	        catch (IllegalArgumentException ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

			return count;
		}
		finally {
			_setupUtil.releaseConnections();
		}
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
	public Pair<Boolean, Vector<ProjectWcTaskView>> loadGroupWcTasksWithDocuments(String userIdentity, String groupId, Vector<Criteria> filterList, short sortingCode, boolean only_active_projects, int maxTasks) throws WebCenterRemoteException {
		
		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (!StringUtils.checkForValue(groupId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		
		try {
        
			try {
				_setupUtil.setupWebCenterContext();
				
				// The group manager check runs before the license check, so a non-manager is
				// rejected without the license being consulted.
				_setupUtil.validateUserIsGroupManager(userIdentity, groupId);
			}
			catch (WebCenterRemoteException wrex) {
				throw wrex;
			}
			catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try {
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex) {
				throw ex;
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
	        
			
			Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
			// The DB call fills the list in place and returns the flag that becomes the first
			// element of the result pair.
			Boolean truncated = false;
			
	        try {
				truncated = projectWCTaskMgrDB.loadGroupWcTasksWithDocuments(_setupUtil.getWebCenterContext(), groupId, list, filterList, sortingCode, only_active_projects, maxTasks);

				// Sorting codes 8 and 7 order by assignee, ascending and descending
				if (! VectorUtils.isEmptyOrNull(list) && sortingCode == 8) {
					ProjectWcTaskUtility.sortTaskViewListByAssignee(list);
				}
				
				// Descending order is produced by reversing the ascending assignee sort. For
				// example, assignees A, B, C become C, B, A. Both sorts run in memory after the DB
				// call has applied maxTasks, so they reorder only the rows that were returned.
				if (! VectorUtils.isEmptyOrNull(list) && sortingCode == 7) {
					ProjectWcTaskUtility.sortTaskViewListByAssignee(list);
					Collections.reverse(list);
				}
	        }
	        catch (IllegalArgumentException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	        }
	        catch (SQLException ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	        }
	        catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
	        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
	        
	        // The pair is always returned with a non-null list, even when it is empty, unlike
	        // loadTaskTypeStatusViewList.
	        return new Pair<Boolean, Vector<ProjectWcTaskView>> (truncated, list);
		}
		finally {
			_setupUtil.releaseConnections();
		}

	}
	
	/**
	 * {@inheritDoc}
	 */
    @Override
	public boolean canUserChangeAssignee(String userIdentity, String groupId) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		if (!StringUtils.checkForValue(groupId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
		
		try {
        
			try {
				_setupUtil.setupWebCenterContext();
				
				// No license check is made here. Only setup and the group manager check decide the
				// answer.
				_setupUtil.validateUserIsGroupManager(userIdentity, groupId);
			}
			catch (WebCenterRemoteException wrex) {
				// Any WebCenterRemoteException counts as "not allowed", whether it comes from
				// setup or from the group manager check. Other exceptions are logged and rethrown.
				return false;
			}
			catch (Exception ex) {
	        	log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return true;
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}

	public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(String userIdentity, String userId, Timestamp completedDate, short sortingCode,
			int maxItems) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (false == StringUtils.checkForValue(userId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {

				return this.projectWCTaskMgrDB.loadHandledProjectWcTaskListSorted(this._setupUtil.getWebCenterContext(), userId, completedDate, sortingCode, maxItems);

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

		} finally {
			this._setupUtil.releaseConnections();
		}

	}

	public Vector<WcStatus> loadWcStatusList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			Vector<WcStatus> list = new Vector<WcStatus>();

			try {
				WcStatusMgrDB mgrDB = new WcStatusMgrDB();
				mgrDB.loadStatusList(this._setupUtil.getWebCenterContext(), list, filterList);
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

			if (list == null || list.size() <= 0) {
				return null;
			}

			return list;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public byte[] loadWcStatusImage(String userIdentity, String statusID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			byte[] image = null;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				WcStatusDB mgrDB = new WcStatusDB();

				image = mgrDB.loadImage(this._setupUtil.getWebCenterContext(), statusID);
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

			return image;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public WcStatus saveWcStatus(String userIdentity, WcStatus object) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			log.logp(Level.SEVERE, "ProjectWcTaskMgrTMBean", "saveWcStatus", "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				this._setupUtil.validateUser(userIdentity, (short) 58, (short) 3);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;

			WcStatusDB db = new WcStatusDB();

			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						String id = "";

						if (!object.isLoaded()) {
							id = this._setupUtil.getWebCenterContext().getIdGenerator().getNextWcStatusID(this._setupUtil.getWebCenterContext().getSiteID());
						}

						if (object.isLoaded()) {
							db.update(this._setupUtil.getWebCenterContext(), object);
						} else {
							int maxDisplayOrder = db.getLatestDisplayOrder(this._setupUtil.getWebCenterContext());

							object.setDisplayOrder(maxDisplayOrder + 1);
							db.insert(this._setupUtil.getWebCenterContext(), id, object);
						}

						object.successfulUpdate();

						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);

						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);

						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (WebCenterRemoteException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw ex;
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			return object;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public boolean isWcStatusInUse(String userIdentity, String statusID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (null == statusID || 0 == statusID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				WcStatusDB statusDB = new WcStatusDB();
				res = statusDB.isWcStatusInUse(this._setupUtil.getWebCenterContext(), statusID);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public void markAsDeletedWcStatus(String userIdentity, String statusId) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						WcStatusDB statusDB = new WcStatusDB();
						statusDB.markAsDeleted(this._setupUtil.getWebCenterContext(), statusId);

						transaction.commit();
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public void addStatusesToTaskType(String userIdentity, Vector<String> statusListID, String taskTypeID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean doRollback = false;
			if (statusListID == null || statusListID.size() == 0) {
				return;
			}

			try {
				AppContext ctx = this._setupUtil.getWebCenterContext();

				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {
						this.taskTypeMgrDB.addTaskTypeStatuses(this._setupUtil.getWebCenterContext(), statusListID, taskTypeID);
						transaction.commit();
					} catch (SQLForeignKeyException ex) {
						doRollback = true;
						throw new InUseException("TASKSTATUSINUSE_TAG", ex.getExtendedMsg());
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception ex) {
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}

					}

				} finally {
					transaction.close();
				}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	public boolean isUserTaskOwnerInProject(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (null == userID || 0 == userID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		if (null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				res = this.projectWCTaskMgrDB.isOwnerOfProjectTasks(this._setupUtil.getWebCenterContext(), projectID, userID);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	/** isUserTaskAssignee for a caller inside the server, which has no session of its own to pass. */
	public Boolean isUserTaskAssigneeInternal(ProjectWcTask task, String userID) throws WebCenterRemoteException {
		return isUserTaskAssignee(null, task, userID);
	}

	public boolean isUserTaskAssignee(String userIdentity, ProjectWcTask task, String userID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(task.getObjectID())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task ID parameter");
		}
		if (!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		try {

			try {
				this._setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}

			boolean res = false;

			try {
				this._setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				res = this.projectWCTaskMgrDB.isUserTaskAssignee(this._setupUtil.getWebCenterContext(), task.getObjectID(), userID);

				if (!res) {
					res = isUserIndirectTaskAssignee(userIdentity, task, userID);
				}
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			return res;
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * Whether the user belongs to a group that is assigned, by someone else, to the
	 * role owning the task in the task's project.
	 */
	private boolean isUserIndirectTaskAssignee(String userIdentity, ProjectWcTask task, String userID)
			throws SQLException, Exception{
	 boolean res = false;

	 if (task.isOwnerGroup()) {
		 Group groupTaskOwner = new Group();
		 (new GroupDB()).load(_setupUtil.getWebCenterContext(), task.getOwnerID(), groupTaskOwner);
		 if((groupTaskOwner == null)||(!groupTaskOwner.isLoaded()) || (!groupTaskOwner.isRole())) {
			 return res;
		 }

		 Vector<UserInGroup> groups = new Vector<UserInGroup>();
		 (new UserDB()).loadGroupList(_setupUtil.getWebCenterContext(),userID, groups);

		 HashSet<String> userGroups = new HashSet<String>();
		 if (groups != null) {
			 for (UserInGroup group : groups) {
				    userGroups.add(group.getGroupID());
			 }
		 }

		 Vector<ProjectGroupMember> members = new Vector<ProjectGroupMember>();
		 (new ProjectDB()).loadProjectGroupMembers(
				 _setupUtil.getWebCenterContext(),
				 task.getProjectID(),
				 members,
				 null,
				 true);
		 if(members != null) {
			 for(ProjectGroupMember member : members) {
				 if ( (member.getRoleID()        != null && member.getRoleID().equals(task.getOwnerID())) &&
				      (member.getAssigneeID()    != null && !member.getAssigneeID().equals(userID)) &&
				      (userGroups.contains(member.getGroupMemberID())) ) {
					 res = true;
					 break;
				 }
			 }
		 }
	 }
 	 return res;
 }
	
	/**
	 * Whether users from the specified group own tasks of the specified project.
	 * @param userIdentity - identity of the user
	 * @param projectID - ID of the project
	 * @param groupID - ID of the group
	 * @throws WebCenterRemoteException if an error occurs
	 */
	 public boolean isUserFromGroupTaskOwner(String userIdentity, String projectID, String groupID)
	        throws WebCenterRemoteException
	    {
	        UserIdUtils.userIdCheck(userIdentity);

               if ( groupID == null || 0 == groupID.length() ) {
                   throw new WebCenterRemoteException(
                       GeneralErrorTags.INVALIDPARAMETER_TAG,
                       "Invalid task type ID parameter");
               }

	        boolean res = false;
	        try
	        {
	            try
	            {
	                _setupUtil.setupWebCenterContext();
	            }
	            catch (SQLException ex)
	            {
	                throw new WebCenterRemoteException(
	                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
	            }
	            try
	            {
	                _setupUtil.validateTaskManagementLicense();
	            }
	            catch (WebCenterRemoteException ex)
	            {
	                throw ex;
	            }
	            catch (Exception ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
	            }
	            try
	            {
	                res = this.projectWCTaskMgrDB.isUsersFromGroupOwnerOfProjectTasks(
	                    _setupUtil.getWebCenterContext(), projectID, groupID);
                       return(res);
			}
	            catch (IllegalArgumentException ex)
                    {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	            }
	            catch (SQLException ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	            }
	            catch (Exception ex)
	            {
	                throw new WebCenterRemoteException(
	                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
	            }
			}
	        finally
	        {
                    this._setupUtil.releaseConnections();
	        }
	    }

  /**
     * Returns the list of tasks owned by the specified user
     */
    public Vector<ProjectWcTaskView> loadUserTaskOwnerList(
            String userIdentity, String userID)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);

        if ( null == userID || 0 == userID.length() )
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid task type ID parameter");

        Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                list = this.projectWCTaskMgrDB.loadOwnTaskList(_setupUtil.getWebCenterContext(), userID);
                return(list);
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
}

   /**
     * Reassigns the tasks owned by the old task owner to the new task owner,
     * within a transaction. Requires project manager rights.
     */
    public void reassignTaskOwnershipByOwner(String userIdentity,
    		String oldTaskOwnerId, String newTaskOwnerId)
        throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }


        try
        {
        	try
            {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProjectMgr(userIdentity);
            }
        	catch (WebCenterRemoteException ex)
	        {
	            throw ex;
	        }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

            boolean doRollback = false;
            try
    	    {
                _setupUtil.validateTaskManagementLicense();
    	    }
    	    catch (WebCenterRemoteException ex)
    	    {
    	    	throw ex;
    	    }
        	catch (Exception ex)
    	    {
    	        throw new WebCenterRemoteException(
    	            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    	    }


            try
            {
                AppContext ctx = _setupUtil.getWebCenterContext();
                SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
            	try
            	{
            		try
    	            {
            			this.projectWCTaskMgrDB.reassignTaskOwnershipByOwner(_setupUtil.getWebCenterContext(),
            					oldTaskOwnerId, newTaskOwnerId);
    	                transaction.commit();
    	            }
		            catch (IllegalArgumentException ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		            } catch (SQLException ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		            } catch (Exception ex)
		            {
		                doRollback = true;
		                throw new WebCenterRemoteException(
		                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		            }
		            finally
		            {
		                if (doRollback)
		                {
		                    try
		                    {
		                        transaction.rollback();
		                    }
		                    catch (Exception ex2)
		                    {
		                        log.log(Level.SEVERE,ex2.getMessage(),ex2);
		                    }
		                }
		            }
                }
            	finally {
                    transaction.close();
            	}
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "Problem with transaction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
         }
        finally
        {
            this._setupUtil.releaseConnections();
        }
   }

  /**
     * Returns the list of tasks owned by users from the specified group
     */
    public Vector<ProjectWcTaskView> loadUserByGroupTaskOwnerList(
            String userIdentity, String groupID)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);

        if ( null == groupID || 0 == groupID.length() )
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid task type ID parameter");

        Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                list = this.projectWCTaskMgrDB.loadUsersFromGroupOwnTaskList(_setupUtil.getWebCenterContext(), groupID);
                return(list);
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

  public Vector<ProjectWcTaskView> loadWcTasksByIds(String userIdentity,
          Vector<String> taskIdList) throws WebCenterRemoteException {
	  return loadWcTasksByIds(userIdentity, taskIdList, true);
  }

  public Vector<ProjectWcTaskView> loadWcTasksByIds(String userIdentity,
            Vector<String> taskIdList, boolean orderByName)
        throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
	        try
	        {
	            _setupUtil.validateTaskManagementLicense();
	        }
	        catch (WebCenterRemoteException ex)
	        {
	            throw ex;
	        }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
            Vector<ProjectWcTaskView> permittedTasks = new Vector<ProjectWcTaskView>();
            Vector<ProjectWcTaskView> tasks = new Vector<ProjectWcTaskView>();
            try
            {
                this.projectWCTaskMgrDB.loadWcTasksByIds(_setupUtil.getWebCenterContext(),
                        taskIdList, tasks );
                Vector<Project> projectList = new Vector<Project>();
                for (int i = 0; i < tasks.size(); i++) {
                     Project p = new Project();
                     p.setObjectID(tasks.elementAt(i).getProjectID());
                     projectList.addElement(p);
                }
                Vector<Project> permittedProjectList = _setupUtil.validateProjectList(userIdentity,
                                       projectList, (short) 1);

                Hashtable<String, String> permittedProjects = new Hashtable<String, String>();
                for (int i = 0; i < permittedProjectList.size(); i++) {
                     String projId = permittedProjectList.elementAt(i).getObjectID();
                     permittedProjects.put(projId, projId);
                }
                for (int i = 0; i < tasks.size(); i++) {
                     if (null != permittedProjects.get(tasks.elementAt(i).getProjectID() )) {
                         permittedTasks.add(tasks.elementAt(i));
                     }
                }

                // Unless ordered by name, multiple matches are returned
                // in the same order as their IDs have been provided in taskIdList
                if (permittedTasks != null && permittedTasks.size() > 1 && !orderByName) {
                	// loop through permittedTasks and hash them by their IDs
                	Hashtable<String, ProjectWcTaskView> lookup = new Hashtable<String, ProjectWcTaskView>();
                	for (int i = 0; i < permittedTasks.size(); i++) {
                		ProjectWcTaskView task = permittedTasks.elementAt(i);
                		if (task.isDeleted()) {
                			continue;
                		}
                		lookup.put(task.getObjectID(), task);
                	}

                	// loop through taskIdList to populate a new version of the permittedTasks vector
                    permittedTasks = new Vector<ProjectWcTaskView>();
                    for (int i = 0; i < taskIdList.size(); i++) {
                    	Object o = lookup.get(taskIdList.get(i));
                    	if (o != null) {
                    		permittedTasks.add((ProjectWcTaskView) o);
                    	}
                    }
                }
                return permittedTasks;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
            {
                this._setupUtil.releaseConnections();
            }
    }

  public Vector<ProjectWcTaskView> loadWcTasksByIds_NoPermissionsCheck(String userIdentity,
          Vector<String> taskIdList) throws WebCenterRemoteException {
	  return loadWcTasksByIds_NoPermissionsCheck(userIdentity, taskIdList, null);
  }

    public Vector<ProjectWcTaskView> loadWcTasksByIds_NoPermissionsCheck(String userIdentity,
            Vector<String> taskIdList, TaskLoadCriteria criteria)
        throws WebCenterRemoteException
    {
	    // Verify userIdentity parameter
	    if ( null == userIdentity || 0 == userIdentity.length() )
	      // if invalid
	      throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
	              "Invalid User Identity parameter");

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
	        catch (Exception ex)
	        {
	            throw new WebCenterRemoteException(
	                GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }

            Vector<ProjectWcTaskView> tasks = new Vector<ProjectWcTaskView>();
            try
            {
                this.projectWCTaskMgrDB.loadWcTasksByIds(_setupUtil.getWebCenterContext(),
                        taskIdList, tasks, criteria);
                projectWCTaskMgrDB.loadRoleAssignmentsForTaskViewList(_setupUtil.getWebCenterContext(), tasks);
                return tasks;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

	 public Vector<ProjectWcTaskView> loadTaskOwnerRoleAssignmentData(String userIdentity,
        Vector<ProjectWcTaskView> sourceTaskViewList)
    throws WebCenterRemoteException
    {
        if ( null == userIdentity || 0 == userIdentity.length() )
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if ( VectorUtils.isEmptyOrNull( sourceTaskViewList ) )
        {
            return sourceTaskViewList;
        }

        UserIdUtils.userIdCheck(userIdentity);

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            try
            {
                projectWCTaskMgrDB.loadRoleAssignmentsForTaskViewList(_setupUtil.getWebCenterContext(), sourceTaskViewList);
                return sourceTaskViewList;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

   /**
     * Loads the ProjectWcTaskView object for a given ID
     */
    public ProjectWcTaskView loadProjectWcTaskViewById(String userIdentity, String taskId)
        throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);


        if (!StringUtils.checkForValue(taskId))
            throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG,
                "Invalid Project ID parameter");

        try
        {
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            try
            {
                _setupUtil.validateTaskManagementLicense();
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            ProjectWcTaskView task = new ProjectWcTaskView();

            try
            {
                this.projectWCTaskMgrDB.loadWcTaskById(_setupUtil.getWebCenterContext(), taskId, task);
                return task;
            }
            catch (IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        }
        finally
        {
            this._setupUtil.releaseConnections();
        }
    }

    public boolean hasAdvancedTaskManagementLicense(String userIdentity)
            throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }

        //Check if the identity is valid
        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null) {
            //Detected an invalid identity
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        }

        return TaskManagementLicense.hasAdvancedTaskManagementLicense();
    }

    public boolean hasTaskManagementLicense(String userIdentity)
        throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        //Check if the identity is valid
        AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
        if (aco == null)
        {
            //Detected an invalid identity
            throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
        }

        return TaskManagementLicense.hasTaskManagementLicense();
    }

    /**
     * The electronic signature the user gives to complete the task: a password is asked only when
     * the task type needs a sign-off on completion, as the password settings and the user's
     * sign-on allow.
     */
    public ElectronicSignatureSettings getTaskCompletionSignatureSettings(AccessControlObject aco,
            PasswordSettings passwordSettings, ProjectWcTaskView task) {
        boolean requiredByTask = task.getTaskType() != null && task.getTaskType().isUserSignoffOnCompletionNeeded();
        return ElectronicSignatureSettingsFactory.create(aco, requiredByTask,
                passwordSettings.isAlternativePasswordAllowed(), passwordSettings.getRequireUserNameRetype(),
                passwordSettings.isSignatureAutoCompleteEnabled());
    }

    public boolean hasSignedWorkflows()
            throws WebCenterRemoteException
    {
        try
        {_setupUtil.setupWebCenterContext();
            return SignedWorkflowCache.hasSignedWorkflows(_setupUtil.getWebCenterContext());
        }
        catch (SQLException ex)
        {
            throw new WebCenterRemoteException(
                GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
       finally
        {
            this._setupUtil.releaseConnections();
        }
    }


	/**
	 * Returns the latest task due date in the project for the tasks selected by filterList. The
	 * steps run in a fixed order: context setup, project check at level 1, license check, query.
	 * The context must exist before validateProject and getWebCenterContext are called.
	 */
	public Timestamp getMaxProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		// Rejected before any setup, so no connection is acquired and releaseConnections is not
		// reached.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				// Setup SQLExceptions are logged and reported as connection failures.
				// SQLExceptions from the query below are reported as SQL errors and are not
				// logged.
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp maxDate = null;
			// The license is checked after project validation, so an inaccessible project is
			// reported before a missing license.
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				maxDate = projectWCTaskMgrDB.getMaxProjectWcTaskDueDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return maxDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			// Runs on every exit after the identity check, including validation and license
			// failures.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps as getMaxProjectWcTaskDueDate, but the query is the DB layer's live-task variant.
	 */
	public Timestamp getMaxLiveProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp maxDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				maxDate = projectWCTaskMgrDB.getMaxLiveProjectWcTaskDueDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return maxDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the earliest value of the Due_Date column among the filtered tasks.
	 */
	public Timestamp getMinProjectWcTaskDueDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp minDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				minDate = projectWCTaskMgrDB.getMinProjectWcTaskDate(_setupUtil.getWebCenterContext(), projectId, "Due_Date", filterList);
				return minDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the earliest task start date among the filtered tasks.
	 */
	public Timestamp getMinProjectWcTaskStartDate(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			} catch (SQLException ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			Timestamp minDate = null;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				minDate = projectWCTaskMgrDB.getMinProjectWcTaskStartDate(_setupUtil.getWebCenterContext(), projectId, filterList);
				return minDate;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same steps, returning the number of tasks matched by filterList.
	 */
	public int getTotalProjectWcTasks(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		// Unlike the date queries, this method rejects an empty project ID before any setup.
		if (null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}

		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				// Setup SQLExceptions are not separated here, so they come back as unknown
				// exceptions rather than connection failures.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			int totalTasks = 0;
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				totalTasks = projectWCTaskMgrDB.getTotalProjectWcTasks(_setupUtil.getWebCenterContext(), projectID, filterList);
				return totalTasks;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Clones the task described by fromTaskDef inside one subtransaction, then indexes the new
	 * task outside it. Only the source project is validated here, with level 7 instead of the
	 * level 1 the read methods use.
	 */
	public ProjectWcTask copyTaskFromAnotherTask(String userIdentity, CopyTask fromTaskDef) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {

			//get the 'from' projectID
			String projectID;

			//authenticate
			try {
				_setupUtil.setupWebCenterContext();

				//from task
				projectID = fromTaskDef.getFromProjectID();
				//Need permission to copy a task from the 'from' project.
				_setupUtil.validateProject(userIdentity, projectID, (short) 7); 

			} catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}


			// Set only in the catch blocks. Because commit is the last step of the try, any
			// failure before it rolls back the copy, the project load and the modified-date update
			// together.
			boolean doRollback = false;

			ProjectDB projectDB = new ProjectDB();
			Project origProject = new Project();

			ProjectWcTask task = null;

			try {
				AppContext ctx = _setupUtil.getWebCenterContext();

				// The copy and the project updates all run on the context's connection, so this
				// subtransaction covers all of them.
				SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
				try {

					try {

					    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

						// call project wc task manager to clone the task
						task = projectWcTaskMgr.copyTask(ctx, new Operator(aco), fromTaskDef);

						// load the project and update its modified date
						projectDB.load(_setupUtil.getWebCenterContext(), task.getProjectID(), origProject);

						// Touching the project's modified date in the same transaction means a
						// rollback also undoes the date change.
						ProjectDB _projectDB = new ProjectDB();
						_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), task.getProjectID());

						task.successfulUpdate();

						transaction.commit();

					} catch (WebCenterRemoteException ex) {
						doRollback = true;
						throw ex;    // rethrow
					} catch (IllegalArgumentException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (SQLException ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						doRollback = true;
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} finally {
						// A failing rollback is only logged, so the exception that triggered it
						// still reaches the caller.
						if (doRollback) {
							try {
								transaction.rollback();
							} catch (Exception x2) {
								log.log(Level.SEVERE, x2.getMessage(), x2);
							}
						}
					}
				}
				finally {
					// Runs after any rollback in the inner finally, so the transaction is closed
					// on success and on failure.
					transaction.close();
				}

			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}

			// add new task to the index
			if( task.isLoaded() )
			{
				try
				{
					TemplateDB templateDB = new TemplateDB();
					boolean isTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), 
						task.getProjectID());
					
					// Tasks in project templates are never added to the index.
					if( ! isTemplate )
					{
						indexModifier.addTask( _setupUtil.getWebCenterContext(), task.getObjectID());
					}
				}
				catch( Exception ex )
				{
					log.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}

			return task;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Checks project access only. No license check is made before querying the specifications.
	 */
	public boolean isTaskHasRequiredSpecifications(String userIdentity, String projectID, String taskID) throws WebCenterRemoteException {
		
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			
			//setup the WebCenterContext
			try {
				
				_setupUtil.setupWebCenterContext();
				
				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
			catch (WebCenterRemoteException ex) {
				throw ex;    // rethrow
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			boolean hasRequired = false;

			try {
				ProjectWcTaskSpecificationMgrDB specMgr = new ProjectWcTaskSpecificationMgrDB();
				hasRequired = specMgr.isTaskHasRequiredSpecifications(_setupUtil.getWebCenterContext(), projectID, taskID);
				return hasRequired;
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Generates a task name for the given task type in the project. Both the identity and the task
	 * type ID must be non-empty.
	 */
	public String generateProjectWcTaskName(String userIdentity, String projectID, String taskTypeID) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if (null == taskTypeID || 0 == taskTypeID.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task type ID parameter");
		}

		try {
			//setup the WebCenterContext
			try {
				_setupUtil.setupWebCenterContext();

				//validate the request
				//validate at the project level.
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			} catch (WebCenterRemoteException ex) {
				// we have to allow user to generate task name for project template.
				// For a project template, user need permission to modify templates.
				try {
					TemplateDB templateDB = new TemplateDB();
					boolean isTemplate = templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID);
					if (isTemplate) {
						_setupUtil.validateProjectMgr(userIdentity);
					} else {
						throw ex;    // rethrow
					}
				} catch (WebCenterRemoteException re) {
					throw re;    // rethrow
				} catch (SQLException re) {
					throw ex;
				} catch (Exception re) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, re);
				}
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			//validate the licencse
			String newName = "";
			try {
				_setupUtil.validateTaskManagementLicense();
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			try {
				newName = projectWCTaskMgrDB.generateProjectWcTaskName(_setupUtil.getWebCenterContext(), projectID, taskTypeID);
				return newName;
			} catch (IllegalArgumentException ex) {
				// These wrap only the exception message, while the other methods pass the
				// exception itself.
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}
		} finally {
			_setupUtil.releaseConnections();
		}

	}
	
	/**
	 * This is the method that find a task given it's project and task name
	 * @param userIdentity 		- The user Identity performing the operation
	 * @param projectID			- The project ID where the task name resides
	 * @param taskName 			- The task name itself
	 * 
	 * @throws WebCenterRemoteException if a problem occurs. check for specific error tag that can help identify the problem.
	 */
	public ProjectWcTask findTaskByProjectAndName(String userIdentity , String projectID, String taskName ) throws WebCenterRemoteException
	{
		// Do a user ID check
		if (null == userIdentity || 0 == userIdentity.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");}
		
		// Do a task name check
		if (null == taskName || 0 == taskName.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid task name parameter");}

		// Do a projectID check
		if (null == projectID|| 0 == projectID.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project ID parameter");}
		
		ProjectWcTask object = new ProjectWcTask();
	 
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Validate the user's access to the project where the object is
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license check
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
		    // the actual action
			try
			{	
				object = taskDB.findTaskByProjectAndName(_setupUtil.getWebCenterContext(), projectID, taskName);
			}
			catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// create the return value
			if (object == null || !object.isLoaded() )
			{
				return null;
			}
			return object;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<ProjectWcTaskView> loadTasksByGroupOwner(String userIdentity, String assigneeGroupID, boolean onlyInProgress) throws WebCenterRemoteException
	{
		// Do checks
		UserIdUtils.userIdCheck(userIdentity);
		
		if (!StringUtils.checkForValue(assigneeGroupID) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Assignee Group ID parameter");
		}
		
		// do the normal stuff 
		Vector<ProjectWcTaskView> list = new Vector<ProjectWcTaskView>();
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the action
			try
			{
				ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
				taskMgrDB.loadTasksByGroupOwner(_setupUtil.getWebCenterContext(), assigneeGroupID, list, onlyInProgress);
			}
			catch (IllegalArgumentException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// Do the return list
			if (VectorUtils.isEmptyOrNull(list) )
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public Vector<ProjectWcTask> loadTaskSuccessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff 
		boolean res = false;
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the action
			Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
			try
			{
				ProjectWcTaskMgrDB db = new ProjectWcTaskMgrDB();
				res = db.loadTaskSuccessors(_setupUtil.getWebCenterContext(), taskID, list);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			if (!res)
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<ProjectWcTask> loadTaskPredecessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff 
		boolean res = false;
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense(); 
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// checks OK.
			Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
			try
			{
				ProjectWcTaskMgrDB db = new ProjectWcTaskMgrDB();
				res = db.loadTaskPredecessors(_setupUtil.getWebCenterContext(), taskID, list);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			if (!res)
			{
				return null;
			}
			return list;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public boolean saveWcTaskPredecessors( String userIdentity, String taskID, Vector<String> predecessorIDs ) throws WebCenterRemoteException
	{
		// do checks
		if (null == userIdentity || 0 == userIdentity.length() )
		{
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Authorization checks : Project Manager only should be able to update tasks
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// validate license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// check OK. Do the save of the predecessors
			boolean retVal = false;
			boolean doRollback = false; 
			WcTasksRelationsDB taskRelDB = new WcTasksRelationsDB();
			
			// The whole save runs within a sub transaction.
			try {
		        AppContext ctx = _setupUtil.getWebCenterContext();
		        SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		        try
		        {
			        try
					{
			        	
						for ( int i = 0; i < predecessorIDs.size(); i++ )
						{
							WcTaskRelation taskRel = new WcTaskRelation(taskID, predecessorIDs.elementAt(i));
							taskRelDB.save(_setupUtil.getWebCenterContext(), taskRel );
							taskRel.successfulUpdate();
						}
						
						transaction.commit();
						retVal = true;
					}
					catch (IllegalArgumentException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					}
					catch (SQLException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
					}
					catch (Exception ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					finally
					{
						if (doRollback)
						{
							try
							{
								transaction.rollback();
							}
							catch (Exception ex)
							{
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}
					}
		        }
		        finally {
		        	transaction.close();
		        }
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
			}
			return retVal;
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	public Vector<WcTaskRelation> loadTaskRelationsWithPredecessors(String userIdentity, String taskID) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// do the normal stuff
			Vector<WcTaskRelation> list = null;
			
			try
			{
				WcTasksRelationsDB relDB = new WcTasksRelationsDB();
				list = relDB.findTaskRelationsBySuccessorID(_setupUtil.getWebCenterContext(), taskID);
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return list; 
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public boolean deleteWcTaskRelations( String userIdentity, Vector<WcTaskRelation> relList) throws WebCenterRemoteException
	{
		if (relList == null)
		{
			return false;
		}
		else
		{
			// Retrieve the rel IDs to delete
			Vector <String> relIDList = new Vector<String>(relList.size());
			for ( int i = 0; i < relList.size();i++)
			{	
				relIDList.add(relList.get(i).getObjectID());
			}
			return markAsDeletedWcTaskRelations(userIdentity, relIDList);
		}
	}
	
	public boolean deleteWcTaskRelationsByID( String userIdentity, Vector<String> relIDList) throws WebCenterRemoteException
	{
		return markAsDeletedWcTaskRelations(userIdentity, relIDList);
	}
	
	private boolean markAsDeletedWcTaskRelations( String userIdentity, Vector<String> relIDList) throws WebCenterRemoteException
	{
		// do checks
		if (null == userIdentity || 0 == userIdentity.length() )
		{
			log.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Nothing to do
		if (relIDList == null || relIDList.size() == 0)
		{
			return false;
		}
		
		try
		{
			// Setup the web center context and checks database connection
			try
			{
				_setupUtil.setupWebCenterContext();
				// Authorization checks : Project Manager only should be able to update tasks
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			// validate license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// check OK. Mark the relations as deleted
			boolean retVal = false;
			boolean doRollback = false; 
			WcTasksRelationsDB relDB = new WcTasksRelationsDB();
			
			// The whole delete runs within a sub transaction.
			try {
		        AppContext ctx = _setupUtil.getWebCenterContext();
		        SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		
		        try
		        {
					try
					{
			        	
						for ( int i = 0; i < relIDList.size(); i++ )
						{
							relDB.markAsDeleted(_setupUtil.getWebCenterContext(), relIDList.elementAt(i));
						}
						
						transaction.commit();
						retVal = true;
					}
					catch (SQLException ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
					}
					catch (Exception ex)
					{
						doRollback = true;
						log.log(Level.SEVERE, ex.getMessage(), ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					finally
					{
						if (doRollback)
						{
							try
							{
								transaction.rollback();
							}
							catch (Exception ex)
							{
								log.log(Level.SEVERE, ex.getMessage(), ex);
							}
						}
					}
		        }
		        finally {
		        	transaction.close();
		        }
			} catch (SQLException e) {
				log.log(Level.SEVERE, "Problem with transaction", e);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e); 
			}
			return retVal;
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
	public HashMap<String, Vector<String>> loadPredecessorsForTaskList(String userIdentity, Vector<ProjectWcTaskView> taskViewList) throws WebCenterRemoteException
	{
		// do checks
		UserIdUtils.userIdCheck(userIdentity);
		// do the normal stuff
		try
		{
			try
			{
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			// the license 
			try
			{
				_setupUtil.validateTaskManagementLicense();
			}
			catch (WebCenterRemoteException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		
			// do the normal stuff
			if( VectorUtils.isEmptyOrNull(taskViewList) )
			{
				return new HashMap<String, Vector<String>>();
			}
			
			HashMap<String, Vector<String>> result = new HashMap<String, Vector<String>>(taskViewList.size());
			Vector<WcTaskRelation> allRelations;
			
			try
			{
				AppContext ctx = _setupUtil.getWebCenterContext();
				WcTasksRelationsDB relDB = new WcTasksRelationsDB();
				Vector<String> taskIDList = ProjectWcTaskView.getTaskIDsFromViewsVector(taskViewList);
				boolean bySuccessorID = true;
				allRelations = relDB.findTaskRelationsForTaskList(ctx, taskIDList, bySuccessorID);
				for (WcTaskRelation taskRel : allRelations)
				{
					String taskID = taskRel.getTaskID(); 
					if (result.get(taskID)==null)
					{
						result.put(taskID, new Vector<String>());
					}
					result.get(taskID).add(taskRel.getPredecessorID());
				}
			}
			catch (IllegalArgumentException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (SQLException ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex); 
			}
			catch (Exception ex)
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			return result; 
		} finally {
			_setupUtil.releaseConnections();
		}
	}

    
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



  /**
   *
   * {@inheritDoc}
   */
  public boolean saveWcTaskTypeDocRenderingSetupXML(String userIdentity,
      String taskTypeID, byte[] configXml) throws WebCenterRemoteException {
    // check inputs
    if (!StringUtils.checkForValue(userIdentity)) {
      log.log(Level.SEVERE, "Invalid User Identity parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    // Input checks run before the try, so a rejected call never sets up or releases the context.
    if (!IdGenerator.isIDFormat(taskTypeID)) {
      log.log(Level.SEVERE, "Invalid task type ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task type ID  parameter");
    }

    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
        _setupUtil.validateTaskManagementLicense();
      } catch (WebCenterRemoteException ex) {
        // Rethrown unchanged to keep its tag. Only other exceptions are wrapped as
        // UNKNOWN_EXCEPTION.
        throw ex;
      } catch (Exception ex) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      try {
        _setupUtil.validateTaskTypeCreator(userIdentity);
      } catch (WebCenterRemoteException ex) {
        // Rethrown unchanged to keep its tag. Only other exceptions are wrapped as
        // UNKNOWN_EXCEPTION.
        throw ex;
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      WcTaskTypeDB db = new WcTaskTypeDB();
      try {
        return db.updateDocRenderingSetupXML(
            _setupUtil.getWebCenterContext(), taskTypeID, configXml);
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }
    } finally {
      // Runs on every exit after the context setup, including license or creator check failures.
      _setupUtil.releaseConnections();
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public byte[] loadWcTaskTypeDocRenderingSetupXML(String userIdentity,
      String taskTypeID) throws WebCenterRemoteException {
    byte[] ret = null;

    UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
    if (!IdGenerator.isIDFormat(taskTypeID)) {
      log.log(Level.SEVERE, "Invalid task type ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task type ID parameter");
    }
    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
        _setupUtil.validateTaskManagementLicense();
      } catch (WebCenterRemoteException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      WcTaskTypeDB db = new WcTaskTypeDB();
      try {
        ret = db.loadDocRenderingSetupXML(_setupUtil.getWebCenterContext(),
            taskTypeID);
        return ret;
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage());
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  public Pair<Boolean, String> isValidNewAssignee(String userIdentity,
      ProjectWcTask task, String newAssigneeID, boolean isNewAssigneeGroup)
      throws WebCenterRemoteException {
    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      // Only the context is set up here. No input or license checks run before delegating.
      return this.projectWcTaskMgr.isValidNewAssignee(
          _setupUtil.getWebCenterContext(), task, newAssigneeID,
          isNewAssigneeGroup);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  private String createAndStartWcTaskGetTaskTypeId(AppContext ctx,
      String taskTypeName) throws SQLException {
    WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
    WcTaskType taskType = wcTaskTypeDB.findByName(ctx, taskTypeName);

    if (taskType == null) {
      // Thrown from a method that declares only SQLException, which compiles because
      // WebCenterRemoteException is unchecked. Callers receive it with INVALIDPARAMETER_TAG.
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Specified TaskType not found");
    }
    return taskType.getObjectID();
  }

  private ProjectWcTask createAndStartWcTaskByIdImpl(AppContext ctx,
      Vector<String> documentIds, String projectID, String taskTypeID,
      Operator operator)
      throws SQLException, Exception {
    ProjectWcTask task = projectWcTaskMgr.startTaskOnDocuments(ctx,
        documentIds, projectID, taskTypeID, operator);
    return task;
  }

  public List<ProjectWcTask> createAndStartWcTaskByIdLocal(Operator operator,
      AppContext ctx, List<String> projectIds, String taskTypeID) {
    try {
      // Null or empty projectIds returns null, not an empty list. The context is taken from the
      // caller rather than set up here.
      if (projectIds == null || projectIds.isEmpty()) {
        return null;
      }

      if (!StringUtils.checkForValue(taskTypeID)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Invalid taskTypeId, taskTypeId can not be null");
      }
      List<ProjectWcTask> tasks = new ArrayList<>();
      for (String projectID : projectIds) {
        tasks.add(createAndStartWcTaskByIdImpl(
            ctx, null, projectID, taskTypeID, operator));
      }
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }

  public List<ProjectWcTask> createAndStartWcTask(String userIdentity,
      Vector<String> projectIds, String taskTypeName)
      throws WebCenterRemoteException {
    try {
      // always authenticate and create an operator object
      UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
      Operator operator = new Operator(AccessControlMgr.getInstance()
          .authenticate(userIdentity));

      // Null or empty projectIds returns null, not an empty list. Authentication has already run,
      // so an invalid user still fails first.
      if (projectIds == null || projectIds.isEmpty()) {
        return null;
      }

      if (!StringUtils.checkForValue(taskTypeName)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Type Name");

      }

      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      final String taskTypeID = createAndStartWcTaskGetTaskTypeId(ctx,
          taskTypeName);
      FetchHandler fh = new FetchHandler();
      FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      // Always null, so every project is started with no document list, the same as in
      // createAndStartWcTaskByIdLocal.
      final Vector<String> docs = null;
      final List<ProjectWcTask> tasks = new ArrayList<ProjectWcTask>();
      for (final String projectID : projectIds) {
        // VALIDATE PROJECT: reader access first, then writer access
        final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
        _setupUtil
            .validateProject(fh, userIdentity, projectID, (short) 1)
            .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
              @Override
              public void withResult(Void item) throws Exception {
                _setupUtil.validateProject(
                    fh, userIdentity, projectID, (short) 7)
                    .errorsBubbleTo(fetchResult)
                    .consume(new FetchConsumer<Void>() {
                      @Override
                      public void withResult(Void item) throws Exception {
                        // The task is created only after both project checks have passed.
                        inOrder.add(tasks,
                            createAndStartWcTaskByIdImpl(ctx,
                                docs, projectID, taskTypeID,
                                operator),
                            fetchResult);
                      }
                    });
              }
            });
      }
      // Validations are queued on fh, and their callbacks add the tasks. The list is read only
      // after loadAllAndGet returns, and errors routed with errorsBubbleTo end up in fetchResult.
      fh.loadAllAndGet(fetchResult);
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }



  public List<ProjectWcTask> startTaskOnDocumentVersions(
      String userIdentity,
      Vector<String> docVersionIDs,
      String taskTypeName,
      boolean bundle)
      throws WebCenterRemoteException {
    try {
    // always authenticate and create an operator object
      UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
      Operator operator = new Operator(AccessControlMgr.getInstance()
          .authenticate(userIdentity));

      // Unlike the project variant, an empty input is an error here rather than a null result.
      if (docVersionIDs == null || docVersionIDs.isEmpty()) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Invalid Document Version IDs");
      }

      if (!StringUtils.checkForValue(taskTypeName)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Type Name");
      }
      _setupUtil.setupWebCenterContext();
      WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();

      WcTaskType taskType = wcTaskTypeDB.findByName(
          _setupUtil.getWebCenterContext(), taskTypeName);
      if (taskType == null) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Specified TaskType not found");
      }

      String taskTypeID = taskType.getObjectID();

      ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

      // docVersionIDs
      Hashtable<String, DocVersionView> projectDocs = new Hashtable<String, DocVersionView>();

      projectDocMgrDB.loadProjectDocVersionViewListByIds(
          _setupUtil.getWebCenterContext(), docVersionIDs, projectDocs);

      // step through docs, look up project for the doc
      // using the docversionid- lets get all the dougment versions
      // by project
      Map<String, Vector<String>> projectToDocVersionIds = new HashMap<String, Vector<String>>();

      for (Map.Entry<String, DocVersionView> docVersionView : projectDocs
          .entrySet()) {
        DocVersionView view = docVersionView.getValue();
        // A version is grouped under the first project of its view only. An empty project list
        // throws IndexOutOfBoundsException, which surfaces as UNKNOWN_EXCEPTION.
        String projectID = view.getProjectList().get(0).getObjectID();

        // group docv by project
        Vector<String> docs = projectToDocVersionIds.get(projectID);
        if (docs == null) {
          docs = new Vector<String>();
          projectToDocVersionIds.put(projectID, docs);
        }
        docs.add(view.getDocVersion().getObjectID());
      }

      FetchHandler fh = new FetchHandler();
      FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      final List<ProjectWcTask> tasks = new ArrayList<ProjectWcTask>();
      // Projects come from a HashMap, so task order does not follow the order of docVersionIDs.
      for (final Map.Entry<String, Vector<String>> projectToDocVersion : projectToDocVersionIds
          .entrySet()) {
        // VALIDATE PROJECT: reader access first, then writer access
        final String projectID = projectToDocVersion.getKey();
        final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
        _setupUtil.validateProject(
            fh, userIdentity, projectID, (short) 1)
            .errorsBubbleTo(fetchResult)
            .consume(new FetchConsumer<Void>() {
              @Override
              public void withResult(Void item) throws Exception {
                // Called without fh, so this check runs at once inside the callback. A failure
                // throws out of withResult.
                _setupUtil.validateProject(
                    userIdentity, projectID, (short) 7);
                final Vector<String> groupedDocVersions = projectToDocVersion
                    .getValue();
                // loop for all docv belonging to the task, or call the api
                // repeatedly for individual docvs
                inOrder.use(new FetchSideEffectOrder.Action() {
                  public void execute() throws Exception {
                    // With bundle, each project gets one task holding all its versions; otherwise
                    // each version gets its own task. For example, 3 versions in one project and 2
                    // in another give 2 tasks with bundle and 5 without.
                    if (bundle) {
                      tasks.add(projectWcTaskMgr.startTaskOnDocuments(
                          _setupUtil.getWebCenterContext(),
                          groupedDocVersions,
                          projectID,
                          taskTypeID,
                          operator));
                    } else {
                      for (String docVersionID : groupedDocVersions) {
                        Vector<String> v = new Vector<String>();
                        v.add(docVersionID);
                        tasks.add(projectWcTaskMgr.startTaskOnDocuments(
                            _setupUtil.getWebCenterContext(),
                            v,
                            projectID,
                            taskTypeID,
                            operator));
                      }
                    }
                  }
                }, fetchResult);
              }
            });
      }
      fh.loadAllAndGet(fetchResult);
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }
  /**
   * {@inheritDoc }
   *
   * @throws WebCenterRemoteException
   */
  public Timestamp getTaskTypeModifiedTimeStamp(String userIdentity,
      String objectId) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    try {
      _setupUtil.setupWebCenterContext();
      return taskTypeDB.getModifiedTimeStamp(
          _setupUtil.getWebCenterContext(),
          objectId,
          "WCTask_type");
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  public String createTaskDiscussion(String userIdentity, String projectID,
      String taskID) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    if (!IdGenerator.isIDFormat(taskID)) {
      log.log(Level.SEVERE, "Invalid task ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task ID parameter");
    }
    if (!IdGenerator.isIDFormat(projectID)) {
      log.log(Level.SEVERE, "Invalid project ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid project ID parameter");
    }
    try {
      _setupUtil.setupWebCenterContext();
      // View permission is checked before authenticating, and the authenticated user id becomes
      // the creator of the thread.
      _setupUtil.validateProjectViewPermissions(userIdentity, projectID);
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(
          userIdentity);
      return ProjectWcTaskMgrDB.createProjectWcTaskDiscussionThread(
          _setupUtil.getWebCenterContext(), aco.getUserId(), projectID, taskID);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());

    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public String getLoggingName() {
    return "task types, tasks and statuses";
  }

  public Timestamp generateDueDateFromAttribute(
      String userIdentity,
      String projectID,
      String attributeID,
      String dueDateOffset)
      throws SQLException {
    // Declares SQLException, but SQL failures come back as WebCenterRemoteException, which is
    // unchecked.
    UserIdUtils.userIdCheck(userIdentity);
    try {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateProjectViewPermissions(userIdentity, projectID);
      ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
      long offset = 0;
      if (StringUtils.checkForValue(dueDateOffset)) {
        // A null or empty offset means 0. A non-numeric offset throws NumberFormatException, which
        // is reported as UNKNOWN_EXCEPTION.
        offset = Long.parseLong(dueDateOffset);
      }
      return projectAttributeMgrDB.getAttributeTimestampValue(
          _setupUtil.getWebCenterContext(), projectID, attributeID, offset);

    } catch (SQLException ex) {
      log.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());

    } catch (Exception ex) {
      log.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }


}
