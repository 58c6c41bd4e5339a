/*
 * Stores users' favorite projects in the Favorite_Projects table and reads them back. It also maps
 * rows from a joined view that carries the favorite together with project data. Row mapping builds
 * on the base class: loadData reads the favorite-specific columns after the base fields, and
 * loadDataFromView reads the F_-prefixed view columns, then passes the same row to ProjectDB to
 * fill a ProjectView. insert first calls findFavorite for the same user and project, so a
 * soft-deleted favorite is restored instead of duplicated. setupData adds the project, user and
 * deleted values to the update formatter it is given.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Class is used to manipulate with database.
 * 1. insert, update, delete, fill up data...
 */
public class FavoriteProjectDB extends BaseObjectDB implements IDestroy
{
	public static final String TABLENAME = "Favorite_Projects";
	public static final String VIEWNAME = "Favorite_ProjectsQ";

	@Override
	protected boolean loadData(ResultSet rs, BaseObject favorite)
			throws SQLException
	{
		boolean retval = false;

		// The base fields load first, and the project, user and added date are read only when that
		// succeeds, so a false result leaves them unset.
		retval = super.loadData(rs, favorite);
		if (retval)
		{
			try
			{
				((FavoriteProject) favorite).setProjectID(JdbcUtility.getString(rs,
						Columns.PROJECT_ID));
				((FavoriteProject) favorite).setUserID(JdbcUtility.getString(rs,
						Columns.USER_ID));
				((FavoriteProject) favorite).setAddedDate(rs.getTimestamp(
						Columns.ADDED_DATE));
				retval = true;
			} 
			catch (SQLException ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB",
						"loadData", ex.getMessage());
				// Each failure is logged and then rethrown, so the caller still sees it.
				throw ex;
			} 
			catch (RuntimeException ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB",
						"loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Maps one view row into two objects. The return value reflects only the project view load,
	 * because the favorite is fully populated before the project part is read.
	 */
	protected boolean loadDataFromView(AppContext ctx, ResultSet rs, JdbcUtility jdbcUtil, FavoriteProject favorite, ProjectView projectView)
			throws Exception
	{
		boolean retval = false;

		try
		{
			favorite.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			favorite.setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
			favorite.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			favorite.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			favorite.setUserID(JdbcUtility.getString(rs, ViewColumns.USER_ID));
			favorite.setAddedDate(rs.getTimestamp(ViewColumns.ADDED_DATE));
			favorite.successfulUpdate();
			// The same result set row also holds the project columns, so no second query is
			// needed.
			retval = ProjectDB.loadProjectViewWithPM(rs, projectView);
		} 
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", 
									"loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception
	{
		return super.load(ctx, FavoriteProjectDB.TABLENAME, Id, base);
	}
	
	/**
	 * Selects from the table by user and project ID and returns the first match, or null when no
	 * row matches. When applyDeletedFlag is true, soft-deleted rows are excluded through Deleted =
	 * false.
	 */
	public FavoriteProject findFavorite(AppContext ctx, String userId, String projectId, boolean applyDeletedFlag) 
		throws SQLException, Exception
	{
		FavoriteProject 	favorite = null;
		String 				statementString = "";
		ResultSet 			rs = null;
		Statement 			s = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context rather than being created here, so clearing it
			// drops conditions left by an earlier query.
			formatter.clear();
			formatter.setView(FavoriteProjectDB.TABLENAME);
			formatter.addStringWhereField(userId, Columns.USER_ID, 
										(short) 1,
										(short) -1);
			formatter.addStringWhereField(projectId, Columns.PROJECT_ID,
										  (short) 1,
										  (short) -1);
			if(applyDeletedFlag)
			{
				formatter.addBooleanWhereField(false, "Deleted");
			}
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the first row is mapped, and any further matches are ignored.
			if (rs.next())
			{
				favorite = new FavoriteProject();
				loadData(rs, favorite);
				favorite.setLoaded(true);
				favorite.setModified(false);
			}
		} 
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", 
									"findFavorite", statementString, ex);
			throw ex;
		} 
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", 
									"findFavorite", statementString, ex);
			throw ex;
		} 
		finally
		{
			// Close failures are swallowed, so they cannot replace the returned favorite or the
			// exception already being thrown.
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();			
			}
			catch (SQLException e)
			{
			}
		}
		return favorite;
	}
	@Override
	public void update(AppContext ctx, BaseObject base)
			throws SQLException, Exception
	{
		super.update(ctx, FavoriteProjectDB.TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base)
		throws SQLException, Exception	
	{
		String 					userId = ((FavoriteProject)base).getUserID();
		String 					projectId = ((FavoriteProject)base).getProjectID();
		FavoriteProject			existFavorite = new FavoriteProject();
		// The deleted flag is not applied, so a soft-deleted favorite is found and can be
		// restored.
		existFavorite = findFavorite(ctx, userId, projectId, false);
		if (existFavorite != null)
		{
			// An active favorite for the same pair is rejected. A deleted one is undeleted under
			// its existing ID, and the base is cleared and reloaded, so the caller's object ends
			// up holding the stored row, including its original added date.
			if (!existFavorite.isDeleted())
				throw new Exception("User ID " + userId + 
						" already have a project ID " +
						projectId + " in favorites");
			else
			{
				//Unmark as deleted the project favorite
				unmarkAsDeleted(ctx, existFavorite.getObjectID(), FavoriteProjectDB.TABLENAME);
				// Reassigning the parameter only redirects the load below to the restored record's
				// ID.
				Id = existFavorite.getObjectID();
				//Clear the base object before loading the restored record
				((FavoriteProject)base).clear();
				//Then fill up data from the restored record
				load(ctx, Id, base);
			}
		}
		else
			super.insert(ctx, FavoriteProjectDB.TABLENAME, Id, base);
	}

	/**
	 * Empty, so no extra result fields are added to selects.
	 */
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter)
	{

	}

	/**
	 * Supplies the project ID, user ID and Deleted values. A failure here is logged and not
	 * rethrown.
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, BaseObject object)
	{
		try
		{
			formatter.addIdField(Columns.PROJECT_ID, 
								 ((FavoriteProject) object).getProjectID());
			formatter.addIdField(Columns.USER_ID, 
								 ((FavoriteProject) object).getUserID());
			formatter.addBooleanField("Deleted", object.isDeleted());
		} 
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", 
									"setupData", ex.getMessage());
		}
	}

	/**
	 * Empty, so saving a favorite writes no related rows.
	 */
	@Override
	protected void saveSubitems( AppContext ctx, BaseObject object)
			throws SQLException, Exception
	{
	}

	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, FavoriteProjectDB.TABLENAME, null, false);
	}

	@Override
	public void destroy(AppContext ctx, String Id)
			throws SQLException, Exception
	{
		destroy(ctx, Id, FavoriteProjectDB.TABLENAME);
	}

	/**
	 * Table column names used by loadData, findFavorite and setupData. The Deleted column is
	 * referenced by a literal instead.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String USER_ID = "User_Id";
		public static final String ADDED_DATE = "Added_Date";
	}

	/**
	 * Prefixed column names of the view, read by loadDataFromView so they do not clash with the
	 * project columns in the same row.
	 */
	public class ViewColumns
	{
		public static final String ID = "F_Id";
		public static final String DELETED = "F_Deleted";
		public static final String LAST_MODIFIED = "F_Last_Modified";
		public static final String PROJECT_ID = "F_Project_id";
		public static final String USER_ID = "F_User_Id";
		public static final String ADDED_DATE = "F_Added_Date";
	}
	
}
