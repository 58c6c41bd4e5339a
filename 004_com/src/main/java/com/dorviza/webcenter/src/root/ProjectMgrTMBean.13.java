package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * Stateless bean with bean-managed transactions. Each public method sets up its own context
 * through _setupUtil and every path ends in releaseConnections, including failures during setup.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger;
    static {
        _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
    }
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
	protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	/**
	 * Cache of custom statuses filled lazily by startProjectTasksAfterProjectCreation. It belongs
	 * to this bean instance and is reused by later calls served by the same instance.
	 */
	protected Map<String, CustomProjectStatus> _projectStatusMap = null;
	
	
	@EJB
	private ProjectWcTaskMgr projWcTaskMgr;
	@EJB
	private IndexModifierBean indexModifier;
	

	/**
	 * Copies the manager of the source project onto this project and makes sure the caller is a
	 * member. Nothing changes unless the manager display setting has ordinal 0 or forceCopyPM is
	 * set.
	 */
	public Project restoreProjectManagerFromSourceProject(final String userIdentity, final String projectID, final boolean forceCopyPM) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
        final Operator operator = new Operator(aco);

        final Project project = new Project();
        // A one-element array because the anonymous WTCode can only capture effectively final
        // locals. It is set in the first block and read in the second to decide on permission
        // cleanup.
        final boolean[] managerIsChanged = new boolean[1];
        try {
            this._setupUtil.setupWebCenterContext();
            final AppContext ctx = this._setupUtil.getWebCenterContext();
			this._projectDB.load(ctx, projectID, project);
   		    this._setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			ProjectCreationForm projectCreationForm = project.getProjectCreationForm();
			if (projectCreationForm.getProjManagerShow().ordinal() != 0 && !forceCopyPM) {// should we run recovery action?
                this._setupUtil.releaseConnections();
				// The project is returned as loaded, with no transaction opened.
				return project; // nothing to change
			}

            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Project>() {
                @Override
                public Project exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        String templateID = project.getSrcProjectID();
                        if (templateID != null && templateID.length() > 0) {
                            Project template = new Project();
                            ProjectMgrTMBean.this._projectDB.load(ctx, templateID, template);
                            // && binds tighter than ||, so this reads as "source is a template, or
                            // (forced and caller is admin)". A forced copy from a non-template
                            // needs an admin caller.
                            if (template.isTemplate() || forceCopyPM && aco.isAdmin()) {
                                String pmID = template.getManagerID();
                                // An empty manager id and this one fixed id are never copied; the
                                // project keeps its current manager.
                                if (pmID != null && pmID.length() > 0 && !pmID.equalsIgnoreCase("00001_0000000001")) {
                                    boolean isManagerGroup = template.isGroupPM();
                                    // Writes only when the manager actually differs, so
                                    // managerIsChanged stays false and permissions are left alone
                                    // when the source has the same manager.
                                    if (!project.isProjectManager(pmID, isManagerGroup)) {
                                        project.setIsGroupPM(isManagerGroup);
                                        project.setManagerID(pmID);
                                        ProjectMgrTMBean.this._projectDB.update(ctx, project);
                                        managerIsChanged[0] = true;
                                    }
                                }
                            }
                        }
                        // Commits the manager change before the invite step, so a failure while
                        // inviting does not undo it.
                        t.commit();
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }

                    try {// add the operator
                        ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();
                        boolean includeManager = true;
                        // includeManager is true so an operator who is already the manager is not
                        // invited again.
                        if (!projectUserMemberMgrDB.isUserProjectMember(ctx, project.getObjectID(), operator.getUserID(), includeManager)) {
                            Vector<String> usersToInvite = new Vector<String>();
                            usersToInvite.add(operator.getUserID());
                            inviteUsersToProject(ctx, operator, project.getObjectID(), usersToInvite, null);
                            t.commit();
                        }
                        // Runs after the invite so the rebuilt permissions cover both the new
                        // manager and the invited operator.
                        if (managerIsChanged[0]) {// clean up permissions - because we have a new user
                            ProjectMgrTMBean.this._setupUtil.cleanupAllProjectPermissions(ctx, project.getObjectID());
                        }

                        // Search index update is deferred until commit and runs only when the
                        // commit is real. Indexing errors are logged, not thrown, so they never
                        // fail the committed change.
                        t.addListener(new TransactionEventListener() {

                            @Override
                            public void commitEvent(CommitInfo info) {
                                if (info.real()) {
                                    try {
                                        ProjectMgrTMBean.this.indexModifier.updateProject(ctx, projectID, false, true);
                                    } catch (Exception e) {
                                        ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreProjectManagerFromSourceProject", e);
                                    }
                                }
                            }

                            @Override
                            public void exception(CommitInfo info, Exception e) {

                            }

                            @Override
                            public Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });

                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    return project;
                }
            });
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreProjectManagerFromSourceProject", ex);
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * Starts the tasks of a newly created project. Returns true only if at least one task started.
	 * Without a task management license, a template, or an inactive status, it returns false, but
	 * the index refresh is still registered.
	 */
	public boolean startProjectTasksAfterProjectCreation(final String projectID) throws WebCenterRemoteException {
		try {
			this._setupUtil.setupWebCenterContext();
            final AppContext ctx = this._setupUtil.getWebCenterContext();

            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Boolean>() {
                @Override
                public Boolean exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    boolean aTaskStarted = false;
                    try {
                        if (ProjectMgrTMBean.this._setupUtil.hasTaskManagementLicense()) {
                            final ProjectDB projDB = new ProjectDB();
                            Project project = new Project();
                            projDB.load(ctx, projectID, project);
                            if (project != null && project.isLoaded() && !project.isTemplate()) {
                                // Reloads the cache when it is empty or lacks this project's
                                // status, so a status added after the cache was filled is still
                                // found.
                                if (ProjectMgrTMBean.this._projectStatusMap == null || ProjectMgrTMBean.this._projectStatusMap.isEmpty() || !ProjectMgrTMBean.this._projectStatusMap.containsKey(project.getStatusID())) {
                                    ProjectMgrTMBean.this._projectStatusMap = ProjectMgrTMBean.this._projectStatusDB.getCustomProjectStatuses(ctx);
                                }
                                if (project.isProjectStatusActive(ProjectMgrTMBean.this._projectStatusMap)) {
                                    ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
                                    Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
                                    taskMgrDB.loadProjectWcTasks(ctx, projectID, taskViewList, null);
                                    aTaskStarted = ProjectMgrTMBean.this.projWcTaskMgr.startListOfTasksAfterProjectCreation(ctx, taskViewList, true);
                                }
                            }
                        }
                        // Task index refresh happens only after a real commit. Its errors are
                        // logged and do not change the returned result.
                        t.addListener(new TransactionEventListener() {

                            @Override
                            public void commitEvent(CommitInfo info) {
                                if (info.real()) {
                                    try {
                                        ProjectMgrTMBean.this.indexModifier.modifyTaskByProjId(ctx, projectID);
                                    } catch (Exception e) {
                                        ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:startProjectTasksAfterProjectCreation", e);
                                    }
                                }
                            }

                            @Override
                            public void exception(CommitInfo info, Exception e) { }

                            @Override
                            public Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });
                    } catch (WebCenterRemoteException ex) {
                        // Rethrown unwrapped so its original tag survives; the catch-all below
                        // would otherwise rewrap it as UNKNOWN_EXCEPTION.
                        throw ex;
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    return aTaskStarted;
                }
            });
        } catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * checks if user is project approver ( may be a member of the group approver )
	 * @param userIdentity
	 * @param projectID
	 * @param approverID
	 * @param isGroupApprover
	 * @return true if the given approver is an approver of the project
	 * @throws WebCenterRemoteException
	 */
	public boolean isProjectApprover(String userIdentity, String projectID, String approverID, boolean isGroupApprover) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!StringUtils.checkForValue(approverID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Approver ID parameter");
		}
		// Requires an administrator identity, not just a valid one.
		boolean result = false;
		try {
			this._setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			// Setup failures release here because the finally of the next block is not reached on
			// this path.
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			final ProjectApproverMgr projectApproverMgr = new ProjectApproverMgr();
			result = projectApproverMgr.isProjectApprover(this._setupUtil.getWebCenterContext(), projectID, approverID, isGroupApprover);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
		return result;
	}

	/**
	 * updates all project statuses
	 * @param userIdentity
	 * @param statusL
	 * @param changeOrderNumberProjectStatusesS
	 * @param changeOrderNameProjectStatusesS
	 * @throws WebCenterRemoteException
	 */
	public void updateProjectStatuses(String userIdentity, List<CustomProjectStatus> statusL, Set<CustomProjectStatus> changeOrderNumberProjectStatusesS, Set<String> changeOrderNameProjectStatusesS) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			this._setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// Must run before the write, because update_noDuplicityChecks does no duplicate checks
			// of its own.
			validateProjectsUnique(statusL, changeOrderNumberProjectStatusesS, changeOrderNameProjectStatusesS);
			this._projectStatusDB.update_noDuplicityChecks(this._setupUtil.getWebCenterContext(), statusL);
			// Cleared after the write so later reads see the new statuses.
			this._setupUtil.clearProjectStatusCache();
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
		try {
			// A fresh context is needed because the finally above released the previous
			// connections.
			this._setupUtil.setupWebCenterContext();
			// if we change status name, than we need to reindex related projects
			for (String statusID : changeOrderNameProjectStatusesS) {
				Vector<Project> projectList = new Vector<Project>();
				this._projectMgrDB.getProjectsForProjectStatus(this._setupUtil.getWebCenterContext(), statusID, projectList);
				for (Project project : projectList) {
					indexModifier.updateProject(this._setupUtil.getWebCenterContext(), project.getObjectID(), true, true);
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
	}
	
	/**
	 * adds new project status
	 * @param userIdentity
	 * @param statusName
	 * @param projectStatusType
	 * @param statusL
	 * @return null if OK, error message otherwise
	 * @throws WebCenterRemoteException
	 */
	public String addNewProjectStatus(String userIdentity, String statusName, short projectStatusType, List<CustomProjectStatus> statusL) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// The type must be a key of CustomProjectStatus.statusTypesM; anything else is rejected
		// before any database access.
		if (!CustomProjectStatus.statusTypesM.containsKey(projectStatusType)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid status type parameter");
		}
		try {
			this._setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
            AppContext ctx = this._setupUtil.getWebCenterContext();
			// The position is chosen from the existing list and from whether the new type counts
			// as active.
			int displayOrderNum = getNewProjectStatusIndex(statusL, CustomProjectStatus.isActive(projectStatusType));
			CustomProjectStatus customProjectStatus = this._projectStatusDB.addProjectStatusByName(ctx, statusName, projectStatusType, displayOrderNum);
			// Set before the list write below, so the stored list carries this colour for the new
			// status.
			customProjectStatus.setColorRGB("#79b400");
			// Clamps the insert position to the list size. Size 3 and order 5 insert at index 3,
			// which appends; order 1 inserts at index 1.
			statusL.add(statusL.size() > displayOrderNum?displayOrderNum:statusL.size(), customProjectStatus);
			Set<String> changedNameProjectStatusesS = new HashSet<String>();
			// The new status is treated like a renamed one, so validateProjectsUnique checks its
			// name against the rest of the list.
			changedNameProjectStatusesS.add(customProjectStatus.getObjectID()); 
			validateProjectsUnique(statusL, null, changedNameProjectStatusesS);
			this._projectStatusDB.update_noDuplicityChecks(this._setupUtil.getWebCenterContext(), statusL);
			this._setupUtil.clearProjectStatusCache();
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (NameConflictException ex) {
			return ex.getMessage();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
		return null;
	}

	/**
	 * deletes project status
	 * @param userIdentity
	 * @param customProjectStatus
	 * @throws WebCenterRemoteException
	 */
	public void deleteProjectStatus(String userIdentity, CustomProjectStatus customProjectStatus) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (customProjectStatus == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Status parameter");
		}
		try {
			this._setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		// Order matters: mark deleted, reload so the object reflects stored state, then set the
		// display order. Setting it before the reload would be overwritten.
		try {
			this._projectStatusDB.markAsDeleted(this._setupUtil.getWebCenterContext(), customProjectStatus.getObjectID());
			this._projectStatusDB.load(this._setupUtil.getWebCenterContext(), customProjectStatus.getObjectID(), customProjectStatus);
			// A fixed display order of 999 is written for every deleted status.
			customProjectStatus.setDisplayOrder((short) 999);
			this._projectStatusDB.update(this._setupUtil.getWebCenterContext(), customProjectStatus);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * loads all project statuses for project ( including deleted
	 * ones ) 
	 * @param userIdentity
	 * @param projectId
	 * @param allProjeStatusesHM
	 * @return all project statuses - including deleted
	 * @throws WebCenterRemoteException
	 */
	public Vector<CustomProjectStatus> loadCompleteProjectStatusesListForProject(String userIdentity, String projectId, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) throws WebCenterRemoteException {
		// Passes false, so deleted statuses are kept in the result.
		return this.loadProjectStatusesListForProjectImpl(userIdentity, projectId, false, allProjeStatusesHM).getLeft();
	}

	/**
	 * loads all project statuses for project ( apart from deleted
	 * ones ) 
	 * @param userIdentity
	 * @param projectId
	 * @param allProjeStatusesHM
	 * @return all project statuses - without deleted
	 * @throws WebCenterRemoteException
	 */
	public Vector<CustomProjectStatus> loadProjectStatusesListForProject(final String userIdentity, final String projectId, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) throws WebCenterRemoteException {
		// Passes true, so deleted statuses are left out.
		return this.loadProjectStatusesListForProjectImpl(userIdentity, projectId, true, allProjeStatusesHM).getLeft();
	}

	/**
	 * Same as loadProjectStatusesListForProject, but also returns the status lists as the right
	 * half of the pair.
	 */
	public Pair<Vector<CustomProjectStatus>,Collection<ProjectStatusesList>> loadProjectStatusesListForProjectExtended(final String userIdentity, final String projectId, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) {
		return this.loadProjectStatusesListForProjectImpl(userIdentity, projectId, true, allProjeStatusesHM);
	}

	/**
	 * loads project statuses for project
	 * @param userIdentity
	 * @param projectId
	 * @param applyDeletedFlag
	 * @param allProjeStatusesHM
	 * @throws WebCenterRemoteException
	 */
	private Pair<Vector<CustomProjectStatus>,Collection<ProjectStatusesList>> loadProjectStatusesListForProjectImpl(final String userIdentity, final String projectId, final boolean applyDeletedFlag, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) throws WebCenterRemoteException {
		// Identity is checked through UserIdUtils. Unlike the status editing methods, no
		// administrator check is made here.
		UserIdUtils.userIdCheck(userIdentity);
		if (!StringUtils.checkForValue(projectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
		}
		try {
			this._setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
            AppContext ctx = this._setupUtil.getWebCenterContext();
			return loadProjectStatusesListForProject(ctx, projectId, applyDeletedFlag, allProjeStatusesHM);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}
	}

}
