package com.dorviza.webcenter.src.root;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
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
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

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
            // A setup failure is only logged. The bean is still created, and later calls open
            // their own context anyway.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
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


}
