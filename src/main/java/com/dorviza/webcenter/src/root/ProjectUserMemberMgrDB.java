package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lookups over the user members of projects that return lists.
 */
public class ProjectUserMemberMgrDB extends ProjectUserMemberDB
{
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectUserMemberDB());
	}

	/**
	 * True when user userId is a member of project projectId, or, with includeManager, the user
	 * that manages it.
	 */
	public boolean isUserProjectMember(AppContext ctx, String projectId, String userId, boolean includeManager)
			throws SQLException, Exception
	{
		if (!loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.USER_ID + " = ?", true, projectId,
				userId).isEmpty())
			return true;
		if (!includeManager)
			return false;
		Project project = new Project();
		return new ProjectDB().load(ctx, projectId, project) && !project.isGroupPM() && userId.equals(project.getManagerID());
	}

	public boolean getProjectUserIDsAssignedToRole(AppContext ctx, String projectId, String roleId, Vector<String> list)
			throws SQLException
	{
		return getProjectUserIDsAssignedToRole(ctx, projectId, roleId, list, true);
	}

	/**
	 * Same as getProjectUserIDsAssignedToRole, through the fetch handler.
	 */
	public FetchResult<Vector<String>> loadProjectUserIDsAssignedToRole(FetchHandler fh, AppContext ctx, String projectId,
			String roleId)
	{
		return fh.requestItem(ctx, new Pair<String, String>(projectId, roleId),
				new Fetcher<AppContext, Pair<String, String>, Vector<String>>() {
					@Override
					public String getBulkIdentifier()
					{
						return ProjectUserMemberMgrDB.class.getName() + ":loadProjectUserIDsAssignedToRole";
					}

					@Override
					public Map<Pair<String, String>, Vector<String>> load(AppContext c, List<Pair<String, String>> keys)
							throws Exception
					{
						Map<Pair<String, String>, Vector<String>> result = new HashMap<>();
						for (Pair<String, String> key : keys) {
							Vector<String> list = new Vector<>();
							getProjectUserIDsAssignedToRole(c, key.getLeft(), key.getRight(), list);
							result.put(key, list);
						}
						return result;
					}
				});
	}

	/**
	 * Appends to list the users assigned directly to role roleId in project projectId, each once;
	 * with skipDeletedUsers users that were deleted are left out.
	 */
	public boolean getProjectUserIDsAssignedToRole(AppContext ctx, String projectId, String roleId, Vector<String> list,
			boolean skipDeletedUsers) throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.ROLE_ID + " = ?";
		Vector<ProjectUserMember> members = skipDeletedUsers
				? loadMembers(ctx, where + " AND " + Columns.USER_ID + " IN (SELECT " + ID + " FROM Users WHERE " + DELETED
						+ " = ?)", true, projectId, roleId, false)
				: loadMembers(ctx, where, true, projectId, roleId);
		for (ProjectUserMember member : members) {
			if (!list.contains(member.getUserMemberID()))
				list.add(member.getUserMemberID());
		}
		return !list.isEmpty();
	}

	/**
	 * The roles user userId holds in project projectId, the project's member groups the user is
	 * in and the roles of those groups.
	 */
	public List<String> getUsersGroupAndRolesInProject(AppContext ctx, String projectId, String userId) throws SQLException
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (ProjectUserMember member : findProjectUserMembersOfUser(ctx, userId, projectId, true)) {
			if (null != member.getRoleID() && !member.getRoleID().isEmpty())
				ids.add(member.getRoleID());
		}
		for (ProjectGroupMember member : new ProjectGroupMemberDB().findProjectGroupMembersOfUser(ctx, userId, projectId, true)) {
			ids.add(member.getGroupMemberID());
			if (null != member.getRoleID() && !member.getRoleID().isEmpty())
				ids.add(member.getRoleID());
		}
		return new ArrayList<String>(ids);
	}

	public boolean getProjectUserMembers(AppContext ctx, String projectId, Vector<ProjectUserMember> members, Vector<User> users,
			Vector<Criteria> filterList, boolean order) throws SQLException
	{
		return getProjectUserMembers(ctx, projectId, members, users, filterList, order, false, false);
	}

	/**
	 * Replaces the content of members with the user members of project projectId (User_MembersQ)
	 * matching filterList (joined with OR when useOrFilter), and of users with their distinct users;
	 * with activeUsersOnly only users without an end date or one still to come; by last name when
	 * order.
	 * @return true when there is a member.
	 */
	public boolean getProjectUserMembers(AppContext ctx, String projectId, Vector<ProjectUserMember> members, Vector<User> users,
			Vector<Criteria> filterList, boolean order, boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("User_MembersQ");
		if (null != filterList && !filterList.isEmpty())
			(useOrFilter ? new Filter(2) : new Filter()).buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField("M_Project_id = ?" + (activeUsersOnly ? " AND (U_Active_Until IS NULL OR U_Active_Until > ?)" : ""));
		if (order) {
			formatter.addOrderByField("U_LastName");
			formatter.addOrderByField("U_FirstName");
		}
		members.removeAllElements();
		users.removeAllElements();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, projectId);
			if (activeUsersOnly)
				ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ProjectUserMember member = readMember(rs);
					members.addElement(member);
					if (null == BaseObject.getObjectByID(users, member.getUserMemberID())) {
						User user = new User();
						userDB.loadDataFromView(rs, user);
						user.successfulUpdate();
						users.addElement(user);
					}
				}
			}
		}
		return !members.isEmpty();
	}

	/**
	 * Replaces the content of users with the undeleted users matching filterList that are no user
	 * member of project projectId yet; with activeUsersOnly only users without an end date or one
	 * still to come.
	 */
	public boolean loadPotentialUserMembers(AppContext ctx, String projectId, Vector<User> users, Vector<Criteria> filterList,
			boolean activeUsersOnly) throws SQLException
	{
		return loadPotentialUserMembers(ctx, projectId, users, filterList, activeUsersOnly, false);
	}

	private boolean loadPotentialUserMembers(AppContext ctx, String projectId, Vector<User> users, Vector<Criteria> filterList,
			boolean activeUsersOnly, boolean useOrFilter) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Users");
		if (null != filterList && !filterList.isEmpty())
			(useOrFilter ? new Filter(2) : new Filter()).buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(DELETED + " = ? AND " + ID + " NOT IN (SELECT " + Columns.USER_ID + " FROM " + TABLENAME + " WHERE "
				+ Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?)" + (activeUsersOnly ? " AND (Active_Until IS NULL OR Active_Until > ?)" : ""));
		formatter.addOrderByField("LastName");
		users.removeAllElements();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setBoolean(1, false);
			ps.setString(2, projectId);
			ps.setBoolean(3, false);
			if (activeUsersOnly)
				ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					User user = new User();
					if (userDB.loadData(rs, user)) {
						user.successfulUpdate();
						users.addElement(user);
					}
				}
			}
		}
		return !users.isEmpty();
	}

	/**
	 * Replaces the content of list with the undeleted projects that user userId is a direct member
	 * of, matching filterList; with activeOnly only projects of an active status; templates when
	 * isProject is false, projects otherwise. The list is ordered by project name.
	 * @return true when there is a project.
	 */
	public boolean getProjectsByMember(AppContext ctx, String userId, Vector<ProjectView> list, List<Criteria> filterList,
			boolean activeOnly, boolean isProject, int projectSorting) throws SQLException
	{
		String where = " AND " + ProjectDB.ViewColumns.IS_TEMPLATE + " = ?";
		if (!activeOnly)
			return loadProjectsOfMember(ctx, "Project_User_MembersQ", "M_User_Id", userId, list, filterList, where, !isProject);
		return loadProjectsOfMember(ctx, "Project_User_MembersQ", "M_User_Id", userId, list, filterList,
				where + " AND " + ProjectDB.ViewColumns.IS_PROJECT_STATUS_ACTIVE + " = ?", !isProject, true);
	}

	/**
	 * The undeleted projects (templates unless isProject) that user userId is a member of, directly
	 * or through a group, or with includePM manages; with activeOnly only projects of an active
	 * status; at most maxCount when maxCount is above 0, by name.
	 */
	public boolean getUsersProjectsByMembership(AppContext ctx, String userId, Vector<ProjectView> list, Vector<Criteria> filterList,
			boolean isProject, boolean activeOnly, int projectSorting, boolean includePM, int maxCount) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		SqlSelectFormatter formatter = userProjectsQuery(ctx, userId, filterList, true, includePM, isProject, activeOnly, null, values);
		loadProjects(ctx, maxCount > 0 ? formatter.getPagedStatement(0, maxCount) : formatter.getStatement(), values, list);
		return !list.isEmpty();
	}

	public boolean getUsersProjectsByMembership(AppContext ctx, String userId, Vector<ProjectView> list, Vector<Criteria> filterList,
			boolean isPM, int listSizeLimit) throws SQLException
	{
		return getUsersProjectsByMembership(ctx, userId, list, filterList, true, false, 0, isPM, listSizeLimit);
	}

	/** The number of projects getUsersProjectsByMembership finds without a limit. */
	public int getUsersProjectsByMembershipTotalCount(AppContext ctx, String userId, Vector<Criteria> filterList, boolean isPM)
			throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		return countProjects(ctx, userProjectsQuery(ctx, userId, filterList, true, isPM, true, false, null, values).getStatement(), values);
	}

	/**
	 * Fills list with page pageNumber (pageSize 0 or less: all) of the projects (templates unless
	 * isProject) that user userId manages (isManager 1) or is a member of (otherwise), whose name
	 * starts with charID when hasCharID.
	 * @return the number of such projects over all pages.
	 */
	public int loadProjectsMemberByPage(AppContext ctx, String userId, Vector<ProjectView> list, Vector<Criteria> filterList,
			int pageNumber, int pageSize, String charID, boolean hasCharID, int projectSorting, int isManager, boolean isProject)
			throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		SqlSelectFormatter formatter = userProjectsQuery(ctx, userId, filterList, isManager != 1, isManager == 1, isProject, false,
				hasCharID ? charID : null, values);
		String statement = formatter.getStatement();
		loadProjects(ctx, pageSize > 0 ? formatter.getPagedStatement(pageNumber, pageSize) : statement, values, list);
		return pageSize > 0 ? countProjects(ctx, statement, values) : list.size();
	}

	/** The number of projects loadProjectsMemberByPage finds over all pages. */
	public int getTotalProjectsMember(AppContext ctx, String userId, Vector<Criteria> filterList, String charID, boolean hasCharID,
			int isManager) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		return countProjects(ctx, userProjectsQuery(ctx, userId, filterList, isManager != 1, isManager == 1, true, false,
				hasCharID ? charID : null, values).getStatement(), values);
	}

	/**
	 * The undeleted projects matching filterList that user userId is no member of and does not
	 * manage, at most maxCount when maxCount is above 0.
	 */
	public boolean loadPotentialUserProjects(AppContext ctx, String userId, Vector<ProjectView> list, Vector<Criteria> filterList,
			int maxCount) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		SqlSelectFormatter formatter = potentialUserProjectsQuery(ctx, userId, filterList, values);
		loadProjects(ctx, maxCount > 0 ? formatter.getPagedStatement(0, maxCount) : formatter.getStatement(), values, list);
		return !list.isEmpty();
	}

	public int countPotentialUserProjects(AppContext ctx, String userId, Vector<Criteria> filterList) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		return countProjects(ctx, potentialUserProjectsQuery(ctx, userId, filterList, values).getStatement(), values);
	}

	private static final String MEMBER_PROJECTS = ProjectDB.ViewColumns.ID + " IN (SELECT P_id FROM all_project_memberIDsQ WHERE U_Id = ?)";

	private SqlSelectFormatter potentialUserProjectsQuery(AppContext ctx, String userId, List<Criteria> filterList, List<Object> values)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(ProjectDB.VIEWNAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(ProjectDB.ViewColumns.Deleted + " = ? AND " + ProjectDB.ViewColumns.IS_TEMPLATE + " = ? AND NOT "
				+ MEMBER_PROJECTS + " AND (" + ProjectDB.ViewColumns.MANAGER_ID + " IS NULL OR " + ProjectDB.ViewColumns.MANAGER_ID + " <> ?)");
		formatter.addOrderByField("P_ProjectName", (short) 4);
		values.add(false);
		values.add(false);
		values.add(userId);
		values.add(userId);
		return formatter;
	}

	/**
	 * The query over the projects view for the undeleted projects of user userId: those the user
	 * is a member of (member) or manages (managed); its values are added to values in order.
	 */
	private SqlSelectFormatter userProjectsQuery(AppContext ctx, String userId, List<Criteria> filterList, boolean member,
			boolean managed, boolean isProject, boolean activeOnly, String namePrefix, List<Object> values)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(ProjectDB.VIEWNAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		StringBuilder where = new StringBuilder(ProjectDB.ViewColumns.Deleted + " = ? AND " + ProjectDB.ViewColumns.IS_TEMPLATE + " = ? AND (");
		values.add(false);
		values.add(!isProject);
		if (member) {
			where.append(MEMBER_PROJECTS);
			values.add(userId);
		}
		if (managed) {
			where.append(member ? " OR " : "").append(ProjectDB.ViewColumns.MANAGER_ID + " = ?");
			values.add(userId);
		}
		where.append(")");
		if (activeOnly) {
			where.append(" AND " + ProjectDB.ViewColumns.IS_PROJECT_STATUS_ACTIVE + " = ?");
			values.add(true);
		}
		if (null != namePrefix && !namePrefix.isEmpty()) {
			where.append(" AND P_ProjectName LIKE ?");
			values.add(namePrefix + "%");
		}
		formatter.addStatementWhereField(where.toString());
		formatter.addOrderByField("P_ProjectName", (short) 4);
		return formatter;
	}

	/**
	 * Replaces the content of members with the users of project projectId, members directly or
	 * through a group (Project_all_user_membersQ), matching filterList, each once.
	 */
	public boolean getProjectAllUserMembers(AppContext ctx, String projectId, Vector<UserMemberView> members, Vector<Criteria> filterList)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_all_user_membersQ");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField("P_id = ? AND U_Deleted = ?");
		formatter.addOrderByField("U_LastName");
		formatter.addOrderByField("U_FirstName");
		members.removeAllElements();
		Set<String> userIds = new LinkedHashSet<String>();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, projectId);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					User user = new User();
					if (userDB.loadDataFromView(rs, user) && userIds.add(user.getObjectID())) {
						user.successfulUpdate();
						UserMemberView member = new UserMemberView();
						member.setUser(user);
						members.addElement(member);
					}
				}
			}
		}
		return !members.isEmpty();
	}

	/** The number of users of getProjectAllUserMembers. */
	public int getProjectAllUserMembersTotal(AppContext ctx, String projectId) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		getIDsOfAllUsersInProject(ctx, projectId, ids, null);
		return ids.size();
	}

	/**
	 * Appends to list the ids of the undeleted users of project projectId, members directly or
	 * through a group, each once, leaving out those in excludedIds.
	 */
	public boolean getIDsOfAllUsersInProject(AppContext ctx, String projectId, Vector<String> list, Collection<String> excludedIds)
			throws SQLException
	{
		String select = "SELECT DISTINCT m.U_Id FROM all_project_memberIDsQ m JOIN Users u ON u.Id = m.U_Id WHERE m.P_id = ? AND u.Deleted = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			ps.setString(1, projectId);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String id = JdbcUtility.getID(rs, "U_Id");
					if ((null == excludedIds || !excludedIds.contains(id)) && !list.contains(id))
						list.add(id);
				}
			}
		}
		return !list.isEmpty();
	}

	/** The direct user members of project projectId, replacing the content of list. */
	public boolean getProjectUserMemberInPersonListByProject(AppContext ctx, String projectId, Vector<ProjectUserMember> list)
			throws SQLException
	{
		list.removeAllElements();
		list.addAll(loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ?", true, projectId));
		return !list.isEmpty();
	}

	/**
	 * True when user userId is in project projectId through member group groupId.
	 */
	public boolean isProjectUserMemberInvolvedByGroup(AppContext ctx, String projectId, String userId, String groupId) throws SQLException
	{
		String select = "SELECT u.User_Id FROM Users_in_Group u JOIN Project_Group_Members g ON g.Group_Id = u.Group_Id"
				+ " WHERE g.Project_Id = ? AND g.Group_Id = ? AND u.User_Id = ? AND g.Deleted = ? AND u.Deleted = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			ps.setString(1, projectId);
			ps.setString(2, groupId);
			ps.setString(3, userId);
			ps.setBoolean(4, false);
			ps.setBoolean(5, false);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Appends to userIds the users that hold the view permission on folder folderId of project
	 * projectId through their user membership, each once.
	 */
	public boolean getUserMemberIDsWithFolderViewPermission(AppContext ctx, String projectId, String folderId, Vector<String> userIds)
			throws SQLException
	{
		String select = "SELECT " + FolderUserPermissionDB.Columns.USER_ID + " FROM " + FolderUserPermissionDB.TABLENAME + " WHERE "
				+ FolderUserPermissionDB.Columns.PROJECT_ID + " = ? AND " + FolderUserPermissionDB.Columns.FOLDER_ID + " = ? AND V = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			ps.setString(1, projectId);
			ps.setString(2, folderId);
			ps.setBoolean(3, true);
			ps.setBoolean(4, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String id = JdbcUtility.getID(rs, FolderUserPermissionDB.Columns.USER_ID);
					if (!userIds.contains(id))
						userIds.add(id);
				}
			}
		}
		return !userIds.isEmpty();
	}

	public boolean getProjectUserMemberViews(AppContext ctx, String projectId, Vector<ProjectUserMemberView> list,
			Vector<Criteria> filterList, boolean activeUsersOnly) throws SQLException
	{
		return getProjectUserMemberViews(ctx, projectId, list, filterList, null, activeUsersOnly);
	}

	/**
	 * Replaces the content of list with the user members of project projectId matching
	 * filterList, whose company matches companyFilterList; with activeUsersOnly only active users.
	 */
	public boolean getProjectUserMemberViews(AppContext ctx, String projectId, Vector<ProjectUserMemberView> list,
			Vector<Criteria> filterList, Vector<Criteria> companyFilterList, boolean activeUsersOnly) throws SQLException
	{
		String where = "M_Project_id = ?";
		if (null != companyFilterList && !companyFilterList.isEmpty()) {
			SqlSelectFormatter company = ctx.getSqlSelectFormatter();
			company.clear();
			company.addResultField("U_Id");
			company.setView("company_userQ");
			new Filter().buildWhereClause(company, companyFilterList);
			where += " AND U_Id IN (" + company.getStatement() + ")";
		}
		return loadUserMemberViews(ctx, where + (activeUsersOnly ? " AND (U_Active_Until IS NULL OR U_Active_Until > ?)" : ""), filterList,
				list, activeUsersOnly ? new Object[] { projectId, new Timestamp(System.currentTimeMillis()) } : new Object[] { projectId });
	}

	/** The user member views of the member ids, replacing the content of list. */
	public boolean getProjectUserMemberViewsByIDs(AppContext ctx, Vector<String> memberIds, Vector<ProjectUserMemberView> list)
			throws SQLException
	{
		if (memberIds.isEmpty()) {
			list.removeAllElements();
			return false;
		}
		return loadUserMemberViews(ctx, "M_Id IN (" + String.join(", ", Collections.nCopies(memberIds.size(), "?")) + ")", null, list,
				memberIds.toArray());
	}

	/** The user member views of the projects, matching filterList, replacing the content of list. */
	public boolean getUserMemberViewsForProjects(AppContext ctx, Vector<String> projectIds, Vector<ProjectUserMemberView> list,
			Vector<Criteria> filterList) throws SQLException
	{
		if (projectIds.isEmpty()) {
			list.removeAllElements();
			return false;
		}
		return loadUserMemberViews(ctx, "M_Project_id IN (" + String.join(", ", Collections.nCopies(projectIds.size(), "?")) + ")",
				filterList, list, projectIds.toArray());
	}

	/**
	 * Replaces the content of list with the rows of User_MembersQ matching filterList and where,
	 * each with its user and role group, by last and first name.
	 */
	private boolean loadUserMemberViews(AppContext ctx, String where, List<Criteria> filterList, Vector<ProjectUserMemberView> list,
			Object... values) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("User_MembersQ");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(where);
		formatter.addOrderByField("U_LastName");
		formatter.addOrderByField("U_FirstName");
		list.removeAllElements();
		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ProjectUserMember member = readMember(rs);
					User user = new User();
					userDB.loadDataFromView(rs, user);
					user.successfulUpdate();
					UserView userView = new UserView();
					userView.setUser(user);
					ProjectUserMemberView view = new ProjectUserMemberView();
					view.setProjectUserMember(member);
					view.setUserView(userView);
					list.addElement(view);
				}
			}
		}
		for (ProjectUserMemberView view : list) {
			String roleId = view.getProjectUserMember().getRoleID();
			if (null != roleId && !roleId.isEmpty()) {
				Group role = new Group();
				if (groupDB.load(ctx, roleId, role))
					view.setRoleGroup(role);
			}
		}
		return !list.isEmpty();
	}

	/**
	 * The users that are no user member of project projectId yet (see loadPotentialUserMembers,
	 * with filterList joined by OR when useOrFilter), each with its location and company.
	 */
	public boolean loadPotentialUserMembersWithLocations(AppContext ctx, String projectId, Vector<UserView> list, Vector<Criteria> filterList,
			boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		Vector<User> users = new Vector<User>();
		loadPotentialUserMembers(ctx, projectId, users, filterList, activeUsersOnly, useOrFilter);
		list.removeAllElements();
		LocationDB locationDB = new LocationDB();
		for (User user : users) {
			UserView userView = new UserView();
			userView.setUser(user);
			LocationView locationView = new LocationView();
			if (null != user.getLocationID() && !user.getLocationID().isEmpty() && locationDB.loadLocationView(ctx, user.getLocationID(), locationView))
				userView.setLocationView(locationView);
			list.addElement(userView);
		}
		return !list.isEmpty();
	}

	/**
	 * Replaces the content of list with the undeleted projects the member memberId belongs to in
	 * view (member column memberColumn), with extraWhere and its boolean values added.
	 */
	static boolean loadProjectsOfMember(AppContext ctx, String view, String memberColumn, String memberId,
			Vector<ProjectView> list, List<Criteria> filterList, String extraWhere, Boolean... extraValues) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(view);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(memberColumn + " = ? AND M_Deleted = ? AND " + ProjectDB.ViewColumns.Deleted + " = ?" + extraWhere);
		formatter.addOrderByField("P_ProjectName", (short) 4);
		List<Object> values = new ArrayList<Object>(Arrays.asList(memberId, false, false));
		values.addAll(Arrays.asList(extraValues));
		loadProjects(ctx, formatter.getStatement(), values, list);
		return !list.isEmpty();
	}

	/**
	 * Of userIds, the users that are members of project projectId other than through group
	 * groupId: directly, or through another member group.
	 */
	public Vector<String> getUserProjectMembersBesidesGroupMembership(AppContext ctx, String projectId, Vector<String> userIds,
			String groupId) throws SQLException
	{
		Vector<String> result = new Vector<String>();
		String select = "SELECT " + Columns.USER_ID + " AS Member_Id FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND " + DELETED
				+ " = ? UNION SELECT u.User_Id FROM Users_in_Group u JOIN Project_Group_Members g ON g.Group_Id = u.Group_Id"
				+ " WHERE g.Project_Id = ? AND g.Group_Id <> ? AND g.Deleted = ? AND u.Deleted = ?";
		Set<String> members = new LinkedHashSet<String>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			ps.setString(1, projectId);
			ps.setBoolean(2, false);
			ps.setString(3, projectId);
			ps.setString(4, groupId);
			ps.setBoolean(5, false);
			ps.setBoolean(6, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					members.add(JdbcUtility.getID(rs, "Member_Id"));
			}
		}
		for (String userId : userIds) {
			if (members.contains(userId))
				result.add(userId);
		}
		return result;
	}

	/**
	 * Replaces the content of members with the user members of project projectId
	 * (Project_UsrMembers_LocationQ) matching filterList, each with the location and company of
	 * the user when the user has a location.
	 * @return true when there is a member.
	 */
	public boolean getProjectMembersWithLocations(AppContext ctx, String projectId, Vector<UserView> members,
			List<Criteria> filterList) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_UsrMembers_LocationQ");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField("M_Project_id = ? AND M_Deleted = ?");
		members.removeAllElements();
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, projectId);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					User user = new User();
					userDB.loadDataFromView(rs, user);
					user.successfulUpdate();
					UserView userView = new UserView();
					userView.setUser(user);
					String locationId = JdbcUtility.getID(rs, "L_Id");
					if (null != locationId && !locationId.isEmpty()) {
						Location location = new Location();
						location.setObjectID(locationId);
						location.setName(JdbcUtility.getString(rs, "L_LocationName"));
						location.setShortName(JdbcUtility.getString(rs, "L_LocationShortName"));
						location.successfulUpdate();
						Company company = new Company();
						company.setObjectID(JdbcUtility.getID(rs, "C_Id"));
						company.setName(JdbcUtility.getString(rs, "C_CompanyName"));
						company.setLegalName(JdbcUtility.getString(rs, "C_LegalName"));
						company.successfulUpdate();
						LocationView locationView = new LocationView();
						locationView.setLocation(location);
						locationView.setCompany(company);
						userView.setLocationView(locationView);
					}
					members.addElement(userView);
				}
			}
		}
		return !members.isEmpty();
	}

	/** The member of the current row of a query that selects its columns as M_*. */
	private static ProjectUserMember readMember(ResultSet rs) throws SQLException
	{
		ProjectUserMember member = new ProjectUserMember();
		member.setObjectID(JdbcUtility.getID(rs, "M_Id"));
		member.setProjectID(JdbcUtility.getID(rs, "M_Project_id"));
		member.setUserMemberID(JdbcUtility.getID(rs, "M_User_Id"));
		member.setRoleID(JdbcUtility.getID(rs, "M_Role_Id"));
		member.successfulUpdate();
		return member;
	}
}
