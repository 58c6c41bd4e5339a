package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists user roles: the roles given to users directly (UserRolesQ) and through their groups
 * (UserInGroupsRolesQ, UserInheritedRolesQ).
 */
public class UserRoleMgrDB extends BaseMgr
{
	private static final Logger _logger = LogMgr.getLogger(UserRoleMgrDB.class);

	private interface RowReader
	{
		void read(ResultSet rs) throws SQLException;
	}

	private static void select(AppContext ctx, String statementString, RowReader reader, Object... values)
			throws SQLException
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					reader.read(rs);
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserRoleMgrDB", "select", statementString, ex);
			throw ex;
		}
	}

	/**
	 * The direct roles of all users, not deleted.
	 */
	public HashSet<UserRole> loadUserRoles(AppContext ctx) throws SQLException
	{
		HashSet<UserRole> roles = new HashSet<>();
		UserRoleDB userRoleDB = new UserRoleDB();
		select(ctx, "SELECT * FROM " + UserRoleDB.TABLENAME + " WHERE " + BaseObjectDB.DELETED + " = ?", rs -> {
			UserRole role = new UserRole();
			if (userRoleDB.loadData(rs, role)) {
				role.successfulUpdate();
				roles.add(role);
			}
		}, false);
		return roles;
	}

	/**
	 * Adds to roleList the role definitions given to user userId directly. True when there is any.
	 */
	public boolean loadUserRolesByUserid(AppContext ctx, String userId, Vector<RoleDefinition> roleList)
			throws SQLException
	{
		return loadRoles(ctx, "SELECT * FROM UserRolesQ WHERE U_Id = ?", userId, roleList);
	}

	/**
	 * Adds to roleList the role definitions user userId has through its groups, each once. True
	 * when there is any.
	 */
	public boolean loadUsersInGroupInRole(AppContext ctx, String userId, Vector<RoleDefinition> roleList)
			throws SQLException
	{
		return loadRoles(ctx, "SELECT * FROM UserInGroupsRolesQ WHERE U_User_Id = ?", userId, roleList);
	}

	private boolean loadRoles(AppContext ctx, String statementString, String userId, Vector<RoleDefinition> roleList)
			throws SQLException
	{
		RoleDefinitionDB roleDB = new RoleDefinitionDB();
		Set<String> seen = new HashSet<>();
		int before = roleList.size();
		select(ctx, statementString, rs -> {
			RoleDefinition role = new RoleDefinition();
			if (roleDB.loadDataFromView(rs, role) && seen.add(role.getObjectID())) {
				role.successfulUpdate();
				roleList.addElement(role);
			}
		}, userId);
		return roleList.size() > before;
	}

	/**
	 * Adds to list the users given role roleId directly. True when there is any.
	 */
	public boolean loadUsersInRole(AppContext ctx, String roleId, Vector<User> list, Vector<Criteria> filterList,
			boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		return loadUsers(ctx, "UserRolesQ", "R_id", roleId, list, filterList, useOrFilter, activeUsersOnly);
	}

	/**
	 * Adds to list the users that have role roleId through a group, each once. True when there is
	 * any.
	 */
	public boolean loadInheritedUserRolesByUserid(AppContext ctx, String roleId, Vector<User> list,
			Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		return loadUsers(ctx, "UserInheritedRolesQ", "GR_role_id", roleId, list, filterList, useOrFilter,
				activeUsersOnly);
	}

	private boolean loadUsers(AppContext ctx, String view, String roleColumn, String roleId, Vector<User> list,
			Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(view);
		if (null != filterList && !filterList.isEmpty())
			(useOrFilter ? new Filter(2) : new Filter()).buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(roleColumn + " = ?");
		if (activeUsersOnly)
			formatter.addStatementWhereField("(U_Active_Until IS NULL OR U_Active_Until > CURRENT_TIMESTAMP)");
		formatter.addOrderByField("U_LastName");
		UserDB userDB = new UserDB();
		Set<String> seen = new HashSet<>();
		int before = list.size();
		select(ctx, formatter.getStatement(), rs -> {
			User user = new User();
			if (userDB.loadDataFromView(rs, user) && seen.add(user.getObjectID()))
				list.addElement(user);
		}, roleId);
		return list.size() > before;
	}
}
