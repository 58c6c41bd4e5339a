package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.attributes.ProjectAttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the attribute values of projects; the rows live in Project_Attributes and carry the
 * project ID.
 */
public class ProjectAttributeDB extends BaseAttributeDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectAttributeDB.class);
	public static final String TABLENAME = "Project_Attributes";

	public static class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
	}

	@Override
	public String getTableName()
	{
		return TABLENAME;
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
			try {
				((ProjectAttribute) object).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				loadBaseAttrValue(rs, (BaseAttrValue) object);
			}
			catch (SQLException | RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}


	/**
	 * Deferred load of the row Id through the fetch handler.
	 */
	public FetchResult<ProjectAttribute> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<ProjectAttribute>(TABLENAME) {
			@Override
			protected ProjectAttribute makeItem() {
				return new ProjectAttribute();
			}
		});
	}

	private ProjectAttributeValueLoader loader(boolean applyDeletedFlag, boolean loadAll)
	{
		return new ProjectAttributeValueLoader(options -> {
			options.applyDeletedFlag(applyDeletedFlag);
			options.loadBasicDocumentInfo(loadAll);
		}, this::makeItem);
	}

	/**
	 * The value of attribute attrId on project projectId; with applyDeletedFlag a deleted one is
	 * not found. Null when there is none.
	 */
	public ProjectAttribute findProjectAttribute(AppContext ctx, String projectId, String attrId, boolean applyDeletedFlag,
			boolean loadAll) throws SQLException
	{
		return loader(applyDeletedFlag, loadAll).loadProjectAttributeByAttributeID(ctx, projectId, attrId).orElse(null);
	}

	/**
	 * The values of project projectId by attribute ID; with applyDeletedFlag deleted ones are left
	 * out.
	 */
	public Map<String, ProjectAttribute> findProjectAttributes(AppContext ctx, String projectId, boolean applyDeletedFlag)
			throws SQLException
	{
		Map<String, ProjectAttribute> result = new LinkedHashMap<String, ProjectAttribute>();
		for (ProjectAttribute value : loader(applyDeletedFlag, false).loadProjectAttributes(ctx, projectId))
			result.put(value.getAttributeID(), value);
		return result;
	}

	/**
	 * The values of project projectId for the attributes attrIDs (all when null), by attribute ID.
	 */
	public Map<String, ProjectAttribute> findProjectAttributesByAttIDs(AppContext ctx, String projectId,
			Collection<String> attrIDs) throws SQLException
	{
		Map<String, ProjectAttribute> result = new LinkedHashMap<String, ProjectAttribute>();
		for (ProjectAttribute value : loader(true, false).loadProjectAttributesByAttributeIDs(ctx, projectId, attrIDs))
			result.put(value.getAttributeID(), value);
		return result;
	}

	/**
	 * Same as findProjectAttributesByAttIDs, as the attribute value type.
	 */
	public Hashtable<String, BaseAttrValue> findProjectAttributeByAttIDs(AppContext ctx, String projectId,
			Collection<String> attrIDs) throws SQLException
	{
		return new Hashtable<String, BaseAttrValue>(findProjectAttributesByAttIDs(ctx, projectId, attrIDs));
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, getTableName(), Id, base);
	}

	/**
	 * Updates the value the project already has for the attribute, or inserts a new one.
	 */
	@Override
	public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		ProjectAttribute value = (ProjectAttribute) base;
		super.insert(ctx, findProjectAttribute(ctx, value.getProjectID(), value.getAttributeID(), false, false), base);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		formatter.addIdField(Columns.PROJECT_ID, ((ProjectAttribute) object).getProjectID());
		super.setupData(formatter, object);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, 0, TABLENAME);
	}

	@Override
	protected ProjectAttribute makeItem()
	{
		return new ProjectAttribute();
	}

	@Override
	public BaseAttrValue getNewValueObject()
	{
		return makeItem();
	}

	@Override
	public String getFKColumnName()
	{
		return "Proj_Attr_Id";
	}

	@Override
	public String getNewID(AppContext ctx) throws SQLException
	{
		return ctx.getIdGenerator().getNextProjectAttributeID(ctx.getSiteID());
	}
}
