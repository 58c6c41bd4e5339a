/*
 * Manages rule sets: each project points at a collection ID, and the collection table links rule
 * rows to that collection with an order and an enabled flag. Loading resolves the project's
 * collection through ProjectDB, builds a join query on the context's shared SqlSelectFormatter,
 * and turns each row's gzip-compressed JSON into a Rule through RuleFactory. Editing is allowed
 * only on templates. It may first create a collection and point the template and its dependent
 * projects at it, then renumber the collection through updateRuleOrders before inserting or
 * updating the rule. Deleting renumbers first, then removes link rows and rule rows. Every query
 * builder here clears the single formatter from the context, so one statement must be fully built
 * before another is started.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.webcenter.exceptions.RuleEngineErrorTags;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.ruleengine.rule.RuleFactory;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static five-argument cleanup called below is not declared in this class, so it comes from
 * the BaseMgr hierarchy.
 */
public class RuleEngineMgr extends BaseMgr {

	private static final Logger _logger = LogMgr.getLogger(RuleEngineMgr.class);

	/**
	 * Reads and writes the collection ID stored on a project; every public entry point starts
	 * here.
	 */
	private ProjectDB projectDB = new ProjectDB();

	/**
	 * When the project's stored value is not in ID format, returns an empty list without querying;
	 * otherwise only rules flagged Enabled in their collection are returned.
	 */
	public List<Rule> loadEnabledRulesByProjectId(AppContext ctx, String projectId) throws SQLException, IOException, JSONException {

		String collectionId = projectDB.loadProjectRuleSet(ctx, projectId);

		if (IdGenerator.isIDFormat(collectionId))
			return loadEnabledRulesByCollectionId(ctx, collectionId);
		else
			return new ArrayList<>();
	}

	/**
	 * Same query as loadRulesByCollectionId plus an Enabled = true filter, results in Rule_Order
	 * order.
	 */
	private List<Rule> loadEnabledRulesByCollectionId(AppContext ctx, String collectionId) throws SQLException, IOException, JSONException {
		
		List<Rule> ruleSet = null;

		Statement statement = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = initLoadByRuleSetIdFormatter(ctx, collectionId);

			formatter.addBooleanWhereField(true, "Enabled");

			String statementString = formatter.getStatement();
			// The statement text is already taken, so clearing leaves the shared formatter empty
			// for whichever caller uses it next.
			formatter.clear();

			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);

			ruleSet = createRuleSetFromResultSet(rs);

		} catch (SQLException e) {
			// Each failure is logged at SEVERE and rethrown unchanged, so callers still see the
			// original exception type.
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadEnabledRulesByCollectionId", e);
			throw e;
		} catch (IOException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadEnabledRulesByCollectionId", e);
			throw e;
		} catch (JSONException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadEnabledRulesByCollectionId", e);
			throw e;
		} finally {
			// Close failures are swallowed so they cannot replace an exception already thrown from
			// the try block.
			try {

				if (rs != null)
					rs.close();
				if (statement != null)
					statement.close();
			} catch (SQLException x) {
				// ignore
			}
		}

		// Callers get a list, never null.
		if (ruleSet == null)
			ruleSet = new ArrayList<>();

		return ruleSet;
	}

	/**
	 * Loads only the listed rule IDs from the project's collection, enabled or not; an unusable
	 * collection ID yields an empty list.
	 */
	public List<Rule> loadRulesByProjectAndRuleId(AppContext ctx, String projectId, String[] ruleIds) throws SQLException, Exception {
		
		String collectionId = projectDB.loadProjectRuleSet(ctx, projectId);

		if (IdGenerator.isIDFormat(collectionId))
			return loadRulesByCollectionAndRuleId(ctx, collectionId, ruleIds);
		else
			return new ArrayList<>();
	}

	private List<Rule> loadRulesByCollectionAndRuleId(AppContext ctx, String collectionId, String[] ruleIds) throws SQLException, Exception {
		
		List<Rule> rules = null;

		// A null or empty ID array returns an empty list without touching the database.
		if (ruleIds == null || ruleIds.length == 0)
			return new ArrayList<>();

		rules = new ArrayList<Rule>();

		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = initLoadByRuleSetIdFormatter(ctx, collectionId);
			
			// Restricts the shared base query to the given rule IDs on top of the collection and
			// Deleted filters.
			formatter.addIdSetWhereField(new ArrayList<String>(Arrays.asList(ruleIds)), "RuleEngine_Rules.ID");
			
			String statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			rules = createRuleSetFromResultSet(rs);

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadRulesByCollectionAndRuleId", e);
			throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadRulesByCollectionAndRuleId", e);
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException x) {
					//ignore
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException x) {
					//ignore
				}
			}
		}

		return rules;
	}

	/**
	 * Unlike loadEnabledRulesByProjectId, disabled rules are included; checkDependency relies on
	 * this.
	 */
	public List<Rule> loadRulesByProjectId(AppContext ctx, String projectId) throws SQLException, IOException, JSONException {

		String collectionId = projectDB.loadProjectRuleSet(ctx, projectId);

		if (IdGenerator.isIDFormat(collectionId))
			return loadRulesByCollectionId(ctx, collectionId);
		else {
			return new ArrayList<>();
		}
	}

	private List<Rule> loadRulesByCollectionId(AppContext ctx, String collectionId) throws SQLException, IOException, JSONException {
		
		List<Rule> ruleSet = null;

		Statement statement = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = initLoadByRuleSetIdFormatter(ctx, collectionId);

			String statementString = formatter.getStatement();
			formatter.clear();

			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);

			ruleSet = createRuleSetFromResultSet(rs);

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadRulesByCollectionId", e);
			throw e;
		} catch (IOException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadRulesByCollectionId", e);
			throw e;
		} catch (JSONException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: loadRulesByCollectionId", e);
			throw e;
		} finally {
			try {

				if (rs != null)
					rs.close();
				if (statement != null)
					statement.close();
			} catch (SQLException x) {
				// ignore
			}
		}

		if (ruleSet == null)
			ruleSet = new ArrayList<>();

		return ruleSet;
	}

	/**
	 * RuleData holds gzip-compressed UTF-8 JSON that is unpacked, parsed and handed to
	 * RuleFactory. Name, description, ID, order and enabled then come from the row columns and
	 * overwrite whatever the JSON produced. Rows for which the factory returns null are dropped,
	 * so the list can be shorter than the result set. Unreadable JSON throws JSONException and
	 * aborts the whole load.
	 */
	private List<Rule> createRuleSetFromResultSet(ResultSet rs) throws SQLException, IOException, JSONException {
		
		List<Rule> ruleSet = new ArrayList<>();

		while (rs.next()) {
			String id = JdbcUtility.getString(rs, "Rule_ID");
			String name = JdbcUtility.getString(rs, "RuleName");
			String description = JdbcUtility.getString(rs, "RuleDescription");
			byte[] zipped = JdbcUtility.getBytes(rs, "RuleData");
			String data = new String(GZipUtil.unGzip(zipped), StandardCharsets.UTF_8);
			int order = JdbcUtility.getInt(rs, "Rule_Order");
			boolean enabled = JdbcUtility.getBoolean(rs, "Enabled");

			Rule rule = RuleFactory.fromJSON(new JSONObject(data));

			// Skip rows for which no rule could be created
			if (rule != null) {
				rule.setName(name);
				rule.setDescription(description);
				rule.setID(id);
				rule.setOrder(order);
				rule.setEnabled(enabled);
				ruleSet.add(rule);
			}
		}

		return ruleSet;
	}

	/**
	 * Base query for all collection-based loads: RuleEngine_Rules joined to
	 * RuleEngine_RulesCollection (alias rule_collection) on rule ID, filtered by COLLECTION_ID and
	 * by Deleted = false on both tables, sorted by Rule_Order. The formatter is returned
	 * unfinished so callers can add filters before getStatement.
	 */
	private SqlSelectFormatter initLoadByRuleSetIdFormatter(AppContext ctx, String collectionId) {
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("RuleEngine_Rules");

		String collection = "rule_collection";

		formatter.addJoin("RuleEngine_RulesCollection", collection, "RuleEngine_Rules.ID", collection + "." + "Rule_ID", (short) 0);
		formatter.addStringWhereField(collectionId, "COLLECTION_ID");
		formatter.addBooleanWhereField(false, "RuleEngine_Rules.Deleted");
		formatter.addBooleanWhereField(false, collection + "." + "Deleted");

		formatter.addOrderByField("Rule_Order");

		return formatter;
	}

	/**
	 * Finds non-deleted projects whose SRC_TEMPLATE_ID is the given project and points each one at
	 * collectionId. The projects then share the template's rule set.
	 */
	public void updateDependentProjects(AppContext ctx, String projectId, String collectionId) throws SQLException {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("ID");
		formatter.setView("Projects");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(projectId, "SRC_TEMPLATE_ID", (short) 1);

		String statementString = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {

			String dependentId;
			while (rs.next()) {
				dependentId = rs.getString("ID");
				projectDB.updateProjectRuleSet(ctx, dependentId, collectionId);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: updateDependentProjects", e);
            throw e;
		}
	}

	/**
	 * Renumbers a collection's link records to 1..n in list order and saves each one; newOrder is
	 * 1-based. With delete, records for the given rule IDs are dropped first. With insert, an
	 * empty slot is reserved at the requested position for the caller to fill. Returns the 1-based
	 * slot used, 0 for a delete-only call, or newOrder when neither flag is set.
	 */
	private int updateRuleOrders(AppContext ctx, String collectionId, String[] ruleIds, int newOrder, boolean delete, boolean insert)
			throws SQLException, Exception {
		
		int ruleOrder;

		RuleEngine_RulesCollectionDB ruleCollectionDB = new RuleEngine_RulesCollectionDB();

		List<RuleEngine_RulesCollection> ruleCollection = ruleCollectionDB.loadRulesCollection(ctx, collectionId);

		// A move of one rule to the place it already holds returns without any writes. With
		// [A,B,C], moving B to order 2 finds B at index 1 and returns 2. Moving C to order 7
		// checks the last entry, finds C and returns 3.
		if (insert && delete && (ruleIds != null && (ruleIds.length == 1))) {
			if ((newOrder - 1) < ruleCollection.size()) {
				if (ruleIds[0].equals(ruleCollection.get(newOrder - 1).getRuleId()))
					return newOrder;
			} else {
				if (ruleIds[0].equals(ruleCollection.get(ruleCollection.size() - 1).getRuleId()))
					return ruleCollection.size();
			}
		}

		// Indices are collected first and removed from the highest down, so earlier removals do
		// not shift later ones. [A,B,C,D] with B and D marks [1,3], removes 3 then 1, and leaves
		// [A,C].
		if (delete) {
			List<Integer> markedIndices = new ArrayList<>();
			for (int i = 0; i < ruleCollection.size(); i++) {
				for (int j = 0; j < ruleIds.length; j++) {
					if (ruleCollection.get(i).getRuleId().equals(ruleIds[j])) {
						markedIndices.add(i);
					}
				}
			}
			for (int i = markedIndices.size() - 1; i >= 0; i--)
				ruleCollection.remove((int) markedIndices.get(i));
		}

		ruleOrder = newOrder - 1;

		// An order past the end is clamped so the slot is appended. The null placeholder pushes
		// later records one place higher and is skipped when saving. With [A,C] and order 2 this
		// gives [A,null,C], saves A=1 and C=3, and returns 2; with order 9 it gives [A,C,null] and
		// returns 3.
		if (insert) {
			if (ruleOrder > ruleCollection.size())
				ruleOrder = ruleCollection.size();

			ruleCollection.add(ruleOrder, null);
		}

		// Every remaining record is written back, including those whose order did not change.
		for (int i = 0; i < ruleCollection.size(); i++) {
			RuleEngine_RulesCollection record = ruleCollection.get(i);
			if (record != null) {
				record.setOrder(i + 1);
				try {
					ruleCollectionDB.update(ctx, record);
				} catch (SQLException e) {
					_logger.log(Level.SEVERE, "RuleEngineMgr: updateRuleOrders", e);
					throw e;
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "RuleEngineMgr: updateRuleOrders", e);
					throw e;
				}
			}
		}

		// A pure delete reserves no slot, so there is no position to report.
		if (delete && !insert)
			return 0;

		return ruleOrder + 1;
	}

	/**
	 * Throws RULE_CHANGED_IN_PROJECT unless projectId is a template. With updateDependent the
	 * project's existing collection and the rule's ID are kept. Without it, the ID is cleared and
	 * collectionId stays null, so the rule is saved as a new rule in a newly created collection.
	 * Returns the collection ID that was written to.
	 */
	public String editRule(AppContext ctx, Rule rule, String projectId, boolean updateDependent) throws SQLException, WebCenterRemoteException, Exception {

		String collectionId = null;

		try {

			boolean isTemplate = new TemplateDB().isProjectTemplate(ctx, projectId);

			if (!isTemplate)
				throw new WebCenterRemoteException(RuleEngineErrorTags.RULE_CHANGED_IN_PROJECT);

			if (updateDependent) {
				collectionId = projectDB.loadProjectRuleSet(ctx, projectId);
			} else
				rule.setID(null);

			// With no collection yet, a fresh ID is allocated and both the template and all
			// projects based on it are pointed at it before any rule is stored.
			if (!StringUtils.checkForValue(collectionId)) {

				collectionId = ctx.getIdGenerator().getNextRuleEngineCollectionID(ctx.getSiteID());

				projectDB.updateProjectRuleSet(ctx, projectId, collectionId);

				updateDependentProjects(ctx, projectId, collectionId);
			}

			RuleEngine_Rule ruleEngineRule = new RuleEngine_Rule();
			ruleEngineRule.setName(rule.getName());
			ruleEngineRule.setDescription(rule.getDescription());
			// The loader reads RuleData back through GZipUtil.unGzip, so what the DB layer stores
			// for these bytes must round-trip to this JSON.
			ruleEngineRule.setData(rule.toJSON().toString().getBytes(StandardCharsets.UTF_8));
			ruleEngineRule.setModified(true);

			RuleEngine_RulesCollection ruleEngineRulesCollection = new RuleEngine_RulesCollection();
			ruleEngineRulesCollection.setCollectionId(collectionId);
			ruleEngineRulesCollection.setOrder(rule.getOrder());
			ruleEngineRulesCollection.setEnabled(rule.isEnabled());
			ruleEngineRulesCollection.setModified(true);

			RuleEngine_RulesCollectionDB rulesEngineRulesCollectionDB = new RuleEngine_RulesCollectionDB();
			RuleEngine_RuleDB ruleEngineRuleDB = new RuleEngine_RuleDB();

			// Store the rule in RuleEngine_Rules and RuleEngine_RulesCollection tables
			String ruleId = rule.getID();
			String[] ruleIdArray = new String[] { ruleId };

			// The slot is opened first, and the clamped order it returns replaces the requested
			// one on both the Rule and the link record. The rule row is inserted before the link
			// row that refers to its new ID.
			if (ruleId == null) // new record
			{
				int actualRuleOrder = updateRuleOrders(ctx, collectionId, ruleIdArray, rule.getOrder(), false, true);

				rule.setOrder(actualRuleOrder);
				ruleEngineRulesCollection.setOrder(actualRuleOrder);
				ruleId = ctx.getIdGenerator().getNextRuleEngineRuleIndex(ctx.getSiteID());
				ruleEngineRuleDB.insert(ctx, ruleId, ruleEngineRule);

				ruleEngineRulesCollection.setRuleId(ruleId);
				rule.setID(ruleId);
				String webcenterId = ctx.getIdGenerator().getNextRuleEngineRulesCollectionIndex(ctx.getSiteID());

				rulesEngineRulesCollectionDB.insert(ctx, webcenterId, ruleEngineRulesCollection);

			} else // replace old record
			{
				// Delete plus insert moves the rule: it leaves its old position and a slot opens
				// at the requested one. With [A,B,C], moving A to 3 leaves [B,C,null], saves B=1
				// and C=2, and stores A as 3.
				int actualRuleOrder = updateRuleOrders(ctx, collectionId, ruleIdArray, ruleEngineRulesCollection.getOrder(), true, true);
				rule.setOrder(actualRuleOrder);
				ruleEngineRulesCollection.setOrder(actualRuleOrder);
				ruleEngineRule.setObjectID(rule.getID());
				ruleEngineRuleDB.update(ctx, ruleEngineRule);

				rulesEngineRulesCollectionDB.updateByRuleAndCollectionId(ctx, rule.getID(), collectionId, ruleEngineRulesCollection);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: editRule", e);
            throw e;
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: editRule", e);
            throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: editRule", e);
            throw e;
		}

		return collectionId;
	}

	/**
	 * Returns the project's stored collection value whether or not it was in ID format; rows are
	 * deleted only when it is.
	 */
	public String deleteRulesByProjectId(AppContext ctx, String[] ruleIds, String projectId) throws SQLException, Exception {

		String collectionId = projectDB.loadProjectRuleSet(ctx, projectId);

		if (IdGenerator.isIDFormat(collectionId))
			deleteRulesByCollectionId(ctx, ruleIds, collectionId);

		return collectionId;
	}

	/**
	 * Order matters. The remaining link records are renumbered without the doomed rules (newOrder
	 * 0, delete only). Then the links in this collection are deleted, and last the rule rows
	 * themselves.
	 */
	private void deleteRulesByCollectionId(AppContext ctx, String[] ruleIds, String collectionId) throws SQLException, Exception {
		try {
			updateRuleOrders(ctx, collectionId, ruleIds, 0, true, false);

			RuleEngine_RulesCollectionDB rulesEngineRulesCollectionDB = new RuleEngine_RulesCollectionDB();

			rulesEngineRulesCollectionDB.deleteRulesByRuleAndCollectionId(ctx, ruleIds, collectionId);

			RuleEngine_RuleDB ruleEngineRule = new RuleEngine_RuleDB();

			ruleEngineRule.deleteRulesByRuleIds(ctx, ruleIds);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: deleteRulesByCollectionId", e);
            throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: deleteRulesByCollectionId", e);
            throw e;
		}
	}

	/**
	 * Runs three cleanup passes, for collection links, rules and scripts. A pass starts only while
	 * running is still true, so a caller can stop the work between tables by clearing the flag.
	 */
	@SuppressWarnings("resource")
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		cleanup(ctx, age, running, "RuleEngine_RulesCollection", new RuleEngine_RulesCollectionDB());
		
		if (running.get())
			cleanup(ctx, age, running, "RuleEngine_Rules", new RuleEngine_RuleDB());

		if (running.get())
			cleanup(ctx, age, running, "JavaScript_Script", new JavaScriptScriptDB());
	}

	/**
	 * Throws DEPENDENT_ON_TEMPLATE when the project's collection holds any non-deleted rule,
	 * enabled or not. A project without a usable collection passes.
	 */
	public void checkDependency(AppContext ctx, String projectId) throws SQLException, IOException, JSONException, WebCenterRemoteException {
		List<Rule> rules = loadRulesByProjectId(ctx, projectId);

		if (rules.size() > 0) {
			throw new WebCenterRemoteException(RuleEngineErrorTags.DEPENDENT_ON_TEMPLATE);
		}
	}

	/**
	 * Links projectId to the rule set of the project named ownerName. Lookup failures come back as
	 * message strings rather than exceptions, and an empty string means the link was written.
	 */
	public String setRuleSetIdByOwnerName(AppContext ctx, String projectId, String ownerName) throws IllegalArgumentException, SQLException, Exception {
		try {
			Project ownerProject = new Project();
			projectDB.findByName(ctx, ownerName, ownerProject);
			if (!StringUtils.checkForValue(ownerProject.getObjectID())) {
				return "The rule set template could not be found";
			}
			if (StringUtils.checkForValue(ownerProject.getRuleSetId())) {
				projectDB.updateProjectRuleSet(ctx, projectId, ownerProject.getRuleSetId());
			} else {
				return "The rule set of the template was empty, project will not be linked to ruleset";
			}
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: setRuleSetIdByOwnerName", e);
            throw e;
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: setRuleSetIdByOwnerName", e);
            throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "RuleEngineMgr: setRuleSetIdByOwnerName", e);
            throw e;
		}
		return "";
	}

	/**
	 * Returns null when the project has no collection in ID format. Otherwise returns the
	 * collection ID and the IDs of the rules removed, which may be empty.
	 */
	public Pair<String, Collection<String>> deleteRuleByNameFromProject(AppContext ctx, String ruleName, String projectId) throws SQLException, Exception {

		String collectionId = projectDB.loadProjectRuleSet(ctx, projectId);

		if (IdGenerator.isIDFormat(collectionId)) {
			Collection<String> ruleIDs = deleteRuleByNameFromCollection(ctx, ruleName, collectionId);
			return new Pair<String, Collection<String>>(collectionId, ruleIDs);
		}

		return null;
	}

	/**
	 * Selects the IDs of every rule in the collection whose RuleName equals ruleName, then deletes
	 * them through deleteRulesByCollectionId. Only SQLException is logged here; other failures are
	 * logged by the delete step or propagate as they are.
	 */
	private Collection<String> deleteRuleByNameFromCollection(AppContext ctx, String ruleName, String collectionId) throws SQLException, Exception {
		Statement s = null;
		ResultSet rs = null;
		try {
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView("RuleEngine_Rules");

			formatter.addResultField("RuleEngine_Rules.ID");

			formatter.addJoin("RuleEngine_RulesCollection", "RuleEngine_RulesCollection", "RuleEngine_Rules.ID", "RuleEngine_RulesCollection.Rule_ID", (short) 0);

			formatter.addStringWhereField(ruleName, "RuleEngine_Rules.RuleName");
			formatter.addIdWhereField(collectionId, "RuleEngine_RulesCollection.COLLECTION_ID", (short) 1);

			String statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			List<String> ruleIds = new ArrayList<String>();
			while (rs.next()) {
				ruleIds.add(JdbcUtility.getString(rs, 1));
			}

			// Several rules sharing the name are all removed. An empty match still passes through,
			// which renumbers the collection with nothing dropped.
			deleteRulesByCollectionId(ctx, ruleIds.toArray(new String[0]), collectionId);
			return ruleIds;
		}
		catch (SQLException e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
            throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException x) {
					//ignore
				}
			}
			if (s != null) {
				try {
					s.close();
				} catch (SQLException x) {
					//ignore
				}
			}
		}
		
	}
	
	/**
	 * Queries non-deleted projects whose SRC_TEMPLATE_ID is templateID. The result is the int in
	 * the first column of the first row, or 0 when the query returns no row.
	 */
	public int getNumberOfDependentProjects(AppContext ctx, String templateID) throws SQLException {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("ID", (short) 9);
		
		formatter.setView("Projects");
		
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(templateID, "SRC_TEMPLATE_ID", (short) 1);

		String statementString = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
			int amount = 0;
			if (rs.next())
				amount = JdbcUtility.getInt(rs,1);
			
			return amount;
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "Error while loading dependent projects of templateID " + templateID, e);
            throw e;
		}
		
	
	}

}
