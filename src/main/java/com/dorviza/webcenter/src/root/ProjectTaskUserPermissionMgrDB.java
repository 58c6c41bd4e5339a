package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The task permissions of project user members (table Project_Task_User_Permissions): removes the rows
 * flagged deleted long enough ago.
 */
public class ProjectTaskUserPermissionMgrDB extends BaseObjectDB<ProjectTaskUserPermission> implements IDestroy
{
	public static final String TABLENAME = "Project_Task_User_Permissions";

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectTaskUserPermissionMgrDB());
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
