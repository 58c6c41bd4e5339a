package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Remembers whether any non deleted task type carries a signed workflow; a signed workflow lets
 * advanced task management run without its licence. Saving or importing a signed workflow clears
 * it.
 */
public final class SignedWorkflowCache {

	private static volatile Boolean hasSignedWorkflows = null;

	private SignedWorkflowCache() {
	}

	public static boolean hasSignedWorkflows(AppContext ctx) throws SQLException {
		Boolean cached = hasSignedWorkflows;
		if (null == cached) {
			String statementString = "SELECT 1 FROM " + WcTaskTypeDB.TABLENAME + " WHERE Deleted = 0 AND "
					+ WcTaskTypeDB.Columns.WORKFLOW_SIGNATURE + " IS NOT NULL AND " + WcTaskTypeDB.Columns.WORKFLOW_SIGNATURE + " <> ''";
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
				 ResultSet rs = pstmt.executeQuery()) {
				cached = rs.next();
			}
			hasSignedWorkflows = cached;
		}
		return cached;
	}

	/**
	 * For callers without a database context (the web tier): the cached answer, else the task
	 * manager bean's.
	 */
	public static boolean hasSignedWorkflows() throws WebCenterRemoteException {
		Boolean cached = hasSignedWorkflows;
		if (null != cached)
			return cached;
		return RemoteBeanFinder.find(ProjectWcTaskMgrTM.class).hasSignedWorkflows();
	}

	public static void clearCache() {
		hasSignedWorkflows = null;
	}
}
