/*
 * Serves project operations: saving, marking as deleted, and reads of members, roles, documents,
 * folders, attributes, permissions and history. Most public methods check the identity string,
 * open a context with _setupUtil.setupWebCenterContext(), validate access, delegate to a DB
 * helper, map failures to WebCenterRemoteException tags and call releaseConnections() in finally.
 * Reads denied by the project check are retried for templates, where a general project manager
 * check suffices. Saves and deletion run inside TransactionUtil.withTransaction and register
 * commit listeners that, after a real commit, update the task scheduler, publish event bus events
 * and refresh the search index. _projectStatusMap is reloaded at the start of each save or delete
 * and read again by those listeners.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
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
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.src.util.IdGenerator;
import java.util.HashMap;
import java.util.Objects;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import java.util.Hashtable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import java.util.HashSet;
import java.util.Iterator;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import java.util.Collection;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import java.sql.Timestamp;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import java.util.Set;

/**
 * Stateless session bean with bean-managed transactions: the container opens no transaction around
 * a call, so the write methods drive their commits themselves, either through
 * TransactionUtil.withTransaction and SubTransaction or, for the thumbnail methods, directly on
 * the JDBC connection with setAutoCommit, commit and rollback. The class is published both through
 * the remote ProjectTM interface and as a no-interface local view.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM
{
    /**
     * Shared by all instances of the bean; besides the direct log calls it is handed to
     * TransactionUtil.withTransaction as that helper's logger.
     */
    private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);

    /**
     * Holds the per-call context and its connection: setupWebCenterContext() opens it,
     * getWebCenterContext() returns it and releaseConnections() gives it back, which is why nearly
     * every method pairs the first and last call in try/finally. It also carries the permission
     * checks used here (validateProject, validateProjectMgr, validateFolder,
     * validateProjectViewPermissions) and the permission lookups.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * DB helper for project rows, attributes, members, folders, documents and counts; every call
     * hands it the context explicitly.
     */
    protected ProjectDB _projectDB = new ProjectDB();
    protected final UserDB _userDB = new UserDB();
    protected final GroupDB _groupDB = new GroupDB();

    protected FavoriteMgrDB _favProjectMgrDB = new FavoriteMgrDB();
    protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
    /**
     * Source of the custom project status definitions that isProjectStatusActive uses to decide
     * whether a status counts as active.
     */
    protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
    protected DiscussionThreadMgrDB _discussionMrgDB = new DiscussionThreadMgrDB();
    /**
     * Status definitions keyed by string, null until the first save or markAsDeleted call reloads
     * it from _projectStatusDB inside its transaction. isProjectStatusActive takes it to classify
     * a project, and the commit listeners read the field again after the commit, so it has to stay
     * loaded for the rest of the call.
     */
    protected Map<String, CustomProjectStatus> _projectStatusMap = null;

    /**
     * Injected collaborators: groupTMBean resolves the users behind a group project manager,
     * userTM answers admin and role questions, and taskSched, indexModifier, eventBusBean and
     * eventHandlerBean receive the post-commit work of saves and deletion.
     */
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
     * Any exception from environment setup is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException
    {
        try
        {
            // Runs once after injection, before any business method uses _setupUtil; a failure is
            // printed to standard output and wrapped in EJBException.
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex)
        {
            System.out.println ("While creating Bean " + ex);
            throw new EJBException(ex);
        }
    }

    /**
     * Passes checkSecurityNonActiveProjects = 1: any value above 0 makes the three-argument save
     * reject attribute changes that EJBSecurityUtils forbids for inactive projects, while 0 would
     * skip that rule.
     */
    public Project save (String userIdentity, Project object) throws WebCenterRemoteException {
        int checkSecurityNonActiveProjects = 1;
        return save(userIdentity, object, checkSecurityNonActiveProjects);
    }

    /**
     * Role gate applied before the normal save; a loaded originalProject means update, anything
     * else means create. An update touching only project manager fields, per pmOnlyChangesMade,
     * needs an admin or a manager of originalProject; any other update needs an admin; a create
     * needs an admin or a user holding the project manager role. The three-argument save then runs
     * its own validation too, so both gates have to pass.
     */
    public Project save (String userIdentity, Project object, Project originalProject, int checkSecurityNonActiveProjects) throws WebCenterRemoteException {
        if(!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (object == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid target Project parameter. Cannot update/create a Project.");
        }

        // Authenticated once here; the resulting user ID is what the isAdmin and isProjectManager
        // questions below are asked about.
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
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only a Project Manager User is allowed to execute");
                }
            }
            else {
                // some of the remaining changes hve been made to the project
                // has to be an admin to be able to do this operation
                if (userTM.isAdmin(userIdentity, aco.getUserId()) == false) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only an Admin user is allowed to execute");
                }
            }
        }
        else {
            // CREATE OPERATION //
            // has to be an admin or a pm to be able to do this operation
            if ((userTM.isAdmin(userIdentity, aco.getUserId()) == false) && (userTM.isProjectManager(userIdentity, aco.getUserId()) == false)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Attempting to execute an operation by a non-authorized User that only a Project Manager User is allowed to execute");
            }
        }
        // originalProject itself is not passed on; the stored state is read again inside the
        // transaction of the three-argument save.
        return save(userIdentity, object, checkSecurityNonActiveProjects);
    }

    /**
     * Core save behind the remote entry points: validate, then insert or update with change
     * detection and event building in one transaction, and leave task scheduling, event
     * publication and indexing to a commit listener. Returns the same Project instance the caller
     * passed, after successfulUpdate() was called on it.
     */
    public Project save (String userIdentity, final Project object, final int checkSecurityNonActiveProjects) throws WebCenterRemoteException
    {
    if(null==userIdentity || 0==userIdentity.length())
    {
        // Only null and the empty string are rejected here, unlike the StringUtils.checkForValue
        // test used by the four-argument save.
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    // check user credentials
    // 1 = add to the search index, 2 = modify in the search index
    int lIndexAction = 1;

    try
    {
        // The context opened here stays open through the transaction below and is released in the
        // finally at the end of the method, or by the catch blocks when validation fails.
        _setupUtil.setupWebCenterContext();

        // A loaded project is an update, validated as project manager with code 3 and indexed with
        // action 2 after commit; a new one is validated with code 2 and keeps action 1, which adds
        // it to the index.
        if (object.isLoaded())
        {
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
        // Fallback when the project manager check fails: a new project is rejected outright, while
        // an existing one may still be saved by a user who passes validateProject with code 3. If
        // that second check throws a WebCenterRemoteException it replaces the first error; any
        // other failure rethrows the original denial.
        try
        {
            // If its new project skip following check
            if (!object.isLoaded())
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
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
            throw ex;
        }
    }
    catch (Exception ex)
    {
        // Failures other than WebCenterRemoteException during setup or validation surface as
        // UNKNOWN_EXCEPTION, with the context released first.
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    AccessControlMgr mgr = AccessControlMgr.getInstance();
    AccessControlObject aco = mgr.authenticate(userIdentity);

    // The operator is stamped on the events built below; when authentication yields no access
    // object, an Operator built from a fixed ID string is used instead.
    Operator operator;
    if (aco != null)
    {
        operator = new Operator(aco);
    }
    else
    {
        operator = new Operator("00001_0000000001");
    }


    try
    {
        final int finalIndexAction = lIndexAction;
        final AppContext ctx = _setupUtil.getWebCenterContext();
		// exec carries out the database work on the context's connection inside the
		// sub-transaction t; the listener it registers receives the commit notification, and
		// anything thrown from exec leaves through withTransaction to the catch blocks below.
		TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
			@Override
			public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
				try {
					int indexAction = finalIndexAction;
					boolean projectNameChanged = false;

					List<ProjectEvent> eventBusEvents = new ArrayList<ProjectEvent>();
					String id = "";
					// Reloaded on each save so the status definitions in force at save time decide
					// activity; the field is read again by the commit listener.
					_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
					// Starting value: for a new project, true when it is created in an active
					// status, which later schedules its tasks; for an update that loads its stored
					// row, the value is recomputed below as the before/after XOR.
					boolean projActivatedOrDeactivated = object.isProjectStatusActive(_projectStatusMap);
					// Only a new project receives an ID from the site's generator; for an update
					// id is left unset and the listener uses object.getObjectID() instead.
					if (!object.isLoaded())
					{
						id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
					}

					Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute> ();

					if (object.isLoaded())
					{
						// a status change invalidates the cached permissions of all project members
						if (object.isStatusModified())
						{
							// A locked status may be changed by an admin alone; the question is
							// asked about the operator's user ID, which is the fixed ID when
							// authentication gave no access object.
							if (_projectDB.isProjectStatusLocked(ctx, object) && !_userDB.isAdmin(ctx, operator.getUserID()))
							{
								throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The project status is locked, you need to be an admin user to change the project status");
							}

							// The loop visits each user member returned by
							// getProjectAllUserMembers and clears that user's entry in the
							// AccessControlMgr permission cache; a project without user members
							// makes no calls.
							Vector<UserMemberView> memberList = new Vector<UserMemberView>();
							ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
							memberMgrDB.getProjectAllUserMembers(ctx, object.getObjectID(), memberList, null);

							if (memberList != null && memberList.size() > 0)
							{
								for (int i = 0; i < memberList.size(); i++)
								{
									UserMemberView member = memberList.get(i);
									AccessControlMgr.getInstance().cleanupUserPermissions(member.getUser().getObjectID());
								}
							}
						}

						// Receives the stored state before this update; it is compared field by
						// field with object to detect manager, name and activity changes and is
						// handed to the event builder.
						Project beforeUpdateObject = new Project();
						boolean isPMChanged = false;
						User newPMUser=null;
						Group newPMGroup = null;
						// set flag for status changes to be saved in DB
						if (_projectDB.load (ctx, object.getObjectID(), beforeUpdateObject)) {
							boolean origActiveProj = beforeUpdateObject.isProjectStatusActive(_projectStatusMap);
							boolean activeProj = object.isProjectStatusActive(_projectStatusMap);

							// XOR marks a flip in either direction: active to inactive or inactive
							// to active gives true, active to active or inactive to inactive gives
							// false, so the task scheduler is touched after commit only on a flip.
							projActivatedOrDeactivated = origActiveProj ^ activeProj;
							// Set only for the inactive-to-active direction; active-to-inactive
							// and no change both store false.
							object.setStatusChangedToActive(!origActiveProj && activeProj);

							// load the attributes that could potentially be modified
							if (object.getAttributesModified())
							{
								// Original attribute values are loaded only when the caller
								// flagged attribute changes, and also feed the attribute-changed
								// event. With checkSecurityNonActiveProjects above 0 the
								// inactive-project rule is then applied; its SecurityException is
								// mapped to SECURITYEXCEPTION_TAG by the catch at the end of exec.
								_projectDB.loadAttributeValues(ctx, object.getObjectID(), origAtts, null);

								// then do check on attributes
								if (checkSecurityNonActiveProjects > 0 && !EJBSecurityUtils.canChangeInactiveProjectAtttributes(ctx, object, origAtts, _projectStatusMap, null))
									throw new SecurityException("Project (project id > "+object.getObjectID()+") cannot be saved as it is currently forbidden to update Inactive Project Attributes.");
							}
							// check if the project manager changed, if changed do operation

							String oldProjectManagerID = beforeUpdateObject.getManagerID();
							// The manager comparison covers both the ID and whether the manager is
							// a group.
							boolean oldProjectManagerIsGroup = beforeUpdateObject.isGroupPM();
							String newProjectManagerID = object.getManagerID();
							boolean newProjectManagerIsGroup = object.isGroupPM();

							// The manager counts as changed when the ID differs ignoring case or
							// when the user/group kind differs; for example the same ID switched
							// from a user manager to a group manager still counts as a change.
							if (!oldProjectManagerID.equalsIgnoreCase(newProjectManagerID) || oldProjectManagerIsGroup != newProjectManagerIsGroup) {
								// check if it the old project manager is not the new project manager
								isPMChanged = true;

								// The new manager must exist: a group must load and not be
								// deleted, a user must load, not be deleted and be active. The
								// IllegalArgumentException thrown otherwise is mapped to
								// ILLEGALARGUMENTEXCEPTION_TAG.
								if(newProjectManagerIsGroup){
									newPMGroup = new Group();
									boolean existGroup = _groupDB.load(ctx, newProjectManagerID, newPMGroup);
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

								// A group manager is accepted only when its nested users include
								// at least one project manager, as groupTMBean resolves them with
								// the caller's identity; a user manager must hold the project
								// manager role or be an admin.
								if(newProjectManagerIsGroup){
									// if is group then check if it has project managers
									Vector<User> PMUsers = new Vector<>();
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

								// The project's cached permissions are cleared only after the new
								// manager has passed every check above; a failed check leaves them
								// untouched and aborts the save.
								_setupUtil.cleanupAllProjectPermissions (ctx, object.getObjectID());
							}

							// check project name change
							String origName = beforeUpdateObject.getName();
							String newName = object.getName();
							// Case-insensitive: renaming "Alpha" to "ALPHA" is not a name change
							// and does not trigger the relation reindex after commit.
							projectNameChanged = !origName.equalsIgnoreCase(newName);
						}

						// indexAction becomes 2 whatever its starting value, so the listener
						// updates the index entry rather than adding one. The events are then
						// built by comparing beforeUpdateObject with object; newPMUser and
						// newPMGroup are non-null only after a manager change, which is what adds
						// the manager-changed event.
						_projectDB.update(ctx, object);
						indexAction = 2;

						// Construct project events
						eventBusEvents.addAll(constructProjectInfoChangedEvents(ctx, operator, object, beforeUpdateObject, newPMUser,newPMGroup, origAtts));
						// Called once the update and event building succeeded, so a failure above
						// leaves the object's flags as they were.
						object.successfulUpdate();
					}
					else {
						// Insert uses the ID generated above; the smart name is resolved in the
						// same transaction here, whereas saveProject leaves that step until after
						// commit.
						_projectDB.insert(ctx, id, object);
						object.successfulUpdate();

						// OK to resolve smart name
						_projectDB.resolveSmartNameIterator(ctx, object);
					}


					// Final copies of the values the anonymous listener needs, since it cannot
					// read the mutable locals.
					final String finalId = id;
					final int finalIndexAction1 = indexAction;
					final boolean finalProjectNameChanged = projectNameChanged;
					final boolean finalProjActivatedOrDeactivated = projActivatedOrDeactivated;
					// Registered before exec returns. Its commitEvent does nothing unless
					// info.real() is true, and then opens a second transaction on the same
					// connection for the follow-up work; interest() asks for COMMIT notifications
					// alone and exception() does nothing.
					t.addListener(new TransactionEventListener() {
						@Override
						public void commitEvent(final CommitInfo info) {
							// Only a commit reported as real starts the follow-up work.
							if (info.real()) {
								try {
									TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
										@Override
										public Void exec(SubTransaction t)throws SQLException, WebCenterRemoteException {
											// Templates skip task scheduling here and indexing
											// below; the event loop in between still submits their
											// events.
											if (!object.isTemplate())
											{
												// Tasks change only when the project flipped between
												// active and inactive and the site has the task
												// management license.
												if (finalProjActivatedOrDeactivated && _setupUtil.hasTaskManagementLicense())
												{
													// get current project id
													String projID = object.getObjectID();
													// Falls back to the generated ID if the project
													// object carries none.
													if (projID == null || projID.length() == 0) {
														projID = finalId;
													}

													final ProjectWcTaskMgrDB projTaskMgrDB = new ProjectWcTaskMgrDB();
													final Vector<ProjectWcTaskView> projTaskList = new Vector<ProjectWcTaskView>();
													final String finalProjectID = projID;
													// The task scheduler is touched only after this
													// inner transaction commits for real; loading and
													// scheduling errors are logged and not rethrown, so
													// they never undo the save.
													t.addListener(new TransactionEventListener() {
														@Override
														public void commitEvent(final CommitInfo info) {
															if (info.real()) {
																try {
	projTaskMgrDB.loadProjectWcTasks(ctx, finalProjectID, projTaskList, null);

	if (projTaskList != null && projTaskList.size() > 0)
	{
																			// The status after the save picks the direction: an
																			// active project has its tasks added to the
																			// scheduler, an inactive one has them removed.
																			if (object.isProjectStatusActive(_projectStatusMap))
																				taskSched.addSetOfTasks(projTaskList);
																			else
																				taskSched.removeSetOfTasks(projTaskList, null);
	}
																} catch (Exception e) {
	_logger.log(Level.SEVERE, "Failed loading tasks for the task scheduler", e);
																}
															}
														}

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
													// Events go out in the order
													// constructProjectInfoChangedEvents built them; a
													// due date event also sends a notification, and a
													// notification failure is logged so the remaining
													// events are still submitted.
													eventBusBean.submitEvent(event);
													if(event instanceof ProjectDueDateChangedEvent){
														try{
	eventHandlerBean.NotifyOnProjectDueDateChange(ctx, operator, object.getObjectID());
														}catch (Exception e) {
	_logger.log(Level.SEVERE, "Failed notifying for project due date changed event", e);
														}
													}
												}

											if (!object.isTemplate())
											{
												try
												{
													// Action 1 adds the new project to the search index;
													// action 2 updates its entry, reindexes its
													// relations when the name changed, and refreshes the
													// tasks indexed under the project.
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
													// An IllegalArgumentException from indexing is
													// rethrown as a tagged exception; any other indexing
													// failure is only logged, and the save still counts
													// as done.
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
									// Failures of the follow-up transaction leave commitEvent as
									// WebCenterRemoteException, with SQLException tagged
									// UNKNOWNSQLEXCEPTION_TAG.
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
								}
							}
						}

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
					// Maps failures inside exec to tags: IllegalArgumentException from the manager
					// checks, SecurityException from the inactive-attribute rule, DocRefException
					// carrying the offending attribute ID, SQLException, and anything else as
					// UNKNOWN_EXCEPTION.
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
        // Releases the context on every path out of the transaction block, success or failure.
        _setupUtil.releaseConnections();
    }

    // The caller's own object comes back, after successfulUpdate() was called on it inside the
    // transaction.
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
        // Same validation as the three-argument save but with no fallback to validateProject: a
        // failed project manager check is rethrown. The write is delegated to saveProject with
        // updateModifiedDate passed through; the operator stays null when authentication yields no
        // access object, and saveProject then substitutes the fixed operator ID.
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

                // Runs saveProject on the context opened above; the finally below releases it
                // after saveProject has returned or thrown.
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
     * Creates or updates a Project in the given context. A new project needs a project manager;
     * a change of attribute values only needs update permission on the project; any other change
     * needs the project manager of the project or, failing that, update permission on it.
     */
    public Project saveProjectWithPermissionCheck(AppContext ctx, String userIdentity, Project project, boolean updateModifiedDate,
            boolean onlyAttributeChanges) throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try
        {
            // Validation runs on _setupUtil's own context and is released in the finally before
            // the save, while saveProject writes through the caller's ctx, which must be open and
            // stays the caller's to release.
            _setupUtil.setupWebCenterContext();
            if (!project.isLoaded())
            {
                _setupUtil.validateProjectMgr(userIdentity, project.getObjectID(), (short) 2, project);
            }
            else if (onlyAttributeChanges)
            {
                _setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 3);
            }
            else
            {
                try
                {
                    _setupUtil.validateProjectMgr(userIdentity, project.getObjectID(), (short) 3, project);
                }
                catch (WebCenterRemoteException ex)
                {
                    // For a change beyond attribute values, a failed project manager check falls
                    // back to validateProject with code 3; if the fallback also fails, its
                    // exception is what the caller sees.
                    _setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 3);
                }
            }
        }
        catch (WebCenterRemoteException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // Fixed operator ID when authentication gives no access object, as in the three-argument
        // save.
        Operator operator = aco != null ? new Operator(aco) : new Operator("00001_0000000001");
        // Index action 2 for a loaded project and 1 for a new one; saveProject sets 2 for updates
        // anyway, so the choice matters for inserts.
        return saveProject(ctx, operator, project, updateModifiedDate, project.isLoaded() ? 2 : 1);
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
        // No identity and no permission check is made; the operator is null, so saveProject
        // records the fixed operator ID.
        return save (project, updateModifiedDate, null);
    }

    /**
     * Saves without any identity or permission check. Index action 1 is passed, which matters only
     * for new projects: saveProject replaces it with 2 when the project is loaded.
     */
    public Project save(Project project, boolean updateModifiedDate, Operator operator)
        throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();

            return saveProject(_setupUtil.getWebCenterContext(), operator, project, updateModifiedDate,
                               1);
        }
        catch (WebCenterRemoteException ex)
        {
            throw ex;
        }
        catch (java.sql.SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (java.lang.Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Shared save core. Compared with the three-argument save: the locked-status check also admits
     * system user IDs; a manager change is detected with isProjectManager and the new manager is
     * loaded just to fill the event; the due date is recomputed from its linked attribute;
     * document BOM entries are processed; a new project's smart name is resolved after commit;
     * indexing is not limited to non-templates; and t.commit() is called explicitly before
     * returning.
     */
    private Project saveProject(AppContext ctx, Operator operator, Project object, boolean updateModifiedDate, final int lIndexAction)
        throws WebCenterRemoteException
    {
    	// A null operator becomes the fixed operator ID, so the event builder and the
    	// locked-status check below always have a user ID to work with.
    	if (operator == null)															
    		operator = new Operator("00001_0000000001");									
    	final Operator finalOperator = operator;										

    	try
        {
            return TransactionUtil.<Project>withTransaction(_logger, ctx.getConnection(), new WTCode<Project>() {
                public Project exec(SubTransaction t)
                    throws SQLException, WebCenterRemoteException
                {
                    
                	try
                    {
                		boolean projectNameChanged = false;
                		final List<ProjectEvent> eventBusEvents = new ArrayList<>();
                		// Starts at the caller's action; the update branch overwrites it with 2.
                		int templIndexAction = lIndexAction;
                		// Reloaded per save; the post-commit listener reads the field again to
                		// choose between adding and removing tasks.
                		_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx); 
                		boolean projActivatedOrDeactivated = object.isProjectStatusActive(_projectStatusMap);              
                        String id = "";
                        if (!object.isLoaded()) id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                        if (object.isLoaded())
                        {
                            if (object.isStatusModified())
                            {
                            	// A locked status can still be changed by a system user ID or an
                            	// admin; anyone else gets SECURITYEXCEPTION_TAG before any member
                            	// permissions are cleared.
                            	if(_projectDB.isProjectStatusLocked(ctx, object) && (!User.isSysUserID(finalOperator.getUserID()) && !_userDB.isAdmin(ctx, finalOperator.getUserID())))
                            		throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,
                            				"The project status is locked, you need to be an admin user to change the project status");
                            	
                            	// Clears the cached permissions of each user member, as the
                            	// three-argument save does.
                            	Vector<UserMemberView> memberList = new Vector<UserMemberView>();
	                        	ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
	                        	memberMgrDB.getProjectAllUserMembers(ctx, object.getObjectID(), memberList, null);
	                        	if (memberList != null && memberList.size() > 0)
	                        	{
	                        		for (int i = 0; i < memberList.size(); i++)
	                        		{
		                        		UserMemberView member = memberList.get(i);
	                        			AccessControlMgr.getInstance().cleanupUserPermissions(member.getUser().getObjectID());
	                        		}
	                        	}
                            }
                            Project beforeUpdateObject = new Project();
                            User newPMUser = null;
                            Group newPMGroup = null;
                            // Only when the stored row loads are the activation flip and the
                            // manager compared; otherwise projActivatedOrDeactivated keeps its
                            // starting value and no manager event is built.
                            if(_projectDB.load(ctx, object.getObjectID(), beforeUpdateObject)){
                            	boolean origActiveProj = beforeUpdateObject.isProjectStatusActive(_projectStatusMap);
                            	boolean activeProj = object.isProjectStatusActive(_projectStatusMap);
                            	projActivatedOrDeactivated = origActiveProj ^ activeProj;
                            	object.setStatusChangedToActive(!origActiveProj && activeProj);
	                            // isProjectManager compares the incoming manager with the stored
	                            // ID and kind; on a mismatch the project's cached permissions are
	                            // cleared and the new manager, user or group, is loaded to fill
	                            // the manager-changed event.
	                            if(!object.isProjectManager(beforeUpdateObject.getManagerID(), beforeUpdateObject.isGroupPM())){
	                                _setupUtil.cleanupAllProjectPermissions(ctx, object.getObjectID()); //something with permissions changed
	                                if(object.isGroupPM()){
	                                	newPMGroup = new Group();
	                                	GroupDB groupDB = new GroupDB();
	                                	groupDB.load(ctx, object.getManagerID(), newPMGroup);
	                                } else {
	                                	newPMUser = new User();
	                                	UserDB userDB = new UserDB();
	                                	userDB.load(ctx, object.getManagerID(), newPMUser);
	                                }
	                            }
                            }

                            // Check for due date updates
                            checkProjectDueDate(ctx, object);
                            
                            // checkProjectDueDate has just replaced the due date from its linked
                            // attribute, if any, so the update below writes the derived date.
                            // Original attribute values are loaded here whether or not attributes
                            // were flagged, and read through _setupUtil's context rather than ctx.
                            Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute>();
                            _projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), object.getObjectID(), origAtts, null);
                            
                            // processing of projectdocbom starts
                            List<ProjectDocBOM> projectDocBOMListUpdated = new ArrayList<ProjectDocBOM>();
                            List<ProjectDocBOM> projectDocBOMListDeleted = new ArrayList<ProjectDocBOM>();
                            List<ProjectDocBOM> projectDocBOMListAdded = new ArrayList<ProjectDocBOM>();
                            
                            ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();
                            
                            // Splits the incoming BOM definitions: loaded and deleted entries go
                            // to the deleted list, loaded and kept entries to the updated list as
                            // their stored copy, new entries to the added list. For example A
                            // (loaded, deleted), B (loaded) and C (new) give deleted [A], updated
                            // [stored B], added [C].
                            if(object.getDocBomDefinitionList() != null) {
    	                        for(ProjectDocBOM projectDocBOM : object.getDocBomDefinitionList()) {
    	                        	if(projectDocBOM.isLoaded()) {
    	                        		if(projectDocBOM.isDeleted()) {
    	                        			projectDocBOMListDeleted.add(projectDocBOM);
    	                        		} else {
    	                        			// The stored copy is read here, before the update
    	                        			// below, so checkCountChanged can later compare the
    	                        			// previous stored version with the incoming one.
    	                        			ProjectDocBOM oldProjectDocBOM = new ProjectDocBOM();
    	                        			projectDocBOMDB.load(ctx, projectDocBOM.getObjectID(), oldProjectDocBOM);
    	                        			projectDocBOMListUpdated.add(oldProjectDocBOM);
    	                        		}
    	                        	} else {
    	                        		projectDocBOMListAdded.add(projectDocBOM);
    	                        	}
    	                        }
                            }
                            // processing of projectdocbom ends
                            
                            String origName = beforeUpdateObject.getName();
                            String newName = object.getName();
                            // Determine if project name has changed or not to trigger update
                            // of indexed Project's name in References
                            projectNameChanged = !origName.equalsIgnoreCase(newName);
                            // Writes the project; updateModifiedDate goes to the DB helper, which
                            // decides whether the modified date is touched.
                            _projectDB.update(ctx, object, updateModifiedDate);

                            // Events are built from the stored state, the incoming object, the
                            // manager loaded above and the attributes read before the update.
                            eventBusEvents.addAll(constructProjectInfoChangedEvents(ctx, finalOperator, object, beforeUpdateObject, newPMUser, newPMGroup, origAtts));
                            
                            // processing of projectdocbom starts
                            Map<String, ProjectDocBOM> projectDocBOMMap = new HashMap<>();
                            // Indexes the incoming BOM entries by object ID so each stored copy
                            // can find its incoming counterpart; the map is filled only when there
                            // is at least one updated entry to compare.
                            if(!projectDocBOMListUpdated.isEmpty() && object.getDocBomDefinitionList() != null)
                            {
                            	for(ProjectDocBOM projectDocBOM : object.getDocBomDefinitionList())
                            	{
                            		projectDocBOMMap.put(projectDocBOM.getObjectID(), projectDocBOM);
                            	}
                            }
                            
                            // BOM actions run after the project update and inside the same
                            // transaction: deletions first, then additions, then count comparisons
                            // between stored and incoming versions.
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListDeleted) {
                            	if(projectDocBOM != null)
                            		projectBOMBean.doDeletedActions(ctx, finalOperator, projectDocBOM);
                            }
                            
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListAdded) {
                            	projectBOMBean.doAddedActions(ctx, finalOperator, projectDocBOM);
                            }
                            
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListUpdated) {
                            	ProjectDocBOM projectDocBOMUpdated = projectDocBOMMap.get(projectDocBOM.getObjectID());
                            	// An updated entry whose ID has no incoming counterpart in the map
                            	// is skipped.
                            	if(projectDocBOMUpdated != null)
                            		projectBOMBean.checkCountChanged(ctx, finalOperator, projectDocBOM, projectDocBOMUpdated);
                            }
                            // processing of projectdocbom ends
                    
 
                            templIndexAction = 2;
                            // Index action 2 makes the listener update the existing index entry;
                            // successfulUpdate() is reached only after the BOM work succeeded.
                            object.successfulUpdate();
                        }
                        else
                        {
                        	// A new project is inserted with the generated ID; its smart name is
                        	// resolved by the listener below after the real commit, in a separate
                        	// transaction.
                        	_projectDB.insert(ctx, id, object);
                            object.successfulUpdate();
                            
                            // A NameConflictException there becomes PROJECT_NAME_IN_USE, but the
                            // surrounding catch logs it, so the caller of saveProject does not see
                            // it.
                            t.addListener(new TransactionEventListener() {
                                public void commitEvent(CommitInfo info)
                                {
                                    if (info.real())
                                    {
                                        try {
                                            TransactionUtil.<Object>withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
                                                public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                                                	try
                                                	{
                                                		_projectDB.resolveSmartNameIterator(ctx, object, t);
                                                	}
                                                	catch (NameConflictException e)
                                                	{
                                                		throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_NAME_IN_USE, e);
                                                	}
                                                	catch (Exception e)
                                                	{
                                                		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                	}
                                                    return null;
                                                }
                                            });

                                        } catch (Exception e) {
                                            _logger.log(Level.SEVERE, "Could not resolve smartname iterator", e);
                                        }
                                    }

                                }

                                public void exception(CommitInfo info, Exception e) {
                                }

                                public Type[] interest() {
                                    return new Type[]{Type.COMMIT};
                                }
                            });
                        }
                        // Final copies for the post-commit listener.
                        final int finalIndexAction = templIndexAction;
                        final boolean finalProjActivatedOrDeactivated = projActivatedOrDeactivated;
                        final boolean finalProjNameChanged = projectNameChanged;
                        final String finalId = id;
                        final List<ProjectEvent> finalEventBusEvents = eventBusEvents;
                        // After a real commit: schedule or unschedule tasks on an activation flip
                        // (not for templates, and only with the task management license), submit
                        // the events and send due date notifications, then add or update the
                        // index. One try covers all of it, so the first failure skips the
                        // remaining steps and is logged, never reaching the caller.
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(CommitInfo info)
                            {
								if (info.real()) {
									try {
										if (!object.isTemplate() && finalProjActivatedOrDeactivated &&
												_setupUtil.hasTaskManagementLicense()) {
											String projID = object.getObjectID();
											// Falls back to the generated ID when the object
											// carries none.
											if (projID == null || projID.length() == 0)
												projID = finalId;
											ProjectWcTaskMgrDB projTaskMgrDB = new ProjectWcTaskMgrDB();
											Vector<ProjectWcTaskView> projTaskList = new Vector<ProjectWcTaskView>();
											projTaskMgrDB.loadProjectWcTasks(ctx, projID, projTaskList, null);

											if (projTaskList != null && projTaskList.size() > 0) {
												// Active after the save means the tasks are added to
												// the scheduler; inactive means they are removed.
												if (object.isProjectStatusActive(_projectStatusMap))
													taskSched.addSetOfTasks(projTaskList);
												else
													taskSched.removeSetOfTasks(projTaskList, null);
											}
										}
										for (ProjectEvent event : finalEventBusEvents) {
											eventBusBean.submitEvent(event);
											if (event instanceof ProjectDueDateChangedEvent){
												eventHandlerBean.NotifyOnProjectDueDateChange(ctx, finalOperator, object.getObjectID());
											}
										}
                                        if (finalIndexAction == 1)
                                        {
                                            indexModifier.addProject(ctx, object.getObjectID(), false);
                                        }
                                        else
                                        {
                                            indexModifier.updateProject(ctx, object.getObjectID(), true, true);
                                            if (finalProjNameChanged)
                                            	indexModifier.updateProjectRelationsInIndex(ctx, object.getObjectID());
                                            
                                            indexModifier.modifyTaskByProjId(ctx,object.getObjectID());
                                        }
                                    	} catch(Exception ex){
                                    		_logger.log(Level.SEVERE, "Exception while doing post-commit actions on saving project", ex);
                                    	}
                                }
                            }

                            public void exception(CommitInfo info, Exception e)
                            {
                            }

                            public Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });

                        // Commits the sub-transaction before returning the object; the listeners
                        // above act on a commit only when info.real() reports it as real.
                        t.commit();
                        return object;
                    }
                    catch (WebCenterRemoteException ex)
                    {
                        // Each failure is logged here and, for the same exception, again by the
                        // outer catch below.
                        _logger.log(Level.SEVERE, "WebCenterRemoteException while saving project", ex);
                        throw ex;
                    }
                    catch (DocRefException ex)
                    {
                        _logger.log(Level.SEVERE, "DocRefException while saving project", ex);
                        throw new WebCenterRemoteException(AttributeErrorTags.DOC_REF_UPDATE_VERSION_ERROR, ex.getAttributeId());
                    }
                    catch (java.lang.Exception ex)
                    {
                        _logger.log(Level.SEVERE, "Exception while saving project", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                }
            });
        }
        catch (WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE, "WebCenterRemoteException while saving project", ex);
            throw ex;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "SQLException while saving project", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (java.lang.Exception ex)
        {
            _logger.log(Level.SEVERE, "Exception while saving project", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Compares the stored project with the saved one and returns events in a fixed order: manager,
     * status, attributes, information, salesperson, customer, due date. A project renamed whose
     * due date offset went from 0 to 2 yields [ProjectInformationChangedEvent,
     * ProjectDueDateChangedEvent]. Nothing is published here; the callers submit the list after
     * commit.
     */
    private List<ProjectEvent> constructProjectInfoChangedEvents(AppContext ctx, Operator finalOperator,
			Project project, Project oldProject, User newPMUser, Group newPMGroup, List<ProjectAttribute> origAtts) {
    	List<ProjectEvent> eventBusEvents = new ArrayList<>();
		// A manager event is added when either new manager object was loaded by the caller, which
		// the callers do only on a manager change.
		if (newPMUser != null || newPMGroup != null) {
			ProjectManagerChangedEvent pmChangeEvent = new ProjectManagerChangedEvent(ctx, finalOperator,
					project.getObjectID());
			pmChangeEvent.setNewPMGroup(newPMGroup);
			pmChangeEvent.setNewPMUser(newPMUser);
			eventBusEvents.add(pmChangeEvent);
		}
		// Driven by the object's own status-modified flag rather than by comparing statuses with
		// oldProject.
		if (project.isStatusModified()) {
			eventBusEvents.add(new ProjectStatusChangedEvent(ctx, finalOperator, project.getObjectID(), project));
		}
		// Needs both the modified flag and a real difference between the original and new
		// attribute lists; a flagged save with unchanged values adds nothing.
		if (project.getAttributesModified()) {
			if (BackEndAttributeUtil.isDifferentAttributeList(origAtts, project.getAttributeList())) {
				eventBusEvents.add(new ProjectAttributeChangedEvent(ctx, finalOperator, project.getObjectID(), origAtts,
						project.getAttributeList()));
			}
		}
		// Objects.equals treats two nulls as equal, so a description that stays null is not a
		// change.
		if (!Objects.equals(oldProject.getName(), project.getName()) || !Objects.equals(oldProject.getDescription(), project.getDescription()))
			eventBusEvents.add(new ProjectInformationChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject, project));
		// ID fields are compared through IdGenerator.equals rather than String.equals.
		if (!IdGenerator.equals(oldProject.getSalespersonID(), project.getSalespersonID())) {
			eventBusEvents.add(new SalesPersonChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
					project));
		}
		// One customer event covers a change of customer, of location, or of both.
		if (!IdGenerator.equals(oldProject.getCustomerID(), project.getCustomerID()) || !IdGenerator.equals(oldProject.getLocationID(), project
				.getLocationID())) {
			eventBusEvents.add(new ProjectCustomerChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
					project));
		}
		// A change of due date, linked due date attribute or offset adds a due date event; the
		// callers also send a notification for this event type.
		if (!Objects.equals(oldProject.getDueDate(), project.getDueDate()) || !IdGenerator.equals(oldProject.getDueDateAttributeID(), project.getDueDateAttributeID())
				|| oldProject.getDueDateOffset() != project.getDueDateOffset()) {
			eventBusEvents.add(new ProjectDueDateChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
				project));
		}
				
		return eventBusEvents;
	}

    
    
    /**
     * Returns the project if the caller may view it, or null when no project loads for the ID. A
     * denied caller may still read a template by passing the general project manager check; an
     * SQLException while testing for a template rethrows the original denial instead of the SQL
     * error.
     */
    public Project findById(String userIdentity, String objectId) throws WebCenterRemoteException
    {
        // Both the identity and the ID must be non-blank, or the else branch at the end throws
        // INVALIDPARAMETER_TAG.
        if (StringUtils.checkForValue(userIdentity) && StringUtils.checkForValue(objectId))
        {
            Project object = new Project();

            try
            {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject(userIdentity, objectId, (short) 1);
            }
            catch (WebCenterRemoteException ex)
            {
                try
                {
                    // Template fallback: the denial stands unless the ID names a template and the
                    // caller passes validateProjectMgr.
                    TemplateDB templateDB = new TemplateDB();
                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), objectId))
                        _setupUtil.validateProjectMgr(userIdentity);
                    else
                    {
                        _setupUtil.releaseConnections();

                        throw ex;
                    }
                }
                catch (WebCenterRemoteException x)
                {
                    _setupUtil.releaseConnections();

                    throw x;
                }
                catch (SQLException x)
                {
                    _setupUtil.releaseConnections();

                    throw ex;
                }
                catch (Exception x)
                {
                    _setupUtil.releaseConnections();

                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
                }
            }
            catch (Exception ex)
            {
                _setupUtil.releaseConnections();

                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                // Loads after validation; isLoaded() then decides between the object and null
                // below.
                _projectDB.load(_setupUtil.getWebCenterContext(), objectId, object);
            }
            catch (java.lang.IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
            }
            catch (java.sql.SQLException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (java.lang.Exception ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            finally
            {
                _setupUtil.releaseConnections();
            }

            if (object.isLoaded())
                return object;
            else
                return null;
        }
        else
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity or Project id parameter");
        }
    }
	
	
	/**
	 * No identity or permission check; returns null when the project does not load. A setup
	 * failure is tagged CONNECTIONFAILURE_TAG.
	 */
	public com.dorviza.webcenter.src.root.Project findByIdLocal(String objectId) throws WebCenterRemoteException {
		com.dorviza.webcenter.src.root.Project object = new com.dorviza.webcenter.src.root.Project();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException x) {
			//release the connection
			_setupUtil.releaseConnections();
			//need to rethrow the exception
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
		}

		try {
			_projectDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if(object.isLoaded()) {
			return object;
		} else {			
			return null;
		}
	}

	
	
	/**
	 * Marks the project deleted inside one transaction, after a project manager check with code 4,
	 * and leaves the cleanup to a listener that runs after a real commit: unscheduling tasks,
	 * publishing ProjectDeletedEvent with the project's discussion thread IDs, and removing the
	 * project, its relations and its tasks from the search index.
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		}

        try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity,
					objectId, (short) 4, null);			
	        
	    } catch ( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();	    	
	    	throw ex;
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 

        // Final so the commit listener can read the tasks collected inside the transaction.
        final Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
        final Vector<ProjectWcTaskView> lProjTaskList = new Vector<ProjectWcTaskView>();  
        
        // The operator is stamped on the relation change and deletion events.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		final Operator operator = new Operator(aco);
		

		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
			        try {
						ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
						
						// Reloaded so the listener can tell whether the project was active when it
						// was deleted.
						_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);

						// The project, its documents and their index update info, its tasks, its
						// parent and child relations and its discussion thread IDs are all read
						// before _projectDB.markAsDeleted, so the later steps work from the state
						// before deletion.
						com.dorviza.webcenter.src.root.Project project = new com.dorviza.webcenter.src.root.Project();			
						_projectDB.load(ctx, objectId, project);
						_projDocMgrDB.loadByProjectId(ctx, objectId, lProjDocList);
						// Create map with index update info for project docs
						Map<String,Vector<String>> docIndexingInformation = indexModifier.getUpdateInfoForProjectDocs(ctx, lProjDocList);
				        Vector<ProjectWcTaskView> ltList = new Vector<ProjectWcTaskView>();
						taskMgrDB.loadProjectWcTasks(ctx, objectId, ltList, null);
						lProjTaskList.addAll(ltList);

						List<Project> parents = _projectRelationMgrDB.findProjectParents(ctx, objectId);
						List<Project> children = _projectRelationMgrDB.findProjectChildren(ctx, objectId);
						
				        DiscussionThreadMgrDB discussionThreadMgrDB = new DiscussionThreadMgrDB();
				      	List<String> allProjectThreadIDs = discussionThreadMgrDB.loadDiscussionThreadIDsForProject(ctx, objectId, false);
						
				    	// Marks the project deleted, then lets projectRelationTM react, passing
				    	// the parents and children captured beforehand.
				    	_projectDB.markAsDeleted(ctx, objectId);
				    	
				    	projectRelationTM.handleChangeEvent(operator, ctx, parents, children, project);

						t.addListener(new TransactionEventListener() {
							@Override public void commitEvent(CommitInfo info) {
								if (info.real()) {
									// After the real commit: unschedule the project's tasks, publish the
									// deletion event and clean up the search index

									if (!project.isTemplate() && project.isProjectStatusActive(_projectStatusMap) &&
														_setupUtil.hasTaskManagementLicense()){
										taskSched.removeSetOfTasks( lProjTaskList, null );
									}

									// The event carries the template flag and the thread IDs
									// collected before deletion.
									ProjectDeletedEvent projDeletedEvent = new ProjectDeletedEvent(
											ctx, operator, objectId, project.isTemplate()); 
									projDeletedEvent.setThreadIDs(allProjectThreadIDs);
									eventBusBean.submitEvent(projDeletedEvent);
								
							        // Index cleanup uses docIndexingInformation computed inside
							        // the transaction; an IllegalArgumentException is rethrown as
							        // a tagged exception, other failures are logged.
							        try {
										/**
										 	* Invoke text search indexer for project and docs
										 	*
										 	*/
								        
								        indexModifier.deleteProject( ctx, objectId, docIndexingInformation );
								        indexModifier.updateProjectRelationsInIndex( ctx, objectId );
										// Removes each task of the project from the index, one
										// call per task.
										for (int i=0; i<lProjTaskList.size(); i++) {
											ProjectWcTaskView task = lProjTaskList.elementAt(i);
											indexModifier.deleteTask( ctx, task.getObjectID() );
							        	} // for    
							        } catch ( IllegalArgumentException ex ) {
										throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );			
									} catch ( Exception e ) {
										_logger.log(Level.SEVERE, "ProjectTMBean:markAsDeleted", e);		        	
							        } // catch
								}
							}

							@Override public void exception(CommitInfo info, Exception e) {}

							@Override public Type[] interest() {
								return new Type[] {TransactionEventListener.Type.COMMIT};
							}
						});
						return null;
					} catch (IllegalArgumentException ex) {
						// Failures inside exec are tagged by type; SQLException from
						// withTransaction itself is handled by the outer catch.
						throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
					} catch (SQLException ex) {
						throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						throw new WebCenterRemoteException(	GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					} 
				}
			});
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "SQLException in markAsDeleted", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();			
		}
	}
	
	
	/**
	 * Returns the project's characteristics after the usual view check with code 1; a template may
	 * be read by a caller who passes the general project manager check.
	 */
	public Vector<Characteristic> loadCharacteristics(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		}

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
	    } catch ( WebCenterRemoteException ex ) {
	    	/*normal user validation can fail if the Project Manager/supervisor is looking at
	    	 * a template. By having this extra check when normal auth fail we can assume project
	    	 * managers are supervisors; we can proceed if this is the case */
	    	try {
	    		TemplateDB templateDB = new TemplateDB();
	    		if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
	    			//standard exception was thrown and we're rethrowing it here
	    			_setupUtil.releaseConnections();
	    			throw ex;
	    		}
	    		
	    		_setupUtil.validateProjectMgr(userIdentity);
	    	}  catch ( WebCenterRemoteException x ) {
				_setupUtil.releaseConnections();	    	
		    	throw x;
	    	} catch( SQLException x ) {
	    		//having errors checking if template, signers will see normal authentication exceptions
				_setupUtil.releaseConnections();
				//rethrow the exception which was thrown previously during normal authentication.
	    		throw ex;
	    	} catch ( Exception x) {
				_setupUtil.releaseConnections();			
	    		throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
	    	}
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();			
        	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		Vector<Characteristic> list = new Vector<Characteristic>();

		try {
			// Returned as the helper filled it; this method does not return null.
			_projectDB.loadCharacteristics(_setupUtil.getWebCenterContext(), projectID, list, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}
		return list;
	}

	
	
	/**
	 * Delegates with an empty filter list rather than null.
	 */
	public Vector<Folder> loadFolders(String userIdentity, String projectID) throws WebCenterRemoteException {
		return loadFolders(userIdentity, projectID, new Vector<Criteria>());
	}

	/**
	 * Returns the folders of the project that the caller may view. For a template the caller must
	 * pass the general project manager check and then sees each folder; otherwise validateProject
	 * with code 1 must pass and each folder is then checked on its own.
	 */
	public Vector<Folder> loadFolders(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			
		
		boolean isProjectManagerLookingAtTemplate = false;

		try {
			_setupUtil.setupWebCenterContext();
    		TemplateDB templateDB = new TemplateDB();
    		// The template test comes first here, unlike most read methods, so a template reader
    		// does not go through validateProject.
    		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
    			_setupUtil.validateProjectMgr(userIdentity);
    			isProjectManagerLookingAtTemplate = true;
    		}
	    } catch ( WebCenterRemoteException x ) {
			_setupUtil.releaseConnections();
	    	throw x;
        } catch ( Exception x ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );
	    } 

		try {
			if(!isProjectManagerLookingAtTemplate) {
				_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			}
	    } catch ( WebCenterRemoteException ex ) {
			_setupUtil.releaseConnections();	    	
	    	throw ex;
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();	    	
	    	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		
		Vector<Folder> list = new Vector<Folder>();
		final Vector<Folder> finalList = new Vector<Folder>();

		try {
			// Folder checks are queued on the FetchHandler and run together by loadAllAndGet
			// below; the InOrder slots, one per folder from loopOrder.next(), make the result
			// follow the order of list.
			final FetchHandler fh = new FetchHandler();
			final FetchResult<Void> fetchResult = FetchResult.nop();
			FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

			_projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, list, filterList);

			if(null!=list) {
				for(int i =0; i<list.size(); i++) {
					final Folder folder = list.elementAt(i);
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

					// errorsSkip drops a folder whose check fails instead of failing the whole
					// call; consume adds it to the result when the check passes.
					if(!isProjectManagerLookingAtTemplate) {
						_setupUtil
								.validateFolder(fh, userIdentity, projectID, folder.getObjectID(),
										(short) 1).errorsSkip(inOrder)
								.consume(new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item) throws Exception {
										inOrder.add(finalList, folder, fetchResult);
									}
								});
					} else {
						// A template reader gets the folder with no per-folder check, still
						// through its ordered slot.
						inOrder.add(finalList, folder, fetchResult);
					}

				}
			}

			// Runs the queued checks; errors skipped by errorsSkip are collected in fetchResult.
			fh.loadAllAndGet(fetchResult);
			// Some errors may have been skipped and added to fetchResult.
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);			
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}
		return finalList;
	}
	
	
	
	/**
	 * All documents of the project, without per-folder filtering.
	 */
	public Vector<ProjectDocFolderView> loadDocuments(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, false, false);
	}
	
	/**
	 * Only documents in folders the caller may view.
	 */
	public Vector<ProjectDocFolderView> loadVisibleDocuments(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, true, false);
	}
	
	/**
	 * Like loadVisibleDocuments, and also loads view task status.
	 */
	public Vector<ProjectDocFolderView> loadVisibleDocumentsWithViewTaskInfo(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		return loadDocuments(userIdentity, projectID, filterList, true, true);
	}
	
	
	/**
	 * Shared body of the three methods above: the usual project check with template fallback, then
	 * the documents grouped by folder. With viewPermRequired, folder views in the root folder "0"
	 * are kept and the others kept only when validateFolder passes; the method returns null when
	 * the helper reports false.
	 */
	private Vector<ProjectDocFolderView> loadDocuments(String userIdentity, String projectID, Vector<Criteria> filterList, boolean viewPermRequired, boolean loadViewTaskStatus) throws WebCenterRemoteException {
		if(null==userIdentity || 0==userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");			

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
	    } catch ( WebCenterRemoteException ex ) {
	    	/*normal user validation can fail if the Project Manager/supervisor is looking at
	    	 * a template. By having this extra check when normal auth fail we can assume project
	    	 * managers are supervisors; we can proceed if this is the case */
	    	try {
	    		TemplateDB templateDB = new TemplateDB();
	    		if(!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
	    			//standard exception was thrown and we're rethrowing it here
	    			_setupUtil.releaseConnections();
	    			throw ex;
	    		}
	    		
	    		_setupUtil.validateProjectMgr(userIdentity);
	    	}  catch ( WebCenterRemoteException x ) {
				_setupUtil.releaseConnections();	    	
		    	throw x;
	    	} catch( SQLException x ) {
	    		//having errors checking if template, signers will see normal authentication exceptions
				_setupUtil.releaseConnections();			    		
				//rethrow the exception which was thrown previously during normal authentication.
	    		throw ex;
	    	} catch ( Exception x) {
				_setupUtil.releaseConnections();			
	    		throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, x );	
	    	}
        } catch ( Exception ex ) {
			_setupUtil.releaseConnections();			
        	throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
	    } 
		
	    boolean retval = false;
	    final Vector<ProjectDocFolderView> finalList = new Vector<ProjectDocFolderView>();
		try {
			Vector<ProjectDocFolderView> docFolderViewlist = new Vector<ProjectDocFolderView>();		
			retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, docFolderViewlist, filterList, loadViewTaskStatus);

			// Without viewPermRequired, the helper's list is copied unchanged.
			if ( !viewPermRequired ){
				finalList.addAll(docFolderViewlist);
			} else if(null!=docFolderViewlist) {	    
				final FetchHandler fh = new FetchHandler();
				final FetchResult<Void> fetchResult = FetchResult.nop();
				FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

				for(final ProjectDocFolderView docFolderView : docFolderViewlist) {
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
					String folderID = docFolderView.getFolder().getObjectID();

					// check permissions on folder only if we are not in root folder
					if(folderID.equalsIgnoreCase("0")) {
						// Root folder entries skip the folder check and keep their slot in the
						// ordered result.
						inOrder.add(finalList, docFolderView, fetchResult);
					} else {
						_setupUtil
								.validateFolder(fh, userIdentity, projectID, folderID, (short) 1)
								.errorsSkip(inOrder).consume(new FetchConsumer<Void>() {
							@Override
							public void withResult(Void item) throws Exception {
								inOrder.add(finalList, docFolderView, fetchResult);
							}
						});
					}

				}
				// Runs the queued folder checks; folder views that fail are left out.
				fh.loadAllAndGet(fetchResult);
				// Some errors may have been skipped and added to fetchResult.
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		} catch (SQLException ex) {
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(	GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();			
		}			
		// The helper's return value, not the size of the list, decides between the filtered list
		// and null.
		if(retval) {
			return finalList;
		} else {
			return null;
		}
	}

	/**
	 * Returns the project's documents that sit in folders the caller may view, as a flat list. A
	 * table is filled per folder with true on a passed check and false on a failed one, and the
	 * root folder "0" is added as true; a document whose folder has no entry or false is dropped.
	 * For example folders F1 passed and F2 failed give documents from the root and F1 only.
	 */
	public Vector<ProjectDoc> loadDocuments(String userIdentity, String projectID) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}

		Vector<Folder> folderList = new Vector<Folder>();
		final Hashtable<String, Boolean> folderTableWithPermission = new Hashtable<String, Boolean>();
		Vector<ProjectDoc> list = new Vector<ProjectDoc>();
		Vector<ProjectDoc> finalList = new Vector<ProjectDoc>();
		boolean retval = false;
		
		try{
			// This return value is overwritten by the document load below, so only the latter
			// decides between the list and null.
			retval = _projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, folderList, null);
			
			//Check if a user has permission on each folder
			FetchHandler fh = new FetchHandler();
			FetchResult< Void> fetchResult = FetchResult.nop();
			
			if(folderList != null && folderList.size() > 0){
				
				for(int i=0; i<folderList.size(); i++){
		    		Folder folder = folderList.get(i);
		    		// Each check records its outcome under the folder ID through consume or
		    		// errorsHandle, so a denied folder marks false instead of aborting the call.
		    		final String folderID = folder.getObjectID();
		    		//Record whether the user passes the folder validation
		    		_setupUtil.validateFolder(fh, userIdentity, projectID, folderID, (short) 1)
		    		.consume(new FetchConsumer<Void>() {

						@Override
						public void withResult(Void item) throws Exception {
							folderTableWithPermission.put(folderID, true);
						}
					}).errorsHandle(new FetchErrorHandler() {
						
						@Override
						public void handleError(Exception x) {
							folderTableWithPermission.put(folderID, false);
						}
					});
				}
			}
			// Runs all queued folder checks before the table is consulted.
			fh.loadAllAndGet(fetchResult);
			
			//Add root folder permission as true
			folderTableWithPermission.put("0", true);
			
			retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, list);
					        		        	
	        //Keep only documents in folders the user has permission on
	        if(list != null && list.size() > 0){
	    	    for(int i=0; i<list.size(); i++){
		    		ProjectDoc elem = list.get(i);
		    		// A missing entry yields null, which is treated like a denial.
		    		Boolean permission = folderTableWithPermission.get(elem.getFolderID());
		    		if(permission != null && permission){
		    			finalList.addElement(elem);
		    		}
		    	}
	        }
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		if(retval)
		   return finalList;
		else
		   return null;
	}
	
	/**
	 * Document and checkout views from _projDocMgrDB after the usual project check with template
	 * fallback; null when the helper reports false.
	 */
	public Vector<DocVersionCheckoutView> loadDocFolderViewList(String userIdentity, String projectID, 
				Vector<Criteria> filterList) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>();
		boolean retval = false;
		
		try{
			retval = _projDocMgrDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, list, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		if(retval)
			return list;
		else
			return null;
	}
	
	/**
	 * The versions of one document, restricted to the given project by a single criterion carrying
	 * the project ID, after the usual check with template fallback.
	 */
	public Vector<DocVersionView> loadDocVersionViewWithProjectByDocID(String userIdentity, String projectID,
			String docID) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		        try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		    catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		    catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		    catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		Vector<DocVersionView> list = new Vector<DocVersionView>();
		DocVersionMgrDB versionMgrDB = new DocVersionMgrDB();
		
		try{
			// The helper takes a list of document IDs; this call passes one.
			Vector<String> docIDs = new Vector<String>();
			docIDs.addElement(docID);
			// restrict the versions to the given project
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteria = new Criteria();
			criteria.setCategory(11);
			criteria.setField(1);
			criteria.setFromValue(projectID);
			filterList.addElement(criteria);
			versionMgrDB.loadDocVersionViewWithProjectListByDocIDs(_setupUtil.getWebCenterContext(), docIDs, list, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		// An empty result is turned into null rather than an empty list.
		if((list != null) && (list.size() > 0))
			return list;
		else
			return null;
	}
	
	  /**
     * Reset thumbnail of project to blank.
     * 
     * @param userIdentity The identity tag which has the current session user.
     * @param project The project for modification.
     * @throws WebCenterRemoteException
     */
	public void resetThumbnail(String userIdentity, Project project) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");			
		}
		if(null == project){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			"Invalid Project parameter");			
		}
		
		// setup WebCenter context & validate user identity
		try{
			// Project manager check with code 3 against the passed project, then the stored
			// thumbnail is set to an empty string through a new ProjectDB; no explicit transaction
			// is opened around the write.
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, project.getObjectID(), (short) 3, project);
			
			ProjectDB projectDB = new ProjectDB();
			projectDB.setProjectThumbnail(_setupUtil.getWebCenterContext(), project.getObjectID(), "");
		}
		catch(WebCenterRemoteException ex){
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}
	
    /**
     * Forwards with allowPMs true, so a denied caller may still read a template project's library
     * by passing the general project manager check.
     */
    public Vector<ProjectDocFolderView> loadDocumentTemplates(String userIdentity, String projectID, Vector<Criteria> filterList) 
    				throws WebCenterRemoteException{
    	return loadDocumentTemplates(userIdentity, projectID, filterList, true);
    }
    
	/**
	 * Returns the documents of the project's document template library, grouped by folder: the
	 * project names the library project through getDocTemplateLibraryID, and the documents come
	 * from that project. Returns null when the project has no library ID, when the library has no
	 * documents, or when the helper reports false.
	 */
	public Vector<ProjectDocFolderView> loadDocumentTemplates(String userIdentity, String projectID, Vector<Criteria> filterList, 
					boolean allowPMs) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		// A denied caller gets an empty list rather than an exception, unless the project
		  		// is a template, allowPMs is set and the caller passes the general project manager
		  		// check.
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates and if they request it
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID) && allowPMs){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			return new Vector<ProjectDocFolderView>();
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}

		
		Vector<ProjectDocFolderView> list = new Vector<ProjectDocFolderView>();
		boolean retval = false;
		
		try{			
			try{				
				boolean isTempDocLibTemplate = true; 
				Project project = new Project();
				_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project); 
				
				if(project != null && project.isLoaded()){
					String templateProjectID = project.getDocTemplateLibraryID();
					
					// Without a library ID retval stays false and the method returns null.
					if(StringUtils.checkForValue(templateProjectID)){
						AccessControlObject aco = null;
						aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						
						// An access object is needed for the folder and project permission lookups
						// on the library project.
						if(null == aco){
							InvalidIdentityRemoteException exception = new InvalidIdentityRemoteException("Identity tag not valid");
							_logger.log(Level.SEVERE, "ProjectTMBean:loadDocumentTemplates",exception);
							throw exception;
						}
						
						retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), templateProjectID, list, filterList);			
						// Returns from inside the try; the outer finally still releases the
						// connections.
						if(VectorUtils.isEmptyOrNull(list))
							return null;
	
						//Get isTemplate property of template library project
						project = new Project();
						_projectDB.load(_setupUtil.getWebCenterContext(), templateProjectID, project); 
						
						// isTempDocLibTemplate starts true and stays true when the library project
						// does not load; while it is true, no download permission check is made.
						if(project != null && project.isLoaded())
							isTempDocLibTemplate = project.isTemplate(); 
							
						//Remove documents from the list if user does not have right permission on template library project
						for(int i = list.size() - 1; i >=0 ; i--){
							// The loop walks backwards so removing entry i leaves the unvisited
							// lower indexes in place; with three folders, removing index 2 does
							// not shift index 1 or 0.
							boolean doRemoveAll = false;
							ProjectDocFolderView folderView = list.elementAt(i);
							if(folderView != null){
								Vector<DocVersionView> documentList = folderView.getDocVersionCheckoutList();
								if(!VectorUtils.isEmptyOrNull(documentList)){
									//Get Download permission for the template project
									if(!isTempDocLibTemplate){
										Permission curFolderUserPermission = null;
										String curFolderID = folderView.getFolder().getObjectID();
										// The root folder "0" or a blank folder ID uses the
										// library project's permission; any other folder uses its
										// folder permission. No permission at all, or one without
										// the download right, removes the whole folder.
										if(StringUtils.checkForValue(curFolderID) && !curFolderID.equalsIgnoreCase("0")){
											curFolderUserPermission = _setupUtil.getFolderPermission(aco, templateProjectID, curFolderID);
										}else{
											curFolderUserPermission = _setupUtil.getProjectPermission(aco, templateProjectID);
										}
										
										if(curFolderUserPermission != null){										
											if(!curFolderUserPermission.isDownload())
												doRemoveAll = true;
										}else{
											doRemoveAll = true;
										}
									}
									
									if(doRemoveAll){
										list.remove(i);
									}else{
										//Drop documents of the excluded document type
										for(int j = documentList.size() - 1; j >= 0; j--){
											// Documents whose type ID equals one fixed ID are
											// removed, again walking backwards; a folder left
											// empty is then removed as well.
											DocVersionCheckoutView docVersionView = (DocVersionCheckoutView)documentList.elementAt(j);
											if(docVersionView.getDocVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014")){
												documentList.remove(j);
											}
										}
										
										if(documentList.isEmpty())
											list.remove(i);
									}
								}
							}
						}
					}
				}
			}
			catch(IllegalArgumentException ex){
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch(SQLException ex){
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch(Exception ex){
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		if(retval)
			return list;
		else
			return null;
	}
	
	/**
	 * The document template of the project's template library with the given name (compared
	 * without case), with the name of its folder; null when the library has no such document.
	 */
	public Pair<DocVersionView, String> loadDocumentTemplateByName(String userIdentity, String projectID, String documentTemplateName)
			throws WebCenterRemoteException {
		// Searches with a null filter; the first match in folder order, then document order, wins.
		return findDocumentTemplate(loadDocumentTemplates(userIdentity, projectID, null),
				view -> documentTemplateName.equalsIgnoreCase(view.getDoc().getName()));
	}

	/**
	 * The first document template of the project's template library whose file has the given
	 * extension (compared without case), with the name of its folder; null when there is none.
	 */
	public Pair<DocVersionView, String> loadDefaultDocumentTemplate(String userIdentity, String projectID, String extension)
			throws WebCenterRemoteException {
		// A null extension matches nothing, so the result is null; FileUtils.getFileExtension
		// takes the extension from the document's name.
		return findDocumentTemplate(loadDocumentTemplates(userIdentity, projectID, null),
				view -> extension != null && extension.equalsIgnoreCase(FileUtils.getFileExtension(view.getDoc().getName())));
	}

	/**
	 * Linear scan over the folders in list order and their document views in order, returning the
	 * first view the predicate accepts with its folder's name, or a null name when the folder view
	 * has no folder; a null list or no match returns null.
	 */
	private static Pair<DocVersionView, String> findDocumentTemplate(Vector<ProjectDocFolderView> folders,
			java.util.function.Predicate<DocVersionView> match) {
		if (folders != null) {
			for (ProjectDocFolderView folderView : folders) {
				if (folderView.getDocVersionCheckoutList() != null) {
					for (DocVersionView view : folderView.getDocVersionCheckoutList()) {
						if (match.test(view)) {
							return new Pair<>(view, folderView.getFolder() != null ? folderView.getFolder().getName() : null);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The single folder view _projDocMgrDB.loadDocumentsByApproval builds for the project and
	 * filter, after the usual check with template fallback.
	 */
	public ProjectDocFolderView loadDocumentsByApproval(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		ProjectDocFolderView resultView = null;
		try{
			resultView = _projDocMgrDB.loadDocumentsByApproval(_setupUtil.getWebCenterContext(), projectID, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		return resultView;
	}
	
	/**
	 * Project characteristics after the usual check with template fallback; unlike
	 * loadCharacteristics this reads ProjectCharacteristic entries and takes no filter.
	 */
	public Vector<ProjectCharacteristic> loadProjectCharacteristics(String userIdentity, String projectID) throws WebCenterRemoteException{
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		
		Vector<ProjectCharacteristic> list = new Vector<ProjectCharacteristic>();
		try{
			_projectDB.loadProjectCharacteristics(_setupUtil.getWebCenterContext(), projectID, list);
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		return list;
	}

    /**
     * Return <code>true</code> if the specified Project is in the requesting user's favorites.
     */
    public boolean IsProjectInMyFavorites(String userIdentity, String projectID) throws WebCenterRemoteException
    {
        // Only null and the empty string are rejected; a blank string of spaces passes this test.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            // Template fallback shared by the read methods: a non-template keeps the original
            // denial, a template requires the general project manager check, and an SQLException
            // during the template test rethrows the original denial instead of the SQL error.
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        // If we got here, we should have passed validation above and are ready to do work
        boolean retval = false;
        try
        {
            // First authenticate the requesting user to obtain his user ID
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            // The favorite is looked up for the caller's own user ID from the access object; any
            // record found means true.
            FavoriteProject fav = _favProjectMgrDB.findFavorite(_setupUtil.getWebCenterContext(), aco.getUserId(), projectID, true);
            if (null != fav)
                retval = true;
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return retval;
    }

    /**
     * Returns the current set of ProjectUserMember objects in this project.
     */
    public Vector<ProjectUserMember> loadProjectUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
    {
        // Project user members after the usual check with template fallback.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        // If we got here, we should have passed validation above and are ready to do work
        Vector<ProjectUserMember> list = new Vector<ProjectUserMember>();
        try
        {
            // Filled by _projectDB with the filter and true as the last flag, then returned as
            // filled.
            _projectDB.loadProjectUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * Returns the current unique set of User objects for all Users that belong to this project.
     *
     * @param userIdentity the user requesting the method call
     * @param projectID    the Project from which the members are requested
     * @param filterList   a list of Criteria records by which the returned set of objects should be filtered.
     * @param useOrFilter  whether the filter Criteria are combined with OR
     */
    public Vector<User> loadUniqueProjectMemberUsers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean useOrFilter) throws WebCenterRemoteException
    {
        // Users of the project after the usual check with template fallback; useOrFilter is
        // forwarded to the helper.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<User> list = new Vector<User>();
        try
        {
            // The flag before useOrFilter is passed as true, as in the other member loaders.
            _projectDB.loadUniqueProjectMemberUsers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true, useOrFilter);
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<User> loadUniqueProjectMemberUsers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
    {
        // Delegates with useOrFilter false.
        return loadUniqueProjectMemberUsers(userIdentity, projectID, filterList, false);
    }

    /**
     * User views of the project's members with their locations, read by ProjectUserMemberMgrDB
     * after the usual check with template fallback.
     */
    public Vector<UserView> loadUserMembersWithLocations(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<UserView> list = new Vector<UserView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectMembersWithLocations(_setupUtil.getWebCenterContext(), projectID, list, filterList);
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * @param userIdentity
     * @param projectID
     * @param filterList
     * @param activeUsersOnly
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectUserMemberView> loadUserMemberViews(String userIdentity, String projectID, Vector<Criteria> filterList,
                                                             boolean activeUsersOnly) throws WebCenterRemoteException
    {
        // Both the identity and the project ID must pass StringUtils.checkForValue before any
        // context is opened.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try
        {
            // Reads through the Local variant on this bean's context; the finally releases it,
            // because loadUserMemberViewsLocal leaves the context to its caller.
            return loadUserMemberViewsLocal(_setupUtil.getWebCenterContext(), projectID, filterList, activeUsersOnly);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Local form of loadUserMemberViews, for server-side callers that hold a context and have no
     * session to validate: the user members of the project, read on the given context.
     */
    public Vector<ProjectUserMemberView> loadUserMemberViewsLocal(AppContext ctx, String projectID, Vector<Criteria> filterList,
                                                                  boolean activeUsersOnly) throws WebCenterRemoteException
    {
        // Sets up and releases nothing: ctx must be open for the call and stays the caller's to
        // release.
        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectUserMemberViews(ctx, projectID, list, filterList, activeUsersOnly);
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

        return list;
    }

    /**
     * Loads a list of ProjectUserMemberView objects for a given project where the member's User and Company
     * both match a Criteria present in their respective Vectors.
     *
     * @param userIdentity
     * @param projectID
     * @param userFilterList        - list of Criteria to be applied to the member's User
     * @param companyFilterList     - list of Criteria to be applied to the member's Company
     * @param activeUsersOnly
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */

    public Vector<ProjectUserMemberView> loadUserMemberViews(String userIdentity, String projectID,
                                                             Vector<Criteria> userFilterList, Vector<Criteria> companyFilterList,
                                                             boolean activeUsersOnly) throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            // Both filter lists go to the helper in one call, together with activeUsersOnly.
            memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, list, userFilterList, companyFilterList, activeUsersOnly);
        }
        catch (IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        catch (Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * Loads a list of ProjectUserMemberView objects for the given
     * list of project user ID's.
     *
     * @param userIdentity
     * @param memberIDList
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectUserMemberView> loadUserMemberViewsByIDs(String userIdentity, Vector<String> memberIDList
    ) throws WebCenterRemoteException
    {
        // The identity is checked first; the members are then loaded with no permission check and
        // validated per project afterwards, so a single project the caller may not view fails the
        // whole call rather than filtering that member out.
        UserIdUtils.userIdCheck(userIdentity);
        Vector<ProjectUserMemberView> list = loadUserMemberViewsByIDsLocal(memberIDList);
        // A member is returned only to a caller who may view its project.
        validateProjectsViewPermissions(userIdentity, list.stream().map(view -> view.getProjectUserMember().getProjectID()).toList());
        return list;
    }

    /** Requires the caller's view right on each of the projects, each checked once. */
    private void validateProjectsViewPermissions(String userIdentity, List<String> projectIDs) throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            // Each distinct project ID is validated once: members from P1, P1 and P2 cause two
            // checks. An empty list makes no check and passes; the context opened here is released
            // in finally.
            for (String projectID : new HashSet<String>(projectIDs))
                _setupUtil.validateProjectViewPermissions(userIdentity, projectID);
        }
        catch (WebCenterRemoteException ex)
        {
            throw ex;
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

    /** Local form of loadUserMemberViewsByIDs, for server-side callers without a session. */
    public Vector<ProjectUserMemberView> loadUserMemberViewsByIDsLocal(Vector<String> memberIDList) throws WebCenterRemoteException
    {
        // Loads members by ID without permission checks; a setup failure releases the context and
        // surfaces as UNKNOWN_EXCEPTION.
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectUserMemberViewsByIDs(_setupUtil.getWebCenterContext(), memberIDList, list);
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<ProjectUserMember> findProjectUserMembersOfUser(String userIdentity, String userID, String projectID) throws
            WebCenterRemoteException
    {
        // Identity, project ID and user ID must each be non-blank.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        if (!StringUtils.checkForValue(userID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        // If we got here, we should have passed validation above and are ready to do work
        Vector<ProjectUserMember> memberList = new Vector<ProjectUserMember>();

        try
        {
            ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
            // The helper returns a new vector that replaces the empty one made above.
            memberList = memberDB.findProjectUserMembersOfUser(_setupUtil.getWebCenterContext(), userID, projectID, true);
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
        finally
        {
            _setupUtil.releaseConnections();
        }

        return memberList;
    }

    /**
     * @param userIdentity
     * @param projectID
     * @param roleGroupID
     * @return list of member IDs
     * @throws WebCenterRemoteException
     */
    public Vector<String> loadMemberIDsAssignedToProjectRole(String userIdentity, String projectID, String roleGroupID) throws
            WebCenterRemoteException
    {
        // Identity, project ID and role group ID must each be non-blank.
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        if (!StringUtils.checkForValue(roleGroupID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        }
        catch (WebCenterRemoteException ex)
        {
            try
            {
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
                {
                    _setupUtil.releaseConnections();
                    throw ex;
                }

                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch (WebCenterRemoteException x)
            {
                _setupUtil.releaseConnections();
                throw x;
            }
            catch (SQLException x)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }

        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<String> resultList = null;
        try
        {
            ProjectMgrDB projMgrDB = new ProjectMgrDB();

            // Member IDs holding the role group in the project, returned exactly as ProjectMgrDB
            // gives them.
            resultList = projMgrDB.loadMemberIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(), projectID, roleGroupID);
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

        return resultList;
    }

	/**
	 * Load the IDs of users assigned to a specific project role
	 * @param userIdentity User with access to this project
	 * @param roleGroupID Project Role ID
	 * @param explodeGroupAssigneesFully If true, ID's of users assigned directly and to groups are returned.
	 * If false, just the directly-assigned user ID's are returned.
	 * @return Vector of user ID's
	 * @throws WebCenterRemoteException
	 */
	public Vector<String> loadUserIDsAssignedToProjectRole(String userIdentity, String projectID, String roleGroupID, boolean explodeGroupAssigneesFully) throws WebCenterRemoteException
	{
		// Identity, project ID and role group ID must each be non-blank.
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!StringUtils.checkForValue(roleGroupID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<String> resultList = null;
		try
		{
			ProjectMgrDB projMgrDB = new ProjectMgrDB();
			// explodeGroupAssigneesFully decides whether users reached through assigned groups are
			// included; returning inside try still passes through the finally release.
			resultList = projMgrDB.getUserIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(), projectID, roleGroupID, explodeGroupAssigneesFully);
			return resultList;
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

	/**
	 * Load the potential members of a project
	 * @param filterList Collection of Filter Criteria objects. Use Criteria.isSortObject to distinguish between sort and filter criteria.
	 * @param activeUsersOnly If true, all active users are returned. If false, all users are returned.
	 * @throws WebCenterRemoteException
	 */
	public Vector<User> loadPotentialUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean activeUsersOnly) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			// With a project ID the caller must pass the project manager check on that project
			// with code 1; without one the caller must be a project manager in general, else
			// PERMISSION_DENIED.
			_setupUtil.setupWebCenterContext();
			// Authenticate + verify that the user is a project manager
			if (projectID != null)
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
			else if (!_setupUtil.isProjectMgr(userIdentity))
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<User> list = new Vector<User>();
		try
		{
			// A null projectID is passed on to the helper as is.
			_projectDB.loadPotentialUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, activeUsersOnly);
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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
  }

	/**
	 * Load a list of potential users visible to a given user.
	 * - If user is admin -> all potential users are returned.
	 * - Otherwise, if the user has company visibility on locations -> the users in those
	 *   locations are returned.
	 * - Otherwise, if the user is a manager -> all potential users are returned.
	 * @param filterList Collection of Filter Criteria objects. Use Criteria.isSortObject to distinguish between sort and filter criteria.
	 * @param useOrFilter If true, the filters in the list are connected using OR; if false, AND.
   * @param activeUsersOnly If true, all active users are returned. If false, all users are returned.
	 * @throws WebCenterRemoteException
	 */
	public Vector<UserView> loadPotentialVisibleUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			// A null project ID skips the project check; the visibility filtering below still
			// applies.
			if (projectID != null) _setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<UserView> list = new Vector<UserView>();
		try
		{
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			Vector<UserView> fullList = new Vector<UserView>();
			// The full candidate list is loaded first and then narrowed by the caller's
			// visibility.
			memberMgrDB.loadPotentialUserMembersWithLocations(_setupUtil.getWebCenterContext(), projectID, fullList, filterList, useOrFilter, activeUsersOnly);
			// Authenticate user
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null)
			{
				_logger.logp(Level.SEVERE,null, "loadPotentialVisibleUserMembers", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			}
			// Admins get the full list. Other users with company visibility entries get users
			// whose location is among those entries, plus users with an empty location when any
			// entry has one; without entries, managers get the full list and everyone else an
			// empty one. For example entries for locations L1 and L2 keep users at L1 or L2.
			if (!aco.isAdmin())
			{
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
				compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
				if (locList.size() > 0)
				{
					Vector<String> locIDs = new Vector<String>();
					boolean includesEmptyLocation = false;
					for (int i = 0; i < locList.size(); i++)
					{
						MgrCompanyVis compVis = locList.elementAt(i);
						// Once one entry reports an empty location, the flag stays true for the
						// rest of the loop.
						if (!includesEmptyLocation) includesEmptyLocation = compVis.hasEmptyLocation();
						locIDs.addElement(compVis.getLocationID());
					}
					for (int i = 0; i < fullList.size(); i++)
					{
						UserView userView = fullList.elementAt(i);
						String locationId = userView.getLocationView().getLocation().getObjectID();
						if (locIDs.contains(locationId) || (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(locationId)))
							list.addElement(userView);
					}
				}
				else if (aco.isMgr())
				{
					list = fullList;
				}
			}
			else
			{
				list = fullList;
			}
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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Load the group members of a project.
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMember> loadProjectGroupMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<ProjectGroupMember> list = new Vector<ProjectGroupMember>();
		try
		{
			// Group members filled by _projectDB with the filter and true as the last flag.
			_projectDB.loadProjectGroupMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
  }

	/**
	 * Distinct groups among the project's group members after the usual check with template
	 * fallback.
	 */
	public Vector<Group> loadUniqueProjectMemberGroups(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<Group> list = new Vector<Group>();
		try
		{
			_projectDB.loadUniqueProjectMemberGroups(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Get a list of all the group members of a project.
	 * @param userIdentity Identification tag of the user.
	 * @param projectID The id of the project to retrieve the members of.
	 * @param filterList Collection of Filter Criteria objects
 	 * @return Vector<ProjectGroupMemberView>
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRoles(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		// A blank identity is reported with LoginErrorTags.INVALID_IDENTITY rather than
		// INVALIDPARAMETER_TAG.
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		return loadGroupMembersWithRoles(userIdentity, projectID, filterList, true);
	}

	/**
	 * Local form of loadGroupMembersWithRoles, for server-side callers without a session: the
	 * project's group members, with no view permission check.
	 */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRolesLocal(String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		// Passes a null identity and turns the view check off; only the ID format of projectID is
		// checked.
		return loadGroupMembersWithRoles(null, projectID, filterList, false);
	}

	/**
	 * projectID must be in ID format before any context is opened; when requested, the view check
	 * uses validateProjectViewPermissions rather than the template fallback of the other readers.
	 */
	private Vector<ProjectGroupMemberView> loadGroupMembersWithRoles(String userIdentity, String projectID, Vector<Criteria> filterList,
			boolean checkViewPermissions) throws WebCenterRemoteException
	{
		if (!IdGenerator.isIDFormat(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}
		Vector<ProjectGroupMemberView> list = new Vector<ProjectGroupMemberView>();
		try
		{
			_setupUtil.setupWebCenterContext();
			if (checkViewPermissions)
			{
				_setupUtil.validateProjectViewPermissions(userIdentity, projectID);
			}
			ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
			projGroupMemberMgrDB.getProjectGroupMembersWithRoles(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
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
		finally
    {
			_setupUtil.releaseConnections();
    }
		return list;
  }

	/**
	 * Get a list of all the group members given a list of group member IDs.
	 * @param userIdentity Identification tag of the user.
	 * @param memberIDList List of project group member IDs.
 	 * @return Vector<ProjectGroupMemberView>
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRolesByIDs(String userIdentity, Vector<String> memberIDList) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// The identity is checked twice, non-blank above and then by UserIdUtils; members load
		// without checks and are then validated per distinct project.
		UserIdUtils.userIdCheck(userIdentity);
		Vector<ProjectGroupMemberView> list = loadGroupMembersWithRolesByIDsLocal(memberIDList);
		// A member is returned only to a caller who may view its project.
		validateProjectsViewPermissions(userIdentity, list.stream().map(view -> view.getProjectGroupMember().getProjectID()).toList());
		return list;
	}

	/** Local form of loadGroupMembersWithRolesByIDs, for server-side callers without a session. */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRolesByIDsLocal(Vector<String> memberIDList) throws WebCenterRemoteException
	{
		try
		{
			_setupUtil.setupWebCenterContext();
    }
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		Vector<ProjectGroupMemberView> list = new Vector<ProjectGroupMemberView>();
		try
		{
			ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
			projGroupMemberMgrDB.getProjectGroupMembersWithRolesByIDs(_setupUtil.getWebCenterContext(), memberIDList, list);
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
		finally
    {
			_setupUtil.releaseConnections();
    }
		return list;
  }

	/**
	 * Load the project roles of the user: the roles the user is assigned to directly
	 * as ProjectUserMember, and the roles assigned to ProjectGroupMembers of groups the
	 * user is a member of. Groups are found through the loadGroupsIAmIn() interface.
	 * @param userIdentity
	 * @param projectId
	 */
	public Vector<Group> loadRolesInProjectByUser(String userIdentity, String projectId) throws WebCenterRemoteException
	{
		// Authenticates before opening a context; an unknown identity yields INVALIDPARAMETER_TAG.
		String userID = null;
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }
		else
		{
			userID = aco.getUserId();
		}
		try
		{
			_setupUtil.setupWebCenterContext();
    }
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		Vector<Group> list = new Vector<Group>();
		try
		{
			// These three loads are public methods with their own setup and release on the same
			// _setupUtil, each applying its own checks.
			Vector<ProjectGroupMemberView> groupMembers = loadGroupMembersWithRoles(userIdentity, projectId, null);
			Vector<ProjectUserMemberView> userMembers = loadUserMemberViews(userIdentity, projectId, null, false);
			Vector<Group> groupsIAmIn = userTM.loadGroupsIAmIn(userIdentity, userID, null);
			// Groups are matched by name, not by ID, against the project's group members.
			HashSet<String> groupSet = new HashSet<String>();
			if (groupsIAmIn != null)
			{
				Iterator<Group> _it = groupsIAmIn.iterator();
				while (_it.hasNext())
				{
					Group group = _it.next();
					groupSet.add(group.getName());
				}
			}
			HashSet<String> roleNames = new HashSet<String>();
			if (userMembers != null)
			{
				Iterator<ProjectUserMemberView> _it = userMembers.iterator();
				while (_it.hasNext())
				{
					// Direct assignments are collected first; a role name already collected is not
					// added twice. For example a direct role R1 plus group memberships giving R1
					// and R2 yield [R1, R2].
					ProjectUserMemberView userMember = _it.next();
					// only use the user's own member if assigned to a project role
					if (userMember.getUserView().getUser().getObjectID().equals(userID) && userMember.getRoleGroup() != null && !roleNames.contains(userMember.getRoleGroup().getName()))
					{
						roleNames.add(userMember.getRoleGroup().getName());
						list.add(userMember.getRoleGroup());
					}
				}
			}
			if (groupMembers != null)
			{
				Iterator<ProjectGroupMemberView> _it = groupMembers.iterator();
				while (_it.hasNext())
				{
					ProjectGroupMemberView groupMember = _it.next();
					// A group member counts when it has a role and its group's name is among the
					// caller's groups.
					if (groupMember.getRoleGroup() != null && groupSet.contains(groupMember.getGroup().getName()) && !roleNames.contains(groupMember.getRoleGroup().getName()))
					{
						roleNames.add(groupMember.getRoleGroup().getName());
						list.add(groupMember.getRoleGroup());
					}
				}
			}
    }
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
  		_setupUtil.releaseConnections();
    }
		return list;
	}
	
	/**
	 * Memberships of one group in the project; user identity, project ID and group ID must each be
	 * non-blank.
	 */
	public Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(String userIdentity, String groupID, String projectID) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
	  if (!StringUtils.checkForValue(groupID))
	  {
		  throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
	  }
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<ProjectGroupMember> memberList = new Vector<ProjectGroupMember>();
		try
		{
			ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
			memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(_setupUtil.getWebCenterContext(), groupID, projectID, true);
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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return memberList;
	}

	/**
	 * Groups that could be added to the project, narrowed to those the caller may see. With a
	 * project ID the caller must pass the project manager check with code 1, or for a template the
	 * general one; without a project ID no project check is made.
	 */
	public Vector<Group> loadPotentialGroupMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();

			if (StringUtils.checkForValue(projectID))
			{
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
			}
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				if (StringUtils.checkForValue(projectID))
				{
					TemplateDB templateDB = new TemplateDB();

					if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
					{
						_setupUtil.releaseConnections();
						throw ex;
					}
					_setupUtil.validateProjectMgr(userIdentity);
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		Vector<Group> list = new Vector<Group>();
		try
		{
			/* Get all the possible groups */
			Vector<Group> fullList = new Vector<Group>();
			// Candidate groups first; the narrowing below depends on the caller's role and
			// visibility.
			_projectDB.loadPotentialGroupMembers(_setupUtil.getWebCenterContext(), projectID, fullList, filterList);

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null)
			{
				_logger.logp(Level.SEVERE, null, "loadPotentialGroupMembers", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			}

			// Admins get every candidate. Non-admins with company visibility entries get the
			// candidates among their visible groups; without entries, managers get the candidates
			// minus admins-only groups and others an empty list.
			if (!aco.isAdmin())
			{
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();

				/* Load all the company level visibility by userID */
				compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);

				/* If there is  a company list this manager can manage them */
				if (locList.size() > 0)
				{
					MgrGroupVisDB groupVisDB = new MgrGroupVisDB();
	   				Vector<MgrGroupVis> groupList = new Vector<MgrGroupVis>();

	   				/*Load all the group level visibility for this userID */
					groupVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), groupList, null);

					GroupDB groupDB = new GroupDB();
					Vector<Group> groupAVList = new Vector<Group>();
					/*Load all groups that are publicly visible */
					groupDB.loadByVisType(_setupUtil.getWebCenterContext(), 0, groupAVList, null, true);

					/*
					 * Add a group visibility for every publicly visible group so that
					 * implied visibility applies to them as well.
	   				 */
					for (int i = 0; i < groupAVList.size(); i++)
					{
						// Each public group becomes a visibility entry with no user and joins the
						// caller's own group visibility entries.
						MgrGroupVis grpVis = new MgrGroupVis();
						grpVis.fillFromUserAndGroup(null, groupAVList.elementAt(i));
						groupList.add(grpVis);
					}

					/* If the user can manage any groups */
					if (groupList.size() > 0)
					{
						/* Collect the IDs of the visible groups and keep only those potential members */
						Vector<String> groupIDs = new Vector<String>();

						for (int i = 0; i < groupList.size(); i++)
						{
							MgrGroupVis groupVis = groupList.elementAt(i);
							// Entries with visibility type 1 are left out of the allowed IDs; the
							// other entries contribute their group IDs.
							if (groupVis.getVisType() != 1)
							{
								groupIDs.addElement(groupVis.getGroupID());
							}
						}

						for (int i = 0; i < fullList.size(); i++)
						{
							String grpID = fullList.elementAt(i).getObjectID();

							// Vector.contains is a linear scan, so the work grows with candidates
							// times allowed IDs.
							if (groupIDs.contains(grpID))
							{
								list.addElement(fullList.elementAt(i));
							}
						}
					}
				}
				else
				{
					if (aco.isMgr())
					{
						// Managers without company entries get the candidates passed through
						// Group.filterOutAdminsOnlyVisibleGroups.
						list = Group.filterOutAdminsOnlyVisibleGroups(fullList);
					}
				}
			}
			else
			{
				list = fullList;
			}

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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Permission rows of the project's user members, each paired with the member's role group.
	 * Requires the project manager check with code 1, or for a template the general one; returns
	 * null when the helper reports false.
	 */
	public Vector<ProjectUserPermissionView> loadProjectUserMembersPermissions(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

		boolean retval = false;
		Vector<ProjectUserPermissionView> list = new Vector<ProjectUserPermissionView>();

		try
		{
			retval = _projectDB.loadProjectUserMemberListPermissions(_setupUtil.getWebCenterContext(), projectID, list);

			if (retval)
			{
				Vector<ProjectUserMemberView> usermembers = new Vector<ProjectUserMemberView>();

				memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, usermembers, null, false);

				// A nested scan matches each permission row to the member view with the same
				// member ID; the first match sets the role and ends the inner loop, and a row with
				// no match is left without setRole.
				for (ProjectUserPermissionView permObject : list)
				{
					for (ProjectUserMemberView projectUserMemberView : usermembers)
					{
						if (permObject.getUserPerm().getMemberID().equals(projectUserMemberView.getProjectUserMember().getObjectID()))
						{
							permObject.setRole(projectUserMemberView.getRoleGroup());
							break;
						}
					}
				}
			}
			else
			{
				list = null;
			}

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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	public Permission loadEffectiveUserPermission(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		// Delegates with a null folder, which selects the project permission.
		return loadEffectiveUserPermission(userIdentity, projectID, null);
	}

	/**
	 * The caller's own effective permission on the project, or on a folder when folderID is
	 * non-blank; there is no template fallback, so a denied caller gets the denial.
	 */
	public Permission loadEffectiveUserPermission(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Permission perm;
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			perm = null;
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		try
		{
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (null == aco)
			{
				InvalidIdentityRemoteException exception = new InvalidIdentityRemoteException("Identity tag not valid");
				_logger.log(Level.SEVERE, "ProjectTMBean:loadEffectiveUserPermission", exception);
				throw exception;
			}
			else
			{
				if (!StringUtils.checkForValue(folderID))
				{
					perm = _setupUtil.getProjectPermission(aco, projectID);
				}
				else
				{
					perm = _setupUtil.getFolderPermission(aco, projectID, folderID);
				}
			}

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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return perm;
	}

	/**
	 * Group counterpart of loadProjectUserMembersPermissions; the matching also copies the member
	 * group's role flag onto the permission row's group.
	 */
	public Vector<ProjectGroupPermissionView> loadProjectGroupMembersPermissions(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		boolean retval = false;
		Vector<ProjectGroupPermissionView> list = new Vector<ProjectGroupPermissionView>();

		try
		{
			retval = _projectDB.loadProjectGroupMemberListPermissions(_setupUtil.getWebCenterContext(), projectID, list);

			if (retval)
			{
				Vector<ProjectGroupMemberView> groupmembers = new Vector<ProjectGroupMemberView>();

				projGroupMemberMgrDB.getProjectGroupMembersWithRoles(_setupUtil.getWebCenterContext(), projectID, groupmembers, null, true);

				for (ProjectGroupPermissionView permObject : list)
				{
					for (ProjectGroupMemberView projectGroupMemberView : groupmembers)
					{
						if (permObject.getGroupPerm().getMemberID().equals(projectGroupMemberView.getProjectGroupMember().getObjectID()))
						{
							permObject.setRole(projectGroupMemberView.getRoleGroup());
							permObject.getGroup().setIsRole(projectGroupMemberView.getGroup().isRole());
							break;
						}
					}
				}
			}
			else
			{
				list = null;
			}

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
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Clears the stored thumbnail in a transaction driven directly on the JDBC connection:
	 * autocommit off, write, commit; a failure rolls back in finally before the context is
	 * released.
	 */
	public void clearProjectThumbnail(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		boolean doRollback;

		try
		{
			_setupUtil.setupWebCenterContext();

			/* Setup Local variables */
			Project project = new Project();

			/* Load the project */
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);


			// The project is loaded first so the project manager check with code 3 can examine it.
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

			doRollback = false;
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		try
		{
			/* Start Transaction */
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			_projectDB.setProjectThumbnail(_setupUtil.getWebCenterContext(), projectID, "");
			/* Tell it to write */
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			// Each failure path sets doRollback, which the finally reads; a rollback failure is
			// logged and the original exception still propagates.
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			/* Roll back transaction if necessary */
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex2)
				{
					_logger.log(Level.SEVERE, "ProjectTMBean:clearProjectThumbnail", ex2);
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same transaction pattern as clearProjectThumbnail; the project manager check is made on the
	 * project, while the write sets folderID's thumbnail to null.
	 */
	public void clearFolderThumbnail(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		boolean doRollback;
		try
		{
			_setupUtil.setupWebCenterContext();

			/* Setup Local variables */
			Project project = new Project();

			/* Load the project */
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

			doRollback = false;
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		try
		{
			/* Start Transaction */
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			FolderDB folderDB = new FolderDB();
			folderDB.setThumbnail(_setupUtil.getWebCenterContext(), folderID, null);

			/* Tell it to write */
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			/* Roll back transaction if necessary */
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex2)
				{
					_logger.log(Level.SEVERE, "ProjectTMBean:clearFolderThumbnail", ex2);
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	@Override
	public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String projectId) throws WebCenterRemoteException
	{
		// Delegates with no filter.
		return loadAttributeViewByCategory(userIdentity, projectId, null);
	}

	/**
	 * Attribute value views grouped by category after the usual check with template fallback.
	 */
	public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		Vector<AttributeValueView> list = new Vector<AttributeValueView>();
		/*
		 * Check if the user has access to project
		 */
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		try
		{
			_projectDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(), projectId, list, filterList);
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
		finally
		{
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * The identity must be non-empty and projectId in ID format; the view check then runs on its
	 * own context, released in finally before loadAttributeByCategoryImpl opens another.
	 */
	public Vector<ProjectAttribute> loadAttributeByCategory(final String userIdentity, final String projectId, final String categoryID) throws WebCenterRemoteException
	{
		if ( !(null != userIdentity && !userIdentity.isEmpty()) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
		}
		if ( !IdGenerator.isIDFormat( projectId ) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		//
		// Validate user permission to view project attributes
		//
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectViewPermissions(userIdentity, projectId);
		}
		catch (final SQLException ex)
		{
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectId + ": " + ex, ex);

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (final Exception ex)
		{
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectId + ": " + ex, ex);

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return loadAttributeByCategoryImpl(projectId, categoryID);
	}

	/**
	 * No identity or permission check.
	 */
	public Vector<ProjectAttribute> loadAttributeByCategoryLocal(String projectId, String categoryID) throws WebCenterRemoteException {
		return loadAttributeByCategoryImpl(projectId, categoryID);
	}

	/**
	 * When categoryID is not in ID format, such as a category name or null, the project's own
	 * category ID is used instead. Failures are tagged without their cause attached.
	 */
	private Vector<ProjectAttribute> loadAttributeByCategoryImpl(String projectId, String categoryID) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();

			// check the category id, incase the user sent the category name, load
			// the project to figure out its id
			if (!IdGenerator.isIDFormat(categoryID)) {
				Project project = new Project();
				_projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);
				categoryID = project.getCategoryID();
			}

			return _projectDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), projectId, categoryID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Fills the caller's list: it is cleared after validation, filled by the helper and returned,
	 * so the return value is the same object that was passed in.
	 */
	public Vector<ProjectAttribute> loadAttributeValues(String userIdentity, String projectID, Vector<ProjectAttribute> list, Vector<Criteria> filterList)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		// Cleared only once access was granted; a denied call leaves the caller's list as it was.
		list.removeAllElements();
		try {
			_projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), projectID, list, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * loadAttributeViewByCategory for local callers: no identity or permission check, no filter.
	 */
	public Vector<AttributeValueView> loadAttributeViewByCategoryLocal(String projectId) throws WebCenterRemoteException {
		Vector<AttributeValueView> list = new Vector<AttributeValueView>();
		// Setup and load share one try, so any failure releases the context in finally.
		try {
			_setupUtil.setupWebCenterContext();
			_projectDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(), projectId, list, null);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * loadAttributeByAttributeIDs for local callers: no identity or permission check.
	 */
	public Vector<AttributeValueView> loadAttributeByAttributeIDsLocal(String projectID, Collection<String> attrIDs)
			throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			Hashtable<String, BaseAttrValue> projectAttributes = new ProjectAttributeDB().findProjectAttributeByAttIDs(_setupUtil.getWebCenterContext(), projectID, attrIDs);
			return BackEndAttributeUtil.convertValuesToList(projectAttributes, attrIDs);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Same lookup as the Local variant, after a non-blank identity, an ID-format project ID and
	 * the view permission check; each failure is logged before it is rethrown.
	 */
	public Vector<AttributeValueView> loadAttributeByAttributeIDs(String userIdentity, String projectID, Collection<String> attrIDs)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectViewPermissions(userIdentity, projectID);
			ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
			Hashtable<String, BaseAttrValue> projectAttributes = projectAttributeDB.findProjectAttributeByAttIDs(_setupUtil.getWebCenterContext(), projectID, attrIDs);
			return BackEndAttributeUtil.convertValuesToList(projectAttributes, attrIDs);
		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw ex;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Looks the project up by name without permission checks; a null name is rejected with
	 * InvalidRemoteParameterException and no match returns null.
	 */
	public Project findByNameLocal(String name) throws WebCenterRemoteException {
		if (null == name)
			throw new InvalidRemoteParameterException("Invalid name parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Project object = new Project();
		try {
			_projectDB.findByName(_setupUtil.getWebCenterContext(), name, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded())
			return object;

		return null;
	}

	/**
	 * Looks up by name first and validates afterwards, since the project ID that validateProject
	 * needs is known only after the lookup. A name with no project returns null with no permission
	 * check.
	 */
	public Project findByName(String userIdentity, String name) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if (null == name)
			throw new InvalidRemoteParameterException("Invalid name parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Project object = new Project();
		try {
			_projectDB.findByName(_setupUtil.getWebCenterContext(), name, object);
			if (object.isLoaded()) {
				_setupUtil.validateProject(userIdentity, object.getObjectID(), (short) 1);
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			// When validateProject rejects, a user who passes validateProjectMgr still gets
			// the project, but only if it is a template, as in the list methods.
			if (!object.isLoaded())
				throw ex;

			// A denial for a found project stands unless the project is a template and the caller
			// passes the general project manager check.
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), object.getObjectID()))
					throw ex;
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				throw x;
			} catch (SQLException x) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
			} catch (Exception x) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded())
			return object;

		return null;
	}

	public Vector<ProjectDocFolderView> loadDocumentsByPage(String userIdentity, String projectID, String folderID, int pageNumber, int pageSize,
			Vector<Criteria> filterList) throws WebCenterRemoteException {
		// Delegates without view task status.
		return loadDocumentsByPage(userIdentity, projectID, folderID, pageNumber, pageSize, filterList, false);
	}

	/**
	 * One page of a folder's documents; pageNumber and pageSize go to the helper unchanged, and
	 * null comes back when it reports false.
	 */
	public Vector<ProjectDocFolderView> loadDocumentsByPage(String userIdentity, String projectID, String folderID, int pageNumber, int pageSize,
			Vector<Criteria> filterList, boolean loadViewTaskStatus) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Vector<ProjectDocFolderView> list = new Vector<ProjectDocFolderView>();
		boolean retval = false;
		try {
			retval = _projectDB.loadProjectFolderDocsByPage(_setupUtil.getWebCenterContext(), projectID, folderID, list, pageNumber, pageSize, loadViewTaskStatus);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (retval)
			return list;

		return null;
	}

	/**
	 * Document count of the project after the usual check; 0 is only the starting value, replaced
	 * by the helper's count.
	 */
	public long getTotalDocs(String userIdentity, String projectID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		long result = 0;
		try {
			result = _projectDB.getTotalProjectDocs(_setupUtil.getWebCenterContext(), projectID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	/**
	 * Document count of one folder, after the project check with template fallback.
	 */
	public long getTotalFolderDocs(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		long result = 0;
		try {
			result = _projectDB.getTotalProjectFolderDocs(_setupUtil.getWebCenterContext(), projectID, folderID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	/**
	 * Returns the favorite record of userID for the project, or null; the access check concerns
	 * the project, and userID need not be the caller.
	 */
	public FavoriteProject IsProjectInUserFavorites(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		FavoriteProject fav = null;
		try {
			fav = _favProjectMgrDB.findFavorite(_setupUtil.getWebCenterContext(), userID, projectID, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return fav;
	}

	/**
	 * Each user member view of the project, as getProjectAllUserMembers returns them after the
	 * usual check with template fallback.
	 */
	public Vector<UserMemberView> loadAllUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Vector<UserMemberView> list = new Vector<UserMemberView>();
		try {
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			memberMgrDB.getProjectAllUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}

 
    /**
     * Returns true if the user is a member of the given project
     * @param userIdentity the identity of the current user
     * @param projectID the id of the project to validate
     * @param userID the id of the user to look for
     */
    public boolean isUserProjectMember(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {
       
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
       
        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        
        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        
        try{            
            _setupUtil.setupWebCenterContext();
           
            // No template fallback here: a caller denied on the project gets the denial.
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(SQLException ex){
           _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(WebCenterRemoteException ex){
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex){
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
                      
        Vector<UserMemberView> list = new Vector<UserMemberView>();
        boolean result = false;
        
        try {
            
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            
            // Scans the members with a case-insensitive ID comparison; the loop runs to the end
            // even after a match.
            memberMgrDB.getProjectAllUserMembers(_setupUtil.getWebCenterContext(), projectID, list,null);

            if (!VectorUtils.isEmptyOrNull(list)) {
                
                for(UserMemberView curUserMemberView : list){                
                    if(curUserMemberView.getUser().getObjectID().equalsIgnoreCase(userID)){                        
                        result = true;                        
                    }                
                }            

            }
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
        return result;
    }

    
    /**
     * Builds a hashtable of the email addresses of the members allowed to view the folder,
     * keyed by each member's language.
     * @param identity the user identity of the user.
     * @param projectId the project of the folder
     * @param folderID the folder whose viewers are collected
     * @param includePM if true, the project manager(s) are added as well
     * @return the hashtable of email address vectors by language, or null if there is no member
     * @throws WebCenterRemoteException if an EJB exception occurs.
     */
    public Hashtable getProjectMembersByLanguage(String identity , String projectId , String folderID , boolean includePM)
    throws WebCenterRemoteException, CreateException {
        /*
         * fill a vector with all users that must get an email
         */
        Vector<String> userIdList = new Vector<String>();
        
        // Recipients start as the users with view permission on the folder, as folderTMBean
        // reports them for the caller's identity; any failure there becomes CONNECTIONFAILURE_TAG.
        try{
        	userIdList = folderTMBean.loadUserViewPermissions(identity, projectId, folderID);
        }catch(Exception e){
        	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        
        Hashtable<String,Vector<String>> ht = new  Hashtable<String,Vector<String>>();

        Vector<String> memberEmailList = null;
        
        try{
            _setupUtil.setupWebCenterContext();
        }catch(SQLException ex){
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        
        try {
            // With includePM, a group manager contributes its project manager users, removed first
            // and re-added so none appears twice; a user manager is added when not already listed.
            _setupUtil.validateProject(identity,projectId,(short) 1);
            // include the PM ? 
            if( includePM ){
                ProjectDB proj = new ProjectDB();
                Project p = new Project();
                proj.load(_setupUtil.getWebCenterContext(),projectId,p);
                if( p != null ){
                    if( p.isGroupPM() ){
                    	Vector<String> PMUserIDs = new Vector<String>();
                    	PMUserIDs = loadPMUserIDsNoPermissionCheck(projectId);
                    	if(!VectorUtils.isEmptyOrNull(PMUserIDs)){
                    		// remove the PM ids first so that no PM is listed twice
                    		userIdList.removeAll(PMUserIDs);
                            userIdList.addAll( PMUserIDs );                    		
                    	}
                    	
                    }
                    else if( ! userIdList.contains( p.getManagerID() ) ) {
                        userIdList.add( p.getManagerID() );
                    }
                }
            }
        }catch(WebCenterRemoteException ex){
            _setupUtil.releaseConnections();
            throw ex;
        }catch (Exception ex) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        
        /*
         * Complete set of member ID to process.
         * Now create a Hashtable of Vector. The hashtable index is the language.
         * The Vector contains all email address 
         */
        
        if( null == userIdList  ||  userIdList.size() == 0 ){
            // Without recipients the context is released and null returned, not an empty table.
            _setupUtil.releaseConnections();
            return null;
        }
        
        try {
            // get system Default language 
            ProfileDefault defaults = new ProfileDefault();
            ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
            defaultsDB.load(_setupUtil.getWebCenterContext(),defaults);
            
            // The system default language, used for users without a profile or without a
            // WC_LANGUAGE value.
            String language = defaults.getProfileLanguage();
            
            String emailAddress = null;
            User u = new User();
            UserDB userDB = new UserDB();
            memberEmailList = null;

            // loop on list of member
            UserProfileDB upf = new UserProfileDB();
            UserProfile profile = new UserProfile();
            
            for(int i=0; i<userIdList.size(); i++){
                String userID =  userIdList.get(i);
                
                // Users that do not load, or whose email is blank after trimming, are skipped.
                userDB.load(_setupUtil.getWebCenterContext(),userID,u);
                if (u.isLoaded()) {
                    emailAddress = u.getEmail();
                    emailAddress = emailAddress.trim();
                    if( emailAddress.length() > 0  ){    // email address must be > 0
                        // get language.
                        if( upf.load(_setupUtil.getWebCenterContext(),u.getObjectID(),profile) ){
                            language = profile.getValue("WC_LANGUAGE");
                            if( null==language ){
                                language = defaults.getProfileLanguage(); // should not but just in case
                            }
                        }
                        else{
                            language = defaults.getProfileLanguage();
                        }
                        
                        // get vector
                        memberEmailList = ht.get(language);
                        // create new vector if it dont exist
                        if( null == memberEmailList ){
                            // Groups addresses by language: users a and b in English and c in
                            // German give {en: [a, b], de: [c]}; each new vector starts with
                            // capacity 5 and grows by 5.
                            memberEmailList = new Vector<String>(5,5);
                            ht.put( language, memberEmailList );
                        }
                     
                        memberEmailList.addElement(emailAddress);
                    }
                } // if (u.isLoaded())
            } // for
        }
        catch(SQLException ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {            
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }
        
        return ht;
    }
    
    /**
     * Get count of all project group members
     *
     * @param  userIdentity The identity parameter
     * @param  projectID The id of the project whose members should be enumerated
     * @return int - count
     */
    public int getProjectGroupMembersCount(String userIdentity, String projectID)
    throws WebCenterRemoteException
    {
        //	validate parameters
        if (null == userIdentity || 0 == userIdentity.length()) {
            // Counts the project's group members after the usual check with template fallback.
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            try{
                // check project is project template 
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
                    throw ex;
                }
                // if app reach here it means  project is a project template 
                // now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        

        int totalCount=0;
        
        try {
        	ProjectGroupMemberMgrDB db = new ProjectGroupMemberMgrDB();
        	// The helper's count replaces the starting value of 0.
        	totalCount = db.getProjectGroupMembersCount(_setupUtil.getWebCenterContext(), projectID);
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
        return totalCount;
    }


    /**
     * Get count of all project members.
     *
     * @param  userIdentity The identity parameter
     * @param  projectID The id of the project whose members should be enumerated
     * @return long - total count calculated
     */
    public long getProjectAllUserMembersTotal(String userIdentity, String projectID)
    throws WebCenterRemoteException
    {
        //	validate parameters
        if (null == userIdentity || 0 == userIdentity.length()) {
            // Counts the project's user members after the usual check with template fallback.
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
		            throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				throw ex;
	    	}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
        }
		catch (Exception ex) {
	           _setupUtil.releaseConnections();
	           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }


        long totalMembers=0;
        
        try {
        	
        	ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            
        	// Returned as a long, the type the helper provides.
        	totalMembers = memberMgrDB.getProjectAllUserMembersTotal(_setupUtil.getWebCenterContext(), projectID);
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
        return totalMembers;
    }

	/**
	 * Gets All Inherited Users In Group Members for a project with Filter Criteria.
	 *
	 * @param userIdentity the identity of the current user
	 * @param projectID the id of the project
     * @param groupIDs the ids of the groups
	 * @param filterList the filter criteria
	 * @return vector of User object that match the criteria, or null if there is none
	 */
	public Vector<User> getProjectInheritedUserInGroupMembers(String userIdentity, String projectID,
			Vector<String> groupIDs,Vector<Criteria> filterList)
		throws WebCenterRemoteException
	{
		//	validate parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Users reached through the given member groups, after the usual check with template
			// fallback.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
			_setupUtil.validateProject(userIdentity,projectID,(short) 1);
		}
		catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
            throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				throw ex;
		}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
			
		Vector<User> list= new Vector<User>();
		
		try {
			ProjectGroupMemberMgrDB db = new ProjectGroupMemberMgrDB();
			list = db.getProjectInheritedUserInGroupMembers(_setupUtil.getWebCenterContext(), projectID, groupIDs, filterList);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
		
		// An empty or null result comes back as null.
		if(list != null && list.size() > 0 )
			return list;
		else	
			return null;				
	}

	public ProjectView loadProjectView(String userIdentity, String objectId)
			throws WebCenterRemoteException {
		// Delegates without extra data.
		return loadProjectView(userIdentity, objectId, false);
	}

	/**
	 * Load a project object view
	 *
	 * @param userIdentity the identity parameter
	 * @param objectId object id of the object being retrieved
	 * @param loadExtraData if true, also load extra project data
	 * @return A project view object for the given id
	 */
	public ProjectView loadProjectView(String userIdentity, String objectId, boolean loadExtraData)
			throws WebCenterRemoteException {
			
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}	
				
		ProjectView object = new ProjectView();
		
		try {
			
			_setupUtil.setupWebCenterContext();
		    
            _setupUtil.validateProject(userIdentity,objectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            try{
            	// check project is project template 
            	TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),objectId)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
		            throw ex;
                }
                // if app reach here it means  project is a project template 
            	// now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                throw ex;
        	}
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
				
		
		try {
			
			// The view is filled in place; null comes back when its project did not load.
			_projectDB.loadProjectView(_setupUtil.getWebCenterContext(),objectId,object, loadExtraData);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
			
		if(object.getProject().isLoaded())
			  return object;
		else	
			  return null;				
		}

	/**
	 * Load a project object view
	 *
	 * @param userIdentity the identity parameter
	 * @param objectId object id of the object being retrieved
	 * @param loadCustomer flag indicating if customer info needs to be loaded
	 * @param loadExtraData if true, also load extra project data
	 * @return A project view object for the given id
	 */
	public ProjectView loadProjectView(String userIdentity, String objectId,
			boolean loadCustomer, boolean loadExtraData)
			throws WebCenterRemoteException {
			
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}	
				
		ProjectView object = new ProjectView();
		
		try {
			_setupUtil.setupWebCenterContext();
			
			//validate if user is project member 
            _setupUtil.validateProject(userIdentity,objectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            try{
            	// check project is project template 
            	TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),objectId)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
		            throw ex;
                }
                // if app reach here it means  project is a project template 
            	// now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                throw ex;
        	}
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
		
		try {
			
			// Same as the two-flag version above, with loadCustomer also forwarded to the helper.
			_projectDB.loadProjectView(_setupUtil.getWebCenterContext(),objectId,object,loadCustomer, loadExtraData);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
			
		if(object.getProject().isLoaded())
			  return object;
		else	
			  return null;				
		}

	
	
	/**
	 * Loads the history for a specific project
	 *
	 * @param userIdentity identity of current user
	 * @param projectId Id of project to load history for
	 * @param filterList Criteria object list
	 * @return Vector of History view objects for the given project Id
	 */
	public Vector<ProjectHistoryView> loadProjectHistory(String userIdentity, String projectId,
			Vector<Criteria> filterList, String sortOrder,
			boolean isOrderDesc)
			throws WebCenterRemoteException {
	    
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	    
		try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectId)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
					throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				throw ex;
	    	}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
        }
		catch (Exception ex) {
	           _setupUtil.releaseConnections();
	           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
		
		Vector<ProjectHistoryView> list= new Vector<ProjectHistoryView>();
		
		try {
		    
			ProjectHistoryMgrDB db = new ProjectHistoryMgrDB();
			
			
			// The last argument is false here, while loadDeletedProjectHistory passes true.
			db.loadProjectHistory(_setupUtil.getWebCenterContext(), projectId, list, filterList, sortOrder, isOrderDesc,false);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
		
		    return list;			
		}
	
	/**
	 * javadoc inherited from the interface
	 */
	public Hashtable getProjectMembersByLanguage( String identity, String projectId )
			throws WebCenterRemoteException, CreateException {
		// Groups the emails of each user member of the project by language, like the folder
		// variant but without folder filtering or manager inclusion; returns an empty table, not
		// null, when there are no members.
		Hashtable<String, Vector<String>> ht = new Hashtable<String, Vector<String>>();
		try {
			Vector<UserMemberView> userList = new Vector<UserMemberView>();
			Vector<User> memberUsersList = null;
			Vector<String> memberEmailList = null;

			try {
			_setupUtil.setupWebCenterContext();
			} catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}

			try {
				_setupUtil.validateProject(identity, projectId, (short) 1);
			} catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}

			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			memberMgrDB.getProjectAllUserMembers( _setupUtil.getWebCenterContext(), projectId, userList, null );
			if ((null != userList) && (userList.size() > 0)) {
				if (null == memberUsersList) {
					ProfileDefault defaults = new ProfileDefault();
					ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
					defaultsDB.load(_setupUtil.getWebCenterContext(), defaults);
					String emailAddress = null;
					User u = null;
					String language = defaults.getProfileLanguage();
					UserProfileDB upf = new UserProfileDB();
					UserProfile profile = new UserProfile();
					for (int i = 0; i < userList.size(); i++) {
						UserMemberView userView = userList.get(i);
						u = userView.getUser();
						// Emails come from the member views directly, without reloading the user;
						// blank ones are skipped.
						emailAddress = u.getEmail();
						emailAddress = emailAddress.trim();
							if (emailAddress.length() > 0) {
								if (upf.load(_setupUtil.getWebCenterContext(), u.getObjectID(), profile)) {
									language = profile.getValue("WC_LANGUAGE");
									if (null == language) {
										language = defaults.getProfileLanguage();
									}
								} else {
									language = defaults.getProfileLanguage();
								}
								memberEmailList = ht.get(language);
								if (null == memberEmailList) {
									memberEmailList = new Vector<String>(5, 5);
									ht.put(language, memberEmailList);
								}
								memberEmailList.addElement(emailAddress);
							}
						} 
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} 
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return ht;
	}

	/**
	 * @see ProjectTM#loadProjectManagerUserIDs(String, String)
	 */
	public Vector<String> loadProjectManagerUserIDs(String identity, String projectId) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateProject(identity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
		Vector<String> PMUserIDs = new Vector<String>();
		try {
			// The project check above ran on the same context that loadPMUserIDsNoPermissionCheck
			// reads through.
			PMUserIDs = loadPMUserIDsNoPermissionCheck(projectId);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
		return PMUserIDs;
	}

	/**
	 * @see ProjectTM#loadPMUserIDsNoPermissionCheck(String)
	 */
	public Vector<String> loadPMUserIDsNoPermissionCheck(String projectId) throws SQLException, 
																																									Exception {
		// Reads through _setupUtil's current context, so the caller must have opened it; the
		// method neither sets up nor releases. A user manager counts when it holds the project
		// manager role; for a group manager each nested user member with that role is listed. For
		// example group G with users u1 (manager) and u2 (not) yields [u1]; a project that does
		// not load yields an empty list.
		ProjectDB projectDB = new ProjectDB();
		Project project = new Project(); 
		Vector<String> PMUserIDs = new Vector<String>();
		UserRole mgrRole = new UserRole();
		UserDB userDB = new UserDB();
		
		projectDB.load( _setupUtil.getWebCenterContext(), projectId, project);
		if (project.isLoaded()) {
			if (!project.isGroupPM()) {
				String singlePMUser = project.getManagerID();
				if (StringUtils.checkForValue(singlePMUser) && userDB.isProjectManager(_setupUtil.getWebCenterContext(), singlePMUser, mgrRole))
					PMUserIDs.add(singlePMUser);
			} else {
				Vector<UserInGroup> groupPMUsers = new Vector<UserInGroup>();
				groupPMUsers = groupTMBean.loadNestedUserMembersImpl(project.getManagerID(), false);
				
				if (!VectorUtils.isEmptyOrNull(groupPMUsers)) {
					Iterator<UserInGroup> userIterator = groupPMUsers.iterator();
					while (userIterator.hasNext()) {
						UserInGroup curUser = userIterator.next();
						String curUserID = curUser.getUserID();
						if (StringUtils.checkForValue(curUserID) && userDB.isProjectManager(_setupUtil.getWebCenterContext(), 
																																								curUserID, 
																																								mgrRole))
							PMUserIDs.add(curUserID);
					}
				}
			}
		}
		return PMUserIDs;
	}

	/**
	 * @see ProjectTM#loadCustomProjectStatuses()
	 */
	public Vector<CustomProjectStatus> loadCustomProjectStatuses() throws WebCenterRemoteException {
		// Returns the custom project statuses with no identity check.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//delegate to project statuses db
		ProjectStatusesDB projStatusDB = new ProjectStatusesDB();		
		Vector<CustomProjectStatus> customStatuses;
		try {
			customStatuses  = projStatusDB.getAllCustomProjectStatuses( _setupUtil.getWebCenterContext() );
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return customStatuses;
	}
	
	/**
	 * @see ProjectTM#getProjectRoles(String, String)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<Group> getProjectRoles(String userIdentity, String projectId) throws WebCenterRemoteException {
		// Delegates with a null filter.
		return getProjectRoles(userIdentity, projectId, null);
	}
	
	/**
	 * @see ProjectTM#getProjectRoles(String, String, Vector)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<Group> getProjectRoles(String userIdentity, 
																																		String projectId,
																																		Vector<Criteria> filterList) throws WebCenterRemoteException {
		// Role groups taken from the role member views; an empty or null result leaves the new
		// empty vector.
		Vector<Group> projRoleGroups = new Vector<Group>();
		Vector<ProjectGroupMemberView> projGroupMembers = getProjectRolesImpl(userIdentity, projectId, filterList);
		if (!VectorUtils.isEmptyOrNull(projGroupMembers)) {
			projRoleGroups = ProjectGroupMemberView.getGroupsFromList(projGroupMembers);
		}
		return projRoleGroups;
	}
	
	/**
	 * @see ProjectTM#getProjectRoleMembers(String, String, Vector)
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	public Vector<ProjectGroupMemberView> getProjectRoleMembers(String userIdentity, 
																																								String projectId,
																																								Vector<Criteria> filterList) throws WebCenterRemoteException {
		// Delegates to the shared loader.
		return getProjectRolesImpl(userIdentity, projectId, filterList);
	}

	/**
	 * Loads the role members of the project, filtered by the given criteria.
	 * @throws WebCenterRemoteException
	 *           on internal error
	 */
	private Vector<ProjectGroupMemberView> getProjectRolesImpl(String userIdentity, 
																																													String projectId,
																																													Vector<Criteria> filterList) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			// Both strings must be non-blank; the role members are then read with the given
			// filter.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}

		//set up for project validation
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//get the DB variables
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
		Vector<ProjectGroupMemberView> roleList = new Vector<ProjectGroupMemberView>();
		
		try {
			projGroupMemberMgrDB.getProjectRoleMembers(_setupUtil.getWebCenterContext(), 
																																												projectId, 
																																												roleList, 
																																												filterList);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
		return roleList;
	}

	/**
	 * @throws WebCenterRemoteException
	 *           on internal error
	 * @see ProjectTM#getProjectCreationRolesSetup(String, String)
	 */
	public Vector<ProjectCreationRolesSetup> getProjectCreationRolesSetup(String userIdentity,
																																									 String projectId) throws WebCenterRemoteException {
		
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!IdGenerator.isIDFormat(projectId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		//get the project roles
		Vector<Group> rolesInProject = this.getProjectRoles(userIdentity, projectId);
		
		//set up for further authority validation
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//set up our return var
		Vector<ProjectCreationRolesSetup> rolesList = new Vector<ProjectCreationRolesSetup>();
		
		//do the loading of data
		ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
		try {
			if(rolesInProject!=null){
			  for (Group role : rolesInProject) {
			  		//the requestor role is left out of the setup
			  		if(role.getName().equalsIgnoreCase("_REQUESTOR"))
			  			continue;
			  		ProjectCreationRolesSetup roleSetup = new ProjectCreationRolesSetup();
			  		// The helper's result replaces the placeholder object, giving one entry per
			  		// role.
			  		roleSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(_setupUtil.getWebCenterContext(), projectId, role.getObjectID());
			  		rolesList.add(roleSetup);
			  }
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}finally {
			_setupUtil.releaseConnections();
		}
		
		return rolesList;
		
	}
	
	/**
	 * @see ProjectTM#saveProjectCreationRolesSetup(String, java.util.Vector)
	 * @throws WebCenterRemoteException on internal error
	 */
	public void saveProjectCreationRolesSetup(String userIdentity, 
																																																		Vector<ProjectCreationRolesSetup> rolesSetup) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(rolesSetup == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																		"The list of roles for the project creation page cannot be null.");
		}
		try{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}  catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		//do the saving or updating
		ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
		try {
			for (ProjectCreationRolesSetup projectCreationRolesSetup:rolesSetup) {
				
				ProjectCreationRolesSetup existingSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(_setupUtil.getWebCenterContext(), 
																																																													projectCreationRolesSetup.getProjectID(), 
																																																													projectCreationRolesSetup.getRoleID());
				if (existingSetup.isLoaded()) {
					projectCreationRolesSetup.setObjectID(existingSetup.getObjectID());
					projectCreationRolesSetupDB.update(_setupUtil.getWebCenterContext(), projectCreationRolesSetup);
				} else {
					String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextProjCreationRoleSetupIndex(_setupUtil.getWebCenterContext().getSiteID());
					projectCreationRolesSetupDB.insert(_setupUtil.getWebCenterContext(), id, projectCreationRolesSetup);
				}
				
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}  catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
	
	/**
	 * @throws WebCenterRemoteException 
	 * @see ProjectTM#validateProjectFolder(String, String, String, short)
	 */
	public boolean validateProjectFolder(String userIdentity, String projectId, String folderId, short permission) throws WebCenterRemoteException {
		boolean res = false;
		try {
			_setupUtil.setupWebCenterContext();
			if (IdGenerator.isIDFormat(folderId)) {
			    _setupUtil.validateFolder(userIdentity, projectId, folderId, permission);
            } else {
                _setupUtil.validateProject(userIdentity, projectId, permission);
            }
		    res = true;
		} catch (WebCenterRemoteException ex) {
			res = false;
		} catch (Exception e) {
			res = false;
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}
	
	/**
	 * Sets the project's due date from its linked due date attribute, if the
	 * project has such a link; a missing value sets the zero time.
	 * @param ctx - a valid AppContext
	 * @param project - the project to be checked against 
	 * @throws SQLException
	 * @throws Exception
	 */
  private void checkProjectDueDate(AppContext ctx, Project project) throws SQLException, Exception {
      // The milestone attribute is added to the cache before its timestamp is read with the
      // project's due date offset.
      if(project.hasDueDateAttributeLink()){
          String attrId = project.getDueDateAttributeID();
          AttributeDB.addMilestoneAttributeToCache(ctx, attrId);
          ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
          Timestamp dueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, 
                                                               project.getObjectID(), 
                                                               attrId, 
                                                               project.getDueDateOffset());
          if(dueDate!=null)
              project.setDueDate(dueDate);
          else
              project.setDueDate(BaseAttrValue.zeroTime);                                                       
      } 
  }

	/**
	 * @see ProjectTM#isProjectUserMemberInvolvedByGroup(String, String, String, String)
	 * @throws WebCenterRemoteException on internal error
	 */
	public boolean isProjectUserMemberInvolvedByGroup(String userIdentity, 
																																																String projectID, 
																																																String userID, 
																																																String groupID) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User ID parameter");
		}
		if(!StringUtils.checkForValue(groupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		
		boolean result = false;
		
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
		try {
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			// Only SQLException is translated; the helper's answer is returned as is.
			result = memberMgrDB.isProjectUserMemberInvolvedByGroup(_setupUtil.getWebCenterContext(), 
																																										 projectID, 
																																										 userID, 
																																										 groupID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}  finally {
			_setupUtil.releaseConnections();
		}
		
		return result;
	}

	/**
	 * @see ProjectTM#loadRoleAssignmentDataView(String, String, String)
	 * @throws WebCenterRemoteException on internal error or validation issue
	 */
	public RoleAssignmentDataView loadRoleAssignmentDataView(String userIdentity, 
																																																			String projectID,
																																																			String roleGroupID) {
		//parameter validation
		if(!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid User Identity parameter");
		}
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(roleGroupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		
		//validate access to the data
		try {
			// Access is validated here; the Impl then reads on this context and releases it in its
			// finally.
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
		return loadRoleAssignmentDataViewImpl(projectID,
																																roleGroupID);
	}
	
	/**
	 * @see ProjectTM#loadRoleAssignmentDataViewImpl(String, String)
	 * @throws WebCenterRemoteException on internal error or validation issue
	 */
	public RoleAssignmentDataView loadRoleAssignmentDataViewImpl(String projectID,
																																																				String roleGroupID) throws WebCenterRemoteException {
		//parameter validation
		if(!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Project ID parameter");
		}
		if(!StringUtils.checkForValue(roleGroupID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
																																	"Invalid Role Group ID parameter");
		}
		 
		RoleAssignmentDataView result = null;
		
		try{ 
			Project parentProj = new Project();
			Group roleGroup = new Group();
			// Uses the current context without setting it up, so it depends on a caller such as
			// loadRoleAssignmentDataView having opened one. Returns null unless both the project
			// and the role group load.
			if (new ProjectDB().load(_setupUtil.getWebCenterContext(), projectID, parentProj) &&
			  	new GroupDB().load(_setupUtil.getWebCenterContext(), roleGroupID, roleGroup)) {
				 result = new RoleAssignmentDataView(roleGroup, parentProj);
				 new ProjectMgrDB().loadRoleAssignmentDataView(_setupUtil.getWebCenterContext(), 
																																			projectID,
																																			roleGroupID,
																																			result);
		  }
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return result;
	}

    /**
     * Loads the project roles the given user may manage in the given project.
     *
     * @param userIdentity A String value of a user identity object.
     * @param userLoginId  A String value of a user's loginId.
     * @param projectId    A String indicating the project ID.
     * @return A Vector of manageable role Group objects.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    @Override
    public Vector<Group> loadManageableRolesByUser(final String userIdentity, final String userLoginId, final String projectId)
            throws WebCenterRemoteException {
        // Identity, login ID and project ID must each be non-blank, and each failure is logged
        // before the throw.
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userLoginId)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }
        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            // A project manager may manage each project role; anyone else may manage the project
            // roles reachable from the roles they hold. For example holding R1, whose manageable
            // roles are R2 and R3, in a project with roles R1 and R2 yields [R2].
            boolean isProjMgr = _setupUtil.isProjectMgr(userIdentity, projectId);

            Vector<Group> allManageableRoles = new Vector<Group>();

            // a project manager can manage all project roles
            if (isProjMgr) {
                allManageableRoles.addAll(getProjectRoles(userIdentity, projectId));
            } else {
                // get all the roles the user is in
                Vector<Group> inRoles = loadRolesInProjectByUser(userIdentity, projectId);

                Vector<Group> projectRoles = getProjectRoles(userIdentity, projectId);
                // now find all the roles that can be managed from that
                for (Group inRole : inRoles) {
                    Vector<Group> manageableRoles = this.groupTMBean.loadManageableRolesByRoleId(userIdentity,
                            inRole.getObjectID());
                    for (Group manageableRole : manageableRoles) {
                        // Keeps a manageable role only when it is a role of this project and not
                        // already collected.
                        if (projectRoles.contains(manageableRole) && !allManageableRoles.contains(manageableRole)) {
                            allManageableRoles.add(manageableRole);
                        }
                    }
                }
            }
            return allManageableRoles;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadManageableRolesByRoleId", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadManageableRolesByRoleId", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * The roles the user may manage in the project, as a FetchHandler result.
     */
    public FetchResult<Vector<Group>> loadManageableRolesByUser(FetchHandler fh, AppContext ctx, final String userIdentity,
            final String userLoginId, final String projectId) {
        // Resolves at once by calling the method above; a WebCenterRemoteException becomes the
        // result's exception instead of being thrown.
        FetchResult<Vector<Group>> result = new FetchResult<>();
        try {
            result.resolve(loadManageableRolesByUser(userIdentity, userLoginId, projectId));
        } catch (WebCenterRemoteException ex) {
            result.resolveWithException(ex);
        }
        return result;
    }

    /**
     * loadPotentialUserAssigneesForRoleManagement.
     *
     * @param userIdentity    A String value of a user identity object.
     * @param projectId       A String indicating the project ID the user is in.
     * @param filterString    String - filter value, matched against the login and, in full
     *                        name mode, also against last and first name
     * @param filterFullName  boolean indicating to also filter by last and first name
     * @param activeUsersOnly boolean if set to 'true' only active users will be loaded else
     *                        inactive will also get loaded
     * @return A Vector of User objects that fit the criteria.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    public Vector<User> loadPotentialUserAssigneesForRoleManagement(final String userIdentity, final String projectId,
            final String filterString, final boolean filterFullName, final boolean activeUsersOnly)
            throws WebCenterRemoteException {
        // Each parameter failure is logged before the throw.
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE,
                    "loadPotentialUserAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }
        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        // authenticate the user identity
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            // check for project manager
            boolean isProjMgr = true;
            // A failed general project manager check is not an error here; it selects the
            // ordinary-user branch.
            try {
                _setupUtil.validateProjectMgr(userIdentity);
            } catch (WebCenterRemoteException ex) {
                isProjMgr = false;
            }

            Vector<User> potentialUserAssignees = new Vector<User>();
            Vector<Criteria> filterList = null;
            if (isProjMgr) {
                // we're a project manager. so get all visible users on the
                // server, filtered on login, last name and first name
                if (StringUtils.checkForValue(filterString)) {
                    // A non-blank filter builds one criterion, and with filterFullName two clones
                    // that differ only in field, giving three criteria.
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(1);
                    criteria.setField(2);
                    criteria.setFromValue(filterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);

                    if (filterFullName) {
                        final Criteria criteriaLastName = Criteria.clone(criteria);
                        criteriaLastName.setField(3);
                        filterList.addElement(criteriaLastName);

                        final Criteria criteriaFirstName = Criteria.clone(criteria);
                        criteriaFirstName.setField(6);
                        filterList.addElement(criteriaFirstName);
                    }

                }

                // Project managers get the users visible to them, with the filter built above.
                final Vector<User> visUsers = this.userMgrTM.loadVisibleUsers(userIdentity, aco.getUserId(), filterList,
                        3, true, activeUsersOnly);
                if (visUsers != null) {
                    potentialUserAssignees.addAll(visUsers);
                }
            } else {
                // we're an ordinary user... so get user's company users
                // plus project members

                if (StringUtils.checkForValue(filterString)) {
                    // Ordinary users get the users associated with their company plus the project
                    // members; both loads use the same filter.
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(21);
                    criteria.setField(2);
                    criteria.setFromValue(filterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);

                    if (filterFullName) {
                        final Criteria criteriaLastName = Criteria.clone(criteria);
                        criteriaLastName.setField(3);
                        filterList.addElement(criteriaLastName);

                        final Criteria criteriaFirstName = Criteria.clone(criteria);
                        criteriaFirstName.setField(5);
                        filterList.addElement(criteriaFirstName);
                    }

                }

                final Vector<User> companyUsers = this.companyMgrTMBean.getUserCompanyAssociatedUsersList(userIdentity,
                        filterList, true, activeUsersOnly);
                if (companyUsers != null) {
                    potentialUserAssignees.addAll(companyUsers);
                }

                // add the project members, with the same filter
                for (User user : loadUniqueProjectMemberUsers(userIdentity, projectId, filterList, true)) {
                    // A project member is added when not already present and, with
                    // activeUsersOnly, when active; loadUniqueProjectMemberUsers is called with
                    // useOrFilter true and applies its own project check.
                    if (!potentialUserAssignees.contains(user)
                            && (!activeUsersOnly || user.isActiveUser())) { // only active users if requested
                        potentialUserAssignees.add(user);
                    }
                }
            }

            return potentialUserAssignees;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialUserAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialUserAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * loadPotentialGroupAssigneesForRoleManagement. Roles are not returned for
     * the project member groups.
     *
     * @param userIdentity          A String value of a user identity object.
     * @param projectId             A String indicating the project ID the user is in.
     * @param groupNameFilterString A String to filter the group names with.
     * @return A Vector of Group objects that fit the criteria.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    public Vector<Group> loadPotentialGroupAssigneesForRoleManagement(final String userIdentity, final String projectId,
            final String groupNameFilterString) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE,
                    "loadPotentialGroupAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }

        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        // authenticate the user identity
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            // check for project manager
            boolean isProjMgr = true;
            // As in the user variant, a failed project manager check selects the ordinary-user
            // branch.
            try {
                _setupUtil.validateProjectMgr(userIdentity);
            } catch (WebCenterRemoteException ex) {
                isProjMgr = false;
            }

            Vector<Group> potentialGroupAssignees = new Vector<Group>();
            if (isProjMgr) {
                final Vector<Criteria> filterList;
                // Project managers search the groups visible to them, filtered by name when a
                // filter string is given.
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(2);
                    criteria.setField(2);
                    criteria.setFromValue(groupNameFilterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);
                } else
                    filterList = null;

                // project manager: search over the groups visible to the user
                potentialGroupAssignees = this.groupMgrTMBean.loadGroupsVisByUser(userIdentity, aco.getUserId(),
                        filterList, true);
            } else {
                // 1. get all groups I'm in
                final Vector<Criteria> groupsIamInFilterList;
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(2);
                    criteria.setField(2);
                    criteria.setFromValue(groupNameFilterString);
                    groupsIamInFilterList = new Vector<Criteria>();
                    groupsIamInFilterList.addElement(criteria);
                } else
                    groupsIamInFilterList = null;

                // Ordinary users start from the groups they belong to.
                final Vector<Group> groupsIamIn = this.userTM.loadFilteredGroupsIAmIn(userIdentity, aco.getUserId(),
                        groupsIamInFilterList);
                if (groupsIamIn != null) {
                    potentialGroupAssignees.addAll(groupsIamIn);
                }

                // 2. add the project's member groups that are not roles
                final Vector<Criteria> projMemberFilterList;
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(13);
                    criteria.setField(3);
                    criteria.setFromValue(groupNameFilterString);
                    projMemberFilterList = new Vector<Criteria>();
                    projMemberFilterList.addElement(criteria);
                } else
                    projMemberFilterList = null;
                // Then project member groups that are not roles and not yet present are added;
                // this call applies its own project check and may throw a denial.
                for (Group group : loadUniqueProjectMemberGroups(userIdentity, projectId, projMemberFilterList)) {
                    if (!group.isRole() && !potentialGroupAssignees.contains(group)) {
                        potentialGroupAssignees.add(group);
                    }
                }
            }

            return potentialGroupAssignees;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialGroupAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialGroupAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Reads inside a transaction and returns what findOriginalTemplate yields for the project; the
     * method body makes no project permission check.
     */
    @Override
    @WCRUser
    public String findTemplateId(final String userIdentity, final String projectId) throws WebCenterRemoteException {
        String templateId = null;
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            templateId = TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<String>() {
                        @Override
                        public String exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                            final ProjectDB projectDB = new ProjectDB();
                            return projectDB.findOriginalTemplate(ctx, projectId);
                        }
                    });

        } catch (final SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return templateId;
    }

    /**
     * Loads the IDs of all users in the project as well as the IDs of the
     * project managers, without permission checks.
     */
    public Set<String> loadAllResolvedProjectMembersIds(final String projectId) throws WebCenterRemoteException {
        // Union of the project's user IDs and its manager user IDs; the set drops duplicates, so a
        // manager who is also a member appears once.
        final Set<String> result = new HashSet<String>();
        try {
            _setupUtil.setupWebCenterContext();

            final ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            final Vector<String> allUsers = new Vector<String>();
            memberMgrDB.getIDsOfAllUsersInProject(_setupUtil.getWebCenterContext(), projectId, allUsers, null);
            result.addAll(allUsers);

            // the project managers are always included
            result.addAll(loadPMUserIDsNoPermissionCheck(projectId));

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return result;
    }

    /**
     * Returns a vector of ProjectHistory objects for the specified
     * deleted project. If the project does not have a history, an empty vector
     * is returned.
     */
    @WCRAdmin
    public Vector<ProjectHistoryView> loadDeletedProjectHistory(final String projectId, final Vector<Criteria> filterList,
            final String sortOrder, final boolean isOrderDesc) throws WebCenterRemoteException {
        // The project must still load; otherwise an IllegalArgumentException is raised and tagged.
        try {
            _setupUtil.setupWebCenterContext();
            final Project project = new Project();
            _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);
            // handles id == null or is invalid (i.e. not in DB / deleted)
            if (!project.isLoaded())
                throw new IllegalArgumentException("No deleted Project with given ID (" + projectId + ")");

            final ProjectHistoryMgrDB historyDB = new ProjectHistoryMgrDB();
            final Vector<ProjectHistoryView> list = new Vector<ProjectHistoryView>();
            // Passes true as the last flag, where loadProjectHistory passes false.
            historyDB.loadProjectHistory(_setupUtil.getWebCenterContext(), projectId, list, filterList, sortOrder, isOrderDesc,
                    true);
            return list;
        } catch (final IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (final SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (final Exception ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Loads for project with given project ID the project document rendering
     * setup (given by xml).
     *
     * @throws WebCenterRemoteException is thrown if parameter check fails or
     *                                  during database access error
     */
    public byte[] loadProjectDocRenderingSetupXML(final String userIdentity,
            final String projectID) throws WebCenterRemoteException {
        // Checks the identity with UserIdUtils and the project ID format, then returns the stored
        // bytes; the initial null is replaced by the helper's result.
        byte[] ret = null;
        UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
        // only the project ID format is checked
        if (!IdGenerator.isIDFormat(projectID)) {
            _logger.log(Level.SEVERE, "Invalid project ID  parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid project ID parameter");
        }
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            final ProjectDB db = new ProjectDB();
            try {
                ret = db.loadDocRenderingSetupXML(
                        _setupUtil.getWebCenterContext(), projectID);
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage());
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } finally {
            _setupUtil.releaseConnections();
        }
        return ret;
    }

    /**
     * Stores for project with given project ID the project document rendering
     * setup (given by xml).
     *
     * @throws WebCenterRemoteException is thrown if parameter check fails or
     *                                  during database access error
     */
    public boolean saveProjectDocRenderingSetupXML(
            final String userIdentity, final String projectID, final byte[] configXml)
            throws WebCenterRemoteException {
        // Write counterpart: validateProject with code 3 must pass before the bytes are stored;
        // returns the helper's success flag.
        UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
        // only the project ID format is checked
        if (!IdGenerator.isIDFormat(projectID)) {
            _logger.log(Level.SEVERE, "Invalid project ID  parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid project ID  parameter");
        }
        try {
            try {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject(userIdentity, projectID, (short) 3);
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            } catch (final WebCenterRemoteException ex) {
                throw ex;
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            final ProjectDB db = new ProjectDB();
            try {
                return db.updateDocRenderingSetupXML(
                        _setupUtil.getWebCenterContext(), projectID, configXml);
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
