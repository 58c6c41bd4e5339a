/*
 * Maps BoardFolder objects to and from Board_Folder rows through the hooks of BaseObjectDB.
 * tableName and makeItem name the table and the item type, loadData and loadDataWithPrefix read
 * the folder name after the base columns, and setupData lists what an insert or update writes. The
 * ID-based load, markAsDeleted and destroy pass TABLENAME to the inherited methods.
 * loadListModifiedSince serves a change feed by last-modified timestamp.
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
 * Reads and writes the rows of Board_Folder.
 */
public class BoardFolderDB extends BaseObjectDB<BoardFolder> implements IDestroy
{
   public static final String TABLENAME = "Board_Folder";

   public static class Columns
   {
      public static final String FOLDERNAME = "folderName";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected BoardFolder makeItem()
   {
      return new BoardFolder();
   }

   @Override
   protected boolean loadData(ResultSet rs, BoardFolder object) throws SQLException
   {
      // A false result from the base read means the row is not used, so the folder name is skipped
      // and the caller drops the row.
      if (!super.loadData(rs, object))
         return false;
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, BoardFolder object, String prefix) throws SQLException
   {
      super.loadDataWithPrefix(rs, object, prefix);
      // A null prefix becomes "" so the column looked up is "folderName" and not "nullfolderName".
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   protected void loadFields(ResultSet rs, BoardFolder object, String prefix) throws SQLException
   {
      object.setFolderName(JdbcUtility.getString(rs, prefix + Columns.FOLDERNAME));
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, BoardFolder object)
   {
      formatter.addStringField(Columns.FOLDERNAME, object.getFolderName(), false);
      // The deleted flag is written along with the name, so a soft delete goes through the same
      // update path as a rename.
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, BoardFolder object) throws SQLException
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

   /** The folders changed after modifiedSince, deleted ones included. */
   public Vector<BoardFolder> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException
   {
      Vector<BoardFolder> list = new Vector<BoardFolder>();
      // Strict greater-than: a row changed exactly at modifiedSince is not returned again. No
      // deleted filter, so soft-deleted folders are included.
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(
            "SELECT * FROM " + TABLENAME + " WHERE " + LAST_MODIFIED + " > ?")) {
         setTimestampAsParameter(ps, modifiedSince, "BoardFolderDB");
         try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
               BoardFolder folder = new BoardFolder();
               // Rows the base loadData refuses are skipped; the others are marked with
               // successfulUpdate before they join the list.
               if (loadData(rs, folder)) {
                  folder.successfulUpdate();
                  list.add(folder);
               }
            }
         }
      }
      return list;
   }
}
