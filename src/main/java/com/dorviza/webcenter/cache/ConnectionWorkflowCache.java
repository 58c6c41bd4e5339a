package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Remembers whether any workflow connection (a non deleted push through configuration flagged
 * as workflow connection) exists, so project events skip the synchronisation check when none
 * does. PushThroughconfigDB flushes it on every write.
 */
public final class ConnectionWorkflowCache {

	private static volatile Boolean workflowConfigsExist = null;

	private static final Object LOCK = new Object();

	private static int generation = 0;

	private ConnectionWorkflowCache() {
	}

	public static boolean workflowConfigsExist(AppContext ctx) throws SQLException {
		Boolean cached = workflowConfigsExist;
		if (null == cached) {
			int gen;
			synchronized (LOCK) {
				gen = generation;
			}
			String statementString = "SELECT 1 FROM " + PushThroughconfigDB.TABLENAME + " WHERE Deleted = 0 AND "
					+ PushThroughconfigDB.Columns.WORKFLOW_CONNECTION + " = 1";
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
				 ResultSet rs = pstmt.executeQuery()) {
				cached = rs.next();
			}
			synchronized (LOCK) {
				if (gen == generation) {
					workflowConfigsExist = cached;
				}
			}
		}
		return cached;
	}

	public static void flushCache() {
		synchronized (LOCK) {
			generation++;
			workflowConfigsExist = null;
		}
	}
}
