package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and saves the memberships of users in groups (table Users_in_Group). The view
 * find_User_In_Group joins each membership that is not deleted with its user and group, whose
 * rows are not deleted either.
 */
public class UserInGroupDB extends BaseObjectDB
{
	private static final Logger _logger = LogMgr.getLogger(UserInGroupDB.class);
	public static final String TABLENAME = "Users_in_Group";
	public static final String VIEWNAME = "find_User_In_Group";

	public static class Columns
	{
		public static final String USER_ID = "User_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String GROUP_MANAGER = "Group_Manager";
	}

	public static class ViewColumns
	{
		public static final String USER_NAME = "username";
		public static final String LAST_NAME = "lastname";
		public static final String FIRST_NAME = "firstname";
		public static final String EMAIL = "email";
		public static final String ACTIVE_UNTIL = "U_Active_Until";
		public static final String GROUP_NAME = "groupname";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected BaseObject makeItem()
	{
		return new UserInGroup();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		boolean retval = super.loadData(rs, base);
		if (retval) {
			UserInGroup userInGroup = (UserInGroup) base;
			userInGroup.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			userInGroup.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			userInGroup.setIsGroupManager(JdbcUtility.getBoolean(rs, Columns.GROUP_MANAGER));
		}
		return retval;
	}

	/**
	 * Reads a row of find_User_In_Group: the membership with the names of its user and group.
	 */
	protected boolean loadDataFromView(ResultSet rs, UserInGroup userInGroup) throws SQLException
	{
		boolean retval = loadData(rs, userInGroup);
		if (retval) {
			userInGroup.setUserName(JdbcUtility.getString(rs, ViewColumns.USER_NAME));
			userInGroup.setUserLastName(JdbcUtility.getString(rs, ViewColumns.LAST_NAME));
			userInGroup.setUserFirstName(JdbcUtility.getString(rs, ViewColumns.FIRST_NAME));
			userInGroup.setUserEmail(JdbcUtility.getString(rs, ViewColumns.EMAIL));
			userInGroup.setUserActiveUntilDate(rs.getTimestamp(ViewColumns.ACTIVE_UNTIL));
			userInGroup.setGroupName(JdbcUtility.getString(rs, ViewColumns.GROUP_NAME));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		UserInGroup userInGroup = (UserInGroup) base;
		formatter.addIdField(Columns.USER_ID, userInGroup.getUserID());
		formatter.addIdField(Columns.GROUP_ID, userInGroup.getGroupID());
		formatter.addIntField(Columns.GROUP_MANAGER, userInGroup.getIsGroupManager() ? 1 : 0);
		formatter.addBooleanField(DELETED, userInGroup.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject userInGroup) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, userInGroup);
	}

	/**
	 * The membership of user userId in group groupId, or null when there is none. With
	 * applyDeletedFlag, deleted memberships are left out.
	 */
	public UserInGroup findUserInGroup(AppContext ctx, String userId, String groupId, boolean applyDeletedFlag)
			throws SQLException
	{
		List<UserInGroup> found = select(ctx, "SELECT * FROM " + TABLENAME + " WHERE " + Columns.USER_ID + " = ? AND "
				+ Columns.GROUP_ID + " = ?" + (applyDeletedFlag ? " AND " + DELETED + " = ?" : ""), false,
				applyDeletedFlag ? new Object[] { userId, groupId, false } : new Object[] { userId, groupId });
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Loads into userInGroup the membership of the user named userName in the group named
	 * groupName, case ignored. False when there is none.
	 */
	public boolean findUserInGroup(AppContext ctx, String userName, String groupName, UserInGroup userInGroup)
			throws SQLException
	{
		userInGroup.clear();
		List<UserInGroup> found = select(ctx, "SELECT * FROM " + VIEWNAME + " WHERE UPPER(" + ViewColumns.USER_NAME
				+ ") = ? AND UPPER(" + ViewColumns.GROUP_NAME + ") = ?", true,
				null == userName ? null : userName.toUpperCase(), null == groupName ? null : groupName.toUpperCase());
		if (found.isEmpty())
			return false;
		userInGroup.copy(found.get(0));
		userInGroup.setUserID(found.get(0).getUserID());
		userInGroup.setGroupID(found.get(0).getGroupID());
		userInGroup.setIsGroupManager(found.get(0).getIsGroupManager());
		userInGroup.setUserName(found.get(0).getUserName());
		userInGroup.setGroupName(found.get(0).getGroupName());
		userInGroup.successfulUpdate();
		return true;
	}

	/**
	 * True when user userId is a manager of group groupId; with applyDeletedFlag a deleted
	 * membership does not count.
	 */
	public boolean isUserManagerForGroup(AppContext ctx, String userId, String groupId, boolean applyDeletedFlag)
			throws SQLException
	{
		UserInGroup userInGroup = findUserInGroup(ctx, userId, groupId, applyDeletedFlag);
		return null != userInGroup && userInGroup.getIsGroupManager();
	}

	/**
	 * Same as isUserManagerForGroup.
	 */
	public boolean isUserInGroupGM(AppContext ctx, String userId, String groupId, boolean applyDeletedFlag)
			throws SQLException
	{
		return isUserManagerForGroup(ctx, userId, groupId, applyDeletedFlag);
	}

	/**
	 * True when user userId is a manager of every group of groupIds.
	 */
	public boolean isUserManagerForGroups(AppContext ctx, String userId, Collection<String> groupIds,
			boolean applyDeletedFlag) throws SQLException
	{
		for (String groupId : groupIds) {
			if (!isUserManagerForGroup(ctx, userId, groupId, applyDeletedFlag))
				return false;
		}
		return true;
	}

	/**
	 * Adds to userList the memberships of group groupId with their users' names, ordered by user
	 * last name when order, restricted by filterList.
	 */
	public boolean loadByGroupID(AppContext ctx, String groupId, Vector<UserInGroup> userList,
			Vector<Criteria> filterList, boolean order) throws SQLException
	{
		return loadByGroupID(ctx, groupId, userList, filterList, order, false, false);
	}

	/**
	 * Same; useOrFilter joins the criteria with OR, and activeUsersOnly leaves out the users whose
	 * active-until date has passed.
	 */
	public boolean loadByGroupID(AppContext ctx, String groupId, Vector<UserInGroup> userList,
			Vector<Criteria> filterList, boolean order, boolean useOrFilter, boolean activeUsersOnly)
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		if (null != filterList && !filterList.isEmpty())
			(useOrFilter ? new Filter(2) : new Filter()).buildWhereClause(formatter, filterList);
		formatter.addStatementWhereField(Columns.GROUP_ID + " = ?");
		if (activeUsersOnly)
			formatter.addStatementWhereField("(" + ViewColumns.ACTIVE_UNTIL + " IS NULL OR " + ViewColumns.ACTIVE_UNTIL
					+ " > CURRENT_TIMESTAMP)");
		if (order)
			formatter.addOrderByField(ViewColumns.LAST_NAME);
		userList.addAll(select(ctx, formatter.getStatement(), true, groupId));
		return true;
	}

	/**
	 * Adds to list the memberships of user userId that are not deleted, with their group names.
	 */
	public boolean loadByUserID(AppContext ctx, String userId, Vector<UserInGroup> list) throws SQLException
	{
		list.addAll(select(ctx, "SELECT * FROM " + VIEWNAME + " WHERE " + Columns.USER_ID + " = ? ORDER BY "
				+ ViewColumns.GROUP_NAME, true, userId));
		return true;
	}

	/**
	 * Requests the memberships whose column (User_Id or Group_Id) holds id; with excludeDeleted the
	 * deleted ones are left out. The requests of one FetchHandler are loaded in one query.
	 */
	public FetchResult<Collection<UserInGroup>> loadCollectionObjects(FetchHandler fh, AppContext ctx, String id,
			String column, boolean excludeDeleted)
	{
		return fh.requestItem(ctx, id, new Fetcher<AppContext, String, Collection<UserInGroup>>() {
			@Override
			public String getBulkIdentifier()
			{
				return UserInGroupDB.class.getName() + ":" + column + ":" + excludeDeleted;
			}

			@Override
			public Map<String, Collection<UserInGroup>> load(AppContext ctx, List<String> ids) throws Exception
			{
				Map<String, Collection<UserInGroup>> result = new HashMap<>();
				for (String key : ids)
					result.put(key, new ArrayList<>());
				StringBuilder where = new StringBuilder(" WHERE " + column + " IN (");
				for (int i = 0; i < ids.size(); i++)
					where.append(i == 0 ? "?" : ", ?");
				where.append(")");
				List<Object> values = new ArrayList<>(ids);
				if (excludeDeleted) {
					where.append(" AND " + DELETED + " = ?");
					values.add(false);
				}
				for (UserInGroup userInGroup : select(ctx, "SELECT * FROM " + TABLENAME + where, false, values.toArray())) {
					String key = Columns.GROUP_ID.equalsIgnoreCase(column) ? userInGroup.getGroupID()
							: userInGroup.getUserID();
					result.computeIfAbsent(key, k -> new ArrayList<>()).add(userInGroup);
				}
				return result;
			}
		});
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject userInGroup) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, userInGroup);
	}

	@Override
	public void update(AppContext ctx, BaseObject userInGroup) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, userInGroup);
	}

	/**
	 * Runs the query with values bound in order; each row is read as a membership, with the user
	 * and group names when fromView.
	 */
	protected List<UserInGroup> select(AppContext ctx, String statementString, boolean fromView, Object... values)
			throws SQLException
	{
		List<UserInGroup> list = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			for (int i = 0; i < values.length; i++)
				pstmt.setObject(i + 1, values[i]);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					UserInGroup userInGroup = new UserInGroup();
					if (fromView ? loadDataFromView(rs, userInGroup) : loadData(rs, userInGroup)) {
						userInGroup.successfulUpdate();
						list.add(userInGroup);
					}
				}
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.logp(Level.SEVERE, "UserInGroupDB", "select", statementString, ex);
			throw ex;
		}
		return list;
	}
}
