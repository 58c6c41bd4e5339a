/*
 * Builds board lists from the BoardDB table. loadList composes a filtered, ordered query with the
 * context's SqlSelectFormatter and lets BoardDB.loadBoards run it. loadListModifiedSince reads
 * changed rows itself and uses a BoardDB only to map each row. cleanup passes the table and a
 * BoardDB to the inherited cleanup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads lists of boards.
 */
public class BoardMgrDB extends BaseMgr
{
	/** Fills boardList with the boards not marked deleted that match filters, ordered by code. */
	public boolean loadList(AppContext ctx, Vector<Board> boardList, Vector filters) throws SQLException, Exception
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		// The table name is given as the view, so the query reads the board table directly.
		formatter.setView(BoardDB.TABLENAME);
		if (filters != null && filters.size() > 0)
			new Filter().buildWhereClause(formatter, filters);
		// The not-deleted condition is added after any filter clauses, so it applies whatever the
		// filters are.
		formatter.addBooleanWhereField(false, BaseObjectDB.DELETED);
		formatter.addOrderByField(BoardDB.Columns.BOARDCODE);
		// The caller's vector is emptied in place and refilled, so it holds only this result. The
		// method returns true whenever it does not throw.
		boardList.removeAllElements();
		boardList.addAll(BoardDB.loadBoards(ctx, formatter.getStatement()));
		return true;
	}

	/** The boards changed after modifiedSince, deleted ones included. */
	public Vector<Board> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException
	{
		Vector<Board> list = new Vector<Board>();
		BoardDB db = new BoardDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT * FROM " + BoardDB.TABLENAME + " WHERE " + BaseObjectDB.LAST_MODIFIED + " > ?")) {
			BaseObjectDB.setTimestampAsParameter(ps, modifiedSince, "BoardMgrDB");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Board board = new Board();
					// A fresh Board is used for each row; rows that BoardDB.loadData refuses are
					// dropped.
					if (db.loadData(rs, board)) {
						board.successfulUpdate();
						list.add(board);
					}
				}
			}
		}
		return list;
	}

	/** Destroys the boards marked deleted more than age hours ago. */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, BoardDB.TABLENAME, new BoardDB());
	}
}
