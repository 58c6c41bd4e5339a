package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lookups over the attribute values of projects that return lists: by project, by category, and
 * the projects holding a value.
 */
public class ProjectAttributeMgrDB extends ProjectAttributeDB
{
	private static final Logger _logger = LogMgr.getLogger(ProjectAttributeMgrDB.class);

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectAttributeDB());
	}

	public boolean loadAttributes(AppContext ctx, String projectId, Vector<ProjectAttribute> list) throws SQLException
	{
		return loadAttributes(ctx, projectId, list, null);
	}

	/**
	 * Fills list with the values (not deleted) of project projectId, only of those rows matching
	 * filterList unless it is null or empty. True when there is any.
	 */
	public boolean loadAttributes(AppContext ctx, String projectId, Vector<ProjectAttribute> list, Vector<Criteria> filterList)
			throws SQLException
	{
		Collection<String> attributeIDs = null;
		if (null != filterList && !filterList.isEmpty()) {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField(ValueColumns.ATTRIBUTE_ID);
			new Filter().buildWhereClause(formatter, filterList);
			formatter.addStatementWhereField(Columns.PROJECT_ID + " = ? AND " + DELETED + " = ?");
			String statementString = formatter.getStatement();
			attributeIDs = new Vector<String>();
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
				pstmt.setString(1, projectId);
				pstmt.setBoolean(2, false);
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next())
						attributeIDs.add(JdbcUtility.getID(rs, ValueColumns.ATTRIBUTE_ID));
				}
			}
			catch (SQLException | RuntimeException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
		}
		list.clear();
		if (null == attributeIDs || !attributeIDs.isEmpty())
			list.addAll(findProjectAttributesByAttIDs(ctx, projectId, attributeIDs).values());
		return !list.isEmpty();
	}

	/**
	 * One view per attribute of the project's category, holding the stored value or an empty new
	 * one.
	 */
	public boolean loadAttributesViewByCategory(AppContext ctx, String projectId, Vector<AttributeValueView> list,
			Vector<Criteria> filterList) throws Exception
	{
		list.removeAllElements();
		for (ProjectAttribute value : loadAttributesByCategory(ctx, projectId, null)) {
			AttributeValueView view = new AttributeValueView();
			view.setAttribute(value.getAttribute());
			view.setValue(value);
			list.addElement(view);
		}
		return !list.isEmpty();
	}

	/**
	 * One value for each attribute of category categoryID (the project's category when it is no
	 * ID): the stored value, or an empty new one. Empty without category.
	 */
	public Vector<ProjectAttribute> loadAttributesByCategory(AppContext ctx, String projectId, String categoryID) throws Exception
	{
		Vector<ProjectAttribute> result = new Vector<ProjectAttribute>();
		if (!IdGenerator.isIDFormat(categoryID)) {
			Project project = new Project();
			new ProjectDB().load(ctx, projectId, project);
			categoryID = project.getCategoryID();
		}
		if (!IdGenerator.isIDFormat(categoryID))
			return result;
		Category category = CategoryCache.get(ctx, categoryID);
		if (null == category)
			return result;
		Map<String, ProjectAttribute> stored = findProjectAttributes(ctx, projectId, true);
		for (Attribute attribute : category.getAttributeList()) {
			ProjectAttribute value = stored.get(attribute.getObjectID());
			if (null == value) {
				value = new ProjectAttribute();
				value.setProjectID(projectId);
				value.setAttributeID(attribute.getObjectID());
			}
			value.setAttribute(attribute);
			result.add(value);
		}
		return result;
	}

	/**
	 * The IDs of the values (not deleted) of attribute attrID.
	 */
	private static Vector<String> loadValueIDs(AppContext ctx, String attrID) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		String statementString = "SELECT " + ID + " FROM " + TABLENAME + " WHERE " + ValueColumns.ATTRIBUTE_ID + " = ? AND "
				+ DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, attrID);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					ids.add(JdbcUtility.getID(rs, ID));
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return ids;
	}

	/**
	 * The values (not deleted) of attribute attrID that equal attrValue.
	 */
	public Vector<ProjectAttribute> loadProjectsWithAttValue(AppContext ctx, String attrID, String attrValue) throws SQLException
	{
		Vector<ProjectAttribute> list = new Vector<ProjectAttribute>();
		for (String id : loadValueIDs(ctx, attrID)) {
			ProjectAttribute value = new ProjectAttribute();
			if (load(ctx, id, value) && Objects.equals(attrValue, value.getValueAsString()))
				list.add(value);
		}
		return list;
	}

	/**
	 * How many projects other than excludeID hold attrValue for attribute attrID.
	 */
	public int countProjectsWithAttValue(AppContext ctx, String attrID, String attrValue, String excludeID) throws SQLException
	{
		int count = 0;
		for (ProjectAttribute value : loadProjectsWithAttValue(ctx, attrID, attrValue)) {
			if (!value.getProjectID().equals(excludeID))
				count++;
		}
		return count;
	}

	/**
	 * Appends to list the projects that hold a value for attribute attrId. True when list is not
	 * empty afterwards.
	 */
	public boolean loadProjectsHavingValueForAttribute(AppContext ctx, String attrId, Vector<String> list) throws SQLException
	{
		String statementString = "SELECT " + Columns.PROJECT_ID + " FROM " + TABLENAME + " WHERE "
				+ ValueColumns.ATTRIBUTE_ID + " = ? AND " + DELETED + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			pstmt.setString(1, attrId);
			pstmt.setBoolean(2, false);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next())
					list.addElement(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			}
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return !list.isEmpty();
	}
}
