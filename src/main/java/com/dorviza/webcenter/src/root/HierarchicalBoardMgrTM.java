/*
 * Remote contract for a board catalogue: boards, flutes, media and board folders as flat records,
 * plus a HierarchicalBoard tree, and default boards per location. Each record type has its own
 * find, save, mark-as-deleted and list calls, and the ModifiedSince variants take a long since
 * value instead of criteria. Tree calls return HierarchicalBoardView nodes at different scopes,
 * and dependency checks report whether other boards depend on a board or a flute.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.BoardLocationVisibilityView;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface HierarchicalBoardMgrTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/HierarchicalBoardMgrTM";

	/**
	 * Boolean dependency checks; loadDependedBoardList and loadDependedBoardOnFluteList at the end
	 * return the dependent boards themselves.
	 */
	boolean isBoardDepended(String sessionId, String id) throws WebCenterRemoteException;
	boolean isFluteDepended(String sessionId, String id) throws WebCenterRemoteException;

	Board findBoardById(String sessionId, String id) throws WebCenterRemoteException;
	Flute findFluteById(String sessionId, String id) throws WebCenterRemoteException;
	BoardFolder findBoardFolderById(String sessionId, String id) throws WebCenterRemoteException;
	Medium findMediumById(String sessionId, String id) throws WebCenterRemoteException;
	
	/**
	 * Criteria are raw Vectors throughout this interface, so the compiler does not check their
	 * element types.
	 */
	Vector<Board> loadBoardList(String sessionId, Vector criteria) throws WebCenterRemoteException;
	Vector<Board> loadBoardListModifiedSince(String sessionId, long since) throws WebCenterRemoteException;
	/**
	 * This form takes a projectId as well, while the ModifiedSince form below takes only since and
	 * the location ID.
	 */
	Vector<BoardLocationVisibility> loadBoardsByLocationID(String sessionId, String id, String projectId) throws WebCenterRemoteException;
	Vector<BoardLocationVisibility> loadBoardsByLocationIDListModifiedSince(String sessionId, long since, String id) throws WebCenterRemoteException;
	Vector<BoardFolder> loadBoardFolderListModifiedSince(String sessionId, long since) throws WebCenterRemoteException;	
	Vector<Medium> loadMediumListModifiedSince(String sessionId, long since) throws WebCenterRemoteException;
	Vector<BoardLocationVisibilityView> loadDefaultBoardListByLocation(String sessionId, String price, String excluded, Vector criteria) throws WebCenterRemoteException;
	Vector<BoardLocationVisibilityView> loadDefaultLocationListByBoard(String sessionId, String boardId, Vector criteria) throws WebCenterRemoteException;	
	
	Vector<Flute> loadFluteList (String sessionId, Vector criteria) throws WebCenterRemoteException;
	Vector<Flute> loadFluteListModifiedSince(String sessionId,long since) throws WebCenterRemoteException;
	Vector<Medium> loadMediumList (String sessionId, Vector criteria) throws WebCenterRemoteException;

	HierarchicalBoard findHierarchicalBoardById(String sessionId, String id) throws WebCenterRemoteException;
	/**
	 * Each record type has its own mark-as-deleted call; deleteHierarchicalBoard below is a
	 * separate operation on tree nodes.
	 */
	void markAsDeletedBoard(String sessionId, String id) throws WebCenterRemoteException;
	void markAsDeletedBoardFolder(String sessionId, String id)throws WebCenterRemoteException;
	void markAsDeletedFlute(String sessionId,String id)throws WebCenterRemoteException;
	void markAsDeletedMedium(String sessionId, String id)throws WebCenterRemoteException;
	void markAsDeletedHeirarchicalBoard(String sessionId, String id)throws WebCenterRemoteException;
	Flute saveFlute(String sessionId, Flute flute) throws WebCenterRemoteException ;
	Board saveBoard(String sessionId, Board board) throws WebCenterRemoteException;
	BoardFolder saveBoardFolder(String sessionId,BoardFolder folder)throws WebCenterRemoteException;
	HierarchicalBoard saveHierarchicalBoard(String userId, HierarchicalBoard board) throws WebCenterRemoteException;
	Medium saveMedium(String sessionId, Medium medium) throws WebCenterRemoteException;

	/**
	 * Tree edits work on HierarchicalBoardView nodes: adding under parentId returns the stored
	 * node, delete works by ID, and move shifts a batch into toFolderId.
	 */
	HierarchicalBoardView addHierarchicalBoard(String sessionId, String parentId, HierarchicalBoardView toBoard) throws WebCenterRemoteException;
	void deleteHierarchicalBoard(String sessionId, String id) throws WebCenterRemoteException;
	void moveHierarchicalBoards(String sessionId, String toFolderId, Vector<HierarchicalBoardView> toMove) throws WebCenterRemoteException;

	/**
	 * The loaders differ by scope: a branch, one level, one node by ID or by library path, board
	 * or folder nodes, the parents of a node, the whole tree, changes since a value, or the root
	 * level.
	 */
	Vector<HierarchicalBoardView> loadBranch(String sessionId, String id, Vector criteria) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadLevel(String sessionId, String id, Vector criteria) throws WebCenterRemoteException;
	HierarchicalBoardView loadSingle(String sessionId, String id) throws WebCenterRemoteException;
	HierarchicalBoardView loadByPath(String sessionId, String libraryPath) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadBoardNode(String sessionId, String id, Vector criteria) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadFolderNode(String sessionId, String id, Vector criteria) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadParents(String sessionId, String id, Vector criteria) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadTree(String sessionId, Vector criteria) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadTreeModifiedSince(String sessionId, long since) throws WebCenterRemoteException;
	Vector<HierarchicalBoardView> loadRootLevel(String sessionId, Vector criteria) throws WebCenterRemoteException;

	/**
	 * Defaults are managed in two shapes: many boards into or out of one parent here, and one
	 * board into or out of many locations below; all four return a boolean.
	 */
	boolean addDefaultBoardsIntoLocation(String sessionId, String parentId, Vector<BoardLocationVisibilityView> toBoard) throws WebCenterRemoteException;
	boolean deleteDefaultBoardsFromLocation(String sessionId, String parentId, Vector<BoardLocationVisibilityView> toBoard) throws WebCenterRemoteException;

	boolean addDefaultBoardIntoLocations(String sessionId, String boardId, Vector<String> locationIds) throws WebCenterRemoteException;
	boolean deleteDefaultBoardFromLocations(String sessionId, String boardId, Vector<String> locationIds) throws WebCenterRemoteException;
	
	/**
	 * Migrates hierarchical boards for one project and returns a boolean result.
	 */
	boolean migrateHierarchicalBoards(String sessionId, String projectId) throws WebCenterRemoteException;

	Vector<Board> loadDependedBoardList(String sessionId, String id) throws WebCenterRemoteException;
	Vector<Board> loadDependedBoardOnFluteList(String sessionId, String id) throws WebCenterRemoteException;

}
