package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.autonaming.AutonamingProperties;
import com.dorviza.webcenter.duration.ProjectStageDurationCalculator;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.SmartNameUtils;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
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
import com.dorviza.webcenter.bom.DeliverablesSummaryView;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.NoRemovalDocWithApprovalActionsException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.exceptions.TemplateInUse;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineMgr;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import java.util.HashSet;
import java.util.Set;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.MemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.src.root.view.ProjectMemberView;
import java.util.ArrayList;
import java.util.Collection;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.exceptions.GroupOwnsApprovalException;
import com.dorviza.webcenter.exceptions.GroupOwnsTasksException;
import com.dorviza.webcenter.exceptions.RoleInUseException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.valvonex.wc.ejb.InUseException;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import java.util.Enumeration;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.ejb.util.VisibilityUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import java.sql.Timestamp;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FilestoreMigration;
import java.util.concurrent.atomic.AtomicBoolean;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import java.util.Collections;
import java.util.Comparator;
import com.dorviza.webcenter.eventbus.event.project.ProjectInitialStatusEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import org.apache.commons.lang.ObjectUtils;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.root.view.UserMemberView;

/**
 * This is basically a session bean implementation with BEAN managed
 * Transaction.
 *
 */

@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote({ ProjectMgrTM.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

	private static final String REQUESTOR_ROLE_NAME = "_REQUESTOR";
	
	final static protected Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
	
	// Each method sets up the context on this instance and releases it in finally. The connection
	// state lives in this field between those two calls.
	protected EjbSetup _setupUtil = new EjbSetup();

	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
	protected FolderMgrDB _folderDB = new FolderMgrDB();
	protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
	protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
	protected GroupMgrDB _groupMgrDB = new GroupMgrDB();
	protected UserDB _userDB = new UserDB();
	@EJB
	protected GroupTMBean _groupTM = null;
	@EJB
	protected ProjectTMBean _projectTM = null;
	@EJB
	protected ProfileDefaultTM _profileDefaultTM = null;
	protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	protected ProjectStatusesListDB _projectStatusesListDB = new ProjectStatusesListDB();
	protected Map<String, CustomProjectStatus> _projectStatusMap = null;
	
	@EJB
	private EventHandlerBean eventHandlerBean = null;
	@EJB
	private WcTaskScheduler taskSched;
	@EJB
	private ProjectWcTaskMgr projWcTaskMgr;
	@EJB
	private IndexModifierBean indexModifier;
	@EJB
	private ProjectWcTaskMgrTMBean projectTaskMgrTM;
	
	@EJB
	private ComplexApprovalTMBean complexApprovalTM;
	
	@EJB
	private WFEngineBean wfEngineBean;
	
	@EJB
	private ProjectRelationTMBean projectRelationTM;
	
	@EJB
	private RuleEngineTriggerTMBean ruleEngineTriggerBean;
	
	@EJB
	private SecurityTMBean securityTMBean;
	
	@EJB
	private EventBusBean eventBusBean;
	
	@EJB
    private UserTMBean userTMBean;
	
	@EJB
	private GroupTMBean groupTMBean;
	
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex);
			throw new EJBException(ex);
		}
	}

	// Returns null rather than an empty vector when nothing matches. Admins read all projects;
	// other users get only the projects they are members of. A null name filter means no name
	// criterion, while an empty string still adds one. listSizeLimit is passed through unchanged
	// to both queries.
	public java.util.Vector<Project> loadProjectList(String userIdentity, String projectNameFilterVal, int listSizeLimit)
			throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())		// Checking userIdentity
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		Vector<Project> list = new Vector<Project>();
		Vector<ProjectView> viewList = new Vector<ProjectView>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			// The later finally does not cover this block, so connections opened by a failed setup
			// must be released here before throwing.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			boolean isAdmin = aco.isAdmin();
			boolean isPM = aco.isMgr();
			String curUserID = aco.getUserId();

			Vector<Criteria> filterList = null;
			// One Criteria is built and added only when a name filter is given. Admin and member
			// lookups differ only in the category value.
			Criteria criteria = new Criteria();

			if (isAdmin) // Admin user
			{
				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(10);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}
				_projectMgrDB.loadProjectList(_setupUtil.getWebCenterContext(), list, filterList, listSizeLimit, false);
			} else {

				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(11);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}

				// isPM is passed through, so the membership query can widen the result for
				// managers.
				new ProjectUserMemberMgrDB().getUsersProjectsByMembership( _setupUtil.getWebCenterContext(), curUserID, viewList, filterList, isPM, listSizeLimit );
				if (!VectorUtils.isEmptyOrNull(viewList))
					list = ProjectView.getProjectList(viewList);
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// An empty or null list becomes null, so callers must check for null.
		if (!VectorUtils.isEmptyOrNull(list)) 
			return list;
		
		return null;
	}

	// Builds the same filters as loadProjectList, so the count matches that list when it is not
	// size-limited. Changes to one method's criteria must be made in the other as well.
	public int loadProjectListTotalCount(String userIdentity, String projectNameFilterVal)
			throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())		// Checking userIdentity
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		int result = 0;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			boolean isAdmin = aco.isAdmin();
			boolean isPM = aco.isMgr();
			String curUserID = aco.getUserId();

			Vector<Criteria> filterList = null;
			Criteria criteria = new Criteria();

			if (isAdmin) {
				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(10);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}
				result = _projectMgrDB.loadProjectListTotalCount(_setupUtil.getWebCenterContext(), filterList, false);
			} else {

				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(11);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}

				result = new ProjectUserMemberMgrDB().getUsersProjectsByMembershipTotalCount( _setupUtil.getWebCenterContext(), curUserID, filterList, isPM );
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public Vector<ProjectAttribute> loadProjectListWithAttrValue(String userIdentity, String attrID, String attrValue)
			throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity); // Checking userIdentity
		// attrID must pass IdGenerator.isIDFormat. The message covers only null or empty, but any
		// value that fails the format check is rejected.
		if (!IdGenerator.isIDFormat(attrID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
					"'attrID' parameter cannot be null or empty.");

		Vector<ProjectAttribute> list = new Vector<ProjectAttribute>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			ProjectAttributeMgrDB projAttrMgrDB = new ProjectAttributeMgrDB();
			list = projAttrMgrDB.loadProjectsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue);
		} catch (SQLException ex) {
			// Unlike the project list methods, every non-SQL exception here is wrapped with
			// UNKNOWN_EXCEPTION, including WebCenterRemoteException.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}

	// excludeID and attrValue are not checked here and go to the query as given.
	public int countProjectsWithAttrValue(String userIdentity, String attrID, String attrValue, String excludeID) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);		// Checking userIdentity
		if (!IdGenerator.isIDFormat(attrID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"'attrID' parameter cannot be null or empty.");

		int count = 0;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			ProjectAttributeMgrDB projAttrMgrDB = new ProjectAttributeMgrDB();
			count = projAttrMgrDB.countProjectsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue, excludeID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return count;
	}
	
    // Defaults orderByName to true.
    public java.util.Vector<ProjectView> loadListViewByIDs(String userIdentity, Vector<String> projectIDList, boolean applyTemplate)
    		throws WebCenterRemoteException{
    	return loadListViewByIDs(userIdentity, projectIDList, applyTemplate, true);
    }
    
    public java.util.Vector<ProjectView> loadListViewByIDs(String userIdentity, Vector<String> projectIDList, boolean applyTemplate, boolean orderByName)
    		throws WebCenterRemoteException {
    	// The remaining options are passed as null or false.
    	return loadListViewByIDs(userIdentity, projectIDList, applyTemplate, orderByName, null, null, null, false, false, false, false, false, false);
    }

	/**
	 * As the form below, for projects and/or templates as viewType says, and with, on request, the
	 * project durations, the project status, the user's effective folder permissions and all role
	 * assignments of each view. The permissions of the views are always loaded.
	 */
	public Vector<ProjectView> loadListViewByIDs(String userIdentity,
												 Vector<String> projectIDList,
												 ProjectListViewType viewType,
												 boolean orderByName,
												 ProjectLoadCriteria criteria,
												 Vector<Attribute> attributeDisplayList,
												 Vector<Group> roleGroupsList,
												 boolean loadCharacteristics,
												 boolean loadBOM,
												 boolean loadPermissions,
												 boolean loadProjectChildren,
												 boolean loadProjectParents,
												 boolean loadProjectTemplate,
												 boolean projectSDKSearch,
												 boolean loadDuration,
												 boolean loadStatus,
												 boolean loadFolderPermissions,
												 boolean loadAllRoleAssignments) throws WebCenterRemoteException {
		Vector<ProjectView> views = loadListViewByIDs(userIdentity, projectIDList, viewType == ProjectListViewType.TEMPLATES_ONLY,
				orderByName, criteria, attributeDisplayList, roleGroupsList, loadCharacteristics, loadBOM, loadProjectChildren,
				loadProjectParents, loadProjectTemplate, projectSDKSearch);
		if (viewType == ProjectListViewType.PROJECTS_ONLY) {
			views.removeIf(view -> view.getProject().isTemplate());
		}
		if (views.isEmpty() || !(loadDuration || loadStatus || loadFolderPermissions || loadAllRoleAssignments)) {
			return views;
		}
		try {
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			Vector<String> viewProjectIDs = new Vector<String>();
			views.forEach(view -> viewProjectIDs.add(view.getProject().getObjectID()));
			Vector<ProjectUserMemberView> userMembers = new Vector<ProjectUserMemberView>();
			Vector<ProjectGroupMemberView> groupMembers = new Vector<ProjectGroupMemberView>();
			if (loadAllRoleAssignments) {
				new ProjectUserMemberMgrDB().getUserMemberViewsForProjects(ctx, new Vector<String>(viewProjectIDs), userMembers, new Vector<Criteria>());
				new ProjectGroupMemberMgrDB().getGroupMemberViewsForProjects(ctx, new Vector<String>(viewProjectIDs), groupMembers, new Vector<Criteria>());
			}
			String userID = loadFolderPermissions ? new Operator(AccessControlMgr.getInstance().authenticate(userIdentity)).getUserID() : null;
			ProjectStageDurationCalculator durationCalculator = new ProjectStageDurationCalculator();
			ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
			FolderUserPermissionMgrDB folderUserPermissionMgrDB = new FolderUserPermissionMgrDB();
			for (ProjectView view : views) {
				Project project = view.getProject();
				if (loadStatus && project.getProjectStatus() == null && StringUtils.checkForValue(project.getStatusID())) {
					CustomProjectStatus status = new CustomProjectStatus();
					if (projectStatusesDB.load(ctx, project.getStatusID(), status)) {
						project.setProjectStatus(status);
					}
				}
				if (loadDuration) {
					durationCalculator.getDuration(ctx, project).ifPresent(project::setDurationList);
				}
				if (loadFolderPermissions) {
					view.setFolderPermissionList(folderUserPermissionMgrDB.loadAllFoldersEffectiveUserPermissions(ctx, project.getObjectID(), userID));
				}
				if (loadAllRoleAssignments) {
					view.retrieveRoleAssignmentsFromMembersList(userMembers, groupMembers);
				}
			}
		}
		catch (WebCenterRemoteException ex) {
			throw ex;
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
		return views;
	}

	/**
	 * Loads project views for the given IDs, keeps only those the user passes validation for, and
	 * optionally adds characteristics, templates, attributes, role members, BOM summaries,
	 * relations and permissions. The result follows projectIDList order unless orderByName is set.
	 */
	@Override
	public Vector<ProjectView> loadListViewByIDs(String userIdentity,
												 Vector<String> projectIDList,
												 boolean applyTemplate,
												 boolean orderByName,
												 ProjectLoadCriteria criteria,
												 Vector<Attribute> attributeDisplayList,
												 Vector<Group> roleGroupsList,
												 boolean loadCharacteristics,
												 boolean loadBOM,
												 boolean loadProjectChildren,
												 boolean loadProjectParents,
												 boolean loadProjectTemplate,
												 boolean projectSDKSearch) throws WebCenterRemoteException {
		Vector<ProjectView> list;
		Vector<ProjectView> finalList;

		// A null or empty userIdentity is rejected with INVALIDPARAMETER before any connection is
		// opened.
		if ((null != userIdentity)
				&&
				(0 != userIdentity.length())) {
			list = new Vector<ProjectView>();
			finalList = new Vector<ProjectView>();
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				// The finally below does not cover this try, so connections are released here
				// before throwing.
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				long load_start = System.currentTimeMillis();

				_projectMgrDB.loadListViewByIDs(_setupUtil.getWebCenterContext(), list, projectIDList,
						applyTemplate ? ProjectListViewType.TEMPLATES_ONLY : ProjectListViewType.TEMPLATES_AND_PROJECTS, criteria);

				long load_end = System.currentTimeMillis();

				// Elapsed milliseconds, logged at INFO for search timing.
				long load = load_end - load_start;
				_logger.log(Level.INFO, "---- Project search results - projectMgrDB.loadListViewByIDs: " + load);
				if (list != null
						&&
						list.size() > 0) {
					finalList = _setupUtil.validateProjectViewList(userIdentity, list, (short) 1);

					// Nothing passed validation: returns the empty list early, skipping enrichment
					// and reordering. The finally still releases connections.
					if (0 == finalList.size()) {
						return finalList;
					}

					HashMap<String, Vector<ProjectCharacteristic>> charList = null;
					HashMap<String, Vector<AttributeValueView>> attList = null;
					HashMap<String, Vector<DeliverablesSummaryView>> bomList = null;
					Map<String, Vector<ProjectAttribute>> projectAttributesMap = null;
					Hashtable<String, List<Project>> childProjectList = null;
					Hashtable<String, List<Project>> parentProjectList = null;
					Hashtable<String, Project> projectTemplateList = null;

					if (loadCharacteristics) {
						ProjectDB projectDB = new ProjectDB();

						charList = new HashMap<String, Vector<ProjectCharacteristic>>();

						long att_load_start = System.currentTimeMillis();

						// The side loads query the caller's full projectIDList, not just the
						// validated views. Results are keyed by project ID and read back only for
						// views that passed validation.
						if (!projectDB.loadProjectsCharacteristics(_setupUtil.getWebCenterContext(),
								projectIDList,
								charList)) {
							// A failed load sets the map to null, so characteristics on the views
							// are left untouched. After a successful load, a project with no entry
							// gets null set.
							charList = null;
						}
						long att_load_end = System.currentTimeMillis();

						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDB.loadProjectsCharacteristics: " + att_load);
					}
					
					if (loadProjectTemplate) {
						long pt_load_start = System.currentTimeMillis();
						projectTemplateList = new Hashtable<String, Project>();
						ProjectDB projectDB = new ProjectDB();
						// Costs up to two queries per project ID. Only projects whose template is
						// found and loads get an entry, so other views receive a null template.
						for (String projectID: projectIDList) {
							String templateID = projectDB.findOriginalTemplate(_setupUtil.getWebCenterContext(), projectID);
							if (templateID != null) {
								Project template = new Project();
								if (projectDB.load(_setupUtil.getWebCenterContext(), templateID, template)) {
									projectTemplateList.put(projectID, template);
								}
							}
						}
						long pt_load_end = System.currentTimeMillis();
						long pt_load = pt_load_end - pt_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDB.findOriginalTemplate: " + pt_load);
					}

					if (projectSDKSearch) {
						projectAttributesMap = new HashMap<>();
						ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
						projectAttributeMgrDB.loadAttributesByProjectIds(_setupUtil.getWebCenterContext(),
								projectIDList, projectAttributesMap);

					}

					if (attributeDisplayList
							!=
							null
							&&
							attributeDisplayList.size() > 0) {
						ProjectAttributeMgrDB attDb = new ProjectAttributeMgrDB();
						attList = new HashMap<String, Vector<AttributeValueView>>();

						long att_load_start = System.currentTimeMillis();
						// Joins the display attribute IDs with ", ", e.g. "A1" and "B2" give "A1,
						// B2". buf is never null after the loop because the list was checked to be
						// non-empty.
						StringBuffer buf = null;
						for (Attribute attribute : attributeDisplayList ) {
							if (buf == null) {
								buf = new StringBuffer();
							} else {
								buf.append(", ");
							}
							buf.append(attribute.getObjectID());
						}
						Vector<Criteria> filterList = new Vector<Criteria>();
						Criteria attIdCriteria =  new Criteria();
						attIdCriteria.setType( 5 );
      			 		attIdCriteria.setFromValue( buf.toString() );
       			 		attIdCriteria.setEntityFieldName( "BATTR_Attr_Id" );
		                attIdCriteria.setUseUpper( false );
		                filterList.add(attIdCriteria);
						if (!attDb.loadAttributesViewForProjects(_setupUtil.getWebCenterContext(),
								projectIDList,
								attList,
								filterList)) {
							attList = null;
						}
						long att_load_end = System.currentTimeMillis();
						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - attDb.loadAttributesViewForProjects: " + att_load);
					}

					Vector<ProjectUserMemberView> allUserMembersList = new Vector<ProjectUserMemberView>();
					Vector<ProjectGroupMemberView> allGroupMembersList = new Vector<ProjectGroupMemberView>();
					if (!VectorUtils.isEmptyOrNull(roleGroupsList)) {
						ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
						ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

						Vector<Criteria> groupFilterList = new Vector<Criteria>();
						Vector<Criteria> userFilterList = new Vector<Criteria>();
						Criteria roleGroupFilterCriteria = new Criteria();
						Criteria roleUserFilterCriteria = new Criteria();
						roleGroupFilterCriteria.setCategory(13);
						roleGroupFilterCriteria.setField(4);

						roleUserFilterCriteria.setCategory(12);
						roleUserFilterCriteria.setField(7);

						groupFilterList.add(roleGroupFilterCriteria);
						userFilterList.add(roleUserFilterCriteria);

						Vector<ProjectUserMemberView> curRoleUserMembersList = null;
						Vector<ProjectGroupMemberView> curRoleGroupMembersList = null;
						// The two criteria objects are reused for every role group, with only
						// their from-value changed. Results from all groups are appended into the
						// shared member lists.
						for (Group curRoleGroup : roleGroupsList) {
							curRoleUserMembersList = new Vector<ProjectUserMemberView>();
							curRoleGroupMembersList = new Vector<ProjectGroupMemberView>();
							roleGroupFilterCriteria.setFromValue(curRoleGroup.getObjectID());
							roleUserFilterCriteria.setFromValue(curRoleGroup.getObjectID());

							// clone projectIDList argument
							if (projUserMemberMgrDB.getUserMemberViewsForProjects(_setupUtil.getWebCenterContext(),
									new Vector<String>(projectIDList),
									curRoleUserMembersList,
									userFilterList)) {
								allUserMembersList.addAll(curRoleUserMembersList);
							}
							// clone projectIDList argument
							if (projGroupMemberMgrDB.getGroupMemberViewsForProjects(_setupUtil.getWebCenterContext(),
									new Vector<String>(projectIDList),
									curRoleGroupMembersList,
									groupFilterList)) {
								allGroupMembersList.addAll(curRoleGroupMembersList);
							}
						}
					}

					if (loadBOM) {
						ProjectDocBOMMgrDB projectDocBOMMgrDB = new ProjectDocBOMMgrDB();

						bomList = new HashMap<String, Vector<DeliverablesSummaryView>>();

						long att_load_start = System.currentTimeMillis();

						if (!projectDocBOMMgrDB.loadDeliverablesSummaryList(_setupUtil.getWebCenterContext(),
								projectIDList,
								bomList)) {
							bomList = null;
						}
						long att_load_end = System.currentTimeMillis();

						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDocBOMMgrDB.loadDeliverablesSummaryList: " + att_load);
					}

					if (loadProjectChildren
							||
							loadProjectParents) {
						long project_relation_begin = System.currentTimeMillis();

						ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();

						//check the list of objectIDs to remove the ones the user doesn't have permissions to.
						if (loadProjectChildren) {
							// 0 is used for the child lookup and 1 for the parent lookup. Each
							// result is filtered to the projects this user may see.
							childProjectList = filterProjectsAgainstPermission(userIdentity, projectRelationMgrDB.findRelatedProjects(_setupUtil.getWebCenterContext(), projectIDList, 0));
						}
						
						if (loadProjectParents) {
							parentProjectList = filterProjectsAgainstPermission(userIdentity, projectRelationMgrDB.findRelatedProjects(_setupUtil.getWebCenterContext(), projectIDList, 1));
						}
						
						long project_relation_end = System.currentTimeMillis();
						long project_relation_load = project_relation_end - project_relation_begin;
						_logger.log(Level.INFO, "---- Project search results - projectRelationMgrDB.findRelatedProjects: " + project_relation_load);					
					}
					
					if (finalList
							!=
							null
							&&
							finalList.size() > 0) {

						// create permission producers
						FetchHandler fh = new FetchHandler();
						FetchResult<Void> fetchResult = FetchResult.nop();
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						for (int i = 0; i < finalList.size(); i++) {
							final ProjectView elem = finalList.elementAt(i);
							String projectID = elem.getProject().getObjectID();
							// Registers a permission producer per view; the permission is set only
							// when fh.loadAllAndGet runs after the loop, and a null permission
							// leaves the view's existing one. Errors are collected in fetchResult
							// rather than thrown here.
							_setupUtil.getProjectPermission(fh, aco, elem)
								.errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {
									@Override
									public void withResult(Permission perm) throws Exception {
										if (perm != null) {
											elem.setProjectPermission(perm);
										}
									}
								});

							// fill in charList into original project
							if (charList
										!=
										null) {
								elem.getProject().setCharacteristicList(charList.get(projectID));
							}

							if (projectSDKSearch) {
								if (projectAttributesMap != null) {
									Vector<ProjectAttribute> projectAttributesList = projectAttributesMap.get(projectID);
									if (projectAttributesList != null) {
										elem.getProject().setAttributeList(projectAttributesList);
									}
								}
							}

							// fill in attList into original project
							if (attList
									!=
									null) {

								// Builds one entry per display attribute, in attributeDisplayList
								// order. A missing value gets a default view whose empty
								// BaseAttrValue carries only the attribute ID, so every project
								// reports the same attribute columns.
								Vector<AttributeValueView> correctAttributeValueList = new Vector<AttributeValueView>();
								Vector<AttributeValueView> projectList = attList.get(projectID);

								for(int j = 0; j < attributeDisplayList.size(); j++) {
									Attribute attribute = attributeDisplayList.get( j );
									boolean containsAttribute = false;

									if (projectList
											!=
											null) {
										for( int g = 0; g < projectList.size(); g++ ) {
											AttributeValueView attributeValueView = projectList.get(g);
											// Attribute IDs are compared case-insensitively, and
											// the first matching value wins.
											if (attributeValueView
													!=
													null
													&&
													attributeValueView.getAttribute().getObjectID().equalsIgnoreCase(attribute.getObjectID())) {
												correctAttributeValueList.add(attributeValueView);
												containsAttribute = true;
												break;
											}
										}
									}
									if(!containsAttribute){
										//create a default attributeValueView
										AttributeValueView attrValueView = new AttributeValueView();
										attrValueView.setAttribute(attribute);
										BaseAttrValue baseAttrValue = new BaseAttrValue();
										baseAttrValue.setAttributeID(attribute.getObjectID());
										attrValueView.setValue(baseAttrValue);
										correctAttributeValueList.add(attrValueView);
									}

								}
								elem.getProject().setAttributeValueViewList(correctAttributeValueList);

							}

							// Role members from all role groups are passed to every view; each
							// view selects its own assignments from them.
							if (!VectorUtils.isEmptyOrNull(allUserMembersList) || !VectorUtils.isEmptyOrNull(allGroupMembersList)) {
								elem.retrieveRoleAssignmentsFromMembersList(allUserMembersList, allGroupMembersList);
							}

							if (bomList != null) {
								elem.setDeliverablesSummaryViewList(bomList.get(projectID));
							}
							
							List<Project> childProjects = childProjectList != null ? childProjectList.get(projectID) : null;
							List<Project> parentProjects = parentProjectList != null ? parentProjectList.get(projectID) : null;
							
							if(childProjects != null || parentProjects != null) {
								elem.setProjectRelationShip(childProjects, parentProjects);
							}
							
							if(projectTemplateList != null) {
								elem.setProjectTemplate(projectTemplateList.get(projectID));
							}

						}

						// run producers and assign permissions
						fh.loadAllAndGet(fetchResult);
					}
				}
				// the project list is not ordered correctly, reorder the list.
				if (finalList
						!=
						null
						&&
						finalList.size() > 1
						&&
						!orderByName) {
					// Rebuilds the list in the caller's projectIDList order. IDs filtered out by
					// validation are skipped, and an ID listed twice puts the same view in the
					// list twice.
					Hashtable<String, ProjectView> lookup = new Hashtable<String, ProjectView>();
					ProjectView project;
					for (int i = 0; i < finalList.size(); i++) {
						project = finalList.elementAt(i);
						lookup.put(project.getProject().getObjectID(), project);
					}
					finalList = new Vector<ProjectView>();
					for (Iterator<String> iterator = projectIDList.iterator(); iterator.hasNext();) {
						String projectId = iterator.next();
						ProjectView o = lookup.get(projectId);
						if (o != null) {
							finalList.add(o);
						}
					}
				}
			}
			catch (WebCenterRemoteException ex) {
				throw (ex);
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally {
				// Runs on every exit after setup, including the early return, so connections
				// opened by setupWebCenterContext are always released.
				_setupUtil.releaseConnections();
			}
			return finalList;
		}
		else {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	}

	/**
	 * Loads the projects for the given IDs and keeps only those validated for the user. Returns
	 * null, not an empty vector, when nothing is loaded or nothing passes validation.
	 */
	@Override
	public Vector<Project> loadListByIDs(String userIdentity, Vector<String> projectIDList) throws WebCenterRemoteException {
		Vector<Project> list;
		Vector<Project> finalList;

		if ((null != userIdentity)
				&& (0 != userIdentity.length())) {
			list = new Vector<Project>();
			finalList = new Vector<Project>();
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				_projectMgrDB.loadListByIDs(_setupUtil.getWebCenterContext(), list, projectIDList);

				if (list != null
						&& list.size() > 0) {
					finalList = _setupUtil.validateProjectList(userIdentity, list, (short) 1);
				}
			}
			catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (WebCenterRemoteException ex) {
				throw (ex);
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
			if (null != finalList
					&&
					finalList.size() > 0) {
				return finalList;
			}
			else {
				return null;
			}
		}
		else {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	}

  @Override
  public void deleteProjects(String userIdentity, Vector<String> projectIdList) throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    List<String> securityBlockedProjectIDs = null;
    final Map<String, Project> projectMap = new HashMap<String, Project>();

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      {
        // Loads and manager validations are only queued per ID here. They run together in
        // loadAllAndGet, and their errors collect in fetchResult.
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();

        // A null list throws here and reaches the caller as UNKNOWN_EXCEPTION. An empty list loads
        // nothing, but the security check and the transaction still run.
        for (int i = 0; i < projectIdList.size(); i++)
        {
          final String projectID = projectIdList.elementAt(i);

          _projectDB.load(fh, ctx, projectID)
            .errorsBubbleTo(fetchResult)
            .consume(new FetchConsumer<Project>()
            {
              @Override
              public void withResult(Project project) throws Exception
              {
                // Both transaction loops read each project from this map by ID. The map is
                // therefore complete only after loadAllAndGet has run.
                projectMap.put(projectID, project);
                _setupUtil
                  .validateProjectMgr(fh, userIdentity, projectID, (short) 4, project)
                  .errorsBubbleTo(fetchResult);
              }
            });
        }

        fh.loadAllAndGet(fetchResult);
      }

      // This check runs before the transaction. A single blocked ID in the returned list rejects
      // the whole batch.
      securityBlockedProjectIDs = securityTMBean.checkDeleteProjectsWithDocumentsWithApprovalActions(userIdentity,
        projectIdList);
      if (CollectionUtils.checkForValue(securityBlockedProjectIDs))
      {
        throw new NoRemovalDocWithApprovalActionsException(
          "Some of the Projects that should get deleted contain Document(s) with Approval action(s) which is not allowed.");
      }

      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      final Operator operator = new Operator(aco);

      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>()
      {

        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {

          /**
           * A template that is used by other projects cannot be deleted, so a dependency check is run before
           * deleting it.
           */

          TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
          Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
          ProjectDB projectDB = new ProjectDB();
          // The current project name is kept so that a DocumentInUseByList error can name the
          // project being processed.
          String currentProjectName = null;
          try
          {
            // This first pass runs every template dependency check and relation change event for
            // all projects before any project is marked deleted. A template still in use therefore
            // aborts the batch before the second loop starts.
            for (String projId : projectIdList)
            {
              Project project = projectMap.get(projId);
              currentProjectName = project.getName();
              if (projectMap.get(projId).isTemplate()) // check dependency only when a template, not a project.
              {
                // check if there are any Projects that could be depending on this template
                templateConfigSetupMgrDB.checkDependency(ctx, projId);
                RuleEngineMgr ruleEngineMgr = new RuleEngineMgr();
                ruleEngineMgr.checkDependency(ctx, projId);
              }
              Vector<ProjectDoc> lList = new Vector<ProjectDoc>();
              _projDocMgrDB.loadByProjectId(ctx, projId, lList);
              lProjDocList.addAll(lList);
              // This map lives on the bean instance. It is loaded only while it is null or empty,
              // and is then reused by later calls on the same instance.
              if (_projectStatusMap == null || _projectStatusMap.isEmpty())
              {
                _projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
              }

              // Parents and children are looked up while the project still exists, so
              // handleChangeEvent receives its current relations.
              List<Project> parents = _projectRelationMgrDB.findProjectParents(ctx, projId);
              List<Project> children = _projectRelationMgrDB.findProjectChildren(ctx, projId);

              projectRelationTM.handleChangeEvent(operator, ctx, parents, children, project);
            }

            //compute index information for docs of all the projects that will be deleted
            final Map<String, Vector<String>> docIndexingInformation = indexModifier
              .getUpdateInfoForProjectDocs(ctx, lProjDocList);

            //Remove projects one by one
            for (String projectId : projectIdList)
            {

              // The doc index information is gathered from all projects' documents before any
              // project is marked deleted. The index removal after commit can then still use it.
              currentProjectName = projectMap.get(projectId).getName();
              projWcTaskMgr.doDeleteProjectWcTasks(ctx, projectId);

              // Collect the thread IDs of the project for the deletion event.
              List<String> allProjectThreadIDs = new DiscussionThreadMgrDB().
                loadDiscussionThreadIDsForProject(ctx, projectId, false);

              // The thread IDs are read before the project is marked deleted, then attached to the
              // deletion event.
              projectDB.markAsDeleted(ctx, projectId);
              ProjectDeletedEvent projDeletedEvent = new ProjectDeletedEvent(ctx, operator, projectId,
                projectMap.get(projectId).isTemplate());
              projDeletedEvent.setThreadIDs(allProjectThreadIDs);
              eventBusBean.submitEvent(projDeletedEvent);
            }//end of 'for' for projectIdList

            // Index changes are deferred to a commit listener, so the search index is touched only
            // after the deletes are committed. An IllegalArgumentException is rethrown from the
            // listener after the commit; any other failure is only logged and leaves the committed
            // deletion in place.
            t.addListener(new TransactionEventListener()
            {
              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    //Remove projects from index
                    indexModifier.deleteProjects(ctx, projectIdList, docIndexingInformation);
                    for (String projectID : projectIdList)
                    {
                      indexModifier.updateProjectRelationsInIndex(ctx, projectID);
                    }
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", e);
                  }
                }
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public Type[] interest()
              {
                // Only commit events are requested, so the empty exception handler is never relied
                // on.
                return new Type[] { Type.COMMIT };
              }
            });
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            // The SQLException passes out unchanged, and the outer catch maps it to
            // UNKNOWNSQLEXCEPTION_TAG.
            throw ex;
          }
          catch (DocumentInUseByList ex)
          {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", ex);
            // For a project named Alpha, the message looks like "Alpha". followed by the
            // exception's detailed message.
            String errMsg = "\"" + currentProjectName + "\". " + ex.getDetailedMessage();
            throw new WebCenterRemoteException(ProjectErrorTags.LIST_DELPROJ_DOCINUSE_TAG, errMsg);
          }
          catch (TemplateInUse ex)
          {
            _logger.log(Level.SEVERE, "Cannot delete template \"" + ex.getTemplateName()
              + "\" because it is in use by other projects", ex);
            throw new WebCenterRemoteException(ProjectErrorTags.UPLCONF_DELTEMPL_INUSE_TAG, ex);
          }
          catch (WebCenterRemoteException ex)
          {
            // This is rethrown unwrapped so its specific error tag is not replaced by
            // UNKNOWN_EXCEPTION in the catch below.
            throw ex;
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
          return null;
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      // This catch must stay ahead of the generic Exception catch, or already-tagged errors would
      // be rewrapped as UNKNOWN_EXCEPTION.
      throw ex;
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (NoRemovalDocWithApprovalActionsException ex)
    {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(ProjectErrorTags.ERR_CANNOT_REMOVE_PROJ_DOCS_W_APROVAL_ACTIONS_BLOCKING);
    }
    catch (Exception ex)
    {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      // Connections are released on every path once the try block is entered, including failed
      // validation and rejected batches.
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public void saveProjectCharacteristics(final String userIdentity, final String projectID,
    Vector<String> characteristicIdList) throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    if (!StringUtils.checkForValue(projectID))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      Project project = new Project();
      _projectDB.load(ctx, projectID, project);

      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>()
      {

        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {
          try
          {
            //Load Characteristics before Save (important)
            Vector<ProjectCharacteristic> oldProjectChars = _projectTM.loadProjectCharacteristics(userIdentity,
              projectID);

            _projectMgrDB.saveProjectCharacteristics(ctx, projectID, characteristicIdList);
            _projectDB.updateModifiedDate(ctx, projectID);

            // The old IDs come from the characteristics loaded before the save. The added and
            // removed lists below are computed against them.
            Set<String> oldCharIDs = new HashSet<>();
            for (ProjectCharacteristic projChar : oldProjectChars)
            {
              oldCharIDs.add(projChar.getCharacteristicID());
            }
            CharacteristicDB charDB = new CharacteristicDB();
            List<Characteristic> oldCharList = charDB.getCharacteristicsByIDs(ctx, oldCharIDs);
            // Duplicate IDs collapse in the set, so [a, a, b] is looked up as {a, b}.
            List<Characteristic> newCharList = charDB.getCharacteristicsByIDs(ctx,
              new HashSet<String>(characteristicIdList));
            CharacteristicHistoryUtil charHistoryUtil = new CharacteristicHistoryUtil(ctx);
            Pair<List<Characteristic>, List<Characteristic>> addedAndRemovedChars = charHistoryUtil
              .getAddedAndRemovedCharacteristics(oldCharList, newCharList);

            // If only the order changes, for example [a, b] becoming [b, a], nothing is added or
            // removed, so no operator lookup and no event takes place.
            if (CollectionUtils.checkForValue(addedAndRemovedChars.getLeft())
              || CollectionUtils.checkForValue(addedAndRemovedChars.getRight()))
            { //only needed when there is anything to process

              //Get Operator info from userIdentity
              AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
              final Operator operator = new Operator(aco);

              // Full paths are resolved on both lists before they are attached to the event.
              charHistoryUtil.resolveAndSetCharacteristicFullPath(oldCharList, false);
              charHistoryUtil.resolveAndSetCharacteristicFullPath(newCharList, false);

              ProjectCharacteristicsChangedEvent event = new ProjectCharacteristicsChangedEvent(ctx, operator, projectID);
              event.setOldCharacteristics(oldCharList);
              event.setNewCharacteristics(newCharList);
              // This project object was loaded before the transaction and is not reloaded after
              // updateModifiedDate.
              event.setProject(project);
              eventBusBean.submitEvent(event);
            }

            t.addListener(new TransactionEventListener()
            {
              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    // The index update runs only after a real commit. Failures other than
                    // IllegalArgumentException are only logged.
                    indexModifier.updateProject(ctx, projectID, false, true);
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", e);
                  }
                }
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public Type[] interest()
              {
                return new Type[] { Type.COMMIT };
              }
            });
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            throw ex;
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }

          return null;
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      // Errors raised inside the transaction are logged here as well before being passed on.
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw ex;
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public Vector<ProjectUserMember> inviteUsersToProject(String userIdentity, final String projectID,
    Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList) throws WebCenterRemoteException
  {
    boolean checkSecurityForNonActiveProjects = true;
    // This overload always enforces the inactive-project member check.
    return inviteUsersToProject(userIdentity, projectID, userIdList, checkSecurityForNonActiveProjects, permList);
  }

  @Override
  public Vector<ProjectUserMember> inviteUsersToProject(String userIdentity, final String projectID,
    Vector<String> userIdList, final boolean checkSecurityForNonActiveProjects, final Vector<HashMap<String, Permission>> permList)
    throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    if (!StringUtils.checkForValue(projectID))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    // An empty user list is rejected up front rather than treated as a no-op.
    if (null == userIdList || 0 == userIdList.size())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID List parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      Project project = new Project();
      _projectDB.load(ctx, projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      // The inactive-project check can be skipped through the flag. When it applies and fails, the
      // SecurityException is mapped to SECURITYEXCEPTION_TAG below.
      if (checkSecurityForNonActiveProjects
        && (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)))
      {
        throw new SecurityException("Project (project id > " + projectID + ") "
          + "Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
      }

      return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Vector<ProjectUserMember>>()
      {
        @Override
        public Vector<ProjectUserMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {
          try
          {
            Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>(userIdList.size());
            // If authenticate returns null, the fixed operator ID is kept. The other methods here
            // pass the result of authenticate straight to Operator without this fallback.
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco != null)
            {
              operator = new Operator(aco);
            }

            newProjectMembers = inviteUsersToProject(ctx, operator, projectID, userIdList, permList);

            t.addListener(new TransactionEventListener()
            {
              @Override
              public Type[] interest()
              {
                return new Type[] { Type.COMMIT };
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    // After commit, both the project and its tasks are reindexed, because
                    // membership changes affect both.
                    indexModifier.updateProject(ctx, projectID, true, true);
                    indexModifier.modifyTaskByProjId(ctx, projectID);
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", e);
                  }
                }
              }
            });

            return newProjectMembers;
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            // Unlike the other methods, an SQLException here is wrapped before it leaves the
            // transaction code.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw ex;
    }
    catch (SecurityException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }
	
	/**
	 * Inviting new users to project, with a specified role
	 */
	public Vector<ProjectUserMember> assignInviteNewUsersToProject(final String userIdentity, final String projectID, final String roleGroupID, final Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList)	throws WebCenterRemoteException {
		// An empty identity is rejected just like null.
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		if (! StringUtils.checkForValue(projectID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Project ID parameter");
		if (! StringUtils.checkForValue(roleGroupID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Role ID parameter");
		// At least one user is required. An empty list is rejected before any database access.
		if (null == userIdList || userIdList.size() == 0)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User ID List parameter");
		// Fallback operator, replaced by the caller's own access object whenever authenticate
		// resolves the identity.
		Operator operator = new Operator("00001_0000000001");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			operator = new Operator(aco);
		}
		return assignInviteNewUsersToProject(userIdentity, operator, projectID, null, roleGroupID, userIdList, permList);
	}

	/**
	 * Local form of assignInviteNewUsersToProject, for server-side callers without a session: the
	 * users are invited to the loaded project with the role, as the given operator.
	 */
	public Vector<ProjectUserMember> assignInviteNewUsersToProjectLocal(final Operator operator, final Project project, final String roleGroupID,
			final Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList) throws WebCenterRemoteException {
		return assignInviteNewUsersToProject(null, operator, project.getObjectID(), project, roleGroupID, userIdList, permList);
	}

	/**
	 * With a userIdentity the project is loaded and the caller must manage it; without one (local
	 * callers) the given project is used as is.
	 */
	private Vector<ProjectUserMember> assignInviteNewUsersToProject(final String userIdentity, final Operator operator, final String projectID,
			Project project, final String roleGroupID, final Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList)
			throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// Make sure that the calling user is a project manager of the
			// passed project
			if (userIdentity != null) {
				project = new Project();
				_projectDB.load(ctx, projectID, project);
				// The project is loaded first because both the manager check and the inactive-project
				// rule read it. Both run before any transaction is opened.
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			}
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				// Raised as SecurityException so the outer handler reports it with
				// SECURITYEXCEPTION_TAG.
				throw new SecurityException(
						"Project (project id > "
								+ projectID
								+ ") Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
			}

			// All member changes run in one transaction on the context connection, so any failed
			// assignment rolls back the whole invitation. The search index is only touched from
			// the commit listener below.
			return TransactionUtil.<Vector<ProjectUserMember>> withTransaction(_logger, ctx.getConnection(),
					new WTCode<Vector<ProjectUserMember>>() {
						@Override
						public Vector<ProjectUserMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							// Capacity matches the requested users, but only confirmed members are
							// added.
							Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>(
									userIdList.size());
							try {
								ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
								// When permList is given, entry i belongs to user i. A permList
								// shorter than userIdList throws inside the transaction and comes
								// back as UNKNOWN_EXCEPTION.
								for (int i = 0; i < userIdList.size(); i++) {
									String curUserID = userIdList.get(i);
									HashMap<String, Permission> actPermSet = null;
									if (permList != null) {
										actPermSet = permList.get(i);
									}
									// A user is reported as invited only when the assignment
									// succeeds and the member can then be read back with this
									// role. The result can be shorter than userIdList, or empty.
									if (doAssignRoleInProjectImpl(ctx, operator, projectID, roleGroupID, curUserID,
											false, null, actPermSet)) {
										ProjectUserMember invitedMember = memberDB.findUserMemberWithRole(ctx,
												projectID, curUserID, roleGroupID, true);
										if (null != invitedMember) {
											newProjectMembers.add(invitedMember);
										}
									}
								}

								// The listener holds ctx and projectID and runs after exec
								// returns, once the transaction outcome is known.
								t.addListener(new TransactionEventListener() {
									@Override
									public void commitEvent(CommitInfo info) {
										// Reindex only on a real commit. Other commit
										// notifications are ignored, so the index never shows
										// members that were rolled back.
										if (info.real()) {
											try {
												indexModifier.updateProject(ctx, projectID, true, true);
												indexModifier.modifyTaskByProjId(ctx, projectID);

											} catch (IllegalArgumentException ex) {
												throw new WebCenterRemoteException(
														GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
											} catch (Exception e) {
												// Index failures other than IllegalArgumentException
												// are only logged. The membership change is already
												// committed and is not undone.
												_logger.log(Level.SEVERE,
														"ProjectMgrTMBean:assignInviteNewUsersToProject", e);
											}
										}
									}

									@Override
									public void exception(CommitInfo info, Exception e) {
									}

									@Override
									public Type[] interest() {
										// Only commit notifications are delivered to this
										// listener.
										return new Type[] { Type.COMMIT };
									}
								});

								return newProjectMembers;
							} catch (IllegalArgumentException ex) {
								// Checked and runtime failures from the member work are mapped to
								// tagged remote exceptions. The transaction helper then sees them
								// as failures of this unit.
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
							} catch (SQLException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
							} catch (Exception ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
							}
						}
					});
		} catch (WebCenterRemoteException ex) {
			// Logged here and rethrown unchanged, so callers see the original tag.
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw ex;
		} catch (SecurityException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignInviteNewUsersToProject", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs on every exit, including parameter-independent failures in validation, and
			// pairs with setupWebCenterContext at the start of the call.
			_setupUtil.releaseConnections();
		}
	}
	
    /**
     * Tells the event bus that the project was created, with the definition it was copied by
     * (null when it was not copied).
     */
    public void submitProjectCreatedEvent(AppContext ctx, Operator operator, Project project, CopyProject copyDefinition) {
        ProjectCreatedEvent event = new ProjectCreatedEvent(ctx, operator, project);
        event.setCopyDefinition(copyDefinition);
        eventBusBean.submitEvent(event);
    }

    /**
     * Inviting the user group to the project.
     */
    public Vector<ProjectGroupMember> inviteGroupsToProject(final String userIdentity, final String projectID, 
            final Vector<String> groupIdList, final Vector<HashMap<String, Permission>> permList) 
                                                                             throws WebCenterRemoteException {
        
        // The short form always enforces the inactive-project rule.
        boolean checkSecurityForNonActiveProjects = true;
        return inviteGroupsToProject(userIdentity, projectID, 
                groupIdList, checkSecurityForNonActiveProjects, permList);
    }
    
    /**
     * Inviting the user group to the project.
	 * 
	 * When checkSecurityForNonActiveProjects is false, members may be added even to an inactive project.
	 */
    public Vector<ProjectGroupMember> inviteGroupsToProject(final String userIdentity, final String projectID, 
    		final Vector<String> groupIdList, final boolean checkSecurityForNonActiveProjects, final Vector<HashMap<String, Permission>> permList) 
 throws WebCenterRemoteException {
    	
    	if (! StringUtils.checkForValue(userIdentity)) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    	}
    	
    	if (! StringUtils.checkForValue(projectID)) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    	}
    	
    	// At least one group is required.
    	if (null == groupIdList || groupIdList.size() == 0) {
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID List parameter");
    	}
    	
    	try {
    		_setupUtil.setupWebCenterContext();
    		final AppContext ctx = _setupUtil.getWebCenterContext();
    		// Make sure that the calling user is a project manager of the passed project
    		Project project =  new Project();
    		_projectDB.load(ctx, projectID, project);
    		_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
    		// When checkSecurityForNonActiveProjects is false, only the manager check above still
    		// applies.
    		if (checkSecurityForNonActiveProjects && 
    				!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
    			throw new SecurityException("Project (project id > " + projectID + ") Members"+
    					" cannot get invited as it is currently forbidden to change Inactive Project Members.");
    		}
    		
    		return TransactionUtil.<Vector<ProjectGroupMember>>withTransaction(_logger, ctx.getConnection(),
    				new WTCode<Vector<ProjectGroupMember>>() {
    			@Override
    			public Vector<ProjectGroupMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
    				try {

    					Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>(groupIdList.size());
    					Operator operator = new Operator("00001_0000000001");
    					AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    					if (aco != null) {
    						operator = new Operator(aco);
    					}

    					if (groupIdList != null && groupIdList.size() > 0) {
    						// Delegates the per-group work to the overload that takes the context
    						// and operator, inside this transaction.
    						newProjectMembers = inviteGroupsToProject(ctx, operator, projectID, groupIdList, permList);
    					}

    					// Same commit-only reindexing as the user invitation.
    					t.addListener(new TransactionEventListener() {
    						@Override
    						public void commitEvent(CommitInfo info) {
    							if (info.real()) {
    								try {
    									indexModifier.updateProject(ctx, projectID, true, true);
    									indexModifier.modifyTaskByProjId(ctx, projectID);

    								} catch (IllegalArgumentException ex) {
    									throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    								} catch (Exception e) {
    									_logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteGroupsToProject", e);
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
    					return newProjectMembers;

    				} catch (IllegalArgumentException ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    				} catch (SQLException ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    				} catch (Exception ex) {
    					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    				}
    			}
    		});
    	} catch (WebCenterRemoteException ex) {
    		// Already in the remote form, so it is passed through unchanged. Everything else is
    		// wrapped with a tag by cause.
    		throw ex;
    	} catch (SecurityException ex) {
    		throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);

    	} catch (Exception ex) {
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    	} finally {
    		_setupUtil.releaseConnections();
    	}    	
    }
    
    private void submitPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID,
                                               Collection<Group> groups,
                                               Collection<User> users,
                                               Vector<HashMap<String, Permission>> permList,
                                               Map<String, Permission> defaultPermission)
            throws SQLException, Exception {

        // Without any permission set no events are sent at all, not even the project-level one.
        if (!CollectionUtils.checkForValue(permList))
            return;

        // only the first set of permissions is used
        Map<String, Permission> permissionMap = permList.get(0);

        // Folder-level events are sent for every folder in the project. For example, 2 users and 3
        // folders produce 2 × (1 + 3) = 8 events, plus the same count per group.
        Vector<Folder> folderList = new Vector<Folder>();
        _projectDB.loadFolders(ctx, projectID, folderList, null);

        if (CollectionUtils.checkForValue(users)) {
            for (User user : users) {
                // With defaults the event gets the default entry and the new entry. Without
                // defaults only the new entry is passed.
                if(defaultPermission != null) {
                    // The project-level entry uses the key "project". Folder entries are keyed by
                    // folder object ID. A missing key gives null for that side of the event.
                    eventBusBean.submitEvent(new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, defaultPermission.get("project"), permissionMap.get("project")));
                } else {
                    eventBusBean.submitEvent(new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, permissionMap.get("project")));
                }
                for (Folder folder : folderList) {
                    String folderID = folder.getObjectID();
                    MemberPermissionsChangedEvent folderPermissionsChanged = null;
                    if(defaultPermission != null) {
                        folderPermissionsChanged = new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, defaultPermission.get(folderID), permissionMap.get(folderID));
                    } else {
                        folderPermissionsChanged = new UserMemberPermissionsChangedEvent(ctx, operator, projectID, user, permissionMap.get(folderID));
                    }
                    folderPermissionsChanged.setFolder(folder);
                    eventBusBean.submitEvent(folderPermissionsChanged);
                }
            }
        }

        if (CollectionUtils.checkForValue(groups)) {
            for (Group group : groups) {
                if(defaultPermission != null) {
                    eventBusBean.submitEvent(new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, defaultPermission.get("project"), permissionMap.get("project")));
                } else {
                    eventBusBean.submitEvent(new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, permissionMap.get("project")));
                }
                for (Folder folder : folderList) {
                    String folderID = folder.getObjectID();
                    MemberPermissionsChangedEvent folderPermissionsChanged = null;
                    if(defaultPermission != null) {
                        folderPermissionsChanged = new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, defaultPermission.get(folderID), permissionMap.get(folderID));
                    } else {
                        folderPermissionsChanged = new GroupMemberPermissionsChangedEvent(ctx, operator, projectID, group, permissionMap.get(folderID));
                    }
                    folderPermissionsChanged.setFolder(folder);
                    eventBusBean.submitEvent(folderPermissionsChanged);
                }
            }
        }
    }

    /**
     * Builds the role's current permissions, the project entry plus effective per-folder entries,
     * and passes them as the default set to the overload above.
     */
    private void submitPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID, String roleGroupID,
                                               List<? extends ProjectMemberView> memberViewsList,
                                               Vector<HashMap<String, Permission>> permList)
            throws SQLException, Exception {

        if (!CollectionUtils.checkForValue(permList))
            return;

        // role permissions: the project entry plus one entry per folder
        Map<String, Permission> rolePermSet = getGroupPermissionInProject(ctx, projectID, roleGroupID);

        List<User> users = new ArrayList<User>();
        List<Group> groups = new ArrayList<Group>();
        for (ProjectMemberView memberView : memberViewsList) {
            // Any view that is not a user view is cast to a group view. Other ProjectMemberView
            // subtypes would throw ClassCastException here.
            if (memberView instanceof ProjectUserMemberView) {
                users.add(((ProjectUserMemberView) memberView).getUserView().getUser());
            } else {
                groups.add(((ProjectGroupMemberView) memberView).getGroup());
            }
        }
        submitPermissionsChangedEvent(ctx, operator, projectID, groups, users, permList, rolePermSet);
    }

	/**
	 * Assign of inviting new groups to project, with specified Role 
	 */
	public Vector<ProjectGroupMember> assignInviteNewGroupsToProject(final String userIdentity, final String projectID, final String roleGroupID, 
			final Vector<String> groupIdList, final Vector<HashMap<String, Permission>> permList)	throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		if (! StringUtils.checkForValue(projectID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Project ID parameter");
		if (! StringUtils.checkForValue(roleGroupID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Role ID parameter");
		// At least one group is required.
		if (null == groupIdList || groupIdList.size() == 0)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Group ID List parameter");
		Operator operator = new Operator("00001_0000000001");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			operator = new Operator(aco);
		}
		// Groups invited through this remote form get no group representative.
		Vector<Pair<String, String>> groupIDPairList = new Vector<Pair<String, String>>(groupIdList.size());
		for (String groupID : groupIdList) {
			groupIDPairList.add(new Pair<String, String>(groupID, null));
		}
		return assignInviteNewGroupsToProject(userIdentity, operator, projectID, null, roleGroupID, groupIDPairList, permList);
	}

	/**
	 * Local form of assignInviteNewGroupsToProject, for server-side callers without a session: each
	 * pair is a group ID and its group representative user ID (or null), invited to the loaded
	 * project with the role as the given operator.
	 */
	public Vector<ProjectGroupMember> assignInviteNewGroupsToProjectLocal(final Operator operator, final Project project, final String roleGroupID,
			final Vector<Pair<String, String>> groupIDPairList, final Vector<HashMap<String, Permission>> permList) throws WebCenterRemoteException {
		return assignInviteNewGroupsToProject(null, operator, project.getObjectID(), project, roleGroupID, groupIDPairList, permList);
	}

	/**
	 * With a userIdentity the project is loaded and the caller must manage it; without one (local
	 * callers) the given project is used as is.
	 */
	private Vector<ProjectGroupMember> assignInviteNewGroupsToProject(final String userIdentity, final Operator operator, final String projectID,
			Project project, final String roleGroupID, final Vector<Pair<String, String>> groupIDPairList,
			final Vector<HashMap<String, Permission>> permList) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// Make sure that the calling user is a project manager of the
			// passed project
			if (userIdentity != null) {
				project = new Project();
				_projectDB.load(ctx, projectID, project);
				// The same manager check and inactive-project rule as the user variant, with no option
				// to skip the inactive check.
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			}
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				throw new SecurityException(
						"Project (project id > "
								+ projectID
								+ ") Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
			}

			return TransactionUtil.<Vector<ProjectGroupMember>> withTransaction(_logger, ctx.getConnection(),
					new WTCode<Vector<ProjectGroupMember>>() {
						@Override
						public Vector<ProjectGroupMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>(
									groupIDPairList.size());
							try {
								ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
								GroupDB groupDB = new GroupDB(); 
								for (int i = 0; i < groupIDPairList.size(); i++) {
									String curGroupID = groupIDPairList.get(i).getLeft();
									HashMap<String, Permission> actPermSet = null;
									if (permList != null) {
										// Entry i of permList goes with group i, as in the user
										// variant. A shorter permList fails the whole transaction.
										actPermSet = permList.get(i);
									}
									// Same assignment call as for users, except the sixth argument
									// is true and the group representative is passed.
									if (doAssignRoleInProjectImpl(ctx, operator, projectID, roleGroupID, curGroupID,
											true, groupIDPairList.get(i).getRight(), actPermSet)) {
										ProjectGroupMember invitedMember = memberDB.findGroupProjectMemberWithRole(ctx,
												projectID, curGroupID, roleGroupID, true);
										if (null != invitedMember) {
											newProjectMembers.add(invitedMember);
										}
									}
								}
								
								//cleanup cache for all users...
								if(!VectorUtils.isEmptyOrNull(newProjectMembers)) {
									for(ProjectGroupMember curGroupMember : newProjectMembers) {
										//load users in group
										Vector<UserInGroup> userList = new Vector<UserInGroup>();
										// Only groups actually returned as new members are
										// expanded. Groups whose assignment failed or was not
										// found keep their users' caches.
										groupDB.loadUserList(ctx, curGroupMember.getGroupMemberID(), userList, null, true);
										if(!VectorUtils.isEmptyOrNull(userList)) {
											for(UserInGroup user : userList) {
												// Cleanup is per user ID. A user in several new
												// groups is cleared more than once, which has no
												// further effect on the cache.
												AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
											}
										}
									}
								}
								
		                        // Reindexing waits for a real commit, as in the other invite
		                        // methods.
		                        t.addListener(new TransactionEventListener() {
									@Override
									public void commitEvent(CommitInfo info) {
		                            	if (info.real()) {
		                                    try {
		                                        indexModifier.updateProject(ctx, projectID, true, true);
		                                        indexModifier.modifyTaskByProjId(ctx, projectID);

		                                    } catch (IllegalArgumentException ex) {
		                                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		                                    } catch (Exception e) {
		                                        // Failures are logged under the
		                                        // inviteGroupsToProject tag, not this method's name.
		                                        _logger.log(Level.SEVERE,
														"ProjectMgrTMBean:inviteGroupsToProject", e);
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

								return newProjectMembers;
							} catch (IllegalArgumentException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
							} catch (SQLException ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
							} catch (Exception ex) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
							}
						}
					});
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SecurityException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

  /**
   * Checks incoming user IDs and returns only the users that are members of
   * the project but were not invited in person
   *
   * @return subset of the given users that are in the project only through a role or group
   */
  @Override
  public Vector<String> filterOutUsersInvitedInPerson(Vector<String> userIDs, String projectID)
          throws WebCenterRemoteException {

    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }
    // An empty list is rejected rather than answered with an empty result.
    if (null == userIDs || userIDs.size() == 0) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user ID List parameter");
    }

    Vector<String> usersInRoleIDs = new Vector<>();
    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

      Vector<String> allUsersInARoleIDs = new Vector<>();
      // Collects every user of the project. Removing the in-person members then leaves only those
      // present through a role or group.
      memberMgrDB.getIDsOfAllUsersInProject(ctx, projectID, allUsersInARoleIDs, null);

      Vector<ProjectUserMember> inPersonMembers = new Vector<>();
      memberMgrDB.getProjectUserMemberInPersonListByProject(ctx, projectID, inPersonMembers);
      Vector<String> inPersonUserIDList = ProjectUserMember.getUserIDs(inPersonMembers);
      // removeAll drops every occurrence, so a user who is also in a group but invited in person
      // is excluded.
      allUsersInARoleIDs.removeAll(inPersonUserIDList);

      // The result keeps the input order and input duplicates. IDs not in the project are dropped.
      for (String userID : userIDs) {
        if (allUsersInARoleIDs.contains(userID)) {
          usersInRoleIDs.add(userID);
        }
      }

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Connections are released on every path, including the rethrown exceptions.
      _setupUtil.releaseConnections();
    }
    return usersInRoleIDs;

  }

  // Wrapper that owns the context. Only SQLException from setup is mapped here, since the private
  // method maps its own errors.
  @Override
  public HashMap<String, Permission> getFullSetOfEffectiveUserPermsInProject(String userID, String projectID)
          throws WebCenterRemoteException {

    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      return getFullSetOfEffectiveUserPermsInProject(ctx, userID, projectID);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Returns all the effective permissions for a given user on a project and
   * its folders.
   * <p>
   * The returned hash map has as key the folder ID and as a value the object
   * {@link Permission Permission}
   * For the project itself the map contains the key "project".
   */
  public HashMap<String, Permission> getFullSetOfEffectiveUserPermsInProject(AppContext ctx, String userID, String projectID)
          throws WebCenterRemoteException {

    if (!StringUtils.checkForValue(userID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }


    HashMap<String, Permission> userPermSet = new HashMap<>();
    try {
      ProjectUserPermissionMgrDB pupMgrDB = new ProjectUserPermissionMgrDB();
      FolderUserPermissionMgrDB fupMgrDB = new FolderUserPermissionMgrDB();

      // load the project perm
      userPermSet.put("project", pupMgrDB.analyzeEffectiveUserPermission(ctx, projectID, userID));

      // load the folders perms
      Vector<FolderUserPermission> fupObjList = fupMgrDB.loadAllFoldersEffectiveUserPermissions(ctx, projectID, userID);
      // Folder entries are keyed by folder ID next to the "project" key, and the last entry for a
      // given ID wins.
      for (FolderUserPermission fupObj : fupObjList) {
        userPermSet.put(fupObj.getFolderID(), fupObj.getPerm());
      }

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    return userPermSet;

  }

  /**
   * The permissions of a group (or role) on a project and its folders, keyed like
   * getFullSetOfEffectiveUserPermsInProject: "project" for the project, the folder ID for each
   * folder on which the group has an effective permission. The "project" key must not collide
   * with a folder object ID.
   */
  public HashMap<String, Permission> getGroupPermissionInProject(AppContext ctx, String projectID, String groupID)
          throws SQLException, Exception {
    HashMap<String, Permission> groupPermSet = new HashMap<String, Permission>();
    groupPermSet.put("project", new ProjectGroupPermissionMgrDB().findGroupPermission(ctx, groupID, projectID).getPerm());
    for (FolderGroupPermission fgpObj : new FolderGroupPermissionMgrDB().loadAllFoldersEffectiveGroupPermissions(ctx, projectID, groupID)) {
      groupPermSet.put(fgpObj.getFolderID(), fgpObj.getPerm());
    }
    return groupPermSet;
  }


  @Override
  public void uninviteUsersFromProject(String userIdentity, String projectID, Vector<String> userIDList) throws InUseException, WebCenterRemoteException {

    // Only user IDs are passed. The other lists stay null, so only this list decides whether
    // anything happens.
    uninviteMembersFromProject(userIdentity, projectID, userIDList, null, null, null);

  }


  @Override
  public void uninviteGroupsFromProject(String userIdentity, String projectID, Vector<String> groupIDList)
          throws InUseException, WebCenterRemoteException {

    // Only group IDs are passed. The other lists stay null.
    uninviteMembersFromProject(userIdentity, projectID, null, groupIDList, null, null);
  }

  /**
   * Uninvites the list of users/groups provided with each one's role memberships
   *
   * @param userIdentity identity of the user sending the request
   * @throws InUseException if a member to uninvite still owns approvals, tasks, checkouts or role assignments
   */
  @Override
  public void uninviteMembersFromProject(String userIdentity, String projectID,
                                         Vector<String> userIDList, Vector<String> groupIDList,
                                         Vector<ProjectUserMemberView> userMemberList,
                                         Vector<ProjectGroupMemberView> groupMemberList)
          throws InUseException, WebCenterRemoteException {

    if (!StringUtils.checkForValue(userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    // Nothing to uninvite: returns before any authentication or database work.
    if (VectorUtils.isEmptyOrNull(userIDList)
            && VectorUtils.isEmptyOrNull(groupIDList)
            && VectorUtils.isEmptyOrNull(userMemberList)
            && VectorUtils.isEmptyOrNull(groupMemberList)) {
      return;
    }

    //resolve the user that sent the request
    Operator operator = new Operator("SYSTEM_000000001");
    // The operator stays the fixed system operator when the identity does not authenticate. Access
    // is decided by checkUninvitePermissions, not here.
    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    if (aco != null) {
      operator = new Operator(aco);
    }

    // get the project to see who the PM is
    Project project = new Project();

    try {
      // setup the webcenter context; it stays open for the uninvite work below
      _setupUtil.setupWebCenterContext();

      // If the project does not load, the permission check still runs.
      _projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

      //check that the user sent the request is allowed to uninvite from this project
      checkUninvitePermissions(userIdentity, operator.getUserID(), projectID, project, groupMemberList, userMemberList);

    } catch (WebCenterRemoteException ex) { //throw the exception
      // The context is released only on failure here. On success it stays open for the
      // subtransaction below, whose finally releases it.
      _setupUtil.releaseConnections();
      throw ex;
    } catch (SecurityException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    uninviteMembersFromProjectLocal(_setupUtil.getWebCenterContext(), operator, projectID, userIDList, groupIDList, userMemberList,
            groupMemberList, project);
  }

  /**
   * Local form of uninviteMembersFromProject, for server-side callers without a session: the
   * members are uninvited from the given project as the operator, with the same ownership checks,
   * approval handling, task reassignment and events. The project's manager takes over what the
   * removed members owned; a project that is not loaded has none.
   *
   * @throws InUseException if a member to uninvite still owns approvals, tasks, checkouts or role assignments
   */
  public void uninviteMembersFromProjectLocal(AppContext ctx, Operator operator, String projectID,
                                              Vector<String> userIDList, Vector<String> groupIDList,
                                              Vector<ProjectUserMemberView> userMemberList,
                                              Vector<ProjectGroupMemberView> groupMemberList, Project project)
          throws InUseException, WebCenterRemoteException {
    String pmID = null;
    boolean pmIsGroup = false;
    boolean isTemplateContext = false; // true when uninviting from a project template
    if (project != null && project.isLoaded()) {
      pmID = project.getManagerID();
      pmIsGroup = project.isGroupPM();
      isTemplateContext = project.isTemplate();
    }

    // Set in every catch below, so the finally block rolls back on any failure before closing.
    boolean doRollback = false;


    SubTransaction subTransaction = null;
    try {
      //Create a new subtransaction
      try {
        // The subtransaction shares the context connection. A failure here is mapped to
        // UNKNOWN_EXCEPTION, and the finally still releases connections because subTransaction
        // stays null.
        subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
      } catch (SQLException sqlEx) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", sqlEx);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
      }

      // database handlers
      GroupDB groupDB = new GroupDB();
      GroupMgrDB groupMgrDB = new GroupMgrDB();
      UserToDoDB userTodoDB = new UserToDoDB();
      ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
      ProjectApproverDB projApproverDB = new ProjectApproverDB();
      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
      ProjectWcTaskDB taskDB=new ProjectWcTaskDB();
      ComplexApprovalMasterDB comApproverMasterDB = new ComplexApprovalMasterDB();
      FavoriteMgrDB favoriteDB = new FavoriteMgrDB();


      Vector<ProjectWcTaskView> projTaskViewList = new Vector<>();
      // Tasks are loaded once. The ownership check and both reassignment loops work on this
      // snapshot.
      taskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskViewList, null); // load the tasks of the project

      Vector<String> pmUserIDList = _projectMgrDB.getPMUserIDs(ctx, project);

      boolean wasMemberUninvited = false;

      // Runs before any approval rule is changed. Its result is only used to fill the
      // removed-in-roles lists of the event.
      Pair<Set<ProjectUserMemberView>, Set<ProjectGroupMemberView>> projectMemberViews = DependencyHandler.checkLastRoleMemberAsApprover(ctx, projectID, groupMemberList,userMemberList);

      Vector<String> removedGroupIDs = new Vector<>();
      Vector<String> removedUserIDs = new Vector<>();

      //filter only proj group members
      Vector<String> removedProjGroupMemberIDs = new Vector<>();
      //filter only proj user members
      Vector<String> removedProjUserMemberIDs = new Vector<>();

      //Sort out what to remove from what was passed in input
      wasMemberUninvited = getRemovedMembersFromInput(projectID, userIDList, groupIDList,
              userMemberList,
              groupMemberList,
              ctx,
              wasMemberUninvited,
              removedGroupIDs,
              removedProjGroupMemberIDs,
              removedUserIDs,
              removedProjUserMemberIDs, true);

      //Get the group users to remove
      Vector<String> groupUsersToBeUninvited = new Vector<>();
      getUninvitedGroupMembers(projectID, isTemplateContext, ctx, groupDB, groupMemberMgrDB, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, null);

      //Get the complete list of groups and users to get removed
      Vector<String> groupIDsForRemoval = new Vector<String>();
      Vector<String> groupMemberUserIDsForRemoval = new Vector<>();
      Vector<String> userIDsForRemoval = new Vector<>();
      getMembersForRemoval(project, isTemplateContext, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, groupIDsForRemoval, groupMemberUserIDsForRemoval, userIDsForRemoval);

      // Role-only removals come only from member views. Plain ID lists never change document
      // approval rules.
      if(!VectorUtils.isEmptyOrNull(userMemberList) || !VectorUtils.isEmptyOrNull(groupMemberList)) {
        //build the approval role list to remove members from
        Map<String, Set<String>> groupMembersRoleList = new HashMap<String, Set<String>>();
        Map<String, Map<String, Set<String>>> userMembersGroupRoleList = new HashMap<String, Map<String, Set<String>>>();
        getMembersForApprovalRemoval(ctx, groupDB, groupMemberList, userMemberList, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval,
                groupMembersRoleList, userMembersGroupRoleList);

        //Check if there are any rules to change
        if(CollectionUtils.checkForValue(groupMembersRoleList) || CollectionUtils.checkForValue(userMembersGroupRoleList)) {
          //check the ongoing approval cycles, then remove the members from the document approval rules
          DependencyHandler.checkProjectOngoingApprovalCyclesMembership(ctx, project.getObjectID(), groupMembersRoleList, userMembersGroupRoleList);
          // Group entries pass the group ID with its role set. User entries pass the user ID, the
          // user flag and a map of group to roles.
          for(Map.Entry<String, Set<String>> entry: groupMembersRoleList.entrySet()) {
            ComplexApprovalRuleDB.removeApproverFromDocumentApprovalRule(ctx, projectID, null, entry.getKey(), false, null, entry.getValue());
          }
          for(Map.Entry<String, Map<String, Set<String>>> entry: userMembersGroupRoleList.entrySet()) {
            ComplexApprovalRuleDB.removeApproverFromDocumentApprovalRule(ctx, projectID, entry.getKey(), null, true, entry.getValue(), null);
          }
        }
      }

      // Each check throws one of the ownership exceptions mapped to InUseException below. They run
      // before any member is uninvited, and the approval rule changes made above are rolled back
      // along with everything else, since nothing is committed yet.
      if(!VectorUtils.isEmptyOrNull(groupIDsForRemoval) || !VectorUtils.isEmptyOrNull(groupMemberUserIDsForRemoval) || !VectorUtils.isEmptyOrNull(userIDsForRemoval)) {
        //Once the list of groups and users to be removed is built, we can check for the ownership of documents by the users
        //ensure that if any of the users to uninvite own any Active content Approvals, then they will not be uninvited
        DependencyHandler.checkProjectOngoingApprovalCyclesMembership(ctx, project.getObjectID(), groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval);
        // ensure that if any of the users to uninvite own any existing Workcenter Tasks, then they will not be uninvited
        DependencyHandler.checkWcTasksOwnership(ctx, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, projTaskViewList, isTemplateContext);
        //ensure that if any of the users to uninvite own any doc checkouts, then they will not be uninvited
        DependencyHandler.checkDocCheckoutsOwnership(ctx, projectID, userIDsForRemoval, groupMemberUserIDsForRemoval);
        // ensure that if any of the users/groups to uninvite represent a role that is assigned to content, then they will not be uninvited
        DependencyHandler.checkRoleAssignments(ctx, projectID, groupIDsForRemoval, userIDsForRemoval);
      }

      // Users leaving with their groups are merged in only after the ownership checks, so the user
      // block below uninvites and cleans them up too.
      removedUserIDs.addAll(groupUsersToBeUninvited);

      // Group member users get the same per-user cleanup as directly removed users.
      userIDsForRemoval.addAll(groupMemberUserIDsForRemoval);

      Vector<String> uninvitedGroupIDs = null;
      if (!VectorUtils.isEmptyOrNull(removedGroupIDs)) {


        // removes the group approval rules from the project and the corresponding
        // ordered lists columns.
        for (String groupID : groupIDsForRemoval) {
          // Per group: drop its approval rules, hand its approval masters to the PM, mark it
          // deleted as approver, then reassign its tasks to the PM.
          ComplexApprovalRuleDB.removeApproverFromApprovalRule(ctx, projectID, null, groupID);

          //Break application master's links to this approver. Managed by the complex approval master
          comApproverMasterDB.reAssignAppMasterToPM(ctx, null, groupID, projectID);


          //Mark the approver as virtually deleted in the temporary list
          projApproverDB.markAsDeleted(ctx, projectID, null, groupID);

          // reassign the tasks to the PM

          // finds the project tasks that are owned by the groups being removed from the project (it uses the loaded project tasks vector)
          Vector<ProjectWcTaskView> groupOwnedTaskViews = ProjectWcTaskView.findTaskViewInListByOwnerID(groupID, true, projTaskViewList, false);

          // reassigns all the tasks of groups to the PM.
          reassignWcTasksToNewOwner(ctx, operator, taskMgrDB, taskDB, groupOwnedTaskViews, operator.getUserID(), pmID, pmIsGroup, false);

        }


        // gets the ID of uninvited groups
        // uninvites the specified groups from the project
        uninvitedGroupIDs = _projectMgrDB.uninviteGroupsFromProject(ctx, projectID, removedGroupIDs);


      }

      // Commit the work done on the groups
      subTransaction.commit();

      // The group work was already committed above, so a failure from here on leaves it in place
      // and only the work after that commit is affected by the rollback.
      Vector<String> userIDsToRemoveFromFavourites = new Vector<>();
      Vector<String> uninvitedUserIDs = null;
      if (!VectorUtils.isEmptyOrNull(removedUserIDs)) {

        // get the list of user IDs from within groups - this is needed for the check below
        Vector<String> allIndirectUserIDs = groupMgrDB.getUserIDsOfProjectUserMembersFromGroupsOnly(ctx, projectID);

        for (String userID : userIDsForRemoval) {

          //Mark the approver as virtually deleted in the temporary list
          projApproverDB.markAsDeleted(ctx, projectID, userID, null);

          // If removing a user that is still in a group then there is nothing
          // to do on removing PM and approvals.
          if (!allIndirectUserIDs.contains(userID)) {
            // remove the user from the todo list
            userTodoDB.markAsDeleted(ctx, projectID, null, userID);

            //if an approver - remove the user from the approval rules
            // removes the user approval rules from the project and the corresponding
            // ordered lists columns.
            ComplexApprovalRuleDB.removeApproverFromApprovalRule(ctx, projectID, userID, null);

            //Break application master's links to this approver. Managed by the complex approval master
            comApproverMasterDB.reAssignAppMasterToPM(ctx, userID, null, projectID);

            // reassign the tasks to the PM
            // finds the project tasks that are owned by the users being removed from the project (it uses the loaded project tasks vector)
            Vector<ProjectWcTaskView> userOwnedTaskViews = ProjectWcTaskView.findTaskViewInListByOwnerID(userID, false, projTaskViewList, false);

            // reassigns all the tasks of users to the PM.
            reassignWcTasksToNewOwner(ctx, operator, taskMgrDB, taskDB, userOwnedTaskViews, operator.getUserID(), pmID, pmIsGroup, false);

            // userIDsForRemoval can hold the same ID twice once group member users are merged in,
            // so duplicates are skipped here.
            if (!userIDsToRemoveFromFavourites.contains(userID)) {
              userIDsToRemoveFromFavourites.add(userID);
            }
          }

          /*
           * This is the refresh to the cache of the Access Control permissions
           * to ensure that the removed user cannot access the project anymore.
           */
          AccessControlMgr.getInstance().cleanupUserPermissions(userID);

        }

        favoriteDB.removeProjectFromUsersFavorites(ctx, projectID, userIDsToRemoveFromFavourites);

        // uninvites the specified users from the project
        uninvitedUserIDs = _projectMgrDB.uninviteUsersFromProject(ctx, projectID, removedUserIDs);


      }

      // The event also fires when only role memberships were removed, which the non-empty member
      // view lists signal.
      if (wasMemberUninvited ||
              !VectorUtils.isEmptyOrNull(uninvitedGroupIDs) ||
              !VectorUtils.isEmptyOrNull(uninvitedUserIDs) ||
              CollectionUtils.checkForValue(userMemberList) ||
              CollectionUtils.checkForValue(groupMemberList)) { // updates the modified date of project

        _projectDB.updateModifiedDate(ctx, projectID);

        ProjectMemberRemovedEvent event = new ProjectMemberRemovedEvent(ctx, operator, projectID);

        Set<User> removedUsers = new HashSet<>();
        if (!VectorUtils.isEmptyOrNull(uninvitedUserIDs)) {
          for (String userID : uninvitedUserIDs) {
            User user=userTMBean.findByIdLocal(userID);
            removedUsers.add(user);
          }
        }
        // A view without a role group is a full removal. A view with a role group only left a
        // role, so that user is taken back out of the removed set even if uninvited above. Later
        // views in the list win over earlier ones.
        if(CollectionUtils.checkForValue(userMemberList)){
          for(ProjectUserMemberView member: userMemberList) {
            if(member.getRoleGroup() == null) {
              removedUsers.add(member.getUserView().getUser());
            }
            else {
              removedUsers.remove(member.getUserView().getUser());
            }
          }
        }
        event.setRemovedUsers(removedUsers);

        Set<Group> removedGroups = new HashSet<>();
        if (!VectorUtils.isEmptyOrNull(uninvitedGroupIDs)) {
          for (String groupID : uninvitedGroupIDs) {
            Group group=groupTMBean.findByIdLocal(groupID);
            removedGroups.add(group);
          }
        }
        // Same rule as for users: only views without a role group count as removed groups.
        if(CollectionUtils.checkForValue(groupMemberList)){
          for(ProjectGroupMemberView member: groupMemberList) {
            if(member.getRoleGroup() == null) {
              removedGroups.add(member.getGroup());
            }
            else {
              removedGroups.remove(member.getGroup());
            }
          }
        }
        event.setRemovedGroups(removedGroups);

        // report the role members that were removed from the approval list
        if (CollectionUtils.checkForValue(projectMemberViews.getLeft())) {
          event.setRemovedUsersInRoles(projectMemberViews.getLeft());
        }

        if (CollectionUtils.checkForValue(projectMemberViews.getRight())) {
          event.setRemovedGroupsInRoles(projectMemberViews.getRight());
        }
        // The event is submitted inside the subtransaction, before its final commit.
        eventBusBean.submitEvent(event);
      }


      // Commit the transaction.
      subTransaction.commit();

    } catch (GroupOwnsApprovalException ex) { // approval owned by group - flag error
      // Each ownership exception becomes an InUseException with its own tag and the extended
      // message of the cause.
      doRollback = true;
      throw new InUseException("GROUPOWNSAPPROVAL_TAG", ex.getExtendedMsg());
    } catch (UserOwnsApprovalException ex) { // approval owned by user - flag error
      doRollback = true;
      throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
    } catch (GroupOwnsTasksException ex) { // tasks owned by group - flag error
      doRollback = true;
      throw new InUseException("GROUPOWNSTASKS_TAG", ex.getExtendedMsg());
    } catch (UserOwnsTasksException ex) { // tasks owned by user - flag error
      doRollback = true;
      throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
    } catch (UserOwnsCheckoutsException ex) { // docs checked out by user - flag error
      doRollback = true;
      throw new InUseException("USERHASCHECKOUTS_TAG", ex.getExtendedMsg());
    } catch (RoleInUseException ex) { // role assigned to content - flag error
      doRollback = true;
      throw new InUseException("ROLEASSIGNEDINPROJECT_TAG", ex.getExtendedMsg());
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
      // Rollback and close failures are only logged, so the exception already being thrown is not
      // replaced.
      try {
        if (subTransaction != null) {
          if (doRollback) {
            subTransaction.rollback();
          }
          subTransaction.close();
        }
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", ex);
      }
      _setupUtil.releaseConnections();
    }
    // Index updates run in a new context after the commit and only when no exception was thrown.
    // Failures are logged and never undo the uninvite.
    try {
      // setup the webcenter context
      _setupUtil.setupWebCenterContext();

      // Handle Index for Project Modifications:
      this.indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, true, true);

      // Handle the Index for the Project Tasks:
      this.indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
    } catch (Exception ex) { // ignore and continue
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteUsersToProject", ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }
	
	/**
	 * Returns true when at least one member record was uninvited. Callers must use the return
	 * value, because Java passes the boolean by value and setting it here does not change the
	 * caller's variable. The compile step clears removedGroupIDs and removedUserIDs before filling
	 * them. It must therefore run before the directly passed IDs are appended, or those IDs would
	 * be wiped.
	 */
	private boolean getRemovedMembersFromInput(final String projectID,
		Vector<String> userIDList,
		Vector<String> groupIDList,
		Vector<ProjectUserMemberView> userMemberList,
		Vector<ProjectGroupMemberView> groupMemberList,
		final AppContext ctx,boolean wasMemberUninvited,Vector<String> removedGroupIDs, Vector<String> removedProjGroupMemberIDs,
		Vector<String> removedUserIDs, Vector<String> removedProjUserMemberIDs, final boolean uninvite
	) throws SQLException, Exception {

	if (!VectorUtils.isEmptyOrNull(groupMemberList)) {
		//Go through the GroupMemberlist and compile the information into
		//the lists of compiledGroups and leftProjGroupMemberIDs
		compileGroupsFromProjectGroupMembers(ctx, projectID, groupMemberList, removedGroupIDs, removedProjGroupMemberIDs);

		//Uninvite project group members list.
		if (uninvite) {
			// Only the partial member records from leftProjGroupMemberIDs are uninvited here.
			// Whole groups are returned in removedGroupIDs for the caller to handle.
			Vector<String> uninvitedProjGroupMemberIDs =
				_projectMgrDB.uninviteProjGroupMemberListFromProject(ctx, removedProjGroupMemberIDs);
			if (!VectorUtils.isEmptyOrNull(uninvitedProjGroupMemberIDs)) {
				wasMemberUninvited = true;
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(groupIDList)) {
		//Group IDs passed directly, added if not yet present
		for (String groupID : groupIDList) {
			// Keeps removedGroupIDs free of duplicates when an ID arrives both from the member
			// list and directly.
			if (!removedGroupIDs.contains(groupID)) {
				removedGroupIDs.add(groupID);
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(userMemberList)) {
		//Go through the UserMemberList and compile the information into
		//the lists of compiledUsers and leftProjUserMemberIDs
		compileUsersFromProjectUserMembers(ctx, projectID, userMemberList, removedUserIDs, removedProjUserMemberIDs);

		//Uninvite project user members list.
		if (uninvite) {
			Vector<String> uninvitedProjUserMemberIDs =
				_projectMgrDB.uninviteProjUserMemberListFromProject(ctx, removedProjUserMemberIDs);
			if (!VectorUtils.isEmptyOrNull(uninvitedProjUserMemberIDs)) {
				wasMemberUninvited = true;
			}
		}
	}

	if (!VectorUtils.isEmptyOrNull(userIDList)) {
		//User IDs passed directly, added if not yet present
		for (String userID : userIDList) {
			if (!removedUserIDs.contains(userID)) {
				removedUserIDs.add(userID);
			}
		}
	}
	
	return wasMemberUninvited;
	
}
	
	/**
	 * Users already in removedUserIDs are not added again, so groupUsersToBeUninvited holds only
	 * users reached through groups. The list keeps each user once.
	 */
	private void getUninvitedGroupMembers(final String projectID, final boolean isTemplateContext, final AppContext ctx, GroupDB groupDB, ProjectGroupMemberMgrDB groupMemberMgrDB, Vector<String> pmUserIDList, Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited, HashMap<String, String> replacementMap ) throws SQLException, Exception {
		//Reconfirm which group members should be uninvited
		for (String groupID: removedGroupIDs) {
			Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
			groupDB.loadUserList(ctx, groupID, userInGroupList, null, true);

			for (UserInGroup userInGroup: userInGroupList) {
				String userID = userInGroup.getUserID();
				//Skip project managers of the project unless in template context
				if (pmUserIDList.contains(userID) && (! isTemplateContext)) {
					continue;
				}
				Vector<String> groupIDsUserIsInvitedBy =
					groupMemberMgrDB.getProjectIndirectGroupMembersByUserId(ctx, projectID, userID);

				// A user is uninvited only when every group that indirectly invites them is being
				// removed. For example, a user invited through groups A and B stays if only A is
				// removed, and goes if both A and B are removed. A user with no inviting groups is
				// never picked here.
				if ((groupIDsUserIsInvitedBy.size() > 0) && (removedGroupIDs.containsAll(groupIDsUserIsInvitedBy))) {
					if ((! groupUsersToBeUninvited.contains(userID)) && (! removedUserIDs.contains(userID))) {
						groupUsersToBeUninvited.add(userID);
					}

					//A user from the group will need to be uninvited
					//Get a user replacement if possible
					if ((replacementMap != null) && (! replacementMap.containsKey("U"+userID)) && (replacementMap.containsKey("G"+groupID))) {
						replacementMap.put("U"+userID, replacementMap.get("G"+groupID));
					}
				}
			}
		}
	}
	
	/**
	 * Completed tasks are skipped unless reassignCompletedTasks is set. If the restriction check
	 * throws, the loop stops, and tasks handled earlier in the loop have already been updated.
	 */
	private void reassignWcTasksToNewOwner(AppContext ctx, Operator operator, ProjectWcTaskMgrDB taskMgrDB, ProjectWcTaskDB taskDB, Vector<ProjectWcTaskView> taskViews, String sourceOwnerID, String newOwnerID, boolean isNewOwnerGroup, boolean reassignCompletedTasks) throws SQLException, Exception {
		//Nothing to do here
		if (taskViews == null) {
			return;
		}
		 
		for (ProjectWcTaskView curTaskView : taskViews) {
			if (!reassignCompletedTasks && curTaskView.isTaskComplete()) {
				continue;
			}
			
			//Check task reassignment restrictions
			projWcTaskMgr.checkMainAssigneeRestrictions( ctx, curTaskView.getProjTask(), curTaskView.getTaskType(), sourceOwnerID);
			
			//Change the project task's owner
			ProjectWcTask updatedTask = new ProjectWcTask();
			updatedTask = taskMgrDB.changeTaskAssignee( curTaskView, newOwnerID, isNewOwnerGroup);
			taskDB.update(ctx, updatedTask);
			
			// A workflow engine failure is only logged. The database update of the task stands.
			try {
				wfEngineBean.updateSubTaskOwnerChange(curTaskView, updatedTask);
			} catch (Exception e) {
				_logger.log( Level.WARNING, "Workflow Engine update subtask owner change failed", e);
			}
			
			//Make changes to the WC task view object
			curTaskView.setTaskOwner(new ProjectWCTaskOwner());
			curTaskView.setOwner(newOwnerID, isNewOwnerGroup);

			//Notify new owner
			
			if (eventHandlerBean != null) {
				eventHandlerBean.NotifyOnAssigningTask(ctx,
					operator, curTaskView, updatedTask);
			}
		}
	}
	
	/**
	 * A passed group counts as complete when it has the same number of member records as the
	 * project holds for that group. For example, with 3 in the project and 3 passed, the group ID
	 * goes to compiledGroupIDs. With 2 passed, those 2 member IDs go to leftProjGroupMemberIDs
	 * instead. Hashtable key order is unspecified, so the output order is not stable.
	 */
	private void compileGroupsFromProjectGroupMembers(AppContext ctx, String projectID,
		Vector<ProjectGroupMemberView> groupMemberList, Vector<String> compiledGroupIDs, Vector<String> leftProjGroupMemberIDs)
		throws SQLException, Exception {

	compiledGroupIDs.clear();
	leftProjGroupMemberIDs.clear();

	//Get complete project group member IDs of every group
	ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
	Vector<ProjectGroupMemberView> allGroupMembers = new Vector<ProjectGroupMemberView>();
	groupMemberMgrDB.getProjectGroupMembersWithRoles(ctx, projectID, allGroupMembers, null, true);
	Hashtable<String, Vector<String>> allMemberIDsByGroupIDs =
		ProjectGroupMemberView.createMemberIDsByGroupIDsStructure(allGroupMembers);

	//All groups IDs and their member IDs from the input passed to this method
	//i.e. groupMemberList
	Hashtable<String, Vector<String>> passedMemberIDsByGroupIDs =
		ProjectGroupMemberView.createMemberIDsByGroupIDsStructure(groupMemberList);

	//Loop through each group present in the parameter retrieved group list (groupMemberList)
	//and compare the group's member count with its count in the list (allMemberIDsByGroupIDs)
	//obtained via the database. If the two are the same we have a complete group otherwise the group
	//members will make up part of the left project group members list (leftProjGroupMemberIDs)
	Enumeration<String> passedGroupIDs = passedMemberIDsByGroupIDs.keys();
	while (passedGroupIDs.hasMoreElements()) {
		String groupID = passedGroupIDs.nextElement();
		Vector<String> fromAll = allMemberIDsByGroupIDs.get(groupID);
		Vector<String> fromPassed = passedMemberIDsByGroupIDs.get(groupID);

		if ((fromPassed != null) && (fromPassed.size() > 0)) {
			//Check if the number of group members in passed list (fromPassed)
			//is the same as the number of group members in complete list
			if (fromAll.size() == fromPassed.size()) {
				compiledGroupIDs.add(groupID);
			} else {
				if (fromPassed.size() > 0) {
					//Add the group members from 'leftout' group
					leftProjGroupMemberIDs.addAll(fromPassed);
				}
			}
			continue;
		}
	}
}

/**
 * Uses the same count rule per user as compileGroupsFromProjectGroupMembers. A user whose passed
 * member records match all of that user's records in the project is compiled; otherwise the passed
 * record IDs are listed individually.
 */
private void compileUsersFromProjectUserMembers(AppContext ctx, String projectID,
		Vector<ProjectUserMemberView> userMemberList, Vector<String> compiledUserIDs, Vector<String> leftProjUserMemberIDs)
		throws SQLException, Exception {

	compiledUserIDs.clear();
	leftProjUserMemberIDs.clear();

	//Get complete project user member IDs for each user
	ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();
	Vector<ProjectUserMemberView> allUserMembers = new Vector<ProjectUserMemberView>();
	userMemberMgrDB.getProjectUserMemberViews(ctx, projectID, allUserMembers, null, false);
	Hashtable<String, Vector<String>> allMemberIDsByUserIDs =
		ProjectUserMemberView.createMemberIDsByUserIDsStructure(allUserMembers);

	//All users IDs and their member IDs from the input passed to this method
	//i.e. userMemberList
	Hashtable<String, Vector<String>> passedMemberIDsByUserIDs =
		ProjectUserMemberView.createMemberIDsByUserIDsStructure(userMemberList);

	//Loop through each user present in the parameter retrieved user list (userMemberList)
	//and compare the user's member count with its count in the list (allMemberIDsByUserIDs)
	//obtained via the database. If the two are the same we have a complete user otherwise
	//user members will make up part of the left project user members list (leftProjUserMemberIDs)
	Enumeration<String> passedUserIDs = passedMemberIDsByUserIDs.keys();
	while (passedUserIDs.hasMoreElements()) {
		String userID = passedUserIDs.nextElement();
		Vector<String> fromAll = allMemberIDsByUserIDs.get(userID);
		Vector<String> fromRemoved = passedMemberIDsByUserIDs.get(userID);

		if ((fromRemoved != null) && (fromRemoved.size() > 0)) {
			//Check if the number of user members in passed list (fromRemoved)
			//is the same as the number of users in complete list
			if (fromAll.size() == fromRemoved.size()) {
				compiledUserIDs.add(userID);
			} else {
				if (fromRemoved.size() > 0) {
					//Add the user members from 'leftout' user
					leftProjUserMemberIDs.addAll(fromRemoved);
				}
			}
			continue;
		}
	}
}

	public void assignProjectRole(
			String userIdentity,
			String projectID,
			String roleGroupID,
			String assignmentObjectID,
			boolean isAssignmentObjGroup,
			String groupAssigneeUserID, //used when assignmentObj is group, specifies the user to whom work should be reassigned (can also be null)
			boolean checkTaskAssignee,
			boolean validateRoleGroup) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		
		if (!StringUtils.checkForValue(roleGroupID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");
		}
		
		if (!StringUtils.checkForValue(assignmentObjectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Assignment Group/User ID parameter");
		}
		
		Project project = new Project();
		
		try {	
			_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				
	        	//Validate project manager status for the project
				if ( _projectDB.load(ctx, projectID, project))
				{
					if (project == null || !project.isLoaded()) {
						throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Project couldnt be loaded from the DB");
					}
					
					_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
				}	
				
				if (validateRoleGroup)
				{
					/**
					 * The role group (when passed) MUST:
					 * a) Belong to the project (as a project-member)
					 * b) Be empty
					 */
					ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
					Vector<ProjectGroupMember> projGroupMembers =
							projGroupMemberDB.findProjectGroupMembersOfGroup(_setupUtil.getWebCenterContext(),
									roleGroupID, projectID, false);
					
					if (projGroupMembers.size() == 0)
					{
						throw new WebCenterRemoteException(ProjectErrorTags.PHGROUPNOTPROJECTMEMBER.parameterize(new Object[]{project.getName()}), "The specified role is currently not a member of project > " + project.getName());
					}
					
					GroupDB groupDB = new GroupDB();
					if (!groupDB.isGroupEmpty( _setupUtil.getWebCenterContext(), roleGroupID))
					{
						throw new WebCenterRemoteException(ProjectErrorTags.PHROLENOTEMPTY, "The specified role is not empty (it contains User Members)");
					}
				}
				
				// Exceptions inside exec are rethrown as WebCenterRemoteException, tagged by kind:
				// illegal argument, SQL or other.
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
					@Override
					public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
					RoleAssignmentData assignRoleGroupEvents = new RoleAssignmentData();
					
					try{
						//Default operator, used for notification purposes.
						Operator operator = new Operator("SYSTEM_000000001");
						//Determine notification's subject
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						if( null!=aco )	
							operator = new Operator( aco );

						ProjectMgrTMBean.this.assignRoleInProject(ctx, operator, projectID, roleGroupID, assignmentObjectID, isAssignmentObjGroup, groupAssigneeUserID, checkTaskAssignee, assignRoleGroupEvents);

						//Notify about the reassigned tasks
						if (assignRoleGroupEvents != null && !VectorUtils.isEmptyOrNull(assignRoleGroupEvents.getReassignedTaskIDs()))
						{
							Vector<String> reassignedTasks = assignRoleGroupEvents.getReassignedTaskIDs();
							if (!VectorUtils.isEmptyOrNull( reassignedTasks))
							{
								for (String curTaskID : reassignedTasks)
								{
									ProjectWcTask curOrigTask =	assignRoleGroupEvents.getOriginalReassignedTask(curTaskID);
									ProjectWcTask curUpdatedTask = assignRoleGroupEvents.getUpdatedReassignedTask(curTaskID);
									
									// Tasks lacking either the original or the updated version get
									// no event and no notification.
									if (curOrigTask != null && curUpdatedTask != null)
									{

										TaskAssignmentChangedEvent event = new TaskAssignmentChangedEvent(ctx, operator,
														project.getObjectID(),
														curOrigTask, curUpdatedTask);
										eventBusBean.submitEvent(event);

										eventHandlerBean.NotifyOnAssigningTask(
												ctx, operator, curOrigTask, curUpdatedTask
												);

										// As in reassignWcTasksToNewOwner, a workflow engine
										// failure does not abort the role assignment.
										try {
											wfEngineBean.updateSubTaskOwnerChange(curOrigTask, curUpdatedTask);
										} catch (Exception e) {
											_logger.log( Level.WARNING, "Workflow Engine update subtask owner change failed", e);
										}
									}
								}
							}
						}
						// The search index is refreshed only after a commit whose info reports
						// real(), so it does not change when nothing was committed. Index errors
						// are logged and not passed to the caller.
						t.addListener(new TransactionEventListener() {
							public void commitEvent(CommitInfo info) {
								if (info.real()) {
									try {
										indexModifier.updateProject(ctx, projectID, true, true);
										indexModifier.modifyTaskByProjId(ctx, projectID);
									} catch (Exception e) {
										_logger.log(Level.SEVERE, "ProjectMgrTMBean:assignProjectRole", e);
									}
								}
							}

							public void exception(CommitInfo info, Exception e) {
								// ignore
							}

							// The listener asks only for commit events.
							public Type[] interest() {
								return new Type[]{Type.COMMIT};
							}
						});
					} catch (IllegalArgumentException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);					
					} catch (SQLException ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					return null;
				}
				});

		} catch (WebCenterRemoteException ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw ex;
		} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
		} catch (Exception ex) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBea:assignProjectRole", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
				// Connections are released on every path, including validation failures after
				// setup.
				_setupUtil.releaseConnections();
		}
	}

    /**
     * Modifies the Project role assignments.
     * @param userIdentity unique string identifying the user who wants to perform this operation
     * @param projectID string identifying the Project for which the role assignments
     * should be modified
     * @param roleAssignmentMapList a <code>Vector</code> object containing
     * <code>ProjectRoleAssignmentMap</code> objects giving the new role assignments
     * for the various standard or custom roles
     * @param sendNotifications indicates whether notifications should be sent for invitations
     * @throws WebCenterRemoteException if any error occurs
     */
    @Override
    public void updateProjectRolesAssignment(String userIdentity, String projectID,
                                             Vector<ProjectRoleAssignmentMap> roleAssignmentMapList,
                                             boolean sendNotifications)
    throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (VectorUtils.isEmptyOrNull(roleAssignmentMapList)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ProjectRoleAssignmentMap list parameter");
        }

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // Without an authenticated user, the fixed system operator is recorded as the actor.
        Operator operator = new Operator("SYSTEM_000000001");
        if (aco != null) {
            operator = new Operator (aco);
        }

        Project project = new Project();
        try {
            // Security check
            _setupUtil.setupWebCenterContext();
            // The invite-permission check runs only when the project loads.
            if (_projectDB.load(_setupUtil.getWebCenterContext(),projectID,project) && project != null && project.isLoaded()) {
                checkInvitePermissions(userIdentity, operator.getUserID(), projectID, project, roleAssignmentMapList);
            }
        }
        catch (WebCenterRemoteException ex) {
            // Connections are released before rethrowing, or the context from the security check
            // would stay held. WebCenterRemoteException passes through unchanged, and anything
            // else is wrapped as UNKNOWN_EXCEPTION.
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        updateProjectRolesAssignment(operator, aco == null ? null : aco.getHostURL(), project, projectID, roleAssignmentMapList, sendNotifications);
    }

    /**
     * The role assignment change, its events and notifications and the index update, as the
     * operator, with no invite permission check; hostURL is the operator's host for the explicit
     * notifications.
     */
    private void updateProjectRolesAssignment(Operator operator, String hostURL, Project project, String projectID,
                                              Vector<ProjectRoleAssignmentMap> roleAssignmentMapList, boolean sendNotifications)
    throws WebCenterRemoteException
    {
        RoleAssignmentData roleAssignmentEventData = null;

        SubTransaction subTransaction = null;
        try {
            // modify database
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            try {
                // The subtransaction covers the role update and every notification and event
                // below, so an exception from any of them rolls back the role changes too. The one
                // exception is the workflow engine call, whose failures are caught inside.
                subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
            } catch (SQLException sqlEx) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:updateProjectRolesAssignment", sqlEx);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
            }
            // A null result means nothing changed that needs notifying, so all event and
            // notification steps are skipped.
            roleAssignmentEventData = updateProjectRolesAssignment(ctx, operator, projectID, roleAssignmentMapList);

            if (roleAssignmentEventData != null) {

                Vector<String> invitedUserIDs = roleAssignmentEventData.getInvitedUsersList();
                Vector<String> invitedGroupExtIDs = roleAssignmentEventData.getInvitedGroupsExtList();

                // Invitation mails go out only when the caller asks for them and at least one user
                // or group was invited.
                if (!VectorUtils.isEmptyOrNull(invitedUserIDs) || !VectorUtils.isEmptyOrNull(invitedGroupExtIDs)) {
                    if (sendNotifications) {
                    	
                    	eventHandlerBean.NotifyOnProjectMembersInvited(ctx, operator, project.getObjectID(), invitedUserIDs, invitedGroupExtIDs);
                    }
                }

                Set<String> modifiedRoleIDs = roleAssignmentEventData.getModifiedRolesSet();
                if (!modifiedRoleIDs.isEmpty()) {

                    HashMap<String, Vector<String>> newRoleAssigneeUserIDsMap = roleAssignmentEventData.getRoleAssigmentNewUserIDsMap();
                    HashMap<String, Vector<String>> newRoleAssigneeGroupExtIDsMap = roleAssignmentEventData.getRoleAssigmentNewGroupExtIDsMap();

                    for (String curRoleGroupID : modifiedRoleIDs) {

                        // A modified role may have no entry in either map; get then returns null,
                        // which isEmptyOrNull treats as empty.
                        Vector<String> newUserIDs = newRoleAssigneeUserIDsMap.get(curRoleGroupID);
                        Vector<String> newGroupExtIDs = newRoleAssigneeGroupExtIDsMap.get(curRoleGroupID);

                        if (!VectorUtils.isEmptyOrNull(newUserIDs) || !VectorUtils.isEmptyOrNull(newGroupExtIDs)) {
                            eventHandlerBean.explicitNotifyNewRoleAssigneesOnApprovalStartedForRole(ctx, operator,
                                    hostURL, project, curRoleGroupID, newUserIDs, newGroupExtIDs);
                        }
                    }
                }

                Vector<String> reassignedTasks = roleAssignmentEventData.getReassignedTaskIDs();
                if (!VectorUtils.isEmptyOrNull(reassignedTasks)) {

                    for (String curTaskID : reassignedTasks) {

                        ProjectWcTask curOrigTask = roleAssignmentEventData.getOriginalReassignedTask(curTaskID);
                        ProjectWcTask curUpdatedTask = roleAssignmentEventData.getUpdatedReassignedTask(curTaskID);

                        // A task is announced only when both its before and after snapshots exist,
                        // since the event and notification compare the two.
                        if (curOrigTask != null && curUpdatedTask != null) {
                            TaskAssignmentChangedEvent event = new TaskAssignmentChangedEvent(ctx, operator, project.getObjectID(), curOrigTask, curUpdatedTask);
                            eventBusBean.submitEvent(event);
                            eventHandlerBean.NotifyOnAssigningTask(ctx, operator, curOrigTask, curUpdatedTask);
                            
                            // A workflow engine failure is only logged, so the committed role
                            // assignment does not depend on the engine.
                            try {
                                wfEngineBean.updateSubTaskOwnerChange(curOrigTask, curUpdatedTask);
                            } catch (Exception e) {
                                _logger.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
                            }
                        }
                    }
                }
            }

            subTransaction.commit();
        } catch (IllegalArgumentException ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            try {
                if (subTransaction != null) {
                    subTransaction.rollback();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The subtransaction is closed and connections released whether it committed or rolled
            // back.
            try {
                if (subTransaction != null) {
                    subTransaction.close();
                }
            } catch (SQLException ex1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
            }
            _setupUtil.releaseConnections();
        }

        // update index
        try {
            // A fresh context is needed because connections were released above. Indexing runs
            // after commit so it reads committed data, and its failures are only logged, leaving
            // the role change in place.
            _setupUtil.setupWebCenterContext();
            indexModifier.updateProject(_setupUtil.getWebCenterContext(),projectID,true, true);
            //Re-index the tasks for this project
            indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:updateProjectRolesAssignment", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Saves the permissions of a project member, for the given folder if a folder ID
     * is given, otherwise for the project.
     */
    @Override
    public void saveUserPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID, Permission perm)
    throws WebCenterRemoteException
    {
        // Only null or empty identities are rejected here.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (!StringUtils.checkForValue(memberID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
        }

        // Security check
        Project project = new Project();
        Folder folder = null;
        try {
            _setupUtil.setupWebCenterContext();
            _projectDB.load(_setupUtil.getWebCenterContext(),projectID,project);
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
            // Member permissions of an inactive project cannot be changed. The SecurityException
            // is mapped to SECURITYEXCEPTION_TAG below.
            if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
                throw new SecurityException("Project (project id > " + projectID + ") Member Permissions cannot be changed as the Project is currently inactive.");
            }
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (SecurityException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        boolean bFolder = false;
        boolean doRollback = false;
        SubTransaction subTransaction = null;
        try {
            try {
                AppContext ctx = _setupUtil.getWebCenterContext();
                try {
                    subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
                } catch (SQLException sqlEx) {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", sqlEx);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
                }
                // The previous permission is carried in the change event. It stays null if the
                // member has no stored permission.
                Permission origPerm = null;
                // modify database
                if (folderID!=null && folderID.length()>0) {
                    // permission for the folder Group
                    FolderUserPermissionView fgPerm = _folderDB.loadUserPermissionsForMember(ctx,folderID, memberID);
                    // With no folder-specific entry, the member's project-level permission is the
                    // effective previous value.
                    if (fgPerm != null) {
                        origPerm = fgPerm.getUserPerm().getPerm();
                    } else {
                        ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
                        ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
                        if (puPermView != null) {
                            origPerm = puPermView.getUserPerm().getPerm();
                        }
                    }

                    // The folder is loaded only in this branch. For a project-level change it
                    // stays null, and setFolder receives null.
                    folder = new Folder();
                    new FolderDB().load(ctx, folderID, folder);
                    _folderDB.saveUserPermissionsForMember(ctx,projectID,folderID,memberID,perm);
                    bFolder = true;
                } else {
                    // permission for the Project Group
                    ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
                    ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
                    if (puPermView != null) {
                        origPerm = puPermView.getUserPerm().getPerm();
                    }

                    saveUserPermissionsForMember(ctx,memberID,perm);
                }

                ProjectUserMemberDB pdb = new ProjectUserMemberDB();
                ProjectUserMember pm = new ProjectUserMember();
                pdb.load(ctx,memberID,pm);

                User user = new User();
                new UserDB().load(ctx, pm.getUserMemberID(), user);

                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                Operator operator = new Operator ("00001_0000000001");
                if (aco != null) {
                	operator = new Operator(aco);
                }

                // The event is submitted inside the subtransaction, before the commit below.
                MemberPermissionsChangedEvent permissionsChangedEvent = new UserMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), user, origPerm, perm);
                permissionsChangedEvent.setFolder(folder);
                eventBusBean.submitEvent(permissionsChangedEvent);

                // This clears the permission state held by AccessControlMgr for the member's user,
                // so later checks are not based on the value before this change.
                AccessControlMgr.getInstance().cleanupUserPermissions(pm.getUserMemberID());

                _projectDB.updateModifiedDate(ctx,projectID);

                subTransaction.commit();

            } catch (SQLException ex) {
                // doRollback tells the outer handler to roll back before releasing connections and
                // rethrowing.
                doRollback = true;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex) {
                doRollback = true;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } catch (Throwable e) {
            if (doRollback) {
                try {
                    if (subTransaction != null) {
                        subTransaction.rollback();
                    }
                } catch (SQLException ex1) {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", ex1);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
                }
            }

            _setupUtil.releaseConnections();
            // Rethrowing the Throwable compiles because only WebCenterRemoteException or unchecked
            // exceptions can reach this catch.
            throw e;
        }

        // Reaching this point means no exception was thrown, so doRollback is false here.
        try {
            if (doRollback && subTransaction != null) {
                subTransaction.rollback();
            }
        } catch (SQLException ex1) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", ex1);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex1);
        }
        // Connections are released before indexing and opened again just below.
        _setupUtil.releaseConnections();
        // update index
        try {
            _setupUtil.setupWebCenterContext();

            // A folder permission change affects its documents, so each document in the folder is
            // reindexed one by one.
            if (bFolder) {
                ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                Vector<String> lDocList = new Vector<String>();
                lProjDocMgrDB.loadFolderDocList(_setupUtil.getWebCenterContext(),projectID,folderID,lDocList);
                for (int i=0;i<lDocList.size();i++) {
                    indexModifier.updateProjectDocsByDocumentId(_setupUtil.getWebCenterContext(),lDocList.elementAt(i),2);
                }
            }
            indexModifier.updateProject(_setupUtil.getWebCenterContext(),projectID, false, false);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveUserPermissionsForMember", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }


  /**
   * Sets a group member's permissions on a folder, or on the whole project when folderID is empty.
   * It then reindexes the affected data.
   */
  @Override
  public void saveGroupPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID,
                                            Permission perm)
      throws WebCenterRemoteException {
    if ((null == userIdentity) ||
        (0 == userIdentity.length())) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Project ID parameter");
    }
    if (!StringUtils.checkForValue(memberID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Member ID parameter");
    }

    Project project = new Project();
    // On success the context stays open for the transaction below. It is released here only on
    // failure, since no finally releases it.
    try {
      _setupUtil.setupWebCenterContext();
      _projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
      // An inactive project is turned into a SecurityException, which is reported with the
      // security tag rather than as an unknown error.
      if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
        throw new SecurityException("Project (project id > " + projectID +
            ") Member Permissions cannot be changed as the Project is currently inactive.");
      }
    } catch (WebCenterRemoteException ex) {
      _setupUtil.releaseConnections();
      throw ex;
    } catch (SecurityException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    Folder folder = null;
    boolean bFolder = false;
    boolean doRollback = false;

    SubTransaction subTransaction = null;
    try {
      AppContext ctx = _setupUtil.getWebCenterContext();
      try {
        subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
      } catch (SQLException sqlEx) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", sqlEx);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
      }

      Permission origPerm = null;

      // A null or empty folderID makes this a project-level change. Otherwise the folder
      // permission is written.
      if ((folderID != null) && (folderID.length() > 0)) {
        // The old permission must be read before the save below overwrites it. It is the folder's
        // own entry if one exists, else the project group entry. It stays null when neither
        // exists, and the event gets that null.
        FolderGroupPermissionView fgPerm = _folderDB.loadGroupPermissionsForMember(ctx, folderID, memberID);
        if (fgPerm != null) {
          origPerm = fgPerm.getGroupPerm().getPerm();
        } else {
          ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
          ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
          if (pgPermView != null) {
            origPerm = pgPermView.getGroupPerm().getPerm();
          }
        }
        folder = new Folder();
        new FolderDB().load(ctx, folderID, folder);
        _folderDB.saveGroupPermissionsForMember(ctx, projectID, folderID, memberID, perm);
        bFolder = true;
      } else {
        ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
        ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
        if (pgPermView != null) {
          origPerm = pgPermView.getGroupPerm().getPerm();
        }
        saveGroupPermissionsForMember(ctx, projectID, memberID, perm);
      }

      ProjectGroupMemberDB gdb = new ProjectGroupMemberDB();
      ProjectGroupMember gm = new ProjectGroupMember();

      gdb.load(ctx, memberID, gm);
      Group group = new Group();
      new GroupDB().load(ctx, gm.getGroupMemberID(), group);

      // This fixed operator is used when userIdentity does not authenticate, so the event always
      // has an operator.
      Operator operator = new Operator("00001_0000000001");
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      if (aco != null) {
        operator = new Operator(aco);
      }
      // The event is submitted inside the subtransaction, before the commit, and it is not
      // withdrawn if a later step rolls back.
      MemberPermissionsChangedEvent permissionsChangedEvent = new GroupMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), group, origPerm, perm);
      permissionsChangedEvent.setFolder(folder);
      eventBusBean.submitEvent(permissionsChangedEvent);

      //Cleanup users permissions to refresh their security profile
      GroupDB groupDB = new GroupDB();
      // Each group member's cached permissions are cleared so their security profile is rebuilt
      // with the new group permission.
      Vector<UserInGroup> userList = new Vector<UserInGroup>();
      groupDB.loadUserList(ctx, gm.getGroupMemberID(), userList, null, true);
      if ((userList != null) && (userList.size() > 0)) {
        for (int i = 0; i < userList.size(); i++) {
          UserInGroup user = userList.elementAt(i);
          AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
        }
      }
      _projectDB.updateModifiedDate(ctx, projectID);
      subTransaction.commit();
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
      // Rollback happens only when the body failed. Connections are released on every path, which
      // is why the index step below sets up a new context.
      try {
        if (doRollback) {
          if (subTransaction != null) {
            subTransaction.rollback();
          }
        }
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", ex);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      }
      _setupUtil.releaseConnections();
    }

    // Reindexing runs only after the permission change has committed and its connections were
    // released, on a fresh context. Failures here are logged and not rethrown, so a committed
    // permission change is never reported as failed because of the index.
    try {
      _setupUtil.setupWebCenterContext();
      // Folder documents are reindexed only for a folder-level change. The project itself is
      // reindexed in both cases.
      if (bFolder) {
        ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
        Vector<String> lDocList = new Vector<String>();
        lProjDocMgrDB.loadFolderDocList(_setupUtil.getWebCenterContext(), projectID, folderID, lDocList);
        for (int i = 0; i < lDocList.size(); i++) {
          indexModifier.updateProjectDocsByDocumentId(_setupUtil.getWebCenterContext(), lDocList.elementAt(i), 2);
        }
      }
      indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveGroupPermissionsForMember", e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Removes a user member's folder-specific permission so the project default applies again.
   * Reindexing runs only after the real commit.
   */
  @Override
  public void restoreDefaultUserPermissionsForMember(final String userIdentity, final String projectID,
                                                     final String folderID, final String memberID)
      throws WebCenterRemoteException {
    if ((null == userIdentity) ||
        (0 == userIdentity.length())) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    if (!StringUtils.checkForValue(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Project ID parameter");
    }
    if (!StringUtils.checkForValue(memberID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid Member ID parameter");
    }

    final Project project = new Project();
    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();
      _projectDB.load(ctx, projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
        throw new SecurityException("Project (project id > " + projectID +
            ") Member Permissions cannot be changed as the Project is currently inactive.");
      }
      // Any exception from the work is wrapped as a WebCenterRemoteException. That makes the
      // transaction roll back, and the outer handlers log it.
      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            Permission defaultPerm = null;
            ProjectUserPermissionMgrDB projectUserPermissionMgrDB = new ProjectUserPermissionMgrDB();
            ProjectUserPermissionView puPermView = projectUserPermissionMgrDB.loadProjectUserPermissionForMember(ctx, projectID, memberID);
            if (puPermView != null) {
              defaultPerm = puPermView.getUserPerm().getPerm();
            }
            // folderID is used as given. This method has no project-level branch.
            FolderUserPermissionView fgPerm = _folderDB.loadUserPermissionsForMember(ctx, folderID, memberID);
            // The old permission is the folder's own user entry if present. Otherwise it is the
            // project default, so the event shows no change.
            Permission origPerm;
            if (fgPerm != null) {
              origPerm = fgPerm.getUserPerm().getPerm();
            } else {
              origPerm = defaultPerm;
            }
            Folder folder = new Folder();
            _folderDB.load(_setupUtil.getWebCenterContext(), folderID, folder);

            ProjectUserMemberDB pdb = new ProjectUserMemberDB();
            ProjectUserMember um = new ProjectUserMember();
            pdb.load(ctx, memberID, um);
            String userID = um.getUserMemberID();
            User user = new User();
            UserDB userDB = new UserDB();
            userDB.load(_setupUtil.getWebCenterContext(), userID, user);
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco != null) {
              operator = new Operator(aco);
            }
            // The event reports a change from the current permission to the project default. It is
            // sent before the folder entry is removed.
            MemberPermissionsChangedEvent permissionsChangedEvent = new UserMemberPermissionsChangedEvent(ctx, operator, project.getObjectID(), user, origPerm, defaultPerm);
            permissionsChangedEvent.setFolder(folder);
            eventBusBean.submitEvent(permissionsChangedEvent);

            _folderDB.restoreDefaultUserPermissionsForMember(ctx, projectID, folderID, memberID);
            // The user's cached permissions are cleared so the restored default takes effect.
            AccessControlMgr.getInstance().cleanupUserPermissions(userID);

            _projectDB.updateModifiedDate(ctx, projectID);
          } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
          } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
          // The listener is registered only after the work succeeded. A failed exec throws first
          // and leaves no listener behind.
          t.addListener(new TransactionEventListener() {
            @Override
            public void exception(CommitInfo info, Exception e) {
            }

            @Override
            public void commitEvent(CommitInfo info) {
              // for the real commit
              if (info.real()) {
                // Index failures are only logged, because the permission change is already
                // committed at this point.
                try {
                  ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                  Vector<String> lDocList = new Vector<String>();
                  lProjDocMgrDB.loadFolderDocList(ctx, projectID, folderID, lDocList);
                  for (int i = 0; i < lDocList.size(); i++) {
                    indexModifier.updateProjectDocsByDocumentId(ctx, lDocList.elementAt(i), 2);
                  }
                  indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
                } catch (Exception e) {
                  _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", e);
                }
              }
            }

            @Override
            public TransactionEventListener.Type[] interest() {
              // Only COMMIT events are requested, so exception() is never expected to do anything.
              return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};
            }
          });

          return null;
        }
      });
    } catch (WebCenterRemoteException ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw ex;
    } catch (SecurityException ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultUserPermissionsForMember", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Connections are released on every path, including after a successful transaction.
      _setupUtil.releaseConnections();
    }
  }

    /**
     * Restores the Group Default Permissions For Member
     * @param userIdentity The user identity to make this change with
     * @param projectID The project id we are working with
     * @param folderID The folder id we are working with
     * @param memberID the member id to change permissions for
     * @throws WebCenterRemoteException
     */
    public void restoreDefaultGroupPermissionsForMember(String userIdentity, String projectID, String folderID, String memberID) throws WebCenterRemoteException
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		if (!StringUtils.checkForValue( projectID ))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!StringUtils.checkForValue( memberID ))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
		}

        final Project project = new Project();

		try
		{
			this._setupUtil.setupWebCenterContext();
			final AppContext ctx = this._setupUtil.getWebCenterContext();

			this._projectDB.load(ctx, projectID, project);

			this._setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

            if (!EJBSecurityUtils.canChangeInactiveProjectMembers(this._setupUtil.getWebCenterContext(), project, null)) {
                throw new SecurityException("Project (project id > " + projectID + ") Member Permissions cannot be changed as the Project is currently inactive.");
            }

            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try
					{
                        Permission defaultPerm = null;
                        ProjectGroupPermissionMgrDB projectGroupPermissionMgrDB = new ProjectGroupPermissionMgrDB();
                        ProjectGroupPermissionView pgPermView = projectGroupPermissionMgrDB.loadProjectGroupPermissionForMember(ctx, projectID, memberID);
                        if (pgPermView != null) {
                            defaultPerm = pgPermView.getGroupPerm().getPerm();
                        }
                        // Folder permissions of the member on the given folder, if any
                        final FolderGroupPermissionView fgPerm = _folderDB.loadGroupPermissionsForMember(ctx, folderID, memberID);
                        Permission origPerm = null;
                        if (fgPerm != null)
                            origPerm = fgPerm.getGroupPerm().getPerm();
                        else
                            origPerm = defaultPerm;

                        _folderDB.restoreDefaultGroupPermissionsForMember(ctx, projectID, folderID, memberID);

                        // Clean up permission for each member in that group
                        ProjectGroupMemberDB pdb = new ProjectGroupMemberDB();
                        ProjectGroupMember pgm = new ProjectGroupMember();
                        pdb.load(ctx, memberID, pgm);
                        String groupID = pgm.getGroupMemberID();

                        GroupDB groupDB = new GroupDB();
                        Vector<UserInGroup> userList = new Vector<>();
                        groupDB.loadUserList(ctx, groupID, userList, null, true);
                        if (userList != null && userList.size() > 0) {
                            for (int i = 0; i < userList.size(); ++i) {
                                UserInGroup user = userList.elementAt(i);
                                AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
                            }
                        }

                        Folder folder = new Folder();
                        _folderDB.load(ctx, folderID, folder);

                        Group group = new Group();
                        groupDB.load(ctx, groupID, group);

                        Operator operator = new Operator("00001_0000000001");
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (aco != null) {
                            operator = new Operator(aco);
                        }

                        MemberPermissionsChangedEvent permissionsChangedEvent = new GroupMemberPermissionsChangedEvent(ctx, operator,
                                project.getObjectID(), group, origPerm, defaultPerm);
                        permissionsChangedEvent.setFolder(folder);
                        eventBusBean.submitEvent(permissionsChangedEvent);

                        _projectDB.updateModifiedDate(ctx, projectID);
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

                    t.addListener(new TransactionEventListener() {
                        @Override
                        public void commitEvent(CommitInfo info) {
                            if (info.real()) {
                                try {
                                    ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
                                    Vector<String> lDocList = new Vector<>();
                                    // Load doc list for folder
                                    lProjDocMgrDB.loadFolderDocList(ctx, projectID, folderID, lDocList);
                                    for (int i = 0; i < lDocList.size(); ++i) {
                                        indexModifier.updateProjectDocsByDocumentId(ctx, lDocList.elementAt(i), 2);
                                    }
                                    indexModifier.updateProject(ctx, projectID, false, false);
                                } catch (Exception e) {
                                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", e);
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
			});
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw ex;
		}
		catch (SecurityException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:restoreDefaultGroupPermissionsForMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			this._setupUtil.releaseConnections();
		}
	}

    /**
     * Change the project's category
     * @param userIdentity The user identity to make this change with
     * @param projectID The project id to change
     * @param newCategoryID the id of the new category
     * @throws WebCenterRemoteException
     */
    public void changeProjectCategory(String userIdentity, String projectID, final String newCategoryID ) throws WebCenterRemoteException
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if ((!StringUtils.checkForValue( projectID )))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}		
		
        Project project = new Project();

		try
		{
			this._setupUtil.setupWebCenterContext();
			final AppContext ctx = this._setupUtil.getWebCenterContext();
			
			this._projectDB.load(ctx, projectID, project);

			try {
				this._setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
			} catch (Exception e) {
				this._setupUtil.validateProject(userIdentity, projectID, (short) 3);
			}
			
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				@Override
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try
					{
                        Category category = new Category();
                        if (IdGenerator.isIDFormat(newCategoryID)) {
                            CategoryDB categoryDB = new CategoryDB();
                            categoryDB.load( ctx,newCategoryID, category );
                        }

                        Operator operator = new Operator("00001_0000000001");
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        if (aco != null) {
                            operator = new Operator(aco);
                        }
						_projectMgrDB.changeProjectCategory( ctx,projectID, newCategoryID );

                        ProjectAttributeCategoryChangedEvent attCatChangedEvent = new ProjectAttributeCategoryChangedEvent(ctx, operator, projectID);
                        attCatChangedEvent.setNewAttributeCategory(category);

                        eventBusBean.submitEvent(attCatChangedEvent);

						_projectDB.updateModifiedDate( ctx,projectID );
					}
					catch (SQLException ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					}
					catch (Exception ex)
					{
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}

					t.addListener(new TransactionEventListener() {
				        @Override
				        public void commitEvent(CommitInfo info) {
				            if (info.real()) {	
				        		try
				        		{
				                    indexModifier.updateProject(ctx, projectID, true, true);
				        		}
				        		catch (IllegalArgumentException ex)
				        		{
				        			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
				        		}
				                catch (Exception e) {
				                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", e);
				                }	
				            }
				        }

				        @Override
				        public void exception(CommitInfo info, Exception e) {
				        }

				        @Override
				        public Type[] interest() {
				            return new Type[] {Type.COMMIT};
				        }
				    });					

					return null;
				}
			});
		}
		catch (WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw ex;
		}			
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:changeProjectCategory", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}				
		finally
		{
			this._setupUtil.releaseConnections();
		}        
	}
	
    /**
     * Get the list of templates
     * @param userIdentity The user identity to make this change with
     * @param filterList The filter list, if any to search over
     * @return list of templates, if any. Note, it outputs a Vector <Template>
     * @throws WebCenterRemoteException
     */
    @SuppressWarnings("unchecked")
    public Vector<Template> loadTemplateList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException 
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		Vector<Template> finalList = new Vector<Template>();
		Vector<Template> list = null;
		boolean retval = false;

		try
		{
			this._setupUtil.setupWebCenterContext();
			this._setupUtil.validateProjectMgr(userIdentity);
		}		
		catch (WebCenterRemoteException ex)
		{
			this._setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}		
		
		try
		{
			final TemplateMgrDB tmDB = new TemplateMgrDB();
			list = new Vector<Template>();
			retval = tmDB.loadList(this._setupUtil.getWebCenterContext(), list, filterList);
			
			if ((list != null) && (list.size() > 0))
			{
				finalList = this._setupUtil.validateProjectListVisibility(userIdentity, list);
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
			this._setupUtil.releaseConnections();
		}
		
		if (retval == true)
		{
			return finalList;
		}
		return null;
	}
	
    /**
     * Load the list of visible templates for the given user
     * @param userIdentity The user identity to make this change with
     * @param askedUserId The id of the user whose visible templates are loaded
     * @param filterList The filter list, if any, to search over
     * @return list of templates, if any, stored in Vector <Template>
     * @throws WebCenterRemoteException
     */
	@SuppressWarnings("unchecked")
    public Vector<Template> loadVisibleTemplatesForUser( String userIdentity, String askedUserId, Vector<Criteria> filterList ) throws WebCenterRemoteException 
	{
		if ((null == userIdentity) || (0 == userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Vector<Template> finalList = new Vector<Template>();
		Vector<Template> list = null;
		boolean retval = false;
        User askedUser = null;

		try
		{
			this._setupUtil.setupWebCenterContext();
	   		//first, is this user is a project manager or admin?
			UserTMBean userTM = LocalBeanFinder.find(UserTMBean.class);
            askedUser = userTM.findByIdLocal(askedUserId);
            if (askedUser == null || !askedUser.isLoaded() || (!askedUser.isProjectManager() &&
            	!askedUser.hasAdminRole())) {
            	//doesn't make sense to continue
            	this._setupUtil.releaseConnections();
            	return null;
            }
		}		
		catch (WebCenterRemoteException ex)
		{
			this._setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}		
		
		try
		{
			final TemplateMgrDB tmDB = new TemplateMgrDB();
			list = new Vector<Template>();
			retval = tmDB.loadList(this._setupUtil .getWebCenterContext(), list, filterList);			
			if ((list != null) && (list.size() > 0))
			{
				MgrCompanyVisTMBean mgrCompVisTM = LocalBeanFinder.find(MgrCompanyVisTMBean.class);
				Vector<MgrCompanyVis> mgrCompVisList = mgrCompVisTM.findByUserID(userIdentity, askedUserId);
				// Groups visible to the asked user
				GroupMgrTMBean groupMgrTM = LocalBeanFinder.find(GroupMgrTMBean.class);
	            Vector<Group> visGroups = groupMgrTM.loadGroupsVisByUser(userIdentity, askedUserId, null);

	            // Validate Visibility
	            finalList = VisibilityUtils.validateProjectListVisibility(this._setupUtil.getWebCenterContext(), mgrCompVisList, visGroups, list, askedUser.hasAdminRole());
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
			this._setupUtil.releaseConnections();
		}
		
		if (retval == true)
		{
			return finalList;
		}
		return null;
	}

    /**
     * Is the user permitted to view this template?
     * @param userIdentity The user identity to make this change with
     * @param template The template to check
     * @return true if the user can see it, else false
     * @throws WebCenterRemoteException
     */
    public boolean isTemplateVisible( String userIdentity, Project template ) throws WebCenterRemoteException 
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		boolean templateVisible = false;
		
		try
		{
			this._setupUtil.setupWebCenterContext();
			templateVisible = this._setupUtil.analyzeTemplateVisibility(userIdentity, template);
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
			this._setupUtil.releaseConnections();
		}		
		
		return templateVisible;
	}

    /**
     * Is the user a manager of the project
     * @param userIdentity The user identity to make this change with
     * @param project The project to check
     * @return true if the user manages it, else false
     * @throws WebCenterRemoteException
     */
	public boolean isProjectMgr( String userIdentity, Project project ) throws WebCenterRemoteException 
	{
		if ((!StringUtils.checkForValue(userIdentity)))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}        

        boolean result = false;

		try
		{
			this._setupUtil.setupWebCenterContext();
            result = this._setupUtil.isProjectMgr(userIdentity, project.getObjectID());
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
			this._setupUtil.releaseConnections();
		}		
		
		return result;
	}

	/**
	 * Determine whether a group is an owner of a project
	 * 
	 * @param userIdentity the id of the user we should do this work for
	 * @param projectID the project id we are checking against
	 * @param groupID the group id we are checking to see if it owns the project
	 * @return true if the group owns the project, else false
     * @throws WebCenterRemoteException
     */
	 public boolean isGroupProjectMgr(String userIdentity, String projectID, String groupID) throws WebCenterRemoteException 
	 {
	        UserIdUtils.userIdCheck(userIdentity);
			if (!StringUtils.checkForValue(projectID))
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
			if (!StringUtils.checkForValue(groupID))
			    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group Id parameter");
		
			boolean retval;		
			try
			{
			    this._setupUtil.setupWebCenterContext();
			    retval = false;   
			}
			catch (Exception ex)
			{
				this._setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			
			try
			{
				final GroupDB groupDB = new GroupDB();
				
				retval = groupDB.isGroupOwnerOfProject(this._setupUtil.getWebCenterContext(), groupID, projectID);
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
				this._setupUtil.releaseConnections();
			}
			return retval;
	    }

	 /**
		 * Determine whether or not the user is a project manager for a project
		 * 
		 * @param userIdentity the id of the user we should do this work for
		 * @param projectID the project id to test on
		 * @param userID The user id to test
		 * @return true if the user is one of the project's managers
         * @throws WebCenterRemoteException
         */
		 public boolean isUserProjectMgr(String userIdentity, String projectID, String userID) throws WebCenterRemoteException 
		 {
		        UserIdUtils.userIdCheck(userIdentity);
		        if (!StringUtils.checkForValue(projectID))
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
				if (!StringUtils.checkForValue(userID))
				    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
				
				boolean retval;		
				try
				{
				    this._setupUtil.setupWebCenterContext();
				    retval = false;   
				}
				catch (Exception ex)
				{
					this._setupUtil.releaseConnections();
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
				}				
				try
				{
				    ProjectMgrDB projMgrDB = new ProjectMgrDB();
				    Vector<String> pmUserIDs = projMgrDB.loadProjectPMUserIDs(this._setupUtil.getWebCenterContext(), projectID);
				    if (! VectorUtils.isEmptyOrNull(pmUserIDs) ){
				        if (pmUserIDs.contains(userID)){
				            // User manages the project
				            retval = true;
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
					this._setupUtil.releaseConnections();
				}
				return retval;
			}

    /**
     * Simple variant: clears location, customer and manager so the template's own values are not
     * reused, and passes -1 so task dates are not shifted. The document id map is dropped from the
     * result.
     */
    public Project createProjectFromTemplate(final String userIdentity, CopyProject template) throws WebCenterRemoteException
    {
        template.setLocationId(null);
        template.setCustomerId(null);
        template.setManagerId(null);
        template.setNewPMisGroup(false);
        Pair<Project, Map<String, DocVersionPair>> ret = createProjectFromTemplatePrivate(userIdentity, template, -1, null, 0);
        return ret == null ? null : ret.getLeft();
    }

    /**
     * shiftOption -1 disables task date shifting; any other value is passed with shiftTS and
     * timezoneOffset to shiftMultipleTaskDates.
     */
    public Pair<Project, Map<String, DocVersionPair>> createProjectFromTemplate(final String userIdentity, CopyProject template, int shiftOption, Timestamp shiftTS, int timezoneOffset) throws WebCenterRemoteException
    {
        return createProjectFromTemplatePrivate(userIdentity, template, shiftOption, shiftTS, timezoneOffset);
    }

    /**
     * Returns null when the created project is not loaded; post-commit work is then skipped too.
     */
    private Pair<Project, Map<String, DocVersionPair>> createProjectFromTemplatePrivate(final String userIdentity, CopyProject template, int shiftOption, Timestamp shiftTS, int timezoneOffset) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);
            } catch (final WebCenterRemoteException ex) {
                this._setupUtil.releaseConnections();
                throw ex;
            } catch (final Exception ex) {
                this._setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }

            final Project project = new Project();
            final AppContext ctx = this._setupUtil.getWebCenterContext();
            try {
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Pair<Project, Map<String, DocVersionPair>>>() {

                    @Override
                    public Pair<Project, Map<String, DocVersionPair>> exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                        try {

                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();

                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            template.getCopyBOM().setCopyBOM(profile.getBomDefault().equals("1"));

                            // The new id is set on the template before creation so the DB layer
                            // writes the project under it.
                            final String newProjectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                            template.setNewProjectId(newProjectId);

                            // Runs after the simple overload cleared the manager, so that path
                            // always makes the caller the manager.
                            if (!StringUtils.checkForValue(template.getManagerId())) { //Only if no user was set.
                                template.setManagerId(aco.getUserId()); //Default the PM to the current user.
                            }
                            //Create the project
                            final Map<String, DocVersionPair> oldNewDocVersionIds = templateDB.createProjectFromTemplate(ctx, new Operator(aco), template, project);

                            if (ProjectMgrTMBean.this._projectStatusMap == null || ProjectMgrTMBean.this._projectStatusMap.isEmpty()) {
                                ProjectMgrTMBean.this._projectStatusMap = ProjectMgrTMBean.this._projectStatusDB.getCustomProjectStatuses(ctx);
                            }

                            ProjectMgrTMBean.this.ruleEngineTriggerBean.onProjectCreated(ctx, newProjectId);

                            // Filled inside the transaction and read again by the commit listener,
                            // which schedules the same task views.
                            final Vector<ProjectWcTaskView> taskViewList = new Vector<>();
                            if (_setupUtil.hasTaskManagementLicense()) {
                                final ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
                                taskMgrDB.loadProjectWcTasks(ctx, newProjectId, taskViewList, null);
                                // Date shifting needs both loaded tasks and a shiftOption other
                                // than -1. A failure is only logged so the project is still
                                // created and committed with unshifted dates.
                                if (!VectorUtils.isEmptyOrNull(taskViewList) && shiftOption != -1) {
                                    try {
                                        taskMgrDB.shiftMultipleTaskDates(ctx, newProjectId, shiftOption, 0, 0, shiftTS, timezoneOffset, taskViewList, true);
                                    } catch (Exception ex) {
                                        final String msg = "Problem occured in task planning: " + ex;
                                        ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:createProjectFromTemplate: {0}", msg);
                                    }
                                }
                            }
                            if (project.isLoaded()) {
                                // Scheduling, smartname resolution and indexing run only after
                                // commit, so a rollback leaves no scheduled tasks or index entries
                                // for a project that does not exist.
                                t.addListener(new TransactionEventListener() {

                                    @Override
                                    public void commitEvent(final CommitInfo info) {
                                        if (info.real()) {
                                            try {
                                                // The license is checked again at commit time, not
                                                // taken from the earlier check.
                                                if (ProjectMgrTMBean.this._setupUtil.hasTaskManagementLicense() && !VectorUtils.isEmptyOrNull(taskViewList)) {
                                                    taskSched.addSetOfTasks(taskViewList);
                                                }
                                                // resolve the smartname iterator of the new project
                                                try {
                                                    // Smartname resolution gets its own transaction
                                                    // because the creating one has already committed. A
                                                    // name conflict or other failure is logged and the
                                                    // project stays created.
                                                    TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                                                        @Override
                                                        public Void exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                                                            try {
                                                                ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator(ctx, project, t);
                                                                return null;
                                                            } catch (final NameConflictException e) {
                                                                throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_NAME_IN_USE, e);
                                                            } catch (final Exception e) {
                                                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                            }
                                                        }
                                                    });
                                                } catch (SQLException|WebCenterRemoteException e) {
                                                    _logger.log(Level.SEVERE, "Could not resolve smartname iterator", e);
                                                }

                                                ProjectMgrTMBean.this.indexModifier.addProject(_setupUtil.getWebCenterContext(), project.getObjectID(), true);
                                                ProjectMgrTMBean.this.indexModifier.addTaskByProjId(_setupUtil.getWebCenterContext(), project.getObjectID());
                                            } catch (final Exception e) {
                                                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createProjectFromTemplate", e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void exception(final CommitInfo info, final Exception e) {}

                                    @Override
                                    public Type[] interest() {
                                        return new Type[] { Type.COMMIT };
                                    }
                                });
                            }

                            return project.isLoaded() ? new Pair<>(project, oldNewDocVersionIds) : null;
                        } catch (final SQLException e) {
                            throw e;
                        } catch (final WebCenterRemoteException e) {
                            throw e;
                        } catch (final RuntimeException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        } catch (final Exception e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        }

                    }
                });
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "sql exception", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } finally {
                _setupUtil.releaseConnections();
            }

        }

    }

    /**
     * Copies a template into a new template under a freshly generated id. Returns null when the
     * result is not loaded.
     */
    public Template createTemplateFromTemplate(final String userIdentity,
                                               final CopyProject fromTemplate) throws WebCenterRemoteException
    {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);

                final AppContext ctx = this._setupUtil.getWebCenterContext();
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Template>() {

                    @Override
                    public Template exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final Template template = new Template();
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();

                            // The id is drawn before the profile check, so a missing profile still
                            // fails after an id was requested.
                            final String newId = ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getIdGenerator().
                                    getNextProjectID(ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getSiteID());
                            fromTemplate.setNewProjectId(newId);
                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            final boolean copyBOM = profile.getBomDefault().equals("1");
                            fromTemplate.getCopyBOM().setCopyBOM(copyBOM);

                            templateDB.createTemplateFromTemplate(ctx, new Operator(aco), fromTemplate, template);

                            // Unlike project creation, a smartname failure here is rethrown from
                            // the commit listener instead of being logged, after the template is
                            // already committed.
                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator
                                            (ctx, template);
                                        } catch (final SQLException e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                    e);
                                        } catch (final Exception e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });

                            return template.isLoaded() ? template : null;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromTemplate", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    /**
     * Creates a template from an existing project. copyBOM is forced from the caller's profile
     * default as in the other copy methods.
     */
    public Template createTemplateFromProject(final String userIdentity,
                                               final CopyProject project) throws WebCenterRemoteException
    {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();
                this._setupUtil.validateProjectMgr(userIdentity);

                final AppContext ctx = this._setupUtil.getWebCenterContext();
                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Template>() {

                    @Override
                    public Template exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final Template template = new Template();
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final TemplateDB templateDB = new TemplateDB();
                            String newId = null;

                            //set the copyBOM param..
                            final ProfileDefault profile = ProjectMgrTMBean.this._profileDefaultTM.load(aco.getUserId());
                            if (profile == null) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not load the default profile.");
                            }
                            final boolean copyBOM = profile.getBomDefault().equals("1");
                            project.getCopyBOM().setCopyBOM(copyBOM);

                            newId = ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getIdGenerator().
                                    getNextProjectID(ProjectMgrTMBean.this._setupUtil.getWebCenterContext().getSiteID());
                            project.setNewProjectId(newId);
                            templateDB.createTemplateFromProject(ctx, new Operator(aco), project, template);
                            // Reloads the new template by its id so isLoaded below reflects what
                            // was actually stored.
                            templateDB.load(ctx, newId, template);

                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this._projectDB.resolveSmartNameIterator(ctx, template);
                                        } catch (final SQLException e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                    e);
                                        } catch (final Exception e) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });
                            // Null when the reload found nothing under the new id.
                            return template.isLoaded() ? template : null;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:createTemplateFromProject", ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    /**
     * projectId must be exactly 16 characters and url non-empty. folderId may be anything; only a
     * value in id format selects a folder.
     */
    public DocVersionPair addURLToProject(final String userIdentity,
                                          final String projectId, final String folderId, final String url,
                                          final String description) throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length()) {
            // Bad parameters raise InvalidRemoteParameterException, not a tagged
            // WebCenterRemoteException as in the copy methods.
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        } else if (null == projectId || 16 != projectId.length()) {
            throw new InvalidRemoteParameterException("Invalid project Id parameter");
        } else if (null == url || 0 == url.length()) {
            throw new InvalidRemoteParameterException("Invalid url parameter");
        } else {
            try {
                this._setupUtil.setupWebCenterContext();

                final AppContext ctx = this._setupUtil.getWebCenterContext();

                // The project is checked with level 1 first, then level 2 on the folder when one
                // is given, else level 2 on the project itself.
                this._setupUtil.validateProject(userIdentity, projectId, (short) 1);

                if (IdGenerator.isIDFormat(folderId)) {
                    this._setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
                } else {
                    this._setupUtil.validateProject(userIdentity, projectId, (short) 2);
                }

                return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<DocVersionPair>() {

                    @Override
                    public DocVersionPair exec(final SubTransaction t)
                    throws SQLException, WebCenterRemoteException {
                        try {
                            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                            final DocVersionPair dvp = ProjectMgrTMBean.this._projectMgrDB.addURLToProject(ctx, projectId,
                                    folderId, url, aco.getUserId(), description);
                            // The modified date is updated in the same transaction, so it rolls
                            // back together with the added URL.
                            ProjectMgrTMBean.this._projectDB.updateModifiedDate(ctx, projectId);

                            t.addListener(new TransactionEventListener() {

                                @Override
                                public void commitEvent(final CommitInfo info) {
                                    // Index updates run only after commit, so the search index
                                    // never points at a rolled-back version.
                                    if (info.real()) {
                                        try {
                                            ProjectMgrTMBean.this.indexModifier.addDocVersionByID(dvp.getVersionID());
                                            ProjectMgrTMBean.this.indexModifier.updateProject(ctx, projectId, false, false);
                                        } catch (final IllegalArgumentException ex) {
                                            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                                    ex);
                                        } catch (final Exception e) {
                                            _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject", e);
                                        }
                                    }
                                }

                                @Override
                                public void exception(final CommitInfo info, final Exception e) {}

                                @Override
                                public Type[] interest() {
                                    return new Type[] { Type.COMMIT };
                                }
                            });

                            return dvp;
                        } catch (final IllegalArgumentException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                        } catch (final SQLException ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                        } catch (final Exception ex) {
                            throw new WebCenterRemoteException(
                                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                        }
                    }
                });
            } catch (final WebCenterRemoteException ex) {
                // These log lines carry no exception; the cause travels only in the rethrown
                // exception.
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw ex;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, "ProjectMgrTMBean:addURLToProject");
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }


    /**
     * Cleans up data older than the given age, inside a transaction
     *
     * @param age     age threshold passed on to the cleanup
     * @param running flag indicating whether the clean up operation is still running or was stopped
     * @throws WebCenterRemoteException if an error occurs while trying to clean up
     */
    @Override
    public void cleanup(int age, final AtomicBoolean running) throws WebCenterRemoteException {
        AppContext ctx = null;
        try {
            _setupUtil.setupWebCenterContext();
            ctx = _setupUtil.getWebCenterContext();
            // The cleanup runs inside TransactionUtil.withTransaction. Exec wraps any exception
            // from ProjectMgrDB.cleanup with UNKNOWN_EXCEPTION, so the SQL and argument handlers
            // below never see the cleanup's own failures directly, only those raised outside exec.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        ProjectMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
                    } catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (java.lang.IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (java.sql.SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:cleanup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on every path, including a failed setup.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Cleans up the filestore, after correcting file names that end with a dot
     *
     * @param running flag indicating whether the clean up operation is still running or was stopped
     * @throws WebCenterRemoteException if an error occurs while trying to clean up
     */
    public void fileCleanup(AtomicBoolean running) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        try {
            // If setup fails, connections are released here because the try with the finally
            // further down is never entered. The failure is reported as CONNECTIONFAILURE_TAG.
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            _logger.info("Clean up potential file name issue before file clean");
            // The dot-ending file name correction runs first and shares the try with the cleanup.
            // If it throws, the filestore cleanup is skipped and the error is reported as
            // ILLEGALARGUMENTEXCEPTION_TAG or UNKNOWN_EXCEPTION.
            FilestoreMigration.correctDotEndingFiles(_setupUtil.getWebCenterContext());
            _logger.info("Start the effective filestore cleanup");
            _projectMgrDB.fileCleanup(_setupUtil.getWebCenterContext(), running);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Load up all folders and the number of docs available in each of them
     *
     * @param userIdentity unique identifier of the user
     * @param projectID    unique identifier of the project (string format)
     * @return Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Vector<com.dorviza.webcenter.src.root.Folder> loadTotalDocsInFolders(String userIdentity, String projectID) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Intial Data Validity
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        // The initial object list
        Vector<com.dorviza.webcenter.src.root.Folder> list = new Vector<com.dorviza.webcenter.src.root.Folder>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            //Collect the Data
            _projectMgrDB.loadTotalDocsInFolders(_setupUtil.getWebCenterContext(), list, projectID);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Function used to load up a partial list of projects.
     *
     * @param userIdentity unique identifier of the user
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param pageSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Integer, Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        //Safety Check
        UserIdUtils.userIdCheck(userIdentity);

        Pair<Integer, Vector<ProjectView>> result = null;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            result = _projectMgrDB.loadProjectListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, pageSorting);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return result;
    }

    @WCRAdmin
    public Pair<Integer, Vector<ProjectView>> loadDeletedProjectListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            // Both failure kinds are logged before being translated. The finally releases
            // connections after the return value has been computed.
            return ProjectMgrDB.loadListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, null, pageSorting, "DeletedProjectListQ");
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectListViewByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectListViewByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @WCRAdmin
    public Project loadDeletedProject(String projectID) throws WebCenterRemoteException {

        // A malformed ID is rejected before any context is set up, so no connection is opened for
        // it.
        if (!(IdGenerator.isIDFormat(projectID)))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try {
            _setupUtil.setupWebCenterContext();
            Project project = new Project();
            boolean foundProject = _projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
            // A missing project is turned into an IllegalArgumentException so it is logged and
            // reported with ILLEGALARGUMENTEXCEPTION_TAG. Only that and SQLException are
            // translated; other runtime exceptions leave unchanged once the finally has released
            // the connections.
            if (!foundProject)
                throw new IllegalArgumentException("Cannot find project with ID " + projectID);
            return project;
        } catch (IllegalArgumentException ex) {
            // Log entries from this method carry the text loadDeletedProjectName, not the method
            // name.
            _logger.log(Level.SEVERE, "loadDeletedProjectName", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectName", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Function used to load up a partial list of projects owned by Manager with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadOwnProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Passes isManager 1, whereas loadMyAllProjectListViewByPage passes -1, which may be
        // reduced to 0 for plain users.
        return loadUserProjectListViewByPage(userIdentity, userID, charID, hasCharId, filterList, pageNumber, pageSize, projectSorting, 1);
    }

    /**
     * Function used to load up a partial list of all projects of the user with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadMyAllProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        return loadUserProjectListViewByPage(userIdentity, userID, charID, hasCharId, filterList, pageNumber, pageSize, projectSorting, -1);
    }

    /**
     * Function used to load up a partial list of projects of the user with userID.
     *
     * @param userIdentity unique identifier of the user
     * @param userID       Unique identifier of the user
     * @param charID       Classification
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param projectSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @param isManager    manager filter; -1 is reduced to 0 for users that are neither admin nor manager
     * @return Pair of Long, Vector projectList
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Pair<Long, Vector<ProjectView>> loadUserProjectListViewByPage(String userIdentity, String userID, String charID, boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting, int isManager) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Assigned only on success; every failing path throws, so the method never returns an
        // unassigned result.
        Pair<Long, Vector<ProjectView>> result;

        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        // userIdentity is checked for null or empty directly, while userID goes through
        // StringUtils.checkForValue.
        if (!StringUtils.checkForValue(userID)) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<ProjectView> list = new Vector<ProjectView>();
        long totalProjects = 0;
        try {
            AccessControlMgr ac = AccessControlMgr.getInstance();
            AccessControlObject aco = ac.authenticate(userIdentity);
            // Only -1 is reduced, and only for an authenticated user who is neither admin nor
            // manager. For example, a plain user calling loadMyAllProjectListViewByPage is queried
            // with 0, while an admin keeps -1. A null result from authenticate also keeps -1. Any
            // other value, such as 1 from loadOwnProjectListViewByPage, passes through unchanged.
            if (isManager == -1) {
                if ((aco != null) && (!aco.isAdmin()) && (!aco.isMgr())) {
                    isManager = 0;

                }
            }

            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            totalProjects = projDB.loadProjectsMemberByPage(_setupUtil.getWebCenterContext(), userID, list, filterList, pageNumber, pageSize, charID, hasCharId, projectSorting, isManager, true);
            result = new Pair<Long, Vector<ProjectView>>(totalProjects, list);

        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Checks whether the passed template ID belongs to a template with projects created from it.
     *
     * @param userIdentity : a unique user identifier
     * @param templateID   : the ID of the template to be checked
     * @return true if at least one project exists created from this template, false otherwise
     * @throws WebCenterRemoteException if an SQL error occurs
     */
    @WCRUser
    public boolean areProjectsCreatedFromTemplate(String userIdentity, String templateID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            // A malformed ID or an ID that is not a template gives false rather than an error. The
            // format check runs first, so isTemplate is queried only for well-formed IDs.
            if (!IdGenerator.isIDFormat(templateID) || (!_projectDB.isTemplate(ctx, templateID))) {
                return false;
            }
            // True as soon as one dependent project exists.
            return _projectDB.getDependentProjectsCount(ctx, templateID) > 0;
        } catch (SQLException e) {
            ProjectMgrTMBean._logger.log(Level.SEVERE, "ProjectMgrTMBean:areProjectsCreatedFromTemplate", e);
            // Only SQLException is translated; other exceptions pass through unchanged, with
            // connections still released by the finally.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Get the total number of projects
     *
     * @param userIdentity unique identifier of the user
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalProjects(String userIdentity, Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        // The identity is checked only in this overload; getTotalProjects(filterList) performs no
        // identity check of its own.
        return getTotalProjects(filterList);
    }

    /**
     * Get the total number of projects
     *
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalProjects(Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }


        try {
            // Passes false here, while getTotalTemplates calls the same method with true.
            total = ProjectMgrDB.getTotal(_setupUtil.getWebCenterContext(), filterList, false);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get the total number of projects owned by manager with "managerID"
     *
     * @return Long
     * @throws WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalOwnProjects(String userIdentity, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList) throws WebCenterRemoteException {
        // Passes isManager 1, the same value used by loadOwnProjectListViewByPage, so the count
        // and the list use the same filter.
        return getTotalUserProjects(userIdentity, managerID, charId, hasCharId, filterList, 1);
    }

    /**
     * Get the total number of projects of the user with "userID"
     *
     * @return Long
     * @throws WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalUserProjects(String userIdentity, String userID, String charId, boolean hasCharId, Vector<Criteria> filterList, int isManager) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        if (!StringUtils.checkForValue(userID)) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // isManager is passed on as given. The -1 to 0 reduction done in
            // loadUserProjectListViewByPage is not applied here, so a count requested with -1 by a
            // plain user is computed with -1.
            total = projDB.getTotalProjectsMember(_setupUtil.getWebCenterContext(), userID, filterList, charId, hasCharId, isManager);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get the total number of templates
     *
     * @param userIdentity unique identifier of the user
     * @return Long
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public long getTotalTemplates(String userIdentity, Vector<Criteria> filterList) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        long total = 0;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            total = ProjectMgrDB.getTotal(_setupUtil.getWebCenterContext(), filterList, true);
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return total;
    }

    /**
     * Get a certain number of templates based on criteria
     *
     * @param userIdentity unique identifier of the user
     * @param filterList   (OPTIONAL) A set of criterias to limit the search to subset
     * @param pageNumber   (OPTIONAL) Used to specify which page of data is desired based on the page size (value of 0 disables)
     * @param pageSize     (OPTIONAL) Used to specify the max size of the returned list (value of 0 disables)
     * @param pageSorting  (OPTIONAL) Used to specify the sorting desired on the data (value of 0 disables)
     * @return Vector
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Vector<ProjectView> loadTemplateListViewByPage(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize, int pageSorting) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        try {
            _setupUtil.setupWebCenterContext();
            // A WebCenterRemoteException from validateProjectMgr passes through with its own tag,
            // and any other failure here is reported as CONNECTIONFAILURE_TAG. Each branch
            // releases connections itself because the finally below is not yet in force.
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            Vector<ProjectView> list = new Vector<ProjectView>();
            Vector<ProjectView> finalList = new Vector<ProjectView>();

            // Load the initial list of templates:
            TemplateMgrDB templateDB = new TemplateMgrDB();
            Pair<Integer, Vector<ProjectView>> result = templateDB.loadTemplateListViewByPage(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, pageSorting);
            // Only the list is used; the Integer in the returned pair is not passed on to the
            // caller.
            list = result.getRight();

            // Nothing to return when no templates were found
            if (!(CollectionUtils.checkForValue(list)))
                return null;

            // Validate the templates against the user's access
            finalList = _setupUtil.validateProjectViewList(userIdentity, list, (short) 1);
            if (!(CollectionUtils.checkForValue(finalList)))
                return null;

            //Add visibility of assets related to the projectViews
            finalList = _setupUtil.validateProjectViewListVisibility(userIdentity, finalList);

            //Load the Project Permission
            FetchHandler fh = new FetchHandler();
            // Permissions are fetched in bulk. Each getProjectPermission call registers on fh, its
            // errors bubble to acc, and the single fh.loadAllAndGet(acc) after the loop is where
            // the registered fetches are resolved. Returning before that call would leave the
            // views without permissions.
            FetchResult<Void> acc = FetchResult.nop();
            final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            for (final ProjectView elem : finalList) {
                _setupUtil.getProjectPermission(fh, aco, elem.getProject().getObjectID()).errorsBubbleTo(acc).consume(new FetchConsumer<Permission>() {
                    @Override
                    public void withResult(Permission perm) throws Exception {
                        // A null permission leaves the view's existing permission as it was.
                        if (perm != null) {
                            elem.setProjectPermission(perm);
                        }
                    }
                });
            }
            fh.loadAllAndGet(acc);

            return finalList;
        } catch (java.lang.IllegalArgumentException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (com.valvonex.wc.ejb.WebCenterRemoteException ex) {
            throw ex;
        } catch (java.sql.SQLException ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Copies a project (or template) without shifting timer settings.
     *
     * @param userIdentity   unique identifier of the user
     * @param fromProjectDef a structure containing projectId of the source, newProjectName, etc.
     * @return the new project, or null if nothing was copied
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException if cannot find objects, if user cannot view an object, or if something SQL occurs during process
     */
    public Project copyProjectFromAnotherProject(String userIdentity, CopyProject fromProjectDef) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // A null result from the overload maps to null. Otherwise only the project is returned and
        // the map of DocVersionPair entries is dropped.
        Pair<Project, Map<String, DocVersionPair>> ret = copyProjectFromAnotherProject(userIdentity, fromProjectDef, -1, null, 0);
        return ret == null ? null : ret.getLeft();
    }

    /**
     * Copies a project from another project or template under a new ID and commits it. It fires
     * the project-created rule and optionally shifts task dates. The pair holds the new project
     * and the map of old to new document version IDs, or the result is null if the copy did not
     * load a project.
     */
    public Pair<Project, Map<String, DocVersionPair>> copyProjectFromAnotherProject(final String userIdentity, final CopyProject fromProjectDef, final int shiftOption, final Timestamp shiftTS, final int timezoneOffset) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        // Read before context setup, and captured for use inside the transaction and commit
        // callbacks.
        final boolean hasTaskManagementLicense = _setupUtil.hasTaskManagementLicense();
        try {

            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Only a project manager may copy a project.
            _setupUtil.validateProjectMgr(userIdentity);
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Pair<Project, Map<String, DocVersionPair>>>() {
                @Override
                public Pair<Project, Map<String, DocVersionPair>> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        final Project project = new Project();
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        String newProjectId = null;
                        newProjectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                        // Stores the newly generated ID on the caller's copy definition, which the
                        // copy step then reads.
                        fromProjectDef.setNewProjectId(newProjectId);
                        Map<String, DocVersionPair> oldNewDocVersionIds = TemplateDB.copyProject(ctx, new Operator(aco), fromProjectDef, project, false);
                        // Commits the copied project before the smart name, rule engine and task
                        // steps run on it. The real commit is signalled later to the listener
                        // registered below.
                        t.commit();

                        _projectDB.resolveSmartNameIterator(ctx, project);
                        // Reloads the cached status map when it is empty or does not know the
                        // copied project's status. The commit listener reads the same map later to
                        // decide whether the project is active.
                        if (_projectStatusMap == null || _projectStatusMap.isEmpty() || !_projectStatusMap.containsKey(project.getStatusID())) {
                            _projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
                        }
                        ruleEngineTriggerBean.onProjectCreated(ctx, newProjectId);
                        if (hasTaskManagementLicense) {
                            final ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
                            final Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
                            taskMgrDB.loadProjectWcTasks(ctx, newProjectId, taskViewList, null);

                            if (!VectorUtils.isEmptyOrNull(taskViewList)) {
                                // A shift option of -1 keeps the copied task dates as they are.
                                if (shiftOption != -1) {
                                    try {
                                        taskMgrDB.shiftMultipleTaskDates(ctx, newProjectId, shiftOption, 0, 0, shiftTS, timezoneOffset, taskViewList, true);

                                    } catch (Exception ex) {
                                        final String msg = "Problem occured in task planning: " + ex;
                                        _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject: " + msg);
                                    }
                                }

                                // Commits the shifted dates, and is reached only when the new
                                // project has tasks.
                                t.commit();
                            }
                            // Once the transaction really commits, schedule the tasks and index the new project
                            t.addListener(new TransactionEventListener() {
                                @Override
                                public void commitEvent(CommitInfo info) {
                                    // Runs only on the real commit, not on the nested commits made
                                    // inside this transaction. This keeps tasks from being
                                    // scheduled and the project from being indexed for work that
                                    // may still roll back.
                                    if (info.real()) {
                                        if (!VectorUtils.isEmptyOrNull(taskViewList)) {
                                            if (!project.isTemplate() && project.isProjectStatusActive(_projectStatusMap) && hasTaskManagementLicense) {
                                                taskSched.addSetOfTasks(taskViewList);
                                            }
                                        }

                                        if (project.isLoaded()) {
                                            try {
                                                indexModifier.addProject(ctx, project.getObjectID(), true);
                                                indexModifier.addTaskByProjId(ctx, project.getObjectID());
                                            } catch (Exception e) {
                                                _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject", e);
                                            }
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
                        // Yields null rather than a pair when the copy did not load a project.
                        return project.isLoaded() ? new Pair<Project, Map<String, DocVersionPair>>(project, oldNewDocVersionIds) : null;
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (WebCenterRemoteException ex) {
                        // Rethrown as is, so the generic handler below does not wrap it again and
                        // lose its tag.
                        throw ex;
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }

                }
            });

        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on every path, including after the catch blocks above have already released.
            _setupUtil.releaseConnections();
        }
    }

    public Vector<ProjectView> loadListViewNRows(String userIdentity, Vector<Criteria> filterList, int numRows, int sortBy) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        Vector<ProjectView> list = new Vector<ProjectView>();
        try {
            _projectMgrDB.loadListViewNRows(_setupUtil.getWebCenterContext(), list, filterList, numRows, sortBy);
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
     * Lists projects managed by the given user, or by a group when isGroupType is set, keeping
     * only those the caller may see.
     */
    public Vector<Project> loadProjectsListByPM(String userIdentity, String managerID, boolean isGroupType) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(managerID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Manager ID parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        Vector<Project> list = new Vector<Project>();
        Vector<Project> finalList = new Vector<Project>();
        try {
            _projectMgrDB.loadProjectsByPM(_setupUtil.getWebCenterContext(), managerID, isGroupType, list);

            //validate the project
            if (!VectorUtils.isEmptyOrNull(list)) {
                // The loaded list is filtered against the calling user's rights, so projects the
                // caller may not see are dropped.
                finalList = _setupUtil.validateProjectList(userIdentity, list, (short) 1);
            }

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            // Rethrown as is, so a validation failure keeps its own tag.
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // Returns null, not an empty vector, when no project is found or none passes validation.
        if (!VectorUtils.isEmptyOrNull(finalList)) {
            return finalList;
        } else {
            return null;
        }
    }

    /**
     * Maps each group of the given project manager to the IDs of the projects that group manages.
     */
    public HashMap<String, Vector<String>> getGroupManagedProjectsByUserID(String userIdentity, String userID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        HashMap<String, Vector<String>> PMgroupProjectList = new HashMap<String, Vector<String>>();

        try {
            // first check if this user is a PM
            UserDB userDB = new UserDB();
            // Early returns still pass through the finally block, which releases the connections.
            if (!userDB.isProjectManager(_setupUtil.getWebCenterContext(), userID, null)) {
                // if not a PM, return null
                return null;
            }

            // if the user is a PM, get all groups this PM is a member of
            Vector<String> userGroupIDList = null;
            Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
            if (userDB.loadGroupList(_setupUtil.getWebCenterContext(), userID, userInGroupList)) {
                if (!VectorUtils.isEmptyOrNull(userInGroupList)) {
                    userGroupIDList = UserInGroup.getGroupIDsFromVector(userInGroupList);
                }
            }
            // No groups, or a failed group load, means there is nothing to report.
            if (VectorUtils.isEmptyOrNull(userGroupIDList)) {
                return null;
            }

            // for every group this PM is a member of, if any, get project list he manages
            Vector<Project> list = new Vector<Project>();
            Vector<String> projectIDList = new Vector<String>();

            for (String curGroupID : userGroupIDList) {
                // The same vectors are reused for every group, so they are emptied at the start of
                // each pass.
                list.removeAllElements();
                projectIDList.removeAllElements();
                // Looks up projects using the group ID as the manager, with the group flag set.
                if (_projectMgrDB.loadProjectsByPM(_setupUtil.getWebCenterContext(), curGroupID, true, list)) {
                    if (!VectorUtils.isEmptyOrNull(list)) {
                        projectIDList = Project.getProjectIDs(list);
                        //clone the list to remove the dependency
                        Vector<String> clone = new Vector<String>();
                        if (CollectionUtils.checkForValue(projectIDList)) {
                            clone.addAll(projectIDList);
                        }
                        // Only groups that manage at least one project get an entry.
                        PMgroupProjectList.put(curGroupID, clone);
                    }
                }
            }

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }

        // Returns null, not an empty map, when no group of this user manages a project.
        if (PMgroupProjectList.isEmpty()) {
            return null;
        } else {
            return PMgroupProjectList;
        }
    }

    /**
     * Returns the statuses that are not flagged as deleted.
     */
    public Vector<CustomProjectStatus> loadProjectStatuses(String userIdentity) throws WebCenterRemoteException {
        return loadProjectStatuses(userIdentity, true, false);
    }

    /**
     * Returns only the statuses that are flagged as deleted.
     */
    public Vector<CustomProjectStatus> loadDeletedProjectStatuses(String userIdentity) throws WebCenterRemoteException {
        return loadProjectStatuses(userIdentity, true, true);
    }

    /**
     * applyDeleted is always true from the public callers, and deletedFlagValue selects deleted or
     * active statuses.
     */
    private Vector<CustomProjectStatus> loadProjectStatuses(String userIdentity, boolean applyDeleted, boolean deletedFlagValue) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        Vector<CustomProjectStatus> list = new Vector<CustomProjectStatus>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            list = _projectStatusDB.getAllCustomProjectStatuses(_setupUtil.getWebCenterContext(), applyDeleted, deletedFlagValue);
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

        return list;
    }

    /**
     * Lists projects the given user manages directly, not through a group.
     */
    public Vector<Project> getProjectsManagedByUserPersonally(String userIdentity, String userID) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // Only an administrator may list another user's personally managed projects.
            EjbSetup.validateAdministrator(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Yields an empty vector, never null, when the user manages no projects personally.
        Vector<Project> list = new Vector<Project>();
        ProjectMgrDB projMgr = new ProjectMgrDB();
        try {
            projMgr.getProjectsManagedByUserPersonal(_setupUtil.getWebCenterContext(), userID, list);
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
     * Lists the folders of a project into which the identified user may both view and add
     * documents.
     */
    public Vector<Folder> getProjectFoldersForUploadingDocByUser(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }
        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
        }

        // check connection
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<Folder> allProjFolders = new Vector<Folder>();
        final Vector<Folder> finalList = new Vector<Folder>();
        try {
            ProjectDB projDB = new ProjectDB();
            projDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, allProjFolders, null);
            // With no folders, the identity is not authenticated and an empty list is returned.
            if (!VectorUtils.isEmptyOrNull(allProjFolders)) {

                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                if (null == aco) {
                    InvalidIdentityRemoteException ire = new InvalidIdentityRemoteException("Identity tag not valid");
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:getProjectFoldersForUploadingDocByUser", ire);
                    throw ire;
                }
                FetchHandler fh = new FetchHandler();
                final FetchResult<Void> fetchResult = FetchResult.nop();
                FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

                for (final Folder curProjFolder : allProjFolders) {
                    // Each folder takes an ordered slot before its permission fetch is queued.
                    // This keeps the result in folder order even though the fetches complete in a
                    // batch.
                    final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
                    _setupUtil.getFolderPermission(fh, aco, projectID, curProjFolder.getObjectID()).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {
                        @Override
                        public void withResult(Permission perm) throws Exception {
                            // A folder qualifies only if the user may both view it and add to it.
                            // A null permission excludes it.
                            if (perm != null && perm.isView() && perm.isAdd()) {
                                inOrder.add(finalList, curProjFolder, fetchResult);
                            }
                            // Marked on every result, whether or not the folder was added, so each
                            // slot is closed.
                            inOrder.markUsed();
                        }
                    });
                }
                // Nothing reaches finalList until this runs the queued permission fetches. Errors
                // from each fetch bubble into fetchResult.
                fh.loadAllAndGet(fetchResult);
            }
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
     * Lists the IDs of the project's indirect group members for the given user.
     */
    public Vector<String> getProjectGroupMemberIDsByUserId(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
        }

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }

        //check for connection
        try {
            _setupUtil.setupWebCenterContext();
            // The caller must be a project manager.
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<String> list = null;
        ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        try {
            // The result is returned as the database layer gives it, so it may be null.
            list = projGroupMemberMgrDB.getProjectIndirectGroupMembersByUserId(_setupUtil.getWebCenterContext(), projectID, userID);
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

	
	/** to load custom project statuses for the project or, if there is not any of them connected to the project
	 *  and allProjeStatusesHM is given, all statuses from allProjeStatusesHM. The result is sorted by display order.
	 * @param ctx
	 * @param projectId - ID of project for which are the statuses loaded
	 * @param applyDeletedFlag 
	 * @param allProjeStatusesHM 
	 * @return pair of the sorted custom project statuses and the loaded project statuses list entries
	 * @throws SQLException
	 * @throws Exception
	 */
	 private Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> loadProjectStatusesListForProject(
				AppContext ctx,String projectId, boolean applyDeletedFlag, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) 
	 throws SQLException, Exception {
		 
		Vector<CustomProjectStatus> customProjectStatusV = new Vector<CustomProjectStatus>();
		Collection<ProjectStatusesList> projectStatusesList = _projectStatusesListDB.loadByProjectID(ctx,projectId, applyDeletedFlag, null);
		if(!projectStatusesList.isEmpty()) {
			CustomProjectStatus customProjectStatus = null;
			for (ProjectStatusesList projectStatus : projectStatusesList) {
				// Rows whose status fails to load are skipped, so the left side of the result can
				// be shorter than the right.
				if (_projectStatusDB.load(ctx, projectStatus.getStatusID(), customProjectStatus = new CustomProjectStatus())) {
					customProjectStatusV.add(customProjectStatus);
				}
			}
		}
		// The fallback applies only when no status of the project could be loaded. With a null map
		// the result may be empty.
		if ((customProjectStatusV == null || customProjectStatusV.size() == 0)&& allProjeStatusesHM!=null) { // if project hasn´t its custom statuses get all project statuses 
			customProjectStatusV.addAll(allProjeStatusesHM.values());
		}
		Collections.sort(customProjectStatusV, new Comparator<CustomProjectStatus>() {
			
			@Override
			public int compare(CustomProjectStatus o1, CustomProjectStatus o2) {
				return  o1.getDisplayOrder() - o2.getDisplayOrder();
			}
		});
		return new Pair(customProjectStatusV, projectStatusesList); 
	}
	
	/** to remove statuses from table that hold statuses connected with projects. 
	 *  it copy default project statuses to configuration table in case there are no statuses connected with projectID.
	 *  it also checks if default project statuses are deleted case that number of all other statuses connected with project is equal to number of all default statuses => it should has none other statuses than default ones for that project, so those default statuses are removed from configuration table 
	 * @param userIdentity
	 * @param projectId
	 * @param projectStatusesToRemoveV - vector of Custom project statuses ID to check if they can be deleted
	 * @param allProjeStatusesHM
	 * @return array of objects - first - the current project status that could not be removed, second - the last active status that could not be removed, third - a Set of statuses used by project tasks
	 */
	public Object[] removeStatusesFromProjectStatusesList(String userIdentity, String projectId, Vector<String> projectStatusesToRemoveV, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))  { throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter"); }
		if (!StringUtils.checkForValue(projectId))  { throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter"); }

		Object[] failedToDelete = new Object[3];// here are stored
		// - the first: the current project status, which cannot be deleted
		// - the second: the last active custom project status, which cannot be deleted
		// - the third: the statuses used by project tasks
		Set<CustomProjectStatus> failedIDsS = new HashSet<CustomProjectStatus>();

		// If setup or the administrator check fails, connections are released here, because the
		// finally of the main block below is not reached yet.
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (SQLException ex) { _setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}
		catch (Exception ex) { _setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}
		Vector<CustomProjectStatus> allprojectStatusesForProjectV;
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			Project project = new Project();
			_projectDB.load(ctx, projectId, project);
			String curProjStatusID = project.getStatusID();

			int activeProjectStatusCount = 0;

			allprojectStatusesForProjectV = loadProjectStatusesListForProject(ctx, projectId, true, allProjeStatusesHM).getLeft();
			Map<String, CustomProjectStatus> allProjectStatusesM = new HashMap<String, CustomProjectStatus>( allprojectStatusesForProjectV.size() );
			for (int i = 0; i < allprojectStatusesForProjectV.size(); i++) {
				CustomProjectStatus customProjectStatus = allprojectStatusesForProjectV.get(i);
				if (customProjectStatus.isIsActive()) {
					activeProjectStatusCount++;
				}
				allProjectStatusesM.put(customProjectStatus.getObjectID(), customProjectStatus);
			}
			
			// remove statuses, that cannot be removed
			// 1) collect all new proj status IDs from project wc task table
			Vector<ProjectWcTaskView> projectWcTaskViewV = new Vector<ProjectWcTaskView>();
			ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
			taskMgrDB.loadProjectWcTasks(ctx, projectId, projectWcTaskViewV, null);
			String tempStr = null;
			Set<String> projStatusS = new HashSet<String>();
			for (int i = 0; i < projectWcTaskViewV.size(); i++) {
				tempStr = projectWcTaskViewV.get(i).getNewProjectStatusID();
				if(StringUtils.checkForValue(tempStr)) {
					projStatusS.add(tempStr);
				}
			}
			// 2) add to answer all statuses, that are mentioned in project wc tasks, and remove those from the vector of statuses to remove
			String selectedStatusInTemplate = null;
			Iterator<String> iter = projectStatusesToRemoveV.iterator();
			while (iter.hasNext()) {
				tempStr = iter.next();
				// Statuses that tasks set as the new project status are kept and returned together
				// in slot 2.
				if (projStatusS.contains(tempStr)) {
					failedIDsS.add(allProjectStatusesM.get(tempStr));
					iter.remove();
				} else if (curProjStatusID.equalsIgnoreCase(tempStr)) {
					if (project.isTemplate()) {
						selectedStatusInTemplate = tempStr;
					} else {
						iter.remove();
						failedToDelete[0] = allProjectStatusesM.get(tempStr);
					}
				}
			}
			failedToDelete[2] = failedIDsS;
			
			if (projectStatusesToRemoveV.size() > 0) {
				// A project that still uses the defaults has no rows of its own, so
				// findStatusInProject would find nothing to mark deleted. Copying every custom
				// status first gives each one a row.
				checkAndCopyDefaultProjectStatusesToConfigTable(ctx, projectId);

				iter = projectStatusesToRemoveV.iterator();
				while (iter.hasNext()) {
					String customProjectStatusId = iter.next();
					CustomProjectStatus customProjectStatus = allProjectStatusesM.get(customProjectStatusId);
					// At least one active status must stay, so the last active one is reported in
					// slot 1 and kept. The count includes statuses taken from allProjeStatusesHM
					// when the project has none configured. It drops only when a row was really
					// marked deleted.
					if (customProjectStatus.isIsActive() && activeProjectStatusCount <= 1) {//there has to be at least one active status in list
							failedToDelete[1] = customProjectStatus;
					} else {
						ProjectStatusesList projectStatusesList  = _projectStatusesListDB.findStatusInProject(ctx, customProjectStatus.getObjectID(), projectId, false);
						if (projectStatusesList!=null) {
							_projectStatusesListDB.markAsDeleted(_setupUtil.getWebCenterContext(), projectStatusesList.getObjectID());
							if (customProjectStatus.isIsActive()) {
								activeProjectStatusCount--;
							}
						}
					}
				}
				if (project.isTemplate() && StringUtils.checkForValue(selectedStatusInTemplate)) {
					// Reloaded with no fallback map, so only rows still present count. If the
					// template's selected status is gone, the first active status in display order
					// becomes the project status. If no active status is left, the project is not
					// changed.
					allprojectStatusesForProjectV = loadProjectStatusesListForProject(ctx, projectId, true, null).getLeft();
					boolean currentStatusRemoved = true;
					for (CustomProjectStatus cps : allprojectStatusesForProjectV) {
						if (cps.getObjectID().equals(selectedStatusInTemplate)) {
							currentStatusRemoved = false;
							break;
						}
					}
					if (currentStatusRemoved) {
						for (CustomProjectStatus cps : allprojectStatusesForProjectV) {
							if (cps.isIsActive()) {
								project.setStatusID(cps.getObjectID());
								_projectDB.update(ctx, project);
								break;
							}
						}
					}
				}
				// Runs after the deletions. If what is left is exactly the full custom status set,
				// the project's rows are dropped again and it falls back to the defaults.
				defaultProjectStatusesCheckAndDelete(ctx, projectId);
			}
		}catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}finally {_setupUtil.releaseConnections();}
		return failedToDelete;
	}

	private void defaultProjectStatusesCheckAndDelete(AppContext ctx,String projectId) throws SQLException, Exception   {

		Vector<CustomProjectStatus> allCustomProjectStatusesV = _projectStatusDB.getAllCustomProjectStatuses(ctx);
		Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> projectStatusesForProjectVPair = loadProjectStatusesListForProject(ctx, projectId, true, null);
		Vector<CustomProjectStatus> projectStatusesForProjectV = projectStatusesForProjectVPair.getLeft();
		Collection<ProjectStatusesList>projectStatusesListForProjectV = projectStatusesForProjectVPair.getRight();

		for (ProjectStatusesList projectStatusesList : projectStatusesListForProjectV) {
			if (projectStatusesList.hasDueDateAttributeLink()) {
				// A due-date attribute link on any row keeps the whole list, even when it matches
				// the defaults.
				return;//if any status has linked project attribute, then there must be all statuses in the table
			}
		}

		if (allCustomProjectStatusesV.size() == projectStatusesForProjectV.size()) {
			boolean notContainStatus = true;
			for (CustomProjectStatus customProjectStatus : allCustomProjectStatusesV) {
				notContainStatus = true;
				Iterator<CustomProjectStatus> iter = projectStatusesForProjectV.iterator();
				while (iter.hasNext()) {
					if (customProjectStatus.getObjectID().equalsIgnoreCase(iter.next().getObjectID())) {
						notContainStatus = false;
						// Removing each match makes the check one to one. With equal sizes, the
						// vector ends empty only if every status found its own partner, so
						// duplicates cannot count twice.
						iter.remove();// to make loop (search) faster 
						break;
					}
				}
				if (notContainStatus) {
					return;
				}
			}
			if (projectStatusesForProjectV.size() == 0) {
				_projectStatusesListDB.removeAllProjectStatusesForProject(ctx,projectId);
			}
		}
	}


	/**
	 * to copy default project statuses to configuration list.
	 * @param ctx
	 * @param projectId
	 * @throws SQLException 
	 * @throws Exception 
	 */
	private void checkAndCopyDefaultProjectStatusesToConfigTable(AppContext ctx, String projectId) throws SQLException, Exception {
		// Copies only when the project has no rows at all, so an existing selection is never
		// widened. Every custom status is copied, active or not.
		if (!_projectStatusesListDB.doesProjectContainAnyStatus(ctx, projectId)) {//project has no configured statuses yet
			Vector<CustomProjectStatus> customProjectStatusV = _projectStatusDB.getAllCustomProjectStatuses(ctx);
			for (CustomProjectStatus customProjectStatus : customProjectStatusV) {
				ProjectStatusesList projectStatusesList = new ProjectStatusesList();
				projectStatusesList.setProjectID(projectId);
				projectStatusesList.setStatusID(customProjectStatus.getObjectID());
				_projectStatusesListDB.saveProjectStatusesList(ctx, projectStatusesList);
			}
		}
	}




	private void validateProjectsUnique(List<CustomProjectStatus> statusL, Set<CustomProjectStatus> changeOrderNumberProjectStatusesS, Set<String> changeNameProjectStatusesS) throws NameConflictException {
		Collections.sort(statusL, new Comparator<CustomProjectStatus>() {
			
			public int compare(CustomProjectStatus c1, CustomProjectStatus c2) {
					if (c1.getDisplayOrder()== c2.getDisplayOrder()){
						return 0;
					} else {
						return  c1.getDisplayOrder() - c2.getDisplayOrder();
					}
			}
		});
		
		HashMap<String, String> statusNameM = new HashMap<String, String>(statusL.size());
		Set<String> modStatusNamesS = new HashSet<String>(statusL.size());
		for (CustomProjectStatus stat : statusL) {
			String name = stat.getStatusName().toLowerCase();
			// Names match case-insensitively. A repeated name is tolerated unless this status was
			// renamed or the name first came from a renamed status; only then does it throw.
			if (statusNameM.containsKey(name)) {
				if (!changeNameProjectStatusesS.contains(stat.getObjectID()) && !modStatusNamesS.contains(name)) {
					continue;
				}
				throw new NameConflictException("PROJECTSTATUSNAMEEXIST_TAG");
			}
			statusNameM.put(name, stat.getObjectID());
			if (changeNameProjectStatusesS.contains(stat.getObjectID())) {
				modStatusNamesS.add(name);
			}
		}

		
		//Reinsert statuses with changed order number at their requested positions
		if (changeOrderNumberProjectStatusesS != null &&  changeOrderNumberProjectStatusesS.size() > 0) {
			
			List<CustomProjectStatus> wildcarChangedONProjectStatusesL = new ArrayList<CustomProjectStatus>();
			for (int i = 0; i < statusL.size(); i++) {
				CustomProjectStatus customProjectStatusTemp = statusL.get(i);
				// Membership goes by CustomProjectStatus equality, not by ID.
				if (changeOrderNumberProjectStatusesS.contains(customProjectStatusTemp)) {
					wildcarChangedONProjectStatusesL.add(statusL.get(i));
				}
			}
			
			Iterator<CustomProjectStatus> iter = wildcarChangedONProjectStatusesL.iterator();
			while (iter.hasNext()) {
				CustomProjectStatus customProjectStatusTemp = iter.next();
				statusL.remove(customProjectStatusTemp);
			}
			
			Collections.sort(wildcarChangedONProjectStatusesL, new Comparator<CustomProjectStatus>() {
				
				public int compare(CustomProjectStatus o1, CustomProjectStatus o2) {
					if (o1.getDisplayOrder() < 0 && o2.getDisplayOrder() > 0) {
						return 1;
					}
					else if (o1.getDisplayOrder() > 0 && o2.getDisplayOrder() < 0) {
						return -1;
					}
					else if (o1.getDisplayOrder() < 0 && o2.getDisplayOrder() < 0) {
						return o2.getDisplayOrder() - o1.getDisplayOrder();
					}

					return  o1.getDisplayOrder() - o2.getDisplayOrder();
				}
			});
			
			iter = wildcarChangedONProjectStatusesL.iterator();
			while (iter.hasNext()) {
				CustomProjectStatus customProjectStatusTemp = iter.next();
				
				if (customProjectStatusTemp.getDisplayOrder() - 1 < statusL.size()) {
					if (customProjectStatusTemp.getDisplayOrder() > 0)
					{
						statusL.add(customProjectStatusTemp.getDisplayOrder() - 1, customProjectStatusTemp);
					}
					else {
						statusL.add(0, customProjectStatusTemp);
					}
				}
				else {
					statusL.add(customProjectStatusTemp);
				}
			}
		}

		// Renumbers the final list 0,1,2,... so no gaps or duplicates remain whatever orders were
		// requested.
		for (int i = 0; i < statusL.size(); i++) {
			statusL.get(i).setDisplayOrder((short) i);
		}
	}

	/**
	 * Returns one more than the largest display order, counting only active statuses when isActive
	 * is set. Negative orders never raise it, so an empty list gives 1.
	 */
	private int getNewProjectStatusIndex(List<CustomProjectStatus> statusL, boolean isActive) {
		int orderNumber = 0;
		Iterator<CustomProjectStatus> iter = statusL.iterator();
		while (iter.hasNext()) {
			CustomProjectStatus customProjectStatusTemp = iter.next();
			if (isActive && !customProjectStatusTemp.isIsActive()) {
				continue;
			}

			if (orderNumber < customProjectStatusTemp.getDisplayOrder()){
				orderNumber = customProjectStatusTemp.getDisplayOrder();
			}
		}
		orderNumber++;
		return orderNumber;
	}
	
	
	public void assignRolesWithValues(String userIdentity, String projectId, Vector<String[]> values) throws WebCenterRemoteException
	{
		RoleAssignmentData roleAssignmentEventData = null;

		UserIdUtils.userIdCheck(userIdentity);
		if(null == projectId || 0 == projectId.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID Identity parameter"); }

		try{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {_setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}

		try {	
			// With no values given, the stored attribute values are used. Multiple values are
			// joined with " | " and split again below, giving one name/value pair per value.
			if (values == null) {
				values = new Vector<String[]>();
				ProjectDB _projectDB = new ProjectDB();
				Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute>();
				_projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), projectId, origAtts, null);
				for (ProjectAttribute att : origAtts) {
					Attribute attr = AttributeDB.getAttribute(att.getAttributeID());
					if (attr != null) {
						String[] multivalues = splitValues(att.getValueAsString(true, " | "));
						for (int i=0 ; i< multivalues.length ; i++)//multi value support
						{
							values.add(new String[] {attr.getName(),multivalues[i]});
						}
					}
				}
			} else {//multi value support - split values with "|"
			/* 	We support multi-values, but not in a ideal way. If more than one value is needed for an Attribute
				we allow the values to be separated by a pipe sign ("|") in the value string. In this method,
				we actually split up this string again into separate values to pass this information
				correctly to the RoleAssignment method */

				Vector<String[]> splitValues = new Vector<String[]>();
				for (String[] nameValues : values) {
					try
					{
						String key = nameValues[0];
						String value = nameValues[1];
						String[] multivalues = splitValues(value);
						for (int i=0 ; i< multivalues.length ; i++)
						{
							splitValues.add(new String[] {key, multivalues[i]});
						}
					}	
					catch (IndexOutOfBoundsException ex) {
						_logger.log(Level.SEVERE, "IndexOutOfBoundException in splitting multi-value attributes",ex);
					}
				}
				values = splitValues;	
			}
			roleAssignmentEventData = assignRolesByValues(_setupUtil.getWebCenterContext(), projectId, values);
		}
		catch (IllegalArgumentException ex) {throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);}
		catch (WebCenterRemoteException ex) {throw ex;}
		catch (SQLException ex) {throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);}
		catch (Exception ex) {throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);}
		finally {_setupUtil.releaseConnections();}

		// The search index is updated only after a successful assignment, in a fresh context
		// because the earlier connections are already released. An indexing failure is logged, not
		// thrown, so the assignment stands.
		if (roleAssignmentEventData != null) {
			try    {                    
				_setupUtil.setupWebCenterContext();                    
				indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectId, false, true);               
			} catch (Exception e) {              
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", e);               
			} finally {                    
				_setupUtil.releaseConnections();                
			}         
		}
	}
	
	/**
	 * The automatic name of a new project, its counter ("[ID:n]") still unresolved: the autoname
	 * prefix, counter and suffix of the project it is copied from (option 1) or of the site
	 * defaults (option 2, or option 1 of the site defaults for a project made from scratch), with
	 * the smart names of the manager, customer, salesperson, description, typed name ("editfield")
	 * and of the given attribute properties resolved. Without an autoname prefix the typed name is
	 * returned.
	 */
	public String resolveProjectSmartname(String userIdentity, AutonamingProperties autonaming, Properties attributeProperties)
			throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			ProfileDefault profileDefault = ProfileDefaultDB.getCachedProfileDefault();
			String prefix = null;
			String suffix = null;
			int counter = -1;
			if (IdGenerator.isIDFormat(autonaming.getSourceProjectId())) {
				Project source = new Project();
				new ProjectDB().load(ctx, autonaming.getSourceProjectId(), source);
				if (source.getAutoNameOption() == 1) {
					prefix = source.getAutoNamePrefixNormalized();
					counter = source.getAutoNameCounterLength();
					suffix = source.getAutoNameSuffixNormalized();
				} else if (source.getAutoNameOption() == 2 && StringUtils.checkForValue(profileDefault.getProjectAutoNamePrefixNormalized())) {
					prefix = profileDefault.getProjectAutoNamePrefixNormalized();
					counter = profileDefault.getProjectAutoNameCounterLength();
					suffix = profileDefault.getProjectAutoNameSuffixNormalized();
				}
			} else if (profileDefault.getProjectAutoNameOption() == 1) {
				prefix = profileDefault.getProjectAutoNamePrefixNormalized();
				counter = profileDefault.getProjectAutoNameCounterLength();
				suffix = profileDefault.getProjectAutoNameSuffixNormalized();
			}
			if (!StringUtils.checkForValue(prefix)) {
				return autonaming.getEditField();
			}
			String pattern = prefix + (counter > 0 ? "[ID:" + counter + "]" : "[ID]") + (suffix != null ? suffix : "");

			Properties props = new Properties();
			if (attributeProperties != null) {
				props.putAll(attributeProperties);
			}
			props.put("editfield", autonaming.getEditField() != null ? autonaming.getEditField() : "");
			if (autonaming.getDescription() != null) {
				props.put("project description", autonaming.getDescription());
			}
			AutonamingProperties.Manager manager = autonaming.getManager();
			if (manager != null && IdGenerator.isIDFormat(manager.getId())) {
				if (manager.isGroup()) {
					Group group = new Group();
					if (new GroupDB().load(ctx, manager.getId(), group)) {
						SmartNameUtils.addGroupInfo("project manager", group, props);
					}
				} else {
					User user = new User();
					if (_userDB.load(ctx, manager.getId(), user)) {
						SmartNameUtils.addUserInfo("project manager", user, props);
					}
				}
			}
			if (IdGenerator.isIDFormat(autonaming.getSalespersonId())) {
				User salesperson = new User();
				if (_userDB.load(ctx, autonaming.getSalespersonId(), salesperson)) {
					SmartNameUtils.addUserInfo("salesperson", salesperson, props);
				}
			}
			if (IdGenerator.isIDFormat(autonaming.getCustomerId())) {
				Company customer = new Company();
				if (new CompanyDB().load(ctx, autonaming.getCustomerId(), customer)) {
					SmartNameUtils.addCompanyInfo("customer", customer, props);
					Location location = new Location();
					if (IdGenerator.isIDFormat(autonaming.getLocationId()) && new LocationDB().load(ctx, autonaming.getLocationId(), location)) {
						SmartNameUtils.addLocationInfo("customer", location, props);
					}
				}
			}
			SmartNameResolver.processDatesInName(pattern, props, true);
			return SmartNameResolver.ResolveSmartName(pattern, props);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Assigns the roles mapped to one attribute value, as assignRolesWithValues does for several;
	 * a failure is logged.
	 */
	public void assignRoleWithValue(String userIdentity, String projectId, String attributeName, String attributeValue)
	{
		Vector<String[]> values = new Vector<String[]>();
		values.add(new String[] {attributeName, attributeValue});
		try {
			assignRolesWithValues(userIdentity, projectId, values);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "assignRoleWithValue", ex);
		}
	}

	/**
	 * Assigns the user (or group) to the requestor role ("_REQUESTOR") of the project, if the
	 * project has that role.
	 */
	public void addRequestorToRequestorRole(String userIdentity, String projectId, String requestorId, boolean isRequestorGroup)
			throws WebCenterRemoteException
	{
		for (Group role : _projectTM.getProjectRoles(userIdentity, projectId)) {
			if (REQUESTOR_ROLE_NAME.equalsIgnoreCase(role.getName())) {
				assignProjectRole(userIdentity, projectId, role.getObjectID(), requestorId, isRequestorGroup, null, false, true);
				return;
			}
		}
	}

	/**
	 * The first active status (in display order) of the project's status list or, when the
	 * project has none (or is not created yet), of all project statuses; null if there is none.
	 */
	public CustomProjectStatus findInitialActiveProjectStatus(AppContext ctx, String userIdentity, String projectId)
			throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		try {
			Hashtable<String, CustomProjectStatus> allStatuses = new Hashtable<String, CustomProjectStatus>(_projectStatusDB.getCustomProjectStatuses(ctx));
			Vector<CustomProjectStatus> statuses = IdGenerator.isIDFormat(projectId)
					? loadProjectStatusesListForProject(ctx, projectId, true, allStatuses).getLeft()
					: loadProjectStatusesListForProject(ctx, "", true, allStatuses).getLeft();
			for (CustomProjectStatus status : statuses) {
				if (status.isIsActive() && !status.isDeleted()) {
					return status;
				}
			}
			return null;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	/**
	 * Null when the given manager may be the project's manager: a user with Project Manager
	 * rights, or a group; otherwise INVALID_PROJECT_MANAGER.
	 */
	public ErrorTag canPMBeReassigned(AppContext ctx, String projectId, String managerId, boolean isGroupPM) throws SQLException
	{
		if (!isGroupPM && !_userDB.isProjectManager(ctx, managerId, null)) {
			return ProjectErrorTags.INVALID_PROJECT_MANAGER;
		}
		return null;
	}

	public void assignRolesWithAttributes(String userIdentity, String projectId) throws WebCenterRemoteException
	{
		assignRolesWithValues(userIdentity, projectId, null);
	}

    /**
     * replaces initial role assignments with given values. Values parameter is an array of string array, where a members has two string element e.g. "Multi reviewers","jane [admin]" The first element represents group or role name and second element represents user name whilst group name is given as optional
     */

    public RoleAssignmentData assignRolesByValues( AppContext ctx, String projectID, Vector<String[]> values ) throws SQLException, Exception
    {
        {
                RoleAssignmentData roleAssignmentEventData = new RoleAssignmentData();
                ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                Vector<ProjectGroupMemberView> projectRoleMembers = new Vector<ProjectGroupMemberView>();
                Vector<Group> rolesList = new Vector<Group>();
    
                projGroupMemberMgrDB.getProjectRoleMembers( ctx, projectID, projectRoleMembers, null );
                if( !VectorUtils.isEmptyOrNull( projectRoleMembers ) )
                {
                    rolesList = ProjectGroupMemberView.getGroupsFromList( projectRoleMembers );
                }
                // Without role members there is nothing to replace, so an empty result is returned
                // and no update is made.
                if( ( VectorUtils.isEmptyOrNull( rolesList ) ) )
                    return roleAssignmentEventData;
        
                HashMap<String, String> phGroupNameIDMap = new HashMap();
                Vector<String[]> possibleValueForReplacing = new Vector( rolesList.size() );
                String currValue, currSpecName;
                // iterate over passed values and find mapping spec names(e.g. role names) to roles
                for( String[] curValue : values )
                {
                    // Element 0 is the role name and is matched case-insensitively. The map key is
                    // upper-cased so the lookup at the second pass matches. A null role name
                    // matches nothing.
                    currValue = curValue[0]; 
                    for( Group aRole : rolesList ) // for every role
                    {
                        String curPhGroupName = aRole.getName();
                        if( curPhGroupName.equalsIgnoreCase( currValue ) ) 
                        {
                            // Duplicate entries for the same role are all kept and processed in
                            // input order.
                            possibleValueForReplacing.add( curValue ); 
                            phGroupNameIDMap.put( aRole.getName().toUpperCase(), aRole.getObjectID() );
                            break;
                        }
                    }
                }
                if( VectorUtils.isEmptyOrNull( possibleValueForReplacing ) )
                    return roleAssignmentEventData; // nothing or nothing valid to update.
                Vector<ProjectRoleAssignmentMap> projectRoleAssignmentMapList = new Vector();
                String roleName, roleID;
                for( String[] curValue : possibleValueForReplacing )
                {
                    currValue = curValue[1];
                    currSpecName = curValue[0];
                    if( StringUtils.checkForValue( currValue ) && StringUtils.checkForValue( currSpecName ) )
                    {
                        roleName = currSpecName.toUpperCase();
                        roleID = phGroupNameIDMap.get( roleName );
                        if( StringUtils.checkForValue( roleID ) )
                        {
                            Group groupToBeReplaced = new Group();
                            User userToBeReplaced = new User();
                            parseValue( ctx, currValue, new UserDB(), new GroupDB(), new UserInGroupDB(), groupToBeReplaced, userToBeReplaced );
                            if( groupToBeReplaced.isLoaded() || userToBeReplaced.isLoaded() )
                            {
                                addAssignmentFromTaskSpecToContainer( groupToBeReplaced.isLoaded() ? groupToBeReplaced.getObjectID() : null,
                                        userToBeReplaced.isLoaded() ? userToBeReplaced.getObjectID() : null, roleID, projectRoleAssignmentMapList );
                            }
                        }
                    }
                }
    
                // None of the values resolved to a group or user, so nothing is written.
                if( projectRoleAssignmentMapList.isEmpty() )
                    return roleAssignmentEventData;
                ProjectDB projDB = new ProjectDB();
                Project project = new Project();
                if ( projDB.load( ctx, projectID, project ))
                {
                    if (!ProjectMgrDB.isProjectActive(ctx, project, null))
                    {
                        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
                        String flagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS");
                        boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");
                        if (flag)
                        {
                            LogMgr.getLogger(ProjectMgrTMBean.class).logp(Level.FINE, (String) null, "assignRolesByValues", (String) null);
                            // This returns null, not an empty RoleAssignmentData, so callers must
                            // handle both. This happens only for an inactive project when the
                            // profile key is exactly "1". If the project cannot be loaded, the
                            // check is skipped and the update goes ahead.
                            return null;
                        }
                    }
                }
    
                // The update runs with a null operator.
                Operator operator = null;
                    roleAssignmentEventData = updateProjectRolesAssignment( ctx, operator, projectID, projectRoleAssignmentMapList );
                
                return roleAssignmentEventData;
            
        }

    }

    /**
     * Resolves a role assignment value to the group and/or user it names, loading them into group
     * and user: first the whole value as a group name; then "user [group]", whose group is found by
     * name and whose user (when the part before "[" is not blank) must be a member of it; for
     * "jane [admin]" the group is "admin" and the user is "jane". The first "[" and first "]" are
     * used, and "[admin]" alone names the group only. Without a usable bracket pair or group the
     * whole value is tried as a user, also in the "display name(userid)" form. A user part that
     * names no user, or a user outside the group, leaves both unloaded: the value names nothing.
     */
    public void parseValue( AppContext ctx, String value, UserDB userDB, GroupDB groupDB, UserInGroupDB userInGroupDB, Group group, User user )
            throws SQLException
    {
        if( groupDB.findGroupByName( ctx, value, group ) )
            return;
        int startBracketIndex = value.indexOf( "[" );
        int endBracketIndex = value.indexOf( "]" );
        if( ( startBracketIndex >= 0 ) && ( startBracketIndex < endBracketIndex )
                && groupDB.findGroupByName( ctx, value.substring( startBracketIndex + 1, endBracketIndex ), group ) )
        {
            String userStr = value.substring( 0, startBracketIndex ).trim();
            if( StringUtils.checkForValue( userStr ) && ( !matchUser( ctx, userDB, userStr, user )
                    || userInGroupDB.findUserInGroup( ctx, user.getObjectID(), group.getObjectID(), true ) == null ) )
            {
                group.setLoaded( false );
                user.setLoaded( false );
            }
            return;
        }
        matchUser( ctx, userDB, value, user );
    }

    /**
     * The values of a multi-value string: split only on a pipe with whitespace on both sides, so
     * "a | b" gives two values and "a|b" stays one.
     */
    public String[] splitValues( String value )
    {
        return value.split( "\\s\\|\\s" );
    }

    private static boolean matchUser( AppContext ctx, UserDB userDB, String userName, User user ) throws SQLException
    {
        boolean matched = false;
        // For "Jane Doe(jdoe)" the lookup uses "jdoe". The inner text is not trimmed. Without a
        // "(" before a ")", the whole string is the user name.
        int startBracketIndex = userName.indexOf( "(" );
        int endBracketIndex = userName.indexOf( ")" );
        if( ( startBracketIndex >= 0 ) && ( startBracketIndex < endBracketIndex ) )
        {
            String innerValueSubString = userName.substring( startBracketIndex + 1, endBracketIndex );
            if( userDB.findUserByUserName( ctx, innerValueSubString, user, true ) )
            {
                matched = true;
            }
        }
        else
        {
            if( userDB.findUserByUserName( ctx, userName, user, true ) )
            {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * Returns false and adds nothing when roleID is blank. Without a group ID the entry is a user
     * assignee, and a user ID given with a group makes it a group-member assignee.
     */
    private static boolean addAssignmentFromTaskSpecToContainer( String groupID, String userID, String roleID, Vector<ProjectRoleAssignmentMap> container )
    {
        boolean result = false;
        if( StringUtils.checkForValue( roleID ) )
        {
            ProjectRoleAssignmentMap map = null;
            // Values for the same role share one map only when they arrive one after another. The
            // same role appearing again after another role gets a second map, so grouping follows
            // the input order.
            if( ( container.size() > 0 ) && ( roleID.equals( container.lastElement().getRoleGroupID() ) ) )
            {
                map = container.lastElement();
            }
            else
            {
                map = new ProjectRoleAssignmentMap( roleID );
            }
            if( StringUtils.checkForValue( groupID ) )
            {
                if( StringUtils.checkForValue( userID ) )
                {
                    map.addGroupAssignee( groupID, userID );
                }
                else
                {
                    map.addGroupAssignee( groupID, null );
                }
            }
            else
            {
                map.addUserAssignee( userID );
            }
            // Only a freshly created map is appended. A map reused from lastElement is already in
            // the container.
            if( ( container.size() == 0 ) || !roleID.equals( container.lastElement().getRoleGroupID() ) )
            {
                container.add( map );
            }
            result = true;
        }
        return result;
    }
    public Hashtable<String, Vector<ProjectHistoryView>> loadProjectsStatusHistory( String userIdentity, Vector<String> projectIDList ) throws WebCenterRemoteException
    {
        {
            UserIdUtils.userIdCheck( userIdentity );
            if( VectorUtils.isEmptyOrNull( projectIDList ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Project ID list parameter" );
            }
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch( Exception ex )
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            Hashtable<String, Vector<ProjectHistoryView>> projectsList = new Hashtable();
            try
            {
                for( String projectID : projectIDList )
                {
                    Vector<ProjectHistoryView> list = new Vector();
                    ProjectHistoryMgrDB projectHistoryMgrDB = new ProjectHistoryMgrDB();
                    if( projectHistoryMgrDB.loadProjectStatusHistoryView( _setupUtil.getWebCenterContext(), projectID, list, false ) )
                    {
                        projectsList.put( projectID, list );
                    }
                    else
                    {
                        _logger.log( Level.WARNING, "ProjectMgrTMBean:loadProjectsStatusHistory", "Can not load project status history for project id: " + projectID );
                    }
                }

            }
            catch( IllegalArgumentException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
            }
            catch( SQLException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
            }
            catch( Exception ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }

            return projectsList;
        }

    }
    
    /**
     * Creates the 'Created' entry to the project history log
     * 
     * @param userIdentity
     *            a String
     * @param project
     *            a Project
     * @throws WebCenterRemoteException
     */
    
    public void writeCreatedStatusProjectHistory( String userIdentity, Project project ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if( project == null )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project parameter" );
            }
    
            try
            {
                _setupUtil.setupWebCenterContext();
            }
            catch( Exception ex )
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
    
            try
            {
            	Vector<ProjectHistoryView> list = new Vector();
                ProjectHistoryMgrDB projectHistoryMgrDB = new ProjectHistoryMgrDB();
                // The initial-status event is submitted only when the history view does not load,
                // which is taken to mean no history exists yet. The event is posted, not written
                // here directly.
                if( !projectHistoryMgrDB.loadProjectStatusHistoryView( _setupUtil.getWebCenterContext(), project.getObjectID(), list, false ) )
                {
            		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                	// If authentication gives no access-control object, the event is attributed to
                	// this fixed operator ID.
                	Operator operator = new Operator("00001_0000000001");
                	if (aco != null) {
	                	operator = new Operator(aco);
                	}
                	eventBusBean.submitEvent(new ProjectInitialStatusEvent(_setupUtil.getWebCenterContext(), operator, project.getObjectID(), project));
                }
            }
            catch( SQLException ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
            }
            catch( Exception ex )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }
    
    }

    public Vector<Pair<String, String>> loadProjectNameIDList( String userIdentity, String projectNameFilter, int maxCount ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if (!StringUtils.checkForValue(projectNameFilter ))
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectNameFilter parameter" );                
            }

            try
            {
                _setupUtil.setupWebCenterContext();
                // The administrator check runs after context setup, so its failure is also
                // released in finally. Any failure surfaces as UNKNOWN_EXCEPTION.
                EjbSetup.validateAdministrator(userIdentity);
                ProjectMgrDB projMgrDB = new ProjectMgrDB();
                return projMgrDB.loadProjectNameIDList(_setupUtil.getWebCenterContext(), projectNameFilter, maxCount);
                
            }
            catch( Exception e )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }

    }
    
    public Vector<Pair<String, String>> loadtemplateNameIDList( String userIdentity, String templateNameFilter, int maxCount ) throws WebCenterRemoteException
    {
        {
            if( !StringUtils.checkForValue( userIdentity ) )
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
            }
            if (!StringUtils.checkForValue(templateNameFilter ))
            {
                throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateNameFilter parameter" );                
            }

            try
            {
                _setupUtil.setupWebCenterContext();
                // Only project managers may list templates. Each page is then narrowed to the
                // templates this user can see.
                _setupUtil.validateProjectMgr( userIdentity );
                TemplateMgrDB tplMgrDB = new TemplateMgrDB();
                Vector<Template> templateList = new Vector<Template>();
                Vector<Criteria> filterList = new Vector<Criteria>();
                Criteria nameFilter = new Criteria();
                nameFilter.setCategory( 10 );
                nameFilter.setField( 2 );
                nameFilter.setFromValue( templateNameFilter );
                filterList.add( nameFilter );
                Vector<Template> finalList = new Vector<Template>();
                int page = 1;
                do
                {
                tplMgrDB.loadList( _setupUtil.getWebCenterContext(), templateList, filterList, page, maxCount );
                finalList.addAll( _setupUtil.validateProjectListVisibility( userIdentity, templateList ) );
                page++;
                }while(templateList.size() >= maxCount && finalList.size() < maxCount);
                Vector<Pair<String, String>> result = new Vector<Pair<String, String>>();
                for(Template templ : finalList)
                {
                    result.add( new Pair<String, String>( templ.getObjectID(), templ.getName() ) );
                }
                return result;
            }
           
            catch( Exception e )
            {
                // Every failure here, SQL or not, is reported with the SQL tag.
                throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e );
            }
            finally
            {
                _setupUtil.releaseConnections();
            }
        }

    }
    
        public void reassignPMToAdmin(String userIdentity, String originalPMID) throws WebCenterRemoteException {
        if(!IdGenerator.isIDFormat(originalPMID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            ProjectDB projectDB = new ProjectDB();
            int nrProjects = 0;
            do {
                Pair<Integer, Vector<Project>> info = projectMgrDB.loadProjectsByManager(_setupUtil.getWebCenterContext(), originalPMID, false, 30);
                nrProjects = 0;
                if (info != null) {
                    nrProjects = info.getLeft();
                    Vector<Project> list = info.getRight();
                    if (list != null) {
                        for (Project project : list) {
                            // Projects of the given manager are handed to this fixed manager ID.
                            project.setManagerID("00001_0000000001");
                            projectDB.update(_setupUtil.getWebCenterContext(), project);
                        }
                    }
                }
            } while (nrProjects > 0);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Returns a list of ( projectID, DocLibraryProject with folders ) pairs for the passed project ID list.
     * It returns only doc library projects which are associated to the passed projects and also it validates the access to them.
     */
        public Vector<Pair<String, Project>> getDocLibraryProjectsWithFolders(String userIdentity, Vector<String> projectIDList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        } else if (VectorUtils.isEmptyOrNull(projectIDList)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid project id list parameter");
        }
        Vector<Project> projects = new Vector();
        // Each project is read through _projectTM with the caller's identity. Unreadable projects
        // and those without a document library are silently dropped.
        for (String projectID : projectIDList) {
            try {
                Project project = this._projectTM.findById(userIdentity, projectID);
                if (project != null && StringUtils.checkForValue(project.getDocTemplateLibraryID())) {
                    projects.add(project);
                }
            } catch (WebCenterRemoteException ex) {
                // projects that cannot be read are skipped
            }
        }

        // This returns null, not an empty vector, when no project has a document library.
        if (VectorUtils.isEmptyOrNull(projects)) {
            return null;
        }
        Vector<Pair<String, Project>> docLibProjects = new Vector();
        Vector<String> docLibIds = new Vector();

        try {
            this._setupUtil.setupWebCenterContext();
            TemplateDB templateDB = new TemplateDB();
            for (Project project : projects) {
                String docLibID = project.getDocTemplateLibraryID();
                // && binds tighter than ||, so a library is skipped when its ID was already
                // handled, or when it is neither a project template nor passes the project check
                // with level 1. Only the first project pointing at a shared library gets a pair.
                if (docLibIds.contains(docLibID) || !templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), docLibID) && !this._setupUtil.isValidProject(userIdentity, docLibID, (short) 1)) {
                    continue;
                }

                Project docLibProject = new Project();
                if (!this._projectDB.load(this._setupUtil.getWebCenterContext(), docLibID, docLibProject)) {
                    continue;
                }
                Vector<Folder> list = new Vector();
                this._projectDB.loadFolders(this._setupUtil.getWebCenterContext(), docLibID, list, new Vector());
                // A template library keeps all its folders. For other libraries only folders
                // passing the folder check with level 6 are kept.
                if (docLibProject.isTemplate()) {
                    docLibProject.setFolderList(list);
                } else {
                    Vector<Folder> finalList = new Vector();
                    for (Folder folder : list) {
                        if (this._setupUtil.isValidFolder(userIdentity, docLibID, folder.getObjectID(), (short) 6)) {
                            finalList.add(folder);
                        }
                    }

                    // If no folder passes, the library is still returned without a folder list,
                    // but only if the project-level check with level 6 passes.
                    if (VectorUtils.isEmptyOrNull(finalList)) {
                        if (!this._setupUtil.isValidProject(userIdentity, docLibID, (short) 6)) {
                            continue;
                        }
                    } else {
                        docLibProject.setFolderList(finalList);
                    }
                }

                docLibProjects.add(new Pair(project.getObjectID(), docLibProject));
                // The library's ID is recorded so later projects sharing it are skipped.
                docLibIds.add(docLibProject.getObjectID());
            }
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:getDocLibraryProjectsWithFolders", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            this._setupUtil.releaseConnections();
        }
        return docLibProjects;
    }

	/**
	 * Hands the ongoing approval cycles and owned tasks of the listed members over to their
	 * replacements, then refreshes the search index. Returns the document version IDs collected
	 * while updating approvals. If both member lists are null or empty, it returns an empty set
	 * before authenticating or touching the database.
	 */
	private HashSet<String> replaceRoleDependenciesInProject(String userIdentity, String projectID, Vector<ProjectUserMemberView> userMemberList,
			Vector<ProjectGroupMemberView> groupMemberList, HashMap<String, String> replacementMap, HashMap<String, HashMap<String, String>> roleMemberReplacementMap)
			throws WebCenterRemoteException {
		HashSet<String> ongoingApprovalDocVerIds = new HashSet<String>();
		// check the input parameters
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (VectorUtils.isEmptyOrNull(userMemberList) && VectorUtils.isEmptyOrNull(groupMemberList)) {
			return ongoingApprovalDocVerIds;
		}
		// get source user id
		String sourceUserID = "SYSTEM_000000001";
		// If authentication yields no access control object, the fixed system user ID is used as
		// the source user.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			sourceUserID = aco.getUserId();
		}

		Project project = new Project();
		try {
			// Initialize the separated context
			_setupUtil.setupWebCenterContext();
			// get source project; if the load fails, the permission checks still run with the
			// unloaded project.
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
			// check uninvite permissions
			checkUninvitePermissions(userIdentity, sourceUserID, projectID, project, groupMemberList, userMemberList);
			if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
				throw new SecurityException(
						"Project (project id > " + projectID + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
			}

		} catch (WebCenterRemoteException ex) {
			// The first context must be released before leaving, because the sub-transaction block
			// below never starts on these paths.
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SecurityException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return replaceRoleDependenciesInProjectLocal(projectID, userMemberList, groupMemberList, replacementMap, roleMemberReplacementMap, project,
				userIdentity);
	}

	/**
	 * Local form of replaceRoleDependenciesInProject, for server-side callers without a session:
	 * the same hand-over in the given project, with no uninvite permission check. userIdentity is
	 * the caller's session, or null for system work, whose events then go out as the system
	 * operator.
	 */
	public HashSet<String> replaceRoleDependenciesInProjectLocal(String projectID, Vector<ProjectUserMemberView> userMemberList,
			Vector<ProjectGroupMemberView> groupMemberList, HashMap<String, String> replacementMap,
			HashMap<String, HashMap<String, String>> roleMemberReplacementMap, Project project, String userIdentity)
			throws WebCenterRemoteException {
		HashSet<String> ongoingApprovalDocVerIds = new HashSet<String>();
		boolean isTemplateContext = project != null && project.isLoaded() && project.isTemplate();
		// Only the catch blocks set this flag, so the finally block rolls back on failure and
		// merely closes after a successful commit.
		boolean doRollback = false;
		SubTransaction subTransaction = null;
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();

			try {
				// If this fails, subTransaction stays null and the finally block skips rollback
				// and close but still releases connections.
				subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
			} catch (SQLException sqlEx) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:replaceRoleDependenciesInProject", sqlEx);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqlEx);
			}

			// Work out the members to be removed, then hand their ongoing
			// approval cycles and their owned tasks over to the replacements.

			GroupDB groupDB = new GroupDB();
			ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();
			ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
			Vector<ProjectWcTaskView> projTaskViewList = new Vector<ProjectWcTaskView>();
			taskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskViewList, null);

			// 1. get all the list used in each step of further processing

			Vector<String> pmUserIDList = _projectMgrDB.getPMUserIDs(ctx, project);

			boolean wasMemberUninvited = false;
			Vector<String> removedGroupIDs = new Vector<String>();
			Vector<String> removedProjGroupMemberIDs = new Vector<String>();

			Vector<String> removedUserIDs = new Vector<String>();
			Vector<String> removedProjUserMemberIDs = new Vector<String>();

			wasMemberUninvited = getRemovedMembersFromInput(projectID, null, null, userMemberList, groupMemberList, ctx, wasMemberUninvited, removedGroupIDs, removedProjGroupMemberIDs,
					removedUserIDs, removedProjUserMemberIDs, false);

			Vector<String> groupUsersToBeUninvited = new Vector<String>();

			getUninvitedGroupMembers(projectID, isTemplateContext, ctx, groupDB, groupMemberMgrDB, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, replacementMap);

			// 2. Get all the following list prior to "uninvitation"
			Vector<String> groupIDsForRemoval = new Vector<String>();
			Vector<String> groupMemberUserIDsForRemoval = new Vector<String>();
			Vector<String> userIDsForRemoval = new Vector<String>();
			getMembersForRemoval(project, isTemplateContext, pmUserIDList, removedGroupIDs, removedUserIDs, groupUsersToBeUninvited, groupIDsForRemoval, groupMemberUserIDsForRemoval,
					userIDsForRemoval);

			Map<String, Set<String>> groupMembersRoleList = new HashMap<String, Set<String>>();
			Map<String, Map<String, Set<String>>> userMembersGroupRoleList = new HashMap<String, Map<String, Set<String>>>();

			getMembersForApprovalRemoval(ctx, groupDB, groupMemberList, userMemberList, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, groupMembersRoleList,
					userMembersGroupRoleList);

			Vector<String> remainingProjGroupIDs = new Vector<String>();
			Vector<String> remainingProjUserIDs = new Vector<String>();

			// The remaining groups and users are exactly the keys collected by
			// getMembersForApprovalRemoval, which excludes members being removed.
			remainingProjGroupIDs.addAll(groupMembersRoleList.keySet());
			remainingProjUserIDs.addAll(userMembersGroupRoleList.keySet());

			// Approvals are handled before task ownership. Both run on the same sub-transaction,
			// so either both persist at the commit below or neither does.
			handleProjectOngoingApprovalCyclesMembership(ctx, userIdentity, project, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, remainingProjGroupIDs,
					remainingProjUserIDs, replacementMap, roleMemberReplacementMap, ongoingApprovalDocVerIds);

			// 3. update groups ownership - Tasks
			updateWcTasksOwnership(ctx, userIdentity, groupIDsForRemoval, userIDsForRemoval, groupMemberUserIDsForRemoval, projTaskViewList, replacementMap);

			subTransaction.commit();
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
			// roll back on failure and close the sub-transaction
			try {
				if (subTransaction != null) {
					if (doRollback) {
						subTransaction.rollback();
					}

					subTransaction.close();
				}
			} catch (SQLException ex2) {
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteMembersFromProject", ex2);
			}
			// release connections
			_setupUtil.releaseConnections();
		}
		// The index is refreshed in a fresh context only after the commit and release, so it reads
		// the committed data. A failure here is only logged, and the collected IDs are still
		// returned.
		try {
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, true, true);

			indexModifier.modifyTaskByProjId(_setupUtil.getWebCenterContext(), projectID);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:uninviteUsersToProject", ex);
			return ongoingApprovalDocVerIds;
		} finally {
			_setupUtil.releaseConnections();
		}
		return ongoingApprovalDocVerIds;
	}

	/**
	 * Appends to the three output lists; it never clears them. Project manager IDs are filtered
	 * out so a PM is never uninvited as a side effect.
	 */
	private void getMembersForRemoval(Project project, boolean isTemplateContext, Vector<String> pmUserIDList, Vector<String> removedGroupIDs, Vector<String> removedUserIDs,
			Vector<String> groupUsersToBeUninvited, Vector<String> groupIDsForRemoval, Vector<String> groupMemberUserIDsForRemoval, Vector<String> userIDsForRemoval) {
		if (removedGroupIDs != null) {
			groupIDsForRemoval.addAll(removedGroupIDs);
		}
		// remove the groupID from the list if it is the manager id of the project (group as project PM)
		// if it is template=NOT project - skip this
		if (project.isGroupPM() && !isTemplateContext) {
			// Iterating backwards keeps remove(i) from shifting unvisited elements. Only the first
			// match is removed because of the break.
			for (int i = groupIDsForRemoval.size() - 1; i > -1; i--) {
				String curGroupID = groupIDsForRemoval.get(i);
				if (project.getManagerID().equals(curGroupID)) {
					groupIDsForRemoval.remove(i);
					break;
				}
			}

		}

		// add to the group member's uninvite list
		if (groupUsersToBeUninvited != null) {
			groupMemberUserIDsForRemoval.addAll(groupUsersToBeUninvited);
		}
		// remove the user id from the list if it is the pm's id of the project (user as project pm)
		// if it is template=NOT project - skip this
		for (int i = groupMemberUserIDsForRemoval.size() - 1; i > -1; i--) {
			String curGroupMemberUserID = groupMemberUserIDsForRemoval.get(i);
			if (pmUserIDList.contains(curGroupMemberUserID) && !isTemplateContext) {
				groupMemberUserIDsForRemoval.remove(i);
			}
		}
		// add to the uninvite user list
		if (removedUserIDs != null) {
			userIDsForRemoval.addAll(removedUserIDs);
		}
		// Unlike the group-member loop above, this filter has no template check, so direct users
		// who are PMs are always kept.
		for (int i = userIDsForRemoval.size() - 1; i > -1; i--) {
			String curUserID = userIDsForRemoval.get(i);
			if (pmUserIDList.contains(curUserID)) {
				userIDsForRemoval.remove(i);
			}
		}
	}

	/**
	 * Fills groupMembersRoleList (group ID to role IDs) and userMembersGroupRoleList (user ID to
	 * group ID to role IDs) for members that stay. Only role IDs in ID format count as roles.
	 */
	private void getMembersForApprovalRemoval(AppContext ctx, GroupDB groupDB, Vector<ProjectGroupMemberView> groupMemberList, Vector<ProjectUserMemberView> userMemberList,
			Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited, Map<String, Set<String>> groupMembersRoleList,
			Map<String, Map<String, Set<String>>> userMembersGroupRoleList) throws SQLException {
		// process user users over role: userMember
		if (!VectorUtils.isEmptyOrNull(userMemberList)) {
			for (ProjectUserMemberView userMember : userMemberList) {
				if (IdGenerator.isIDFormat(userMember.getProjectUserMember().getRoleID())) {
					String userID = userMember.getProjectUserMember().getUserMemberID();
					if (!removedUserIDs.contains(userID)) {
						Map<String, Set<String>> userGroupList = userMembersGroupRoleList.get(userID);
						if (userGroupList == null) {
							userGroupList = new HashMap<String, Set<String>>();
							userMembersGroupRoleList.put(userID, userGroupList);
						}
						// A direct user membership is stored under the null group key. This relies
						// on HashMap accepting null keys; a Hashtable would throw.
						Set<String> roleList = userGroupList.get(null);
						if (roleList == null) {
							roleList = new HashSet<String>();

							userGroupList.put(null, roleList);
						}
						roleList.add(userMember.getProjectUserMember().getRoleID());
					}

				}
			}
		}
		// process group users over role: groupMember and user-in-group
		if (!VectorUtils.isEmptyOrNull(groupMemberList)) {

			for (ProjectGroupMemberView groupMember : groupMemberList) {

				String groupID = groupMember.getProjectGroupMember().getGroupMemberID();
				String roleID = groupMember.getProjectGroupMember().getRoleID();
				if (IdGenerator.isIDFormat(roleID) && !removedGroupIDs.contains(groupID)) {
					Set<String> roleList = groupMembersRoleList.get(groupID);
					if (roleList == null) {
						roleList = new HashSet<String>();
						groupMembersRoleList.put(groupID, roleList);
					}
					roleList.add(roleID);
				}

				// load the users of the group-member and iterate them
				Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
				groupDB.loadUserList(ctx, groupID, userInGroupList, null, true);
				// A group's users are processed when the group has a real role or is being
				// removed. Otherwise the loaded list is ignored.
				if (IdGenerator.isIDFormat(roleID) || removedGroupIDs.contains(groupID)) {
					// process each user-in-group
					for (UserInGroup userInGroup : userInGroupList) {
						String userID = userInGroup.getUserID();
						// Users already leaving, directly or through a group, are not counted as
						// remaining.
						if (!removedUserIDs.contains(userID) && !groupUsersToBeUninvited.contains(userID)) {
							Map<String, Set<String>> userGroupList = userMembersGroupRoleList.get(userID);
							if (userGroupList == null) {
								userGroupList = new HashMap<String, Set<String>>();
								userMembersGroupRoleList.put(userID, userGroupList);
							}
							Set<String> roleList = userGroupList.get(groupID);
							if (roleList == null) {
								roleList = new HashSet<String>();

								userGroupList.put(groupID, roleList);
							}
							// Without a real role, the group ID itself stands in as the role. For
							// example, group G1 with a non-ID role records { G1 -> [G1] } for each
							// of its users.
							roleList.add(IdGenerator.isIDFormat(roleID) ? roleID : groupID);
						}
					}
				}

			}
		}

	}

	// move owner ship
	private void updateWcTasksOwnership(AppContext ctx, String userIdentity, Vector<String> removedGroupIDs, Vector<String> removedUserIDs, Vector<String> groupUsersToBeUninvited,
			Vector<ProjectWcTaskView> projTaskViewList, HashMap<String, String> replacementMap) throws Exception {
		// Without the task management license, ownership is silently left unchanged.
		if (!TaskManagementLicense.hasTaskManagementLicense()) {
			return;// Task management license must be defined
		}
		if (VectorUtils.isEmptyOrNull(projTaskViewList)) {
			return; // no need to process anything
		}
		ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
		ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();

		// get the operator to be used in event handling; without a session (local callers) it is
		// the system operator
		Operator operator = new Operator("SYSTEM_000000001");
		AccessControlObject aco = userIdentity == null ? null : AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			operator = new Operator(aco);
		}
		/* hand the tasks owned by the removed groups, group members and users
		 * over to the selected replacements */

		if (removedGroupIDs != null) {
			handleMembersTaskOwnership(ctx, operator, removedGroupIDs, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, true);
		}

		if (groupUsersToBeUninvited != null) {
			handleMembersTaskOwnership(ctx, operator, groupUsersToBeUninvited, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, false);
		}

		// No null check is needed here because handleMembersTaskOwnership checks removedMemberIDs
		// itself.
		handleMembersTaskOwnership(ctx, operator, removedUserIDs, projTaskViewList, replacementMap, projectWcTaskMgrDB, projectWcTaskDB, false);

	}

	private void handleMembersTaskOwnership(AppContext ctx, Operator operator, Vector<String> removedMemberIDs, Vector<ProjectWcTaskView> projTaskViewList,
			HashMap<String, String> replacementMap, ProjectWcTaskMgrDB projectWcTaskMgrDB, ProjectWcTaskDB projectWcTaskDB, boolean isGroupList) throws SQLException, Exception {
		if (removedMemberIDs != null) {
			// Replacement keys are the member ID prefixed by its kind. A group abc is looked up as
			// "Gabc" and a user abc as "Uabc". replacementMap must not be null once there are
			// members to process.
			String prefix = isGroupList ? "G" : "U";// group or user
			for (String memberID : removedMemberIDs) {
				// only members with a replacement get their tasks reassigned
				if (StringUtils.checkForValue(replacementMap.get(prefix + memberID))) {

					// Members without a replacement keep their tasks.
					Vector<ProjectWcTaskView> ownedTasks = ProjectWcTaskView.findTaskViewInListByOwnerID(memberID, isGroupList, projTaskViewList, false);

					if (!VectorUtils.isEmptyOrNull(ownedTasks)) {
						Pair<String, Boolean> replacement = getReplacementMemberInfo(replacementMap.get(prefix + memberID));
						reassignWcTasksToNewOwner(ctx, operator, projectWcTaskMgrDB, projectWcTaskDB, ownedTasks, memberID, replacement.getLeft(), replacement.getRight(), false);
					}
				}
			}
		}
	}

	private void handleProjectOngoingApprovalCyclesMembership(AppContext ctx, String userIdentity, Project project, Vector<String> removedGroupIDs, Vector<String> removedUserIDs,
			Vector<String> groupUsersToBeUninvited, Vector<String> remainingProjGroupIDs, Vector<String> remainingProjUserIDs, HashMap<String, String> replacementMap,
			HashMap<String, HashMap<String, String>> roleMemberReplacementMap, HashSet<String> docVerIdSet) throws SQLException, Exception {
		ComplexApprovalMasterDB comApproverMasterDB = new ComplexApprovalMasterDB();
		Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap = new Hashtable<String, Vector<String>>();
		String projectID = project.getObjectID();
		// The removed groups, group users and direct users are processed first with
		// replacementMap. The remaining groups and users follow with a null replacementMap. Every
		// pass receives removedGroupIDs and adds to the same recipient map.
		handleMembersApproval(ctx, projectID, removedGroupIDs, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, true, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, groupUsersToBeUninvited, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, removedUserIDs, replacementMap, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, remainingProjGroupIDs, null, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, true, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		handleMembersApproval(ctx, projectID, remainingProjUserIDs, null, roleMemberReplacementMap, docVerIdSet, comApproverMasterDB, false, removedGroupIDs,
				docVersionIdToRecipientUserIDsMap);

		// send "Explicit Notification" messages to the replacement recipients after the approval has been updated.
		if (!docVersionIdToRecipientUserIDsMap.isEmpty()) {
			// get the operator to be used in event handling; without a session (local callers)
			// it is the system operator
			Operator operator = new Operator("SYSTEM_000000001");
			AccessControlObject aco = userIdentity == null ? null : AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco != null) {
				operator = new Operator(aco);
			}
			Set<String> documentVersionIDsSet = docVersionIdToRecipientUserIDsMap.keySet();
			for (String curDocVersionID : documentVersionIDsSet) {
				Vector<String> recipientUserIDs = docVersionIdToRecipientUserIDsMap.get(curDocVersionID);
				if (!VectorUtils.isEmptyOrNull(recipientUserIDs)) {
					// send the explicit notification to the replacement
					this.eventHandlerBean.explicitNotifyNewReplacementApproverOfOngoingCycle(ctx, userIdentity, operator, project, curDocVersionID, recipientUserIDs);
				}
			}
		}

	}

    private void handleMembersApproval(AppContext ctx, String projectID, Vector<String> removedMemberIDs, HashMap<String, String> replacementMap,
            HashMap<String, HashMap<String, String>> roleMemberReplacementMap, HashSet<String> docVerIdSet,
            ComplexApprovalMasterDB comApproverMasterDB, boolean isGroupList, Vector<String> removedGroupIDs,
            Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap) throws Exception, SQLException {
        // A null removedMemberIDs list is a no-op. Members without an entry in either map are
        // skipped, so only replaced members have their approval rules rewritten.
        if (removedMemberIDs != null) {
            // The prefix must match the "U"/"G" keys that replaceRoleAssignments writes through
            // addMemberToMaps, or no replacement is found for the member.
            String prefix = isGroupList ? "G" : "U";
            Vector<String> tempDocVersionIDs = new Vector<String>();
            for (String memberId : removedMemberIDs) {
                String userID = isGroupList ? null : memberId;
                String groupID = isGroupList ? memberId : null;
                if (replacementMap != null && replacementMap.containsKey(prefix + memberId)) {
                    Pair<String, Boolean> replacement = getReplacementMemberInfo(replacementMap.get(prefix + memberId));
                    String newUserID = replacement.getRight() ? null : replacement.getLeft();
                    String newGroupID = replacement.getRight() ? replacement.getLeft() : null;
                    // The master approver, the project approval rule and the document approval
                    // rules are all moved to the replacement. newUserID and newGroupID are
                    // exclusive: exactly one is non-null.
                    comApproverMasterDB.reAssignAppMaster(ctx, userID, groupID, projectID, newUserID, newGroupID);
                    ComplexApprovalRuleDB.replaceApproverInApprovalRule(ctx, projectID, newUserID, newGroupID, memberId, isGroupList);
                    tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID, newUserID, newGroupID,
                            memberId, isGroupList, null, null, false, docVerIdSet);
                    // Groups get a second pass that also passes memberId in the roleId position of
                    // the document-rule call.
                    if (isGroupList) {
                        tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID, newUserID, newGroupID,
                                memberId, isGroupList, memberId, null, false, docVerIdSet);
                    }
                    addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                }
                if (roleMemberReplacementMap != null && roleMemberReplacementMap.containsKey(prefix + memberId)) {
                    HashMap<String, String> replacementList = roleMemberReplacementMap.get(prefix + memberId);
                    for (Map.Entry<String, String> member : replacementList.entrySet()) {
                        Pair<String, Boolean> replacement = getReplacementMemberInfo(member.getValue());
                        String keyString = member.getKey();
                        // Keys here are either "R"+roleID or "R"+roleID+"G"+groupID (see
                        // addMemberToMaps calls for nested group users). Both IDs are cut as
                        // exactly 16 characters after their marker, so a key with shorter IDs
                        // makes substring throw StringIndexOutOfBoundsException.
                        int roleIndex = keyString.indexOf("R") + 1;
                        int groupIndex = keyString.indexOf("G") + 1;
                        String roleId = roleIndex > 0 ? keyString.substring(roleIndex, roleIndex + 16) : null;
                        String groupId = groupIndex > 0 ? keyString.substring(groupIndex, groupIndex + 16) : null;
                        tempDocVersionIDs = ComplexApprovalRuleDB
                                .replaceApproverInDocumentApprovalRule(ctx, projectID, replacement.getRight() ? null : replacement.getLeft(),
                                        replacement.getRight() ? replacement.getLeft() : null, memberId, isGroupList, roleId, groupId, true,
                                        docVerIdSet);
                        // The doc versions touched by this role-level replacement collect the
                        // replacement's users as recipients.
                        addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                        // in case the User approves a document as role/group member, the key in replacementList is a compound of R + roleID + G +
                        // groupID
                        if (groupId != null && removedGroupIDs.contains(groupId)) {
                            tempDocVersionIDs = ComplexApprovalRuleDB.replaceApproverInDocumentApprovalRule(ctx, projectID,
                                    replacement.getRight() ? null : replacement.getLeft(), replacement.getRight() ? replacement.getLeft() : null,
                                    memberId, isGroupList, groupId, groupId, false, docVerIdSet);
                            addRecipientsToMap(ctx, tempDocVersionIDs, replacement, docVersionIdToRecipientUserIDsMap);
                        }
                    }
                }
            }
        }
    }

    private void addRecipientsToMap(AppContext ctx, Vector<String> tempDocVersionIDs, Pair<String, Boolean> replacement,
            Hashtable<String, Vector<String>> docVersionIdToRecipientUserIDsMap) throws SQLException {
        // An empty or null list of doc versions adds nothing to the recipient map.
        if (!VectorUtils.isEmptyOrNull(tempDocVersionIDs)) {
            Vector<String> userIDs = new Vector<String>();
            boolean replacingByGroup = replacement.getRight();
            if (replacingByGroup) { // replacing approver by group
                Vector<UserInGroup> uigList = new Vector<UserInGroup>();
                // If the group's users cannot be loaded, the group replacement contributes an
                // empty recipient list.
                if (new GroupDB().loadUserList(ctx, replacement.getLeft(), uigList, null, false)) {
                    userIDs = UserInGroup.getUserIDsFromVector(uigList);
                }
            } else { // replacing approver by user
                userIDs.add(replacement.getLeft());
            }
            for (String curDocVersionID : tempDocVersionIDs) {
                Vector<String> userIDsForCurDocVersion = docVersionIdToRecipientUserIDsMap.get(curDocVersionID);
                if (userIDsForCurDocVersion == null) {
                    docVersionIdToRecipientUserIDsMap.put(curDocVersionID, userIDs);
                } else {
                    userIDsForCurDocVersion = VectorUtils.mergeStringListsNoDuplicates(userIDsForCurDocVersion, userIDs);
                }
            }
        }
    }

    private Pair<String, Boolean> getReplacementMemberInfo(String replacementString) {
        String newOwnerId = null;
        boolean isGroup = false;
        // "U"+id means a user. "G"+id means a group, unless it contains "_UA", in which case the
        // part after "_UA" is taken as a user. For example, "Gabc_UAxyz" gives ("xyz", false) and
        // "Gabc" gives ("abc", true). Any other prefix gives (null, false), and a null string
        // throws.
        if (replacementString.startsWith("U")) {
            newOwnerId = replacementString.substring(1);
        } else if (replacementString.startsWith("G")) {
            newOwnerId = replacementString.substring(1);
            String[] splitValue = newOwnerId.split("_UA");
            if (splitValue.length > 1) {
                newOwnerId = splitValue[1];
            } else {
                isGroup = true;
            }
        }
        return new Pair<String, Boolean>(newOwnerId, isGroup);
    }

    private void checkUninvitePermissions(String userIdentity, String sourceUserID, String projectID, Project project,
            List<ProjectGroupMemberView> groupMemberList, List<ProjectUserMemberView> userMemberList) throws SQLException, Exception {
        try {
            // The full project-manager check comes first. Only if it fails does the role-by-role
            // check below run, and it allows the call only when every affected member's role is
            // one this user can manage.
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException e) {
            // So the normal projectMgr validation fails, but it can still be okay.
            // Run a more lenient validation ...

            Vector<String> manageableRoleIDs = CollectionUtils.extractIDs(_projectTM.loadManageableRolesByUser(userIdentity, sourceUserID,
                    projectID));
            for (ProjectGroupMemberView groupMember : groupMemberList) {
                Group roleInProject = groupMember.getRoleGroup();
                // A member with no role group can never pass the lenient check.
                if (roleInProject == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "This user doesn't have the rights to remove this group from this project.");
                }
                if (!manageableRoleIDs.contains(roleInProject.getObjectID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
            for (ProjectUserMemberView userMember : userMemberList) {
                Group roleInProject = userMember.getRoleGroup();
                if (roleInProject == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "This user doesn't have the rights to remove this user from this project.");
                }
                if (!manageableRoleIDs.contains(roleInProject.getObjectID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
        }
        // This inactive-project check runs even after a successful project-manager validation.
        if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
            // Members cannot get uninvited as it is currently forbidden to change Inactive Project Members
            throw new SecurityException("Project (project id > " + projectID
                    + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
        }
    }

    private void checkInvitePermissions(String userIdentity, String sourceUserID, String projectID, Project project,
            List<ProjectRoleAssignmentMap> roleAssignmentMapList) throws SQLException, Exception {
        try {
            _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);
        } catch (WebCenterRemoteException e) {
            // So the normal projectMgr validation fails, but it can still be okay.
            // Run a more lenient validation ...

            Vector<String> manageableRoleIDs = CollectionUtils.extractIDs(_projectTM.loadManageableRolesByUser(userIdentity, sourceUserID,
                    projectID));
            for (ProjectRoleAssignmentMap roleAssignMap : roleAssignmentMapList) {
                // Every requested role must be manageable by this user. One role that is not
                // rejects the whole invite.
                if (!manageableRoleIDs.contains(roleAssignMap.getRoleGroupID())) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user doesn't have the rights to manage this role.");
                }
            }
        }
        if (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)) {
            // it is currently forbidden to change Inactive Project Members
            throw new SecurityException("Project (project id > " + projectID
                    + ") Members cannot get uninvited as it is currently forbidden to change Inactive Project Members.");
        }
    }

    public void replaceRoleAssignments(String userIdentity, String projectID, Vector<ProjectMember> projMembers, ProjectRoleAssignmentMap newMap,
            boolean sendNotifications) {
        replaceRoleAssignmentsImpl(null, userIdentity, projectID, projMembers, newMap, sendNotifications, true, true);
    }

    /**
     * replaceRoleAssignments for a session (userIdentity, whose rights every step checks) or, with
     * a null userIdentity, for server-side callers such as the workflow engine: then the operator
     * acts, no self-removal rule applies and the local forms of each step run.
     * restartApprovalCycles restarts the approval cycles that were ongoing for the replaced members;
     * uninvite uninvites the replaced or removed members from the project.
     */
    public void replaceRoleAssignmentsImpl(Operator operator, String userIdentity, String projectID, Vector<ProjectMember> projMembers,
            ProjectRoleAssignmentMap newMap, boolean sendNotifications, boolean restartApprovalCycles, boolean uninvite) {
        // projMembers and newMap are matched by index: slot i of newUserIds / newGroupData is the
        // new assignment for projMembers.get(i). A null member marks a slot that had no earlier
        // assignment.
        if (projMembers.size() != newMap.getNumberOfAssignments()) {
            throw new IllegalArgumentException("The number of entries in the new "
                    + "assignmentMap do not match the number of passed project members.");
        }

        AccessControlObject aco = userIdentity == null ? null : AccessControlMgr.getInstance().authenticate(userIdentity);
        Vector<String> newUserIds = newMap.getOrdenedUserAssignments();
        Vector<ProjectRoleAssignmentMap.GroupRoleAssignmentData> newGroupData = newMap.getOrdenedGroupAssignments();
        Vector<ProjectMember> membersToUninvite = new Vector<ProjectMember>();
        // This map collects only the assignments that actually change, all under the same role as
        // newMap.
        ProjectRoleAssignmentMap membersToInvite = new ProjectRoleAssignmentMap(newMap.getRoleGroupID());

        boolean foundSelfRemovalGroupAssignment = false;
        boolean foundSelfRemovalUserAssignment = false;
        Group foundselfRemovalGroup = null;
        boolean foundNonSelfRemovalAssignment = false;

        String curUserId = userIdentity == null ? null : aco.getUserId();

        HashMap<String, String> replacementMap = new HashMap<String, String>();
        HashMap<String, HashMap<String, String>> roleMemberReplacementMap = new HashMap<String, HashMap<String, String>>();

        for (int i = 0; i < projMembers.size(); i++) {

            ProjectMember member = projMembers.get(i);
            boolean isSelfRemovalGroupAssignment = false;
            boolean isSelfRemovalUserAssignment = false;
            boolean isNonSelfRemovalUserAssignment = false;

            // member == null happens when there originally was no assignment, but now we've made one
            if (member != null) {
                if (!member.getRoleID().equals(newMap.getRoleGroupID())) {
                    throw new IllegalArgumentException(
                            "One of the project members does not belong to the same role as the new assignmentMap.");
                }

                if (member instanceof ProjectUserMember) {
                    ProjectUserMember userMember = (ProjectUserMember) member;
                    String userId = userMember.getUserMemberID();
                    // special check for self removal
                    if (userId.equals(curUserId)) {
                        isSelfRemovalUserAssignment = true;
                    } else {
                        // We want to keep track of whether or not this user assignment is non-self removal
                        isNonSelfRemovalUserAssignment = true;
                    }

                    // check if the user assignment has changed
                    // - either by moving from user assignment to another
                    // - or by moving from user assignment to group assignment
                    if (newUserIds.get(i) != null) {
                        // The user slot is checked before the group slot, so if both are set for
                        // index i the group assignment is ignored.
                        if (!userId.equals(newUserIds.get(i))) {
                            membersToInvite.addUserAssignee(newUserIds.get(i));
                            addMemberToMaps("U" + userId, "U" + newUserIds.get(i), "R" + member.getRoleID(), replacementMap,
                                    roleMemberReplacementMap);
                            // A changed direct user assignment records the old user under "U"+id,
                            // with the new user as its replacement, both as a plain replacement
                            // and under the role key "R"+roleID.
                            membersToUninvite.add(userMember);
                        } else {
                            // An unchanged user assignment counts as neither self removal nor
                            // non-self removal.
                            isSelfRemovalUserAssignment = false;
                            isNonSelfRemovalUserAssignment = false;
                        }
                    } else if (newGroupData.get(i) != null) {
                        membersToInvite.addGroupAssignee(newGroupData.get(i));
                        addMemberToMaps("U" + userId, "G" + newGroupData.get(i).getGroupID(), "R" + member.getRoleID(), replacementMap,
                                roleMemberReplacementMap);
                        membersToUninvite.add(userMember);
                    } else {
                        // User has no role anymore
                        membersToUninvite.add(userMember);
                    }
                } else if (member instanceof ProjectGroupMember) {

                    ProjectGroupMember groupMember = (ProjectGroupMember) member;
                    String groupId = groupMember.getGroupMemberID();
                    String groupRepresentativeID = groupMember.getAssigneeID();

                    ProjectRoleAssignmentMap.GroupRoleAssignmentData newGroupAssignment = newGroupData.get(i);

                    // special check for self removal
                    Vector<UserInGroup> usersInGroup = _groupTM.loadNestedUserMembersImpl(groupId, false);
                    // The flag ends true only if the group has users and none of them is the
                    // current user. A match resets it to false and stops the loop.
                    for (UserInGroup userInGroup : usersInGroup) {
                        if (userInGroup.getUserID().equals(curUserId)) {
                            isSelfRemovalGroupAssignment = true;
                            isNonSelfRemovalUserAssignment = false;
                            break;
                        } else {
                            // We want to keep track of whether or not this user assignment is non-self removal
                            isNonSelfRemovalUserAssignment = true;
                        }
                    }

                    // Check if the role previously assigned through a group assignment now gets a direct user assignment
                    // add members to maps for future replacement of approval rules (they will be replaced by the new user)
                    if (newUserIds.get(i) != null) {
                        membersToInvite.addUserAssignee(newUserIds.get(i));
                        addMemberToMaps("G" + groupId, "U" + newUserIds.get(i), "R" + member.getRoleID(), replacementMap, roleMemberReplacementMap);
                        membersToUninvite.add(groupMember);
                        // Now we need to update the approval rules of all the group members that have approved the document as well
                        // and replace them by the new role assignment
                        for (UserInGroup userInGroup : usersInGroup) {
                            // Each nested user of the replaced group is also mapped under
                            // "R"+roleID+"G"+groupID, only in roleMemberReplacementMap
                            // (replacementMap is null). This lets approvals those users gave as
                            // group members move to the new assignee.
                            addMemberToMaps("U" + userInGroup.getUserID(), "U" + newUserIds.get(i), "R" + member.getRoleID() + "G" + groupId, null,
                                    roleMemberReplacementMap);
                        }
                    } else if (newGroupAssignment != null) {
                        // only a different group replaces the old group member
                        if (!groupId.equals(newGroupAssignment.getGroupID())) {
                            membersToInvite.addGroupAssignee(newGroupAssignment);
                            addMemberToMaps("G" + groupId, "G" + newGroupAssignment.getGroupID(), "R" + member.getRoleID(), replacementMap,
                                    roleMemberReplacementMap);
                            membersToUninvite.add(groupMember);
                            // Now we need to update the approval rules of all the group members that have approved the document as well
                            // and replace them by the new role / group assignment
                            for (UserInGroup userInGroup : usersInGroup) {
                                addMemberToMaps("U" + userInGroup.getUserID(), "G" + newGroupAssignment.getGroupID(),
                                        "R" + member.getRoleID() + "G" + groupId, null, roleMemberReplacementMap);
                            }
                        }
                        // Same group: it is only invited again when its group representative changed
                        else {
                            // Keeping the same group is neither self nor non-self removal. The
                            // group is only re-invited when its representative differs, and
                            // ObjectUtils.equals treats two nulls as equal.
                            isSelfRemovalGroupAssignment = false;
                            isNonSelfRemovalUserAssignment = false;
                            if (!ObjectUtils.equals(newGroupAssignment.getAssigneeUserID(), groupRepresentativeID)) {
                                membersToInvite.addGroupAssignee(newGroupAssignment);
                            }

                        }
                    }

                    else {
                        // Group has no role anymore
                        membersToUninvite.add(groupMember);
                    }
                }
            } else {
                // A new slot with neither a user nor a group assignment adds nothing.
                if (newUserIds.get(i) != null) {
                    membersToInvite.addUserAssignee(newUserIds.get(i));
                } else if (newGroupData.get(i) != null) {
                    membersToInvite.addGroupAssignee(newGroupData.get(i));
                }
                isSelfRemovalGroupAssignment = false;
                isSelfRemovalUserAssignment = false;
            }

            // Once any non-self-removal assignment is seen, the flag stays true for the rest of
            // the loop.
            if (!foundNonSelfRemovalAssignment) {
                foundNonSelfRemovalAssignment = isNonSelfRemovalUserAssignment;
            }

            if (!foundSelfRemovalGroupAssignment && isSelfRemovalGroupAssignment) {
                // Only the first group that removes the current user is kept. It supplies the
                // group name for the error message below.
                foundselfRemovalGroup = _groupTM.findById(userIdentity, ((ProjectGroupMember) member).getGroupMemberID());
                foundSelfRemovalGroupAssignment = true;
            }

            if (!foundSelfRemovalUserAssignment && isSelfRemovalUserAssignment) {
                foundSelfRemovalUserAssignment = true;
            }
        }

        // Admins and project managers are exempt. Anyone else is refused when the same change
        // removes their own assignment (directly or through a group) together with someone else's.
        if (userIdentity != null && !aco.isAdmin() && !_projectTM.loadProjectManagerUserIDs(userIdentity, projectID).contains(curUserId)) {
            if (foundSelfRemovalGroupAssignment && foundNonSelfRemovalAssignment) {
                Group role = _groupTM.findById(userIdentity, newMap.getRoleGroupID());
                throw new WebCenterRemoteException(ProjectErrorTags.ROLEMGT_USER_SELF_REMOVAL_FROM_GROUP_ASSIGNMENT.parameterize(role.getName(),
                        foundselfRemovalGroup.getName()));
            }
            if (foundSelfRemovalUserAssignment && foundNonSelfRemovalAssignment) {
                Group role = _groupTM.findById(userIdentity, newMap.getRoleGroupID());
                throw new WebCenterRemoteException(ProjectErrorTags.ROLEMGT_USER_SELF_REMOVAL_FROM_USER_ASSIGNMENT.parameterize(role.getName()));
            }
        }

        // New assignees are invited before anything is uninvited. The approval rules are then
        // redirected through replacementMap and roleMemberReplacementMap, and the old members are
        // uninvited last.
        if (!membersToInvite.isEmpty()) {
            // updateProjectRolesAssignment takes a list of maps, so the single map is wrapped.
            Vector<ProjectRoleAssignmentMap> newMapDummyVector = new Vector<ProjectRoleAssignmentMap>();
            newMapDummyVector.add(membersToInvite);
            if (userIdentity != null) {
                updateProjectRolesAssignment(userIdentity, projectID, newMapDummyVector, sendNotifications);
            } else {
                updateProjectRolesAssignment(operator, AccessControlMgr.getInstance().getUserHostURL(operator.getUserID()),
                        _projectTM.findByIdLocal(projectID), projectID, newMapDummyVector, sendNotifications);
            }
        }

        // now uninvite the replaced or removed members
        Vector<String> oldUserMemberIDs = new Vector<String>();
        Vector<String> oldGroupMemberIDs = new Vector<String>();
        for (ProjectMember projMember : membersToUninvite) {
            if (projMember instanceof ProjectUserMember) {
                oldUserMemberIDs.add(((ProjectUserMember) projMember).getObjectID());
            } else if (projMember instanceof ProjectGroupMember) {
                oldGroupMemberIDs.add(((ProjectGroupMember) projMember).getObjectID());
            }
        }

        Vector<ProjectUserMemberView> oldUserMembers = _projectTM.loadUserMemberViewsByIDsLocal(oldUserMemberIDs);
        Vector<ProjectGroupMemberView> oldGroupMembers = _projectTM.loadGroupMembersWithRolesByIDsLocal(oldGroupMemberIDs);
        Project project = userIdentity == null ? _projectTM.findByIdLocal(projectID) : null;

        // Before uninviting the members from the project perform the correct approval handling

        HashSet<String> ongoingApprovalDocVerIdSet = userIdentity != null
                ? replaceRoleDependenciesInProject(userIdentity, projectID, oldUserMembers, oldGroupMembers, replacementMap, roleMemberReplacementMap)
                : replaceRoleDependenciesInProjectLocal(projectID, oldUserMembers, oldGroupMembers, replacementMap, roleMemberReplacementMap, project,
                        null);

        // in case some of the documents had an ongoing approval process, the approval
        // cycle is restarted automatically.
        for (String docVerId : ongoingApprovalDocVerIdSet) {
            if (!restartApprovalCycles) {
                break;
            } else if (userIdentity != null) {
                complexApprovalTM.automaticApprovalCycleRestart(userIdentity, docVerId);
            } else {
                complexApprovalTM.automaticApprovalCycleRestartLocal(docVerId, operator);
            }
        }

        if (!uninvite) {
            return;
        }
        if (userIdentity != null) {
            uninviteMembersFromProject(userIdentity, projectID, null, null, oldUserMembers, oldGroupMembers);
            return;
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        uninviteMembersFromProjectLocal(_setupUtil.getWebCenterContext(), operator, projectID, null, null, oldUserMembers, oldGroupMembers, project);
    }

    /**
     * Keys are the old member ("U"/"G"+id). The inner map goes from membership ("R"+roleID, or
     * "R"+roleID+"G"+groupID) to the new member. For example, old "U1", membership "R"+r and new
     * "G"+g give roleMemberReplacementMap {"U1" -> {"R"+r -> "G"+g}}. A null replacementMap
     * records only the role-level entry.
     */
    /**
     * The replacement of a direct project member, keyed as replaceRoleAssignments keys its
     * replacement map: the old member ("U" + user ID or "G" + group ID) and the new one ("U" +
     * newUserID, or else "G" + newGroupID). Null when the old member is neither a user nor a group
     * member, or no new member is given.
     */
    public Pair<String, String> createDirectMemberReplaceInfo(ProjectMember oldMember, String newUserID, String newGroupID) {
        String oldKey = oldMember instanceof ProjectUserMember ? "U" + ((ProjectUserMember) oldMember).getUserMemberID()
                : oldMember instanceof ProjectGroupMember ? "G" + ((ProjectGroupMember) oldMember).getGroupMemberID() : null;
        String newKey = StringUtils.checkForValue(newUserID) ? "U" + newUserID
                : StringUtils.checkForValue(newGroupID) ? "G" + newGroupID : null;
        return oldKey == null || newKey == null ? null : new Pair<String, String>(oldKey, newKey);
    }

    private void addMemberToMaps(String oldMember, String newMember, String oldMembership, HashMap<String, String> replacementMap,
            HashMap<String, HashMap<String, String>> roleMemberReplacementMap) {
        if (replacementMap != null) {
            replacementMap.put(oldMember, newMember);
        }

        HashMap<String, String> roles = roleMemberReplacementMap.get(oldMember);
        if (roles == null) {
            roles = new HashMap<String, String>();
            roleMemberReplacementMap.put(oldMember, roles);
        }
        // A later call for the same old member and membership overwrites the earlier replacement.
        roles.put(oldMembership, newMember);
    }

    public Collection<String> getRolesAndGroupsForProjectMember(String userIdentity, String projectID) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            Collection<String> rolesAndGroups = new HashSet<String>();
            projectMgrDB.loadRolesAndGroupsOfProjectMember(_setupUtil.getWebCenterContext(), projectID, aco.getUserId(), rolesAndGroups);
            return rolesAndGroups;
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Cannot fetch roles or groups of project member in project: " + projectID, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Connections are released on every path, including after the exceptions above are
            // rethrown.
            _setupUtil.releaseConnections();
        }
    }

    // Follows srcProjectID links from projectID and returns the first non-deleted template found.
    // It returns null when the chain reaches a deleted project, a null source, an unloadable
    // project or a cycle. Only the starting project is checked for permission 1.
    public String getOriginallyUsedTemplateId(String userIdentity, String projectID) {
        //try to find a template by ripping through all srcProjectID
        //stop when srcProjectID is deleted or when hit a template
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            ProjectDB projectDB = new ProjectDB();

            boolean isTemplate = false;

            String nextProjectId = projectID;

            // The visited set also ends the walk when a project cannot be loaded: nextProjectId
            // stays unchanged, so the next pass finds it already visited, sets it to null and
            // breaks. Removing this set would turn an unloadable project into an endless loop, not
            // only a cycle.
            Set<String> visitedProjects = new HashSet<String>(); //protect against endless loops

            while (nextProjectId != null && !isTemplate) {
                if (visitedProjects.contains(nextProjectId)) {
                    nextProjectId = null;
                    break; //we hit an endless loop
                } else {
                    visitedProjects.add(nextProjectId);
                }

                Project project = new Project();
                if (projectDB.load(_setupUtil.getWebCenterContext(), nextProjectId, project)) {
                    if (!project.isDeleted()) {
                        if (project.isTemplate()) {
                            isTemplate = true;
                            // With isTemplate set, the loop condition ends the walk and
                            // nextProjectId holds the template's ID.
                            continue;
                        } else {
                            nextProjectId = project.getSrcProjectID();
                            continue;
                        }
                    } else {
                        nextProjectId = null; //the srcProject got deleted
                        break;
                    }
                }

                //project could not be loaded
                //it is the end of the road
            }

            if (isTemplate) {
                return nextProjectId;
            } else {
                return null;
            }
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Cannot ripple through projects to find the original template used for project: " + projectID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    @Override
    public String getLoggingName() {
        return "project";
    }
    
    // Keeps, per key, only the projects the user passes permission 1 on. Keys whose filtered list
    // is empty or null are left out of the result.
    private Hashtable<String, List<Project>> filterProjectsAgainstPermission( String userIdentity, final Hashtable<String, List<Project>> projectList ) throws WebCenterRemoteException, SQLException, Exception {
        final FetchHandler fh = new FetchHandler();
        final FetchResult<Void> fetchResult = FetchResult.nop();
        final Hashtable<String, List<Project>> filteredList = new Hashtable<String, List<Project>>();
        final short permission = 1;
        Enumeration<String> keys = projectList.keys();
        while ( keys.hasMoreElements() ) {
            final String key = keys.nextElement();
            Vector<Project> projects = new Vector<Project>();
            projects.addAll( projectList.get( key ) );            
            _setupUtil.validateProjectList( fh , userIdentity , projects, permission ).errorsBubbleTo( fetchResult ).consume( new FetchConsumer<Vector<Project>>() {public void withResult( Vector<Project> projList ) throws Exception {
                if ( !VectorUtils.isEmptyOrNull( projList ) ) {
                    filteredList.put( key, projList );
                }
            }} );
        }    
        // The queued validations are resolved here, and validation errors are routed into
        // fetchResult. filteredList must not be read before this call.
        fh.loadAllAndGet( fetchResult );
        return filteredList;
    }

    // A null list does nothing. Each project is restored and committed on its own, so a failure
    // stops the loop but leaves earlier restores in place.
    @WCRAdmin
    public void restoreDeletedProjects(final String userIdentity, final Vector<String> projectIDs)
            throws WebCenterRemoteException {
        if (projectIDs == null) {
            return;
        }

        for (String projectID : projectIDs) {
            restoreDeletedProject(userIdentity, projectID);
        }
    }
    
    /**
     * restores the specified project from the recycle bin
     */
    private void restoreDeletedProject(final String userIdentity, final String projectID)
            throws WebCenterRemoteException {
        try {
            //start a transaction
            _setupUtil.setupWebCenterContext();

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            
            final String projectIdFinal = projectID;

            SubTransaction tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());

            //restore the project

            Project deletedProject = new Project();
            // An unloadable project returns without committing. The connection is still released
            // in finally.
            if(!_projectDB.load(_setupUtil.getWebCenterContext(), projectID, deletedProject )) {
                return; //the project could be removed already
            }

            //subtract 5 minutes from the project modifiedDate and use it as timestamp for unmarking the deleted flags
            Timestamp ts = new Timestamp(deletedProject.getModifiedDate().getTime() - 1000 * 60 * 5 );

            // The timestamp is 300,000 ms before the project's modifiedDate. For example, a
            // modifiedDate of 10:30:00 gives 10:25:00.
            _projectMgrDB.restoreProject(_setupUtil.getWebCenterContext(), projectID, ts );

            // This event is submitted inside the transaction, before the commit at the end of the
            // try block.
            eventBusBean.submitEvent(new ProjectRestoredEvent(_setupUtil.getWebCenterContext(), new Operator(aco) , projectID));

           
            // The listener is registered before tr.commit() so it sees this commit. Index work
            // runs only when info.real() is true. Its failures are logged and never undo the
            // restore.
            tr.addListener(new TransactionEventListener() {

                public Type[] interest() {
                    return new Type[]{TransactionEventListener.Type.COMMIT};
                }

                public void exception(CommitInfo info, Exception e) {
                    _logger.log(Level.SEVERE, "issue reported to commit event listener", e);
                }

                public void commitEvent(CommitInfo info) {
                    if (info.real()) {
                        try {
                            indexModifier.addProject(_setupUtil.getWebCenterContext(), projectIdFinal, true);

                            // The child and parent lookups differ only in the third argument. Each
                            // related project is updated in the index as well as the restored
                            // project itself.
                            Set<String> childrenProjectIds = _projectRelationMgrDB.findAllRelatedProjectIds(_setupUtil.getWebCenterContext(), projectIdFinal, true, false);

                            for(String id : childrenProjectIds) {
                                indexModifier.updateProject(id, false);
                            }

                            Set<String> parentProjectIDs = _projectRelationMgrDB.findAllRelatedProjectIds(_setupUtil.getWebCenterContext(), projectIdFinal, false, false);

                            for(String id : parentProjectIDs) {
                                indexModifier.updateProject(id, false);
                            }
                        } catch (Exception e) {
                            _logger.log(Level.SEVERE, "issue when sending index update", e);
                        }
                    }
                }
            });            
            
            tr.commit();
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "restoreDeletedProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "restoreDeletedProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    // Returns one map keyed by folder ID in which every folder except folderId gets view set to
    // false. The given folder is absent from the map. If folderId is null or not a folder of the
    // project, every folder is denied. Only the user ID format is checked here, not project
    // access.
    public Vector<HashMap<String, Permission>> restrictToSingleFolderViewPermission(String userIdentity, String projectId, String folderId) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);

        Vector<HashMap<String, Permission>> permList = new Vector<HashMap<String, Permission>>();

        HashMap<String, Permission> permissionMap = new HashMap<String, Permission>();

        try {
            _setupUtil.setupWebCenterContext();

            ProjectDB projectDB = new ProjectDB();
            Vector<Folder> folderList = new Vector<Folder>();
            projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectId, folderList, null);
            for (Folder folder : folderList) {
                // deny view on every folder except the given one

                if (!folder.getObjectID().equals(folderId)) {
                    Permission permission = new Permission();
                    permission.setView(false);
                    permissionMap.put(folder.getObjectID(), permission);
                }
            }
            // The single map is wrapped in a vector, the same shape as one entry per user in
            // usersPermList.
            permList.add(permissionMap);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "restrictToSingleFolderViewPermission", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "restrictToSingleFolderViewPermission", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return permList;
    }
    
    // Requires an administrator. Only the map values are saved and the keys are ignored. A null
    // map fails and is rethrown as UNKNOWN_EXCEPTION.
    public void updateProjectStatusesLists(String userIdentity, String projectId, Map<String, ProjectStatusesList> projectStatuses) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        if (!StringUtils.checkForValue(projectId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");

        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            AppContext ctx = _setupUtil.getWebCenterContext();
            for ( Map.Entry<String, ProjectStatusesList> entry : projectStatuses.entrySet()) {
                ProjectStatusesList newProjectStatusesList = entry.getValue();
                _projectStatusesListDB.saveProjectStatusesList(ctx, newProjectStatusesList);
            }
            // remove projectStatusesList records for default Project Statuses
            defaultProjectStatusesCheckAndDelete(ctx, projectId);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    // WebCenterRemoteException is thrown without being declared, so it is unchecked. A project
    // gets an entry only when its permission-1 validation passes. An empty collection gives an
    // empty map.
    public Map<String, List<ProjectStatusPlanningItem>> getProjectStatusPlanningItems(String userIdentity, Collection<String> projectIDs, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        if (projectIDs == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project IDs parameter");
        
        final Map<String, List<ProjectStatusPlanningItem>> result = new HashMap<String, List<ProjectStatusPlanningItem>>();

        try {
            _setupUtil.setupWebCenterContext();

            final FetchHandler fh = new FetchHandler();
            final FetchResult<Void> fetchResult = FetchResult.nop();

            final AppContext ctx = _setupUtil.getWebCenterContext();

            for (final String projectID : projectIDs) {
                _setupUtil.validateProject(fh, userIdentity, projectID, (short) 1).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
                    public void withResult(Void item) throws Exception {
                        // This calls the private four-argument overload, not this method
                        // recursively.
                        List<ProjectStatusPlanningItem> projectStatusPlanningItems = getProjectStatusPlanningItems(ctx, userIdentity, projectID, allProjeStatusesHM);
                        result.put(projectID, projectStatusPlanningItems);
                    }
                });
            }

            fh.loadAllAndGet(fetchResult);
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

    // Only active statuses yield items, in the order of the loaded statuses. A status without a
    // due-date link gets a null attribute and offset 0.
    private List<ProjectStatusPlanningItem> getProjectStatusPlanningItems(
            AppContext ctx, String userIdentity, String projectID, Hashtable<String, CustomProjectStatus> allProjeStatusesHM)
            throws WebCenterRemoteException, SQLException, Exception {

        List<ProjectStatusPlanningItem> result = new ArrayList<ProjectStatusPlanningItem>();

        Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> projectStatusesPair
                = loadProjectStatusesListForProject(ctx, projectID, true, allProjeStatusesHM);
        Vector<CustomProjectStatus> projectStatuses = projectStatusesPair.getLeft();
        Collection<ProjectStatusesList> projectStatusesListList = projectStatusesPair.getRight();

        // A set, so each linked attribute is requested once in the single batched lookup below.
        Collection<String> attributeIDs = new HashSet<String>();
        Map<String, ProjectStatusesList> projectStatusesListAsMap = new HashMap<String, ProjectStatusesList>();
        for (ProjectStatusesList projectStatusesList : projectStatusesListList) {
            if (projectStatusesList.hasDueDateAttributeLink())
                attributeIDs.add(projectStatusesList.getDueDateAttributeID());
            // Keyed by status ID, so when two lists share a status ID the later one wins.
            projectStatusesListAsMap.put(projectStatusesList.getStatusID(), projectStatusesList);
        }

        ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
        Map<String, ProjectAttribute> projectAttributes = projectAttributeDB.findProjectAttributesByAttIDs(ctx, projectID, attributeIDs);
        for (CustomProjectStatus status : projectStatuses) {
            if (status.isIsActive()) {
                ProjectStatusesList projectStatusesList = projectStatusesListAsMap.get(status.getObjectID());

                ProjectAttribute projectAttribute = null;
                long offset = 0;
                if (projectStatusesList != null && projectStatusesList.hasDueDateAttributeLink()) {
                    projectAttribute = projectAttributes.get(projectStatusesList.getDueDateAttributeID());
                    // A linked attribute with no stored value gets an unsaved placeholder marked
                    // as not modified, so the item always has an attribute to plan against.
                    if (projectAttribute == null) {
                        projectAttribute = new ProjectAttribute();
                        projectAttribute.setAttributeID(projectStatusesList.getDueDateAttributeID());
                        projectAttribute.setProjectID(projectID);
                        projectAttribute.setModified(false);
                    }
                    offset = projectStatusesList.getDueDateOffset();
                }

                ProjectStatusPlanningItem item = new ProjectStatusPlanningItem(projectID, status, projectAttribute, offset);
                result.add(item);
            }
        }

        return result;
    }

    @WCRUser
    public ProjectMembersTree loadProjectMembersTreeData(String userIdentity, String projectID) {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // projectID must be in ID format. The user must pass permission 1 on the project before
        // the tree is loaded.
        if (!IdGenerator.isIDFormat(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        ProjectMembersTree result = null;
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            result = _projectMgrDB.loadProjectMembersTreeData(_setupUtil.getWebCenterContext(), projectID);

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

    /****************************   PROJECT MEMBERS ********************************************************/
    /**
     * Invites users to a project.
     */
    public Vector<ProjectUserMember> inviteUsersToProject(AppContext ctx, Operator operator, String projectId, Vector<String> userIdList, Vector<HashMap<String, Permission>> usersPermList) throws SQLException, IllegalStateException, Exception {
        Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>();

        ProjectDB projDB = new ProjectDB();
        Project parentProj = new Project();
        if (!projDB.load(ctx, projectId, parentProj)) {
            return newProjectMembers;
        }

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        for (int i = 0; i < userIdList.size(); i++) {
            // usersPermList is read by the same index as userIdList, so when it is non-null it
            // needs at least as many entries as userIdList. A null list means no explicit
            // permissions for any user.
            String userId = userIdList.elementAt(i);
            HashMap<String, Permission> actPermList = null; // actual member permission list
            if (usersPermList != null) {
                actPermList = usersPermList.get(i);
            }

            ProjectUserMember member = memberDB.findUserMemberWithRole(ctx, projectId, userId, null, false);
            // Existing live members are skipped entirely. They are not in the returned vector, get
            // no permission change and are not named in the events below. Only new or soft-deleted
            // members are (re)added.
            if (member == null || member.isDeleted()) {
                if (member == null) {
                    member = new ProjectUserMember();
                    member.setProjectID(projectId);
                    member.setUserMemberID(userId);
                    String Id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());
                    memberDB.insert(ctx, Id, member);
                } else {
                    memberDB.unmarkAsDeleted(ctx, member.getObjectID(), "Project_User_Members");
                    // The member is reloaded after unmarking so its fields, such as the role, come
                    // from the database for the permission step.
                    memberDB.load(ctx, member.getObjectID(), member);
                }
                ProjectUserPermission projUserPermObj = null;
                if (actPermList == null) {
                    projUserPermObj = saveAddUserMemberPermissions(ctx, member, null);
                } else {
                    projUserPermObj = saveAddUserMemberPermissions(ctx, member, actPermList.get("project"));
                }

                // actPermList may be null here. In that case only the project-level permission
                // computed above is passed on.
                new FolderMgrDB().processFolderUserPermissions(ctx, member, projUserPermObj.getPerm(), actPermList);
                newProjectMembers.add(member);
            }
        }

        // Cached permissions are cleared for every added member before the events go out, so later
        // checks see the new rows.
        for (ProjectUserMember curMember : newProjectMembers) {
            AccessControlMgr.getInstance().cleanupUserPermissions(curMember.getUserMemberID());
        }

        // When no member was added or revived, the project modified date is left alone and no
        // events are sent. Cached permissions were already cleared above for any members that were
        // processed.
        if( VectorUtils.isEmptyOrNull( newProjectMembers ) ) {
            return newProjectMembers;
        }

        projDB.updateModifiedDate(ctx, parentProj.getObjectID());
        
        Set<String> userIDs = new HashSet<String>();
        
        for ( ProjectUserMember userMember : newProjectMembers ) {
            userIDs.add( userMember.getUserMemberID() );
        }
        
        Set<User> users = new HashSet<User>();
        
        _userDB.loadUsersByIDs( ctx, userIDs, users, false, false );

        ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectId);
        event.setInvitedUsers( users ); 
        eventBusBean.submitEvent( event );
        
        submitPermissionsChangedEvent( ctx, operator, projectId, null, users, usersPermList, null );
 
        return newProjectMembers;
    }

    /**
     * Saves user member permissions.
     */
    public ProjectUserPermission saveAddUserMemberPermissions(AppContext ctx, ProjectUserMember member, Permission perm) throws SQLException, Exception {
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();        
        Permission rolePerm = null;
        Permission defaultPerm = null;
        // With no explicit perm, the member's role permission is used when a role ID is set,
        // otherwise Permission.getDefault(). Exactly one of rolePerm and defaultPerm is set, so
        // the ORPermissions calls below always receive one null argument.
        if (perm == null) {
            String roleId = member.getRoleID();
            if (StringUtils.checkForValue(roleId)) {
                ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();
                
                ProjectGroupPermission rolePermObj = groupPermDB.findGroupPermission(ctx, roleId, member.getProjectID());
                rolePerm = rolePermObj.getPerm();
            } else {
                defaultPerm = Permission.getDefault();
            }
        }     
        ProjectUserPermission memberPerm = userPermDB.loadProjectMemberPermission(ctx, member.getObjectID(), false);
        if (!memberPerm.isLoaded()) {
            memberPerm = new ProjectUserPermission();
            memberPerm.setMemberID(member.getObjectID());
            memberPerm.setProjectID(member.getProjectID());
            memberPerm.setUserID(member.getUserMemberID());
            if (perm == null) { 
                memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
            } else {
                memberPerm.setPerm(perm);
            }
            String Id = ctx.getIdGenerator().getNextProjectUserPermissionID(ctx.getSiteID());
            userPermDB.insert(ctx, Id, memberPerm);
            updateUserInPersonPermissions(ctx, member, memberPerm.getPerm());
        } else {
            // A revived record has its old bits replaced rather than merged. Either the explicit
            // perm or role/default bits are used, as for a new record.
            if (memberPerm.isDeleted()) {
                userPermDB.unmarkAsDeleted(ctx, memberPerm.getObjectID(), "Project_User_Permissions");
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            } else {
                // For a live record with no explicit perm, the stored bits are OR-ed with the role
                // bits only. Defaults are not applied here, and when the member has no role
                // rolePerm is null.
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            }
            userPermDB.update(ctx, memberPerm);
            updateUserInPersonPermissions(ctx, member, memberPerm.getPerm());
        }
        return memberPerm;
    }

    /**
     * The member ID is resolved and the work delegated. An empty ID gives
     * IllegalArgumentException, and an ID that does not load gives IllegalStateException.
     */
    private void updateUserInPersonPermissions(AppContext ctx, String memberID, Permission perm) throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (!StringUtils.checkForValue(memberID))
            throw new IllegalArgumentException("Invalid member ID parameter");

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember member = new ProjectUserMember();
        if (!memberDB.load(ctx, memberID, member))
            throw new java.lang.IllegalStateException("Project member cannot be loaded");

        updateUserInPersonPermissions(ctx, member, perm);
    }

    /**
     * For a member holding a role, perm is ORed into the permission of the same user's role-less
     * in-person membership in the project, so that membership ends up with at least perm. If the
     * user has no such membership, nothing changes.
     */
    private void updateUserInPersonPermissions(AppContext ctx, ProjectUserMember member, Permission perm)
            throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (member == null)
            throw new java.lang.IllegalArgumentException("Not initialized project user member parameter");

        //Check if specified project user member plays role in project
        boolean hasRole = StringUtils.checkForValue(member.getRoleID());
        // This return also ends the mutual recursion with saveUserPermissionsForMember. That
        // method calls back here for the in-person member found below with a null role ID. If that
        // member carried a role ID, the two methods would keep calling each other.
        if (!hasRole)
            return;

        //Load user-in-person of the user
        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember userInPerson = memberDB.findUserMemberWithRole(ctx, member.getProjectID(), member.getUserMemberID(), null, true);
        if (userInPerson != null && userInPerson.isLoaded()) {
            ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
            ProjectUserPermission userInPersonPerm = userPermDB.loadProjectMemberPermission(ctx, userInPerson.getObjectID(), true);
            if (!userInPersonPerm.isLoaded())
                throw new java.lang.IllegalStateException("Project user member permissions cannot be loaded");

            //Construct OR combination of permissions
            userInPersonPerm.setPerm(Permission.ORPermissions(userInPersonPerm.getPerm(), perm));
            //Save updated permissions to DB
            saveUserPermissionsForMember(ctx, userInPerson.getObjectID(), userInPersonPerm.getPerm());
        }
    }

    /**
     * The group member ID is resolved and the work delegated. The same exceptions as the user
     * variant apply.
     */
    private void updateUserInPersonPermissionsForGroup(AppContext ctx, String memberID, Permission perm) throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (!StringUtils.checkForValue(memberID))
            throw new IllegalArgumentException("Invalid member ID parameter");

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        ProjectGroupMember member = new ProjectGroupMember();
        if (!memberDB.load(ctx, memberID, member))
            throw new java.lang.IllegalStateException("Project member cannot be loaded");

        updateUserInPersonPermissionsForGroup(ctx, member, perm);
    }

    /**
     * Finds all users as members of group
     * Gathers the user-in-person project members among these users (only if the group member plays a role)
     * Adds the given permissions to the effective permission of each such user-in-person
     *
     * @param ctx    - application context
     * @param member - specified project group member to check
     * @param perm   - permissions for member
     * @throws java.lang.IllegalArgumentException when parameters are incorrect
     * @throws java.sql.SQLException              when database failure arises
     * @throws java.lang.Exception                when something else is going wrong
     */
    private void updateUserInPersonPermissionsForGroup(AppContext ctx, ProjectGroupMember member, Permission perm)
            throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (member == null)
            throw new java.lang.IllegalArgumentException("Not initialized project group member parameter");

        //Check if specified project group member plays role in project
        boolean hasRole = StringUtils.checkForValue(member.getRoleID());
        if (!hasRole)
            return; //If not - nothing to do

        // These are the group's users. Only in-person members whose user appears here get the OR.
        Vector<UserInGroup> userList = new Vector<UserInGroup>();
        UserInGroupDB uigDB = new UserInGroupDB();
        //Load all real users from this group member
        uigDB.loadByGroupID(ctx, member.getGroupMemberID(), userList, null, false);
        Vector<String> groupMemberIDs = UserInGroup.getUserIDsFromVector(userList);

        //Load list of user-in-persons within the project
        Vector<ProjectUserMember> projUserInPersonList = new Vector<ProjectUserMember>();
        ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
        memberMgrDB.getProjectUserMemberInPersonListByProject(ctx, member.getProjectID(), projUserInPersonList);

        ProjectUserPermission userInPersonPerm;
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
        //Find all user-in-persons that are members of this group (conjunction with list of actual user members)
        for (ProjectUserMember memberInPerson : projUserInPersonList) {
            // Vector.contains scans linearly, so this costs in-person members times group users.
            // An unloadable permission throws after earlier members in the loop were already
            // saved.
            if (groupMemberIDs.contains(memberInPerson.getUserMemberID())) {
                userInPersonPerm = userPermDB.loadProjectMemberPermission(ctx, memberInPerson.getObjectID(), true);
                if (userInPersonPerm.isLoaded()) {
                    userInPersonPerm.setPerm(Permission.ORPermissions(userInPersonPerm.getPerm(), perm));
                    //Save updated permissions to DB
                    saveUserPermissionsForMember(ctx, memberInPerson.getObjectID(), userInPersonPerm.getPerm());
                } else {
                    throw new java.lang.IllegalStateException("Project user member permissions cannot be loaded");
                }
            }
        }

    }

    /**
     * The member must already have a permission row, otherwise ObjectDoesNotExistException is
     * thrown. A soft-deleted row is revived before the write. The stored value is replaced, not
     * ORed, and then pushed on to the same user's in-person membership.
     */
    private void saveUserPermissionsForMember(AppContext ctx, String memberId, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
        ProjectUserPermission userPerm = userPermDB.loadProjectMemberPermission(ctx, memberId, false);
        if (!userPerm.isLoaded()) {
            throw new ObjectDoesNotExistException();
        } else {
            if (userPerm.isDeleted()) {
                userPermDB.unmarkAsDeleted(ctx, userPerm.getObjectID(), "Project_User_Permissions");
            }
            userPerm.setPerm(perm);
            userPermDB.update(ctx, userPerm);
            updateUserInPersonPermissions(ctx, memberId, userPerm.getPerm());
        }
    }

    /**
     * This follows the same pattern for a group member. The stored value is then ORed into the
     * in-person memberships of every user in the group.
     */
    private void saveGroupPermissionsForMember(AppContext ctx, String projectId, String memberId, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();
        ProjectGroupPermission groupPerm = groupPermDB.loadProjectMemberPermission(ctx, memberId, false);
        if (!groupPerm.isLoaded()) {
            throw new ObjectDoesNotExistException();
        } else {
            if (groupPerm.isDeleted()) {
                groupPermDB.unmarkAsDeleted(ctx, groupPerm.getObjectID(), "Project_Group_Permissions");
            }
            groupPerm.setPerm(perm);
            groupPermDB.update(ctx, groupPerm);
            updateUserInPersonPermissionsForGroup(ctx, memberId, groupPerm.getPerm());
        }
    }

    /**
     * Invites a group or a user to project and assigns it to a defined role within the project
     *
     * @param ctx                           - application context
     * @param operator                      - user information of User who performs invitation
     * @param projectID                     - project ID
     * @param roleID                        - role ID
     * @param roleAssigneeID                - ID of the group or user assigned to the role
     * @param isAssigneeGroup               - (true - if we have a group specified in roleAssigneID parameter)
     * @param groupRepresentativeUserID - the ID specify what is a new group representative user ID (or null value if none)
     * @param perms                         - permissions for the project and folders (or null value if none)
     * @return boolean - (true - in case of new member, false - if it was already a member)
     * @throws java.sql.SQLException                                         when database failure arises
     * @throws com.dorviza.webcenter.src.util.InvalidParameterException when incorrect parameter supplied into method
     * @throws java.lang.Exception                                       when something else is going wrong
     */
    private boolean doAssignRoleInProjectImpl(AppContext ctx, Operator operator, String projectID, String roleID, String roleAssigneeID,
                                              boolean isAssigneeGroup, String groupRepresentativeUserID, HashMap<String, Permission> perms)
            throws java.sql.SQLException, com.dorviza.webcenter.src.util.InvalidParameterException, java.lang.Exception {

        //Check parameters for validity
        if (!StringUtils.checkForValue(roleID) || !StringUtils.checkForValue(roleAssigneeID))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException();

        //Invite group or user
        boolean newMemberInvited = false;

        ProjectDB projectDB = new ProjectDB();
        GroupDB groupDB = new GroupDB();
        UserDB userDB = new UserDB();
        String invitedGroupName = null, invitedUserName = null;
        Group invitedGroup = null;
        User representativeUser = null, invitedUser = null;

        // Only a newly inserted membership updates the project's modified date, loads names and
        // fires events. An existing member, or a role refused as a group, returns false with no
        // event.
        if (isAssigneeGroup) {
            if (inviteGroupAssignedToRoleImpl(ctx, projectID, roleID, roleAssigneeID, groupRepresentativeUserID, perms)) {
                projectDB.updateModifiedDate(ctx, projectID);
                invitedGroup = new Group();
                // If the group does not load, its name stays null and the event block below is
                // skipped, although the method still returns true.
                if (groupDB.load(ctx, roleAssigneeID, invitedGroup)) {
                    invitedGroupName = invitedGroup.getName();
                }
                if (StringUtils.checkForValue(groupRepresentativeUserID)) {
                    representativeUser = new User();
                    userDB.load(ctx, groupRepresentativeUserID, representativeUser);
                }
                newMemberInvited = true;
            }
        } else {
            if (inviteUserAssignedToRoleImpl(ctx, projectID, roleID, roleAssigneeID, perms)) {
                projectDB.updateModifiedDate(ctx, projectID);
                invitedUser = new User();
                if (userDB.load(ctx, roleAssigneeID, invitedUser)) {
                    invitedUserName = invitedUser.getName();
                }
                newMemberInvited = true;
            }
        }

        Group aRole = null;
        // Events fire only when a name was obtained for a newly invited group or user.
        if (StringUtils.checkForValue(invitedGroupName) || StringUtils.checkForValue(invitedUserName)) {

            //Get information to submit
            aRole = new Group();
            groupDB.load(ctx, roleID, aRole);

            //Construct permission rights set for specified role
            HashMap<String, Permission> rolePermSet = getGroupPermissionInProject(ctx, projectID, roleID);

            //Prepare permission list for single method parameter
            Vector<HashMap<String, Permission>> permList = null;
            // A single perms map is wrapped in a one-element list. Null perms stay null rather
            // than becoming an empty list.
            if (perms != null) {
                permList = new Vector<HashMap<String, Permission>>(1);
                permList.add(perms);
            }

            //Submit event and notify clients
            if (isAssigneeGroup && StringUtils.checkForValue(invitedGroupName)) {

                Vector<ProjectGroupMemberView> groupMemberViews = new Vector<ProjectGroupMemberView>();

                //Get object representing all group member information for invitation event
                ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
                // This is looked up after the insert, so the view carries the stored membership
                // with its generated ID.
                ProjectGroupMember groupMember = groupMemberDB.findGroupProjectMemberWithRole(ctx, projectID, roleAssigneeID, roleID, true);

                //Create project member view
                ProjectGroupMemberView groupMemberView = new ProjectGroupMemberView();
                groupMemberView.setProjectGroupMember(groupMember);
                groupMemberView.setRoleGroup(aRole);
                groupMemberView.setGroup(invitedGroup);
                // The representative is attached only when its ID passes isIDFormat. A non-empty
                // ID in another format was loaded above but is left out of the view.
                if (IdGenerator.isIDFormat(groupRepresentativeUserID)) {
                    groupMemberView.setAssigneeUser(representativeUser);
                }
                groupMemberViews.add(groupMemberView);

                //Create invitation event
                ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectID);
                //Write added to the project groups list in role
                event.setInvitedGroupsInRoles(groupMemberViews);
                //Submit event
                eventBusBean.submitEvent(event);

                // The raw List cast gives the group and the user call the same static argument
                // types, so both resolve to the same submitPermissionsChangedEvent overload. It is
                // submitted after the invitation event.
                submitPermissionsChangedEvent(ctx, operator, projectID, roleID, (List) groupMemberViews, permList);

            } else if (!isAssigneeGroup && StringUtils.checkForValue(invitedUserName)) {

                Vector<ProjectUserMemberView> userMemberViews = new Vector<ProjectUserMemberView>();

                //Prepare information about player for notification message
                //Get object representing all user member information for invitation event
                ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
                ProjectUserMember userMember = userMemberDB.findUserMemberWithRole(ctx, projectID, roleAssigneeID, roleID, true);

                //Create project user member view
                UserView userView = userDB.loadUserView(ctx, roleAssigneeID);
                ProjectUserMemberView userMemberView = new ProjectUserMemberView();
                userMemberView.setProjectUserMember(userMember);
                userMemberView.setUserView(userView);
                userMemberView.setRoleGroup(aRole);
                userMemberViews.add(userMemberView);

                //Create invitation event
                ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectID);
                //Write added to the project users list in role
                event.setInvitedUsersInRoles(userMemberViews);
                //Submit event
                eventBusBean.submitEvent(event);

                submitPermissionsChangedEvent(ctx, operator, projectID, roleID, (List) userMemberViews, permList);
            }
        }

        return newMemberInvited;
    }

    private boolean inviteGroupAssignedToRoleImpl(AppContext ctx, String projectId, String roleId, String groupId,
                                                  String assigneeId, HashMap<String, Permission> permList) throws java.sql.SQLException, com.dorviza.webcenter.src.util.InvalidParameterException, java.lang.Exception {
        boolean groupWasInvitedToProject = false;
        GroupDB groupDB = new GroupDB();
        if (!StringUtils.checkForValue(roleId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'roleId' parameter cannot be null");
        if (!StringUtils.checkForValue(projectId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'projectId' parameter cannot be null");
        if (!StringUtils.checkForValue(groupId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'groupId' parameter cannot be null");

        // A representative, when given, must already belong to the group. An empty ID skips this
        // check and is stored as the assignee unchanged.
        if (StringUtils.checkForValue(assigneeId) && !groupDB.isUserGroupMember(ctx, groupId, assigneeId)) {
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("Cannot assign a non member as Group Representative");
        }

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        ProjectGroupMember member = memberDB.findGroupProjectMemberWithRole(ctx, projectId, groupId, roleId, true);

        if (member == null) {
            Vector<ProjectGroupMember> groupMembers = memberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);
            if (groupMembers.size() == 0) {
                Group aRole = new Group();
                groupDB.loadRole(ctx, groupId, aRole);
                // With no membership of this group in the project, an ID that loads as a role is
                // refused. The method returns false before any insert, permission write or cache
                // cleanup.
                if (aRole.isLoaded() && groupId.equals(aRole.getObjectID())) {
                    return false;
                }
            }
            member = new ProjectGroupMember();
            member.setProjectID(projectId);
            member.setGroupMemberID(groupId);
            member.setRoleID(roleId);
            member.setAssigneeID(assigneeId);
            String Id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
            memberDB.insert(ctx, Id, member);
            groupWasInvitedToProject = true;
        } else if (member != null && member.isLoaded()) {
            member.setAssigneeID(assigneeId);
            if (member.isModified()) {
                memberDB.update(ctx, member);
            }
        }

        ProjectGroupPermission projGroupPermObj = null;

        // A map without a "project" key yields null, just as a null map does, and
        // saveAddGroupMemberPermissions then derives the permission from the role.
        if (permList == null) {
            projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, null);
        } else {
            projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, permList.get("project"));
        }

        FolderMgrDB fMgrDB = new FolderMgrDB();
        //Apply folder permissions for the group member
        fMgrDB.processFolderGroupPermissions(ctx, member, projGroupPermObj.getPerm(), permList);

        //Just for invalidation of user permission repository
        Vector<UserInGroup> userList = new Vector<UserInGroup>();
        // This runs whether or not the member is new, so every user of the group has cached
        // permissions cleared once the assignment gets this far.
        groupDB.loadUserList(ctx, member.getGroupMemberID(), userList, null, false);
        for (UserInGroup user : userList) {
            AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
        }
        return groupWasInvitedToProject;
    }

    private boolean inviteUserAssignedToRoleImpl(AppContext ctx, String projectId, String roleId, String userId, HashMap<String, Permission> permList)
            throws java.sql.SQLException, java.lang.Exception {
        boolean userWasInvitedToProject = false;
        if (!StringUtils.checkForValue(roleId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'roleId' parameter cannot be null");
        if (!StringUtils.checkForValue(projectId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'projectId' parameter cannot be null");
        if (!StringUtils.checkForValue(userId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'userId' parameter cannot be null");

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember member = null;
        member = memberDB.findUserMemberWithRole(ctx, projectId, userId, roleId, true);

        // Unlike the group case, an existing user member is left unchanged. Its project and folder
        // permissions are still re-applied and its cache cleared, and the method returns false.
        if (member == null) {
            member = new ProjectUserMember();
            member.setProjectID(projectId);
            member.setUserMemberID(userId);
            member.setRoleID(roleId);
            String Id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());
            memberDB.insert(ctx, Id, member);
            userWasInvitedToProject = true;
        }

        ProjectUserPermission projUserPermObj = null;

        if (permList == null) {
            projUserPermObj = saveAddUserMemberPermissions(ctx, member, null);
        } else {
            projUserPermObj = saveAddUserMemberPermissions(ctx, member, permList.get("project"));
        }

        FolderMgrDB fMgrDB = new FolderMgrDB();
        //Apply folder permissions for the user member
        fMgrDB.processFolderUserPermissions(ctx, member, projUserPermObj.getPerm(), permList);

        // The user's cached permissions are cleared so the role membership takes effect.
        AccessControlMgr.getInstance().cleanupUserPermissions(userId);

        return userWasInvitedToProject;
    }

    /**
     * This saves and returns a group member's project permission. With perm null, the value comes
     * from the member's role in the project, or from Permission.getDefault() for a member without
     * a role. A non-null perm is stored as given. Every path propagates the result to the
     * in-person memberships of the group's users.
     */
    public ProjectGroupPermission saveAddGroupMemberPermissions(AppContext ctx, ProjectGroupMember member, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();

        Permission rolePerm = null;
        Permission defaultPerm = null;

        if (perm == null) {
            String roleId = member.getRoleID();
            if (StringUtils.checkForValue(roleId)) {
                //Determine permissions of specified role in specified project
                ProjectGroupPermission rolePermObj = groupPermDB.findGroupPermission(ctx, roleId, member.getProjectID());
                rolePerm = rolePermObj.getPerm();
            } else {
                //Determine default permissions
                defaultPerm = Permission.getDefault();
            }
        }

        //Load existing project group member permissions
        ProjectGroupPermission memberPerm = groupPermDB.loadProjectMemberPermission(ctx, member.getObjectID(), false);
        // With no row yet, a new one is inserted under a fresh ID for this site.
        if (!memberPerm.isLoaded()) {
            memberPerm = new ProjectGroupPermission();
            memberPerm.setMemberID(member.getObjectID());
            memberPerm.setProjectID(member.getProjectID());
            memberPerm.setGroupID(member.getGroupMemberID());
            //Construct OR combination of permissions
            if (perm == null) {
                // When perm is null, exactly one of rolePerm and defaultPerm was assigned above,
                // so this OR gets one null operand.
                memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
            } else {
                memberPerm.setPerm(perm);
            }
            String Id = ctx.getIdGenerator().getNextProjectGroupPermissionID(ctx.getSiteID());
            groupPermDB.insert(ctx, Id, memberPerm);
            //Dependency for user-in-person
            updateUserInPersonPermissionsForGroup(ctx, member, memberPerm.getPerm());
        } else {
            // A soft-deleted row is revived and then overwritten rather than ORed, so what it held
            // before deletion does not come back.
            if (memberPerm.isDeleted()) {
                groupPermDB.unmarkAsDeleted(ctx, memberPerm.getObjectID(), "Project_Group_Permissions");
                //Do not construct OR permission combination in case of deleted permission,
                //cause it must be removed and new permission applied
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            } else { //Other cases
                //Construct OR combination of permissions
                if (perm == null) {
                    // A live row with no explicit perm keeps what it had and gains the role's
                    // project permission. For a member without a role, rolePerm is null and the
                    // default permission is not added here. In every branch an explicit perm
                    // replaces the stored value.
                    memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            }
            groupPermDB.update(ctx, memberPerm);
            //Dependency for user-in-person
            updateUserInPersonPermissionsForGroup(ctx, member, memberPerm.getPerm());
        }

        return memberPerm;
    }

    /**
     * This adds role-less group memberships to a project. It returns only members that were
     * inserted or revived, and groups already present are skipped. If the project does not load,
     * it returns an empty vector and does nothing else.
     */
    public Vector<ProjectGroupMember> inviteGroupsToProject(AppContext ctx, Operator operator, String projectId, Vector<String> groupIdList,
                                                            Vector<HashMap<String, Permission>> groupsPermList) throws java.sql.SQLException, java.lang.Exception {
        Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>();
        ProjectDB projDB = new ProjectDB();

        Project parentProj = new Project();
        if (!projDB.load(ctx, projectId, parentProj)) {
            return newProjectMembers;
        }

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        GroupDB groupDB = new GroupDB();

        for (int i = 0; i < groupIdList.size(); i++) {

            String groupId = groupIdList.elementAt(i);
            HashMap<String, Permission> actPermList = null;

            if (groupsPermList != null) {
                // groupsPermList is read by position, so entry i belongs to groupIdList entry i. A
                // shorter list makes get throw ArrayIndexOutOfBoundsException.
                actPermList = groupsPermList.get(i);
            }

            ProjectGroupMember member =
                    memberDB.findGroupProjectMemberWithRole(ctx, projectId, groupId,
                            null, false);

            //Only a new or a deleted member is (re)added to the project
            if (member == null || member.isDeleted()) {

                if (member == null) {
                    member = new ProjectGroupMember();
                    member.setProjectID(projectId);
                    member.setGroupMemberID(groupId);
                    String Id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
                    memberDB.insert(ctx, Id, member);
                } else {
                    // The member is reloaded after reviving, so it reflects the revived row before
                    // its permissions are saved.
                    memberDB.unmarkAsDeleted(ctx, member.getObjectID(), "Project_Group_Members");
                    memberDB.load(ctx, member.getObjectID(), member);
                }

                //Set project permissions of the group member
                ProjectGroupPermission projGroupPermObj = null;

                if (actPermList == null) {
                    projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, null);
                } else {
                    projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, actPermList.get("project"));
                }

                FolderMgrDB fMgrDB = new FolderMgrDB();
                //Apply folder permissions for the group member
                fMgrDB.processFolderGroupPermissions(ctx, member, projGroupPermObj.getPerm(), actPermList);

                Group curGroup = new Group();
                groupDB.load(ctx, groupId, curGroup);

                //Remember new project member
                newProjectMembers.add(member);
            }
        }
        //Just for invalidation of user permissions repository
        for (ProjectGroupMember curMember : newProjectMembers) {
            Vector<UserInGroup> userList = new Vector<UserInGroup>();
            groupDB.loadUserList(ctx, curMember.getGroupMemberID(), userList, null, false);
            for (UserInGroup user : userList) {
                AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
            }
        }

        // The modified date and the events are touched only when at least one group was added.
        if (!VectorUtils.isEmptyOrNull(newProjectMembers)) {
            //Submit notification event
            projDB.updateModifiedDate(ctx, parentProj.getObjectID());

            Set<String> groupIDs = new HashSet<String>();
            for (ProjectGroupMember groupMember : newProjectMembers) {
                groupIDs.add(groupMember.getGroupMemberID());
            }

            Vector<Group> groups = new Vector<Group>();
            _groupMgrDB.loadSpecifiedGroupList(ctx, new Vector<String>(groupIdList), groups);

            ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectId);
            event.setInvitedGroups(groups);
            eventBusBean.submitEvent(event);

            submitPermissionsChangedEvent(ctx, operator, projectId, groups, null, groupsPermList, null);
        }

        return newProjectMembers;
    }
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.ProjectMgrTM#assignRoleInProject(com.dorviza.webcenter.src.util.AppContext, com.dorviza.webcenter.notification.Operator,
	 *                                                                    java.lang.String, java.lang.String, java.lang.String,
	 *                                                                    boolean, java.lang.String, boolean,
	 *                                                                    com.dorviza.webcenter.src.root.RoleAssignmentData)
	 */
	@Override
	public void assignRoleInProject(AppContext ctx,
	                                Operator operator,
	                                String projectID,
	                                String roleID,
	                                String roleAssigneeID,
	                                boolean isAssigneeGroup,
	                                String groupOfficialID,
	                                boolean checkTaskAssignee,
	                                RoleAssignmentData roleAssignmentData) throws SQLException, Exception
	{
		assignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, isAssigneeGroup, groupOfficialID, null, checkTaskAssignee, roleAssignmentData);
	}
	
	
	/**
	 * @param ctx
	 * @param operator
	 * @param projectID
	 * @param roleID
	 * @param roleAssigneeID			If isAssigneeGroup is true then this is one the group ID
	 * @param isAssigneeGroup			
	 * @param roleAssignmentData		This structure is appended with information to be sent when firing events. This must not be null.
	 * 									No event will be fired from this method. Up to the caller method. This allows optimization for batch operations   
	 * @throws SQLException
	 * @throws Exception
	 */
	private void assignRoleInProjectImpl(AppContext ctx,
														Operator operator,
														String projectID,
														String roleID,
														String roleAssigneeID,
														boolean isAssigneeGroup,
														String groupUserRepresentativeID,
														
														Vector<ProjectWcTaskView> projTaskList,
														boolean checkTaskAssignee,
														
														RoleAssignmentData roleAssignmentData) throws SQLException, Exception
	{
		//1. default checks
		if(roleAssignmentData == null)
		{
			// The result structure must exist because this method only collects event data into it
			// and never fires events; the caller fires them, so batch callers can fire once for
			// many assignments.
			throw new InvalidParameterException("'roleAssignmentData' parameter cannot be null");
		}
		
		//2. Assign role to group or user
		ProjectWcTaskMgrDB projWcTaskMgrDB = new ProjectWcTaskMgrDB();
		ProjectWcTaskDB projWcTaskDB = new ProjectWcTaskDB();
		
		boolean isTaskListInitialized = (projTaskList != null);
		
		//3. Create operator if null
		if(operator == null)
		{
			// Without an operator, assignments fall back to a fixed system operator ID, so later
			// steps always have one.
			operator = new Operator("SYSTEM_000000001");
		}
		
		if(isAssigneeGroup)
		{
			boolean groupAssigned = doAssignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, true, groupUserRepresentativeID, null);
			// Group data is recorded only when the assignment call returns true.
			if(groupAssigned)
			{
				roleAssignmentData.appendInvitedGroupID(roleAssigneeID, groupUserRepresentativeID);
				roleAssignmentData.addRoleAssignmentInvitedGroupExtID(roleID, roleAssigneeID, groupUserRepresentativeID);
			}
		}
		else
		{
			boolean userAssigned = doAssignRoleInProjectImpl(ctx, operator, projectID, roleID, roleAssigneeID, false, null, null);
			// User data is recorded only when the assignment call returns true.
			if(userAssigned)
			{
				roleAssignmentData.appendInvitedUserID(roleAssigneeID);
				
				// The per-role API takes a list, so the single assignee is wrapped in a
				// one-element vector.
				Vector<String> dummyUserIDList = new Vector<String>();
				dummyUserIDList.add(roleAssigneeID);
				roleAssignmentData.addRoleAssignmentInvitedUserIDs(roleID, dummyUserIDList);
			}
		}

		//4. Check whether to un-assign disallowed task owners if any.
		boolean hasTMLicense = TaskManagementLicense.hasTaskManagementLicense();
		// Task owners are re-checked only when all three hold: task management is licensed, the
		// caller asked for it, and the assignee is a group. User assignments never reassign tasks.
		if(hasTMLicense
			&& checkTaskAssignee
			&& isAssigneeGroup)
		{
			// A caller-supplied task list is reused. Otherwise the project's tasks are loaded once
			// here.
			if(projTaskList == null || (! isTaskListInitialized))
			{
				projTaskList = new Vector<ProjectWcTaskView>();
				projWcTaskMgrDB.loadProjectWcTasks(ctx, projectID, projTaskList, null);
				isTaskListInitialized = true;
			}
			
			//4.1. Get list of users from this project who are allowed to be task owners
			ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
			Vector<String> userMemberIDs = new Vector<String>();
			Vector<UserMemberView> projUserMembers = new Vector<UserMemberView>();
			
			// If loading members returns false, the ID list stays empty, so every user-owned task
			// below counts as lacking access and is handed to the group.
			if(	projUserMemberMgrDB.getProjectAllUserMembers(ctx, projectID, projUserMembers, null ) )
			{
				userMemberIDs = UserMemberView.getUserIDs(projUserMembers);
			}
			
			//4.2. Go through the project's unfinished tasks owned by a user
			for(ProjectWcTaskView curProjTaskView : projTaskList)
			{
				ProjectWcTask _projTask = curProjTaskView;
				ProjectWcTask oldTask = new ProjectWcTask();
				// The snapshot is taken before setOwner so the reassignment record holds both the
				// old and the new owner.
				oldTask.clone(_projTask);
				
				String taskStatus = _projTask.getStatusID();
				
				// Tasks with this status ID are skipped. A null status would throw here.
				if(! taskStatus.equalsIgnoreCase("00001_0000000003"))
				{
					String assigneeID = _projTask.getOwnerID();
					boolean assigneeIsGroup = _projTask.isOwnerGroup();
					
					// Only tasks owned by a single user with a non-empty ID are checked.
					// Group-owned and unowned tasks are left alone.
					if(! assigneeIsGroup 
						&& StringUtils.checkForValue(assigneeID))
					{
						boolean userHasAccess = userMemberIDs.contains(assigneeID);
						
						// The second argument marks the new owner as a group, namely the group
						// that just received the role.
						if(! userHasAccess)
						{
							//4.2.1. Owner no longer has access: assign the task to the role's assignee group
							_projTask.setOwner(roleAssigneeID, true);
						}
						
						//4.2.2. Commit update on db
						projWcTaskDB.update(ctx, _projTask);
						
						//4.2.3. Add to role assignment data
						roleAssignmentData.addReassignedTask(oldTask, _projTask);
					}
				}
			}
		}
	}
	
	
	/**
	 * Assigns the given roles to their groups and users and returns the collected role assignment data.
	 */
	public RoleAssignmentData updateProjectRolesAssignment(AppContext ctx, Operator operator, String projectID, Vector<ProjectRoleAssignmentMap> roleAssignmentMapList) throws SQLException, Exception
	{
		RoleAssignmentData roleAssignmentEventData = new RoleAssignmentData();
		
		//0. Default checks
		if(VectorUtils.isEmptyOrNull(roleAssignmentMapList))
		{
			// An empty or null map list yields empty data, never null.
			return roleAssignmentEventData;
		}
		
		// One list is shared by every assignment call below, so tasks are loaded at most once per
		// batch.
		Vector<ProjectWcTaskView> projTasks = new Vector<ProjectWcTaskView>();
		
		//1. Preload all project tasks if task management option is present for optimization of reassignment operations
		if(TaskManagementLicense.hasTaskManagementLicense())
		{
			ProjectWcTaskMgrDB projWcTaskMgrDB = new ProjectWcTaskMgrDB();
			projWcTaskMgrDB.loadProjectWcTasks(ctx, projectID, projTasks, null);
		}
		
		//2. Assign each role to its groups and users
		for(ProjectRoleAssignmentMap curProjRoleAssignmentMap : roleAssignmentMapList)
		{
			String curRoleGroupID = curProjRoleAssignmentMap.getRoleGroupID();
			
			//2.1. Role assignments to groups
			Vector<ProjectRoleAssignmentMap.GroupRoleAssignmentData> curRoleGroupAssignmentList = curProjRoleAssignmentMap.getGroupAssignments();
			if(! VectorUtils.isEmptyOrNull(curRoleGroupAssignmentList) )
			{
				for(ProjectRoleAssignmentMap.GroupRoleAssignmentData curRoleGroupAssignment : curRoleGroupAssignmentList)
				{
					String targetGroupID = curRoleGroupAssignment.getGroupID();
					String targetGroupAssigneeUserID = curRoleGroupAssignment.getAssigneeUserID();
					
					// checkTaskAssignee is false in both batch calls, so no task is reassigned on
					// this path.
					assignRoleInProjectImpl(ctx, operator, projectID, curRoleGroupID, targetGroupID, true, targetGroupAssigneeUserID, projTasks, false, roleAssignmentEventData);
				}
			}
			
			//2.2. Role assignments to users
			Vector<String> curRoleUserAssignmentList = curProjRoleAssignmentMap.getUserAssignments();
			if(! VectorUtils.isEmptyOrNull(curRoleUserAssignmentList) )
			{
				for(String curTargetAssignmentUserID : curRoleUserAssignmentList)
				{
					assignRoleInProjectImpl(ctx, operator, projectID, curRoleGroupID, curTargetAssignmentUserID, false, null, projTasks, false, roleAssignmentEventData);
				}
			}
		}
		
		return roleAssignmentEventData;
	}
}
