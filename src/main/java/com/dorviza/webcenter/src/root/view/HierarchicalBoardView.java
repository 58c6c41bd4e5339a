package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardFolder;
import com.dorviza.webcenter.src.root.HierarchicalBoard;

import java.io.Serializable;

/**
 * A node of the board tree with the board or the folder it stands for (a row of
 * hierarchical_boards_view); the other of the two is null.
 */
public class HierarchicalBoardView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected HierarchicalBoard _HierarchicalBoard = new HierarchicalBoard();
	protected Board _Board = null;
	protected BoardFolder _Folder = null;

	/** The ID of the node. */
	public String getObjectID()
	{
		return null == _HierarchicalBoard ? null : _HierarchicalBoard.getObjectID();
	}

	public HierarchicalBoard getHierarchicalBoard()
	{
		return _HierarchicalBoard;
	}

	public void setHierarchicalBoard(HierarchicalBoard hierarchicalBoard)
	{
		_HierarchicalBoard = hierarchicalBoard;
	}

	public Board getBoard()
	{
		return _Board;
	}

	public void setBoard(Board board)
	{
		_Board = board;
	}

	public BoardFolder getFolder()
	{
		return _Folder;
	}

	public void setFolder(BoardFolder folder)
	{
		_Folder = folder;
	}
}
