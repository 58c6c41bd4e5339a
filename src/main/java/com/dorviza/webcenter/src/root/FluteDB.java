/*
 * Maps Flute objects to the Flute table through the BaseObjectDB hooks. makeItem supplies empty
 * objects, loadData and loadDataWithPrefix fill them from a result row through loadFields, and
 * setupData hands the fields to the update formatter. load, markAsDeleted and destroy pass the
 * table name on to the base versions. A flute counts as in use while an undeleted board names it
 * as its own flute, or as the flute of an undeleted medium in one of its four medium slots.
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
 * Reads and writes the rows of Flute.
 */
public class FluteDB extends BaseObjectDB<Flute> implements IDestroy
{
   public static final String TABLENAME = "Flute";

   public static class Columns
   {
      public static final String FLUTECODE = "fluteCode";
      public static final String FLUTEHEIGHT = "fluteheight";
      public static final String FLUTEPITCH = "flutePitch";
      public static final String TAKEUPFACTOR = "takeupFactor";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected Flute makeItem()
   {
      return new Flute();
   }

   @Override
   protected boolean loadData(ResultSet rs, Flute object) throws SQLException
   {
      // When the base load refuses the row, the flute fields are left untouched and false is
      // returned.
      if (!super.loadData(rs, object))
         return false;
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, Flute object, String prefix) throws SQLException
   {
      super.loadDataWithPrefix(rs, object, prefix);
      // A null prefix is read as no prefix, so the plain column names are used.
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   protected void loadFields(ResultSet rs, Flute object, String prefix) throws SQLException
   {
      object.setFluteCode(JdbcUtility.getString(rs, prefix + Columns.FLUTECODE));
      // rs.getDouble yields 0 for a SQL NULL, so a missing height, pitch or factor loads as 0.
      object.setFluteHeight(rs.getDouble(prefix + Columns.FLUTEHEIGHT));
      object.setFlutePitch(rs.getDouble(prefix + Columns.FLUTEPITCH));
      object.setTakeupFactor(rs.getDouble(prefix + Columns.TAKEUPFACTOR));
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, Flute object)
   {
      formatter.addStringField(Columns.FLUTECODE, object.getFluteCode(), false);
      formatter.addDoubleField(Columns.FLUTEHEIGHT, object.getFluteHeight());
      formatter.addDoubleField(Columns.FLUTEPITCH, object.getFlutePitch());
      formatter.addDoubleField(Columns.TAKEUPFACTOR, object.getTakeupFactor());
      // The deleted flag is written with the other fields, so saving a flute also stores whether
      // it is deleted.
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, Flute object) throws SQLException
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

   /** The boards of flute fluteID, or using a medium of it. */
   private static final String DEPENDED_ON_FLUTE = "SELECT * FROM Board WHERE Deleted = 0 AND (boardFlute = ?"
         + " OR EXISTS (SELECT 1 FROM Medium m WHERE m.Deleted = 0 AND m.fluteid = ? AND m.Id IN (Board.M1, Board.M2, Board.M3, Board.M4)))";

   public Vector<Board> loadDependedBoardList(AppContext ctx, String fluteID) throws SQLException
   {
      // Both placeholders take fluteID: the first matches Board.boardFlute, and the second matches
      // a medium's fluteid.
      return BoardDB.loadBoards(ctx, DEPENDED_ON_FLUTE, fluteID, fluteID);
   }

   /** True when a board is made with flute fluteID, so that it may not be deleted. */
   public boolean isInUse(AppContext ctx, String fluteID) throws SQLException
   {
      // Builds the dependent board list and answers whether it has any entry, so a flute with no
      // undeleted dependent board is not in use.
      return !loadDependedBoardList(ctx, fluteID).isEmpty();
   }
}
