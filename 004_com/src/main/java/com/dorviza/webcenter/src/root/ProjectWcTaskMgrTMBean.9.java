package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.FilterList;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {
    private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
    protected EjbSetup _setupUtil = new EjbSetup();

    ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
    @EJB
    ProjectWcTaskMgr projectWcTaskMgr = null;

    @EJB
    private IndexModifierBean indexModifier;
    @EJB
    private EventBusBean eventBusBean;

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

                        eventBusBean.submitEvent(
                                new TaskChecklistChangedEvent(ctx, operator, checklistItem.getProjectID(), task, checklistItem));

                        transaction.commit();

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
                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), task.getProjectID())) {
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

}
