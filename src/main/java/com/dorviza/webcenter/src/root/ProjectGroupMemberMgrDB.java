package com.dorviza.webcenter.src.root;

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
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lookups over the group members of projects that return lists. Role assignments of groups are
 * listed "extended": the group ID, followed by USER_ASSIGNEE_SEPARATOR and the user representative
 * when the group is assigned through one.
 */
public class ProjectGroupMemberMgrDB extends ProjectGroupMemberDB
{
	/** Separates the group ID and the user representative in an extended role assignment. */
	public static final String USER_ASSIGNEE_SEPARATOR = "_UA";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectGroupMemberDB());
	}

	/**
	 * The IDs of the groups that are members (not deleted) of project projectId, each once.
	 */
	public Vector<String> getAllGroupMembers(AppContext ctx, String projectId) throws SQLException
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (ProjectGroupMember member : loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ?", true, projectId))
			ids.add(member.getGroupMemberID());
		return new Vector<String>(ids);
	}

	/**
	 * True when group groupId is a member of project projectId, or, with includeManager, the
	 * group that manages it.
	 */
	public boolean isGroupProjectMember(AppContext ctx, String projectId, String groupId, boolean includeManager)
			throws SQLException, Exception
	{
		if (!loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.GROUP_ID + " = ?", true, projectId,
				groupId).isEmpty())
			return true;
		if (!includeManager)
			return false;
		Project project = new Project();
		return new ProjectDB().load(ctx, projectId, project) && project.isGroupPM() && groupId.equals(project.getManagerID());
	}

	/**
	 * Appends to list the groups assigned to role roleId in project projectId, extended with their
	 * user representative.
	 */
	public boolean getProjectGroupIDsAssignedToRole(AppContext ctx, String projectId, String roleId, Vector<String> list)
			throws SQLException
	{
		for (ProjectGroupMember member : findGroupProjectMembersForRole(ctx, projectId, roleId, true)) {
			String assignee = member.getAssigneeID();
			list.add(null == assignee || assignee.isEmpty() ? member.getGroupMemberID()
					: member.getGroupMemberID() + USER_ASSIGNEE_SEPARATOR + assignee);
		}
		return !list.isEmpty();
	}

	/**
	 * Through the fetch handler: the (group ID, user representative ID) pairs of the groups assigned
	 * to role roleId in project projectId; the user is null for a group assigned without one.
	 */
	public FetchResult<Vector<Pair<String, String>>> loadProjectGroupIDsAssignedToRole(FetchHandler fh, AppContext ctx,
			String projectId, String roleId)
	{
		return fh.requestItem(ctx, new Pair<String, String>(projectId, roleId),
				new Fetcher<AppContext, Pair<String, String>, Vector<Pair<String, String>>>() {
					@Override
					public String getBulkIdentifier()
					{
						return ProjectGroupMemberMgrDB.class.getName() + ":loadProjectGroupIDsAssignedToRole";
					}

					@Override
					public Map<Pair<String, String>, Vector<Pair<String, String>>> load(AppContext c,
							List<Pair<String, String>> keys) throws Exception
					{
						Map<Pair<String, String>, Vector<Pair<String, String>>> result = new HashMap<>();
						for (Pair<String, String> key : keys) {
							Vector<Pair<String, String>> pairs = new Vector<>();
							for (ProjectGroupMember member : findGroupProjectMembersForRole(c, key.getLeft(), key.getRight(), true)) {
								String assignee = member.getAssigneeID();
								pairs.add(new Pair<>(member.getGroupMemberID(), null == assignee || assignee.isEmpty() ? null : assignee));
							}
							result.put(key, pairs);
						}
						return result;
					}
				});
	}

	/**
	 * Appends to list the user representatives through which groups are assigned to role roleId.
	 */
	public boolean getProjectUserAssigneeIDsForGroupAssignedToRole(AppContext ctx, String projectId, String roleId,
			Vector<String> list) throws SQLException
	{
		for (ProjectGroupMember member : findGroupProjectMembersForRole(ctx, projectId, roleId, true)) {
			String assignee = member.getAssigneeID();
			if (null != assignee && !assignee.isEmpty() && !list.contains(assignee))
				list.add(assignee);
		}
		return !list.isEmpty();
	}

	/**
	 * The groups of the extended assignments that have no user representative.
	 */
	public static Vector<String> returnOnlyDirectGroupRoleAssignmentGroupIDs(Vector<String> extendedGroupIDs)
	{
		Vector<String> ids = new Vector<String>();
		for (String extended : extendedGroupIDs) {
			if (!extended.contains(USER_ASSIGNEE_SEPARATOR) && !ids.contains(extended))
				ids.add(extended);
		}
		return ids;
	}

	/**
	 * The groups of the extended assignments, without their user representatives, each once.
	 */
	public static Vector<String> returnGroupIDsFromExtendedRoleAssignmentGroupsList(Vector<String> extendedGroupIDs)
	{
		Vector<String> ids = new Vector<String>();
		for (String extended : extendedGroupIDs) {
			String groupId = extended.split(USER_ASSIGNEE_SEPARATOR)[0];
			if (!ids.contains(groupId))
				ids.add(groupId);
		}
		return ids;
	}

	/**
	 * Fills list with the memberships (not deleted) of the groups groupIDs in any project.
	 */
	public boolean getProjectGroupMemberListFiltered(AppContext ctx, Vector<ProjectGroupMember> list, Vector<String> groupIDs)
			throws SQLException
	{
		list.clear();
		for (String groupId : groupIDs)
			list.addAll(loadMembers(ctx, " WHERE " + Columns.GROUP_ID + " = ?", true, groupId));
		return !list.isEmpty();
	}

	/**
	 * Replaces the content of members with the group members of project projectId (Group_MembersQ)
	 * matching filterList, and of groups with their distinct groups; by group name when order.
	 * @return true when there is a member.
	 */
	public boolean getProjectGroupMembers(AppContext ctx, String projectId, Vector<ProjectGroupMember> members, Vector<Group> groups,
			Vector<Criteria> filterList, boolean order) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField("M_Project_Id = ? AND G_Deleted = ?");
		if (order)
			formatter.addOrderByField("G_GroupName");
		members.removeAllElements();
		groups.removeAllElements();
		GroupDB groupDB = new GroupDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setString(1, projectId);
			ps.setBoolean(2, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ProjectGroupMember member = readMember(rs);
					members.addElement(member);
					if (null == BaseObject.getObjectByID(groups, member.getGroupMemberID())) {
						Group group = new Group();
						groupDB.loadDataFromView(rs, group);
						group.successfulUpdate();
						groups.addElement(group);
					}
				}
			}
		}
		return !members.isEmpty();
	}

	/**
	 * Replaces the content of groups with the undeleted groups matching filterList that are no
	 * group member of project projectId yet, by name.
	 */
	public boolean loadPotentialGroupMembers(AppContext ctx, String projectId, Vector<Group> groups, Vector<Criteria> filterList)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Groups");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(DELETED + " = ? AND " + ID + " NOT IN (SELECT " + Columns.GROUP_ID + " FROM " + TABLENAME + " WHERE "
				+ Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?)");
		formatter.addOrderByField("GroupName");
		groups.removeAllElements();
		GroupDB groupDB = new GroupDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement())) {
			ps.setBoolean(1, false);
			ps.setString(2, projectId);
			ps.setBoolean(3, false);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Group group = new Group();
					if (groupDB.loadData(rs, group)) {
						group.successfulUpdate();
						groups.addElement(group);
					}
				}
			}
		}
		return !groups.isEmpty();
	}

	/**
	 * Replaces the content of list with the undeleted projects, templates included, that group
	 * groupId is a member of, matching filterList, ordered by project name.
	 * @return true when there is a project.
	 */
	public boolean getProjectsByMember(AppContext ctx, String groupId, Vector<ProjectView> list, List<Criteria> filterList,
			int projectSorting) throws SQLException
	{
		return ProjectUserMemberMgrDB.loadProjectsOfMember(ctx, "Project_Group_MembersQ", "M_Group_Id", groupId, list, filterList, "");
	}

	/** As getProjectsByMember, templates included, at most maxCount when maxCount is above 0. */
	public boolean getProjectsByMember(AppContext ctx, String groupId, Vector<ProjectView> list, List<Criteria> filterList,
			int projectSorting, int maxCount) throws SQLException
	{
		return getProjectsByMember(ctx, groupId, list, filterList, projectSorting, maxCount, true);
	}

	/**
	 * The undeleted projects that group groupId is a member of, matching filterList, templates
	 * too when includeTemplates, at most maxCount when maxCount is above 0, by project name.
	 */
	public boolean getProjectsByMember(AppContext ctx, String groupId, Vector<ProjectView> list, List<Criteria> filterList,
			int projectSorting, int maxCount, boolean includeTemplates) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		SqlSelectFormatter formatter = groupProjectsQuery(ctx, groupId, filterList, true, includeTemplates, values);
		loadProjects(ctx, maxCount > 0 ? formatter.getPagedStatement(0, maxCount) : formatter.getStatement(), values, list);
		return !list.isEmpty();
	}

	/** The number of projects, templates included, that group groupId is a member of, matching filterList. */
	public int getTotalProjectsGroupMember(AppContext ctx, String groupId, List<Criteria> filterList) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		return countProjects(ctx, groupProjectsQuery(ctx, groupId, filterList, true, true, values).getStatement(), values);
	}

	/**
	 * The undeleted projects (no templates) matching filterList that group groupId is no member
	 * of, at most maxCount when maxCount is above 0.
	 */
	public boolean loadPotentialGroupProjects(AppContext ctx, String groupId, Vector<ProjectView> list, List<Criteria> filterList,
			int maxCount) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		SqlSelectFormatter formatter = groupProjectsQuery(ctx, groupId, filterList, false, false, values);
		loadProjects(ctx, maxCount > 0 ? formatter.getPagedStatement(0, maxCount) : formatter.getStatement(), values, list);
		return !list.isEmpty();
	}

	/** The number of projects loadPotentialGroupProjects finds without a limit. */
	public int countPotentialGroupProjects(AppContext ctx, String groupId, List<Criteria> filterList) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		return countProjects(ctx, groupProjectsQuery(ctx, groupId, filterList, false, false, values).getStatement(), values);
	}

	private SqlSelectFormatter groupProjectsQuery(AppContext ctx, String groupId, List<Criteria> filterList, boolean member,
			boolean includeTemplates, List<Object> values)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(ProjectDB.VIEWNAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(ProjectDB.ViewColumns.Deleted + " = ?" + (includeTemplates ? "" : " AND "
				+ ProjectDB.ViewColumns.IS_TEMPLATE + " = ?") + " AND " + (member ? "" : "NOT ") + ProjectDB.ViewColumns.ID + " IN (SELECT "
				+ Columns.PROJECT_ID + " FROM " + TABLENAME + " WHERE " + Columns.GROUP_ID + " = ? AND " + DELETED + " = ?)");
		formatter.addOrderByField("P_ProjectName", (short) 4);
		values.add(false);
		if (!includeTemplates)
			values.add(false);
		values.add(groupId);
		values.add(false);
		return formatter;
	}

	/** The number of group members (not deleted) of project projectId. */
	public int getProjectGroupMembersCount(AppContext ctx, String projectId) throws SQLException
	{
		return count(ctx, "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?",
				projectId, false);
	}

	/**
	 * Replaces the content of list with the group members of project projectId matching
	 * filterList, each with its group, role group and assignee; by group name when order.
	 */
	public boolean getProjectGroupMembersWithRoles(AppContext ctx, String projectId, Vector<ProjectGroupMemberView> list,
			List<Criteria> filterList, boolean order) throws SQLException
	{
		return loadGroupMemberViews(ctx, "M_Project_Id = ?", filterList, order, list, projectId);
	}

	/** The group member views of the member ids, replacing the content of list. */
	public boolean getProjectGroupMembersWithRolesByIDs(AppContext ctx, Vector<String> memberIds, Vector<ProjectGroupMemberView> list)
			throws SQLException
	{
		return loadGroupMemberViews(ctx, "M_Id IN (" + placeholders(memberIds.size()) + ")", null, true, list, memberIds.toArray());
	}

	/** The group member views of the projects, matching filterList, replacing the content of list. */
	public boolean getGroupMemberViewsForProjects(AppContext ctx, Vector<String> projectIds, Vector<ProjectGroupMemberView> list,
			List<Criteria> filterList) throws SQLException
	{
		return loadGroupMemberViews(ctx, "M_Project_Id IN (" + placeholders(projectIds.size()) + ")", filterList, true, list,
				projectIds.toArray());
	}

	/** The group members of project projectId that are roles, matching filterList, replacing the content of list. */
	public boolean getProjectRoleMembers(AppContext ctx, String projectId, Vector<ProjectGroupMemberView> list, List<Criteria> filterList)
			throws SQLException
	{
		return loadGroupMemberViews(ctx, "M_Project_Id = ? AND " + GroupDB.ViewColumns.IS_ROLE + " = ?", filterList, true, list,
				projectId, true);
	}

	private static String placeholders(int count)
	{
		return count == 0 ? "NULL" : String.join(", ", Collections.nCopies(count, "?"));
	}

	/**
	 * Replaces the content of list with the rows of Group_MembersQ of undeleted groups matching
	 * filterList and where, each with its group, role group and assignee user.
	 */
	private boolean loadGroupMemberViews(AppContext ctx, String where, List<Criteria> filterList, boolean order,
			Vector<ProjectGroupMemberView> list, Object... values) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Group_MembersQ");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(where + " AND G_Deleted = ?");
		if (order)
			formatter.addOrderByField("G_GroupName");
		list.removeAllElements();
		Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
		all[values.length] = false;
		GroupDB groupDB = new GroupDB();
		try (PreparedStatement ps = prepare(ctx, formatter.getStatement(), all); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ProjectGroupMember member = readMember(rs);
				Group group = new Group();
				groupDB.loadDataFromView(rs, group);
				group.successfulUpdate();
				ProjectGroupMemberView view = new ProjectGroupMemberView();
				view.setProjectGroupMember(member);
				view.setGroup(group);
				list.addElement(view);
			}
		}
		UserDB userDB = new UserDB();
		for (ProjectGroupMemberView view : list) {
			String roleId = view.getProjectGroupMember().getRoleID();
			if (null != roleId && !roleId.isEmpty()) {
				Group role = new Group();
				if (groupDB.load(ctx, roleId, role))
					view.setRoleGroup(role);
			}
			String assigneeId = view.getProjectGroupMember().getAssigneeID();
			if (null != assigneeId && !assigneeId.isEmpty()) {
				User user = new User();
				if (userDB.load(ctx, assigneeId, user))
					view.setAssigneeUser(user);
			}
		}
		return !list.isEmpty();
	}

	/**
	 * The undeleted users matching filterList that are in one of the groups groupIds, each once,
	 * by last and first name.
	 */
	public Vector<User> getProjectInheritedUserInGroupMembers(AppContext ctx, String projectId, Vector<String> groupIds,
			List<Criteria> filterList) throws SQLException
	{
		Vector<User> users = new Vector<User>();
		if (null == groupIds || groupIds.isEmpty())
			return users;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(UserDB.TABLENAME);
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(DELETED + " = ? AND " + ID + " IN (SELECT " + UserInGroupDB.Columns.USER_ID + " FROM "
				+ UserInGroupDB.TABLENAME + " WHERE " + DELETED + " = ? AND " + UserInGroupDB.Columns.GROUP_ID + " IN ("
				+ placeholders(groupIds.size()) + "))");
		formatter.addOrderByField("LastName");
		formatter.addOrderByField("FirstName");
		List<Object> values = new ArrayList<Object>();
		values.add(false);
		values.add(false);
		values.addAll(groupIds);
		UserDB userDB = new UserDB();
		try (PreparedStatement ps = prepare(ctx, formatter.getStatement(), values.toArray()); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				User user = new User();
				if (userDB.loadData(rs, user)) {
					user.successfulUpdate();
					users.addElement(user);
				}
			}
		}
		return users;
	}

	/** The member groups (not deleted) of project projectId that user userId is in, each once. */
	public Vector<String> getProjectIndirectGroupMembersByUserId(AppContext ctx, String projectId, String userId) throws SQLException
	{
		Vector<String> groupIds = new Vector<String>();
		try (PreparedStatement ps = prepare(ctx, "SELECT DISTINCT " + Columns.GROUP_ID + " FROM " + TABLENAME + " WHERE "
				+ Columns.PROJECT_ID + " = ? AND " + DELETED + " = ? AND " + Columns.GROUP_ID + " IN (SELECT "
				+ UserInGroupDB.Columns.GROUP_ID + " FROM " + UserInGroupDB.TABLENAME + " WHERE " + UserInGroupDB.Columns.USER_ID
				+ " = ? AND " + DELETED + " = ?)", projectId, false, userId, false); ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				groupIds.add(JdbcUtility.getID(rs, Columns.GROUP_ID));
		}
		return groupIds;
	}

	/** The member of the current row of a query that selects its columns as M_*. */
	private static ProjectGroupMember readMember(ResultSet rs) throws SQLException
	{
		ProjectGroupMember member = new ProjectGroupMember();
		member.setObjectID(JdbcUtility.getID(rs, "M_Id"));
		member.setProjectID(JdbcUtility.getID(rs, "M_Project_Id"));
		member.setGroupMemberID(JdbcUtility.getID(rs, "M_Group_Id"));
		member.setRoleID(JdbcUtility.getID(rs, "M_Role_Id"));
		member.setAssigneeID(JdbcUtility.getID(rs, "M_Assignee_Id"));
		member.successfulUpdate();
		return member;
	}
}
