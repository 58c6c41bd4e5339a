package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Loads and saves the members of projects, one table a member kind (users or groups): the member,
 * the project and the role the member holds.
 */
public abstract class ProjectMemberDB<M extends BaseObject> extends BaseObjectDB implements IDestroy
{
	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String ROLE_ID = "Role_ID";
	}

	/** A query of members by owner (user or group), project and the deleted flag. */
	protected interface MemberQuery<M>
	{
		Vector<M> find(AppContext ctx, String ownerId, String projectId, boolean applyDeletedFlag) throws SQLException;
	}

	private final String tableName;
	private final String memberColumn;

	protected ProjectMemberDB(String tableName, String memberColumn)
	{
		this.tableName = tableName;
		this.memberColumn = memberColumn;
	}

	/** A new, not loaded member. */
	protected abstract M newMember();

	@Override
	protected String tableName()
	{
		return tableName;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, tableName, Id, base);
	}

	/**
	 * The members whose row matches where (with ? for values); with applyDeletedFlag deleted rows
	 * are left out.
	 */
	protected Vector<M> loadMembers(AppContext ctx, String where, boolean applyDeletedFlag, Object... values)
			throws SQLException
	{
		return loadRows(ctx, tableName, this::newMember, where, applyDeletedFlag, values);
	}

	/**
	 * The membership of memberId in project projectId with role roleId (with no role when roleId is
	 * null); null when there is none.
	 */
	protected M findMemberWithRole(AppContext ctx, String projectId, String memberId, String roleId, boolean applyDeletedFlag)
			throws SQLException
	{
		String where = " WHERE " + Columns.PROJECT_ID + " = ? AND " + memberColumn + " = ? AND ";
		Vector<M> found = null == roleId
				? loadMembers(ctx, where + Columns.ROLE_ID + " IS NULL", applyDeletedFlag, projectId, memberId)
				: loadMembers(ctx, where + Columns.ROLE_ID + " = ?", applyDeletedFlag, projectId, memberId, roleId);
		return found.isEmpty() ? null : found.firstElement();
	}

	/**
	 * The memberships of project projectId in role roleId.
	 */
	protected Vector<M> findMembersForRole(AppContext ctx, String projectId, String roleId, boolean applyDeletedFlag)
			throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.ROLE_ID + " = ?", applyDeletedFlag,
				projectId, roleId);
	}

	/**
	 * The memberships of memberId in project projectId, with or without role.
	 */
	protected Vector<M> findMembersOf(AppContext ctx, String memberId, String projectId, boolean applyDeletedFlag)
			throws SQLException
	{
		return loadMembers(ctx, " WHERE " + Columns.PROJECT_ID + " = ? AND " + memberColumn + " = ?", applyDeletedFlag,
				projectId, memberId);
	}

	/**
	 * query through the fetch handler, the requests of one bulkIdentifier being loaded together.
	 */
	protected FetchResult<Vector<M>> fetchMembers(FetchHandler fh, AppContext ctx, String bulkIdentifier, String ownerId,
			String projectId, boolean applyDeletedFlag, MemberQuery<M> query)
	{
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(ownerId, projectId, applyDeletedFlag),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, Vector<M>>() {
					@Override
					public String getBulkIdentifier()
					{
						return bulkIdentifier;
					}

					@Override
					public Map<Triplet<String, String, Boolean>, Vector<M>> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception
					{
						Map<Triplet<String, String, Boolean>, Vector<M>> result = new HashMap<>();
						for (Triplet<String, String, Boolean> key : keys)
							result.put(key, query.find(c, key.getA(), key.getB(), key.getC()));
						return result;
					}
				});
	}

	/** Replaces the content of list with the projects statement selects, values filling its ?s in order. */
	protected static void loadProjects(AppContext ctx, String statement, List<Object> values, Vector<ProjectView> list)
			throws SQLException
	{
		list.removeAllElements();
		ProjectDB projectDB = new ProjectDB();
		try (PreparedStatement ps = prepare(ctx, statement, values.toArray()); ResultSet rs = ps.executeQuery()) {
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

	/** The number of rows statement selects (its ORDER BY left off). */
	protected static int countProjects(AppContext ctx, String statement, List<Object> values) throws SQLException
	{
		return count(ctx, "SELECT COUNT(*) FROM (" + statement.replaceFirst("(?is)\\s+ORDER BY\\s+.*$", "") + ") counted",
				values.toArray());
	}

	protected static PreparedStatement prepare(AppContext ctx, String statement, Object... values) throws SQLException
	{
		PreparedStatement ps = ctx.getConnection().prepareStatement(statement);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	protected static int count(AppContext ctx, String statement, Object... values) throws SQLException
	{
		try (PreparedStatement ps = prepare(ctx, statement, values); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, tableName);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, tableName);
	}
}
