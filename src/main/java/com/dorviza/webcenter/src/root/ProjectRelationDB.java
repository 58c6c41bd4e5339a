/*
 * Maps ProjectRelation objects to rows of the relations table and back through the loadData and
 * setupData hooks of BaseObjectDB. loadRelations is the single query path: find, the parent and
 * child id lookups all build on it with a where clause and bound values. save relies on find with
 * deleted rows included, so it can choose between inserting, restoring a soft-deleted row or
 * returning the stored link. markAsDeleted soft-deletes a row, while destroy removes it through
 * the base class.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Loads and saves the parent/child links between projects (table Project_Relations).
 */
public class ProjectRelationDB extends BaseObjectDB implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectRelationDB.class);
	public static final String TABLENAME = "Project_Relations";

	public static class Columns
	{
		public static final String PARENT_ID = "Parent_Project_Id";
		public static final String CHILD_ID = "Child_Project_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		// The id columns are read only when the base class accepted the row; otherwise the object
		// is left as it was and false is passed on.
		boolean retval = super.loadData(rs, object);
		if (retval) {
			ProjectRelation relation = (ProjectRelation) object;
			relation.setParentProjectId(JdbcUtility.getID(rs, Columns.PARENT_ID));
			relation.setChildProjectId(JdbcUtility.getID(rs, Columns.CHILD_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ProjectRelation relation = (ProjectRelation) object;
		formatter.addIdField(Columns.PARENT_ID, relation.getParentProjectId());
		formatter.addIdField(Columns.CHILD_ID, relation.getChildProjectId());
		// The deleted flag is written with the ids, so a relation marked deleted in memory is
		// stored as deleted.
		formatter.addBooleanField(DELETED, relation.isDeleted());
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The relations whose row matches where (with ? for values); deleted ones only with
	 * includeDeleted.
	 */
	protected Vector<ProjectRelation> loadRelations(AppContext ctx, String where, boolean includeDeleted, Object... values)
			throws SQLException
	{
		// includeDeleted is passed negated: with includeDeleted false, loadRows receives true.
		return loadRows(ctx, TABLENAME, ProjectRelation::new, where, !includeDeleted, values);
	}

	/**
	 * The relation from parentId to childId; deleted ones only with includeDeleted. Null when there
	 * is none.
	 */
	public ProjectRelation find(AppContext ctx, String parentId, String childId, boolean includeDeleted) throws SQLException
	{
		// parentId and childId bind to the two ? placeholders in that order.
		Vector<ProjectRelation> found = loadRelations(ctx, " WHERE " + Columns.PARENT_ID + " = ? AND " + Columns.CHILD_ID
				+ " = ?", includeDeleted, parentId, childId);
		// If several rows match, only the first one loadRows returned is used.
		return found.isEmpty() ? null : found.firstElement();
	}

	/**
	 * Stores the link of relation: an existing one is returned as it is, a deleted one is restored,
	 * else a new row is added. Returns the stored relation.
	 */
	public ProjectRelation save(AppContext ctx, ProjectRelation relation) throws SQLException, Exception
	{
		// Deleted rows are included so that a soft-deleted link is restored rather than stored a
		// second time as a duplicate row.
		ProjectRelation existing = find(ctx, relation.getParentProjectId(), relation.getChildProjectId(), true);
		if (null == existing) {
			// A fresh id for the current site is taken, and the caller's own object is returned.
			insert(ctx, ctx.getIdGenerator().getNextProjectRelationID(ctx.getSiteID()), relation);
			return relation;
		}
		if (existing.isDeleted()) {
			// For example, if A→B was deleted, save(A→B) restores that row and returns the stored
			// object, not the argument; the in-memory flag and update state are then brought in
			// line.
			unmarkAsDeleted(ctx, existing.getObjectID(), TABLENAME);
			existing.setDeleted(false);
			existing.successfulUpdate();
		}
		return existing;
	}

	public Vector<String> findProjectParentsIds(AppContext ctx, String childId, boolean includeDeleted) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		// An empty vector comes back when childId has no parents.
		for (ProjectRelation relation : loadRelations(ctx, " WHERE " + Columns.CHILD_ID + " = ?", includeDeleted, childId))
			ids.add(relation.getParentProjectId());
		return ids;
	}

	public Vector<String> findProjectChildrenIds(AppContext ctx, String parentId, boolean includeDeleted) throws SQLException
	{
		Vector<String> ids = new Vector<String>();
		for (ProjectRelation relation : loadRelations(ctx, " WHERE " + Columns.PARENT_ID + " = ?", includeDeleted, parentId))
			ids.add(relation.getChildProjectId());
		return ids;
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		// This only marks the row deleted, so a later save of the same link restores it; destroy
		// below goes through the base class's destroy instead.
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
