/*
 * Builds a user's combined "my work" list of pending document approvals and project tasks,
 * rendered as XML or JSON, and also returns counts of each kind. Every public call sets up a
 * context on the shared _setupUtil, does its work, and releases connections in a finally block.
 * Bits of interestedIn choose what to load, and filter code 4 switches to "indirect" lists, which
 * keep only entries tied to project roles that two users share. Approval rows are collapsed to one
 * entry per document version and checked for view permission in one batched fetch. They are then
 * enriched with owners and page counts, and merged with the tasks into one order after both lists
 * are sorted by the same sortingCode.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.PageListTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Transactions are bean-managed and nothing is kept between calls except _setupUtil, so each
 * business method must pair setupWebCenterContext with releaseConnections inside the same
 * invocation.
 */
@Stateless(mappedName = "webcenter/ejb/MyWorkTM")
@LocalBean
@Remote(value = { MyWorkTM.class })
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class MyWorkTMBean implements MyWorkTM {

	private static final Logger _logger = LogMgr.getLogger(MyWorkTMBean.class);

	// Created in ejbCreate, so a business method can only use it after that has succeeded; it
	// gives access to the context, the license checks, the document permission fetches and
	// connection release.
	private EjbSetup _setupUtil;

	// Used only by generatePageListInfo to count the pages each approver still has to approve.
	@EJB
	private PageListTMBean pageListBean;

	// Used only by loadGlobalOptions, to find out whether approving requires the password to be
	// entered again.
	@EJB
	private ApprovalBean approvalBean;

	// Keys of the options map built by loadGlobalOptions; each is set to the string "1" or "0" for
	// the renderer.
	private static final String SECURITY_ALLOW_APPROVAL_OUTSIDE_VIEWER = "security_allow_approval_outside_viewer";
	private static final String SECURITY_REVALIDATE_PW_ON_APPROVAL = "security_revalidate_pw_on_approval";

	// Runs once per instance after injection; any setup failure is logged and rethrown as
	// CreateException, so the instance never serves calls with a half-built _setupUtil.
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil = new EjbSetup();
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
			throw new CreateException(ex.getMessage());
		}
	}

	// XML form of the list; the caller decides whether root tags are written.
	@WCRUser
	@Override
	public String loadUserToDoListXML(String userIdentity, String userID, String indirectUserID, short sortingCode, short filterCode,
			boolean activeProjectsOnly, boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn, boolean includeRootTags) {
		return loadUserToDoList(userIdentity, userID, indirectUserID, sortingCode, filterCode, activeProjectsOnly, includeCreatedTask,
				maxItemsPerCategory, interestedIn, false, includeRootTags);
	}

	// JSON form; it always passes true for the root-element flag and leaves none of that choice to
	// the caller.
	@WCRUser
	@Override
	public String loadUserToDoListJSON(String userIdentity, String userID, String indirectUserID, short sortingCode, short filterCode,
			boolean activeProjectsOnly, boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn) {
		return loadUserToDoList(userIdentity, userID, indirectUserID, sortingCode, filterCode, activeProjectsOnly, includeCreatedTask,
				maxItemsPerCategory, interestedIn, true, true);
	}

	// interestedIn is a bit mask: value 1 asks for approvals and value 2 asks for tasks. For
	// example, 3 loads both and 2 loads only tasks. filterCode 4 loads the lists of indirectUserID
	// as seen by userID instead of userID's own lists.
	private String loadUserToDoList(String userIdentity, String userID, String indirectUserID, short sortingCode, short filterCode,
			boolean activeProjectsOnly, boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn, boolean asJSON,
			boolean includeRootTags) {
		try {
			// The context must be set up before getWebCenterContext is called, or there is no
			// context to read.
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// The authenticated object is used later for the document permission checks, the
			// current-user lookup and the page counts.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

			// Starts as an empty list rather than null, so the collapsing step still gets a list
			// when approvals are not requested.
			List<UserToDoView> approverToDoList = new ArrayList<>();
			// Stays null when tasks are not requested; mergeToDoWork treats a null pair the same
			// as an empty task list.
			Pair<Integer, Vector<ProjectWcTaskView>> projectWcTasksTodoSortedList = null;

			// bit 1: approvals requested, filter code 4: indirect to-do list
			if ((interestedIn & 1) == 1) {
				if (filterCode == 4) {
					approverToDoList = loadIndirectApproverToDoList(ctx, aco, userID, indirectUserID, sortingCode, activeProjectsOnly);
				} else {
					approverToDoList = loadApproverToDoList(ctx, aco, userID, sortingCode, filterCode, activeProjectsOnly);
				}
			}
			// bit 2: tasks requested
			if ((interestedIn & 2) == 2) {
				if (filterCode == 4) {
					projectWcTasksTodoSortedList = loadIndirectProjectWcTasksTodoSortedList(ctx, userIdentity, userID, indirectUserID,
							includeCreatedTask, activeProjectsOnly, sortingCode, maxItemsPerCategory);
				} else {
					projectWcTasksTodoSortedList = loadProjectWcTasksTodoSortedList(ctx, userID, sortingCode, filterCode, activeProjectsOnly,
							maxItemsPerCategory, includeCreatedTask);
				}
				Vector<ProjectWcTaskView> taskList = projectWcTasksTodoSortedList.getRight();

				if (taskList != null) {
					// Owners are loaded in one batched pass before rendering, so the renderer does
					// not fetch them task by task.
					loadTaskListOwners(ctx, taskList);
				}
			}
			// Approvals are collapsed per document version here, before the merge, so each version
			// appears once in the output.
			return mergeToDoWork(ctx, aco, asJSON, includeRootTags, getFinalApprovalTodoList(approverToDoList),
					projectWcTasksTodoSortedList, sortingCode);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadUserToDoList", e);
			// SQL errors are mapped to the SQL tag, and WebCenterRemoteException is rethrown
			// unwrapped so its own tag reaches the caller; everything else is wrapped as an
			// unknown error.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadUserToDoList", e);
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			// Runs on success and on every failure path, so the connections opened by
			// setupWebCenterContext are always handed back.
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	@Override
	public int loadAmountOfToDoApprovals(String userIdentity, String approvalUserID, short filterCode, boolean onlyActiveProjects)
			throws WebCenterRemoteException {
		// The ID format is checked before any context is set up, so a bad ID fails fast without
		// opening connections.
		if (!IdGenerator.isIDFormat(approvalUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approvalUserID id parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// The count comes entirely from the database layer, with the same filterCode and
			// project flag that the list query uses.
			return UserToDoMgrDB.loadUserToDoListCount(ctx, approvalUserID, filterCode, onlyActiveProjects);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@WCRUser
	@Override
	public int loadProjectWCTasksTodoCount(String userIdentity, String ownerId, boolean include_created_tasks, boolean only_active_projects,
			int assignedToOption) throws WebCenterRemoteException {
		// Validated before setup, as in loadAmountOfToDoApprovals; a malformed ID never reaches
		// the count query.
		if (!IdGenerator.isIDFormat(ownerId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Owner User ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			// -1 equals no taskmanagement license.
			if (!_setupUtil.hasTaskManagementLicense()) {
				return -1;
			}
			return new ProjectWcTaskMgrDB().loadProjectWcTasksTodoListAmount(ctx, ownerId, include_created_tasks, only_active_projects,
					assignedToOption);

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWCTasksTodoCount", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "ProjectWcTaskMgrTMBean:loadProjectWCTasksTodoCount", e);
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * For each person/group/workflow grouped together, append it to the UserToDoView object, to make it
	 * combined person/group/workflow :-)
	 * 
	 */
	private List<UserToDoView> getFinalApprovalTodoList(List<UserToDoView> approverToDoList) {
		// Collapses rows that share a document version (compared ignoring case) into the first
		// such row. Each row's group identity is appended to that first row's approver identities.
		// Example: rows V/groupA, W/groupC, V/groupB give two entries, V with [A, B] and W with
		// [C], in order of first appearance. Each row scans the result built so far, so the work
		// grows with the square of the row count.
		List<UserToDoView> approverToDoListActual = new ArrayList<>();
		if (CollectionUtils.checkForValue(approverToDoList)) {
			for (UserToDoView userToDoView : approverToDoList) {
				String docVerID = userToDoView.getDocVersionID();
				boolean existsInFinalList = false;

				// Order within the array is group ID, group name, role flag; generatePageListInfo
				// reads index 0 as the approver ID.
				String[] approvalIdentity = {userToDoView.getGroupID(), userToDoView.getGroupName(),
						userToDoView.getGroupIsRoleFlag()};

				for (UserToDoView userToDoViewTemp : approverToDoListActual) {
					String docVerIDtemp = userToDoViewTemp.getDocVersionID();
					if (docVerIDtemp.equalsIgnoreCase(docVerID)) {
						existsInFinalList = true;

						Vector<String[]> appIdentities = userToDoViewTemp.getApproverIdentities();
						// The vector held by the earlier entry is extended and then set back, so
						// that entry ends up carrying every approver of the version.
						appIdentities.add(approvalIdentity);
						userToDoViewTemp.setApproverIdentities(appIdentities);
						break;
					}
				}
				// new UTD entry, set thumbnail data
				if (!existsInFinalList) {
					// Only the first row of each version gets a thumbnail URL and enters the
					// result; later rows of the same version contribute just their identity.
					String thumbnailURL = "DocumentGetThumbnailData.jsp?docid=" + userToDoView.getDocID() + "&docverid="
							+ userToDoView.getDocVersionID() + "&forcethumbnail=true";
					userToDoView.setThumbnailUrl(thumbnailURL);

					Vector<String[]> appIdentity = new Vector<>();
					appIdentity.add(approvalIdentity);
					userToDoView.setApproverIdentities(appIdentity);
					approverToDoListActual.add(userToDoView);
				}
			}
		}
		return approverToDoListActual;
	}

	private String mergeToDoWork(AppContext ctx, AccessControlObject aco, boolean asJSON, boolean includeRootElements,
			List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks, short sortingCode) throws SQLException, Exception {
		// Booleaans for easier null checks
		boolean taskBoolean = tasks != null && CollectionUtils.checkForValue(tasks.getRight());
		boolean approvalsBoolean = CollectionUtils.checkForValue(approvals);

		// Loaded once and attached to each approval whose group ID is not in ID format, so those
		// rows show the current user as the approver.
		User currentUser = new UserDB().loadSimpleUserInfoById(ctx, aco.getUserId());

		Vector<User> docOwnerList = new Vector<>();
		// if we have approvals, fetch owners
		Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo = null;
		if (approvalsBoolean) {

			// Load the document owner User objects
			Set<String> docOwnerTable = new HashSet<>();
			// A set, so each distinct author is loaded only once in the single bulk call below;
			// authors whose ID is not in ID format are skipped.
			for (UserToDoView userToDoView : approvals) {
				if (IdGenerator.isIDFormat(userToDoView.getAuthorID())) {
					docOwnerTable.add(userToDoView.getAuthorID());
				}
				if (!IdGenerator.isIDFormat(userToDoView.getGroupID())) {
					userToDoView.setApproverUser(currentUser);
				}
			}
			// Fills docOwnerList in place; that same list is also handed to the renderer at the
			// end.
			new UserMgrDB().loadSpecifiedUserList(ctx, new Vector<>(docOwnerTable), docOwnerList);
			if (CollectionUtils.checkForValue(docOwnerList)) {
				for (UserToDoView userToDoView : approvals) {
					for (User docOwner : docOwnerList) {
						// Links each approval to its author by object ID; approvals whose author
						// was not found keep no author user.
						if (Objects.equals(docOwner.getObjectID(), userToDoView.getAuthorID())) {
							userToDoView.setAuthorUser(docOwner);
							break;
						}
					}
				}
			}

			// Generate the newly amount of pages to approve
			pageListInfo = generatePageListInfo(aco, approvals);
		}

		// task list.
		List<ProjectWcTaskView> taskList = (taskBoolean ? tasks.getRight() : new ArrayList<ProjectWcTaskView>());

		// list of what task and approval need to be filled in...
		int approvalRunner = 0;
		int taskRunner = 0;

		// sort en loop through the task list and the approval list.
		new ApprovalComparator(sortingCode).sortApprovals(approvals);
		new TaskComparator(sortingCode).sortTask(taskList);

		// entries are (1 = approval, 2 = task) with the index in the matching list
		List<Pair<Short, Integer>> mergedIndexList = new ArrayList<>();
		// Merge both lists
		if (taskBoolean && approvalsBoolean) {
			MyWorkComparator comparator = new MyWorkComparator(sortingCode);

			// LOOP, and check which one is higher.
			while (approvalRunner < approvals.size() && taskRunner < taskList.size()) {
				// Simple comparison
				UserToDoView utdv = approvals.get(approvalRunner);
				ProjectWcTaskView pwtv = taskList.get(taskRunner);
				// Ties go to the approval. Example: approvals [a1, a2] and tasks [t1] with a1 <=
				// t1 < a2 give (1,0), (2,0), and then the tail adds (1,1).
				if (comparator.compare(utdv, pwtv) <= 0) {
					mergedIndexList.add(new Pair<>((short) 1, approvalRunner));
					approvalRunner++;
				} else {
					mergedIndexList.add(new Pair<>((short) 2, taskRunner));
					taskRunner++;
				}
			}
		}

		// add the remaining approvals/tasks to the list.
		for (int i = approvalRunner; i < approvals.size(); i++) {
			mergedIndexList.add(new Pair<>((short) 1, i));
		}
		for (int i = taskRunner; i < taskList.size(); i++) {
			mergedIndexList.add(new Pair<>((short) 2, i));
		}

		// load some information about which options are shown.
		ValueData globalOpts = loadGlobalOptions(ctx, aco);

		// Begin generation of the response
		MyWorkUtil util = (asJSON ? new MyWorkJSONUtil(approvalsBoolean, taskBoolean) : new MyWorkXMLUtil(approvalsBoolean, taskBoolean));

		// The renderer gets the original tasks pair and resolves task entries through the indexes
		// in mergedIndexList.
		return util.getAsString(pageListInfo, docOwnerList, approvals, tasks, mergedIndexList, includeRootElements, globalOpts);
	}

	private ValueData loadGlobalOptions(AppContext ctx, AccessControlObject aco) throws SQLException, Exception {
		ValueData map = new ValueData();

		boolean allowApprovalOutsideViewer = true;
		ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();

		// A missing key or "0" means approval outside the viewer is allowed; any other value, such
		// as "1", turns the output flag to "0".
		String allowApprovalOutsideViewerDBFlag = _profileDefDB.loadKey(ctx, "WC_HIDE_APPROVAL_OUTSIDE_VIEWER");
		allowApprovalOutsideViewer = (allowApprovalOutsideViewerDBFlag == null || allowApprovalOutsideViewerDBFlag.equals("0"));
		map.setValue(SECURITY_ALLOW_APPROVAL_OUTSIDE_VIEWER, allowApprovalOutsideViewer ? "1" : "0");

		// Decided per user by the approval bean for the authenticated object.
		boolean isRequirePWRevalidationOnApproval = approvalBean.requiresPasswordValidationLocal(ctx, aco);
		map.setValue(SECURITY_REVALIDATE_PW_ON_APPROVAL, isRequirePWRevalidationOnApproval ? "1" : "0");

		// Maybe fetch this from the DB directley so we ensure not to add a new caching layer.
		map.setValue("reasonsForRejectionEnabled",
				ProfileDefaultDB.getCachedProfileDefault().isReasonsForRejectionListConfigured() ? "1" : "0");

		return map;
	}

	private Map<String, List<Triplet<Boolean, String, Properties>>> generatePageListInfo(AccessControlObject aco,
			List<UserToDoView> approvalList) {
		// Only approvals whose document type matches the one fixed type ID get an entry. The map
		// is keyed by document version and holds one triplet per approver identity: whether it is
		// a group, the approver ID, and the page-count properties.
		Map<String, List<Triplet<Boolean, String, Properties>>> result = new HashMap<>();
		for (UserToDoView userToDoView : approvalList) {
			if (userToDoView.getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
				Vector<String[]> approvers = userToDoView.getApproverIdentities();
				// Only store if not already previously added
				if (!result.containsKey(userToDoView.getDocVersionID())) {
					result.put(userToDoView.getDocVersionID(), new ArrayList<Triplet<Boolean, String, Properties>>());
				}

				for (int j = 0; j < approvers.size(); j++) {
					String[] approver = approvers.elementAt(j);

					String approverID = approver[0];

					Properties props = null;
					boolean isGroupApprover;

					// An approver ID in ID format is treated as a group and its pages are counted
					// for that group; any other identity is counted for the current user's own ID.
					if (IdGenerator.isIDFormat(approverID)) {
						props = pageListBean.getNrOfPagesToApprove(aco.getEncryptedValue(), userToDoView.getDocID(), null, approverID);
						isGroupApprover = true;
					} else {
						props = pageListBean.getNrOfPagesToApprove(aco.getEncryptedValue(), userToDoView.getDocID(), aco.getUserId(), null);
						isGroupApprover = false;
					}

					// Put the found data in the hashmap
					result.get(userToDoView.getDocVersionID()).add(new Triplet<>(isGroupApprover, approverID, props));
				}
			}
		}
		return result;
	}

	private List<UserToDoView> loadApproverToDoList(AppContext ctx, AccessControlObject aco, String ApprovalUserID, short sortingCode,
			short filterCode, boolean onlyActiveProjects) throws WebCenterRemoteException {
		// Rejected before any query; this exception is thrown before the try, so it reaches the
		// caller unwrapped.
		if (!IdGenerator.isIDFormat(ApprovalUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");
		}
		List<UserToDoView> utdList = new ArrayList<>();
		try {
			// Fills utdList in place with the approver's rows for the given filterCode and project
			// flag.
			UserToDoMgrDB.loadUserToDoListExt(ctx, ApprovalUserID, utdList, sortingCode, filterCode, onlyActiveProjects);
			// Marks rows whose document the caller may not view; it does not remove them.
			checkViewPermissionsForUTDList(aco, utdList);
			// An empty result becomes null rather than an empty list.
			return CollectionUtils.checkForValue(utdList) ? utdList : null;
		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	private Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedList(AppContext ctx, String ownerId, short sortingCode,
			short filterCode, boolean only_active_projects, int maxItems, boolean include_created_tasks) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(ownerId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Owner User ID parameter");
		}
		try {
			_setupUtil.validateTaskManagementLicense();

			return new ProjectWcTaskMgrDB().loadProjectWcTasksTodoListSorted(ctx, ownerId, null, include_created_tasks, only_active_projects,
					sortingCode, filterCode, maxItems);
		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	/**
	 * Retrieve the document To Do entries of the target approver that are assigned to a project role the source user shares with
	 * the target approver.
	 */
	private List<UserToDoView> loadIndirectApproverToDoList(AppContext ctx, AccessControlObject aco, String sourceUserID,
			String targetApproverUserID, short sortingCode, boolean onlyActiveProjects) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(sourceUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Source User ID parameter");
		}
		if (!IdGenerator.isIDFormat(targetApproverUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Target Approver User ID parameter");
		}

		try {
			List<UserToDoView> utdList = new ArrayList<>();
			// The target's rows are always loaded with filter code 2, whatever filter the caller
			// passed; the role filtering below runs only when this load reports true.
			if (UserToDoMgrDB.loadUserToDoListExt(ctx, targetApproverUserID, utdList, sortingCode, (short) 2,
					onlyActiveProjects)) {

				// - get list of the role and project assignments(s) between the
				// source user and the target approver:
				Vector<Pair<String, String>> projectRoleSharedList = new Vector<>();
				// Fills projectRoleSharedList with (project ID, group ID) pairs shared by the two
				// users; a false return clears the list below, so nothing is shown.
				if (new UserToDoMgrDB().loadAllGroupRoleAssignmentsForIndirectAssignee(ctx, sourceUserID, targetApproverUserID,
						projectRoleSharedList)) {	
					// remove invalid entries now!
					for (int i = utdList.size(); i >= 1; i--) {
						UserToDoView curUTD = utdList.get(i - 1);
						String approverGroupID = curUTD.getGroupID();
						// Only role-group rows can stay: rows with no group ID, or with role flag
						// "0", go to the else branch and are removed.
						if (StringUtils.checkForValue(curUTD.getGroupID()) && !curUTD.getGroupIsRoleFlag().equals("0")) {
							// now, take note of the role assignment: if we
							// find
							// the string object in the shared list, then this
							// means that the Role and Project assignments as
							// considered to be valid; otherwise, we have to
							// remove the entry:

							String projectID = curUTD.getProjecID();
							Pair<String, String> curApproverProjectRolePair = new Pair<>(projectID, approverGroupID);
							// Relies on Pair equality: a row stays only when its exact (project,
							// group) pair is among the shared assignments.
							if (!projectRoleSharedList.contains(curApproverProjectRolePair)) {
								utdList.remove(i - 1);
							}

						} // now, if the group is not a Project Role:
						else {
							utdList.remove(i - 1);
						}
					}
					// batch up permission check
					checkViewPermissionsForUTDList(aco, utdList);
				} else {
					utdList.clear();
				}
			}	
			// Unlike loadApproverToDoList, an empty result here is returned as an empty list, not
			// null.
			return utdList;
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	/**
	 * Retrieve the WC-Task To Do entries of the target indirect assignee whose owner is a project role the source user shares with
	 * the target indirect assignee.
	 */
	private Pair<Integer, Vector<ProjectWcTaskView>> loadIndirectProjectWcTasksTodoSortedList(AppContext ctx, String userIdentity,
			String sourceUserID, String targetIndirectAssigneeUserID, boolean include_created_tasks, boolean only_active_projects,
			short sortingCode, int maxItems) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(sourceUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Source User ID parameter");
		}
		if (!IdGenerator.isIDFormat(targetIndirectAssigneeUserID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid Target Indirect Assignee User ID parameter");
		}
		try {
			_setupUtil.validateTaskManagementLicense();

			// The target's tasks are always loaded with filter code 2, whatever filter the
			// top-level call used.
			Pair<Integer, Vector<ProjectWcTaskView>> tasksMap = new ProjectWcTaskMgrDB().loadProjectWcTasksTodoListSorted(ctx,
					targetIndirectAssigneeUserID, null, include_created_tasks, only_active_projects, sortingCode,
					(short) 2, maxItems);

			// A null pair or an empty task vector is returned unchanged, with no role filtering.
			if (tasksMap != null && CollectionUtils.checkForValue(tasksMap.getRight())) {

				Vector<Pair<String, String>> projectRoleSharedList = new Vector<>();

				if (new UserToDoMgrDB().loadAllGroupRoleAssignmentsForIndirectAssignee(ctx, sourceUserID, targetIndirectAssigneeUserID,
						projectRoleSharedList)) {
					Vector<ProjectWcTaskView> completeProjTaskList = tasksMap.getRight();

					// Backwards iteration for the same reason as in the approval filter: removals
					// do not skip entries.
					for (int i = completeProjTaskList.size(); i >= 1; i--) {
						ProjectWcTaskView curProjTask = completeProjTaskList.get(i - 1);

						boolean curTaskOwnerIsRole = curProjTask.isOwnerRole();
						// Tasks owned by a user rather than a role are always dropped from the
						// indirect list.
						if (!curTaskOwnerIsRole) {
							completeProjTaskList.remove(i - 1);
						} else {

							String projectID = curProjTask.getProjectID();
							Pair<String, String> curApproverProjectRolePair = new Pair<>(projectID, curProjTask.getOwnerID());
							if (!projectRoleSharedList.contains(curApproverProjectRolePair)) {
								completeProjTaskList.remove(i - 1);
							}
						}
					}
					// The pair is rebuilt so its count equals the number of tasks left after
					// filtering, not the count from the query.
					tasksMap = new Pair<>(completeProjTaskList.size(), completeProjTaskList);
				} else {
					// With no shared role assignments no task is visible, so a zero count and an
					// empty vector are returned.
					tasksMap = new Pair<>(0, new Vector<ProjectWcTaskView>());
				}
			}

			return tasksMap;

		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

	/**
	 * Do the view permission check in one go, for all documents of the UTDList <br>
	 * - Uses a FetchHandler to load the permissions of the UTD objects (Approver ToDo Items!) - We also handle the permission check
	 * errors
	 */
	private void checkViewPermissionsForUTDList(AccessControlObject aco, List<UserToDoView> utdList) {
		if (CollectionUtils.checkForValue(utdList)) {
			// Each document's permission request is queued on this handler and all of them are
			// resolved together in loadAllAndGet below.
			FetchHandler fh = new FetchHandler();
			// Shared sink for errors that the per-document handlers cannot absorb, such as SQL
			// failures.
			final FetchResult<Void> fetchResult = FetchResult.nop();

			for (final UserToDoView curUTDObject : utdList) {
				final String curDocumentID = curUTDObject.getDocID();
				// A failed permission fetch is sorted by type. A WebCenterRemoteException is
				// treated as denied access and only flags the row, while SQL and other errors are
				// wrapped and bubbled into fetchResult.
				_setupUtil.getDocPermission(fh, aco, curDocumentID).errorsHandle(new FetchErrorHandler() {

					@Override
					public void handleError(final Exception ex) {
						FetchResult.nop().errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
							@Override
							public void withResult(Void item) throws Exception {
								try {
									// Rethrowing the captured exception lets the catch clauses
									// below dispatch on its runtime type.
									throw ex;
								} catch (WebCenterRemoteException e) {
									_logger.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID
											+ ") is not accessible to the current User accessing indirect Approvals ToDo list.");
									curUTDObject.setIsCurUserAllowedAccess(false);
								} catch (SQLException e) {
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
								} catch (Exception e) {
									throw new com.valvonex.wc.ejb.WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
								}
							}
						});
					}
				}).consume(new FetchConsumer<Permission>() {

					@Override
					public void withResult(Permission curDocPerm) throws Exception {
						// A null permission or one without view rights flags the row as not
						// accessible; the row stays in the list for the renderer.
						if ((curDocPerm == null) || (!curDocPerm.isView())) {
							_logger.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID
									+ ") is not accessible to the current User accessing indirect Approvals ToDo list.");
							curUTDObject.setIsCurUserAllowedAccess(false);
						}
					}
				});
			}

			try {
				// Runtime exceptions propagate to the caller; checked ones were already routed
				// through fetchResult by the callbacks above.
				fh.loadAllAndGet(fetchResult);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// checked errors are in fetchResult and handled by now.
			}
		}
	}

	/**
	 * Load task owner, group and previous task owner. We call this batched utility method that ensures there is no multiple, one
	 * after the other, retrieve of task owner stuff for the same tasks.
	 * 
	 */
	private void loadTaskListOwners(AppContext ctx, List<ProjectWcTaskView> taskList) throws SQLException {
		// One cache serves owners and previous owners, keyed by ID. For example, three tasks with
		// the same owner cause one loadTaskOwner call, and a previous owner with that same ID
		// reuses it.
		Map<String, ProjectWCTaskOwner> ownerCache = new HashMap<>();

		ProjectWcTaskMgrDB projectWcTaskMgr = new ProjectWcTaskMgrDB();

		for (ProjectWcTaskView taskView : taskList) {
			String ownerID = taskView.getOwnerID();
			String previousOwnerID = taskView.getPreviousOwnerID();

			// Owners whose ID is not in ID format, and owners already marked as loaded, are left
			// as they are.
			if ((IdGenerator.isIDFormat(ownerID)) && (!taskView.getTaskOwner().isLoaded())) {
				ProjectWCTaskOwner owner = ownerCache.get(ownerID);

				if (owner == null) {
					owner = projectWcTaskMgr.loadTaskOwner(ctx, taskView);
					ownerCache.put(ownerID, owner);
				}
				taskView.setTaskOwner(owner);
			}

			if ((IdGenerator.isIDFormat(previousOwnerID)) && (!taskView.getPreviousTaskOwner().isLoaded())) {
				ProjectWCTaskOwner previousOwner = ownerCache.get(previousOwnerID);

				if (previousOwner == null) {
					previousOwner = projectWcTaskMgr.loadPreviousOwner(ctx, taskView);
					ownerCache.put(previousOwnerID, previousOwner);
				}
				taskView.setPreviousTaskOwner(previousOwner);
			}
		}
		// load all appropriate assignment configs with a single DB query.
		projectWcTaskMgr.loadRoleAssignmentsForTaskViewList(ctx, taskList);
	}

	// Returns the raw sorted task pair as loaded, without owner loading or merging with approvals.
	@Deprecated
	@WCRUser
	@Override
	public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedListForSDK(String UserIdentity, String ownerId,
			short sortingCode, short filterCode, boolean only_active_projects, int maxItems, boolean include_created_tasks) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			return loadProjectWcTasksTodoSortedList(ctx, ownerId, sortingCode, filterCode, only_active_projects, maxItems,
					include_created_tasks);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectwcTasksTodoSortedListForSDK", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// Returns the approver rows exactly as loaded and permission-flagged, without collapsing per
	// version; the result is null when nothing is found.
	@Deprecated
	@Override
	public List<UserToDoView> loadApproverToDoListForSDK(String userIdentity, String ApprovalUserID, short sortingCode, short filterCode,
			boolean onlyActiveProjects) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			return loadApproverToDoList(ctx, AccessControlMgr.getInstance().authenticate(userIdentity), ApprovalUserID, sortingCode,
					filterCode, onlyActiveProjects);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoListForSDK", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

}
