package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
					ProjectUserMember member = new ProjectUserMember();
					member.setObjectID(JdbcUtility.getID(rs, "M_Id"));
					member.setProjectID(JdbcUtility.getID(rs, "M_Project_id"));
					member.setUserMemberID(JdbcUtility.getID(rs, "M_User_Id"));
					member.setRoleID(JdbcUtility.getID(rs, "M_Role_Id"));
					member.successfulUpdate();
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
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Users");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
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
		list.removeAllElements();
		ProjectDB projectDB = new ProjectDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, memberId);
			ps.setBoolean(2, false);
			ps.setBoolean(3, false);
			for (int i = 0; i < extraValues.length; i++)
				ps.setBoolean(4 + i, extraValues[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Project project = new Project();
					if (projectDB.loadDataFromView(rs, project, false)) {
						project.successfulUpdate();
						ProjectView projectView = new ProjectView();
						projectView.setProject(project);
						list.addElement(projectView);
					}
				}
			}
		}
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
}
