/*
 * Maps HomepageSection objects to rows of the sections table, casting the untyped BaseObject each
 * method receives. insert and update check the name first and throw NameConflictException on a
 * clash, so nothing is written to the sections table. saveSubitems writes one row per listed role
 * group, and update also marks as deleted the stored role groups that the section no longer lists.
 * Loading, deletion and the name checks are passed on to the base class with this table's name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Loads and saves the home page (My Work) sections (table Homepage_sections). Section names are
 * unique; the role groups of a section are stored in Homepage_section_roles.
 */
public class HomepageSectionDB extends BaseObjectDB implements IDestroy
{
	public static final String TABLENAME = "Homepage_sections";

	public static class Columns
	{
		public static final String NAME = "Name";
		public static final String LABEL_TAG = "Label_tag";
		public static final String URL = "URL";
		public static final String SCOPE = "Scope";
		public static final String LICENSE_TYPE = "License_type";
		public static final String IS_DEFAULT = "Is_default";
		public static final String DEFAULT_ORDER = "Default_order";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval) {
			// The cast is unchecked: an object other than a HomepageSection passed here throws
			// ClassCastException.
			HomepageSection section = (HomepageSection) object;
			section.setName(JdbcUtility.getString(rs, Columns.NAME));
			section.setLabelTag(JdbcUtility.getString(rs, Columns.LABEL_TAG));
			section.setURL(JdbcUtility.getString(rs, Columns.URL));
			// Scope, license type and default order are read as int and narrowed to short, so they
			// must fit the short range to keep their value.
			section.setScope((short) JdbcUtility.getInt(rs, Columns.SCOPE));
			section.setLicenseType((short) JdbcUtility.getInt(rs, Columns.LICENSE_TYPE));
			section.setDefault(JdbcUtility.getBoolean(rs, Columns.IS_DEFAULT));
			section.setDefaultOrder((short) JdbcUtility.getInt(rs, Columns.DEFAULT_ORDER));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		HomepageSection section = (HomepageSection) object;
		formatter.addStringField(Columns.NAME, section.getName(), false);
		formatter.addStringField(Columns.LABEL_TAG, section.getLabelTag(), false);
		formatter.addStringField(Columns.URL, section.getURL(), false);
		formatter.addShortField(Columns.SCOPE, section.getScope());
		formatter.addShortField(Columns.LICENSE_TYPE, section.getLicenseType());
		formatter.addBooleanField(Columns.IS_DEFAULT, section.isDefault());
		formatter.addShortField(Columns.DEFAULT_ORDER, section.getDefaultOrder());
		formatter.addBooleanField(DELETED, section.isDeleted());
	}

	/**
	 * Stores the role groups of the section: each one gets its row (HomepageSectionRoleDB.insert
	 * keeps one row per section and group).
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		HomepageSection section = (HomepageSection) object;
		HomepageSectionRoleDB roleDB = new HomepageSectionRoleDB();
		for (HomepageSectionRole role : section.getRoleGroups()) {
			// Each role is pointed at this section's ID before it is inserted, so its row links to
			// the section even if the role was built without it.
			role.setHPSectionID(section.getObjectID());
			roleDB.insert(ctx, ctx.getIdGenerator().getNextHPSectionRoleGroupIndex(ctx.getSiteID()), role);
		}
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Inserts the section; its name must not be in use.
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		// The check runs before the base insert, so a conflicting name leaves the table unchanged.
		if (existByName(ctx, TABLENAME, Columns.NAME, ((HomepageSection) base).getName()))
			throw new NameConflictException("Name is in use.");
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Writes section over its row; its name must not be used by another section. The role groups
	 * of previous that section no longer has are removed.
	 */
	public void update(AppContext ctx, HomepageSection section, HomepageSection previous) throws SQLException, Exception
	{
		// A true result means another section already has the name; the section's own ID is passed
		// along with the name.
		if (checkNameOnUpdate(ctx, TABLENAME, Columns.NAME, section.getName(), section.getObjectID()))
			throw new NameConflictException("Name is in use.");
		super.update(ctx, TABLENAME, section);
		HomepageSectionRoleMgrDB roleMgrDB = new HomepageSectionRoleMgrDB();
		Vector<HomepageSectionRole> stored = new Vector<HomepageSectionRole>();
		// Stored groups are looked up by previous's ID, so previous is expected to be the same
		// section as section, as it was before the edit.
		roleMgrDB.loadRoleGroupsByHPSectionID(ctx, previous.getObjectID(), stored);
		for (HomepageSectionRole role : stored) {
			boolean kept = false;
			// Groups are matched by role group ID, not object ID. Example: stored A and B, section
			// lists B and C: A is marked deleted, B is kept, and C is not handled by this loop.
			for (HomepageSectionRole current : section.getRoleGroups())
				kept = kept || role.getRoleGroupID().equals(current.getRoleGroupID());
			if (!kept)
				roleMgrDB.markAsDeleted(ctx, role.getObjectID());
		}
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
