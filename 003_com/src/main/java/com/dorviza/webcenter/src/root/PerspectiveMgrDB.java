package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Lookups over the perspectives of a document version that return lists.
 */
public class PerspectiveMgrDB extends PerspectiveDB
{
	/**
	 * Fills list with the perspectives of version versionId; with applyDeletedFlag deleted ones
	 * are left out. True when there is any.
	 */
	public boolean getDocPerspectivesByDocVersionID(AppContext ctx, String versionId, boolean applyDeletedFlag,
			Vector<Perspective> list) throws SQLException
	{
		list.clear();
		list.addAll(applyDeletedFlag
				? loadPerspectives(ctx, " WHERE " + Columns.VERSION_ID + " = ? AND " + DELETED + " = ?", versionId, false)
				: loadPerspectives(ctx, " WHERE " + Columns.VERSION_ID + " = ?", versionId));
		return !list.isEmpty();
	}
}
