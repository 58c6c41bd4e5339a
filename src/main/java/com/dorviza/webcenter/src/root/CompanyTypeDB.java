/*
 * Persists CompanyType objects in the Company_Type table through the generic BaseObjectDB
 * operations, passing its table name and columns. loadData copies one result row into a
 * CompanyType, and findByName uses it to fetch a type by its name. Deletion is guarded:
 * markAsDeleted refuses while any row in Companies still points at the type through Type_ID.
 * setupData supplies the name, description and deleted flag whenever the base class builds an
 * insert or update.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;

public class CompanyTypeDB extends BaseObjectDB implements IDestroy
{
   public static final String TABLENAME = "Company_Type";

   public class Columns
   {
      public static final String NAME = "company_type_Name";
      public static final String DESCRIPTION = "Description";
   }

   public CompanyTypeDB()
   {
   }
   /**
    * The subclass fields are read only if the base loadData succeeded. A false result from the
    * base is returned unchanged, and the name and description stay as they were.
    */
   protected boolean loadData(ResultSet rs, BaseObject companyType) throws SQLException
   {
      boolean retval = false;
      retval = super.loadData(rs, companyType);
      if( retval ) {
         // Failures are logged and rethrown, so callers still see the original exception.
         try {
            ((CompanyType)companyType).setName( JdbcUtility.getString(rs, Columns.NAME));
            ((CompanyType)companyType).setDescription( JdbcUtility.getString(rs, Columns.DESCRIPTION));
            retval = true;
         }
         catch( java.sql.SQLException ex ) {
            LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeDB", "loadData", ex.getMessage());
            throw ex;
         }
         catch( java.lang.RuntimeException ex ) {
            LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeDB", "loadData", ex.getMessage());
            throw ex;
         }
      }
      return retval;
   }
   /**
    * Left empty so the base class picks the selected columns.
    */
   protected void setupResultFields( SqlSelectFormatter formatter )
   {
        // Do Nothing, let the default mechanism work. 
   }
   public boolean load(AppContext ctx, String Id, BaseObject base) throws java.sql.SQLException, Exception
   {
      return super.load(ctx, TABLENAME, Id, base);
   }
   /**
    * Clears the object first, then selects from Company_Type with a where clause on the name
    * column. Only the first matching row is loaded, and the result is false when nothing matches.
    */
   public boolean findByName(AppContext ctx, String typeName, BaseObject base) throws java.sql.SQLException, Exception
   {
       ((CompanyType)base).clear();
       boolean retval = false;
       Statement s = null;
       ResultSet rs = null;
       try {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           formatter.setView(TABLENAME);
           formatter.addStringWhereField( typeName, Columns.NAME, (short) 1, (short) 4 );

           String statementString = formatter.getStatement();

           s = ctx.getConnection().createStatement();
           rs = s.executeQuery( statementString.toString() );

           // Any rows after the first are ignored.
           if( rs.next() ) {
               retval = loadData(rs, base);
               // The setters in loadData mark the object modified when they fill it. The flag is
               // reset here, so a freshly found type does not look like it has unsaved changes.
               if( retval ) {
                   base.setLoaded(true);
                   base.setModified(false);
               }
           }
           rs.close();
       }
       catch( java.sql.SQLException ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeDB", "findByName", ex.getMessage());
         throw ex;
       }
       catch( java.lang.Exception ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeDB", "findByName", ex.getMessage());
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
   public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
   {
      super.insert(ctx, TABLENAME, Id, base);
   }
   public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
   {
      super.update(ctx, TABLENAME, base);
   }
   /**
    * The in-use check runs first. A type still referenced by a company raises
    * SQLForeignKeyException and is not marked deleted.
    */
   public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
   {
      if( isInUse(ctx, Id) )
         throw new SQLForeignKeyException("Company Type is in use by other objects");
      markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
   }
   /**
    * True when at least one Companies row has this Id in its Type_ID column, according to
    * existByForeignKey.
    */
   public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
   {
      boolean retval = false;
      retval = existByForeignKey(ctx, "Companies", "Type_ID", Id);
      return retval;
   }
   /**
    * A company type has no child records to save.
    */
   protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
   {
   }
   /**
    * Writes the name, description and Deleted flag into the insert or update. An exception here is
    * only logged, so the caller goes on with whatever fields were already added.
    */
   protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
   {
      try {
         formatter.addStringField(Columns.NAME, ((CompanyType)object).getName(), false) ;
         formatter.addStringField(Columns.DESCRIPTION, ((CompanyType)object).getDescription(), false);
         formatter.addBooleanField("Deleted", object.isDeleted());
      }
      catch( java.lang.Exception ex ) {
         LogMgr.getLogger().logp(Level.SEVERE, "CompanyTypeDB", "setupData", ex.getMessage());
      }
   }
   /**
    * Passes the Id and the Company_Type table to the base destroy.
    */
   public void destroy( AppContext ctx, String Id ) throws SQLException, Exception
   {
      destroy( ctx, Id, TABLENAME);
   }
   protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception
   {
      updateRecordTimestamp(ctx, TABLENAME, Id, ts);
   }
}
