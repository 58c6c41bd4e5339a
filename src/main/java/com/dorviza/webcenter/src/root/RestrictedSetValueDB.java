/*
 * Maps rows of the Restricted_Set_Values table to RestrictedSetValue objects and writes them back,
 * leaving generic insert, update, soft delete and hard delete to BaseObjectDB once given the table
 * name. A single-row load clears the target, queries by id and fills it through loadData, which
 * first lets the base class read the shared columns and then reads the set id and value. A second
 * mapper reads the same object from RSETVAL_-prefixed view columns instead. Rows flagged deleted
 * can be purged in one statement, and the FetchHandler variant sends each requested id through the
 * single-row load.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestrictedSetValueDB extends BaseObjectDB {
	private static final Logger log = LogMgr.getLogger(RestrictedSetValueDB.class);
	public static final String TABLENAME ="Restricted_Set_Values";

	public class Columns
	{
		public static final String RSET_ID			= "RSet_Id";
		public static final String VALUE			= "Value";
	}

	public class ViewColumns
	{
		public static final String ID			= "RSETVAL_Id";
		public static final String DELETED		= "RSETVAL_Deleted";
		public static final String LAST_MODIFIED		= "RSETVAL_Last_Modified";
		public static final String VALUE		= "RSETVAL_Value";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter fmt) {
	}

	/**
	 * Returns false without reading the set id or value when the base class rejects the row; a
	 * failed column read is logged and rethrown, not turned into false.
	 */
	public boolean loadData(ResultSet rs, RestrictedSetValue rsetValue) throws Exception{
		boolean retval = false;
		
		retval =super.loadData(rs, rsetValue);
		if (retval)
		{
			try {
				rsetValue.setRestrictedSetID(JdbcUtility.getID(rs, Columns.RSET_ID));
				rsetValue.setStringValue(JdbcUtility.getString(rs, Columns.VALUE));
				
				retval = true;
			} catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetValue", "loadData",
				ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	/**
	 * Reads every field, including id, deleted flag and timestamp, from prefixed view columns, so
	 * it does not use the base loadData; the set id comes from the unprefixed RSET_Id column. It
	 * returns true unless a read throws, and then the exception is logged and rethrown.
	 */
	public boolean loadViewData(ResultSet rs, RestrictedSetValue rsetValue) throws Exception{
		boolean retval = false;
		
		try {
			rsetValue.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			rsetValue.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			rsetValue.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			rsetValue.setRestrictedSetID(JdbcUtility.getID(rs, "RSET_Id"));
			rsetValue.setStringValue(JdbcUtility.getString(rs, ViewColumns.VALUE));
			
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetValue", "loadData",
			ex.getMessage());
			throw ex;
		}
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception{
		((RestrictedSetValue)base).clear();
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// Filters on the ID column with the given id; only the first returned row is used
			// below.
			formatter.addIdWhereField(Id, "ID", (short) 1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next()) {
					retval = loadData(rs, (RestrictedSetValue) base);
					if (retval) {
						// The object is flagged as loaded and unmodified only when loadData
						// accepted the row.
						base.setLoaded(true);
						base.setModified(false);
					}
			} // next
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetValue", "load",
					statementString, ex);
				throw ex;	
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetValue", "load",
					statementString, ex);
				throw ex;	
		}finally {
			// Both handles are closed even when the query or loadData throws; an error while
			// closing is swallowed, so the original exception still reaches the caller.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ex1) {
				// ignore
			}
		}
		return retval;
	}

	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject rsetValue) {
		// Errors while adding fields are logged and not rethrown, so the caller gets no signal
		// from this method.
		try {
			formatter.addIdField(Columns.RSET_ID, ((RestrictedSetValue) rsetValue).getRestrictedSetID());
			formatter.addStringField(Columns.VALUE, ((RestrictedSetValue)rsetValue).getValueAsString(), false);
			formatter.addBooleanField("Deleted", rsetValue.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetValue", "setupData",
					ex.getMessage());
		}	
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, base);
	}
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {		
		markAsDeleted(ctx, Id, TABLENAME, null, false);		
	}

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		destroy(ctx, Id, TABLENAME);
	}

	@Override
	protected void saveSubitems(AppContext context, BaseObject object)
			throws SQLException, Exception {
		// No subitems

	}

    /**
     * Removes every row whose Deleted flag is true, across all sets, in a single DELETE statement;
     * being static, it needs only a context.
     */
    public static void deleteMarkedRecords(AppContext ctx) throws SQLException {
        String statementString = "";
        Statement s = null;

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addBooleanWhereField(true, "Deleted");
            statementString = formatter.getDeleteStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            // Logged with the driver message and rethrown; the statement is still closed in the
            // finally block.
            log.log(Level.SEVERE, "Failed to delete the records from the Restricted Set values: " + ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null)
                    s.close();
            } catch (SQLException ex1) {
                // ignore
            }
        }
    }

	/**
	 * Loads the restrictedsetvalue through the bulk FetchHandler.
	 */
	public FetchResult<RestrictedSetValue> load(FetchHandler fh, AppContext ctx, String Id) {
		return fh.requestItem(ctx, Id, new Fetcher<AppContext, String, RestrictedSetValue>() {
			@Override
			public String getBulkIdentifier() {
				// Built from the class name plus the table name, so the string ends in
				// ':Restricted_Set_Values'.
				return RestrictedSetValueDB.class.getName() + ":" + TABLENAME;
			}

			@Override
			public Map<String, RestrictedSetValue> load(AppContext ctx, List<String> ids) throws Exception {
				Map<String, RestrictedSetValue> result = new HashMap<>();
				// Runs one query per id through the single-row load; ids with no row are left out
				// of the map, not mapped to an empty object.
				for (String id : ids) {
					RestrictedSetValue item = new RestrictedSetValue();
					// Qualified with the outer instance because this anonymous class declares its
					// own load, which hides the outer overloads from an unqualified call.
					if (RestrictedSetValueDB.this.load(ctx, id, item)) {
						result.put(id, item);
					}
				}
				return result;
			}
		});
	}
}
