/*
 * Stores UserManagementHistory records in the User_Management_History table on top of
 * BaseObjectDB. loadData and setupData are the per-table hooks: one copies columns from a result
 * row into a record, and the other copies the record's fields plus a Deleted flag into an update
 * formatter. The other entry points pass TABLENAME to their base counterparts.
 * findLastOccurenceOfUserEvents builds its own select for a user's event date.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserManagementHistoryDB extends BaseObjectDB implements IDestroy
{
  private final static Logger _logger = LogMgr.getLogger(UserManagementHistoryDB.class);
  
  public static final String TABLENAME = "User_Management_History";

  public static final boolean isOrderDesc = true;
  
  /**
   * Column names shared by loadData, setupData and the select below; a column added here must be
   * read in one hook and written in the other, or it will not round-trip.
   */
  public class Columns {
    public static final String EVENT_USER_ID = "Event_user_id";
    public static final String EVENT_ID = "Event_id";
    public static final String OPERATOR_ID = "Operator_id";
    public static final String EVENT_DATE = "Event_Date";
    public static final String OLD_VALUE = "Old_Value";
    public static final String NEW_VALUE = "New_Value";    
    public static final String DELEGATOR_ID = "Delegator_id";
  }

  public class Alias {
    public static final String OPERATOR = "operator";
    public static final String DELEGATOR = "delegator";
  }
  
  /** A nested class storing the column names to the corresponding sort orders. 
   */
  public static class SortOrder {
    /**
     * byOperator is the literal operatorLastName rather than a Columns name, so sorting by it
     * needs a query that exposes a field of that name.
     */
    public final static String byEvent = Columns.EVENT_ID;
    public final static String byOperator = "operatorLastName";
    public final static String byEventDate = Columns.EVENT_DATE;
  }

  
  
/*****************************************************************************
 *                 R O U T I N E S   F O R   S E L E C T I O N
 *****************************************************************************/

  public boolean loadData(ResultSet rs, BaseObject object) 
    throws SQLException
   {
      boolean retval = false;

      // The base class loads its part first, and this table's columns are read only when it
      // reports success; otherwise false is returned.
      retval = super.loadData(rs,object);

      if (retval)
      {
         try
         {
            UserManagementHistory history = (UserManagementHistory) object;
            history.setEventID     (JdbcUtility.getID(rs, Columns.EVENT_ID));
            history.setNewValue  (JdbcUtility.getString(rs, Columns.NEW_VALUE));
            history.setOldValue (JdbcUtility.getString(rs, Columns.OLD_VALUE));
            // Both ID columns go into one Operator, mirroring the operator and delegator IDs that
            // setupData writes back from it.
            history.setOperator(new Operator (JdbcUtility.getID(rs, Columns.OPERATOR_ID), JdbcUtility.getID(rs, Columns.DELEGATOR_ID)));            
            history.setEventUserID(JdbcUtility.getID(rs, Columns.EVENT_USER_ID)); 
            history.setEventDate(rs.getTimestamp(Columns.EVENT_DATE));
            // Runs after all setters, since setters such as setEventUserID set _Modified while the
            // row is copied in.
            history.successfulUpdate();
            retval = true;
         }
         catch(SQLException ex)
         {
           // Both handlers log and rethrow the same exception, so callers still see the original
           // SQLException or runtime error.
           _logger.log(Level.SEVERE, "UserManagementHistoryDB:loadData", ex);
            throw ex;
         }
         catch(RuntimeException ex)
         {
           _logger.log(Level.SEVERE, "UserManagementHistoryDB:loadData", ex);
            throw ex;
         }

      }
      return retval;
   }
  
   public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
     return super.load(ctx, TABLENAME, Id, base);
  }
  
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {  
    super.insert(ctx, TABLENAME, Id, base);
  }

  /******************************************************************
   * E N D   O F   S E L E C T I O N  R O U T I N E S               *
   ******************************************************************/

  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception  {
    super.update(ctx, TABLENAME, base);
  }

  protected void setupResultFields(SqlSelectFormatter formatter)  {
  } 
  
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)  
  {
     try
     {
       UserManagementHistory history = (UserManagementHistory) object;
       formatter.addIdField(Columns.EVENT_ID, history.getEventID());
       formatter.addStringField(Columns.NEW_VALUE, history.getNewValue(), false);
       formatter.addStringField(Columns.OLD_VALUE, history.getOldValue(), false);
       formatter.addIdField(Columns.OPERATOR_ID, history.getOperator().getOperatorId());
       formatter.addIdField(Columns.DELEGATOR_ID, history.getOperator().getDelegatorId());
       formatter.addIdField(Columns.EVENT_USER_ID, history.getEventUserID());
       formatter.addTimestampField(Columns.EVENT_DATE, history.getEventDate());
       // Deleted is a literal rather than a Columns entry; the same name filters rows in
       // findLastOccurenceOfUserEvents.
       formatter.addBooleanField("Deleted", object.isDeleted());
     
     } catch(Exception ex) {
      _logger.log(Level.SEVERE, "UserManagementHistoryDB:setupData", ex);
      // Any failure while filling the formatter, checked or runtime, surfaces as
      // IllegalStateException with the original as cause, because this method declares no checked
      // exceptions.
      throw new IllegalStateException("UserManagementHistoryDB:setupData", ex);
     }
  }

  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception  {
  }
  
  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception  {
    markAsDeleted(ctx, Id,TABLENAME, null, false);
  }

  public void destroy(AppContext ctx, String Id) throws SQLException, Exception  {
    destroy(ctx, Id,TABLENAME);
  }

  /** For a given user find the date of the last event with one of the given event IDs in the user management history db.
   * @param userId user ID for which to find the last occurrence
   * @param eventIds event IDs
   * @throws SQLException 
   */
  public Timestamp findLastOccurenceOfUserEvents(AppContext ctx, String userId, Collection<String> eventIds
        ) throws SQLException {
    Timestamp result = null;
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    // The formatter comes from the context and may carry fields from an earlier query, so it is
    // cleared first.
    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addResultField(Columns.EVENT_DATE, (short) 11);
    // Rows flagged Deleted are excluded; the user ID must match, and the event ID must be one of
    // eventIds.
    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addIdWhereField(userId,Columns.EVENT_USER_ID,(short) 1);
    formatter.addIdSetWhereField(eventIds, Columns.EVENT_ID);

    String query = formatter.getStatement();
    Statement s = null;
    ResultSet rs = null;

    try{
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(query);
      // Only the first returned row is read; when no row matches, null is returned.
      if (rs.next()) {
        // Column 1 is Event_Date, the only result field added above.
        result = rs.getTimestamp(1);
      }

    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "Issue when fetching the last occurence of a user event", e);
      throw e;

    } finally {
      // Close failures are swallowed so they cannot replace a thrown SQLException or the result
      // already read; the result set is closed before its statement.
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException e) {
      }
      try {
        if (s != null) {
          s.close();
        }
      } catch (SQLException e) {
      }
    }
    return result;
  }

}
