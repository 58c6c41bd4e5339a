/*
 * Persists Counter objects in the Counters table through the generic BaseObjectDB operations,
 * giving its table name and the name and value columns. loadData fills a Counter from one result
 * row after the base fields load. setupData supplies the name, value and Deleted flag for inserts
 * and updates. markAsDeleted first checks isInUse, which looks for Companies rows whose
 * Autonumber_Counter holds the counter's Id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class CounterDB extends BaseObjectDB
{
   public static final String TABLENAME             = "Counters";

   public class Columns
   {
      public static final String NAME = "Counter_Name";
      public static final String VALUE = "Counter_Value";
   }

   public CounterDB()
   {
   }
   public boolean load(AppContext ctx, String Id, BaseObject base) throws java.sql.SQLException, Exception
   {
      return super.load(ctx, TABLENAME, Id, base);
   }
   /**
    * The name and value are read only if the base loadData returned true. Because setValue skips
    * negatives, a negative stored value leaves a fresh Counter at 0.
    */
   protected boolean loadData(ResultSet rs, BaseObject company) throws SQLException
   {
      boolean retval = false;
      retval = super.loadData(rs, company);
      if( retval ) {
         try {
            ((Counter)company).setName( JdbcUtility.getString(rs, Columns.NAME));
            ((Counter)company).setValue( JdbcUtility.getInt(rs, Columns.VALUE));
            retval = true;
         }
         catch( java.sql.SQLException ex ) {
            LogMgr.getLogger().logp(Level.SEVERE, "CounterDB", "loadData", ex.getMessage());
            throw ex;
         }
         catch( java.lang.RuntimeException ex ) {
            LogMgr.getLogger().logp(Level.SEVERE, "CounterDB", "loadData", ex.getMessage());
            throw ex;
         }
      }
      return retval;
   }
   public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
   {
      super.insert(ctx, TABLENAME, Id, base);
   }
   public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
   {
      super.update(ctx, TABLENAME, base);
   }
   /**
    * Empty so the base class chooses the result columns.
    */
   protected void setupResultFields( SqlSelectFormatter formatter )
   {
        // Do Nothing, let the default mechanism work. 
   }
   /**
    * Adds the name, value and Deleted flag. An exception is logged and not rethrown, so the
    * statement keeps only the fields added before it.
    */
   protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
   {
      try {
         formatter.addStringField(Columns.NAME, ((Counter)object).getName(), false) ;
         formatter.addIntField(Columns.VALUE, ((Counter)object).getValue());
         formatter.addBooleanField("Deleted", object.isDeleted());
      }
      catch( java.lang.Exception ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CounterDB", "setupData", ex.getMessage());
      }
   }
   protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
   {
   }
   /**
    * A counter that any company still references raises SQLForeignKeyException and is left
    * unmarked.
    */
   public void markAsDeleted( AppContext ctx, String Id ) throws SQLException, Exception, SQLForeignKeyException
   {
      if( isInUse(ctx, Id) )
         throw new SQLForeignKeyException("Company Type is in use by other objects");
      markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
   }
   /**
    * True when existByForeignKey finds this Id in the Autonumber_Counter column of Companies.
    */
   public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
   {
      boolean retval = false;
      retval = existByForeignKey(ctx, "Companies", "Autonumber_Counter", Id);
      return retval;
   }
}
