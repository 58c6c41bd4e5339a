/*
 * Maps rows of managers_company_visibility, which give a manager sight of a location, to
 * MgrCompanyVis objects. Lists of them come from Managers_Company_VisibilityQ through the loadView
 * of ManagerVisibilityDB. Table loads read only the user and location IDs, while view lists also
 * read the names through readViewRow. An empty location ID stands for the users with no location
 * and is stored as null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes the rows of managers_company_visibility; lists come from
 * Managers_Company_VisibilityQ with the user's and the location's names.
 */
public class MgrCompanyVisDB extends ManagerVisibilityDB<BaseObject>
{
	public static final String TABLENAME = "managers_company_visibility";
	public static final String VIEWNAME = "Managers_Company_VisibilityQ";

	public static class Columns
	{
		public static final String USER_ID = "User_ID";
		public static final String LOCATION_ID = "Location_ID";
	}

	public MgrCompanyVisDB()
	{
		super(TABLENAME, VIEWNAME);
	}

	@Override
	protected BaseObject makeItem()
	{
		return new MgrCompanyVis();
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		if (!super.loadData(rs, object))
			return false;
		MgrCompanyVis vis = (MgrCompanyVis) object;
		vis.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
		vis.setLocationID(JdbcUtility.getString(rs, Columns.LOCATION_ID));
		return true;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		MgrCompanyVis vis = (MgrCompanyVis) object;
		formatter.addIdField(Columns.USER_ID, vis.getUserID());
		// A blank location ID, such as "" or "  ", is written as null, which is how the row stands
		// for the users with no location.
		formatter.addIdField(Columns.LOCATION_ID, MgrCompanyVis.isEmptyLocationID(vis.getLocationID()) ? null : vis.getLocationID());
		formatter.addBooleanField(DELETED, vis.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, MgrCompanyVis vis) throws SQLException
	{
		return load(ctx, TABLENAME, Id, vis);
	}

	/** Fills list with the locations that manager userID sees, that match filterList. */
	public boolean loadByUserID(AppContext ctx, String userID, Vector<MgrCompanyVis> list, List filterList)
			throws SQLException
	{
		// Lists by the view's user_id column, ordered by location name. loadByLocationID lists by
		// location_id, ordered by user name. Both read their rows through readViewRow.
		return loadView(ctx, "user_id", userID, list, filterList, "locationname", MgrCompanyVis::new, MgrCompanyVisDB::readViewRow);
	}

	/** Fills list with the managers who see location locationID, that match filterList. */
	public boolean loadByLocationID(AppContext ctx, String locationID, Vector<MgrCompanyVis> list, Vector filterList)
			throws SQLException, Exception
	{
		return loadView(ctx, "location_id", locationID, list, filterList, "username", MgrCompanyVis::new, MgrCompanyVisDB::readViewRow);
	}

	/** The view row's own columns. */
	private static void readViewRow(ResultSet rs, MgrCompanyVis vis) throws SQLException
	{
		// loadView has already set the ID, deleted flag and timestamp. This reads the view's
		// lower-case columns, including the names that loadData does not read.
		vis.setUserID(JdbcUtility.getID(rs, "user_id"));
		vis.setLocationID(JdbcUtility.getString(rs, "location_id"));
		vis.setUserName(JdbcUtility.getString(rs, "username"));
		vis.setFirstName(JdbcUtility.getString(rs, "firstname"));
		vis.setLastName(JdbcUtility.getString(rs, "lastname"));
		vis.setLocationName(JdbcUtility.getString(rs, "locationname"));
		vis.setCompanyID(JdbcUtility.getString(rs, "company_id"));
	}
}
