/*
 * Creates or updates one project per iteration value, then copies, links or moves documents into
 * it and can copy role members from the current project. doCreateProject drives each run. It reads
 * the node parameters, can expand an iterate attribute into several values, and then builds each
 * project in one of two ways: by posting multipart HTTP forms to a server's CreateProject,
 * UploadDocument and InviteMemberToProject pages, or, when running asynchronously against the
 * current server, by submitting a RenderFW form. After each project it copies roles if asked and
 * submits a ProjectCreatedByWFEvent to the event bus. The remaining overrides describe the node's
 * menus, parameter types and defaults to the workflow editor and adjust how parameters are
 * resolved.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

import com.adobe.internal.xmp.impl.Base64;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.RenderFWFormAPI;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectMember;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.MultiPartFormOutputStream;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor.RenderFWAttributesVisitor;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor.SDKAttributesVisitor;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.util.WFEngineHTTPUtl;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONObject;

/**
 * Workflow node executor that can run both synchronously (Execute) and asynchronously
 * (executeAsync); both entry points end in doCreateProject and differ only in the isAsync flag.
 */
public class WFEngineCreateProject extends WFEngineAbstractTaskExecuter implements IAsyncNodeTrait, IWIPNodeTrait {

	/**
	 * Node type key returned by getType; it matches the "createProject." prefix used by every
	 * parameter and menu key below.
	 */
	public static final String NODE_TYPE = "createProject";
	/**
	 * Database helpers are created once per executor instance and shared by every method and every
	 * iteration of a run.
	 */
	private final ProjectDB projectDB = new ProjectDB();
	private final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
	private final DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
	private final FolderDB folderDB = new FolderDB();
	private final CompanyDB companyDB = new CompanyDB();
	private final LocationDB locationDB = new LocationDB();
	private final ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();

	/**
	 * Returns true for every origin other than WEBCENTER_CURRENT, so only runs against the current
	 * server are offered the async path; doCreateProject ignores isAsync for a remote origin in
	 * any case.
	 */
	@Override
	public boolean forceSyncExecution(WF_TTaskExecution task) {
		WebCenterOrigin webCenterOrigin = WebCenterOrigin.fromString(
				(String) this.getParameter(task, "createProject.webcenterCurrentOrNot"));
		return webCenterOrigin != WebCenterOrigin.WEBCENTER_CURRENT;
	}

	/**
	 * Does the whole job, all iterations included, in one call, and returns null; asyncTrigger is
	 * not read.
	 */
	@Override
	public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

		this.doCreateProject(task, true);

		return null;
	}

	/**
	 * Synchronous entry point; with isAsync false, even the current server is handled through the
	 * HTTP form path.
	 */
	@Override
	public void Execute(final WF_TTaskExecution task) throws Exception {
		doCreateProject(task, false);
	}

	/**
	 * Runs the full node: it resolves the iteration values, enforces the project limit, loads
	 * shared data once, and then for each value builds its parameters, creates or updates a
	 * project, transfers documents, copies roles and logs the creation. An exception in any pass
	 * stops the loop, and projects made in earlier passes stay in place.
	 */
	private void doCreateProject(final WF_TTaskExecution task, boolean isAsync) throws Exception {
		// The "iterator" entry of this bag holds the current iteration value so that parameters
		// read during the pass can refer to it through the iterator smartname.
		final T_TName bag = getTName();
		String iterate = (String) this.getParameter(task, "createProject.iterateOrNot");
		String[] iteratorValues = null;
		Map<String, Set<String>> attValueDocMap = null;
		// In iterate mode the attribute yields the values plus attValueDocMap, which
		// getDocVersionIDsToAddFromIteration later uses to pick the documents to transfer; in any
		// other mode the map stays null.
		if (iterate.equals("createProject.iterate")) {
			Pair<String[], Map<String, Set<String>>> iterateInfo = getIterateAttributeValues(task,
					"createProject.iterateAttribute");
			iteratorValues = iterateInfo.getLeft();
			attValueDocMap = iterateInfo.getRight();
		}
		// Without iteration, or if no values came back, a single empty value gives exactly one
		// pass and so one project.
		if (iteratorValues == null) {
			iteratorValues = new String[] { "" };
		}
		// The limit comes from the profile option WF_MAX_PROJECTS_CREATED, default 100. For
		// example, 150 iterate values against the default fail here, before any project is
		// created.
		int maxNumberOfProjectsCreated = getMaxNumberOfProjectsCreated();
		if (iteratorValues.length > maxNumberOfProjectsCreated) {
			sLogger.log(Level.WARNING,
					"Workflow prevented to create {0} projects at once because it exceeded the limit of {1}.",
					new String[]{"" + iteratorValues.length, "" + maxNumberOfProjectsCreated});
			throw new WFEngineNodeExecutionException("wferror.maxProjectsCreatedExceeded");
		}

		// The iterator name is defined only once per bag, so running the node again does not
		// redefine it.
		if (!bag.IsDefined("iterator")) {
			bag.Define("iterator", T_TName.sName, T_TName.sTable);
		}
		// The current project's view is loaded once and handed to every pass's parameter object.
		ProjectView projectView = new ProjectView();
		this.projectDB.loadProjectView(this.getWebCenterContext(), this.getCurrentProjectID(), projectView, true,
				true);
		boolean overwriteRoles = Boolean
				.parseBoolean((String) this.getParameter(task, "createProject.overwriteRolesFromCurrentProject"));
		boolean isUpdateMode = Boolean
				.parseBoolean((String) this.getParameter(task, "createProject.projectUpdate"));
		List<Group> sourceRoles = null;
		// Source roles are read only when role copying is on and the node creates rather than
		// updates; they are loaded once before the loop, so every new project receives the same
		// role set from the current project.
		if (overwriteRoles && !isUpdateMode) {
			sourceRoles = this.getProjectTMBean().getProjectRoles("00001_0000000004",
					this.getCurrentProjectID());
		}
		// Each pass handles one trimmed value, e.g. " Blue " becomes "Blue".
		for (String iteratorValue : iteratorValues) {
			iteratorValue = iteratorValue.trim();
			// The value is stored before the parameters are built because getParameter re-resolves
			// values on each read, so this pass's parameters see this value.
			bag.SetValue("iterator", iteratorValue);
			WFEngineCreateProjectParameters params = new WFEngineCreateProjectParameters(task, this, projectView);
			// The origin is read again in each pass, through the same re-resolving getParameter.
			WebCenterOrigin webcenterOrigin = WebCenterOrigin
					.fromString((String) this.getParameter(task, "createProject.webcenterCurrentOrNot"));
			WebCenterConnection webCenterConnection;
			String newProjectID;

			// For the current server, the async path lets RenderFW create the project and transfer
			// documents inside one form submission, while the sync path posts the create form and
			// then transfers documents separately. The connection gets a null task here, so it is
			// built without the remote URL parameters.
			if (webcenterOrigin == WebCenterOrigin.WEBCENTER_CURRENT) {
				webCenterConnection = new WebCenterConnection(webcenterOrigin, this, null);
				if(isAsync) {
					RenderFWAttributesVisitor renderFWAttributesVisitor = new RenderFWAttributesVisitor(task, this);
					newProjectID = updateProjectAndTransferDocumentsRenderFW(params, renderFWAttributesVisitor, attValueDocMap, task);
				} else {
					SDKAttributesVisitor sdkAttributesVisitor = new SDKAttributesVisitor(task, this);
					newProjectID = this.updateProjectSDK(params, sdkAttributesVisitor, webCenterConnection);
					this.transferDocumentsSDK(newProjectID, webCenterConnection, webcenterOrigin, attValueDocMap, task);
				}
			} else {
				// Remote servers need the connection license; the check runs in every pass, before
				// any request is sent.
				if (!AdvancedConnectLicenseCache.isLicensed()) {
					throw new WFEngineNodeExecutionException("wferror.noLicenseRemoteConnection");
				}
				webCenterConnection = new WebCenterConnection(WebCenterOrigin.WEBCENTER_REMOTE, this, task);
				SDKAttributesVisitor sdkAttributesVisitor = new SDKAttributesVisitor(task, this);
				newProjectID = this.updateProjectSDK(params, sdkAttributesVisitor, webCenterConnection);
				this.transferDocumentsSDK(newProjectID, webCenterConnection, webcenterOrigin, attValueDocMap, task);
			}

			// Roles are copied only after the project exists and its ID is known. Local copies
			// match roles by object ID; remote copies match them by name, because the remote
			// server has its own IDs.
			if (sourceRoles != null) {
				if (webcenterOrigin == WebCenterOrigin.WEBCENTER_CURRENT) {
					this.copyRolesFromCurrentProject(sourceRoles, this.getCurrentProjectID(), newProjectID);
				} else {
					this.copyRolesToRemoteProject(sourceRoles, this.getCurrentProjectID(), newProjectID,
							webCenterConnection);
				}
			}
			// The history event is logged once per created or updated project, after roles are
			// handled.
			logProjectCreationInProjectHistory(webcenterOrigin, webCenterConnection, newProjectID);
		}
	}

	/**
	 * Builds a ProjectCreatedByWFEvent that carries the current project's ID and the new project's
	 * name. For the current server the name comes from the database, and a missing project throws
	 * wferror.projectnotfound. For a remote server the name is fetched with getRemoteProjectName,
	 * and the remote URL is stored on the event.
	 */
	private void logProjectCreationInProjectHistory(WebCenterOrigin webCenterOrigin,
					WebCenterConnection webCenterConnection, String newProjectID) throws Exception {
		com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent event;
		if (webCenterOrigin == WebCenterOrigin.WEBCENTER_CURRENT) {
			Project project = new Project();
			if (!projectDB.load(getWebCenterContext(),newProjectID, project)) {
				throw new WFEngineNodeExecutionException("wferror.projectnotfound");
			}
			event = new com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent(getWebCenterContext(), Operator.getWorkflowOperator(), getCurrentProjectID(), project.getName());
		} else {
			String projectName = getRemoteProjectName(webCenterConnection, newProjectID);
			event = new com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent(getWebCenterContext(), Operator.getWorkflowOperator(), getCurrentProjectID(), projectName);
			event.setWebCenterURL(webCenterConnection.webcenterURL);
		}
		if (event != null) {
			LocalBeanFinder.find(com.dorviza.webcenter.eventbus.EventBusBean.class).submitEvent(event);
		}
	}

	/**
	 * Gives each role of the new project the user and group members that the same role has in the
	 * current project. Roles are matched by object ID, and the _REQUESTOR role is skipped whatever
	 * its case. Errors are logged and swallowed, per role and for the whole method, so role
	 * copying never fails the node.
	 */
	private void copyRolesFromCurrentProject(final List<Group> sourceRoles, final String sourceProjectID,
			final String targetProjectID) {
		try {
			Vector<Group> targetRoles = this.getProjectTMBean().getProjectRoles("00001_0000000004",
					targetProjectID);
			// Only roles that already exist on the target project are copied; a source role
			// missing from this ID set is skipped.
			Set<String> targetRoleIds = new HashSet<>();
			for (Group role : targetRoles) {
				targetRoleIds.add(role.getObjectID());
			}
			ProjectUserMemberDB userMemberDB = new ProjectUserMemberDB();
			ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();
			for (Group sourceRole : sourceRoles) {
				if (sourceRole.getName().equalsIgnoreCase("_REQUESTOR")) {
					continue;
				}
				if (!targetRoleIds.contains(sourceRole.getObjectID())) {
					continue;
				}
				String roleId = sourceRole.getObjectID();
				try {
					List<ProjectUserMember> sourceUsers = userMemberDB.findUserMembersForRole(
							this.getWebCenterContext(), sourceProjectID, roleId, true);
					List<ProjectGroupMember> sourceGroups = groupMemberDB.findGroupProjectMembersForRole(
							this.getWebCenterContext(), sourceProjectID, roleId, true);
					// A role with no members in the source project is left untouched on the
					// target.
					if (sourceUsers.isEmpty() && sourceGroups.isEmpty()) {
						continue;
					}
					List<ProjectUserMember> targetUsers = userMemberDB.findUserMembersForRole(
							this.getWebCenterContext(), targetProjectID, roleId, true);
					List<ProjectGroupMember> targetGroups = groupMemberDB.findGroupProjectMembersForRole(
							this.getWebCenterContext(), targetProjectID, roleId, true);

					// Build oldMembers and newMap
					Vector<ProjectMember> oldMembers = new Vector<>();
					// oldMembers and newMap grow in step, one position each: every existing target
					// member is paired with an empty assignment, and every source member is paired
					// with a null old member and a new assignment. For example, 1 target user plus
					// 2 source groups and 1 source user give 4 positions: [targetUser|none],
					// [null|group1+assignee], [null|group2+assignee], [null|user].
					ProjectRoleAssignmentMap newMap = new ProjectRoleAssignmentMap(roleId);

					// Existing group and user members of the target role, without assignee
					for (ProjectGroupMember m : targetGroups) {
						oldMembers.add(m);
						newMap.addNoAssignee();
					}
					for (ProjectUserMember m : targetUsers) {
						oldMembers.add(m);
						newMap.addNoAssignee();
					}

					// Add source group members with assignees
					for (ProjectGroupMember g : sourceGroups) {
						// A null old member marks this position as a newly added group, together
						// with its assignee.
						oldMembers.add(null);
						newMap.addGroupAssignee(g.getGroupMemberID(), g.getAssigneeID());
					}

					// Add source user members
					for (ProjectUserMember u : sourceUsers) {
						oldMembers.add(null);
						newMap.addUserAssignee(u.getUserMemberID());
					}

					// Applies the whole assignment change for the role in one call, using the
					// fixed operator ID and the fixed flags shown.
					this.getProjectMgrTMBean().replaceRoleAssignmentsImpl(
							new Operator("00001_0000000004"), null,
							targetProjectID, oldMembers, newMap, false, true, true);
				} catch (Exception e) {
					// A failure on one role is logged and the loop moves on to the next role.
					sLogger.log(Level.WARNING, "Role inheritance failed for role " + sourceRole.getName()
							+ " on project " + targetProjectID + ", skipping.", e);
				}
			}
		} catch (Exception e) {
			sLogger.log(Level.WARNING, "Role inheritance failed for project " + targetProjectID + ", skipping.",
					e);
		}
	}

	/**
	 * Copies role members to a project on a remote server. Each member's local ID is resolved to a
	 * name, because the remote InviteMemberToProject form takes names. Only source roles whose
	 * name also exists on the remote project are handled, and the match ignores case. Errors are
	 * logged and swallowed per role and for the whole method.
	 */
	private void copyRolesToRemoteProject(final List<Group> sourceRoles, final String sourceProjectID,
			final String remoteProjectID, final WebCenterConnection webCenterConnection) {
		try {
			Set<String> remoteRoleNames = getRemoteRoleNames(webCenterConnection, remoteProjectID);

			ProjectUserMemberDB userMemberDB = new ProjectUserMemberDB();
			ProjectGroupMemberDB groupMemberDB = new ProjectGroupMemberDB();
			UserDB userDB = new UserDB();
			GroupDB groupDB = new GroupDB();

			// Cache for name lookups to avoid redundant DB queries
			Map<String, String> userNameCache = new HashMap<>();
			Map<String, String> groupNameCache = new HashMap<>();

			for (Group sourceRole : sourceRoles) {
				if (sourceRole.getName().equalsIgnoreCase("_REQUESTOR")) {
					continue;
				}
				String roleId = sourceRole.getObjectID();
				String roleName = sourceRole.getName();
				if (!remoteRoleNames.contains(roleName)) {
					continue;
				}
				try {
					List<ProjectUserMember> sourceUsers = userMemberDB.findUserMembersForRole(
							this.getWebCenterContext(), sourceProjectID, roleId, true);
					List<ProjectGroupMember> sourceGroups = groupMemberDB.findGroupProjectMembersForRole(
							this.getWebCenterContext(), sourceProjectID, roleId, true);
					if (sourceUsers.isEmpty() && sourceGroups.isEmpty()) {
						continue;
					}
					// Records whether a users post with replace already ran for this role, so the
					// groups post knows to append.
					boolean usersInvited = false;

					// Invite users first — InviteMemberToProject has replace semantics per role,
					// so whichever type is sent first resets the role, the second appends.
					if (!sourceUsers.isEmpty()) {
						List<String> resolvedUserNames = resolveUserNames(sourceUsers, userDB, userNameCache);
						if (!resolvedUserNames.isEmpty()) {
							inviteUsersToRemoteRole(webCenterConnection, remoteProjectID, roleName,
									resolvedUserNames, true);
							usersInvited = true;
						}
					}

					// Invite groups appends on top; only use replace if no users were invited
					if (!sourceGroups.isEmpty()) {
						// Two parallel lists: index i of resolvedAssigneeNames holds the assignee
						// of the group at index i of resolvedGroupNames. A group whose name cannot
						// be resolved is left out of both lists, which keeps them aligned.
						List<String> resolvedGroupNames = new ArrayList<>();
						List<String> resolvedAssigneeNames = new ArrayList<>();
						for (ProjectGroupMember groupMember : sourceGroups) {
							String groupId = groupMember.getGroupMemberID();
							String groupName = groupNameCache.get(groupId);
							if (groupName == null) {
								try {
									Group group = new Group();
									if (groupDB.load(this.getWebCenterContext(), groupId, group)) {
										groupName = group.getName();
										groupNameCache.put(groupId, groupName);
									}
								} catch (SQLException e) {
									sLogger.log(Level.WARNING, "Failed to resolve group name for ID " + groupId, e);
								}
							}
							if (groupName != null) {
								resolvedGroupNames.add(groupName);
								String assigneeId = groupMember.getAssigneeID();
								if (assigneeId != null && !assigneeId.isEmpty()) {
									String assigneeName = userNameCache.get(assigneeId);
									if (assigneeName == null) {
										try {
											User user = new User();
											if (userDB.load(this.getWebCenterContext(), assigneeId, user)) {
												assigneeName = user.getName();
												userNameCache.put(assigneeId, assigneeName);
											}
										} catch (SQLException e) {
											sLogger.log(Level.WARNING, "Failed to resolve assignee name for ID " + assigneeId, e);
										}
									}
									// assigneeName can still be null if the lookup failed; the
									// null keeps the list aligned and is later sent as an empty
									// representative.
									resolvedAssigneeNames.add(assigneeName);
								} else {
									resolvedAssigneeNames.add(null);
								}
							}
						}
						// Replace is used only when no users post was sent. With users and groups,
						// the users post resets the role and the groups post appends; with groups
						// alone, the groups post resets it.
						if (!resolvedGroupNames.isEmpty()) {
							inviteGroupsToRemoteRole(webCenterConnection, remoteProjectID, roleName,
									resolvedGroupNames, resolvedAssigneeNames,
									!usersInvited);
						}
					}
				} catch (Exception e) {
					sLogger.log(Level.WARNING, "Remote role inheritance failed for role " + roleName
							+ " on project " + remoteProjectID + ", skipping.", e);
				}
			}
		} catch (Exception e) {
			sLogger.log(Level.WARNING, "Remote role inheritance failed for project " + remoteProjectID
					+ ", skipping.", e);
		}
	}

	/**
	 * Maps user member IDs to user names, using the shared cache first. Users that cannot be
	 * loaded, or whose lookup throws SQLException, are dropped with a warning, so the result can
	 * be shorter than the input or empty, in which case no users post is sent.
	 */
	private List<String> resolveUserNames(List<ProjectUserMember> members, UserDB userDB, Map<String, String> cache) {
		List<String> names = new ArrayList<>();
		for (ProjectUserMember member : members) {
			String userId = member.getUserMemberID();
			String name = cache.get(userId);
			if (name == null) {
				try {
					User user = new User();
					if (userDB.load(this.getWebCenterContext(), userId, user)) {
						name = user.getName();
						cache.put(userId, name);
					}
				} catch (SQLException e) {
					sLogger.log(Level.WARNING, "Failed to resolve user name for ID " + userId, e);
				}
			}
			if (name != null) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Fetches the remote project's role names with a GET to GetRolesInProject.jsp. An "error" root
	 * throws, using its message child when present. A "role_list" root yields its non-empty role
	 * values. Any other root yields an empty set, and then no remote roles are copied.
	 */
	private Set<String> getRemoteRoleNames(final WebCenterConnection webCenterConnection, final String remoteProjectID)
			throws Exception {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("username", webCenterConnection.webcenterUserName);
		// Encode password
		parameters.put("password", Base64.encode(webCenterConnection.webcenterPassword));
		parameters.put("projectid", remoteProjectID);
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "GetRolesInProject.jsp", parameters);
		Document result = WFEngineHTTPUtl.doGet(url);
		Element root = result.getRootElement();
		if (root.getName().equalsIgnoreCase("error")) {
			Element message = root.getChild("message");
			throw new WFEngineNodeExecutionException("GetRolesInProject failed: " + (message != null ? message.getValue() : "unknown error"));
		}
		// The case-insensitive TreeSet makes contains("reviewer") true when the server returned
		// "Reviewer".
		Set<String> roleNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		if (root.getName().equalsIgnoreCase("role_list")) {
			List<Element> roles = root.getChildren("role");
			for (Element role : roles) {
				String name = role.getValue();
				if (name != null && !name.isEmpty()) {
					roleNames.add(name);
				}
			}
		}
		return roleNames;
	}

	/**
	 * Sends one multipart post that adds all given users to one remote role; each user adds a
	 * repeated usermembername/rolename field pair. A response whose root is "error" throws with
	 * the response text.
	 */
	private void inviteUsersToRemoteRole(final WebCenterConnection webCenterConnection,
			final String remoteProjectID, final String roleName, final List<String> userNames,
			final boolean replaceRole)
			throws Exception {
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "InviteMemberToProject.jsp", null);
		Pair<MultiPartFormOutputStream, URLConnection> post;
		MultiPartFormOutputStream out = null;
		try {
			post = WFEngineHTTPUtl.preparePost(url);
			out = post.getLeft();
			out.writeField("username", webCenterConnection.webcenterUserName);
			// Encode password
			out.writeField("password", Base64.encode(webCenterConnection.webcenterPassword));
			out.writeField("projectid", remoteProjectID);
			// ignoremissingrole: role may not exist in this project, skip instead of erroring
			out.writeField("ignoremissingrole", "1");
			// ignoremissingmember: user may not exist in remote WC, skip instead of erroring.
			out.writeField("ignoremissingmember", "1");
			// On the first member type sent per role, use replace to wipe existing members
			if (replaceRole) {
				out.writeField("replace", "1");
			}
			for (String userName : userNames) {
				out.writeField("usermembername", userName);
				out.writeField("rolename", roleName);
			}
			// The form stream is closed before doPost so that the request body is complete when
			// the response is read.
			out.close();
			Document result = WFEngineHTTPUtl.doPost(post.getRight());
			if (result.getRootElement().getName().equalsIgnoreCase("error")) {
				throw new WFEngineNodeExecutionException(
						"Remote InviteMemberToProject failed: " + result.getRootElement().getValue());
			}
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			throw e;
		}
	}

	/**
	 * Same form as inviteUsersToRemoteRole, but for groups. Each group adds a
	 * groupmembername/rolename/grouprepresentativename triple, taking the assignee at the same
	 * index, so the two lists must have equal length.
	 */
	private void inviteGroupsToRemoteRole(final WebCenterConnection webCenterConnection,
			final String remoteProjectID, final String roleName, final List<String> groupNames,
			final List<String> assigneeUserNames, final boolean replaceRole) throws Exception {
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "InviteMemberToProject.jsp", null);
		Pair<MultiPartFormOutputStream, URLConnection> post;
		MultiPartFormOutputStream out = null;
		try {
			post = WFEngineHTTPUtl.preparePost(url);
			out = post.getLeft();
			out.writeField("username", webCenterConnection.webcenterUserName);
			out.writeField("password", Base64.encode(webCenterConnection.webcenterPassword));
			out.writeField("projectid", remoteProjectID);
			out.writeField("ignoremissingrole", "1");
			// ignoremissingmember: group or assignee may not exist in remote WC, skip instead of erroring
			out.writeField("ignoremissingmember", "1");
			if (replaceRole) {
				out.writeField("replace", "1");
			}
			for (int i = 0; i < groupNames.size(); i++) {
				out.writeField("groupmembername", groupNames.get(i));
				out.writeField("rolename", roleName);
				String assigneeName = assigneeUserNames.get(i);
				// A group without an assignee, or whose assignee name could not be resolved, is
				// sent with an empty representative name.
				out.writeField("grouprepresentativename", assigneeName != null ? assigneeName : "");
			}
			out.close();
			Document result = WFEngineHTTPUtl.doPost(post.getRight());
			if (result.getRootElement().getName().equalsIgnoreCase("error")) {
				throw new WFEngineNodeExecutionException(
						"Remote InviteMemberToProject failed: " + result.getRootElement().getValue());
			}
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			throw e;
		}
	}

	/**
	 * Creates or updates a project by posting a multipart form to CreateProject.jsp on the
	 * connection's server, which may be the current one. Optional fields are written only when
	 * they hold a value. The response root must be "projectID", and its text is returned as the
	 * project's ID; any other root throws wferror.createProjectFailed.
	 */
	private String updateProjectSDK(WFEngineCreateProjectParameters params, SDKAttributesVisitor sdkAttributesVisitor, WebCenterConnection webCenterConnection) throws Exception {
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "CreateProject.jsp", null);
		Pair<MultiPartFormOutputStream, URLConnection> post;
		MultiPartFormOutputStream out = null;

		try {
			post = WFEngineHTTPUtl.preparePost(url);
			out = post.getLeft();

			out.writeField("username", webCenterConnection.webcenterUserName);
			out.writeField("password", Base64.encode(webCenterConnection.webcenterPassword));
			// The "action=create" field is sent only when not updating; in update mode the field
			// is left out.
			if (!params.updateProject) {
				out.writeField("action", "create");
			}
			if (StringUtils.checkForValue(params.projectName)) {
				out.writeField("projectname", params.projectName);
			}
			if (StringUtils.checkForValue(params.projectNameSuffix)) {
				out.writeField("projectnamesuffix", params.projectNameSuffix);
			}
			if (StringUtils.checkForValue(params.templateName)) {
				out.writeField("projecttemplatename", params.templateName);
			}
			if (StringUtils.checkForValue(params.projectDueDate)) {
				out.writeField("duedate", params.projectDueDate);
			}
			if (StringUtils.checkForValue(params.projectDescription)) {
				out.writeField("projectdescription", params.projectDescription);
			}
			if (StringUtils.checkForValue(params.projectStatusIDOrName)) {
				// A status given as an ID is loaded and sent by its status name, since this form
				// field receives a name; a status given as a name is sent as is.
				if (IdGenerator.isIDFormat(params.projectStatusIDOrName)) {
					CustomProjectStatus projectStatus = new CustomProjectStatus();
					this.projectStatusesDB.load(this.getWebCenterContext(), params.projectStatusIDOrName, projectStatus);
					out.writeField("newprojectstatus", projectStatus.getStatusName());
				} else {
					out.writeField("newprojectstatus", params.projectStatusIDOrName);
				}
			}

			if (StringUtils.checkForValue(params.customerName)) {
				out.writeField("customercompanyname", params.customerName);
			}
			// With no location, allowemptylocation=1 is sent instead of a location name.
			if (StringUtils.checkForValue(params.location)) {
				out.writeField("customerlocationname", params.location);
			} else {
				out.writeField("allowemptylocation", "1");
			}
			if (params.projectManager != null) {
				out.writeField("managername", params.projectManager.getName());
				// ismanagergroup is sent only when the manager's group flag is known; a null flag
				// sends no field.
				Boolean isGroup = params.projectManager.isGroup();
				if (isGroup != null) {
					out.writeField("ismanagergroup", isGroup ? "1" : "0");
				}
			}
			// A child project is linked to the project the workflow runs in.
			if (params.isChildProject){
                out.writeField("parentprojectid", this.getCurrentProjectID());
            }

			// Each attribute string from the visitor becomes one repeated "attribute" field, and
			// attrxmlformat=1 is added only when at least one was written.
			List<String> projectAttributes = sdkAttributesVisitor.getAttributes();
			if (CollectionUtils.checkForValue(projectAttributes)) {
				for (String attribute : projectAttributes) {
					out.writeField("attribute", attribute);
				}

				out.writeField("attrxmlformat", "1");
			}

			out.close();

			Document createProjectResult = WFEngineHTTPUtl.doPost(post.getRight());
			if (!createProjectResult.getRootElement().getName().equalsIgnoreCase("projectID")) {
				throw new WFEngineNodeExecutionException("wferror.createProjectFailed");
			}
			return createProjectResult.getRootElement().getValue();

		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
					sLogger.log(Level.WARNING, "Error while closing outputstream", e2);
				}
			}

			throw e;
		}
	}

	/**
	 * Chooses the document transfer for the SDK path. copyDocuments copies locally or uploads to
	 * the remote server. copyDocumentsMove is allowed only on the current server and otherwise
	 * throws wferror.remoteMoveDocFailed. Any other mode, including copyDocumentsNot, transfers
	 * nothing.
	 */
	private void transferDocumentsSDK(String newProjectID, WebCenterConnection webCenterConnection, WebCenterOrigin webcenterOrigin, Map<String, Set<String>> attValueDocMap, WF_TTaskExecution task) throws Exception {
		String transferDocumentsMode = (String) this.getParameter(task, "createProject.copyDocumentsOrNot");


		if (transferDocumentsMode.equals("createProject.copyDocuments")) {
			CopyDocumentsParameters copyDocumentsParams = CopyDocumentsParameters.readParamsForCopyDocuments(task, this);
			if (webcenterOrigin == WebCenterOrigin.WEBCENTER_CURRENT) { // copy from/to current wc
				copyOrMoveDocumentsLocal(FileTransferMode.COPY, copyDocumentsParams, newProjectID, attValueDocMap);
			} else {
				copyDocumentsRemote(webCenterConnection, copyDocumentsParams, newProjectID, attValueDocMap);
			}
		} else if (transferDocumentsMode.equals("createProject.copyDocumentsMove")) {
			if (webcenterOrigin != WebCenterOrigin.WEBCENTER_CURRENT) {
				throw new WFEngineNodeExecutionException("wferror.remoteMoveDocFailed");
			}
			CopyDocumentsParameters copyDocumentsParameters = CopyDocumentsParameters.readParamsForMoveDocuments(task, this);
			copyOrMoveDocumentsLocal(FileTransferMode.MOVE, copyDocumentsParameters, newProjectID, attValueDocMap);
		}
	}

	/**
	 * Looks up a remote project's name with a GET to GetProjects.jsp, filtered by project ID with
	 * type 6. The answer must follow the path get_project_list/project_list/project/name. Any
	 * missing step throws wferror.projectnotfound, and only the first project element is read.
	 */
	private String getRemoteProjectName(final WebCenterConnection webCenterConnection, final String projectID) throws Exception {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("username", webCenterConnection.webcenterUserName);
		// Encode password
		parameters.put("password", Base64.encode(webCenterConnection.webcenterPassword));
		parameters.put("type", "6");
		parameters.put("projectid", projectID);
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "GetProjects.jsp", parameters);
		Document createProjectResult = WFEngineHTTPUtl.doGet(url);


		boolean createProjectListExists = createProjectResult.getRootElement()
							      .getName()
							      .equalsIgnoreCase("get_project_list");

		if (!createProjectListExists) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}

		Element projectList =
				createProjectResult.getRootElement().getChild("project_list");
		if (projectList == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}

		Element project = projectList.getChild("project");
		if (project == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}

		Element nameElement = project.getChild("name");
		if (nameElement == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		}

		return nameElement.getValue();
	}

	/**
	 * Uploads each selected document version to the remote project as its own multipart post to
	 * UploadDocument.jsp, streaming the file from the local file store. Each response root must be
	 * "docversionid", otherwise the method throws. A failure stops the loop, and uploads already
	 * done stay on the remote project.
	 */
	private void copyDocumentsRemote(final WebCenterConnection webCenterConnection, final CopyDocumentsParameters copyDocumentsParams,
			final String newProjectID, Map<String, Set<String>> attValueDocMap)
					throws Exception {
		URL url = WFEngineHTTPUtl.getURL(webCenterConnection.webcenterURL, "UploadDocument.jsp", null);
		Pair<MultiPartFormOutputStream, URLConnection> post;
		MultiPartFormOutputStream out;
		// The document version IDs come from the iteration map; an empty result means no upload
		// requests are sent.
		Vector<String> docVersionIDsToAdd = getDocVersionIDsToAddFromIteration(attValueDocMap);
		if (!docVersionIDsToAdd.isEmpty()) {
			Vector<DocVersionView> docVersionViews = new Vector<>();
			this.docVersionMgrDB.loadDocVersionViewListByIds(this.getWebCenterContext(), docVersionIDsToAdd, docVersionViews);
			for (DocVersionView docVersionView : docVersionViews) {
				DocVersion docVersion = docVersionView.getDocVersion();
				out = null;
				try {
					post = WFEngineHTTPUtl.preparePost(url);
					out = post.getLeft();

					out.writeField("username", webCenterConnection.webcenterUserName);
					out.writeField("password", Base64.encode(webCenterConnection.webcenterPassword));
					out.writeField("projectid", newProjectID);
					// createproject=false makes the upload target the project already created by
					// updateProjectSDK.
					out.writeField("createproject", false);

					if (StringUtils.checkForValue(copyDocumentsParams.folderName)) {
						out.writeField("folder", copyDocumentsParams.folderName);
					}
					out.writeField("createnewdocversion", copyDocumentsParams.copyAsNewVersion);
					out.writeField("raiserevision", copyDocumentsParams.copyAsNewRevision);
					out.writeField("documentname", docVersionView.getDoc().getName());

					RemoteFile dataFile = getWebCenterContext().fileAPI().getDocVersionFile(docVersion);
					// try-with-resources closes the file's input stream even when writeFile fails.
					try (InputStream is = dataFile.openInputStream()) {
						out.writeFile("datafile", null, dataFile.getFileName(), is);
					}

					out.close();

					Document uploadDocResult = WFEngineHTTPUtl.doPost(post.getRight());
					if (!uploadDocResult.getRootElement().getName().equalsIgnoreCase("docversionid")) {
						throw new WFEngineNodeExecutionException("wferror.uploadDocumentFailed");
					}
				} catch (Exception e) {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e2) {
							sLogger.log(Level.WARNING, "Error while closing outputstream", e2);
						}
					}

					throw e;
				}
			}
		}
	}

	/**
	 * Copies or moves the selected document versions into the new project on the current server. A
	 * named target folder is resolved in the new project before any document is touched, and a
	 * missing folder throws wferror.folderNotFound. Without a folder name, folderID stays null.
	 */
	private void copyOrMoveDocumentsLocal(FileTransferMode fileTransferMode, final CopyDocumentsParameters copyDocumentsParams, final String newProjectID, Map<String, Set<String>> attValueDocMap) throws Exception {
		String folderID = null;
		if (StringUtils.checkForValue(copyDocumentsParams.folderName)) {
			Folder folder = this.folderDB
					.loadByFolderNameAndProject(this.getWebCenterContext(), copyDocumentsParams.folderName, newProjectID)
					.orElse(null);
			if (folder == null) {
				throw new WFEngineNodeExecutionException("wferror.folderNotFound");
			}
			folderID = folder.getObjectID();
		}

		// find docs
		Vector<String> docVersionIDsToAdd = getDocVersionIDsToAddFromIteration(attValueDocMap);
		if (docVersionIDsToAdd.isEmpty()) {
			return;
		}
		Vector<DocVersionView> docVersionViews = new Vector<>();
		this.docVersionMgrDB.loadDocVersionViewListByIds(this.getWebCenterContext(), docVersionIDsToAdd, docVersionViews);
		for (DocVersionView docVersionView : docVersionViews) {
			String docVerId = docVersionView.getDocVersion().getObjectID();
			// The source project must be unique: getProjectIdOfDocVersion throws for a version
			// that belongs to several projects, and that also stops a plain copy.
			String documentsSourceProjectId = this.getProjectIdOfDocVersion(docVerId);
			// Each copy gets an empty attribute container, the copy options from the parameters,
			// and a fixed false flag and null last argument. A null result throws
			// wferror.copyDocFailed, and documents already handled stay in place.
			DocVersionPair newDoc = this.copyOrMoveDocumentToProject(fileTransferMode, copyDocumentsParams.copyAsLink,
					documentsSourceProjectId, newProjectID, docVersionView.getDoc()
							.getObjectID(),
					docVerId, folderID, docVersionView.getDoc()
							.getName(),
					docVersionView.getDoc()
							.getDescription(),
					new AttrValuesContainer(), copyDocumentsParams.copyAsNewVersion,
					copyDocumentsParams.copyAsNewRevision,
					copyDocumentsParams.copyAnnotations, false, null
					);
			if (newDoc == null) {
				throw new WFEngineNodeExecutionException("wferror.copyDocFailed");
			}
		}
	}

	/**
	 * Creates or updates the project and transfers documents inside one RenderFW form submission,
	 * running as the workflow user's encrypted identity. The callback wraps every
	 * non-WebCenterRemoteException into one, and SQL errors get their own tag, so submitForm
	 * always sees that one exception type. The new ID is put into projectId by the api calls, or
	 * set directly when an existing project is updated.
	 */
	private String updateProjectAndTransferDocumentsRenderFW(final WFEngineCreateProjectParameters params, final RenderFWAttributesVisitor attributesVisitor, final Map<String, Set<String>> attValueDocMap, final WF_TTaskExecution task) {
		AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
		String userIdentity = aco.getEncryptedValue();
		RenderFWFormAPI.CreatedId projectId = new RenderFWFormAPI.CreatedId();
		RenderFWExecutionParams renderFWExecutionParams = RenderFWExecutionParams.forExecutingFromWorkflowNode();
		final SaveFeedback saveFeedback = RenderFWFormAPI.submitForm(userIdentity, renderFWExecutionParams, api -> {
			try {
				String uid = createProjectsRenderFW(api, params, projectId, userIdentity, attributesVisitor);
				transferDocumentsRenderFW(uid, api, attValueDocMap, task);
			} catch (WebCenterRemoteException e) {
				throw e;
			} catch (SQLException e) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "SQL Error while loading/saving: " + e.getMessage(), e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while loading/saving: " + e.getMessage(), e);
			}
		});
		// Only the first error entry is turned into an exception. An invalid folder during
		// document upload becomes wferror.folderNotFoundProjectNotCreated, a missing tag becomes
		// UNKNOWN_EXCEPTION, and any other tag is rethrown with its extra message.
		final Map<SaveFeedback.ErrorFeedback, Collection<String>> errors = saveFeedback.getErrors();

		final Iterator<Map.Entry<SaveFeedback.ErrorFeedback, Collection<String>>> errorEntryIterator = errors.entrySet()
				.iterator();
		if (errorEntryIterator.hasNext()) {
			final Map.Entry<SaveFeedback.ErrorFeedback, Collection<String>> entry = errorEntryIterator.next();
			SaveFeedback.ErrorFeedback errorFeedback = entry.getKey();
			ErrorTag tag = errorFeedback.getErrorTag();
			if (tag == null) {
				tag = GeneralErrorTags.UNKNOWN_EXCEPTION;
			}else if (tag.equals(DocumentErrorTags.PROJ_DOC_UPLOAD_FAILED_INVALID_FOLDER)) {
					throw new WFEngineNodeExecutionException("wferror.folderNotFoundProjectNotCreated");
				}
			throw new WebCenterRemoteException(tag, errorFeedback.getExtraMsg());
		}
		return projectId.get();
	}

	/**
	 * Fills the RenderFW form for one project and returns its typed uid. In update mode, an
	 * existing project with the given name is reused; without a name, or when no project has that
	 * name, a new project is created, either from the named template or blank. Each field is then
	 * set only if its parameter has a value. Customer, manager, attribute, role and document
	 * reference values are written in that order.
	 */
	private String createProjectsRenderFW(RenderFWFormAPI.Api api, WFEngineCreateProjectParameters params, RenderFWFormAPI.CreatedId projectId, String userIdentity, RenderFWAttributesVisitor attributesVisitor) throws Exception {
		String uid = "";

		boolean create = true;
		if (params.updateProject) {
			final Project project = new Project();
			// Because the lookup needs the name, an update without a project name always falls
			// through to creating a project.
			if (StringUtils.checkForValue(params.projectName) && this.projectDB.findByName(this.getWebCenterContext(), params.projectName, project)) {
				create = false;
				uid = RFDataObjectTypeEnum.PROJECTS.toTypedId(project.getObjectID());
				projectId.set(project.getObjectID());
			}
		}
		if (create) {
			if (StringUtils.checkForValue(params.templateName)) {
				final Project template = new Project();
				if (!this.projectDB.findByName(this.getWebCenterContext(), params.templateName, template)) {
					// A named template that does not exist fails the whole submission instead of
					// creating a blank project.
					throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Template with name " + params.templateName + " not found");
				}
				uid = api.createProjectFromTemplate(projectId, template.getObjectID());
			} else {
				uid = api.createProject(projectId);
			}
		}
		// An explicit name is applied through setProjectName. Only a newly created project without
		// a name gets the suffix written straight into db_name; an updated project keeps its
		// existing name.
		if (StringUtils.checkForValue(params.projectName)) {
			api.setProjectName(uid, params.projectName);
		} else if (create) {
			api.setFieldSimpleText(uid, "db_name", params.projectNameSuffix);
		}
		if (params.isChildProject) {
			final String motherProjectTypedId = RFDataObjectTypeEnum.PROJECTS.toTypedId(this.getCurrentProjectID());
			api.setChildProject(uid, motherProjectTypedId);
		}

		if (StringUtils.checkForValue(params.projectDueDate)) {
			api.setFieldSimpleText(uid, "db_dueDate", params.projectDueDate);
		}
		if (StringUtils.checkForValue(params.projectDescription)) {
			api.setFieldSimpleText(uid, "db_description", params.projectDescription);
		}
		if (StringUtils.checkForValue(params.projectStatusIDOrName)) {
			// An ID is stored directly. A name is looked up, and a missing or unloaded status
			// throws wferror.projectStatusNotFound.
			if (IdGenerator.isIDFormat(params.projectStatusIDOrName)) {
				api.setFieldSimpleText(uid, "db_status", params.projectStatusIDOrName);
			} else {
				final CustomProjectStatus status = this.projectStatusesDB.findCustomProjectStatusByName(this.getWebCenterContext(), params.projectStatusIDOrName, true);
				if (status == null ||  !status.isLoaded()) {
					throw new WFEngineNodeExecutionException("wferror.projectStatusNotFound");
				}
				api.setFieldSimpleText(uid, "db_status", status.getObjectID());
			}
		}
		// customer
		if (StringUtils.checkForValue(params.customerName)) {
			// With both customer and location: among companies whose legal name is customerName,
			// the first one that has the named location is used. If none has it, the location is
			// added to the first such company. If no company matches, a new company is made, with
			// name and legal name both set to customerName, holding just this location.
			if (StringUtils.checkForValue(params.location)) {
				Company company = null;
				Location location = null;
				boolean createUpdateNewCompanyLocation = false;
				List<Company> companiesList = new ArrayList<>();
				this.companyDB.findCompaniesByLegalName(this.getWebCenterContext(), params.customerName, companiesList);
				if (!VectorUtils.isEmptyOrNull(companiesList)) {
					for (Company currentCompany : companiesList) {
						Location currentLocation = new Location();
						this.locationDB.findLocationByNameAndCompany(this.getWebCenterContext(), params.location, currentCompany.getObjectID(), currentLocation);
						if (currentLocation.isLoaded()) {
							company = currentCompany;
							location = currentLocation;
							break;
						}
					}

					if (company == null) {// create new location in
						// existing company
						company = companiesList.get(0);
						location = new Location();
						location.setName(params.location);
						company.getLocationList()
								.add(location);
						createUpdateNewCompanyLocation = true;
					}
				}
				if (company == null) { // create both a new location and a
					// new company
					company = new Company();
					company.setName(params.customerName);
					company.setLegalName(params.customerName);
					location = new Location();
					location.setName(params.location);
					Vector<Location> newCompanyLocList = new Vector<>(1);
					newCompanyLocList.add(location);
					company.setLocationList(newCompanyLocList);
					createUpdateNewCompanyLocation = true;
				}
				// After saving a new or changed company, the location is looked up again by name
				// in the saved company, so location_id comes from the stored record; if it cannot
				// be found, the method throws.
				if (createUpdateNewCompanyLocation) {
					// save updated company
					company = this.getCompanyTMBean()
							.save(userIdentity, HistoryVersionComment.createChangedBySDK(), company);
					Location newLocation = new Location();
					this.locationDB.findLocationByNameAndCompany(this.getWebCenterContext(), params.location, company.getObjectID(),
							newLocation);
					if (!newLocation.isLoaded()) {
						throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Location with name " + params.location + " not found after saving");
					}
					location = newLocation;

				}
				if (company != null) {
					JSONObject data = new JSONObject();
					data.put("company_id", company.getObjectID());
					if (location != null) {
						data.put("location_id", location.getObjectID());
					}else {
						data.put("location_id", "");
					}
					api.setFieldComplex(uid, "db_customer", data);
				}

			} else {
                // With a customer but no location, the company must already exist by legal name,
                // and location_id is sent empty.
                final Company company = new Company();
				this.companyDB.findCompanyByLegalName(this.getWebCenterContext(), params.customerName, company);
				if (!company.isLoaded()) {
					throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Company with legal name " + params.customerName + " not found");
				}
				JSONObject data = new JSONObject();
				data.put("company_id", company.getObjectID());
				data.put("location_id", "");
				api.setFieldComplex(uid, "db_customer", data);
			}
		}

		// Project mgr
		if (params.projectManager != null) {
			String projectManagerID = params.projectManager.getId();
			JSONObject pm = new JSONObject();
			if (IdGenerator.isIDFormat(projectManagerID)) {
				pm.put("id", projectManagerID);
				if (params.projectManager.isGroup()) {
					pm.put("obj_type", "group");
				} else {
					pm.put("obj_type", "user");
				}
			}else {
				String managerName = params.projectManager.getName();
				User manager = this.getUserTMBean()
						   .findUserByCompanyNameAndUserName(userIdentity, null, managerName);
				if (manager != null && !manager.isDeleted()) {
					pm.put("id", manager.getObjectID());
					pm.put("obj_type", "user");
				} else {
					Group managerGroup = this.getGroupTMBean()
								 .findGroupByName(userIdentity, managerName);
					if (managerGroup == null || managerGroup.isDeleted()) {
						sLogger.log(Level.WARNING, "Project Manager {0} not found", managerName);
						throw new WFEngineNodeExecutionException("wferror.projectManagerNotFound");
					}
					pm.put("id", managerGroup.getObjectID());
					pm.put("obj_type", "group");
				}
			}
			api.setFieldComplex(uid, "db_projMgr", pm);
		}

		// Original attribute values are loaded only when an existing project is updated. Document
		// reference attributes are stored as their version ID string and all others as plain
		// strings, matching the forms compared below.
		Map<String, String> originalProjectAttributes = new HashMap<>();
		if (!create && IdGenerator.isIDFormat(projectId.get())) {
			Vector<ProjectAttribute> originalProjectAttributesList	  = new Vector<>();
			this.projectAttributeMgrDB.loadAttributes(this.getWebCenterContext(), projectId.get(), originalProjectAttributesList);
			for (ProjectAttribute originalProjectAttribute : originalProjectAttributesList) {
				String value = "";
				if (originalProjectAttribute.isDocRefValueType()) {
					value = originalProjectAttribute.getDocVersionIDs();
				}else {
					value = originalProjectAttribute.getValueAsString(false);
				}
				originalProjectAttributes.put(originalProjectAttribute.getAttributeID(), value);
			}
		}

		// Set the project attributes
		for (Map.Entry<String, String> entry : attributesVisitor.getAttributeIdToValueMap().entrySet()) {
			// Just update attributes with changed values
			String attributeId = entry.getKey();
			String attributeValue = entry.getValue();
			// Unchanged values are skipped: if attribute X was "A" and the visitor also yields
			// "A", nothing is written; "B" would be written.
			if (originalProjectAttributes.containsKey(attributeId)
					&& originalProjectAttributes.get(attributeId).equals(attributeValue)) {
				continue;
			}
			api.setAttributeToProject(uid, attributeId, attributeValue);
		}

		// Invite users/groups for any predefined Role project attributes
		Vector<Group> roleList = new Vector<>();
		// For each attribute whose name equals a visible role's name, ignoring case, the
		// attribute's value is passed as an invitation under that role, using the first matching
		// role. finalUid is needed because the lambda can only capture an effectively final
		// variable.
		new GroupMgrDB().loadRolesVisByUser(this.getWebCenterContext(), "00001_0000000004", roleList, null);
		for (Map.Entry<String, Attribute> entry : attributesVisitor.getAttributeIdToAttributeMap().entrySet()) {
			String attributeId = entry.getKey();
			Attribute attribute = entry.getValue();
			String value = attributesVisitor.getAttributeIdToValueMap().get(attributeId);
			String finalUid = uid;
			roleList.stream()
					.filter(role -> role.getName().equalsIgnoreCase(attribute.getName()))
					.map(role -> role.getObjectID())
					.findFirst()
					.ifPresent(
							roleId -> api.inviteUserToProjectUnderRole(finalUid, roleId, attribute.getName(), value));
		}

		// Editing the document attributes
		String finalUID = uid;
		for (Pair<Attribute, Vector<DocumentReferenceAttributeView>> entry : attributesVisitor.getDocRefAttributes()) {
			final Attribute attribute = entry.getLeft();
			final String attributeId = attribute.getObjectID();
			Vector<DocumentReferenceAttributeView> docRefs = entry.getRight();

			// A reference list whose version ID string equals the stored one is skipped. Otherwise
			// the attribute is cleared and rebuilt completely, including each reference's
			// properties.
			final String docrefString = DocumentReferenceAttributeUtil.getDocRefVersionIDsAsString(docRefs, null);
			if (originalProjectAttributes.containsKey(attributeId) && originalProjectAttributes.get(attributeId)
																	   .equals(docrefString)) {
				continue;

			}
			RenderFWFormAPI.DocumentReferenceApi docRefApi = api.getDocumentReferenceAttribute(finalUID, attributeId);
			docRefApi.clearDocumentReference();
			if (docRefs != null) {
				for (int i = docRefs.size() - 1; i >= 0; i--) { // go from reverse to
					// preserve ordering
					DocumentReferenceAttributeView docRef = docRefs.get(i);
					RenderFWFormAPI.ReferencePropertiesLinkApi referencePropertiesLinkApi = docRefApi.addDocToDocumentReference(
							docRef.getDocVersionID());
					Vector<DocumentRefAttrProperty> docRefProperties = docRef.getDocRefProperties();
					if (docRefProperties != null) {
						docRefProperties.forEach(
								documentRefAttrProperty -> referencePropertiesLinkApi.setReferenceProperty(
										documentRefAttrProperty.getAttributeID(),
										documentRefAttrProperty.getValueAsString()));
					}
				}
			}
		}

		return uid;
	}

	/**
	 * Runs inside the same form submission, right after the project is created, and does nothing
	 * unless the mode is copy or move. Copy either links each version into the named folder or
	 * copies it with the copy parameters. Move looks up each version's single source project and
	 * moves the version from there.
	 */
	private void transferDocumentsRenderFW(String projectUid, RenderFWFormAPI.Api api, Map<String, Set<String>> attValueDocMap, final WF_TTaskExecution task) throws
			Exception {
		// Copy Documents Section
		final String transferDocumentsMode = (String) this.getParameter(task, "createProject.copyDocumentsOrNot");
		if (!transferDocumentsMode.equals("createProject.copyDocuments") && !transferDocumentsMode.equals(
				"createProject.copyDocumentsMove")) {
			return;
		}
		Vector<String> docVersionIDsToAdd = getDocVersionIDsToAddFromIteration(attValueDocMap);
		// The parameters are read before the empty check, so a parameter read failure still ends
		// the submission even when there are no documents.
		CopyDocumentsParameters copyDocumentsParameters = transferDocumentsMode.equals(
				"createProject.copyDocuments") ? CopyDocumentsParameters.readParamsForCopyDocuments(task, this) :
				CopyDocumentsParameters.readParamsForMoveDocuments(task, this);

		if (docVersionIDsToAdd.isEmpty()) {
			return;
		}

		final Vector<DocVersionView> docVersionViews = new Vector<>();
		this.docVersionMgrDB.loadDocVersionViewListByIds(this.getWebCenterContext(), docVersionIDsToAdd, docVersionViews);
		for (DocVersionView docVersionView : docVersionViews) {
			final String docVerId = docVersionView .getDocVersion().getObjectID();
			if (transferDocumentsMode.equals("createProject.copyDocuments")) {
				if (copyDocumentsParameters.copyAsLink) {
					api.linkDocVersionToProject(projectUid, docVerId, copyDocumentsParameters.folderName);
				}else {
					api.copyDocVersionToProject(projectUid, docVerId, copyDocumentsParameters);
				}
			} else if (transferDocumentsMode.equals("createProject.copyDocumentsMove")) {
				// get project where the document is from
				final String documentsSourceProjectId = getProjectIdOfDocVersion(docVerId);
				api.moveDocVersionToProject(projectUid, docVerId, copyDocumentsParameters.folderName, documentsSourceProjectId);
			}

		}
	}

	/**
	 * Returns the project that holds a document version only when exactly one project row exists.
	 * Zero rows, or several rows as when the version is linked into two projects, throw
	 * wferror.cannotmovelinkeddocument.
	 */
	private String getProjectIdOfDocVersion(final String docVerId) throws SQLException {
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		Vector<ProjectDoc> projectDocs = new Vector<>();
		projectDocMgrDB.loadByDocVersionId(this.getWebCenterContext(), docVerId, projectDocs);
		if (projectDocs.size() == 1) {
			return projectDocs.get(0).getProjectID();
		}
		throw new WFEngineNodeExecutionException("wferror.cannotmovelinkeddocument");
	}

	@Override
	public String getType() {
		return NODE_TYPE;
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Create-Project.png";
	}

	/**
	 * Each menu key here needs a case in getParameterKeys, getParameterClasses and
	 * getParameterTypes, and within a menu the three arrays line up position by position;
	 * menuProject, for example, has 11 keys, 11 defaults and 11 types.
	 */
	@Override
	public String[] getMenus() {
		return new String[]{"createProject.menuProject", "createProject.menuDocuments",
				    "createProject.menuIterate", "createProject.menuSetProjectAttributes",
				    "createProject.menuWebCenter",
				    "createProject.menuRoles"};
	}

	@Override
	public String[] getParameterKeys(String menu) {
		switch (menu) {
		case "createProject.menuProject":
			return new String[]{"createProject.projectName", "createProject.projectUpdate", "createProject.projectIsChild",
					"createProject.projectNameSuffix", "createProject.template",
					"createProject.projectDescription", "createProject.projectManager",
					"createProject.projectStatus", "createProject.projectDueDate", "createProject.customer",
					"createProject.location"};
		case "createProject.menuDocuments":
			return new String[]{"createProject.copyDocumentsOrNot"};
		case "createProject.menuSetProjectAttributes":
			return new String[]{"createProject.multiProjectAttributes"};
		case "createProject.menuIterate":
			return new String[]{"createProject.iterateOrNot"};
		case "createProject.menuWebCenter":
			return new String[]{"createProject.webcenterCurrentOrNot"};
		case "createProject.menuRoles":
			return new String[]{"createProject.overwriteRolesFromCurrentProject"};
		default:
			return new String[0];
		}
	}

	/**
	 * Gives the default value for each parameter in the menu. The radio menus return one Pair: a
	 * table from each option to its sub-parameters, and the option selected by default.
	 */
	@Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		case "createProject.menuProject":
			return new Object[]{"", false, false, "", "", "",
					"<projmanager/>",
					ProjectStatusesDB.StandardStatusesID.ACTIVE,
					"<projduedate/>",
					"<compLegalName/>",
					"<comploc/>"};
		case "createProject.menuDocuments":
			Hashtable<String, WFEngineParameterWrapper[]> copyOrNot = new Hashtable<>();
			WFEngineParameterWrapper folder = new WFEngineParameterWrapper("createProject.copyDocumentsfolder",
										       "String", "");
			WFEngineParameterWrapper copyAsNewVersion = new WFEngineParameterWrapper(
					"createProject.copyDocumentsAsNewVersionIfExists", "Boolean", false);
			WFEngineParameterWrapper copyAnnotations = new WFEngineParameterWrapper(
					"createProject.copyAnnotations", "Boolean", false);
			Hashtable<String, WFEngineParameterWrapper[]> subComponentsLink = new Hashtable<>();
			WFEngineParameterWrapper[] subParametersOfLink;
			// The new-revision checkbox is offered only when raising revisions is enabled;
			// otherwise the link checkbox's sub-parameters are only new version and annotations.
			if (isRaiseRevisionEnabled()) {
				WFEngineParameterWrapper copyAsNewRevision = new WFEngineParameterWrapper(
						"createProject.copyDocumentsAsNewRevisionIfExists", "Boolean", false);

				subParametersOfLink = new WFEngineParameterWrapper[]{copyAsNewVersion, copyAsNewRevision,
										     copyAnnotations};
			} else {
				subParametersOfLink = new WFEngineParameterWrapper[]{copyAsNewVersion, copyAnnotations};
			}

			subComponentsLink.put("invisible", subParametersOfLink);
			Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> linkCheckBox = new Pair<>(
					subComponentsLink, false);
			WFEngineParameterWrapper linkCheckBoxWrapper = new WFEngineParameterWrapper(
					"createProject.copyDocumentsAsLink", "Boolean", linkCheckBox);
			copyOrNot.put("createProject.copyDocuments",
					new WFEngineParameterWrapper[]{folder, linkCheckBoxWrapper}
					);
			WFEngineParameterWrapper moveFolder = new WFEngineParameterWrapper(
					"createProject.copyDocumentsMovefolder", "String", "");
			copyOrNot.put("createProject.copyDocumentsMove", new WFEngineParameterWrapper[]{moveFolder});
			copyOrNot.put("createProject.copyDocumentsNot", new WFEngineParameterWrapper[0]);
			// Copy is the default document option; the iterate menu defaults to no iteration and
			// the server menu defaults to the current server.
			return new Object[]{new Pair<>(copyOrNot, "createProject.copyDocuments")};
		case "createProject.menuSetProjectAttributes":
			return new Object[]{""};
		case "createProject.menuIterate":
			Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot = new Hashtable<>();
			WFEngineParameterWrapper iterateAttribute = new WFEngineParameterWrapper(
					"createProject.iterateAttribute", "Attribute", "");
			iterateOrNot.put("createProject.iterate", new WFEngineParameterWrapper[]{iterateAttribute});
			iterateOrNot.put("createProject.iterateNot", new WFEngineParameterWrapper[0]);
			return new Object[]{new Pair<>(iterateOrNot, "createProject.iterateNot")};
		case "createProject.menuWebCenter":
			Hashtable<String, WFEngineParameterWrapper[]> currentWebcenterOrNot = new Hashtable<>();
			WFEngineParameterWrapper webcenterURL = new WFEngineParameterWrapper("createProject.webcenterURL",
										     "url", "");

			WFEngineParameterWrapper webcenterUsername = new WFEngineParameterWrapper(
					"createProject.webcenterUserName", "String", "");

			WFEngineParameterWrapper webcenterPassword = new WFEngineParameterWrapper(
					"createProject.webcenterPassword", "secret", "");
			// The current server needs no extra fields; the remote option adds URL, user name and
			// a secret-typed password, which WebCenterConnection reads.
			currentWebcenterOrNot.put(WebCenterOrigin.WEBCENTER_CURRENT.serializedName, new WFEngineParameterWrapper[0]);
			currentWebcenterOrNot.put(WebCenterOrigin.WEBCENTER_REMOTE.serializedName,
					new WFEngineParameterWrapper[]{webcenterURL, webcenterUsername, webcenterPassword});
			return new Object[]{new Pair<>(currentWebcenterOrNot, WebCenterOrigin.WEBCENTER_CURRENT.serializedName)};
		case "createProject.menuRoles":
			return new Object[]{false};
		default:
			return new Object[0];
		}
	}

	@Override
	public String[] getParameterTypes(String menu) {
		switch (menu) {
		case "createProject.menuProject":
			return new String[]{"String", "Boolean", "Boolean",
					"String", "String", "String", "PM", "ProjectStatus", "Data", "String", "String"
			};
		case "createProject.menuDocuments":
		case "createProject.menuIterate":
		case "createProject.menuWebCenter":
			return new String[]{"radio"};
		case "createProject.menuRoles":
			return new String[]{"Boolean"};
		case "createProject.menuSetProjectAttributes":
			return new String[]{"MultiAttribute"};
		default:
			return new String[0];
		}
	}

	/**
	 * Declares the "iterator" smartname in category itercat, which doCreateProject fills in the
	 * bag for each pass.
	 */
	@Override
	public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames() {
		Collection<WFEngineCustomSmartnameWrapper> customSmartNames = new ArrayList<>();
		customSmartNames.add(new WFEngineCustomSmartnameWrapper("iterator", "itercat"));
		return customSmartNames;
	}

    @Override
    public Map<String, Collection<org.w3c.dom.Element>> getParameterCustomData(final org.w3c.dom.Element root) {
        // Marks the projectStatus parameter with allowEmpty=1 in its custom data; the inner block
        // only limits the scope of its locals.
        final Map<String, Collection<org.w3c.dom.Element>> customData = new HashMap<>();
        {
            final Collection<org.w3c.dom.Element> elements = new HashSet<>();
            final org.w3c.dom.Element allowEmptyTaskStatus = root.getOwnerDocument().createElement("allowEmpty");
            allowEmptyTaskStatus.setTextContent("1");
            elements.add(allowEmptyTaskStatus);
            customData.put("createProject.projectStatus", elements);
        }
        return customData;
    }

	@Override
	protected boolean resolveSmartNamesOverAllFiles() {
		return true;
	}

	/**
	 * Every read resolves the stored value again, so values that depend on the bag's iterator
	 * entry change from pass to pass.
	 */
	@Override
	public Object getParameter(WF_TTaskExecution task, String pname) {
		Object param = super.getParameter(task, pname);
		return this.getParameterReresolved(param);
	}

	@Override
	protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value,
			WF_TIteratorLogger logger) {
		// The attribute map is rebuilt in a LinkedHashMap that keeps entry order. Each value is
		// resolved with smartnames only and each name is resolved with the "att." prefix, and the
		// result replaces the raw map. A value that is not a Map leaves this parameter unchanged.
		if (name.equals("createProject.multiProjectAttributes")) {
			if (value instanceof Map) {
				Map<String, String> params = (Map<String, String>) value;
				Map<String, Object> resolvedParams = new LinkedHashMap<>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String subName = entry.getKey();
					String subValue = entry.getValue();
					this.resolveAndSetParameterValueOnlyWithSmartnames(resolvedParams, subName, subValue, logger);
					this.resolveAndSetParameterNameOnly(resolvedParams, subName, "att.", logger);
				}
				nodeParameters.put(name, resolvedParams);
			}
		} else {
			super.checkParameter(nodeParameters, name, value, logger);
		}

	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
			WF_TIteratorLogger logger) {
		// A status value containing a smartname is resolved through smartnames only; a plain value
		// is resolved with the "projectstatus." prefix.
		if (name.equals("createProject.projectStatus")) {
			if (this.getSmartNameResolver()
					.containsSmartName(value)) {
				this.resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			} else {
				this.resolveAndSetParameterValueOnly(nodeParameters, name, value, "projectstatus."
						, logger);
			}
		} else if (name.equals("createProject.webcenterPassword")) {
			// The password parameter is stored as an empty string here instead of being resolved.
			nodeParameters.put(name, "");
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	/**
	 * Reads the per-run project limit from the profile option WF_MAX_PROJECTS_CREATED, returning
	 * 100 when the option is not set.
	 */
	private int getMaxNumberOfProjectsCreated() {
		return getProfileDefaultTMBean().loadOptionalLocal("WF_MAX_PROJECTS_CREATED", 100);
	}

	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_CreateProjectNode";
	}
}
