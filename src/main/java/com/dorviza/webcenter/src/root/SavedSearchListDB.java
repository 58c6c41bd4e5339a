/*
 * Loads saved searches into caller-supplied Vectors, which are appended to and never cleared. Two
 * query paths exist: loadFiltered builds its statement with the context's select formatter and
 * optional Filter criteria, and query builds a SELECT * with positional parameters. Both pass the
 * result set to read, which turns each row into a search through SavedSearchDB.readRow and marks
 * it unchanged. The modified-since lists add no Deleted condition, so deleted rows come back with
 * the rest.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads lists of saved searches, personal or global, ordered by name; rows marked deleted are
 * left out unless a list asks for changes since a time.
 */
public class SavedSearchListDB extends BaseMgr
{
   /**
    * A single SavedSearchDB is kept for reading rows; readRow carries no state between calls.
    */
   private final SavedSearchDB _db = new SavedSearchDB();

   /** The searches that match filterList (the caller adds the user's own criterion). */
   public boolean loadList(AppContext ctx, Vector<SavedSearch> list, Vector<Criteria> filterList) throws SQLException
   {
      // Not limited to global searches and always reads the criteria.
      return loadFiltered(ctx, list, filterList, false, true);
   }

   /** The global searches that match filterList. */
   public boolean loadGlobalList(AppContext ctx, Vector<SavedSearch> list, Vector<Criteria> filterList) throws SQLException, InvalidFilterParameter
   {
      return loadFiltered(ctx, list, filterList, true, true);
   }

   /** All global searches; their criteria only when loadXMLCriteria is set. */
   public boolean loadGlobalList(AppContext ctx, Vector<SavedSearch> list, boolean loadXMLCriteria) throws SQLException, InvalidFilterParameter
   {
      // With no filter list, only the Deleted and scope conditions restrict the rows.
      return loadFiltered(ctx, list, null, true, loadXMLCriteria);
   }

   /** The searches of userID changed after modifiedSince, deleted ones included. */
   public Vector<SavedSearch> loadListModifiedSince(AppContext ctx, String userID, long modifiedSince) throws SQLException, InvalidFilterParameter
   {
      Vector<SavedSearch> list = new Vector<SavedSearch>();
      // No Deleted condition here, so rows deleted after modifiedSince are returned too.
      query(ctx, list, SavedSearchDB.Columns.USER_ID + " = ? AND " + BaseObjectDB.LAST_MODIFIED + " > ?", true,
            userID, new java.sql.Timestamp(modifiedSince));
      return list;
   }

   /** The global searches changed after modifiedSince, deleted ones included. */
   public Vector<SavedSearch> loadGlobalListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, InvalidFilterParameter
   {
      Vector<SavedSearch> list = new Vector<SavedSearch>();
      query(ctx, list, SavedSearchDB.Columns.SCOPE_TYPE + " = ? AND " + BaseObjectDB.LAST_MODIFIED + " > ?", true,
            SavedSearch.SCOPE_GLOBAL, new java.sql.Timestamp(modifiedSince));
      return list;
   }

   /** Appends the global searches among ids to list. */
   public void loadGlobalsListByIDs(AppContext ctx, Vector<SavedSearch> list, List<String> ids) throws SQLException
   {
      loadGlobalsByColumn(ctx, list, BaseObjectDB.ID, ids);
   }

   /** Appends the global searches named in names to list. */
   public void loadGlobalsListByNames(AppContext ctx, Vector<SavedSearch> list, List<String> names) throws SQLException
   {
      loadGlobalsByColumn(ctx, list, SavedSearchDB.Columns.NAME, names);
   }

   /** Destroys the searches marked deleted more than age hours ago. */
   public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
   {
      // Static, so it needs no instance; a fresh SavedSearchDB is passed as the object that
      // destroys old rows.
      cleanup(ctx, age, running, SavedSearchDB.TABLENAME, new SavedSearchDB());
   }

   private void loadGlobalsByColumn(AppContext ctx, Vector<SavedSearch> list, String column, List<String> values)
         throws SQLException
   {
      // Returns before querying, since an empty list would give the invalid SQL "IN ()".
      if (null == values || values.isEmpty())
         return;
      StringBuilder in = new StringBuilder();
      // The first slot is for the scope placeholder, which comes before the IN list. For values
      // [a, b] the clause ends "IN (?, ?)" and params are {0, a, b}.
      Object[] params = new Object[values.size() + 1];
      params[0] = SavedSearch.SCOPE_GLOBAL;
      for (int i = 0; i < values.size(); i++) {
         in.append(i == 0 ? "?" : ", ?");
         params[i + 1] = values.get(i);
      }
      // Deleted rows are left out here, unlike the modified-since lists; criteria are always read.
      query(ctx, list, BaseObjectDB.DELETED + " = 0 AND " + SavedSearchDB.Columns.SCOPE_TYPE + " = ? AND " + column
            + " IN (" + in + ")", true, params);
   }

   private boolean loadFiltered(AppContext ctx, Vector<SavedSearch> list, Vector<Criteria> filterList, boolean global,
         boolean withCriteria) throws SQLException
   {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // The formatter comes from the context, so it is cleared first so no earlier statement parts
      // leak into this one.
      formatter.clear();
      formatter.setView(SavedSearchDB.TABLENAME);
      formatter.addBooleanWhereField(false, BaseObjectDB.DELETED);
      if (global)
         formatter.addIntWhereField(SavedSearch.SCOPE_GLOBAL, SavedSearchDB.Columns.SCOPE_TYPE, (short) 1, (short) -1);
      // A null or empty filter list adds nothing beyond the conditions above.
      if (null != filterList && !filterList.isEmpty())
         new Filter().buildWhereClause(formatter, filterList);
      formatter.addOrderByField(SavedSearchDB.Columns.NAME);
      // No parameters are bound; the statement text from the formatter is run as built.
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement());
            ResultSet rs = ps.executeQuery()) {
         read(rs, list, withCriteria);
      }
      // Always true; a failed query is reported by the SQLException instead.
      return true;
   }

   private void query(AppContext ctx, Vector<SavedSearch> list, String where, boolean withCriteria, Object... values)
         throws SQLException
   {
      // SELECT * makes every column readRow needs available; rows come back ordered by name.
      String sql = "SELECT * FROM " + SavedSearchDB.TABLENAME + " WHERE " + where + " ORDER BY "
            + SavedSearchDB.Columns.NAME;
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
         // Values are bound in the order given, to placeholders 1, 2 and so on.
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         try (ResultSet rs = ps.executeQuery()) {
            read(rs, list, withCriteria);
         }
      }
   }

   private void read(ResultSet rs, Vector<SavedSearch> list, boolean withCriteria) throws SQLException
   {
      while (rs.next()) {
         SavedSearch search = new SavedSearch();
         // readRow returns false when the base fields cannot be loaded, and such a row is left out
         // of the list.
         if (_db.readRow(rs, search, withCriteria))
            list.addElement(search);
      }
   }
}
