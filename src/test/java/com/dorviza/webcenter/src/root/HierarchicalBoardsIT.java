package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The board library's folder tree with ADMIN's session: a folder at the root with a folder inside
 * it; moving the outer folder into the inner one is refused and leaves the tree as it was.
 */
class HierarchicalBoardsIT {

	@Test
	void folderIsNotMovedIntoItsOwnSubfolder() throws Exception {
		String key = AdminLogin.key();
		HierarchicalBoardMgrTM boards = RemoteBeanFinder.findException(HierarchicalBoardMgrTM.class);
		String prefix = "HBJOB" + System.nanoTime();
		HierarchicalBoardView outer = folder(boards, key, null, prefix + "A");
		HierarchicalBoardView inner = folder(boards, key, outer.getObjectID(), prefix + "B");

		Vector<HierarchicalBoardView> move = new Vector<>(List.of(boards.loadSingle(key, outer.getObjectID())));
		assertThrows(WebCenterRemoteException.class, () -> boards.moveHierarchicalBoards(key, inner.getObjectID(), move));
		assertEquals("0", boards.loadSingle(key, outer.getObjectID()).getHierarchicalBoard().getFullPath());
		assertEquals(outer.getObjectID(), boards.loadSingle(key, inner.getObjectID()).getHierarchicalBoard().getFullPath());
	}

	private static HierarchicalBoardView folder(HierarchicalBoardMgrTM boards, String key, String parentID, String name) throws Exception {
		BoardFolder folder = new BoardFolder();
		folder.setFolderName(name);
		HierarchicalBoardView view = new HierarchicalBoardView();
		view.setFolder(folder);
		return boards.addHierarchicalBoard(key, parentID, view);
	}
}
