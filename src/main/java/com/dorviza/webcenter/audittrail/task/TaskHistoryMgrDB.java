/*
 * Loads the project history of one task by supplying the parts that GenericProjectHistoryMgrDB's
 * query building asks for: a logger, a where clause on Project_History.Task_ID taken from the
 * filter's target ID, and the step that runs the built paged statement and turns each row into a
 * ProjectHistoryView. SQL failures are logged and passed on.
 */
package com.dorviza.webcenter.audittrail.task;

import com.dorviza.webcenter.audittrail.GenericProjectHistoryMgrDB;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskHistoryMgrDB extends GenericProjectHistoryMgrDB<ProjectHistoryView, HistoryFilter> {

	private static final Logger logger = LogMgr.getLogger(TaskHistoryMgrDB.class);
	
	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected void addSpecificSQLClause(SqlSelectFormatter sbStatement, HistoryFilter historyFilter) {
		// Both the record query and the count query call this, so the filter must carry a target
		// ID before either is built.
		sbStatement.addIdWhereField(historyFilter.getTargetID().get(), "Project_History.Task_ID");
	}

	@Override
	protected List<ProjectHistoryView> loadHistoryRecords(AppContext ctx, String statement,
			HistoryFilter historyFilter) throws SQLException {
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet resultSet = s.executeQuery(statement);) { 
			List<ProjectHistoryView> projectHistoryList = new ArrayList<>();
			ProjectHistoryDB historyDB = new ProjectHistoryDB();
			HistoryUtil.loadHistoryView(resultSet, projectHistoryList, 0, historyFilter.getPageSize(), ProjectHistoryView::new, rs -> {
				try {
					
					ProjectHistory projectHistory = new ProjectHistory();
					historyDB.loadDataFromView(rs, projectHistory);
					
					return projectHistory;
				} catch (SQLException e) {
					logger.log(Level.SEVERE, "TaskHistoryMgrDB::loadHistoryRecords", e); //$NON-NLS-1$
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
			});
			return projectHistoryList;
		} catch (SQLException ex) {
		    logger.log(Level.SEVERE, "TaskHistoryMgrDB::loadHistoryRecords", ex); //$NON-NLS-1$
			throw ex;
		} 
	}
	
	

}
