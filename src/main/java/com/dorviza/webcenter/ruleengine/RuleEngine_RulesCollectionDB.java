/*
 * Reads and writes rows of the RuleEngine_RulesCollection table, each linking a rule to a
 * collection with an order and an enabled flag. Each query method clears the formatter it gets
 * from the context and sets this table as its view. It then adds fields and where clauses and runs
 * the built SQL on a statement from the context's connection, logging and rethrowing any
 * SQLException. Deleting only sets the Deleted flag, so loadRulesCollection filters on Deleted
 * false and getDeletedRulesByCollectionId on Deleted true. The inherited insert, update and load
 * paths call setupData and loadData here to map the four columns.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleEngine_RulesCollectionDB extends BaseObjectDB<BaseObject> implements IDestroy {

	/**
	 * Table name passed to the inherited insert, update and destroy, and set as the view in every
	 * query built here.
	 */
	public static final String TABLENAME = "RuleEngine_RulesCollection";
	private static final Logger _logger = LogMgr.getLogger(RuleEngine_RulesCollectionDB.class);

	/**
	 * Column names used both when building SQL and when reading result sets; the Deleted column is
	 * written as a literal instead.
	 */
	public class Columns {
		public static final String RULEID = "Rule_ID";
		public static final String COLLECTIONID = "COLLECTION_ID";
		public static final String RULEORDER = "Rule_Order";
		public static final String ENABLED = "Enabled";
	}

	/**
	 * Destroy method overridden
	 */
	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Insert records into Database
	 */
	@Override
	public void insert(AppContext ctx, String id, BaseObject base) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, id, base);
	}

	/**
	 * Update records into Database
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Changes only the order and enabled flag, on the row filtered by the given rule id and
	 * collection id; the id columns themselves are never rewritten here.
	 */
	public void updateByRuleAndCollectionId(AppContext ctx, String ruleId, String collectionId,
	        RuleEngine_RulesCollection rulecollection) throws SQLException {

		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		// Clearing first keeps fields or where clauses from an earlier statement built with this
		// formatter out of the new one.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIntField(Columns.RULEORDER, rulecollection.getOrder());
		formatter.addBooleanField(Columns.ENABLED, rulecollection.isEnabled());
		formatter.addStringWhereField(ruleId, Columns.RULEID);
		formatter.addStringWhereField(collectionId, Columns.COLLECTIONID);

		String statementString = formatter.getUpdateStatement();
		try (Statement statement = ctx.getConnection().createStatement();) {
			statement.executeUpdate(statementString);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: updateByRuleAndCollectionId", e);
			throw e;
		}

	}

	/**
	 * Load Rules Collection function
	 */
	public List<RuleEngine_RulesCollection> loadRulesCollection(AppContext ctx, String collectionId) throws SQLException {

		// Stays empty, never null, when no row matches the collection.
		List<RuleEngine_RulesCollection> ruleCollection = new ArrayList<>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addStringWhereField(collectionId, Columns.COLLECTIONID);
		// Leaves out rows flagged by deleteRulesByRuleAndCollectionId, so removed links do not
		// come back.
		formatter.addBooleanWhereField(false, "Deleted");
		// Sorting by Rule_Order returns the rules in their configured sequence.
		formatter.addOrderByField(Columns.RULEORDER);

		String statementString = formatter.getStatement();
		try (Statement statement = ctx.getConnection().createStatement();) {
			try (ResultSet resultSet = statement.executeQuery(statementString)) {
				while (resultSet.next()) {
					RuleEngine_RulesCollection rulesCollection = new RuleEngine_RulesCollection();
					// loadData fills the inherited fields first, then the rule id, collection id,
					// order and enabled flag.
					loadData(resultSet, rulesCollection);
					ruleCollection.add(rulesCollection);
				}
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: loadRulesCollection", e);
			throw e;
		}

		return ruleCollection;
	}

	/**
	 * Get Deleted Rules ByCollection ID
	 */
	public String[] getDeletedRulesByCollectionId(AppContext ctx, String collectionId) throws SQLException {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(true, "Deleted");
		formatter.addIdWhereField(collectionId, Columns.COLLECTIONID, (short) 1);

		String statementString = formatter.getStatement();

		try (Statement statement = ctx.getConnection().createStatement();) {
			try (ResultSet resultSet = statement.executeQuery(statementString)) {
				List<String> ids = new ArrayList<>();
				// Only Rule_ID is read; with no deleted rows the result is an empty array.
				while (resultSet.next()) { ids.add(JdbcUtility.getString(resultSet, Columns.RULEID)); }
				return ids.toArray(new String[0]);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: getDeletedRulesByCollectionId", e);
			throw e;
		}
	}

	/**
	 * Delete Rules ByRule And CollectionId
	 */
	public void deleteRulesByRuleAndCollectionId(AppContext ctx, String ruleID, String collectionID) throws SQLException {

		// Wraps the single id in an array so the set-based overload builds the one update.
		String[] ruleIds = { ruleID };
		deleteRulesByRuleAndCollectionId(ctx, ruleIds, collectionID);
	}

	/**
	 * Delete Rules ByRule And CollectionId
	 */
	public void deleteRulesByRuleAndCollectionId(AppContext ctx, String[] ruleIds, String collectionId) throws SQLException {

		// With an empty array no statement is built or run.
		if (ruleIds.length > 0) {

			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// Rows are kept and flagged as deleted rather than removed.
			formatter.addBooleanField("Deleted", true);
			formatter.addStringWhereField(collectionId, RuleEngine_RulesCollectionDB.Columns.COLLECTIONID);
			// Limits the update to the listed rules within the collection.
			formatter.addIdSetWhereField(Arrays.asList(ruleIds), Columns.RULEID);

			String statementString = formatter.getUpdateStatement();
			try (Statement statement = ctx.getConnection().createStatement();) {
				statement.executeUpdate(statementString);
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: deleteRulesByRuleAndCollectionId", e);
				throw e;
			}
		}
	}

	/**
	 * Reads the four columns only when the inherited load reports success. It casts to
	 * RuleEngine_RulesCollection, so a RuntimeException such as a failed cast is logged and
	 * rethrown like an SQLException.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject rule) throws SQLException {

		boolean retval = false;
		retval = super.loadData(rs, rule);

		if (retval) {

			try {
				((RuleEngine_RulesCollection) rule).setRuleId(JdbcUtility.getString(rs, Columns.RULEID));
				((RuleEngine_RulesCollection) rule).setCollectionId(JdbcUtility.getString(rs, Columns.COLLECTIONID));
				((RuleEngine_RulesCollection) rule).setOrder(JdbcUtility.getInt(rs, Columns.RULEORDER));
				((RuleEngine_RulesCollection) rule).setEnabled(JdbcUtility.getBoolean(rs, Columns.ENABLED));
				retval = true;
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: loadData", e);
				throw e;
			} catch (RuntimeException e) {
				_logger.log(Level.SEVERE, "RuleEngine_RulesCollectionDB: loadData", e);
				throw e;
			}
		}

		return retval;
	}

	/**
	 * No extra result fields are added to selects.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Maps the object's four fields for the inherited insert and update; the object must be a
	 * RuleEngine_RulesCollection.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

		RuleEngine_RulesCollection rule = (RuleEngine_RulesCollection) object;

		formatter.addStringField(Columns.RULEID, rule.getRuleId(), false);
		formatter.addStringField(Columns.COLLECTIONID, rule.getCollectionId(), false);
		formatter.addIntField(Columns.RULEORDER, rule.getOrder());
		formatter.addBooleanField(Columns.ENABLED, rule.isEnabled());
	}

	/**
	 * These rows have no child records to save.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
}
