/*
 * Maps WcReportGroupPermissions objects to WC_Reports_Group_Permissions rows through the
 * BaseObjectDB hooks. loadData and loadDataWithPrefix each run the base class load first and then
 * share loadFields, and the two differ only in the column-name prefix. getReportGroupPermissions
 * lists the undeleted rows of one report, and WcReportDB.makeView uses it to attach permissions to
 * a report view.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads and writes the rows of WC_Reports_Group_Permissions.
 */
public class WcReportGroupPermissionsDB extends BaseObjectDB<WcReportGroupPermissions> implements IDestroy
{
   public static final String TABLENAME = "WC_Reports_Group_Permissions";

   public static class Columns
   {
      public static final String REPORT_ID = "Report_ID";
      public static final String GROUP_ID = "Group_ID";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected WcReportGroupPermissions makeItem()
   {
      return new WcReportGroupPermissions();
   }

   @Override
   protected boolean loadData(ResultSet rs, WcReportGroupPermissions object) throws SQLException
   {
      if (!super.loadData(rs, object))
         return false;
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, WcReportGroupPermissions object, String prefix) throws SQLException
   {
      super.loadDataWithPrefix(rs, object, prefix);
      // A null prefix is treated as none; prefix "p_" reads the columns p_Report_ID and
      // p_Group_ID.
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   protected void loadFields(ResultSet rs, WcReportGroupPermissions object, String prefix) throws SQLException
   {
      // Column names are built by plain concatenation, so the prefix must match the result-set
      // labels exactly.
      object.setReportID(JdbcUtility.getID(rs, prefix + Columns.REPORT_ID));
      object.setGroupID(JdbcUtility.getID(rs, prefix + Columns.GROUP_ID));
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, WcReportGroupPermissions object)
   {
      formatter.addIdField(Columns.REPORT_ID, object.getReportID());
      formatter.addIdField(Columns.GROUP_ID, object.getGroupID());
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, WcReportGroupPermissions object) throws SQLException
   {
      return load(ctx, TABLENAME, Id, object);
   }

   public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
   {
      markAsDeleted(ctx, Id, TABLENAME);
   }

   @Override
   public void destroy(AppContext ctx, String Id) throws SQLException
   {
      destroy(ctx, Id, TABLENAME);
   }

   /** The groups (not marked deleted) that may run report reportID. */
   public Vector<WcReportGroupPermissions> getReportGroupPermissions(AppContext ctx, String reportID) throws SQLException
   {
      Vector<WcReportGroupPermissions> list = new Vector<WcReportGroupPermissions>();
      // Deleted rows are filtered with a literal 0 written into the SQL, so reportID is the only
      // bound value.
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(
            "SELECT * FROM " + TABLENAME + " WHERE " + DELETED + " = 0 AND " + Columns.REPORT_ID + " = ?")) {
         ps.setString(1, reportID);
         try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
               WcReportGroupPermissions permission = new WcReportGroupPermissions();
               // A row that loadData rejects is skipped, and the loop goes on with the next one.
               if (loadData(rs, permission)) {
                  permission.successfulUpdate();
                  list.add(permission);
               }
            }
         }
      }
      // With no matching rows the result is an empty Vector, never null; the order is whatever the
      // database returns, as the query has no ORDER BY.
      return list;
   }
}
