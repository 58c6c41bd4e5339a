/*
 * Loads every counter from the Counters table in name order into a caller's Vector. It reuses the
 * inherited loadData for each row and calls successfulUpdate on every counter it accepts before
 * adding it. Errors are logged and rethrown, and the statement and result set are closed in
 * finally.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class CounterMgrDB extends CounterDB
{
   public CounterMgrDB()
   {
   }
   /**
    * counterList is appended to, not cleared. The result is true once the query completes, even if
    * it returned no rows.
    */
   public boolean loadList( AppContext ctx, Vector<Counter> counterList ) throws SQLException, Exception
   {
      boolean retval = false;
      Statement s = null;
      ResultSet rs = null;
      String statementString = "";
      try {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView(CounterDB.TABLENAME);
         formatter.addOrderByField(CounterDB.Columns.NAME);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         while( rs.next() ) {
            Counter counter = new Counter();
            retval = loadData(rs, counter);
            // Rows that loadData rejects are skipped without ending the loop.
            if( retval ) {
               counter.successfulUpdate();
               counterList.addElement(counter);
            }
         }
         retval = true;
      }
      catch( java.sql.SQLException ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CounterMgrDB", "load", statementString, ex);
         throw ex;
      }
      catch( java.lang.Exception ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeListDB", "load", statementString, ex);
         throw ex;
      }
      finally {
         try {
            if( null != rs )
               rs.close();
            if( null != s )
               s.close();
         }
         catch( SQLException x ) {
         }
      }
      return retval;
   }
}
