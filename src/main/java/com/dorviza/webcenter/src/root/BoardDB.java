/*
 * Maps Board objects to rows of the Board table and back. Reading goes through loadData, which
 * lets the base class read the shared columns and then has loadFields read this table's own, with
 * an optional prefix for columns named by a view. Writing goes through setupData, which hands each
 * field to a SqlUpdateFormatter under its plain column name. loadDependedBoardList finds the
 * boards built with a given board by running one three-parameter query through loadBoards, and
 * isBoardDepended and isInUse reduce that list to yes or no.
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
 * Reads and writes the rows of Board.
 */
public class BoardDB extends BaseObjectDB<Board> implements IDestroy
{
   /**
    * The dependency query spells the table name out as "Board" instead of using this constant, so
    * renaming the table means changing both.
    */
   public static final String TABLENAME = "Board";

   /**
    * These names serve both reading and writing, so changing one moves both; when reading they are
    * appended to the prefix, so prefix Board gives Boarddescription.
    */
   public static class Columns
   {
      /**
       * Only used without a prefix; with a prefix, loadFields reads the column <prefix>Code
       * instead.
       */
      public static final String BOARDCODE = "boardCode";
      public static final String DESCRIPTION = "description";
      public static final String BOARDCALIPER = "boardCaliper";
      public static final String BOARDFLUTE = "boardFlute";
      public static final String VALIDATED = "validated";
      public static final String TESTCODE = "testCode";
      public static final String TESTVALUE = "testValue";
      public static final String INSIDELOSS = "insideLoss";
      public static final String OUTSIDEGAIN = "outsideGain";
      public static final String ROUNDINGVALUE = "roundingValue";
      public static final String LINER1 = "liner1";
      public static final String MEDIUM1 = "medium1";
      public static final String LINER2 = "liner2";
      public static final String MEDIUM2 = "medium2";
      public static final String LINER3 = "liner3";
      public static final String BASISWEIGHT = "basisWeight";
      public static final String BASISCOST = "basisCost";
      /**
       * These nine columns hold IDs: they are read with getID and written with addIdField, like
       * BOARDFLUTE.
       */
      public static final String L1 = "L1";
      public static final String M1 = "M1";
      public static final String L2 = "L2";
      public static final String M2 = "M2";
      public static final String L3A = "L3A";
      public static final String L3B = "L3B";
      public static final String M3 = "M3";
      public static final String L4 = "L4";
      public static final String M4 = "M4";
      public static final String L5 = "L5";
      public static final String TRANSPARENCY = "transparency";
      public static final String OUTSIDEDIFFUSECOLOR = "outsideDiffuseColor";
      public static final String OUTSIDEAMBIENTCOLOR = "outsideAmbientColor";
      public static final String OUTSIDESPECULARCOLOR = "outsideSpecularColor";
      public static final String INSIDEDIFFUSECOLOR = "insideDiffuseColor";
      public static final String INSIDEAMBIENTCOLOR = "insideAmbientColor";
      public static final String INSIDESPECULARCOLOR = "insideSpecularColor";
      public static final String OUTSIDETEXTUREIMAGE = "outsideTextureimage";
      public static final String OUTSIDETEXTUREHEIGHT = "outsideTextureHeight";
      public static final String OUTSIDETEXTUREWIDTH = "outsideTextureWidth";
      public static final String INSIDETEXTUREIMAGE = "insideTextureimage";
      public static final String INSIDETEXTUREHEIGHT = "insideTextureHeight";
      public static final String INSIDETEXTUREWIDTH = "insideTextureWidth";
      public static final String FLUTETEXTUREIMAGE = "fluteTextureimage";
      /**
       * Lower-case w, the same as the field in Board.
       */
      public static final String FLUTETEXTUREWIDTH = "fluteTexturewidth";
      public static final String FLUTETEXTUREOPTION = "fluteTextureOption";
      public static final String ADHESIVEWEIGHT = "adhesiveWeight";
      public static final String ADHESIVECOST = "adhesiveCost";
   }

   /**
    * Gives the base class the name of the table this class works on.
    */
   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   /**
    * The blank board the base class fills, with every field at its default.
    */
   @Override
   protected Board makeItem()
   {
      return new Board();
   }

   /**
    * Returns false without reading this table's columns when the base class returns false for the
    * row, and loadBoards then leaves that row out.
    */
   @Override
   protected boolean loadData(ResultSet rs, Board object) throws SQLException
   {
      if (!super.loadData(rs, object))
         return false;
      // An empty prefix makes loadFields read boardCode and the other plain column names.
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, Board object, String prefix) throws SQLException
   {
      // The base class reads its shared columns under the same prefix.
      super.loadDataWithPrefix(rs, object, prefix);
      // A null prefix becomes an empty one; otherwise Java string concatenation would look for
      // columns such as nulldescription.
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   /**
    * Passes every column through its setter, so the board's _Modified flag ends up set; with
    * prefix Board it reads BoardCode, Boarddescription, BoardboardCaliper and so on.
    */
   protected void loadFields(ResultSet rs, Board object, String prefix) throws SQLException
   {
      // The views name the code column <prefix>Code.
      object.setBoardCode(JdbcUtility.getString(rs, prefix.isEmpty() ? Columns.BOARDCODE : prefix + "Code"));
      object.setDescription(JdbcUtility.getString(rs, prefix + Columns.DESCRIPTION));
      // ResultSet.getDouble returns 0 for a SQL NULL, so a missing caliper reads as 0 rather than
      // failing; the same holds for each getDouble and getInt below.
      object.setBoardCaliper(rs.getDouble(prefix + Columns.BOARDCALIPER));
      // The flute is read as an ID, the same way as the slots L1 to L5 and M1 to M4.
      object.setBoardFlute(JdbcUtility.getID(rs, prefix + Columns.BOARDFLUTE));
      object.setValidated(JdbcUtility.getBoolean(rs, prefix + Columns.VALIDATED));
      object.setTestCode(JdbcUtility.getString(rs, prefix + Columns.TESTCODE));
      object.setTestValue(rs.getDouble(prefix + Columns.TESTVALUE));
      object.setInsideLoss(rs.getDouble(prefix + Columns.INSIDELOSS));
      object.setOutsideGain(rs.getDouble(prefix + Columns.OUTSIDEGAIN));
      object.setRoundingValue(rs.getDouble(prefix + Columns.ROUNDINGVALUE));
      // The liner and medium text columns go through getString, while L1 to L5 and M1 to M4 below
      // go through getID.
      object.setLiner1(JdbcUtility.getString(rs, prefix + Columns.LINER1));
      object.setMedium1(JdbcUtility.getString(rs, prefix + Columns.MEDIUM1));
      object.setLiner2(JdbcUtility.getString(rs, prefix + Columns.LINER2));
      object.setMedium2(JdbcUtility.getString(rs, prefix + Columns.MEDIUM2));
      object.setLiner3(JdbcUtility.getString(rs, prefix + Columns.LINER3));
      object.setBasisWeight(rs.getDouble(prefix + Columns.BASISWEIGHT));
      object.setBasisCost(rs.getDouble(prefix + Columns.BASISCOST));
      object.setL1(JdbcUtility.getID(rs, prefix + Columns.L1));
      object.setM1(JdbcUtility.getID(rs, prefix + Columns.M1));
      object.setL2(JdbcUtility.getID(rs, prefix + Columns.L2));
      object.setM2(JdbcUtility.getID(rs, prefix + Columns.M2));
      object.setL3A(JdbcUtility.getID(rs, prefix + Columns.L3A));
      object.setL3B(JdbcUtility.getID(rs, prefix + Columns.L3B));
      object.setM3(JdbcUtility.getID(rs, prefix + Columns.M3));
      object.setL4(JdbcUtility.getID(rs, prefix + Columns.L4));
      object.setM4(JdbcUtility.getID(rs, prefix + Columns.M4));
      object.setL5(JdbcUtility.getID(rs, prefix + Columns.L5));
      object.setTransparency(rs.getDouble(prefix + Columns.TRANSPARENCY));
      object.setOutsideDiffuseColor(rs.getInt(prefix + Columns.OUTSIDEDIFFUSECOLOR));
      object.setOutsideAmbientColor(rs.getInt(prefix + Columns.OUTSIDEAMBIENTCOLOR));
      object.setOutsideSpecularColor(rs.getInt(prefix + Columns.OUTSIDESPECULARCOLOR));
      object.setInsideDiffuseColor(rs.getInt(prefix + Columns.INSIDEDIFFUSECOLOR));
      object.setInsideAmbientColor(rs.getInt(prefix + Columns.INSIDEAMBIENTCOLOR));
      object.setInsideSpecularColor(rs.getInt(prefix + Columns.INSIDESPECULARCOLOR));
      object.setOutsideTextureimage(JdbcUtility.getString(rs, prefix + Columns.OUTSIDETEXTUREIMAGE));
      object.setOutsideTextureHeight(rs.getDouble(prefix + Columns.OUTSIDETEXTUREHEIGHT));
      object.setOutsideTextureWidth(rs.getInt(prefix + Columns.OUTSIDETEXTUREWIDTH));
      object.setInsideTextureimage(JdbcUtility.getString(rs, prefix + Columns.INSIDETEXTUREIMAGE));
      object.setInsideTextureHeight(rs.getDouble(prefix + Columns.INSIDETEXTUREHEIGHT));
      object.setInsideTextureWidth(rs.getInt(prefix + Columns.INSIDETEXTUREWIDTH));
      object.setFluteTextureimage(JdbcUtility.getString(rs, prefix + Columns.FLUTETEXTUREIMAGE));
      object.setFluteTexturewidth(rs.getInt(prefix + Columns.FLUTETEXTUREWIDTH));
      object.setFluteTextureOption(rs.getInt(prefix + Columns.FLUTETEXTUREOPTION));
      object.setAdhesiveWeight(rs.getDouble(prefix + Columns.ADHESIVEWEIGHT));
      object.setAdhesiveCost(rs.getDouble(prefix + Columns.ADHESIVECOST));
   }

   /**
    * Writes each field under its unprefixed column name, in the order loadFields reads them, plus
    * the deleted flag; the medium list is not written.
    */
   @Override
   protected void setupData(SqlUpdateFormatter formatter, Board object)
   {
      // Written under boardCode, the name loadFields reads when there is no prefix.
      formatter.addStringField(Columns.BOARDCODE, object.getBoardCode(), false);
      formatter.addStringField(Columns.DESCRIPTION, object.getDescription(), false);
      formatter.addDoubleField(Columns.BOARDCALIPER, object.getBoardCaliper());
      // Written as an ID, matching the getID read in loadFields.
      formatter.addIdField(Columns.BOARDFLUTE, object.getBoardFlute());
      formatter.addBooleanField(Columns.VALIDATED, object.isValidated());
      formatter.addStringField(Columns.TESTCODE, object.getTestCode(), false);
      formatter.addDoubleField(Columns.TESTVALUE, object.getTestValue());
      formatter.addDoubleField(Columns.INSIDELOSS, object.getInsideLoss());
      formatter.addDoubleField(Columns.OUTSIDEGAIN, object.getOutsideGain());
      formatter.addDoubleField(Columns.ROUNDINGVALUE, object.getRoundingValue());
      formatter.addStringField(Columns.LINER1, object.getLiner1(), false);
      formatter.addStringField(Columns.MEDIUM1, object.getMedium1(), false);
      formatter.addStringField(Columns.LINER2, object.getLiner2(), false);
      formatter.addStringField(Columns.MEDIUM2, object.getMedium2(), false);
      formatter.addStringField(Columns.LINER3, object.getLiner3(), false);
      formatter.addDoubleField(Columns.BASISWEIGHT, object.getBasisWeight());
      formatter.addDoubleField(Columns.BASISCOST, object.getBasisCost());
      formatter.addIdField(Columns.L1, object.getL1());
      formatter.addIdField(Columns.M1, object.getM1());
      formatter.addIdField(Columns.L2, object.getL2());
      formatter.addIdField(Columns.M2, object.getM2());
      formatter.addIdField(Columns.L3A, object.getL3A());
      formatter.addIdField(Columns.L3B, object.getL3B());
      formatter.addIdField(Columns.M3, object.getM3());
      formatter.addIdField(Columns.L4, object.getL4());
      formatter.addIdField(Columns.M4, object.getM4());
      formatter.addIdField(Columns.L5, object.getL5());
      formatter.addDoubleField(Columns.TRANSPARENCY, object.getTransparency());
      formatter.addIntField(Columns.OUTSIDEDIFFUSECOLOR, object.getOutsideDiffuseColor());
      formatter.addIntField(Columns.OUTSIDEAMBIENTCOLOR, object.getOutsideAmbientColor());
      formatter.addIntField(Columns.OUTSIDESPECULARCOLOR, object.getOutsideSpecularColor());
      formatter.addIntField(Columns.INSIDEDIFFUSECOLOR, object.getInsideDiffuseColor());
      formatter.addIntField(Columns.INSIDEAMBIENTCOLOR, object.getInsideAmbientColor());
      formatter.addIntField(Columns.INSIDESPECULARCOLOR, object.getInsideSpecularColor());
      formatter.addStringField(Columns.OUTSIDETEXTUREIMAGE, object.getOutsideTextureimage(), false);
      formatter.addDoubleField(Columns.OUTSIDETEXTUREHEIGHT, object.getOutsideTextureHeight());
      formatter.addIntField(Columns.OUTSIDETEXTUREWIDTH, object.getOutsideTextureWidth());
      formatter.addStringField(Columns.INSIDETEXTUREIMAGE, object.getInsideTextureimage(), false);
      formatter.addDoubleField(Columns.INSIDETEXTUREHEIGHT, object.getInsideTextureHeight());
      formatter.addIntField(Columns.INSIDETEXTUREWIDTH, object.getInsideTextureWidth());
      formatter.addStringField(Columns.FLUTETEXTUREIMAGE, object.getFluteTextureimage(), false);
      formatter.addIntField(Columns.FLUTETEXTUREWIDTH, object.getFluteTexturewidth());
      formatter.addIntField(Columns.FLUTETEXTUREOPTION, object.getFluteTextureOption());
      formatter.addDoubleField(Columns.ADHESIVEWEIGHT, object.getAdhesiveWeight());
      formatter.addDoubleField(Columns.ADHESIVECOST, object.getAdhesiveCost());
      // The deleted flag goes out with the other columns, so saving a board also saves its
      // isDeleted state.
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   /**
    * Reads the board with ID Id from this table into object; the boolean comes from the base
    * class.
    */
   public boolean load(AppContext ctx, String Id, Board object) throws SQLException
   {
      return load(ctx, TABLENAME, Id, object);
   }

   /**
    * Passes this table's name to the base class, which marks the row.
    */
   public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
   {
      markAsDeleted(ctx, Id, TABLENAME);
   }

   /**
    * Hands the removal to the base class with this table's name.
    */
   @Override
   public void destroy(AppContext ctx, String Id) throws SQLException
   {
      destroy(ctx, Id, TABLENAME);
   }

   /** The boards, other than boardID, that use boardID as a liner or through one of their mediums. */
   private static final String DEPENDED_ON_BOARD = "SELECT * FROM " + "Board" + " WHERE Deleted = 0 AND Id <> ? AND (? IN (L1, L2, L3A, L3B, L4, L5)"
         + " OR EXISTS (SELECT 1 FROM Medium m WHERE m.Deleted = 0 AND m.boardid = ? AND m.Id IN (Board.M1, Board.M2, Board.M3, Board.M4)))";

   /**
    * All three parameters of DEPENDED_ON_BOARD are boardID: the first keeps the board itself out,
    * the second matches it in any liner slot, and the third finds non-deleted mediums whose
    * boardid is boardID and whose Id is in the board's M1 to M4. For boardID 7, a board with L2 =
    * 7 is returned, a board whose M3 names a medium with boardid 7 is returned, and board 7 itself
    * is not, even if its own L1 is 7. Deleted boards are skipped.
    */
   public Vector<Board> loadDependedBoardList(AppContext ctx, String boardID) throws SQLException
   {
      // The arguments fill the ? marks in order, one per mark; here all three carry the same
      // value.
      return loadBoards(ctx, DEPENDED_ON_BOARD, boardID, boardID, boardID);
   }

   /** True when another board is made with board boardID. */
   public boolean isBoardDepended(AppContext ctx, String boardID) throws SQLException
   {
      // Loads the full list of dependent boards only to test whether it is empty.
      return !loadDependedBoardList(ctx, boardID).isEmpty();
   }

   /** True when another board is made with board boardID, so that it may not be deleted. */
   public boolean isInUse(AppContext ctx, String boardID) throws SQLException
   {
      // A board counts as in use only when another board depends on it; no other kind of reference
      // is checked here.
      return isBoardDepended(ctx, boardID);
   }

   /** The boards not marked deleted that sql (with its parameters values) selects. */
   static Vector<Board> loadBoards(AppContext ctx, String sql, Object... values) throws SQLException
   {
      // Starts empty and is returned as it is when no row is selected, so callers get an empty
      // vector, never null.
      Vector<Board> list = new Vector<Board>();
      // Made only so that this static method can call the instance method loadData.
      BoardDB db = new BoardDB();
      // The statement is closed by try-with-resources; the connection taken from ctx is not closed
      // here.
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
         // JDBC parameter indexes start at 1, so values[0] fills the first ? mark; values needs
         // one entry per mark, in order.
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         // The result set is closed by its own try-with-resources, before the statement.
         try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
               Board board = new Board();
               // Rows for which loadData returns false are left out of the list.
               if (db.loadData(rs, board)) {
                  // Called after loading, because the setters used by loadFields have set
                  // _Modified on the board.
                  board.successfulUpdate();
                  list.add(board);
               }
            }
         }
      }
      return list;
   }
}
