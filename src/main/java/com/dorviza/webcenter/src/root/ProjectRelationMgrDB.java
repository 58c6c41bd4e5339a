package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lookups over the project relations that follow the links: direct and any-level parents and
 * children, and the cycle check.
 */
public class ProjectRelationMgrDB extends ProjectRelationDB
{
	/** Direction of findRelatedProjects: the children of each project. */
	public static final int CHILDREN = 0;
	/** Direction of findRelatedProjects: the parents of each project. */
	public static final int PARENTS = 1;

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectRelationDB());
	}

	/**
	 * The projects (not deleted) with the given IDs, in that order.
	 */
	private static List<Project> loadProjects(AppContext ctx, List<String> ids) throws SQLException
	{
		List<Project> projects = new ArrayList<Project>();
		ProjectDB projectDB = new ProjectDB();
		for (String id : ids) {
			Project project = new Project();
			if (projectDB.load(ctx, id, project) && !project.isDeleted())
				projects.add(project);
		}
		return projects;
	}

	public List<Project> findProjectParents(AppContext ctx, String childId) throws SQLException
	{
		return loadProjects(ctx, findProjectParentsIds(ctx, childId, false));
	}

	public List<Project> findProjectChildren(AppContext ctx, String parentId) throws SQLException
	{
		return loadProjects(ctx, findProjectChildrenIds(ctx, parentId, false));
	}

	/**
	 * For each project of projectIds, its children (direction CHILDREN) or parents (PARENTS).
	 */
	public Hashtable<String, List<Project>> findRelatedProjects(AppContext ctx, Vector<String> projectIds, int direction)
			throws SQLException, Exception
	{
		Hashtable<String, List<Project>> related = new Hashtable<String, List<Project>>();
		for (String projectId : projectIds)
			related.put(projectId, CHILDREN == direction ? findProjectChildren(ctx, projectId) : findProjectParents(ctx, projectId));
		return related;
	}

	/**
	 * The IDs of the children (children true) or parents of projectId at any level. Each project
	 * is visited once, so a cycle ends the walk.
	 */
	public Set<String> findAllRelatedProjectIds(AppContext ctx, String projectId, boolean children, boolean includeDeleted)
			throws SQLException
	{
		Set<String> found = new LinkedHashSet<String>();
		List<String> pending = new ArrayList<String>();
		pending.add(projectId);
		while (!pending.isEmpty()) {
			String current = pending.remove(0);
			for (String next : children ? findProjectChildrenIds(ctx, current, includeDeleted)
					: findProjectParentsIds(ctx, current, includeDeleted)) {
				if (!next.equals(projectId) && found.add(next))
					pending.add(next);
			}
		}
		return found;
	}

	/**
	 * The projects (ID and name) that are children (children true) or parents of projectId at any
	 * level and not deleted.
	 */
	public List<Pair<String, String>> findAllRelatedProjects(AppContext ctx, String projectId, boolean children)
			throws SQLException, Exception
	{
		List<Pair<String, String>> related = new ArrayList<Pair<String, String>>();
		for (Project project : loadProjects(ctx, new ArrayList<String>(findAllRelatedProjectIds(ctx, projectId, children, false))))
			related.add(new Pair<String, String>(project.getObjectID(), project.getName()));
		return related;
	}

	/**
	 * True when linking parentId as parent of childId would close a cycle: parentId is childId or
	 * one of its children at any level.
	 */
	public boolean checkForCyclicDependency(AppContext ctx, String parentId, String childId) throws SQLException
	{
		return parentId.equals(childId) || findAllRelatedProjectIds(ctx, childId, true, false).contains(parentId);
	}
}
