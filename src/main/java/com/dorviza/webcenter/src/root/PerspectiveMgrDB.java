package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DocArchive;

import jakarta.enterprise.inject.Vetoed;

import java.io.File;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Lookups over the perspectives of a document version that return lists. Vetoed so CDI does not
 * treat this class as a managed bean: injection points of PerspectiveDB get PerspectiveDB itself.
 */
@Vetoed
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

	/**
	 * Fills list with the perspectives named perspectiveName; with applyDeletedFlag deleted ones
	 * are left out. True when there is any.
	 */
	public boolean getDocPerspectivesByPerspectiveName(AppContext ctx, String perspectiveName, boolean applyDeletedFlag,
			List<Perspective> list) throws SQLException
	{
		list.clear();
		list.addAll(applyDeletedFlag
				? loadPerspectives(ctx, " WHERE " + Columns.NAME + " = ? AND " + DELETED + " = ?", perspectiveName, false)
				: loadPerspectives(ctx, " WHERE " + Columns.NAME + " = ?", perspectiveName));
		return !list.isEmpty();
	}

	/**
	 * Adds the stored files of the perspectives, not deleted, of version versionId (of doc type
	 * docTypeId) to archive under the perspectives' names.
	 */
	public void addPerspectivesIntoArchive(AppContext ctx, String docTypeId, String versionId, DocArchive archive)
			throws SQLException
	{
		Vector<Perspective> perspectives = new Vector<Perspective>();
		getDocPerspectivesByDocVersionID(ctx, versionId, true, perspectives);
		for (Perspective perspective : perspectives) {
			File file = ctx.getPerspectiveFile(perspective);
			if (file.exists())
				archive.setPerspective(perspective.getName(), file.getAbsolutePath());
		}
	}
}
