package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Checks whether a group or role is still in use, before it is deleted.
 */
public class DependencyHandler
{
	/** Status_Type of a completed task status. */
	private static final int COMPLETED_STATUS_TYPE = 3;

	/** True when the group has an approval still to make on a document version. */
	public static boolean isGroupApproverOfOngoingCycles(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT Id FROM User_ToDo_List WHERE Group_ID = ? AND Deleted = ? AND Is_Approval_Made = ?",
				groupId, false, false);
	}

	/** True when the group manages an undeleted project of an active status. */
	public static boolean isGroupProjectManager(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT p.Id FROM Projects p JOIN Project_Statuses s ON s.Id = p.Status_id"
				+ " WHERE p.Manager_Id = ? AND p.Group_PM = ? AND p.Deleted = ? AND s.isActiveFlag = ?", groupId, true, false, true);
	}

	/** True when the group is the main assignee of an undeleted task that is not completed. */
	public static boolean isGroupMainTaskAssigner(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT t.Id FROM PROJECT_WCTasks t JOIN WC_Statuses s ON s.Id = t.Task_Status_ID"
				+ " WHERE t.Main_Assignee_ID = ? AND t.Deleted = ? AND s.Status_Type <> ?", groupId, false, COMPLETED_STATUS_TYPE);
	}

	/** True when the group owns an undeleted task that is not completed. */
	public static boolean isGroupTaskOwner(AppContext ctx, String groupId) throws SQLException
	{
		return exists(ctx, "SELECT t.Id FROM PROJECT_WCTasks t JOIN WC_Statuses s ON s.Id = t.Task_Status_ID"
				+ " WHERE t.Task_Owner_ID = ? AND t.Group_Owner = ? AND t.Deleted = ? AND s.Status_Type <> ?", groupId, true, false,
				COMPLETED_STATUS_TYPE);
	}

	/** True when the group is an approver in a project's approval rules. */
	public static boolean isGroupProjectApprover(AppContext ctx, String groupId) throws SQLException, Exception
	{
		return !VectorUtils.isEmptyOrNull(new ComplexApprovalRuleDB().findByApproverID(ctx, null, groupId, true));
	}

	/** True when the group is an approver in the approval rules of a document version. */
	public static boolean isGroupDocumentApprover(AppContext ctx, String groupId) throws SQLException, Exception
	{
		Vector<ComplexApprovalRule> rules = new ComplexApprovalRuleDB().findByApproverID(ctx, null, groupId, false);
		if (null != rules) {
			for (ComplexApprovalRule rule : rules) {
				if (StringUtils.checkForValue(rule.docVersionID()))
					return true;
			}
		}
		return false;
	}

	private static boolean exists(AppContext ctx, String select, Object... values) throws SQLException
	{
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(select)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}
}
