package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * Reads and writes the rows of Hierarchical_Boards.
 */
public class HierarchicalBoardDB extends BaseObjectDB<HierarchicalBoard> implements IDestroy
{
   public static final String TABLENAME = "Hierarchical_Boards";

   public static class Columns
   {
      public static final String BOARDID = "boardid";
      public static final String FOLDERID = "folderid";
      public static final String BOARD_FOLDER_KEY = "board_folder_key";
   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected HierarchicalBoard makeItem()
   {
      return new HierarchicalBoard();
   }

   @Override
   protected boolean loadData(ResultSet rs, HierarchicalBoard object) throws SQLException
   {
      if (!super.loadData(rs, object))
         return false;
      loadFields(rs, object, "");
      return true;
   }

   /** Reads the row's own columns, named with prefix (as a view names them) or not. */
   @Override
   public void loadDataWithPrefix(ResultSet rs, HierarchicalBoard object, String prefix) throws SQLException
   {
      super.loadDataWithPrefix(rs, object, prefix);
      loadFields(rs, object, null == prefix ? "" : prefix);
   }

   protected void loadFields(ResultSet rs, HierarchicalBoard object, String prefix) throws SQLException
   {
      object.setBoardID(JdbcUtility.getID(rs, prefix + Columns.BOARDID));
      object.setFolderID(JdbcUtility.getID(rs, prefix + Columns.FOLDERID));
      object.setFullPath(JdbcUtility.getString(rs, prefix + Columns.BOARD_FOLDER_KEY));
   }

   @Override
   protected void setupData(SqlUpdateFormatter formatter, HierarchicalBoard object)
   {
      formatter.addIdField(Columns.BOARDID, object.getBoardID());
      formatter.addIdField(Columns.FOLDERID, object.getFolderID());
      formatter.addStringField(Columns.BOARD_FOLDER_KEY, object.getFullPath(), false);
      formatter.addBooleanField(DELETED, object.isDeleted());
   }

   public boolean load(AppContext ctx, String Id, HierarchicalBoard object) throws SQLException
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

   /** The view that joins each node with its board and folder. */
   public static final String VIEWNAME = "hierarchical_boards_view";
   /** The path of the nodes on the top level. */
   public static final String ROOT_PATH = "0";

   /** The path of the children of the node id whose own path is path. */
   protected static String childrenPath(String id, String path)
   {
      return null == path || 0 == path.length() || ROOT_PATH.equals(path) ? id : path + id;
   }

   /** The stored path of node Id; empty when there is no such node. */
   public String getPathByID(AppContext ctx, String Id) throws SQLException
   {
      HierarchicalBoard node = new HierarchicalBoard();
      return load(ctx, Id, node) && !node.isDeleted() ? node.getFullPath() : "";
   }

   /** True when node Id stands for a board. */
   public boolean isNodeBoard(AppContext ctx, String Id) throws SQLException
   {
      HierarchicalBoard node = new HierarchicalBoard();
      return load(ctx, Id, node) && null != node.getBoardID() && 0 != node.getBoardID().length();
   }

   /**
    * False when the view's node is a folder whose name another folder on the level under parentId
    * (the top level when isRoot) already has.
    */
   public boolean checkUniqueFolderNameInLevel(AppContext ctx, boolean isRoot, String parentId,
         HierarchicalBoardView view) throws SQLException, Exception
   {
      BoardFolder folder = view.getFolder();
      String name = null == folder ? null : folder.getFolderName();
      if (null == name || 0 == name.length())
         return true;
      Vector<HierarchicalBoardView> level = new Vector<HierarchicalBoardView>();
      if (isRoot)
         loadRootLevel(ctx, level, null);
      else
         loadLevel(ctx, parentId, level, null);
      for (HierarchicalBoardView node : level) {
         if (null != node.getFolder() && name.equalsIgnoreCase(node.getFolder().getFolderName())
               && !node.getObjectID().equals(view.getObjectID()))
            return false;
      }
      return true;
   }

   /** The node Id and all nodes under it. */
   public boolean loadBranch(AppContext ctx, String Id, Vector<HierarchicalBoardView> list, Vector filterList)
         throws SQLException, Exception
   {
      String path = getPathByID(ctx, Id);
      String children = childrenPath(Id, path);
      return select(ctx, list, filterList, null,
            node -> Id.equals(node.getObjectID()) || node.getHierarchicalBoard().getFullPath().startsWith(children));
   }

   /** The nodes right under node Id. */
   public boolean loadLevel(AppContext ctx, String Id, Vector<HierarchicalBoardView> list, Vector filterList)
         throws SQLException, Exception
   {
      String children = childrenPath(Id, getPathByID(ctx, Id));
      return select(ctx, list, filterList, null, node -> children.equals(node.getHierarchicalBoard().getFullPath()));
   }

   /** The nodes on the top level. */
   public boolean loadRootLevel(AppContext ctx, Vector<HierarchicalBoardView> list, Vector filterList)
         throws SQLException, Exception
   {
      return select(ctx, list, filterList, null, node -> ROOT_PATH.equals(node.getHierarchicalBoard().getFullPath()));
   }

   /** The node Id alone. */
   public boolean loadSingle(AppContext ctx, String Id, Vector<HierarchicalBoardView> list) throws SQLException, Exception
   {
      return select(ctx, list, null, null, node -> Id.equals(node.getObjectID()));
   }

   /**
    * The node that path leads to: path is the IDs from the top down to the node, the node's own
    * ID last. Null when there is none.
    */
   public HierarchicalBoardView loadByPath(AppContext ctx, String path) throws SQLException, Exception
   {
      if (null == path || path.length() < ID_LENGTH)
         return null;
      String id = path.substring(path.length() - ID_LENGTH);
      String parents = path.substring(0, path.length() - ID_LENGTH);
      String expected = 0 == parents.length() ? ROOT_PATH : parents;
      Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>();
      select(ctx, list, null, null,
            node -> id.equals(node.getObjectID()) && expected.equals(node.getHierarchicalBoard().getFullPath()));
      return list.isEmpty() ? null : list.get(0);
   }

   /** The nodes of the boards with code boardCode. */
   public boolean loadBoardNode(AppContext ctx, String boardCode, Vector<HierarchicalBoardView> list)
         throws SQLException, Exception
   {
      return select(ctx, list, null, null, node -> null != node.getBoard() && null != boardCode
            && boardCode.equals(node.getBoard().getBoardCode()));
   }

   /** The nodes of folder folderId. */
   public boolean loadFolderNode(AppContext ctx, String folderId, Vector<HierarchicalBoardView> list)
         throws SQLException, Exception
   {
      return select(ctx, list, null, null, node -> null != node.getFolder() && null != folderId
            && folderId.equals(node.getFolder().getObjectID()));
   }

   /** The nodes above node Id, from the top down. */
   public boolean loadParents(AppContext ctx, String Id, Vector<HierarchicalBoardView> list, Vector filterList)
         throws SQLException, Exception
   {
      String path = getPathByID(ctx, Id);
      java.util.List<String> ids = new java.util.ArrayList<String>();
      if (!ROOT_PATH.equals(path))
         for (int i = 0; i + ID_LENGTH <= path.length(); i += ID_LENGTH)
            ids.add(path.substring(i, i + ID_LENGTH));
      Vector<HierarchicalBoardView> found = new Vector<HierarchicalBoardView>();
      boolean retval = select(ctx, found, filterList, null, node -> ids.contains(node.getObjectID()));
      for (String id : ids)
         for (HierarchicalBoardView node : found)
            if (id.equals(node.getObjectID()))
               list.add(node);
      return retval;
   }

   /** All nodes, ordered by path. */
   public boolean loadTree(AppContext ctx, Vector<HierarchicalBoardView> list, Vector filterList)
         throws SQLException, Exception
   {
      return select(ctx, list, filterList, null, node -> true);
   }

   /** The nodes changed after modifiedSince, deleted ones included. */
   public Vector<HierarchicalBoardView> loadTreeModifiedSince(AppContext ctx, long modifiedSince)
         throws SQLException, Exception
   {
      Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>();
      select(ctx, list, null, new Timestamp(modifiedSince), node -> true);
      return list;
   }

   /** The length of an object ID, as the paths join them. */
   private static final int ID_LENGTH = 16;

   /**
    * Reads the rows of the view that match filterList (nodes not deleted, or with since the nodes
    * changed after it) and adds those that keep accepts to list, ordered by path.
    */
   private boolean select(AppContext ctx, Vector<HierarchicalBoardView> list, Vector filterList, Timestamp since,
         Predicate<HierarchicalBoardView> keep) throws SQLException
   {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      if (null == since)
         formatter.addBooleanWhereField(false, "HB_DELETED");
      else
         formatter.addTimestampWhereField(since, "HB_Last_Modified", (short) 5);
      if (null != filterList && !filterList.isEmpty())
         new Filter().buildWhereClause(formatter, filterList);
      formatter.addOrderByField("HB_board_folder_key");
      try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement());
            ResultSet rs = ps.executeQuery()) {
         while (rs.next()) {
            HierarchicalBoardView node = readView(rs);
            if (keep.test(node))
               list.add(node);
         }
      }
      return true;
   }

   /** One row of the view as a node with its board or folder. */
   protected HierarchicalBoardView readView(ResultSet rs) throws SQLException
   {
      HierarchicalBoardView view = new HierarchicalBoardView();
      HierarchicalBoard node = view.getHierarchicalBoard();
      node.setObjectID(JdbcUtility.getID(rs, "HB_ID"));
      node.setDeleted(JdbcUtility.getBoolean(rs, "HB_DELETED"));
      node.setModTimeStamp(rs.getTimestamp("HB_Last_Modified"));
      node.setFullPath(JdbcUtility.getString(rs, "HB_board_folder_key"));
      String boardID = JdbcUtility.getID(rs, "B_ID");
      String folderID = JdbcUtility.getID(rs, "BF_id");
      node.setBoardID(null == boardID ? "" : boardID);
      node.setFolderID(null == folderID ? "" : folderID);
      node.successfulUpdate();
      if (null != boardID && 0 != boardID.length()) {
         Board board = new Board();
         new BoardDB().loadDataWithPrefix(rs, board, "B_");
         view.setBoard(board);
      }
      if (null != folderID && 0 != folderID.length()) {
         BoardFolder folder = new BoardFolder();
         folder.setObjectID(folderID);
         folder.setDeleted(JdbcUtility.getBoolean(rs, "BF_Deleted"));
         folder.setModTimeStamp(rs.getTimestamp("BF_Last_Modified"));
         folder.setFolderName(JdbcUtility.getString(rs, "BF_folderName"));
         folder.successfulUpdate();
         view.setFolder(folder);
      }
      return view;
   }
}
