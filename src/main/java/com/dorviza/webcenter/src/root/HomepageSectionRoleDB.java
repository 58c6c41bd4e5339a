/*
 * Stores the links between homepage sections and role groups in the Homepage_section_roles table,
 * giving BaseObjectDB's generic load, insert, update, soft-delete and destroy operations the table
 * name and column values. loadData fills a HomepageSectionRole from a table row after the base
 * class has read the shared fields, while loadDataFromView reads the joined view, which also
 * carries the group name. insert checks both IDs and first looks up an existing row for the same
 * pair through HomepageSectionRoleMgrDB. It inserts only when nothing was loaded and restores a
 * row that was marked deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * entity/relation class for the Homepage Section Role relationship
 */
public class HomepageSectionRoleDB extends BaseObjectDB implements IDestroy
	{
	public class Columns
		{
		public static final String HPSECTIONID			= "HP_Section_ID";
		public static final String ROLEGROUPID			= "Role_group_ID";
		}
	public static final String TABLENAME = "Homepage_section_roles";
	/**
	 * The view name is the table name with "Q" appended, giving "Homepage_section_rolesQ".
	 */
	public static final String VIEWNAME = TABLENAME+"Q";
	public class ViewColumns
		{
		public static final String HPSECTIONROLEID = "HPSR_ID";	
		}
	/**
	 * default constructor
	 */
	public HomepageSectionRoleDB()
		{
		}
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
		{
		return super.load(ctx, TABLENAME, Id, base);
		}
	@Override
	protected boolean loadData(ResultSet rs, BaseObject hpSectionRole) throws SQLException
		{
		boolean retval = false;
		retval = super.loadData(rs, hpSectionRole);
		// The two ID fields are set only when the base class reports success; otherwise false is
		// returned and the object keeps its prior values.
		if (retval)
			{
			try
				{
				((HomepageSectionRole)hpSectionRole).setHPSectionID(JdbcUtility.getString(rs, Columns.HPSECTIONID));
				((HomepageSectionRole)hpSectionRole).setRoleGroupID(JdbcUtility.getString(rs, Columns.ROLEGROUPID));
				retval = true;
				}
			catch (SQLException ex)
				{
				// Logged and rethrown, so callers still see the failure.
				LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadData", ex.getMessage());
				throw ex;   // rethrow
				}
			catch (RuntimeException ex)
				{
				LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadData", ex.getMessage());
				throw ex;   // rethrow
				}
			}
		return retval;
		}
	public boolean loadDataFromView(ResultSet rs, HomepageSectionRole hpSectionRole) throws Exception
		{
		boolean retval = false;
		try
			{
			// The view exposes differently named columns and reads IDs with getID, and loadData
			// never sets the group name.
			hpSectionRole.setObjectID(JdbcUtility.getID(rs, ViewColumns.HPSECTIONROLEID));
			hpSectionRole.setHPSectionID(JdbcUtility.getID(rs, "HPS_ID"));
			hpSectionRole.setRoleGroupID(JdbcUtility.getID(rs, "G_Id"));
			hpSectionRole.setRoleGroupName(JdbcUtility.getString(rs, "G_GroupName"));
			retval = true;
			}
		catch (Exception ex)
			{
			LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadDataFromView", ex.getMessage());
			throw ex;   // rethrow
			}
		return retval;
		}
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
		{
		// A null or non-HomepageSectionRole argument returns silently with nothing inserted.
		if(base==null || !(base instanceof HomepageSectionRole))
			return;
		// make sure the related role and section IDs are set. 
		HomepageSectionRole hpSectionRole = (HomepageSectionRole) base;
		String hpSectionID = hpSectionRole.getHPSectionID();
		// An empty ID throws before any lookup or insert happens.
		if(!StringUtils.checkForValue(hpSectionID))
			throw new Exception("Homepage Section ID cannot be empty.");
		String roleGroupID = hpSectionRole.getRoleGroupID();
		if(!StringUtils.checkForValue(roleGroupID))
			throw new Exception("Group ID cannot be empty.");
		//  make sure no record already exist
		HomepageSectionRole existingHPSectionRole = new HomepageSectionRole();
		HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
		hpSectionRoleMgrDB.findByGroupIDAndSectionID(ctx, hpSectionID, roleGroupID, true, existingHPSectionRole);
		//  insert if no record exists, restore it if it was marked as deleted
		if(existingHPSectionRole == null || !existingHPSectionRole.isLoaded())
			super.insert(ctx, TABLENAME, Id, base);
		else
			if(existingHPSectionRole.isDeleted())
				unmarkAsDeleted(ctx, existingHPSectionRole.getObjectID(), TABLENAME);
		}
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
		{
		super.update(ctx, TABLENAME, base);
		}
	/**
	 * No extra result fields are added to selects for this table.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
		{
		}
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
		{
		formatter.addIdField(Columns.HPSECTIONID, ((HomepageSectionRole)object).getHPSectionID());
		formatter.addIdField(Columns.ROLEGROUPID, ((HomepageSectionRole)object).getRoleGroupID());
		// The Deleted flag is written so that updates keep the soft-delete state.
		formatter.addBooleanField("Deleted", object.isDeleted());
		}
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
		{
		}
	/**
	 * destroy the record if it is loaded and not marked as deleted.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
		{
		HomepageSectionRole hpSectionRole = new HomepageSectionRole();
		// Loading first means only an existing row that is not soft-deleted is destroyed; a
		// soft-deleted row stays in place.
		this.load(ctx, Id, hpSectionRole);
		if(hpSectionRole.isLoaded())
			if(!hpSectionRole.isDeleted())
				destroy(ctx, Id, TABLENAME);
		}
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	    {
	    // This only flags the row as deleted, so a later insert of the same pair can restore it
	    // through unmarkAsDeleted.
	    super.markAsDeleted(ctx, Id, TABLENAME);
	    }
	}
