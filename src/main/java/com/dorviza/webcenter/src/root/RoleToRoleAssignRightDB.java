/*
 * Stores which role may assign which other role, one row per assigner/assignee pair in
 * Role_To_Role_Assign_Right. getAssignRightsFor is the central query: each non-null role id
 * narrows the search, and deleted rows are left out unless asked for. A two-argument form, a
 * FetchHandler form and insert all build on it. insert uses it to revive a soft-deleted pair
 * instead of adding a second row, and inserts a new row only when no row for the pair exists at
 * all. Loading, updating and deleting otherwise go through BaseObjectDB with the table name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleToRoleAssignRightDB extends BaseObjectDB implements IDestroy {

	public static final String TABLENAME = "Role_To_Role_Assign_Right";

	public class Columns {

		public static final String ASSIGNER_ROLE_ID = "Assigner_RoleId";
		public static final String ASSIGNEE_ROLE_ID = "Assignee_RoleId";
	}

	/**
	 * Messages from this class are logged under BaseObjectDB's logger name.
	 */
	private static final Logger _logger = LogMgr.getLogger(BaseObjectDB.class);

	/**
	 * A null role id drops that column from the filter, so with both ids null the result is every
	 * row, or every active row unless includeDeleted is true. Returns an empty list, never null,
	 * when nothing matches. Example: assigner R1, assignee null and includeDeleted false return
	 * all active rights R1 holds over any role.
	 */
	public List<RoleToRoleAssignRight> getAssignRightsFor(AppContext ctx, String assignerRoleId, String assigneeRoleId, boolean includeDeleted)
			throws SQLException {

		List<RoleToRoleAssignRight> roleAssignRights = new ArrayList<RoleToRoleAssignRight>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// If Assigner ID is specified one then use it in searching
			if (assignerRoleId != null)
				formatter.addStringWhereField(assignerRoleId, Columns.ASSIGNER_ROLE_ID, (short) 1, (short) 4);

			// If Assignee ID is specified as non null one then use it in
			// searching
			if (assigneeRoleId != null)
				formatter.addStringWhereField(assigneeRoleId, Columns.ASSIGNEE_ROLE_ID, (short) 1, (short) 4);

			// Exclude the deleted roles from the search ( Only search active
			// assignments )
			if (includeDeleted == false)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			RoleToRoleAssignRight element = null;

			// Load the search result into memory
			while (rs.next()) {
				element = new RoleToRoleAssignRight();
				// Rows the loader rejects are skipped silently, so the list can be shorter than
				// the result set.
				if (true == loadData(rs, element))
					roleAssignRights.add(element);
			}

		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "getAssignRightsFor", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, null, "getAssignRightsFor", statementString, ex);
			throw ex;
		} finally {
			// Both handles are closed on every path; errors while closing are ignored so the
			// query's own exception still propagates.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ex1) {
			}
		}

		return roleAssignRights;// array of role to role assign rights
	}

	/**
	 * Same lookup, through the fetch handler.
	 */
	public FetchResult<List<RoleToRoleAssignRight>> getAssignRightsFor(FetchHandler fh, AppContext ctx, String assignerRoleId,
			String assigneeRoleId, boolean includeDeleted) {
		// The three query arguments are packed into a Triplet that serves as the request key; the
		// loader unpacks each key and runs the direct query once per key.
		return fh.requestItem(ctx, new Triplet<String, String, Boolean>(assignerRoleId, assigneeRoleId, includeDeleted),
				new Fetcher<AppContext, Triplet<String, String, Boolean>, List<RoleToRoleAssignRight>>() {
					@Override
					public String getBulkIdentifier() {
						// Names the query method rather than the table, so it differs from the
						// identifiers of table-based loads.
						return RoleToRoleAssignRightDB.class.getName() + ":getAssignRightsFor";
					}

					@Override
					public Map<Triplet<String, String, Boolean>, List<RoleToRoleAssignRight>> load(AppContext c,
							List<Triplet<String, String, Boolean>> keys) throws Exception {
						Map<Triplet<String, String, Boolean>, List<RoleToRoleAssignRight>> result = new HashMap<>();
						for (Triplet<String, String, Boolean> key : keys)
							result.put(key, getAssignRightsFor(c, key.getA(), key.getB(), key.getC()));
						return result;
					}
				});
	}

	/**
	 * Convenience form that always excludes soft-deleted rights.
	 */
	public List<RoleToRoleAssignRight> getAssignRightsFor(AppContext ctx, String assignerRoleId, String assigneeRoleId) throws SQLException {

		return getAssignRightsFor(ctx, assignerRoleId, assigneeRoleId, false);

	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {

		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval) {
			try {
				((RoleToRoleAssignRight) object).setAssignerRoleId(JdbcUtility.getString(rs, Columns.ASSIGNER_ROLE_ID));

				((RoleToRoleAssignRight) object).setAssigneeRoleId(JdbcUtility.getString(rs, Columns.ASSIGNEE_ROLE_ID));

				object.successfulUpdate();
				retval = true;

			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			} catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
		}

		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

		try {
			RoleToRoleAssignRight setupObj = (RoleToRoleAssignRight) object;
			// Assignee and assigner ids are written as strings, matching how getAssignRightsFor
			// filters on them; errors here are logged and swallowed.
			formatter.addBooleanField("Deleted", object.isDeleted());
			formatter.addStringField(Columns.ASSIGNEE_ROLE_ID, setupObj.getAssigneeRoleId(), false);
			formatter.addStringField(Columns.ASSIGNER_ROLE_ID, setupObj.getAssignerRoleId(), false);

		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "setupData", ex);
		}

	}

	@Override
	protected void setupResultFields(SqlSelectFormatter fmt) {

	}

	/**
	 * A failing delete is logged here and rethrown, so callers can tell whether the row was
	 * removed.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {

		try {
			destroy(ctx, Id, TABLENAME);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "destroy", ex);
			throw ex;
		}

	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {

		return super.load(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {

		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception, NameConflictException {

		// If found and deleted, unmark as deleted
		// If not found, insert a new record

		RoleToRoleAssignRight right = (RoleToRoleAssignRight) object;

		// Looks up the pair including deleted rows; only the first match is examined.
		List<RoleToRoleAssignRight> assignRights = getAssignRightsFor(ctx, right.getAssignerRoleId(), right.getAssigneeRoleId(), true);
		// If the pair already exists the method never inserts: a deleted row is revived, and an
		// active row makes the call do nothing, with no exception and the passed object unchanged.
		if (assignRights.size() > 0) {
			if (assignRights.get(0).isDeleted()) {
				// If found and deleted, unmark the previous as deleted
				unmarkAsDeleted(ctx, assignRights.get(0).getObjectID(), TABLENAME);
				// The revived row's id replaces the given one, and the passed object is cleared
				// and reloaded from that row so the caller ends up holding it. Example: inserting
				// id N for a pair whose deleted row has id 7 revives row 7, and N is not used.
				Id = assignRights.get(0).getObjectID();
				right.clear();
				this.load(ctx, Id, right);
			}
		} else
			super.insert(ctx, TABLENAME, Id, object);

	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {

		// Uses the base soft-delete with only the table name added.
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	protected void saveSubitems(AppContext context, BaseObject object) throws SQLException, Exception {
		// No Sub items
	}

}// RoleToRoleAssignRightDB
