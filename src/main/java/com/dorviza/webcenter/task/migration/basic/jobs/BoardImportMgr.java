/*
 * Reads board.xml from the import directory with a SAX handler that fills two parallel lists, one
 * Board and one folder name per kept row, then inserts the rows in file order through the context.
 * Insertion first loads the existing board codes and the top-level folder nodes, so known codes
 * are skipped and each folder name gets one tree node that later rows reuse. Every board, folder
 * and tree node takes its ID from the context's id generator for the context's site. Parsing must
 * finish before any insert runs.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardDB;
import com.dorviza.webcenter.src.root.BoardFolder;
import com.dorviza.webcenter.src.root.BoardFolderDB;
import com.dorviza.webcenter.src.root.BoardMgrDB;
import com.dorviza.webcenter.src.root.HierarchicalBoard;
import com.dorviza.webcenter.src.root.HierarchicalBoardMgrDB;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Imports boards from board.xml in the import directory into the hierarchical board tree. Each
 * row is a board, its columns named as in the Board table, and its folder column names the
 * top-level folder it goes in (created when missing); a row without a folder lands on the top
 * level. Boards whose code already exists are skipped.
 */
public class BoardImportMgr extends BasicImportMgr {
	/**
	 * Column that holds the board's folder name; the value is kept beside the board, not set on
	 * it.
	 */
	private static String FOLDER_ATTR = "folder";

	/**
	 * The handler fills both lists together, so index i of one always belongs to index i of the
	 * other; insertBoards relies on that.
	 */
	protected Vector<Board> importBoardList = new Vector<Board>();
	protected Vector<String> importFolderList = new Vector<String>();

	private BoardDB boardDB = new BoardDB();
	private BoardFolderDB folderDB = new BoardFolderDB();
	private BoardMgrDB boardMgrDB = new BoardMgrDB();
	private HierarchicalBoardMgrDB hierarchyDB = new HierarchicalBoardMgrDB();

	/**
	 * Parse and file errors are logged and nothing is inserted. Insert errors are thrown, so a
	 * server bean that hands in its context can roll the whole import back.
	 */
	public void readExportFile() {
		try {
			// Adds a separator only when the path lacks a trailing one. An empty importPathName
			// makes charAt throw, and the last catch turns that into IllegalStateException.
			boolean addSlash = importPathName.charAt(importPathName.length() - 1) != File.separatorChar;
			String importFile = importPathName + (addSlash ? File.separator : "") + "board.xml";
			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(new FileInputStream(new File(importFile)), new BoardContentHandler(), false);
			// Runs only after the whole file has parsed, so a parse error inserts no board.
			insertBoards();
		} catch (XMLParserException ex) {
			LogMgr.getLogger().throwing("BoardImportMgr", "readExportFile", ex);
		} catch (FileNotFoundException ex) {
			LogMgr.getLogger().throwing("BoardImportMgr", "readExportFile", ex);
		} catch (Exception ex) {
			LogMgr.getLogger().throwing("BoardImportMgr", "readExportFile", ex);
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	private void insertBoards() throws Exception {
		Hashtable<String, Board> existBoards = new Hashtable<String, Board>();
		Vector<Board> boards = new Vector<Board>();
		// Existing boards by code. Boards inserted below are added here too, so a code that
		// appears twice in the file is inserted once and its later rows are skipped.
		boardMgrDB.loadList(_ctx, boards, null);
		for (Board board : boards)
			existBoards.put(board.getBoardCode(), board);

		Hashtable<String, String> folderNodes = new Hashtable<String, String>();
		Vector<HierarchicalBoardView> rootLevel = new Vector<HierarchicalBoardView>();
		// Only root-level folder nodes are indexed, so a folder of the same name deeper in the
		// tree is not matched and a new top-level folder is created.
		hierarchyDB.loadRootLevel(_ctx, rootLevel, null);
		for (HierarchicalBoardView node : rootLevel)
			if (node.getFolder() != null)
				folderNodes.put(node.getFolder().getFolderName(), node.getObjectID());

		for (int i = 0; i < importBoardList.size(); i++) {
			Board board = importBoardList.elementAt(i);
			if (existBoards.containsKey(board.getBoardCode())) {
				LogMgr.getLogger().log(Level.INFO, "Board " + board.getBoardCode() + " already exists in the database ");
				continue;
			}
			String boardId = _ctx.getIdGenerator().getNextBoardIndex(_ctx.getSiteID());
			boardDB.insert(_ctx, boardId, board);
			existBoards.put(board.getBoardCode(), board);

			String folderName = importFolderList.elementAt(i);
			String parentId = null;
			// Example: rows A and B in folder X and row C with no folder. A creates X's folder
			// record and node and caches the node ID, B finds that ID in folderNodes, and C keeps
			// parentId null and goes to the top level.
			if (folderName.length() > 0) {
				parentId = folderNodes.get(folderName);
				if (parentId == null) {
					BoardFolder folder = new BoardFolder();
					folder.setFolderName(folderName);
					String folderId = _ctx.getIdGenerator().getNextBoardFolderIndex(_ctx.getSiteID());
					folderDB.insert(_ctx, folderId, folder);
					// Folder node with an empty board ID, placed at the top level; its node ID
					// becomes the board's parent.
					parentId = addNode("", folderId, folder, null);
					folderNodes.put(folderName, parentId);
				}
			}
			addNode(boardId, "", null, parentId);
			LogMgr.getLogger().log(Level.INFO, "Insert Board " + board.getBoardCode());
		}
	}

	/** Adds the tree node of a board or a folder under parentId (the top level when null). */
	private String addNode(String boardId, String folderId, BoardFolder folder, String parentId) throws Exception {
		HierarchicalBoardView view = new HierarchicalBoardView();
		HierarchicalBoard node = view.getHierarchicalBoard();
		node.setBoardID(boardId);
		node.setFolderID(folderId);
		view.setFolder(folder);
		// Later nodes use this returned node ID as their parent, not the board or folder ID.
		String nodeId = _ctx.getIdGenerator().getNextHierBoardIndex(_ctx.getSiteID());
		hierarchyDB.addHierarchicalBoard(_ctx, nodeId, parentId, view);
		return nodeId;
	}

	/**
	 * Collects the z:row entries of rs:data, as the other recordset exports are read. Column
	 * names match case-insensitively and values are trimmed.
	 */
	class BoardContentHandler extends DefaultHandler {
		private boolean inSchema = false;
		private boolean inData = false;

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
			if (qName.equalsIgnoreCase("s:Schema")) {
				inSchema = true;
			} else if (qName.equalsIgnoreCase("rs:data") && !inSchema) {
				inData = true;
			} else if (qName.equalsIgnoreCase("z:row") && inData) {
				Board board = new Board();
				String folder = "";
				// Unknown columns are ignored, and a column listed twice keeps its last value.
				// Numeric columns go through Double.parseDouble, so a non-numeric value throws
				// NumberFormatException out of the handler.
				for (int i = 0; i < atts.getLength(); i++) {
					String column = atts.getQName(i);
					String value = atts.getValue(i).trim();
					if (column.equalsIgnoreCase(FOLDER_ATTR))
						folder = value;
					else if (column.equalsIgnoreCase(BoardDB.Columns.BOARDCODE))
						board.setBoardCode(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.DESCRIPTION))
						board.setDescription(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.BOARDCALIPER))
						board.setBoardCaliper(Double.parseDouble(value));
					else if (column.equalsIgnoreCase(BoardDB.Columns.TESTCODE))
						board.setTestCode(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.TESTVALUE))
						board.setTestValue(Double.parseDouble(value));
					else if (column.equalsIgnoreCase(BoardDB.Columns.BASISWEIGHT))
						board.setBasisWeight(Double.parseDouble(value));
					else if (column.equalsIgnoreCase(BoardDB.Columns.BASISCOST))
						board.setBasisCost(Double.parseDouble(value));
					else if (column.equalsIgnoreCase(BoardDB.Columns.LINER1))
						board.setLiner1(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.MEDIUM1))
						board.setMedium1(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.LINER2))
						board.setLiner2(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.MEDIUM2))
						board.setMedium2(value);
					else if (column.equalsIgnoreCase(BoardDB.Columns.LINER3))
						board.setLiner3(value);
				}
				// A row without a board code is dropped together with its folder, which keeps the
				// two lists aligned.
				if (board.getBoardCode().length() > 0) {
					importBoardList.addElement(board);
					importFolderList.addElement(folder);
				}
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) {
			if (qName.equalsIgnoreCase("s:Schema"))
				inSchema = false;
			else if (qName.equalsIgnoreCase("rs:data"))
				inData = false;
		}
	}
}
