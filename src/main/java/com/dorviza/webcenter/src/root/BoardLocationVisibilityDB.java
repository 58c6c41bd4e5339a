/*
 * Persists BoardLocationVisibility rows in board_location_def_vis and reads joined rows from the
 * board_location_def_visQ view. Single rows go through loadData and loadFields. The two plain-row
 * queries share loadRows, which binds values by position. The two view queries share
 * viewFormatter, which prepares the context's SqlSelectFormatter with the deleted filters, and
 * loadViews, which maps the view's named columns into BoardLocationVisibilityView objects. Inserts
 * and soft deletes are delegated to BaseObjectDB with TABLENAME.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.BoardLocationVisibilityView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes the rows of board_location_def_vis.
 */
public class BoardLocationVisibilityDB extends BaseObjectDB<BoardLocationVisibility> implements IDestroy
{
   public static final String TABLENAME = "board_location_def_vis";

   public static class Columns
   {
      public static final String BOARD_ID = "Board_ID";
      public static final String LOCATION_ID = "Location_ID";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected BoardLocationVisibility makeItem()
   {
      return new BoardLocationVisibility();
   }

   @Override
   protected boolean loadData(ResultSet rs, BoardLocationVisibility object) throws SQLException
   {
      // When the base read refuses the row, the two IDs are not read and the caller drops it.
      if (!super.loadData(rs, object))
         return false;
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, BoardLocationVisibility object, String prefix) throws SQLException
   {
      super.loadDataWithPrefix(rs, object, prefix);
      // A null prefix becomes "" so the plain column names Board_ID and Location_ID are used.
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   protected void loadFields(ResultSet rs, BoardLocationVisibility object, String prefix) throws SQLException
   {
      // Both columns are read with getID rather than getString, as ID columns are elsewhere in
      // this document.
      object.setBoardID(JdbcUtility.getID(rs, prefix + Columns.BOARD_ID));
      object.setLocationID(JdbcUtility.getID(rs, prefix + Columns.LOCATION_ID));
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, BoardLocationVisibility object)
   {
      formatter.addIdField(Columns.BOARD_ID, object.getBoardID());
      formatter.addIdField(Columns.LOCATION_ID, object.getLocationID());
      // The deleted flag is written with the two IDs, so a soft delete uses the same update path.
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, BoardLocationVisibility object) throws SQLException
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

   public static final String VIEWNAME = "board_location_def_visQ";

   /** Makes board boardID visible by default at location locationID, as row Id. */
   public void insert(AppContext ctx, String Id, String boardID, String locationID) throws SQLException, Exception
   {
      // Builds a fresh object so that only the two given IDs, plus defaults, are written, then
      // hands it to the overload below.
      BoardLocationVisibility visibility = new BoardLocationVisibility();
      visibility.setBoardID(boardID);
      visibility.setLocationID(locationID);
      insert(ctx, Id, visibility);
   }

   @Override
   public void insert(AppContext ctx, String Id, BoardLocationVisibility visibility) throws SQLException, Exception
   {
      // Inserts under the caller's Id into board_location_def_vis.
      insert(ctx, TABLENAME, Id, visibility);
   }

   /** Marks deleted the rows that make board boardID visible at location locationID. */
   public void markAsDeletedByForeignKey(AppContext ctx, String boardID, String locationID) throws SQLException, Exception
   {
      // Both keys go into the map, so only the rows of this exact board and location pair are
      // marked deleted. The null and false arguments are passed to the base method as they stand.
      Map<String, String> keys = new HashMap<String, String>();
      keys.put(Columns.BOARD_ID, boardID);
      keys.put(Columns.LOCATION_ID, locationID);
      markAsDeletedByForeignKey(ctx, keys, TABLENAME, null, false);
   }

   /** The rows of location locationID, only that of board boardID when it is given. */
   public Vector<BoardLocationVisibility> loadBoardsByLocationID(AppContext ctx, String locationID, String boardID)
         throws SQLException
   {
      // A null or empty boardID means all boards of the location. For example, boardID "" gives
      // the condition on DELETED and Location_ID with one value. A non-empty boardID appends the
      // Board_ID condition and a second value in the same order as the placeholders.
      boolean oneBoard = null != boardID && 0 != boardID.length();
      return loadRows(ctx, DELETED + " = 0 AND " + Columns.LOCATION_ID + " = ?" + (oneBoard ? " AND " + Columns.BOARD_ID + " = ?" : ""),
            oneBoard ? new Object[] { locationID, boardID } : new Object[] { locationID });
   }

   /** The rows of location locationID changed after modifiedSince, deleted ones included. */
   public Vector<BoardLocationVisibility> loadBoardsByLocationIDListModifiedSince(AppContext ctx, long modifiedSince,
         String locationID) throws SQLException
   {
      // Unlike loadBoardsByLocationID there is no deleted condition, so soft-deleted rows come
      // back for a sync. The long is wrapped in a Timestamp because loadRows binds with setObject,
      // and the comparison is strictly greater-than.
      return loadRows(ctx, LAST_MODIFIED + " > ? AND " + Columns.LOCATION_ID + " = ?",
            new Object[] { new Timestamp(modifiedSince), locationID });
   }

   /** The boards visible by default at location locationID of company companyID. */
   public Vector<BoardLocationVisibilityView> loadByLocationID(AppContext ctx, String companyID, String locationID,
         Vector filterList) throws SQLException, Exception
   {
      // The company condition is added only for a non-empty companyID, while the location
      // condition is always added; results are ordered by board code.
      SqlSelectFormatter formatter = viewFormatter(ctx, filterList);
      if (null != companyID && 0 != companyID.length())
         formatter.addIdWhereField(companyID, "C_Id");
      formatter.addIdWhereField(locationID, "L_Id");
      formatter.addOrderByField("B_CODE");
      return loadViews(ctx, formatter);
   }

   /** The locations where board boardID is visible by default. */
   public Vector<BoardLocationVisibilityView> loadByBoardID(AppContext ctx, String boardID, Vector filterList)
         throws SQLException, Exception
   {
      SqlSelectFormatter formatter = viewFormatter(ctx, filterList);
      // Results are ordered by company name, then by location name.
      formatter.addIdWhereField(boardID, "B_ID");
      formatter.addOrderByField("C_CompanyName");
      formatter.addOrderByField("L_LocationName");
      return loadViews(ctx, formatter);
   }

   private SqlSelectFormatter viewFormatter(AppContext ctx, Vector filterList)
   {
      // The formatter comes from the context and is cleared first, so no clauses from an earlier
      // use stay in it.
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      // Both the link and its board must be undeleted, so a link to a soft-deleted board is hidden
      // even though the link itself is live.
      formatter.addBooleanWhereField(false, "BL_deleted");
      formatter.addBooleanWhereField(false, "B_Deleted");
      // Filter clauses are added only for a non-null, non-empty list.
      if (null != filterList && !filterList.isEmpty())
         new Filter().buildWhereClause(formatter, filterList);
      return formatter;
   }

   private Vector<BoardLocationVisibilityView> loadViews(AppContext ctx, SqlSelectFormatter formatter) throws SQLException
   {
      Vector<BoardLocationVisibilityView> list = new Vector<BoardLocationVisibilityView>();
      // No parameters are bound here, so every value must already be in the statement text the
      // formatter built.
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement());
            ResultSet rs = ps.executeQuery()) {
         while (rs.next()) {
            BoardLocationVisibilityView view = new BoardLocationVisibilityView();
            // The view's columns are read by fixed names. A column that is missing from the view
            // fails the whole load, for example with an SQLException from rs.getTimestamp.
            view.setObjectID(JdbcUtility.getID(rs, "BL_id"));
            view.setDeleted(JdbcUtility.getBoolean(rs, "BL_deleted"));
            view.setModTimeStamp(rs.getTimestamp("BL_Last_Modified"));
            view.setBoardID(JdbcUtility.getID(rs, "B_ID"));
            view.setLocationID(JdbcUtility.getID(rs, "L_Id"));
            view.setBoardCode(JdbcUtility.getString(rs, "B_CODE"));
            view.setBoardDescription(JdbcUtility.getString(rs, "B_DESCRIPTION"));
            view.setLocationName(JdbcUtility.getString(rs, "L_LocationName"));
            view.setCompanyID(JdbcUtility.getID(rs, "C_Id"));
            view.setCompanyName(JdbcUtility.getString(rs, "C_CompanyName"));
            view.successfulUpdate();
            list.add(view);
         }
      }
      return list;
   }

   private Vector<BoardLocationVisibility> loadRows(AppContext ctx, String where, Object[] values) throws SQLException
   {
      Vector<BoardLocationVisibility> list = new Vector<BoardLocationVisibility>();
      try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT * FROM " + TABLENAME + " WHERE " + where)) {
         // JDBC parameters are 1-based, so values[0] binds the first "?". The values must follow
         // the order in which the placeholders appear in the where text.
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
               BoardLocationVisibility row = new BoardLocationVisibility();
               // Rows the base loadData refuses are skipped; kept rows are marked with
               // successfulUpdate first.
               if (loadData(rs, row)) {
                  row.successfulUpdate();
                  list.add(row);
               }
            }
         }
      }
      return list;
   }
}
