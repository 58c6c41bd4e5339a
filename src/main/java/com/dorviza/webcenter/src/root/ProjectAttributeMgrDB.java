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
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NoUpdateInactiveProjAttrsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
		Vector<ProjectAttribute> matches = null;
		if (null != filterList && !filterList.isEmpty()) {
			matches = new Vector<ProjectAttribute>();
			loadAttributes(ctx, projectId, matches, filterList);
		}
		for (ProjectAttribute value : loadAttributesByCategory(ctx, projectId, null)) {
			if (null != matches && matches.stream().noneMatch(m -> Objects.equals(value.getAttributeID(), m.getAttributeID())))
				continue;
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
	 * Same as loadAttributesByCategory, for the attribute attributeID only; empty when the
	 * category does not hold it. Loaded at once, the result comes resolved.
	 */
	public FetchResult<Optional<ProjectAttribute>> loadAttributeByCategory(FetchHandler fh, AppContext ctx, String projectId,
			String categoryID, String attributeID) throws Exception
	{
		FetchResult<Optional<ProjectAttribute>> result = new FetchResult<Optional<ProjectAttribute>>();
		result.resolve(loadAttributesByCategory(ctx, projectId, categoryID).stream()
				.filter(value -> attributeID.equals(value.getAttributeID())).findFirst());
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

	/**
	 * The date of attribute attrId on project projectId, moved by offset milliseconds of working
	 * time; null when the project holds no value for it.
	 */
	public Timestamp getAttributeTimestampValue(AppContext ctx, String projectId, String attrId, long offset) throws SQLException
	{
		ProjectAttribute value = findProjectAttributesByAttIDs(ctx, projectId, Collections.singletonList(attrId)).get(attrId);
		if (null == value || !StringUtils.checkForValue(value.getValueAsString()))
			return null;
		return new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(
				new Timestamp(Long.parseLong(value.getValueAsString().trim())), "0", offset, true));
	}

	/**
	 * Puts the values (not deleted) of each project of projectIDs into map, by project ID.
	 */
	public void loadAttributesByProjectIds(AppContext ctx, Vector<String> projectIDs, Map<String, Vector<ProjectAttribute>> map)
			throws SQLException
	{
		for (String projectId : projectIDs) {
			Vector<ProjectAttribute> list = new Vector<ProjectAttribute>();
			loadAttributes(ctx, projectId, list);
			map.put(projectId, list);
		}
	}

	/**
	 * Puts into map, by project ID, one view for each value (not deleted) of the projects of
	 * projectIDs that matches filterList (columns of Project_AttributeQ). True when any was found.
	 */
	public boolean loadAttributesViewForProjects(AppContext ctx, Vector<String> projectIDs,
			Map<String, Vector<AttributeValueView>> map, Vector<Criteria> filterList) throws SQLException
	{
		if (null == projectIDs || projectIDs.isEmpty())
			return false;
		Map<String, Collection<String>> attributeIDs = new LinkedHashMap<String, Collection<String>>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_AttributeQ");
		formatter.addResultField("PATTR_Project_Id");
		formatter.addResultField("BATTR_Attr_Id");
		formatter.addIdSetWhereField(projectIDs, "PATTR_Project_Id");
		formatter.addBooleanWhereField(false, "BATTR_Deleted");
		if (null != filterList && !filterList.isEmpty())
			new Filter().buildWhereClause(formatter, filterList);
		String statementString = formatter.getStatement();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
				ResultSet rs = pstmt.executeQuery()) {
			while (rs.next())
				attributeIDs.computeIfAbsent(JdbcUtility.getID(rs, "PATTR_Project_Id"), k -> new Vector<String>())
						.add(JdbcUtility.getID(rs, "BATTR_Attr_Id"));
		}
		catch (SQLException | RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		for (Map.Entry<String, Collection<String>> entry : attributeIDs.entrySet()) {
			Vector<AttributeValueView> views = new Vector<AttributeValueView>();
			for (ProjectAttribute value : findProjectAttributesByAttIDs(ctx, entry.getKey(), entry.getValue()).values()) {
				AttributeValueView view = new AttributeValueView();
				view.setAttribute(null != value.getAttribute() ? value.getAttribute() : AttributeDB.getAttribute(value.getAttributeID()));
				view.setValue(value);
				views.add(view);
			}
			map.put(entry.getKey(), views);
		}
		return !attributeIDs.isEmpty();
	}

	/**
	 * Copies the values of the task specifications onto the project's attributes of the same name
	 * and unit type; an empty specification clears the attribute only with cleanByEmptySpecs. When
	 * any value changed, the attribute list is set on the project and true is returned. With the
	 * profile default (noInactiveUpdateFlag) "1", a change on a project of an inactive status throws
	 * NoUpdateInactiveProjAttrsException.
	 */
	public boolean updateProjAttrsByTaskSpecifications(AppContext ctx, Project project, Vector<AttributeValueView> taskSpecViewList,
			String noInactiveUpdateFlag, boolean cleanByEmptySpecs) throws SQLException, NoUpdateInactiveProjAttrsException, Exception
	{
		if (taskSpecViewList == null || taskSpecViewList.isEmpty())
			return false;
		Vector<ProjectAttribute> attrList = loadAttributesByCategory(ctx, project.getObjectID(), null);
		if (attrList.isEmpty())
			return false;
		boolean noInactiveUpdate = "1".equals(noInactiveUpdateFlag);
		boolean updated = false;
		for (AttributeValueView taskSpecView : taskSpecViewList) {
			String taskSpecName = taskSpecView.getAttribute().getName();
			if (!StringUtils.checkForValue(taskSpecName))
				continue;
			boolean emptySpec = taskSpecView.getValue().isEmptyValue(true);
			if (emptySpec && !cleanByEmptySpecs)
				continue;
			for (ProjectAttribute projAttr : attrList) {
				if (!taskSpecName.equals(projAttr.getAttribute().getName())
						|| !projAttr.getAttribute().getUnitTypeID().equalsIgnoreCase(taskSpecView.getAttribute().getUnitTypeID()))
					continue;
				if (noInactiveUpdate && !ProjectStatusesDB.isStatusActive(ctx, new ProjectStatusesDB().getCustomProjectStatuses(ctx),
						project.getObjectID()))
					throw new NoUpdateInactiveProjAttrsException("Cannot update Project Attributes for Project (ID: "
							+ project.getObjectID() + ") as it is not active.");
				if (emptySpec)
					projAttr.setStringValue("");
				else
					projAttr.updateValue(taskSpecView.getValue());
				updated = true;
				break;
			}
		}
		if (updated)
			project.setAttributeList(attrList);
		return updated;
	}
}
