package com.dorviza.webcenter.src.root;

import java.sql.ResultSet;
import java.sql.PreparedStatement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.root.view.ProjectView;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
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
					ProjectGroupMember member = new ProjectGroupMember();
					member.setObjectID(JdbcUtility.getID(rs, "M_Id"));
					member.setProjectID(JdbcUtility.getID(rs, "M_Project_Id"));
					member.setGroupMemberID(JdbcUtility.getID(rs, "M_Group_Id"));
					member.setRoleID(JdbcUtility.getID(rs, "M_Role_Id"));
					member.setAssigneeID(JdbcUtility.getID(rs, "M_Assignee_Id"));
					member.successfulUpdate();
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
}
