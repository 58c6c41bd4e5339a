/*
 * Stores rules in RuleEngine_Rules and loads them for a rule collection. setupData and loadData
 * map a rule's name, description and JSON data bytes to and from a row. deleteRulesByRuleIds sets
 * the deleted flag and modification time on each row instead of removing it.
 * loadRulesWithCollectionID joins the collection table, so each loaded RuleWrapper also gets its
 * order and enabled flag there, then parses its data into triggers and actions. Only
 * RuleEngine_Rules is written here; collection entries are left as they are.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the rules of the rule engine (table RuleEngine_Rules). Deleting a rule flags
 * it deleted, as its collection entries are.
 */
public class RuleEngine_RuleDB extends BaseObjectDB<RuleEngine_Rule> implements IDestroy {

	private static final Logger _logger = LogMgr.getLogger(RuleEngine_RuleDB.class);

	public static final String TABLENAME = "RuleEngine_Rules";

	public static class Columns {
		public static final String NAME = "RuleName";
		public static final String DESCRIPTION = "RuleDescription";
		public static final String DATA = "RuleData";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected RuleEngine_Rule makeItem() {
		return new RuleEngine_Rule();
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		destroy(ctx, id, TABLENAME);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, RuleEngine_Rule rule) {
		formatter.addStringField(Columns.NAME, rule.getName(), false);
		formatter.addStringField(Columns.DESCRIPTION, rule.getDescription(), false);
		formatter.addPreparedByteArrayField(Columns.DATA, rule.getData());
	}

	@Override
	protected boolean loadData(ResultSet rs, RuleEngine_Rule rule) throws SQLException {
		// The base class reads the common columns first. The rule's own columns are read only when
		// it reports a loaded row, and its result is passed on unchanged.
		boolean loaded = super.loadData(rs, rule);
		if (loaded) {
			rule.setName(JdbcUtility.getString(rs, Columns.NAME));
			rule.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			// setData turns a null column into an empty array, so the JSON parsing below never
			// gets a null array.
			rule.setData(JdbcUtility.getBytes(rs, Columns.DATA));
			rule.successfulUpdate();
		}
		return loaded;
	}

	public void deleteRulesByRuleId(AppContext ctx, String ruleId) throws SQLException {
		deleteRulesByRuleIds(ctx, new String[] { ruleId });
	}

	/** Flags the rules deleted. */
	public void deleteRulesByRuleIds(AppContext ctx, String[] ruleIds) throws SQLException {
		String sql = "update " + TABLENAME + " set " + DELETED + " = 1, " + LAST_MODIFIED + " = ? where " + ID + " = ?";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			for (String ruleId : ruleIds) {
				// Each row gets its own current time, so rules deleted in one call can differ by a
				// few milliseconds. An empty array updates nothing.
				pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(2, ruleId);
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine_RuleDB: deleteRulesByRuleIds", e);
			throw e;
		}
	}

	/**
	 * The kept rules of the collection in their order, with their order, enabled flag and the
	 * triggers and actions of their data.
	 */
	public List<RuleWrapper> loadRulesWithCollectionID(AppContext ctx, String collectionId) throws SQLException {
		// The two collection columns are renamed C_Order and C_Enabled because both tables share
		// base columns such as the id and deleted flag. Selecting only these two from C keeps the
		// R.* names unambiguous for loadData. Rules deleted in either table are left out.
		String sql = "select R.*, C." + RuleEngine_RulesCollectionDB.Columns.RULEORDER + " as C_Order, C."
				+ RuleEngine_RulesCollectionDB.Columns.ENABLED + " as C_Enabled from " + TABLENAME + " R join "
				+ RuleEngine_RulesCollectionDB.TABLENAME + " C on C." + RuleEngine_RulesCollectionDB.Columns.RULEID
				+ " = R." + ID + " where R." + DELETED + " = 0 and C." + DELETED + " = 0 and C."
				+ RuleEngine_RulesCollectionDB.Columns.COLLECTIONID + " = ? order by C."
				+ RuleEngine_RulesCollectionDB.Columns.RULEORDER;
		List<RuleWrapper> rules = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, collectionId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					RuleWrapper rule = new RuleWrapper();
					if (loadData(rs, rule)) {
						rule.setCollectionID(collectionId);
						rule.setOrder(rs.getInt("C_Order"));
						rule.setEnabled(JdbcUtility.getBoolean(rs, "C_Enabled"));
						// Gson returns null for an empty text, which setRuleDetails turns into
						// empty RuleDetails. Malformed JSON throws a Gson exception, which the
						// SQLException handler below neither catches nor logs.
						rule.setRuleDetails(GSONProvider.gson.fromJson(new String(rule.getData(), StandardCharsets.UTF_8),
								RuleWrapper.RuleDetails.class));
						rule.successfulUpdate();
						rules.add(rule);
					}
				}
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "RuleEngine_RuleDB: loadRulesWithCollectionID", e);
			throw e;
		}
		return rules;
	}
}
