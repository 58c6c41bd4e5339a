package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads and writes the rows of Saved_Searches. A name is unique per user among the searches not
 * marked deleted; global searches (scope 0) are found by name alone.
 */
public class SavedSearchDB extends BaseObjectDB<SavedSearch> implements IDestroy
{
   public static final String TABLENAME = "Saved_Searches";

   public static class Columns
   {
      public static final String USER_ID = "User_Id";
      public static final String NAME = "Name";
      public static final String TYPE = "Type";
      public static final String XML_CRITERIA = "XMLCriteria";
      public static final String SCOPE_TYPE = "scope_type";
      public static final String SMART_NAME_CONTEXT = "Smart_Name_Context";
      public static final String TITLE = "Title";
      public static final String CONDITIONAL_FORMATTING = "Conditional_Formatting";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected SavedSearch makeItem()
   {
      return new SavedSearch();
   }

   @Override
   protected boolean loadData(ResultSet rs, SavedSearch search) throws SQLException
   {
      if (!super.loadData(rs, search))
         return false;
      loadFields(rs, search, true);
      return true;
   }

   /**
    * Reads one row, with or without the criteria, and marks the search unchanged.
    */
   boolean readRow(ResultSet rs, SavedSearch search, boolean withCriteria) throws SQLException
   {
      if (!super.loadData(rs, search))
         return false;
      loadFields(rs, search, withCriteria);
      search.successfulUpdate();
      return true;
   }

   /**
    * Reads the search's own columns; the criteria only when withCriteria is set.
    */
   void loadFields(ResultSet rs, SavedSearch search, boolean withCriteria) throws SQLException
   {
      search.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
      search.setName(JdbcUtility.getString(rs, Columns.NAME));
      search.setType(JdbcUtility.getString(rs, Columns.TYPE));
      if (withCriteria)
         search.setXmlCriteria(rs.getString(Columns.XML_CRITERIA));
      search.setScopeType(rs.getInt(Columns.SCOPE_TYPE));
      search.setIsSmartNameContext(rs.getShort(Columns.SMART_NAME_CONTEXT) != 0);
      search.setNameI18nLabel(rs.getString(Columns.TITLE));
      search.setHasConditionalFormatting(rs.getShort(Columns.CONDITIONAL_FORMATTING) != 0);
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, SavedSearch search)
   {
      formatter.addIdField(Columns.USER_ID, search.getUserID());
      formatter.addStringField(Columns.NAME, search.getName(), false);
      formatter.addStringField(Columns.TYPE, search.getType(), false);
      formatter.addClobField(Columns.XML_CRITERIA, search.getXmlCriteria());
      formatter.addIntField(Columns.SCOPE_TYPE, search.getScopeType());
      formatter.addBooleanField(Columns.SMART_NAME_CONTEXT, search.isSmartNameContext());
      formatter.addStringField(Columns.TITLE, search.getNameI18nLabel(), false);
      formatter.addBooleanField(Columns.CONDITIONAL_FORMATTING, search.hasConditionalFormatting());
      formatter.addBooleanField(DELETED, search.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, SavedSearch search) throws SQLException
   {
      return load(ctx, TABLENAME, Id, search);
   }

   @Override
   public void insert(AppContext ctx, String Id, SavedSearch search) throws SQLException, Exception
   {
      if (nameInUse(ctx, search, null))
         throw new NameConflictException("Name is in use.");
      super.insert(ctx, TABLENAME, Id, search);
   }

   @Override
   public void update(AppContext ctx, SavedSearch search) throws SQLException, Exception
   {
      if (nameInUse(ctx, search, search.getObjectID()))
         throw new NameConflictException("Name is in use.");
      super.update(ctx, TABLENAME, search);
   }

   /**
    * Marks the search deleted and renames it, so that its name is free again.
    */
   public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
   {
      markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
   }

   @Override
   public void destroy(AppContext ctx, String Id) throws SQLException
   {
      destroy(ctx, Id, TABLENAME);
   }

   /**
    * Turns a personal search into a global one and a global one back into a personal one.
    */
   public void changeSearchScope(AppContext ctx, String Id) throws SQLException
   {
      String sql = "UPDATE " + TABLENAME + " SET " + Columns.SCOPE_TYPE + " = CASE WHEN " + Columns.SCOPE_TYPE
            + " = ? THEN ? ELSE ? END, " + LAST_MODIFIED + " = ? WHERE " + ID + " = ?";
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
         ps.setInt(1, SavedSearch.SCOPE_GLOBAL);
         ps.setInt(2, SavedSearch.SCOPE_PERSONAL);
         ps.setInt(3, SavedSearch.SCOPE_GLOBAL);
         ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
         ps.setString(5, Id);
         ps.executeUpdate();
      }
   }

   /** The global search named name. */
   public boolean findGlobalSavedSearchByName(AppContext ctx, String name, SavedSearch search) throws SQLException
   {
      return findOne(ctx, search, Columns.NAME + " = ? AND " + Columns.SCOPE_TYPE + " = ?", name, SavedSearch.SCOPE_GLOBAL);
   }

   /** The personal search of userID named name. */
   public boolean findPersonalSavedSearchByName(AppContext ctx, String name, String userID, SavedSearch search)
         throws SQLException
   {
      return findOne(ctx, search, Columns.NAME + " = ? AND " + Columns.USER_ID + " = ? AND " + Columns.SCOPE_TYPE + " <> ?",
            name, userID, SavedSearch.SCOPE_GLOBAL);
   }

   /** The personal search of userID named name, else the global one of that name. */
   public boolean findSavedSearchByName(AppContext ctx, String name, String userID, SavedSearch search)
         throws SQLException
   {
      return findPersonalSavedSearchByName(ctx, name, userID, search)
            || findGlobalSavedSearchByName(ctx, name, search);
   }

   /** The search named name that userID owns or that is global; the user's own comes first. */
   public boolean loadAccessibleSavedSearchByName(AppContext ctx, String name, String userID, SavedSearch search)
         throws SQLException
   {
      return findSavedSearchByName(ctx, name, userID, search);
   }

   /** The search Id when userID owns it or it is global. */
   public boolean loadAccessibleSavedSearchById(AppContext ctx, String Id, String userID, SavedSearch search)
         throws SQLException
   {
      return findOne(ctx, search, ID + " = ? AND (" + Columns.USER_ID + " = ? OR " + Columns.SCOPE_TYPE + " = ?)",
            Id, userID, SavedSearch.SCOPE_GLOBAL);
   }

   /**
    * Loads the first search not marked deleted that matches where into search; false when there
    * is none, and search stays empty.
    */
   private boolean findOne(AppContext ctx, SavedSearch search, String where, Object... values) throws SQLException
   {
      search.clear();
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      String sql = formatter.getStatement() + " WHERE " + DELETED + " = 0 AND " + where;
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         try (ResultSet rs = ps.executeQuery()) {
            if (rs.next() && loadData(rs, search)) {
               search.successfulUpdate();
               return true;
            }
         }
      }
      search.clear();
      return false;
   }

   /**
    * True when another search not marked deleted has the same owner and name (the table's unique
    * key), or, for a global search, when another global search has its name.
    */
   private boolean nameInUse(AppContext ctx, SavedSearch search, String exceptId) throws SQLException
   {
      String sql = "SELECT COUNT(*) FROM " + TABLENAME + " WHERE " + DELETED + " = 0 AND " + Columns.NAME + " = ? AND ("
            + Columns.USER_ID + " = ? OR (? = " + SavedSearch.SCOPE_GLOBAL + " AND " + Columns.SCOPE_TYPE + " = "
            + SavedSearch.SCOPE_GLOBAL + "))" + (null == exceptId ? "" : " AND " + ID + " <> ?");
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
         ps.setString(1, search.getName());
         ps.setString(2, search.getUserID());
         ps.setInt(3, search.getScopeType());
         if (null != exceptId)
            ps.setString(4, exceptId);
         try (ResultSet rs = ps.executeQuery()) {
            return rs.next() && rs.getInt(1) > 0;
         }
      }
   }

	/**
	 * Loads the savedsearch through the bulk FetchHandler.
	 */
	public FetchResult<SavedSearch> load(FetchHandler fh, AppContext ctx, String Id) {
		return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<SavedSearch>(TABLENAME) {
			@Override
			protected SavedSearch makeItem() {
				return new SavedSearch();
			}
		});
	}
}
