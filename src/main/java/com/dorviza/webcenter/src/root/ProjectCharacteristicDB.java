/*
 * Maps rows that link a project to a characteristic onto ProjectCharacteristic objects and writes
 * them back, using the generic load, update, insert, delete and destroy routines of BaseObjectDB
 * with the Project_Characteristics table name. Rows come either from the table through loadData,
 * which lets the base class fill the common fields first, or from the joined view through
 * loadDataFromView, which reads every field itself. insert first looks up a link for the same
 * project and characteristic pair, including soft-deleted ones, so a pair is revived or rejected
 * instead of being stored twice.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class ProjectCharacteristicDB extends BaseObjectDB implements IDestroy 
{
	/**
	 * Column names of the link table, used by the finders and by setupData.
	 */
	public class Columns
	{
		public static final String PROJECT_ID			= "Project_Id";
		public static final String CHARACTERISTIC_ID	= "Char_Id";
	}
	public static final String TABLENAME = "Project_Characteristics";
	/**
	 * Joined view queried by the manager subclass and read through loadDataFromView.
	 */
	public static final String VIEWNAME = "project_characteristicQ";
	
	/**
	 * Reads the two link columns only when the base class reports that it loaded the common
	 * fields, and returns that same result. A false result therefore leaves the object holding
	 * only what the base class set. Errors are logged and then rethrown unchanged.
	 */
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				((ProjectCharacteristic)object).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID)); 
				((ProjectCharacteristic)object).setCharacteristicID(JdbcUtility.getString(rs, Columns.CHARACTERISTIC_ID));
				retval = true;
			}
			catch (SQLException ex)
			{
				LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex)
			{
				LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * The view uses its own column names (CH_Id, P_Id, CH_Name) and does not go through the base
	 * loader, so the ID, Deleted flag and timestamp are set here directly. Any failure is logged
	 * and rethrown, so the method returns true or throws.
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectCharacteristic projChar) throws Exception
	{
		boolean retval = false;
		try
		{
			projChar.setObjectID(JdbcUtility.getID(rs, "ID"));
			projChar.setDeleted(JdbcUtility.getBoolean(rs, "Deleted"));
			projChar.setModTimeStamp(rs.getTimestamp("last_modified"));
	
			projChar.setCharacteristicID(JdbcUtility.getID(rs, "CH_Id"));
			projChar.setProjectID(JdbcUtility.getID(rs, "P_Id"));
			projChar.setName(JdbcUtility.getID(rs, "CH_Name"));
			
			retval = true;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Matches both IDs against the table and adds the Deleted filter only when applyDeletedFlag is
	 * true, so passing false also finds soft-deleted links. Only the first matching row is used,
	 * and the result is null when no row matches.
	 */
	public ProjectCharacteristic findProjectCharacteristic(AppContext ctx, String projectId, String charId, boolean applyDeletedFlag) throws SQLException, Exception
	{
		ProjectCharacteristic object = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(charId, Columns.CHARACTERISTIC_ID, (short) 1, (short) -1);
			if (applyDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if (rs.next())
			{
				object = new ProjectCharacteristic();
				loadData(rs, object);
				// Marks the object as freshly read so that a later save does not treat the loaded
				// values as pending changes.
				object.setLoaded(true);
				object.setModified(false);
			}						

		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "findProjectCharacteristic", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "findProjectCharacteristic", statementString, ex);
			throw ex;
		}
		finally
		{
			// Errors raised while closing are swallowed so that they cannot replace the returned
			// object or the exception already being thrown.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException ex) {}
		};
		return object;	
	}

	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}
	
	/**
	 * There are three outcomes. A soft-deleted link for the same pair is revived and reloaded into
	 * base. A live link for a deleted characteristic is soft-deleted. A live link for a live
	 * characteristic throws. A new row is inserted only when no link for the pair exists.
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		String projectId = ((ProjectCharacteristic)base).getProjectID();
		String charId = ((ProjectCharacteristic)base).getCharacteristicID();
		ProjectCharacteristic existObject = new ProjectCharacteristic();
		// Passing false makes deleted links visible, which the revive branch below depends on.
		existObject = findProjectCharacteristic(ctx, projectId, charId, false);
		if (existObject != null)
		{
			if (existObject.isDeleted())
			{
				// Reviving reuses the existing row's ID, and base is cleared and reloaded from
				// that row, so the caller's object ends up describing the old record.
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				Id = existObject.getObjectID();
				( (ProjectCharacteristic)base ).clear();				
				load(ctx, Id, base);
			}
			else
			{
				CharacteristicDB charDB = new CharacteristicDB();
				Characteristic curChar = new Characteristic();
				// Looks up the characteristic itself to decide between soft-deleting the existing
				// link and rejecting the duplicate.
				charDB.load(ctx, charId, curChar);
				if ( (curChar != null) && curChar.isLoaded() && curChar.isDeleted())
				{
					// the characteristic itself is deleted, so the existing link is marked as deleted
					markAsDeleted(ctx, existObject.getObjectID());
				}
				else
					throw new Exception("Characteristic ID " + charId + " is already in a project " + projectId);				
			}			
		}
		else
			super.insert(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Adds no result fields.
	 */
	protected void setupResultFields (com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter formatter)
	{
	}
	
	/**
	 * Adds both IDs and the Deleted flag to the update formatter. A failure is only logged, so any
	 * fields added before it stay in the formatter.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try
		{
			formatter.addIdField(Columns.PROJECT_ID, ((ProjectCharacteristic)object).getProjectID());
			formatter.addIdField(Columns.CHARACTERISTIC_ID, ((ProjectCharacteristic)object).getCharacteristicID());
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp (Level.SEVERE, "ProjectCharacteristicDB", "setupData", ex.getMessage());
		}
	}
	
	protected void saveSubitems (AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	/**
	 * Loads the link by ID, then passes that ID to the base soft-delete on the link table.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		ProjectCharacteristic projChar = new ProjectCharacteristic();
		load(ctx, Id, projChar);
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}
	
	/**
	 * Removes the row by ID through the base destroy routine on the link table.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
