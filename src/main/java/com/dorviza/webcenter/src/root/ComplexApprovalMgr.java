package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cleanup of the complex approval setup: stage approvers, stages, rules and masters flagged
 * deleted and older than the given age, children before their parents.
 */
public class ComplexApprovalMgr extends BaseMgr
{
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, ComplexStageApproverDB.TABLENAME, new ComplexStageApproverDB());
		if (running.get())
			BaseMgr.cleanup(ctx, age, running, ComplexApprovalStageDB.TABLENAME, new ComplexApprovalStageDB());
		if (running.get())
			BaseMgr.cleanup(ctx, age, running, ComplexApprovalRuleDB.TABLENAME, new ComplexApprovalRuleDB());
		if (running.get())
			BaseMgr.cleanup(ctx, age, running, ComplexApprovalMasterDB.TABLENAME, new ComplexApprovalMasterDB());
	}
}
