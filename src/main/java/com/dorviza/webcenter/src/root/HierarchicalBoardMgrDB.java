package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.OracleFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SimpleField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class HierarchicalBoardMgrDB extends HierarchicalBoardDB {
	
	/**
	 * DB access object for Boards
	 */
	protected BoardDB boardDB = new BoardDB();	
	/**
	 * DB access object for Folders
	 */
	protected BoardFolderDB folderDB = new BoardFolderDB();	
	
	/**
	 * This method adds a portion of hierarchical tree according to a baseView object
	 * @param Id the id of the added node
	 * @param parentId the id of the parent the added node will be as child, this node should already exists in the hierarchical tree, for adding root node please pass null or empty string.
	 * @param baseView the view of the added node.
	 * @throws SQLException
	 * @throws Exception
	 */
	public void addHierarchicalBoard(AppContext ctx, String Id , String parentId,  HierarchicalBoardView baseView) throws SQLException, Exception {			
		if (!checkInsertParam(baseView))
		{
			throw new Exception("Invalid parameters.");
		}
		//get parent info		
		String parentPath = "";
		if (parentId != null && parentId.length() != 0)  //parent is not root
		{
			parentPath = getPathByID(ctx, parentId);			
			// An empty path from the lookup is treated as a missing parent. Level-1 parents have
			// path "0", so they still pass this check.
			if (parentPath == null || parentPath.length() == 0) //parent does not exist
			{
				throw new Exception("Invalid parentID.");					
			}	
		}
		else  //child is a node on Level 1
		{
			// "0" is the path marker for nodes with no parent. generateNewPath gives the new node
			// this same value.
			parentPath = "0";
		}
		//check that parent is not board
		if (parentId != null && parentId.length() > 0)
		{
			if (isNodeBoard(ctx, parentId))
			{
				throw new Exception("Board cannot be a parent to another board.");
			}
		}
		//check that name of folder is unique in this level
		boolean isNewParentRoot = false;
		if (parentId == null || parentId.length() == 0)
			isNewParentRoot = true;
		if (!checkUniqueFolderNameInLevel(ctx, isNewParentRoot, parentId, baseView))
		{
			throw new Exception("Folder name is not unique to the parent level.");
		}
		//calculate path for new node
		String newPath = generateNewPath (parentId, parentPath);		
		baseView.getHierarchicalBoard().setFullPath(newPath);
		//insert node
		insert(ctx, Id, baseView.getHierarchicalBoard());
	}
	
	private boolean checkInsertParam(HierarchicalBoardView baseView)
	{
		boolean res = true;
		HierarchicalBoard hBoard = baseView.getHierarchicalBoard();
		BoardFolder folder = baseView.getFolder();
		if (hBoard == null || !hBoard.isModified())
		{
			return false;
		}		
		String boardID = hBoard.getBoardID();
		String folderID = hBoard.getFolderID();
		String folderName = "";
		if (folder != null)
			folderName = folder.getFolderName();
		// A node must reference exactly one of a board or a folder. Having neither is allowed only
		// when a folder name is given for a new folder. Both IDs are expected to be non-null here.
		if ((boardID.length() == 0 && folderID.length() == 0 && folderName.length() == 0) || //board and folder IDs and folder name are empty
			(boardID.length() > 0 && folderID.length() > 0)) // or both board an folder ids are present
		{
			return false;
		}
		// "0" is reserved as the path of level-1 nodes, so it cannot be used as a board or folder
		// ID.
		if (boardID.length() > 0 && boardID.compareToIgnoreCase("0") == 0)
		{
			return false;
		}
		if (folderID.length() > 0 && folderID.compareToIgnoreCase("0") == 0)
		{
			return false;
		}

		return res;
	}

	protected String generateNewPath (String parentId, String parentPath) throws Exception
	{
		String path = "";
		if (parentId != null && parentId.length() != 0)  //parent is not root
		{
			// A parent whose own path is "0" sits on level 1, so its children's path is just the
			// parent ID. For example, parent "12" with path "0" gives "12". A child of "34" (path
			// "12") gets "1234".
			if (parentPath.equalsIgnoreCase("0")) // check if level of path for parent is zero.
			{
				path = parentId;				
			}
			else  //otherwise form new path by concatenating database path with ID of parent
			{
				path = parentPath+  parentId;				
			}
			//boundary check
			if (path.length() > 256)  //too many levels in tree, path cannot be placed into database
			{
					throw new Exception("Too many levels in the tree.");
			}	
		}
		else  //child is a node on Level 1
		{
			path = "0";
		}
		return path;
	}

	/**
	 * This method removes a branch of tree (marks as deleted)
	 * @param Id id of the node that starts the branch
	 * @throws SQLException
	 * @throws Exception
	 * @throws SQLForeignKeyException 
	 */
	public void deleteHierarchicalBoard(AppContext ctx, String Id) throws SQLException, Exception {		
		markAsDeleted(ctx, Id);
	}
	
	
	/**
	 * This method performs moving of a part of the hierarchical tree in one of two directions
	 * First, we move some node\branch as child to another exiting node in the hierarchy 
	 * Second, we move the node\branch to the root level (calling parent should pass either "0", null or empty string as parameter for the 
	 * new parent node in this case)
	 * @param newParentId the id of the node the subtree updated will became child node
	 * @param baseView view of the node to be moved
	 * @throws SQLException
	 * @throws Exception
	 */
	public void moveHierarchicalBoard(AppContext ctx, String newParentId,  HierarchicalBoardView baseView) throws SQLException, Exception {
		
		String hBoardID = baseView.getHierarchicalBoard().getObjectID();
		
		String curParentKey = baseView.getHierarchicalBoard().getFullPath();
		// curParentKey is the node's own stored path. A node is at the root when that path is
		// empty or "0".
		boolean isCurRoot = (curParentKey == null || curParentKey.length() == 0 || curParentKey.equalsIgnoreCase("0"));
		boolean isNewParentRoot = (newParentId == null ||	newParentId.length() == 0 || newParentId.equalsIgnoreCase("0")); 
		// Moving a level-1 node to the root would change nothing, so it is rejected.
		if (isCurRoot && isNewParentRoot)
		{
			throw new Exception("Invalid parent parameter.");
		}			
		
		//load data and perform some checks
		HierarchicalBoard hBoard = new HierarchicalBoard();
		load(ctx, hBoardID, hBoard);
		// A node that is missing or already deleted cannot be moved.
		if (hBoard == null || !hBoard.isLoaded() || hBoard.isDeleted())
		{
			throw new Exception("Invalid tree parameter.");
		}
		boolean bIsBoard = (hBoard.getBoardID() != null && hBoard.getBoardID().length() > 0) ? true : false;
		
		HierarchicalBoard hNewParentBoard = new HierarchicalBoard(); //this object represents just loaded new parent			
		String newParentKey = "";
		if (newParentId != null && newParentId.length() > 0 && !newParentId.equalsIgnoreCase("0"))
		{
			load(ctx, newParentId, hNewParentBoard);			
			if (hNewParentBoard != null && (!hNewParentBoard.isLoaded() || hNewParentBoard.isDeleted()) )
			{
				throw new Exception("Invalid parent parameter.");
			}
			//new parent must be a folder
			if (hNewParentBoard.getFolderID() == null || hNewParentBoard.getFolderID().length() == 0)
			{
				throw new Exception("Invalid parent parameter.");
			}
			newParentKey = hNewParentBoard.getFullPath();
		}
		// Only folders need a unique name per level. Boards skip this check.
		if (!bIsBoard)
		{
			if (!checkUniqueFolderNameInLevel(ctx, isNewParentRoot, newParentId, baseView))
			{
				throw new Exception("Folder name is not unique to the parent level.");
			}	
		}
		
		String curChildrenKey = isCurRoot ? hBoardID : curParentKey + hBoardID;
		if (newParentKey.length() >= curChildrenKey.length())   //it is potential impossibility
		{
			String cutParentKey = newParentKey.substring(0, curChildrenKey.length());
			if (cutParentKey.equalsIgnoreCase(curChildrenKey))   //children key of moved node is prefix of new parent path (this is forbidden situation)
			{
				throw new Exception("Invalid parent parameter.");
			}
		}
		String newPath = generateNewPath (newParentId, newParentKey);
		
		// A board never has children, so one row is updated. A folder carries its whole subtree
		// with it.
		if (bIsBoard)  //we move board only		
			moveBoard(ctx, newParentId, hBoard, newPath);
		else
			moveBranch(ctx, newParentId, hBoard, newPath);
	}
	
	
	
	/**
	 * This method performs update of one node (boards is always children of folders)
	 * @param newParentId
	 * @param updateHBoard
	 * @param newPath
	 * @throws SQLException
	 * @throws Exception
	 */
	protected void moveBoard(AppContext ctx, String newParentId,
			HierarchicalBoard updateHBoard, String newPath) throws SQLException, Exception 
	{
		//set values into field
		updateHBoard.setFullPath(newPath);	
		//update record in database
		super.update(ctx, updateHBoard);
	}
	
	/**
	 * This method propagates update of the path for subtree (branch of tree)
	 * @param newParentId
	 * @param base
	 * @param newPath
	 * @throws SQLException
	 * @throws Exception
	 */
	protected void moveBranch(AppContext ctx, String newParentId,  
			HierarchicalBoard base, String newPath) throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;			
		String oldKey = base.getFullPath();
		String hBoardID = base.getObjectID();
		// Children of this node have paths ending in this node's ID, so this is the prefix that
		// their keys start with.
		String oldChildrenKey = oldKey + hBoardID;
		String newChildrenKey =  newPath + hBoardID;
		boolean isCurRoot = (oldKey == null || oldKey.length() == 0 || oldKey.equalsIgnoreCase("0"));
		boolean isNewParentRoot = (newParentId == null ||	newParentId.length() == 0 || newParentId.equalsIgnoreCase("0"));
		
    	// A level-1 node stores "0" rather than a real prefix, so its children's keys start with
    	// the bare ID, not "0" plus the ID. That is why this case is handled separately.
    	if (isCurRoot) //group of nodes were at the top level  
    	   	//else  - we move branch
    	   	//	- correct path for all children.
    	   	//   here we add new path to the old and put the row into the query
    	{   		
    		base.setFullPath(newPath);
    	}
    	else 
    	{    		 		
    		if (isNewParentRoot)
    		{
    			base.setFullPath("0");
    		}
    		else
    		{    			
    			base.setFullPath(newPath);    			
    		}	
    	}
		// The moved node's own row is written first. The statement below rewrites only rows whose
		// key starts with the children prefix.
		super.update(ctx, base);
	

    	SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
  	    formatter.clear();
    	formatter.setView("hierarchical_boards");
    	formatter.addTimestampField("last_modified");
    	statementString     = formatter.getUpdateStatement();  

   	    SimpleField field = null;
	    short dbType = formatter.getDBType();			    	
		// The where-field supplies the database-specific function names used to build the key
		// rewrite below.
		if (dbType == 0) //SQL Server
		{
			field = new SqlServerFormatterWhereField( formatter.getDBCharset());
		}
		else if (dbType == 1) //Oracle
		{
			field = new OracleFormatterWhereField(formatter.getDBCharset());
		}
    	
    	// Keys of descendants of a former level-1 node get newPath placed in front of their
    	// existing key.
    	if (isCurRoot) //group of nodes were at the top level  
    	{
    		//set all elements to new path
    		statementString +=   ", " + "board_folder_key" + " = '" + quoteLiteral(newPath) + "' "
    				+ field.getFuncIdentifierName((short) 0) + "board_folder_key";    	    	
    		statementString += " WHERE " 
				   + "board_folder_key" + " LIKE '" + quoteLiteral(hBoardID) +  "%'";
    	}
    	else if (isNewParentRoot) 
    	{
    		// Moving to level 1: the part of each descendant key up to the end of oldChildrenKey
    		// is replaced by the bare ID.
    		statementString += ", " + "board_folder_key" + " = '" + quoteLiteral(hBoardID) + "' "
					+ field.getFuncIdentifierName((short) 0) 	+
					 field.getFuncIdentifierName((short) 3) +
					"(" + "board_folder_key" + ", " +
					 field.getFuncIdentifierName((short) 2) + "('" + 
						quoteLiteral(oldChildrenKey) + "') + 1, " +
					 field.getFuncIdentifierName((short) 2) + 
	    			"(" + "board_folder_key" + ") - " + field.getFuncIdentifierName((short) 2) +
	    			"('" + quoteLiteral(oldChildrenKey) +"'))";  
    		statementString += " WHERE " 
			   		   + "board_folder_key" + " LIKE '" + quoteLiteral(oldChildrenKey) + "%'";
    	}
    	else //moving from some level to another
    	{
    		statementString += ", " + "board_folder_key" + " = '" + quoteLiteral(newChildrenKey) + "' "
			+ field.getFuncIdentifierName((short) 0) 
			+ field.getFuncIdentifierName((short) 3) 	+
			"(" + "board_folder_key" + ", " +
			 field.getFuncIdentifierName((short) 2) + 
			 "('" +  quoteLiteral(oldChildrenKey) + "') + 1, " +
			 field.getFuncIdentifierName((short) 2) + 
			"(" + "board_folder_key" + ") - " +
			field.getFuncIdentifierName((short) 2) +
			"('" + quoteLiteral(oldChildrenKey) +"'))";  
    		statementString += " WHERE " 
  		   + "board_folder_key" + " LIKE '" + quoteLiteral(oldChildrenKey) + "%'";
    	}

		try {
			// The descendant update runs only when the node reports a local modification.
			if (base.isLocalModified())
			{
				s = ctx.getConnection().createStatement();
				s.executeUpdate(statementString);	
			}

		} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "HierarchicalBoardMgrDB", "Move",
						statementString, ex);
				throw ex;
		}
		catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "HierarchicalBoardMgrDB", "Move",
						statementString, ex);
				throw ex;
			} finally {
			try {if (s != null) s.close();} catch (SQLException e) {}
		} 		  	 
	}
	
	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal
	 */
	private static String quoteLiteral(String value)
	{
		// Quotes are doubled because the values are pasted directly into the statement text. A
		// null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * This method marks as deleted particular record of some hierarchical board
	 */
	@Override
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			Exception, SQLForeignKeyException {
		
		// The whole branch is checked before anything is marked, so no node is marked as deleted
		// when any board in it is in use.
		if (isInUse(ctx, Id)) 
        {
			throw new SQLForeignKeyException("This board (or some of the cildren) is in use by other objects");
        }
		
		//recursively mark descendants as deleted
		markAsDeletedSubtree(ctx, Id);
		
		HierarchicalBoard hBoard = new HierarchicalBoard();
		load(ctx, Id, hBoard);	
		
		String boardID = hBoard.getBoardID();		
		String folderID = hBoard.getFolderID();	
		
		if (boardID != null && boardID.length() > 0) //it is board
		{
			boardDB.markAsDeleted(ctx, boardID);
		}
		else if (folderID != null && folderID.length() > 0) //it is folder
		{ 
			folderDB.markAsDeleted(ctx, folderID);
		} 
	}
	
	/**
	 * Checks whether any board in the branch starting at the given node is in use
	 */
	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
		Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>();
		BoardDB boardDB = new BoardDB();
		boolean retval = loadBranch(ctx, Id, list, null);
		// When loadBranch returns nothing, only the node itself is checked.
		if (retval && list != null && list.size() > 0) 
        {
			for (int i = 0; i < list.size(); i++) 
	        {
				HierarchicalBoardView childHBoard = list.get(i);				
				// Folder nodes have no board ID and are skipped. Only boards can be in use.
				if (childHBoard.getHierarchicalBoard() != null && childHBoard.getHierarchicalBoard().isLoaded() &&
					childHBoard.getHierarchicalBoard().getBoardID() != null && 
					childHBoard.getHierarchicalBoard().getBoardID().length() > 0)
				{
					String boardID = childHBoard.getHierarchicalBoard().getBoardID();
					if (boardDB.isInUse(ctx, boardID))
						return true;
				}
	        }
        }
		else
		{
			//no branch loaded, check the node itself if it is a board
			HierarchicalBoard hBoard = new HierarchicalBoard();
			load(ctx, Id, hBoard);
			if (hBoard != null && hBoard.isLoaded() && hBoard.getBoardID() != null && hBoard.getBoardID().length() > 0)
			{
				String boardID = hBoard.getBoardID();
				if (boardDB.isInUse(ctx, boardID))
					return true;
			}			
		}
		return false;
	}
	
	
	/**
	 * Marks all descendants of the given node as deleted
	 */
	private void markAsDeletedSubtree(AppContext ctx, String Id) throws SQLException, Exception {
		Vector<HierarchicalBoardView> list = new Vector<HierarchicalBoardView>();
		boolean retval = loadBranch(ctx, Id, list, null);
		if (retval && list != null && list.size() > 0) 
        {
			for (int i = 0; i < list.size(); i++) 
	        {
				HierarchicalBoardView childHBoard = list.get(i);	
				String subId = childHBoard.getHierarchicalBoard().getObjectID();
				// The loaded branch includes the start node itself. Skipping it avoids endless
				// recursion, since the caller marks that node after this returns.
				if (subId.compareToIgnoreCase(Id) != 0)
				{					
					// Each descendant goes through markAsDeleted again, which repeats the in-use
					// check and recurses into its own subtree.
					markAsDeleted(ctx, subId);
				}	
	        }
        }		
	}
}
