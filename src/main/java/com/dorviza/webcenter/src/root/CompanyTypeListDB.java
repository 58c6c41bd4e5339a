/*
 * Handles Company_Type rows in bulk. loadList reads every company type ordered by name into a
 * caller-supplied Vector, and CompanyTypeDB.loadData maps each row. cleanup finds types marked
 * deleted whose last_modified is compared against a cutoff a given number of hours in the past. It
 * then destroys each one that no company still references. Both methods log and rethrow SQL and
 * other errors and close the statement and result set in finally.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.logging.Level;

public class CompanyTypeListDB extends BaseMgr
{
   /**
    * Rows are appended to companyTypeList, which is not cleared first. The filters argument is not
    * read. The result is true whenever the query completes, even with no rows.
    */
   public boolean loadList(AppContext ctx, Vector companyTypeList, Vector filters) throws SQLException, Exception
   {
      boolean retval = false;
      Statement s = null;
      ResultSet rs = null;
      String statementString = "";
      try {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView(CompanyTypeDB.TABLENAME);

         formatter.addOrderByField(CompanyTypeDB.Columns.NAME);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         // Each row gets a new CompanyType. A row that loadData rejects is skipped and does not
         // end the loop.
         while( rs.next() ) {
            CompanyType companyType = new CompanyType();
            retval = new CompanyTypeDB().loadData(rs, companyType);
            if( retval ) {
               companyTypeList.addElement(companyType);
            }
         }
         retval = true;
      }
      catch( java.sql.SQLException ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeListDB", "load", statementString, ex);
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
   /**
    * age is in hours. For example, age 24 gives 3600000 × 24 = 86,400,000 ms, so the cutoff is 24
    * hours before now. The long constant keeps the product from overflowing for any int age. A
    * negative age puts the cutoff in the future.
    */
   public void cleanup( AppContext ctx, int age ) throws SQLException, Exception
   {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;

      long oldAge = 3600000L * age;
      Timestamp now = new Timestamp(System.currentTimeMillis());
      oldAge = now.getTime() - oldAge;
      Timestamp oldTS = new Timestamp(oldAge);

      CompanyTypeDB ctDB = new CompanyTypeDB();
      try {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView(CompanyTypeDB.TABLENAME);
            // Only the ID column is selected, and only rows whose Deleted flag is true.
            formatter.addResultField("ID");
            formatter.addBooleanWhereField( true, "Deleted");
            formatter.addTimestampWhereField(oldTS, "last_modified", (short) 5);

         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         while( rs.next() ) {
            String id = JdbcUtility.getID(rs, "ID");
            // A null ID is skipped. isInUse is checked again for each row, so a type a company
            // still points at is kept.
            if( null != id ) {
                if( !ctDB.isInUse(ctx, id) ) {
                    // A failed destroy is swallowed, so one bad row does not stop the rest of the
                    // cleanup.
                    try {
                        ctDB.destroy(ctx, id);
                    }
                    catch( Exception ex ) {
                    }
                }
            }
         }
      }
      catch( java.sql.SQLException ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeListDB", "cleanup", statementString, ex);
         throw ex;
      }
      catch( java.lang.Exception ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeListDB", "cleanup", statementString, ex);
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
   }
}
