/*
 * Reads and counts the attribute values ("specifications") stored for project work tasks. Most
 * loading goes through TaskAttributeValueLoader, which is configured by an options lambda and
 * builds each item with this::makeItem. findTaskSpecByAttIDs turns the loader's output into a map
 * keyed by attribute ID, and loadAttributesViewByTask and loadTaskSpecification build on that map.
 * The view loaders attach a copied attribute definition from AttributeDB to each result. The
 * counting and lookup methods build SQL with the context's shared SqlSelectFormatter, clear it
 * before use, and close their own statement and result set.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.attributes.TaskAttributeValueLoader;
import com.dorviza.webcenter.cache.WCTaskTypeCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectWcTaskSpecificationMgrDB extends ProjectWcTaskSpecificationDB {

	public static final String TASK_SPECIFICATIONS = "Project_wctask_specifications";
	private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskSpecificationMgrDB.class);
	
	/**
	 * Takes the task's values keyed by attribute ID, then settles the task type: when taskTypeId
	 * is not in ID format, the task is loaded and its own type ID is used instead. It returns an
	 * empty vector when no usable type is found; otherwise each spec of the type is paired with
	 * the task's value.
	 */
	public Vector<AttributeValueView> loadAttributesViewByTask(AppContext ctx, String projectID,
			String taskID, String taskTypeId, Vector<Criteria> filterList) throws Exception, SQLException {
		try {
			Map<String, ProjectWcTaskSpecification> taskSpecs = findTaskSpecByAttIDs(ctx, projectID, taskID, null);
			// Load the task type specs.
			if (!IdGenerator.isIDFormat(taskTypeId)) {
				// Get the taskID's type ID.
				ProjectWcTaskDB db = new ProjectWcTaskDB();
				ProjectWcTask task = new ProjectWcTask();
				db.load(ctx, taskID, task);
				taskTypeId = task.getTaskTypeID();
			}

			// Checked again after the fallback, because the loaded task may itself carry no valid
			// type ID.
			if (!IdGenerator.isIDFormat(taskTypeId)) {
				return new Vector<>();
			}

			// The type, with its spec list, comes from WCTaskTypeCache rather than a query; a
			// cache miss returns null and yields an empty result.
			WcTaskTypeView taskType = WCTaskTypeCache.get(ctx, taskTypeId);
			if (taskType == null) {
				return new Vector<>();
			}

			return AttributeUtil.convertValuesToSpecifications(taskID, projectID, taskSpecs, taskType.getSpecList());
		} catch (SQLException ex) {
			// SQL errors and other errors are both logged under the method name and rethrown
			// unchanged.
			_logger.log(Level.SEVERE, "loadAttributesViewByTask", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadAttributesViewByTask", ex);
			throw ex;
		}
	}

	/**
	 * Appends into the caller's map, keyed by task ID, without clearing it, so views for tasks
	 * already present are added after the existing ones. If checkForValue rejects either ID list,
	 * nothing is loaded. Every path that returns gives true; failures surface only as exceptions.
	 */
	public boolean loadAttributesViewByTasks(AppContext ctx, Vector<String> tasksIds, Vector<String> attrIds,
			Map<String, Vector<AttributeValueView>> list) throws SQLException {

		if (!CollectionUtils.checkForValue(tasksIds)) {
			return true;
		}

		if (!CollectionUtils.checkForValue(attrIds)) {
			return true;
		}

		// Uses the same three loader options as loadTaskSpecifications, so the two methods see the
		// same set of specifications per task.
		TaskAttributeValueLoader loader = new TaskAttributeValueLoader(options -> {
			options.loadUsingCategory(true);
			options.includeEmptyAttributes(true);
			options.loadBasicDocumentInfo(true);
		}, this::makeItem);

		for (ProjectWcTaskSpecificationView view : loader.loadTasksAttributesByAttributeIDs(ctx, tasksIds, attrIds))
		{
			// Generate an attribute value view for every spec.
			AttributeValueView avView = new AttributeValueView();
			Attribute a = new Attribute();
			// A fresh Attribute is filled through copy, so the view does not hold the object
			// returned by AttributeDB.
			a.copy(AttributeDB.getAttribute(view.getAttributeID()));
			avView.setAttribute(a);

			avView.setRequired(view.isRequired());

			// The view's value is the specification object the loader produced for this task and
			// attribute.
			avView.setValue(view.getProjectWcTaskSpecificationObj());

			// Add the spec value to the list for the task.
			list.computeIfAbsent(view.getTaskID(), k -> new Vector<>()).add(avView);
		}

		return true;
	}

	/**
	 * Builds a map from attribute ID to specification for one task. If the loader returns two
	 * items with the same attribute ID, the later one overwrites the earlier. Only basic document
	 * info is requested here, unlike the category-based loaders below.
	 */
	public Map<String, ProjectWcTaskSpecification> findTaskSpecByAttIDs(AppContext ctx, String projectID, String taskID,
			Collection<String> attrIDs) throws SQLException {
		Map<String, ProjectWcTaskSpecification> result = new HashMap<>();
		TaskAttributeValueLoader loader = new TaskAttributeValueLoader(options -> options.loadBasicDocumentInfo(true), this::makeItem);
		for (ProjectWcTaskSpecification attr : loader.loadTaskAttributesByAttributeIDs(ctx, taskID, attrIDs)) {
			result.put(attr.getAttributeID(), attr);
		}
		return result;
	}

	/**
	 * The specification of the task for one attribute, for a FetchHandler; empty when the task has
	 * no value for it.
	 */
	public FetchResult<Optional<ProjectWcTaskSpecification>> loadTaskSpecification(FetchHandler fh, AppContext ctx, String projectID,
			String taskID, String attributeID) throws SQLException {
		FetchResult<Optional<ProjectWcTaskSpecification>> result = new FetchResult<Optional<ProjectWcTaskSpecification>>();
		// The lookup runs at once and the FetchResult is resolved before it is returned. A missing
		// map key becomes Optional.empty().
		result.resolve(Optional.ofNullable(
				findTaskSpecByAttIDs(ctx, projectID, taskID, Collections.singleton(attributeID)).get(attributeID)));
		return result;
	}

	/**
	 * Replaces the caller's list contents with the loader's results for the task, in the loader's
	 * order, and returns true.
	 */
	public boolean loadTaskSpecifications(AppContext ctx, String projectID, String taskId,
			List<ProjectWcTaskSpecification> list, boolean sorted) throws Exception, SQLException {
		list.clear();

		TaskAttributeValueLoader loader = new TaskAttributeValueLoader(options -> {
			options.loadUsingCategory(true);
			options.includeEmptyAttributes(true);
			options.loadBasicDocumentInfo(true);
		}, this::makeItem);

		list.addAll(loader.loadTaskAttributes(ctx, taskId));
		return true;
	}

	/**
	 * Older form with a filter list. The task attribute loader takes no filter, so every
	 * specification of the task is loaded.
	 */
	public boolean loadTaskSpecifications(AppContext ctx, String projectID, String taskId,
			List<ProjectWcTaskSpecification> list, Vector<Criteria> filterList, boolean sorted) throws Exception, SQLException {
		return loadTaskSpecifications(ctx, projectID, taskId, list, sorted);
	}

	/**
	 * Older form with a filter list; loads every specification view of the task, as
	 * loadTaskSpecifications does.
	 */
	public boolean loadTaskSpecificationViews(AppContext ctx, String projectID, String taskId,
			Vector<ProjectWcTaskSpecificationView> list, Vector<Criteria> filterList, boolean sorted) throws Exception, SQLException {
		return loadTaskSpecificationViews(ctx, projectID, taskId, list, sorted);
	}

	/**
	 * Clears the caller's list, then fills it in loader order. Each view gets its own copy of its
	 * attribute definition attached before it is added.
	 */
	public boolean loadTaskSpecificationViews(AppContext ctx, String projectID, String taskId,
			Vector<ProjectWcTaskSpecificationView> list, boolean sorted) throws Exception, SQLException {
		list.clear();
		TaskAttributeValueLoader loader = new TaskAttributeValueLoader(options -> {
			options.loadUsingCategory(true);
			options.loadBasicDocumentInfo(true);
			options.includeEmptyAttributes(true);
		}, this::makeItem);

		loader.loadTaskAttributes(ctx, taskId).stream().map(item -> {
			Attribute a = new Attribute();
			a.copy(AttributeDB.getAttribute(item.getAttributeID()));
			item.setAttribute(a);
			return item;
		}).forEach(list::add);

		return true;
	}

	/**
	 * Adds the IDs of non-deleted specification rows for the attribute to the caller's list
	 * without clearing it first. The return value tests the list's total size, so entries already
	 * in the list also make it true.
	 */
	public boolean loadTasksHavingValueForAttribute(AppContext ctx, String attrID, Vector<String> list) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			fmt.clear();

			fmt.setView("Project_WCTask_Specifications");
			fmt.addResultField("Task_Id");
			fmt.addIdWhereField(attrID, "Attr_Id", (short) 1);
			fmt.addBooleanWhereField(false, "Deleted");
			statementString = fmt.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while(rs.next()) {
				list.addElement(rs.getString(1));
			}
			// With an empty list and no matching rows this is false; with one old entry and no
			// rows it is still true.
			retval = list.size()>0;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadTasksHavingValueForAttribute", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadTasksHavingValueForAttribute", ex);
			throw ex;
		} finally {
			// Close failures are swallowed, so they never replace a result already computed or an
			// exception already thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
				/* quiet */}
		}
		return retval;
	}

	/**
	 * Counts the tasks whose value for the given attribute equals the
	 * provided value (compared in upper case).
	 *
	 * @param ctx       the database context.
	 * @param attrID    the attribute ID to search.
	 * @param value     the value to compare with, may be null to match any value.
	 * @param excludeID a task ID to exclude (to exclude the active task), may be
	 *                  null to represent no exclusion.
	 * @return the number of tasks that have the same attribute value as the
	 * provided value.
	 */
	public int countTasksWithAttValue(AppContext ctx, String attrID, String value, String excludeID) throws SQLException, Exception {
		int resultCount = 0;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {

			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			fmt.clear();

			fmt.setView("Project_WCTask_Specifications");
			fmt.addResultField("Attr_Id", (short) 9);
			fmt.addIdWhereField(attrID, "Attr_Id", (short) 1);
			if (value != null) {
				fmt.addClobEqualsWhereField(value.toUpperCase(),"Attr_Value");
			}
			// The exclusion filter is added only when excludeID is in ID format, so null or
			// malformed IDs exclude nothing.
			if (IdGenerator.isIDFormat(excludeID)) {
				fmt.addIdWhereField(excludeID, "Task_Id", (short) 11);
			}
			fmt.addBooleanWhereField(false, "Deleted");

			statementString = fmt.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// With no row the count stays 0.
			if (rs.next()) {
				resultCount = JdbcUtility.getInt(rs, 1);
			}

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "countTasksWithAttValue", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "countTasksWithAttValue", ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
				/* quiet */}
		}

		return (resultCount);
	}

	/**
	 * Joins the type-to-spec map with the task table on task type ID, limits it to the given task,
	 * and keeps only non-deleted, required map rows. It returns true when the first column read as
	 * an int is above 0, and false when no row comes back. Unlike the methods above, it does not
	 * log, and errors propagate from the try-with-resources block.
	 */
	public boolean isTaskHasRequiredSpecifications(AppContext ctx, String projectId, String taskId) throws SQLException {
		SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
		fmt.clear();
		// The table names also serve as their own aliases in the join and the where fields.
		String wcTaskTypeSpecMapAlias = "WCTask_Type_Specification_Map";
		String wcTaskTypesAlias = "PROJECT_WCTASKS";

		fmt.addResultField(wcTaskTypeSpecMapAlias + ".ID", (short) 9);
		fmt.setView(wcTaskTypeSpecMapAlias);
		fmt.addJoin(wcTaskTypesAlias, wcTaskTypesAlias, wcTaskTypesAlias + ".Task_type_ID", wcTaskTypeSpecMapAlias + ".Task_Type_ID", (short) 0);
		fmt.addIdWhereField(taskId, wcTaskTypesAlias + ".ID");

		fmt.addBooleanWhereField(false, wcTaskTypesAlias + ".Deleted");
		fmt.addBooleanWhereField(false, wcTaskTypeSpecMapAlias + ".Deleted");
		fmt.addBooleanWhereField(true, wcTaskTypeSpecMapAlias + ".Is_Required");

		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(fmt.getStatement())) {
			if (rs.next()) {
				return JdbcUtility.getInt(rs, 1) > 0;
			}
		}
		return false;
	}

	public static void cleanup(AppContext ctx, int maxAge, AtomicBoolean cancelCheck) throws SQLException, Exception {
        BaseMgr.cleanup(ctx, maxAge, cancelCheck, "Project_WCTask_Specifications", new ProjectWcTaskSpecificationDB());
	}
}
