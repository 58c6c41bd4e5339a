/*
 * Runs the database reads and deletes used to inspect and tidy the workflow-engine tables. It
 * counts workflow instances, tokens, triggers, wait triggers and extended token data, in total and
 * per workflow. It lists rows whose workflow instance is gone and triggers that look missed or due
 * to be reconsidered, and deletes instances and their extended token data in batches. Each method
 * gets a formatter from the AppContext, clears it and adds a view, result fields, joins and where
 * fields, then renders the SQL text and runs it on a Statement from the context's connection. Rows
 * are mapped into ids, Pair, Triplet or Tuple5. Column names come by index from the arrays on
 * WM_TDBProvider, and failures are logged at SEVERE with the SQL text and rethrown.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.OracleFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SimpleField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.wfe.plugins.WFEngineCheckAndRegister;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state of its own. Everything a method needs, including the connection and the
 * formatter it clears and refills, comes through the AppContext argument, so methods can be called
 * in any order.
 */
public class WFEngineMgrDB
   extends BaseMgr
{
   /**
    * Every catch block logs through this logger with the rendered SQL as the message, so the
    * failing statement text appears next to the stack trace.
    */
   private static final Logger log = LogMgr.getLogger(WFEngineMgrDB.class);

   /**
    * Reads one integer from wf_wfinstances, built from the first instance column with result mode
    * 9, and returns it as the count.
    */
   public int getTotalNumberOfWorkflows(AppContext ctx)
         throws SQLException
   {
      // Stays 0 when the query yields no row, so callers cannot tell an empty result from a zero
      // count.
      int count = 0;
      // Declared outside the try so the catch blocks can log it. If the failure happens before the
      // SQL is rendered, the log message carries the value it was initialised with instead of a
      // statement.
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         // The formatter comes from the context and may carry fields from an earlier use; clearing
         // it first means the statement holds only the fields added below.
         formatter.clear();
         formatter.setView("wf_wfinstances");
         // Only one result field is added, and the row handling reads column 1 as an int, so
         // whatever the formatter renders for mode 9 must come back as a single integer column.
         formatter.addResultField(WM_TDBProvider.sWFCols[0], (short) 9);
         statementString = formatter.getStatement();
         // A new Statement per call; the connection itself is not closed here, only the statement
         // and result set in the finally block.
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         // Uses if rather than while, so only the first row is read even if the rendered query
         // returned more.
         if(rs.next())
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch(SQLException ex)
      {
         // SQL and runtime failures are logged with the statement text and rethrown unchanged, so
         // callers still receive the original exception type.
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         // Each close has its own try so a failure closing the result set still lets the statement
         // close. Close errors are dropped so they cannot replace an exception already in flight
         // or the count being returned.
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return count;
   }

   /**
    * Same shape as getTotalNumberOfWorkflows, but over wf_wftokens with the first token column.
    */
   public int getTotalNumberOfTokens(AppContext ctx)
         throws SQLException
   {
      int count = 0;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftokens");
         // sTkCols[0] is the token key that the trigger queries below match their sTrCols[1]
         // against, and sTkCols[1] is the workflow id grouped on in getNumberOfTokensPerWorkflow.
         formatter.addResultField(WM_TDBProvider.sTkCols[0], (short) 9);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         if(rs.next())
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfTokens", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfTokens", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return count;
   }

   /**
    * Same shape as the other totals, over wf_wftriggers.
    */
   public int getTotalNumberOfTriggers(AppContext ctx)
         throws SQLException
   {
      int count = 0;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         // Passes '*' rather than a column name with mode 9; getNumberOfTriggersPerWorkflow does
         // the same, so a change to how the formatter renders '*' affects both.
         formatter.addResultField("*", (short) 9);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         if(rs.next())
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return count;
   }

   /**
    * Same shape as the other totals, over wf_waittriggers.
    */
   public int getTotalNumberOfWaitTriggers(AppContext ctx)
         throws SQLException
   {
      int count = 0;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_waittriggers");
         // The wait-trigger table has no column array on WM_TDBProvider in this code; ID and
         // Workflow_ID are written as literals in every wait-trigger method, so renaming a column
         // means editing each literal.
         formatter.addResultField("ID", (short) 9);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         if(rs.next())
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfWaitTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfWaitTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return count;
   }

   /**
    * Same shape as the other totals, over wf_wfexttokendata with its first column.
    */
   public int getTotalNumberOfExtTokenData(AppContext ctx)
         throws SQLException
   {
      int count = 0;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wfexttokendata");
         // sETDCols[0] is read back as the first id and sETDCols[1] as the workflow id in
         // getExtTokenDataWithDeletedWorkflows; the deletes by workflow id use index 1.
         formatter.addResultField(WM_TDBProvider.sETDCols[0], (short) 9);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         if(rs.next())
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfExtTokenData", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTotalNumberOfExtTokenData", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return count;
   }

   /**
    * Builds a map from the token workflow column sTkCols[1] to the integer returned for that
    * group.
    */
   public Map<String, Integer> getNumberOfTokensPerWorkflow(AppContext ctx)
         throws SQLException
   {
      // A workflow with no token rows gets no entry at all rather than a 0, so callers must treat
      // a missing key as zero.
      Map<String, Integer> result = new HashMap<String, Integer>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftokens");
         // Field order matters: the workflow id is read back by name but the number by position 2,
         // so inserting a result field before the second one would shift the number to another
         // column.
         formatter.addResultField(WM_TDBProvider.sTkCols[1]);
         formatter.addResultField(WM_TDBProvider.sTkCols[0], (short) 9);
         // Grouping on the same column that is selected gives one row per distinct workflow id, so
         // each key is put into the map once.
         formatter.addGroupByField(WM_TDBProvider.sTkCols[1]);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String wfid = JdbcUtility.getString(rs, WM_TDBProvider.sTkCols[1]);
            int number = JdbcUtility.getInt(rs, 2);
            // A duplicate key would silently overwrite the earlier value; the grouping above is
            // what prevents that.
            result.put(wfid, number);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfTokensPerWorkflow", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfTokensPerWorkflow", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Per-workflow variant of getTotalNumberOfTriggers, keyed by the trigger workflow column.
    */
   public Map<String, Integer> getNumberOfTriggersPerWorkflow(AppContext ctx)
         throws SQLException
   {
      Map<String, Integer> result = new HashMap<String, Integer>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         // sTrCols[2] is the trigger's workflow id, the same column joined to the instance id in
         // getTriggersWithDeletedWorkflows; the '*' field again carries mode 9.
         formatter.addResultField(WM_TDBProvider.sTrCols[2]);
         formatter.addResultField("*", (short) 9);
         formatter.addGroupByField(WM_TDBProvider.sTrCols[2]);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String wfid = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            int number = JdbcUtility.getInt(rs, 2);
            result.put(wfid, number);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfTriggersPerWorkflow", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfTriggersPerWorkflow", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Per-workflow variant of getTotalNumberOfWaitTriggers, keyed by the literal Workflow_ID
    * column.
    */
   public Map<String, Integer> getNumberOfWaitTriggersPerWorkflow(AppContext ctx)
         throws SQLException
   {
      Map<String, Integer> result = new HashMap<String, Integer>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_waittriggers");
         formatter.addResultField("Workflow_ID");
         formatter.addResultField("ID", (short) 9);
         formatter.addGroupByField("Workflow_ID");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Read by name, while the number is read by position 2, following the same field order
            // as the token and trigger versions.
            String wfid = JdbcUtility.getString(rs, "Workflow_ID");
            int number = JdbcUtility.getInt(rs, 2);
            result.put(wfid, number);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfWaitTriggersPerWorkflow", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getNumberOfWaitTriggersPerWorkflow", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Lists triggers whose workflow id finds no usable match in wf_wfinstances, as (trigger id,
    * token id, workflow id).
    */
   public List<Triplet<String, String, String>> getTriggersWithDeletedWorkflows(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField(WM_TDBProvider.sTrCols[0]);
         formatter.addResultField(WM_TDBProvider.sTrCols[1]);
         formatter.addResultField(WM_TDBProvider.sTrCols[2]);
         // The alias is the table name itself, which lets the where field below qualify the
         // instance column as wf_wfinstances.<column>.
         String wfAs = "wf_wfinstances";
         // Joins the trigger workflow id to the instance id with join mode 1. The following id
         // condition with a null value on the joined instance key forms a join-then-null-test
         // pattern that recurs in every *WithDeletedWorkflows method, so keep the join mode and
         // the condition together when editing.
         formatter.addJoin(
               "wf_wfinstances",
               wfAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[2],
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         formatter.addIdWhereField(null,
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Columns are read by bare name; this works because only the three qualified trigger
            // columns are in the select list.
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            // The order trigger id, token id, workflow id is shared by the reconsider methods, so
            // callers can handle those lists alike.
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTriggersWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTriggersWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Lists tokens whose workflow id has no usable instance match, as (token id, workflow id).
    */
   public List<Pair<String, String>> getTokensWithDeletedWorkflows(AppContext ctx)
         throws SQLException
   {
      List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftokens");
         // Result fields are qualified with the table name because wf_wfinstances is joined in and
         // may hold columns with the same names.
         formatter.addResultField("wf_wftokens." + WM_TDBProvider.sTkCols[0]);
         formatter.addResultField("wf_wftokens." + WM_TDBProvider.sTkCols[1]);
         String wfAs = "wf_wfinstances";
         formatter.addJoin(
               "wf_wfinstances",
               wfAs,
               "wf_wftokens." + WM_TDBProvider.sTkCols[1],
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         formatter.addIdWhereField(null,
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Reading back by bare name relies on the select list holding just these two qualified
            // fields.
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTkCols[0]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTkCols[1]);
            result.add(new Pair<String, String>(tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTokensWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTokensWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Lists wait triggers whose workflow id has no usable instance match, as (wait trigger id,
    * workflow id).
    */
   public List<Pair<String, String>> getWaitTriggersWithDeletedWorkflows(AppContext ctx)
         throws SQLException
   {
      List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_waittriggers");
         formatter.addResultField("wf_waittriggers.ID");
         formatter.addResultField("wf_waittriggers.Workflow_ID");
         String wfAs = "wf_wfinstances";
         formatter.addJoin(
               "wf_wfinstances",
               wfAs,
               "wf_waittriggers.Workflow_ID",
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         formatter.addIdWhereField(null,
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         // Unlike the token, trigger and extended token data versions, this one also requires
         // Deleted to be false. The name is unqualified, so it must resolve to a single column
         // across wf_waittriggers and the joined wf_wfinstances.
         formatter.addBooleanWhereField(false, "Deleted");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String waitTriggerID = JdbcUtility.getString(rs, "ID");
            String wfID = JdbcUtility.getString(rs, "Workflow_ID");
            result.add(new Pair<String, String>(waitTriggerID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getWaitTriggersWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getWaitTriggersWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Lists extended token data rows whose workflow id sETDCols[1] has no usable instance match.
    */
   public List<Pair<String, String>> getExtTokenDataWithDeletedWorkflows(AppContext ctx)
         throws SQLException
   {
      List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wfexttokendata");
         formatter.addResultField("wf_wfexttokendata." + WM_TDBProvider.sETDCols[0]);
         formatter.addResultField("wf_wfexttokendata." + WM_TDBProvider.sETDCols[1]);
         String wfAs = "wf_wfinstances";
         formatter.addJoin(
               "wf_wfinstances",
               wfAs,
               "wf_wfexttokendata." + WM_TDBProvider.sETDCols[1],
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         formatter.addIdWhereField(null,
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // The pair holds the values of sETDCols[0] and sETDCols[1] in that order.
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sETDCols[0]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sETDCols[1]);
            result.add(new Pair<String, String>(tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getExtTokenDataWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getExtTokenDataWithDeletedWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns instance ids whose matching PROJECT_WCTASKS row meets the Deleted and null-id tests
    * below.
    */
   public List<String> getRunningWorkflowsThatAreDeleted(AppContext ctx)
         throws SQLException
   {
      List<String> result = new ArrayList<String>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wfinstances");
         formatter.addResultField("wf_wfinstances." + WM_TDBProvider.sWFCols[0]);
         String tasksAs = "project_wctasks";
         // The join equates the instance id with the task ID, so an instance is tied to the task
         // row that carries the same id.
         formatter.addJoin(
               "PROJECT_WCTASKS",
               tasksAs,
               "wf_wfinstances." + WM_TDBProvider.sWFCols[0],
               tasksAs + "." + "ID",
               (short) 1);
         // The Deleted test carries the extra arguments 2 and 0, which the plain boolean fields
         // elsewhere omit. How the formatter combines it with the null-id test that follows
         // decides which instances come back, so change the two together.
         formatter.addBooleanWhereField(true, tasksAs + "." + "Deleted", 2, (short) 0);
         formatter.addIdWhereField(null, tasksAs + "." + "ID", (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Read by bare name; only the one qualified instance column is selected.
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sWFCols[0]);
            result.add(wfID);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getRunningWorkflowsThatAreDeleted", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getRunningWorkflowsThatAreDeleted", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Starts from tasks rather than instances and returns task IDs.
    */
   public List<String> getFailedToCompleteWorkflows(AppContext ctx)
         throws SQLException
   {
      List<String> result = new ArrayList<String>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("PROJECT_WCTASKS");
         formatter.addResultField("PROJECT_WCTASKS.ID");
         String wfAs = "wf_wfinstances";
         // Joins task ID to instance id, so the IDs returned are also the ids used for workflow
         // instances. That is why the loop stores them as wfID.
         formatter.addJoin(
               "wf_wfinstances",
               wfAs,
               "PROJECT_WCTASKS.ID",
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         // Adds a null value with mode 11 on Workflow_XML, the same mode used for the null
         // Master_ID test in getMissedTaskCompleteTriggers.
         formatter.addStringWhereField(null,
               "PROJECT_WCTASKS.Workflow_XML",
               (short) 11,
               (short) -1);
         formatter.addBooleanWhereField(false, "PROJECT_WCTASKS.Deleted");
         // The status id is a fixed literal shared with getTasksWithoutExpectedTrigger, so
         // changing it here alone would make the two checks pick different tasks.
         formatter.addIdWhereField("00001_0000000002",
               "PROJECT_WCTASKS.Task_Status_ID",
               (short) 1);
         // The null-id test on the joined instance key, as in the *WithDeletedWorkflows methods.
         formatter.addIdWhereField(null,
               wfAs + "." + WM_TDBProvider.sWFCols[0],
               (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String wfID = JdbcUtility.getString(rs, "ID");
            result.add(wfID);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getFailedToCompleteWorkflows", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getFailedToCompleteWorkflows", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Builds three nested queries with one formatter, reusing it level by level, and returns
    * (trigger id, token id, workflow id) for triggers tied to tasks through the trigger id.
    */
   public List<Triplet<String, String, String>> getTaskReconsiderTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         // Declared before any formatter because the middle query refers to the outer task alias
         // by name; it must equal the alias given to the PROJECT_WCTASKS join further down.
         String tasksAs = "project_wctasks";
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         // Innermost query: the Display_Order of the WC_Statuses row whose ID is the fixed
         // literal.
         formatter.addResultField("Display_Order");
         formatter.setView("WC_Statuses");
         formatter.addStringWhereField(
               "00001_0000000003",
               "ID");
         // Rendered to a string now because the formatter is cleared for the next level; without
         // capturing it here those fields would be erased.
         String subSubStatementString = formatter.getStatement();

         // Fetches and clears a formatter again; the inner query survives only as text.
         formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.addResultField("WCS_ID");
         formatter.setView("WCtask_type_statusQ");
         // Statement fields are inserted as written. The first correlates WCTT_Id with the outer
         // task's Task_type_ID, and the second compares WCS_Display_Order with the inner query in
         // parentheses. The text must therefore be valid for the database in use.
         formatter.addStatementWhereField(
               "WCTT_Id = " + tasksAs + "."
                     + "Task_type_ID");
         formatter.addStatementWhereField(
               "WCS_Display_Order"
                     + " > (" + subSubStatementString + ")");
         // Middle query: the WCS_ID values for the outer task's type with a display order above
         // that of the fixed status. It cannot run alone, since it names the outer alias.
         String subStatementString = formatter.getStatement();

         formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         String tokensAs = "tokens";
         // The token join links each trigger's token id to the token key. The task join that
         // follows uses the trigger id itself, so only triggers whose id equals a task ID can meet
         // the task side.
         formatter.addJoin(
               "wf_wftokens",
               tokensAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[1],
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1);
         formatter.addJoin(
               "PROJECT_WCTASKS",
               tasksAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
               tasksAs + "." + "ID",
               (short) 1);
         // The value is 16, the character count of the literal, used only for its length together
         // with the trigger id column and modes 1 and 2.
         formatter.addIntWhereField(
               "00001_0000000001".length(),
               "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
               (short) 1,
               (short) 2);
         // A condition of '1' on sTrCols[3] appears in every reconsider and missed-trigger query
         // in this class; keep the value in step across them.
         formatter.addStringWhereField("1", "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // The token-state test with 'C' and mode 11, the null token-key test and the null task-ID
         // test carry the argument pairs (2,1), (1,2) and (2,1). The same token pair layout
         // appears in getAsyncOperationToReconsider, the approval reconsider methods and
         // getViewFilesReconsiderTriggers, so edit them alongside these.
         formatter.addStringWhereField(
               "C",
               tokensAs + "." + WM_TDBProvider.sTkCols[3],
               (short) 11,
               (short) -1,
               2,
               (short) 1);
         formatter.addStringWhereField(
               null,
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1,
               (short) -1,
               1,
               (short) 2);
         formatter.addStringWhereField(
               null,
               tasksAs + "." + "ID",
               (short) 1,
               (short) -1,
               2,
               (short) 1);
         // Deleted true and the two fixed status literals each carry (2,0), matching the Deleted
         // test in getRunningWorkflowsThatAreDeleted.
         formatter.addBooleanWhereField(true, tasksAs + "." + "Deleted", 2, (short) 0);
         formatter.addStringWhereField(
               "00001_0000000003",
               tasksAs + "." + "Task_Status_ID",
               (short) 1,
               (short) -1,
               2,
               (short) 0);
         formatter.addStringWhereField(
               "00001_0000000005",
               tasksAs + "." + "Task_Status_ID",
               (short) 1,
               (short) -1,
               2,
               (short) 0);
         // The middle query text is passed as the value with mode 9 and the pair (1,2), so it
         // reaches the SQL through the formatter's rendering of that mode rather than as a quoted
         // string.
         formatter.addStringWhereField(
               subStatementString,
               tasksAs + "." + "Task_Status_ID",
               (short) 9,
               (short) -1,
               1,
               (short) 2);
         // Only this outer statement is executed; the two inner ones exist solely inside its text.
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTaskReconsiderTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTaskReconsiderTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns (trigger id, token id, workflow id, task ID, task name) for triggers joined to tasks
    * with join mode 0.
    */
   public List<Tuple5<String, String, String, String, String>> getMissedTaskCompleteTriggers(AppContext ctx)
         throws SQLException
   {
      List<Tuple5<String, String, String, String, String>> result = new ArrayList<Tuple5<String, String, String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         String tasksAs = "project_wctasks";
         // The task ID is selected alongside the trigger id even though the join equates them, so
         // callers get it as a separate element of the tuple.
         formatter.addResultField(tasksAs + "." + "ID");
         formatter.addResultField(tasksAs + "." + "Task_Name");
         // Join mode 0 here, where the reconsider and running-deleted queries use 1 for
         // PROJECT_WCTASKS.
         formatter.addJoin(
               "PROJECT_WCTASKS",
               tasksAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
               tasksAs + "." + "ID",
               (short) 0);
         // Null value with mode 11 on Master_ID.
         formatter.addStringWhereField(null,
               tasksAs + "." + "Master_ID",
               (short) 11,
               (short) -1);
         // Qualified by the table name rather than tasksAs, unlike the other task conditions in
         // this method.
         formatter.addIdWhereField("00001_0000000003",
               "PROJECT_WCTASKS.Task_Status_ID",
               (short) 1);
         formatter.addStringWhereField(
               "1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // Deleted false applies to the joined task, not to the trigger.
         formatter.addBooleanWhereField(false, tasksAs + "." + "Deleted");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            // Reading 'ID' by bare name works only while sTrCols[0] is not itself labelled ID;
            // otherwise two selected columns would share that label.
            String taskID = JdbcUtility.getString(rs, "ID");
            String taskName = JdbcUtility.getString(rs, "Task_Name");
            result.add(new Tuple5<String, String, String, String, String>(triggerID,
                  tokenID,
                  wfID,
                  taskID,
                  taskName));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "geMissedTaskCompleteTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "geMissedTaskCompleteTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns (trigger id, token id, workflow id) for triggers whose id, cut by a dialect function,
    * matches a Doc_Version row meeting the App_Cycle and Deleted tests.
    */
   public List<Triplet<String, String, String>> getMissedApprovalCycleFinishedTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         String docVersionAs = "doc_version";
         SimpleField extName = null;
         // The function name differs by database. dbType 0 builds the SQL Server field and 1 the
         // Oracle field.
         short dbType = formatter.getDBType();
         if (dbType == 0)
         {
            extName = new SqlServerFormatterWhereField(
                  formatter.getDBCharset());
         }
         else if (dbType == 1)
         {
            extName = new OracleFormatterWhereField(formatter.getDBCharset());
         }
         else
         {
            // Any other type aborts before a statement is rendered. The catch block below then
            // logs this exception with the statement string still unset.
            throw new SQLException("Only SQLSERVER or ORACLE supported");
         }
         // Only the function's name is taken from the field object; the call text is built by hand
         // below.
         String functionName = extName
               .getFuncIdentifierName((short) 3);
         // The call receives the trigger id with 10 and 16. 'approval.', the prefix matched in
         // getApprovalCycleReconsiderTriggers, has nine characters, so counting from 1, position
         // 10 is the first character after it. 16 is the length of the id literals used in this
         // class.
         String substrTrigger = functionName + "(" + "wf_wftriggers" + "."
               + WM_TDBProvider.sTrCols[0] + ",10,16)";
         // Joins on the computed expression with mode 0, so each trigger is matched to the
         // Doc_Version row whose ID equals that part of the trigger id.
         formatter.addJoin(
               "Doc_Version",
               docVersionAs,
               substrTrigger,
               docVersionAs + "." + "ID",
               (short) 0);
         // App_Cycle is compared with 2 under mode 1; the same value and column reappear with
         // grouping arguments in getApprovalCycleReconsiderTriggers.
         formatter.addIntWhereField(
               2,
               docVersionAs + "." + "App_Cycle",
               (short) 1,
               (short) -1);
         formatter.addStringWhereField("1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // Deleted false refers to the doc version row, not the trigger.
         formatter.addBooleanWhereField(
               false,
               docVersionAs + "." + "Deleted");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "geMissedApprovalCycleFinishedTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "geMissedApprovalCycleFinishedTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Same structure as getMissedApprovalCycleFinishedTriggers, but against
    * docVersion_approval_info.
    */
   public List<Triplet<String, String, String>> getMissedApprovalStageFinishedTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         String dvaiAs = "dvai";
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         // The second column is DocVer_ID from the joined table, not the token id, so the Triplet
         // here is (trigger id, DocVer_ID, workflow id), unlike the other trigger lists.
         formatter.addResultField(dvaiAs + "." + "DocVer_ID");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         SimpleField extName = null;
         short dbType = formatter.getDBType();
         if (dbType == 0)
         {
            extName = new SqlServerFormatterWhereField(
                  formatter.getDBCharset());
         }
         else if (dbType == 1)
         {
            extName = new OracleFormatterWhereField(formatter.getDBCharset());
         }
         else
         {
            throw new SQLException("Only SQLSERVER or ORACLE supported");
         }
         String functionName = extName
               .getFuncIdentifierName((short) 3);
         // Start 7 instead of 10: 'stage.' has six characters, so counting from 1, position 7 is
         // where the part after it begins.
         String substrTrigger = functionName + "(" + "wf_wftriggers" + "."
               + WM_TDBProvider.sTrCols[0] + ",7,16)";
         formatter.addJoin(
               "docVersion_approval_info",
               dvaiAs,
               substrTrigger,
               dvaiAs + "." + "ID",
               (short) 0);
         // ApprovalCycleState plays the role App_Cycle plays in the cycle version, compared with 2
         // under mode 1.
         formatter.addIntWhereField(
               2,
               dvaiAs + "." + "ApprovalCycleState",
               (short) 1,
               (short) -1);
         formatter.addStringWhereField("1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         formatter.addBooleanWhereField(
               false,
               dvaiAs + "." + "Deleted");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String docVersionID = JdbcUtility.getString(rs, "DocVer_ID");
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            // Callers must read the middle element as a doc version id here.
            result.add(new Triplet<String, String, String>(triggerID, docVersionID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getMissedApprovalStageFinishedTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getMissedApprovalStageFinishedTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns (trigger id, token id, workflow id) for triggers whose ids are tested with
    * 'approval.', combining token state tests with doc version tests.
    */
   public List<Triplet<String, String, String>> getApprovalCycleReconsiderTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         // The second fetch replaces the first formatter; clear() follows, so the statement starts
         // empty either way.
         formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         // Same token join as getTaskReconsiderTriggers, on the trigger's token id.
         String tokensAs = "tokens";
         formatter.addJoin(
               "wf_wftokens",
               tokensAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[1],
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1);
         String docVersionAs = "doc_version";
         SimpleField extName = null;
         short dbType = formatter.getDBType();
         if (dbType == 0)
         {
            extName = new SqlServerFormatterWhereField(
                  formatter.getDBCharset());
         }
         else if (dbType == 1)
         {
            extName = new OracleFormatterWhereField(formatter.getDBCharset());
         }
         else
         {
            throw new SQLException("Only SQLSERVER or ORACLE supported");
         }
         // Turns the literal's length into the text '16' for the call, giving start 10 and length
         // 16 as in getMissedApprovalCycleFinishedTriggers.
         String idLength = "" + "00001_0000000001".length();
         String functionName = extName
               .getFuncIdentifierName((short) 3);
         String substrTrigger = functionName + "(" + "wf_wftriggers" + "."
               + WM_TDBProvider.sTrCols[0] + ",10,"
               + idLength + ")";
         // Join mode 1 here, where the missed-cycle query uses 0; it goes with the null test on
         // docVersionAs.ID below, so keep the two together.
         formatter.addJoin(
               "Doc_Version",
               docVersionAs,
               substrTrigger,
               docVersionAs + "." + "ID",
               (short) 1);
         // The same two token conditions, with the same argument pairs, as in
         // getTaskReconsiderTriggers.
         formatter.addStringWhereField(
               "C",
               tokensAs + "." + WM_TDBProvider.sTkCols[3],
               (short) 11,
               (short) -1,
               2,
               (short) 1);
         formatter.addStringWhereField(
               null,
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1,
               (short) -1,
               1,
               (short) 2);

         formatter.addStringWhereField(
               "1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // Mode 2 is the mode getViewFilesReconsiderTriggers uses with its trigger prefix; here it
         // pairs 'approval.' with the trigger id, the nine characters that start position 10 steps
         // over.
         formatter.addStringWhereField(
               "approval.",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
               (short) 2,
               (short) -1);
         // Four doc version conditions follow with the pairs (2,1), (1,1), (2,2) and (2,2): a null
         // ID, Deleted false, App_Cycle 2 and Deleted true. The formatter's grouping of these
         // decides the result, so edit them as one block.
         formatter.addStringWhereField(
               null,
               docVersionAs + "." + "ID",
               (short) 1,
               (short) -1,
               2,
               (short) 1);
         formatter.addBooleanWhereField(
               false,
               docVersionAs + "." + "Deleted",
               1,
               (short) 1);
         formatter.addIntWhereField(
               2,
               docVersionAs + "." + "App_Cycle",
               (short) 1,
               (short) -1,
               2,
               (short) 2);
         // Deleted appears twice, once false and once true, each with its own grouping pair;
         // removing either changes which doc version rows qualify.
         formatter.addBooleanWhereField(
               true,
               docVersionAs + "." + "Deleted",
               2,
               (short) 2);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getApprovalCycleReconsiderTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getApprovalCycleReconsiderTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Stage counterpart of getApprovalCycleReconsiderTriggers, using docVersion_approval_info and
    * the 'stage.' test.
    */
   public List<Triplet<String, String, String>> getApprovalStageReconsiderTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         String tokensAs = "tokens";
         formatter.addJoin(
               "wf_wftokens",
               tokensAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[1],
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1);
         // Alias shared with getMissedApprovalStageFinishedTriggers; the where fields below refer
         // to it by this name.
         String dvaiAs = "dvai";
         SimpleField extName = null;
         short dbType = formatter.getDBType();
         if (dbType == 0)
         {
            extName = new SqlServerFormatterWhereField(
                  formatter.getDBCharset());
         }
         else if (dbType == 1)
         {
            extName = new OracleFormatterWhereField(formatter.getDBCharset());
         }
         else
         {
            throw new SQLException("Only SQLSERVER or ORACLE supported");
         }
         String idLength = "" + "00001_0000000001".length();
         String functionName = extName
               .getFuncIdentifierName((short) 3);
         // Start 7 and length 16, as in getMissedApprovalStageFinishedTriggers.
         String substrTrigger = functionName + "(" + "wf_wftriggers" + "."
               + WM_TDBProvider.sTrCols[0] + ",7,"
               + idLength + ")";
         // Join mode 1, paired with the null test on dvaiAs.ID below.
         formatter.addJoin(
               "docVersion_approval_info",
               dvaiAs,
               substrTrigger,
               dvaiAs + "." + "ID",
               (short) 1);
         formatter.addStringWhereField(
               "C",
               tokensAs + "." + WM_TDBProvider.sTkCols[3],
               (short) 11,
               (short) -1,
               2,
               (short) 1);
         formatter.addStringWhereField(
               null,
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1,
               (short) -1,
               1,
               (short) 2);

         formatter.addStringWhereField(
               "1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // Mode 2 with 'stage.', the six characters that start position 7 steps over.
         formatter.addStringWhereField(
               "stage.",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
               (short) 2,
               (short) -1);
         formatter.addStringWhereField(
               null,
               dvaiAs + "." + "ID",
               (short) 1,
               (short) -1,
               2,
               (short) 1);
         // The four conditions mirror the cycle version, with ApprovalCycleState in place of
         // App_Cycle and the same argument pairs.
         formatter.addBooleanWhereField(
               false,
               dvaiAs + "." + "Deleted",
               1,
               (short) 1);
         formatter.addIntWhereField(
               2,
               dvaiAs + "." + "ApprovalCycleState",
               (short) 1,
               (short) -1,
               2,
               (short) 2);
         formatter.addBooleanWhereField(
               true,
               dvaiAs + "." + "Deleted",
               2,
               (short) 2);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getApprovalStageReconsiderTriggers", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getApprovalStageReconsiderTriggers", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns (wait trigger id, workflow id) for wait triggers not marked deleted whose Wait_Until
    * is compared with a cutoff time.
    */
   public List<Pair<String, String>> getWaitTriggersThatAreOver(AppContext ctx, int extraTime)
         throws SQLException
   {
      List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_waittriggers");
         formatter.addResultField("wf_waittriggers.ID");
         formatter.addResultField("wf_waittriggers.Workflow_ID");
         // extraTime is in milliseconds and moves the cutoff back: with extraTime 60000 the
         // timestamp is one minute before the current time. A negative value moves it forward.
         Timestamp now = new Timestamp(System.currentTimeMillis() - extraTime);
         // Compared under mode 2, the mode used with the prefix tests elsewhere in this class,
         // here applied to a timestamp.
         formatter.addTimestampWhereField(
               now,
               "wf_waittriggers.Wait_Until",
               (short) 2);
         // Unqualified Deleted is unambiguous here because no other table is joined.
         formatter.addBooleanWhereField(false, "Deleted");
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Read by bare name; only the two qualified wait-trigger columns are selected.
            String waitTriggerID = JdbcUtility.getString(rs, "ID");
            String wfID = JdbcUtility.getString(rs, "Workflow_ID");
            result.add(new Pair<String, String>(waitTriggerID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getWaitTriggersThatAreOver", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getWaitTriggersThatAreOver", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns IDs of tasks that, like their master task, carry the fixed status literal and find no
    * usable trigger match on their ID.
    */
   public List<String> getTasksWithoutExpectedTrigger(AppContext ctx)
         throws SQLException
   {
      List<String> result = new ArrayList<String>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("PROJECT_WCTASKS");
         formatter.addResultField("PROJECT_WCTASKS.ID");
         String triggersAs = "wf_wftriggers";
         // Joins tasks to triggers on task ID equal to trigger id, with the null test on the
         // trigger id below, the same join-then-null pattern as the *WithDeletedWorkflows methods.
         formatter.addJoin(
               "wf_wftriggers",
               triggersAs,
               "PROJECT_WCTASKS.ID",
               triggersAs + "." + WM_TDBProvider.sTrCols[0],
               (short) 1);
         String masterAs = "master";
         // PROJECT_WCTASKS is joined to itself, so the second copy needs its own alias to keep the
         // master's Task_Status_ID apart from the task's.
         formatter.addJoin(
               "PROJECT_WCTASKS",
               masterAs,
               "PROJECT_WCTASKS.Master_ID",
               masterAs + "." + "ID",
               (short) 0);
         // Deleted false applies only to the task, not to its master.
         formatter.addBooleanWhereField(false, "PROJECT_WCTASKS.Deleted");
         formatter.addIdWhereField("00001_0000000002",
               "PROJECT_WCTASKS.Task_Status_ID",
               (short) 1);
         formatter.addIdWhereField(null,
               triggersAs + "." + WM_TDBProvider.sTrCols[0],
               (short) 1);
         // The same literal as the task's own status test above; both task and master are tested
         // against it.
         formatter.addIdWhereField("00001_0000000002",
               masterAs + "." + "Task_Status_ID",
               (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            // Bare 'ID' works because the select list holds only PROJECT_WCTASKS.ID.
            String taskID = JdbcUtility.getString(rs, "ID");
            result.add(taskID);
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTasksWithoutExpectedTrigger", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getTasksWithoutExpectedTrigger", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Deletes wf_wfinstances rows whose instance id is in WFIDs, one delete statement per batch.
    */
   public void deleteWorkflowsFromWFE(AppContext ctx, Collection<String> WFIDs)
         throws SQLException
   {
      String statementString = "";
      Statement s = null;
      // Splits the ids with CollectionUtils.batch and size 100, which keeps each id set in the
      // where clause bounded. With chunks of up to 100, 250 ids give three statements.
      List<List<String>> batchedWFIDs = CollectionUtils.batch(WFIDs, 100);
      // One update formatter serves every batch; it is cleared at the top of each loop pass so the
      // previous batch's id set is not carried over.
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      for (List<String> batchWFIDs : batchedWFIDs)
      {
         try
         {
            formatter.clear();
            formatter.setView("wf_wfinstances");
            // The id set is matched against sWFCols[0], the same instance id column the queries
            // join on.
            formatter.addIdSetWhereField(batchWFIDs, WM_TDBProvider.sWFCols[0]);
            statementString = formatter.getDeleteStatement();
            // A new statement per batch, closed in the finally block before the next batch starts.
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
         }
         catch(SQLException ex)
         {
            // Logs without class and method names, unlike the queries. A failure stops the loop,
            // and batches already executed are not undone by this method.
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
         }
         catch(RuntimeException ex)
         {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
         }
         finally
         {
            try
            {
               if(s != null)
               {
                  s.close();
               }
            }
            catch(SQLException x)
            {
            }
         }
      }
   }

   /**
    * Deletes extended token data by workflow id, so callers pass the same workflow ids as for
    * deleteWorkflowsFromWFE.
    */
   public void deleteExtTokenDataByWorkflowIDs(AppContext ctx, Collection<String> WFIDs)
         throws SQLException
   {
      String statementString = "";
      Statement s = null;
      List<List<String>> batchedWFIDs = CollectionUtils.batch(WFIDs, 100);
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      for (List<String> batchWFIDs : batchedWFIDs)
      {
         try
         {
            formatter.clear();
            formatter.setView("wf_wfexttokendata");
            // Matches on sETDCols[1], the workflow id column, not on sETDCols[0].
            formatter.addIdSetWhereField(batchWFIDs,
                  WM_TDBProvider.sETDCols[1]);
            statementString = formatter.getDeleteStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
         }
         catch(SQLException ex)
         {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
         }
         catch(RuntimeException ex)
         {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
         }
         finally
         {
            try
            {
               if(s != null)
               {
                  s.close();
               }
            }
            catch(SQLException x)
            {
            }
         }
      }
   }

   /**
    * Returns (trigger id, token id, workflow id) for triggers whose token column sTkCols[2] is
    * tested against the caller's type and the literal 'errorhandling'.
    */
   public List<Triplet<String, String, String>> getAsyncOperationToReconsider(AppContext ctx, String type)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("wf_wftriggers");
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
         formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
         String tokensAs = "tokens";
         formatter.addJoin(
               "wf_wftokens",
               tokensAs,
               "wf_wftriggers." + WM_TDBProvider.sTrCols[1],
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1);

         // The caller's type is used with mode 2 on sTkCols[2], and the next field uses mode 14
         // with 'errorhandling' on the same column. Their pairs (1,1) and (1,2) make them one
         // group in the formatter, so edit them as a unit.
         formatter.addStringWhereField(
               type,
               tokensAs + "." + WM_TDBProvider.sTkCols[2],
               (short) 2,
               (short) -1,
               1,
               (short) 1);
         formatter.addStringWhereField(
               "errorhandling",
               tokensAs + "." + WM_TDBProvider.sTkCols[2],
               (short) 14,
               (short) -1,
               1,
               (short) 2);
         // The same '1' condition on sTrCols[3] as in the other reconsider queries.
         formatter.addStringWhereField(
               "1",
               "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
         // These two token conditions repeat those of getTaskReconsiderTriggers with the same
         // argument pairs.
         formatter.addStringWhereField(
               "C",
               tokensAs + "." + WM_TDBProvider.sTkCols[3],
               (short) 11,
               (short) -1,
               2,
               (short) 1);
         formatter.addStringWhereField(
               null,
               tokensAs + "." + WM_TDBProvider.sTkCols[0],
               (short) 1,
               (short) -1,
               1,
               (short) 2);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            // Same element order as the other reconsider lists.
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getAsyncOperationToReconsider", statementString, ex);
         throw ex;
      }
      catch(RuntimeException ex)
      {
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getAsyncOperationToReconsider", statementString, ex);
         throw ex;
      }
      finally
      {
         try
         {
            if(rs != null)
            {
               rs.close();
            }
         }
         catch(SQLException x)
         {
         }

         try
         {
            if(s != null)
            {
               s.close();
            }
         }
         catch(SQLException x)
         {
         }
      }
      return result;
   }

   /**
    * Returns (trigger id, token id, workflow id) for the armed triggers of check-and-register nodes
    * that wait for view files (ids starting with "cr."), with the token conditions of
    * getAsyncOperationToReconsider.
    */
   public List<Triplet<String, String, String>> getViewFilesReconsiderTriggers(AppContext ctx)
         throws SQLException
   {
      List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
      String statementString = "";
      // The statement is built before the try-with-resources, so errors from the formatter are
      // neither caught nor logged here. Only SQLException from creating, running or reading the
      // statement is logged.
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("wf_wftriggers");
      formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[0]);
      formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[1]);
      formatter.addResultField("wf_wftriggers." + WM_TDBProvider.sTrCols[2]);
      String tokensAs = "tokens";
      formatter.addJoin(
            "wf_wftokens",
            tokensAs,
            "wf_wftriggers." + WM_TDBProvider.sTrCols[1],
            tokensAs + "." + WM_TDBProvider.sTkCols[0],
            (short) 1);
      // The prefix comes from WFEngineCheckAndRegister.TRIGGER_PREFIX rather than a literal, so
      // this query follows any change to that constant.
      formatter.addStringWhereField(
            WFEngineCheckAndRegister.TRIGGER_PREFIX,
            "wf_wftriggers." + WM_TDBProvider.sTrCols[0],
            (short) 2,
            (short) -1);
      formatter.addStringWhereField(
            "1",
            "wf_wftriggers." + WM_TDBProvider.sTrCols[3]);
      formatter.addStringWhereField(
            "C",
            tokensAs + "." + WM_TDBProvider.sTkCols[3],
            (short) 11,
            (short) -1,
            2,
            (short) 1);
      formatter.addStringWhereField(
            null,
            tokensAs + "." + WM_TDBProvider.sTkCols[0],
            (short) 1,
            (short) -1,
            1,
            (short) 2);
      statementString = formatter.getStatement();
      // Resources close in reverse order, result set first. Unlike the finally blocks elsewhere, a
      // close failure here is thrown, or added as suppressed to an earlier exception, rather than
      // ignored.
      try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
      {
         while(rs.next())
         {
            String triggerID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[0]);
            String tokenID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[1]);
            String wfID = JdbcUtility.getString(rs, WM_TDBProvider.sTrCols[2]);
            result.add(new Triplet<String, String, String>(triggerID, tokenID, wfID));
         }
      }
      catch(SQLException ex)
      {
         // Runtime exceptions pass through unlogged, unlike in the other methods, because only
         // SQLException is caught.
         log.logp(Level.SEVERE, "WFEngineMgrDB", "getViewFilesReconsiderTriggers", statementString, ex);
         throw ex;
      }
      return result;
   }
}
