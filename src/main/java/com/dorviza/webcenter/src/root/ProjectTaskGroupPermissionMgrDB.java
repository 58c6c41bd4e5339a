package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The task permissions of project group members (table Project_Task_Group_Permissions): removes the rows
 * flagged deleted long enough ago.
 */
public class ProjectTaskGroupPermissionMgrDB extends BaseObjectDB<ProjectTaskGroupPermission> implements IDestroy
{
	public static final String TABLENAME = "Project_Task_Group_Permissions";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectTaskGroupPermissionMgrDB());
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
