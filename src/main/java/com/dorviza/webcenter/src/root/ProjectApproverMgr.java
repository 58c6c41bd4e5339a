package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Questions about who approves in a project.
 */
public class ProjectApproverMgr extends BaseMgr
{
	/**
	 * True when approverID (a group when isGroupApprover) is an approver in an approval rule of
	 * the project or of one of its folders.
	 */
	public boolean isProjectApprover(AppContext ctx, String projectID, String approverID, boolean isGroupApprover)
			throws SQLException, Exception
	{
		return !VectorUtils.isEmptyOrNull(new ComplexApprovalRuleDB().findByApproverIDProjectID(ctx, projectID,
				isGroupApprover ? null : approverID, isGroupApprover ? approverID : null, true));
	}
}
