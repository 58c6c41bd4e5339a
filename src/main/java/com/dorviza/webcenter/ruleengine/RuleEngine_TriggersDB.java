/*
 * Stores rule-engine triggers in the RuleEngine_Triggers table, each row holding a project id, a
 * rule id and a timestamp. Insert, update, destroy and soft delete by id pass this table name on
 * to BaseObjectDB. loadData and setupData map the three columns to and from a RuleEngine_Trigger.
 * The query methods build a select on the context's formatter, run it on the context connection
 * and turn each row into a trigger through loadData. The delete-by-project methods only set the
 * Deleted flag and last_modified, so the rows stay in the table and later queries skip them.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleEngine_TriggersDB extends BaseObjectDB implements IDestroy {

	private static final Logger logger = LogMgr.getLogger(RuleEngine_TriggersDB.class);
    public final static String TABLENAME = "RuleEngine_Triggers";

    // columns for the rule engine trigger table
    public class Columns {
        public final static String PROJECTID = "Project_Id";
        public final static String RULEID = "Rule_Id";
        public final static String TIMESTAMP = "Timestamp";
    }

 	public RuleEngine_TriggersDB() {
  	}

	@Override
  	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
  	}

  	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
  		super.insert(ctx, TABLENAME, Id, base);
  	}
	
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
  	}
	
  	protected void setupResultFields(SqlSelectFormatter select) {
	}

  	@Override
  	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException {
  		boolean retval = false;
  		// The base class fills the common fields first. The trigger columns are read only when
  		// that succeeds, so a false result leaves them unset and is passed back unchanged.
  		retval = super.loadData(rs, base);
        if (retval) {
            try {
            	((RuleEngine_Trigger)base).setProjectId(JdbcUtility.getString(rs, Columns.PROJECTID));
                ((RuleEngine_Trigger)base).setRuleId(JdbcUtility.getString(rs, Columns.RULEID));
                ((RuleEngine_Trigger)base).setTimestamp(rs.getTimestamp(Columns.TIMESTAMP));
                retval = true;
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "SQLException when loading data", e);
                // The exception is logged and then rethrown, so the caller still sees the failed
                // load.
                throw e;
            }
        }
        return (retval);
    }

  	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception {
    }

	protected void setupData(SqlUpdateFormatter updt, BaseObject base) {
        // A base that is not a RuleEngine_Trigger makes this cast throw ClassCastException before
        // any field is added.
        RuleEngine_Trigger select = (RuleEngine_Trigger) base;

        updt.addStringField(Columns.PROJECTID, select.getProjectId(), false);
        updt.addStringField(Columns.RULEID, select.getRuleId(), false);
        updt.addTimestampField(Columns.TIMESTAMP, select.getTimestamp());
    }
   
    public RuleEngine_Trigger loadTriggerByID(AppContext ctx, String Id) throws SQLException {
        SqlSelectFormatter select = ctx.getSqlSelectFormatter();
        // The formatter comes from the context, so clearing it drops any view, conditions or
        // ordering left from an earlier query before this one is built.
        select.clear();
        select.setView(TABLENAME);
        select.addIdWhereField(Id, "ID", (short) 1);
        select.addBooleanWhereField(false, "Deleted");

        String statementStr = select.getStatement();

        try (Statement statement = ctx.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(statementStr)) {
            RuleEngine_Trigger result = null;
            // Only the first row is read. The result is null when no undeleted trigger has this
            // ID.
            if (rs.next()) {
                result = new RuleEngine_Trigger();
                loadData(rs, result);
            }
            return result;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while loading trigger with ID " + Id, e);
            throw e;
        }
    }

    public List<RuleEngine_Trigger> loadTriggersBefore(AppContext ctx, Timestamp time) throws SQLException {
        SqlSelectFormatter select = ctx.getSqlSelectFormatter();
        select.clear();
        select.setView(TABLENAME);
        select.addTimestampWhereField(time, RuleEngine_TriggersDB.Columns.TIMESTAMP, (short) 2);
        select.addBooleanWhereField(false, "Deleted");
        // Rows come back ordered by the trigger timestamp, and the list is empty when nothing
        // matches.
        select.addOrderByField(RuleEngine_TriggersDB.Columns.TIMESTAMP);

        String statementStr = select.getStatement();

        try (Statement statement = ctx.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(statementStr)) {
            List<RuleEngine_Trigger> result = new ArrayList<>();
            while (rs.next()) {
                RuleEngine_Trigger trigger = new RuleEngine_Trigger();
                loadData(rs, trigger);
                result.add(trigger);
            }
            return result;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while loading triggers with Time less than " + time, e);
            throw e;
        }
    }

    /**
     * @param maxItems Limit on the records read; reading stops once more than this many have been loaded.
     */
    public List<RuleEngine_Trigger> loadTriggersByProjectAndRule(AppContext ctx, String projectId, String ruleId, int maxItems) throws SQLException {
        SqlSelectFormatter select = ctx.getSqlSelectFormatter();
        select.clear();
        select.setView(TABLENAME);
        
        // if values are valid ID, load append the condition to select.
        if(IdGenerator.isIDFormat(projectId))
        	select.addIdWhereField(projectId, RuleEngine_TriggersDB.Columns.PROJECTID, (short) 1);

        if(IdGenerator.isIDFormat(ruleId))
        	select.addIdWhereField(ruleId, RuleEngine_TriggersDB.Columns.RULEID, (short) 1);

        select.addBooleanWhereField(false, "Deleted");
        select.addOrderByField(RuleEngine_TriggersDB.Columns.TIMESTAMP);

        String statementStr = select.getStatement();

        try (Statement statement = ctx.getConnection().createStatement();
                ResultSet rs = statement.executeQuery(statementStr)) {
            List<RuleEngine_Trigger> result = new ArrayList<>();
            while (rs.next()) {
                RuleEngine_Trigger trigger = new RuleEngine_Trigger();
                loadData(rs, trigger);
                result.add(trigger);
                // The size is checked after each add, so the list can hold one more than maxItems.
                // For example, maxItems 10 returns up to 11 triggers, and maxItems 0 or any
                // negative value still returns one trigger when a row exists.
                if(result.size() > maxItems)
                	break;
            }
            return result;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while loading triggers with projectId " + projectId + " and ruleId " + ruleId, e);
            throw e;
        }
    }

	/**
	 * Soft-deletes every trigger matching both ids by setting Deleted and stamping last_modified.
	 * Unlike the load method, the ids go straight into the where clause without the format check.
	 */
	public void deleteTriggersByProjectAndRule(AppContext ctx, String projectId, String ruleId) throws SQLException{
        SqlUpdateFormatter update = ctx.getSqlUpdateFormatter();
        update.clear();
        update.setView(TABLENAME);
        update.addBooleanField("Deleted", true);
        update.addTimestampField("last_modified");
        update.addIdWhereField(projectId, RuleEngine_TriggersDB.Columns.PROJECTID, (short) 1);
        update.addIdWhereField(ruleId, RuleEngine_TriggersDB.Columns.RULEID, (short) 1);

        String statementStr = update.getUpdateStatement();

        // An update needs no result set, and the number of affected rows is not checked, so
        // matching zero rows passes silently.
        try (Statement statement = ctx.getConnection().createStatement()) {
            statement.executeUpdate(statementStr);
		} catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while deleting triggers for projectId " + projectId + " and ruleId " + ruleId, e);
            throw e;
		}
    }
    
    /**
     * Soft-deletes every trigger of the project, whatever its rule, the same way as the
     * project-and-rule variant.
     */
    public void deleteTriggersByProject(AppContext ctx, String projectId) throws SQLException{
        SqlUpdateFormatter update = ctx.getSqlUpdateFormatter();
        update.clear();
        update.setView(TABLENAME);
        update.addBooleanField("Deleted", true);
        update.addTimestampField("last_modified");
        update.addIdWhereField(projectId, RuleEngine_TriggersDB.Columns.PROJECTID, (short) 1);

        String statementStr = update.getUpdateStatement();

        try (Statement statement = ctx.getConnection().createStatement()) {
            statement.executeUpdate(statementStr);
		} catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while deleting triggers for projectId " + projectId, e);
            throw e;
		}
    }	

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
		super.markAsDeleted(ctx, Id, TABLENAME, null, false);
    }



  }
