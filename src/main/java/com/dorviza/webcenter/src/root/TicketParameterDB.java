/*
 * Maps rows of the ticket parameter table onto TicketParameter objects by two routes. loadData
 * lets the superclass fill the shared fields first and then reads the ticket-specific columns
 * named in Columns. loadDataFromView fills every field itself from the "tp_"-prefixed names in
 * ViewColumns. load passes this class's table name to the superclass lookup by id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TicketParameterDB extends BaseObjectDB<TicketParameter> {

	private static final Logger logger = LogMgr.getLogger(TicketParameterDB.class);
	public static final String TABLENAME = "Ticket_Parameters";

	/**
	 * Plain column names of the Ticket_Parameters table, read by loadData.
	 */
	public class Columns {
		public static final String TASK_ID = "Task_ID";
		public static final String NAME = "Param_Name";
		public static final String LABEL_TAG = "Param_Label_Tag";
		public static final String TYPE = "Param_Type";
	}
	/**
	 * Prefixed names read by loadDataFromView; unlike Columns they include the id, deleted flag
	 * and last-modified time, because that method never calls the superclass to fill those.
	 */
	public class ViewColumns {
		public static final String ID 			= "tp_Id";
		public static final String DELETED      = "tp_Deleted";
		public static final String LAST_MODIFIED= "tp_Last_Modified";
		public static final String TASK_ID 		= "tp_Task_ID";
		public static final String NAME 		= "tp_Param_Name";
		public static final String LABEL_TAG 	= "tp_Param_Label_Tag";
		public static final String TYPE 		= "tp_Param_Type";
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception {
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter sqlStmt) {
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, TicketParameter base) {
	}

	@Override
	public void update(AppContext ctx, TicketParameter base) throws SQLException, Exception {
	}

	@Override
	public void insert(AppContext ctx, String Id, TicketParameter base) throws SQLException, Exception {
	}

	@Override
	protected void saveSubitems(AppContext ctx, TicketParameter object) throws SQLException, Exception {
	}

	@Override
	public boolean loadData(ResultSet rs, TicketParameter param) throws SQLException {
		boolean retval = false;
		// The superclass result decides everything: only when it reports true are the ticket
		// columns read, so a false return leaves the task, label, name and type untouched.
		retval = super.loadData(rs, param);
		if (retval) {
			try {
				param.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
				param.setParamLabel(JdbcUtility.getID(rs,Columns.LABEL_TAG));
				param.setParamName(JdbcUtility.getID(rs,Columns.NAME));
				param.setParamType(JdbcUtility.getInt(rs, Columns.TYPE));
				retval = true;
			} catch (SQLException ex) {
				logger.logp(Level.SEVERE, "TicketParameterDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				logger.logp(Level.SEVERE, "TicketParameterDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Returns true or throws; it never returns false, since any exception is rethrown after
	 * logging.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, TicketParameter param) throws Exception {
		boolean retval = false;
		try{
			param.setObjectID(JdbcUtility.getID(rs, TicketParameterDB.ViewColumns.ID));
			param.setDeleted(JdbcUtility.getBoolean(rs, TicketParameterDB.ViewColumns.DELETED));
			param.setModTimeStamp(rs.getTimestamp(TicketParameterDB.ViewColumns.LAST_MODIFIED));
			param.setParamLabel(JdbcUtility.getString(rs, TicketParameterDB.ViewColumns.LABEL_TAG));
			param.setParamName(JdbcUtility.getString(rs, TicketParameterDB.ViewColumns.NAME));
			param.setTaskID(JdbcUtility.getID(rs, TicketParameterDB.ViewColumns.TASK_ID));
			param.setParamType(JdbcUtility.getInt(rs, TicketParameterDB.ViewColumns.TYPE));
			retval = true;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, "ProjectTaskParamDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * The id is looked up in TABLENAME by the superclass, which fills base through this class's
	 * loadData.
	 */
	public boolean load(AppContext ctx, String Id, TicketParameter base) throws SQLException, Exception {
		return super.load( ctx, TicketParameterDB.TABLENAME, Id, base);
	}
}
