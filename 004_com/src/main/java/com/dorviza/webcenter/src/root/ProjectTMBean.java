package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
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
 * Stateless bean with bean-managed transactions; each save opens its own transaction through
 * TransactionUtil and releases the setup connections in every exit path.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM
{
    private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected final UserDB _userDB = new UserDB();
    protected final GroupDB _groupDB = new GroupDB();

    protected FavoriteMgrDB _favProjectMgrDB = new FavoriteMgrDB();
    protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
    protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
    protected DiscussionThreadMgrDB _discussionMrgDB = new DiscussionThreadMgrDB();
    protected Map<String, CustomProjectStatus> _projectStatusMap = null;

    @EJB private GroupTMBean groupTMBean = null;
    @EJB private CompanyMgrTMBean companyMgrTMBean = null;
    @EJB private GroupMgrTMBean groupMgrTMBean = null;
    @EJB private FolderTMBean folderTMBean = null;
    @EJB private ProjectBOMBean projectBOMBean;


    @EJB private ProjectMgrTMBean projectMgrTM;
    @EJB private WcTaskScheduler taskSched;
    @EJB private IndexModifierBean indexModifier;
    @EJB private UserTMBean userTM;
    @EJB private UserMgrTMBean userMgrTM;
    @EJB private ProjectRelationTMBean projectRelationTM;
    @EJB private EventBusBean eventBusBean;
    @EJB private RuleEngineTriggerTMBean ruleEngineTriggerBean;
    @EJB private EventHandlerBean eventHandlerBean;



    /**
     * Any exception from environment setup is only printed, so the bean is still created and later
     * calls run without a completed setup.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
        try
        {
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex)
        {
            System.out.println ("While creating Bean " + ex);
        }
    }

    public Project save (String userIdentity, Project object) throws WebCenterRemoteException {
        // A value above zero makes the save refuse attribute changes on inactive projects when
        // EJBSecurityUtils forbids them.
        int checkSecurityNonActiveProjects = 1;
        return save(userIdentity, object, checkSecurityNonActiveProjects);
    }

    /**
     * If originalProject is null or not loaded, the call is checked as a create even when object
     * is loaded. After these checks the save is validated again by the three-argument overload.
     */
    public Project save (String userIdentity, Project object, Project originalProject, int checkSecurityNonActiveProjects) throws WebCenterRemoteException {
        if(!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (object == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid target Project parameter. Cannot update/create a Project.");
        }

        AccessControlMgr mgr = AccessControlMgr.getInstance();
        AccessControlObject aco = mgr.authenticate(userIdentity);

        // project update/create operations supported
        //		- change the project manager only fields if you are a project manager of this project or you are an admin user		(pmOnlyChangesMade method in project interface is used to check if other fields changed)
        //		- change other fields if you are an admin user
        //		- create a new project if you are an admin/project manager user
        if(originalProject != null && originalProject.isLoaded()) {
            // UPDATE OPERATION //
            if (object.pmOnlyChangesMade(originalProject) == true) {			// only pm fields modified
                // use has to be an admin or a pm to the project
                if ((userTM.isAdmin(userIdentity, aco.getUserId()) == false) && (projectMgrTM.isProjectMgr(userIdentity, originalProject) == false)) {
                    // Project-manager-only edits need the caller to be an admin or a manager of
                    // this particular project.
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only a Project Manager User is allowed to execute");
                }
            }
            else {
                // some of the remaining changes hve been made to the project
                // has to be an admin to be able to do this operation
                if (userTM.isAdmin(userIdentity, aco.getUserId()) == false) {
                    // Any change beyond the project-manager-only fields needs an admin.
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only an Admin user is allowed to execute");
                }
            }
        }
        else {
            // CREATE OPERATION //
            // has to be an admin or a pm to be able to do this operation
            if ((userTM.isAdmin(userIdentity, aco.getUserId()) == false) && (userTM.isProjectManager(userIdentity, aco.getUserId()) == false)) {
                // Creating needs an admin or a user with the project manager role in general, not
                // for a given project.
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only a Project Manager User is allowed to execute");
            }
        }
        return save(userIdentity, object, checkSecurityNonActiveProjects);
    }

    /**
     * A null object fails inside the first try and is reported as UNKNOWN_EXCEPTION, not as an
     * invalid parameter.
     */
    public Project save (String userIdentity, final Project object, final int checkSecurityNonActiveProjects) throws WebCenterRemoteException
    {
    if(null==userIdentity || 0==userIdentity.length())
    {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    // check user credentials
    // 1 = add to the search index, 2 = modify in the search index
    int lIndexAction = 1;

    try
    {
        _setupUtil.setupWebCenterContext();

        if (object.isLoaded())
        {
            // Existing projects are validated with level 3 and switch the search index action to
            // "modify"; new projects use level 2.
            _setupUtil.validateProjectMgr (userIdentity, object.getObjectID(), (short) 3, object);
            lIndexAction = 2;
        }
        else
        {
            _setupUtil.validateProjectMgr (userIdentity, object.getObjectID(), (short) 2, object);
        }

    }
    catch (WebCenterRemoteException ex)
    {
        try
        {
            // If its new project skip following check
            if (!object.isLoaded())
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            // A caller who fails the project manager check on an existing project may still save
            // if this project-level check at level 3 passes. New projects never get this second
            // chance.
            _setupUtil.validateProject (userIdentity, object.getObjectID(), (short) 3);
        }
        catch (WebCenterRemoteException x)
        {
            _setupUtil.releaseConnections();
            throw x;
        }
        catch (Exception x)
        {
            _setupUtil.releaseConnections();
            // If the fallback check fails with any other exception, the original project manager
            // failure is rethrown.
            throw ex;
        }
    }
    catch (Exception ex)
    {
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    AccessControlMgr mgr = AccessControlMgr.getInstance();
    AccessControlObject aco = mgr.authenticate(userIdentity);

    Operator operator;
    if (aco != null)
    {
        operator = new Operator(aco);
    }
    else
    {
        // When authentication gives no access object, a fixed operator id is used so events and
        // notifications still have an operator.
        operator = new Operator("00001_0000000001");
    }


    try
    {
        final int finalIndexAction = lIndexAction;
        final AppContext ctx = _setupUtil.getWebCenterContext();
		TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
			@Override
			public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
				try {
					int indexAction = finalIndexAction;
					boolean projectNameChanged = false;

					List<ProjectEvent> eventBusEvents = new ArrayList<ProjectEvent>();
					String id = "";
					// Statuses are reloaded on every save and kept in the instance field, which
					// the commit listeners below read after this method has returned.
					_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
					// For a new project this stays true whenever it is created with an active
					// status, so its tasks are scheduled. Updates overwrite it below.
					boolean projActivatedOrDeactivated = object.isProjectStatusActive(_projectStatusMap);
					if (!object.isLoaded())
					{
						// Only inserts get a generated id; for updates id stays empty.
						id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
					}

					Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute> ();

					if (object.isLoaded())
					{
						// a status change invalidates the cached permissions of all project members
						if (object.isStatusModified())
						{
							// A locked status can only be changed by an admin, checked against the
							// operator rather than the original caller check.
							if (_projectDB.isProjectStatusLocked(ctx, object) && !_userDB.isAdmin(ctx, operator.getUserID()))
							{
								throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The project status is locked, you need to be an admin user to change the project status");
							}

							Vector<UserMemberView> memberList = new Vector<UserMemberView>();
							ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
							memberMgrDB.getProjectAllUserMembers(ctx, object.getObjectID(), memberList, null);

							if (memberList != null && memberList.size() > 0)
							{
								for (int i = 0; i < memberList.size(); i++)
								{
									UserMemberView member = memberList.get(i);
									// Permissions are cached per user, so every member's cache is
									// cleared because the new status can change what they may do.
									AccessControlMgr.getInstance().cleanupUserPermissions(member.getUser().getObjectID());
								}
							}
						}

						Project beforeUpdateObject = new Project();
						boolean isPMChanged = false;
						User newPMUser=null;
						Group newPMGroup = null;
						// set flag for status changes to be saved in DB
						if (_projectDB.load (ctx, object.getObjectID(), beforeUpdateObject)) {
							boolean origActiveProj = beforeUpdateObject.isProjectStatusActive(_projectStatusMap);
							boolean activeProj = object.isProjectStatusActive(_projectStatusMap);

							// True only when the active state flips, e.g. active before and
							// inactive after gives true, active both times gives false.
							projActivatedOrDeactivated = origActiveProj ^ activeProj;
							object.setStatusChangedToActive(!origActiveProj && activeProj);

							// load the attributes that could potentially be modified
							if (object.getAttributesModified())
							{
								_projectDB.loadAttributeValues(ctx, object.getObjectID(), origAtts, null);

								// then do check on attributes
								if (checkSecurityNonActiveProjects > 0 && !EJBSecurityUtils.canChangeInactiveProjectAtttributes(ctx, object, origAtts, _projectStatusMap, null))
									throw new SecurityException("Project (project id > "+object.getObjectID()+") cannot be saved as it is currently forbidden to update Inactive Project Attributes.");
							}
							// check if the project manager changed, if changed do operation

							String oldProjectManagerID = beforeUpdateObject.getManagerID();
							// Manager ids compare case-insensitively, so a change only in letter
							// case does not count unless the user/group flag also changes.
							boolean oldProjectManagerIsGroup = beforeUpdateObject.isGroupPM();
							String newProjectManagerID = object.getManagerID();
							boolean newProjectManagerIsGroup = object.isGroupPM();

							if (!oldProjectManagerID.equalsIgnoreCase(newProjectManagerID) || oldProjectManagerIsGroup != newProjectManagerIsGroup) {
								// check if it the old project manager is not the new project manager
								isPMChanged = true;

								if(newProjectManagerIsGroup){
									newPMGroup = new Group();
									boolean existGroup = _groupDB.load(ctx, newProjectManagerID, newPMGroup);
									// IllegalArgumentException here and below becomes
									// ILLEGALARGUMENTEXCEPTION_TAG and the transaction body fails
									// before the update.
									if (!existGroup || !newPMGroup.isLoaded() || newPMGroup.isDeleted()) {
										throw new IllegalArgumentException("Group (group id > "+newProjectManagerID+") does not exist in the system");
									}
								}else{
									newPMUser = new User();
									boolean existUser = _userDB.load(ctx, newProjectManagerID, newPMUser);
									if (!existUser || !newPMUser.isLoaded() || newPMUser.isDeleted() || !newPMUser.isActiveUser()) {
										throw new IllegalArgumentException("User (user id > "+newProjectManagerID+") does not exist in the system or is deactivated");
									}
								}

								if(newProjectManagerIsGroup){
									// if is group then check if it has project managers
									Vector<User> PMUsers = new Vector<>();
									// A group manager is only accepted if it contains at least one
									// project manager user, nested groups included.
									PMUsers = groupTMBean.loadNestedPMUsers(userIdentity, object.getManagerID(), true);
									if(VectorUtils.isEmptyOrNull(PMUsers)){
										throw new IllegalArgumentException("Group does not have any project manager user");
									}
								}else {
									// if is user just check if it is project manager or admin user
									UserRole mgrRole = new UserRole();
									boolean isManager = _userDB.isProjectManager(ctx, object.getManagerID(), mgrRole);
                                    boolean isAdmin = _userDB.isAdmin(ctx, object.getManagerID());
                                    if (!isManager && !isAdmin) {
                                    	throw new IllegalArgumentException("User is not a project manager nor admin user");
                                    }
                                }

								// Clears cached permissions of everyone on the project, because
								// the manager change alters who holds manager rights.
								_setupUtil.cleanupAllProjectPermissions (ctx, object.getObjectID());
							}

							// check project name change
							String origName = beforeUpdateObject.getName();
							String newName = object.getName();
							// Case-insensitive, so renaming "Abc" to "ABC" does not refresh the
							// relations in the search index.
							projectNameChanged = !origName.equalsIgnoreCase(newName);
						}

						_projectDB.update(ctx, object);
						indexAction = 2;

						// Construct project events
						eventBusEvents.addAll(constructProjectInfoChangedEvents(ctx, operator, object, beforeUpdateObject, newPMUser,newPMGroup, origAtts));
						object.successfulUpdate();
					}
					else {
						_projectDB.insert(ctx, id, object);
						object.successfulUpdate();

						// OK to resolve smart name
						_projectDB.resolveSmartNameIterator(ctx, object);
					}


					final String finalId = id;
					final int finalIndexAction1 = indexAction;
					final boolean finalProjectNameChanged = projectNameChanged;
					final boolean finalProjActivatedOrDeactivated = projActivatedOrDeactivated;
					// Scheduling, event publishing and indexing wait until the save transaction is
					// really committed, so none of them act on a rolled-back save.
					t.addListener(new TransactionEventListener() {
						@Override
						public void commitEvent(final CommitInfo info) {
							if (info.real()) {
								try {
									// Follow-up work runs in a new transaction on the same
									// connection.
									TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
										@Override
										public Void exec(SubTransaction t)throws SQLException, WebCenterRemoteException {
											if (!object.isTemplate())
											{
												if (finalProjActivatedOrDeactivated && _setupUtil.hasTaskManagementLicense())
												{
													// get current project id
													String projID = object.getObjectID();
													// After an insert the object id may still be empty,
													// so the generated id is used instead.
													if (projID == null || projID.length() == 0) {
														projID = finalId;
													}

													final ProjectWcTaskMgrDB projTaskMgrDB = new ProjectWcTaskMgrDB();
													final Vector<ProjectWcTaskView> projTaskList = new Vector<ProjectWcTaskView>();
													final String finalProjectID = projID;
													// Tasks are added to or removed from the scheduler
													// only after this second transaction commits too.
													t.addListener(new TransactionEventListener() {
														@Override
														public void commitEvent(final CommitInfo info) {
															if (info.real()) {
																try {
	projTaskMgrDB.loadProjectWcTasks(ctx, finalProjectID, projTaskList, null);

	if (projTaskList != null && projTaskList.size() > 0)
	{
																			// Active projects get their tasks scheduled,
																			// inactive ones have them removed; a project with no
																			// tasks changes nothing.
																			if (object.isProjectStatusActive(_projectStatusMap))
																				taskSched.addSetOfTasks(projTaskList);
																			else
																				taskSched.removeSetOfTasks(projTaskList, null);
	}
																} catch (Exception e) {
	// Scheduler failures are only logged and do not affect the saved project.
	_logger.log(Level.SEVERE, "Failed loading tasks for the task scheduler", e);
																}
															}
														}

														// A failed commit leaves the scheduler untouched.
														@Override
														public void exception(CommitInfo info, Exception e) {

														}

														@Override
														public Type[] interest() {
															return new Type[]{Type.COMMIT};
														}
													});
												}
											}
												// Save events
												for(ProjectEvent event: eventBusEvents){
													// Events are submitted for templates as well; only
													// due date changes also send a notification, whose
													// failure is only logged.
													eventBusBean.submitEvent(event);
													if(event instanceof ProjectDueDateChangedEvent){
														try{
	eventHandlerBean.NotifyOnProjectDueDateChange(ctx, operator, object.getObjectID());
														}catch (Exception e) {
	_logger.log(Level.SEVERE, "Failed notifying for project due date changed event", e);
														}
													}
												}

											// Templates are never indexed nor scheduled.
											if (!object.isTemplate())
											{
												try
												{
													// 1 adds a new project to the search index; 2
													// updates the project entry and its tasks.
													if (finalIndexAction1 == 1)
													{
	indexModifier.addProject (ctx, object.getObjectID(), false);
													}
													else
													{
	indexModifier.updateProject (ctx, object.getObjectID(), true, true);
	if (finalProjectNameChanged == true)
	{
																			// the project name is indexed together with its relations,
																			// so these have to be updated with the new name
																			indexModifier.updateProjectRelationsInIndex (ctx, object.getObjectID());
	}

	indexModifier.modifyTaskByProjId(ctx, object.getObjectID());
													}
												}
												catch (IllegalArgumentException ex)
												{
													// Only IllegalArgumentException from indexing is
													// rethrown; every other indexing failure is logged
													// and the save still returns.
													throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
												}
												catch (Exception e)
												{
													_logger.log(Level.SEVERE, "ProjectTMBean:save", e);
												}
											}
											return null;
										}
									});
								} catch (WebCenterRemoteException e) {
									throw e;
								} catch (SQLException e) {
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
								}
							}
						}

						// A failed commit of the save runs no follow-up work.
						@Override
						public void exception(CommitInfo info, Exception e) {

						}

						@Override
						public Type[] interest() {
							return new Type[]{Type.COMMIT};
						}
					});

					return null;
				}
				catch (IllegalArgumentException ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				}
				catch (SecurityException ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
				}
				catch (DocRefException ex)
				{
					throw new WebCenterRemoteException(AttributeErrorTags.DOC_REF_UPDATE_VERSION_ERROR, ex.getAttributeId());
				}
				catch (SQLException ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
				}
				catch (WebCenterRemoteException ex)
				{
					throw ex;
				}
				catch (Exception ex)
				{
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
				}
			}
		});
    }
    catch (SQLException ex)
    {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    finally
    {
        // Runs on success and failure alike, after the transaction body has finished.
        _setupUtil.releaseConnections();
    }

    return object;
    }


    /**
     * Creates or updates a Project.
     *
     * @param userIdentity - user identity
     * @param project - project object
     * @param updateModifiedDate - variable to control updating of the project modified date
     * @return project object.
     *
     * @throws WebCenterRemoteException
     */
    public Project save (String userIdentity, Project project, boolean updateModifiedDate) throws WebCenterRemoteException
    {
        // Unlike the other overloads, a failed project manager check is never retried with a
        // project-level check. When authentication gives no access object, the operator stays
        // null.
        if (null!=userIdentity && 0!=userIdentity.length())
        {
            // check user credentials
            // 1 = add to the search index, 2 = modify in the search index
            int lIndexAction = 1;

            try
            {
                _setupUtil.setupWebCenterContext();

                if (project.isLoaded())
                {
                    _setupUtil.validateProjectMgr (userIdentity, project.getObjectID(), (short) 3, project);
                    lIndexAction = 2;
                }
                else
                {
                    _setupUtil.validateProjectMgr (userIdentity, project.getObjectID(), (short) 2, project);
                }

                AccessControlMgr mgr = AccessControlMgr.getInstance();
                AccessControlObject aco = mgr.authenticate(userIdentity);
                Operator operator = null;
                if (aco != null)
                {
                    operator = new Operator(aco);
                }

                // Index action 1 or 2 is passed on, with the same meaning as in the other save.
                return saveProject(_setupUtil.getWebCenterContext(), operator , project, updateModifiedDate, lIndexAction);
            }
            catch (WebCenterRemoteException ex)
            {
                throw ex;
            }
            catch (SQLException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (Exception ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }
        else
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    /**
     * Creates or updates a Project without an operator.
     *
     * @param project - project object
     * @param updateModifiedDate - variable to control updating of the project modified date
     * @return project object.
     *
     * @throws WebCenterRemoteException
     */
    public Project save (Project project, boolean updateModifiedDate) throws WebCenterRemoteException
    {
        return save (project, updateModifiedDate, null);
    }

}
