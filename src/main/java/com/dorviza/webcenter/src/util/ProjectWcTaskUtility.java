package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Orders the task lists of a project: by assignee or start date, along the dependency paths, and
 * as the task tree in which the sub tasks of a master task follow it.
 */
public class ProjectWcTaskUtility {

	private ProjectWcTaskUtility() {
	}

	/** The assignee's name: a user by last and first name, a group by its name; none sorts first. */
	private static String assigneeName(ProjectWcTaskView task) {
		ProjectWCTaskOwner owner = task.getTaskOwner();
		if (null == owner)
			return "";
		if (null != owner.getGroupOwner())
			return nonNull(owner.getGroupOwner().getName());
		if (null != owner.getUserOwner())
			return nonNull(owner.getUserOwner().getLastName()) + " " + nonNull(owner.getUserOwner().getFirstName());
		return "";
	}

	private static String nonNull(String value) {
		return null == value ? "" : value;
	}

	/** Sorts the list in place by assignee name, ignoring case, and gives it back. */
	public static Vector<ProjectWcTaskView> sortTaskViewListByAssignee(Vector<ProjectWcTaskView> tasks) {
		tasks.sort(Comparator.comparing(ProjectWcTaskUtility::assigneeName, String.CASE_INSENSITIVE_ORDER));
		return tasks;
	}

	/** Sorts the list in place by start date, tasks not started last, and gives it back. */
	public static Vector<ProjectWcTaskView> sortTaskViewListByStartDate(Vector<ProjectWcTaskView> tasks) {
		tasks.sort(Comparator.comparing(ProjectWcTaskView::getStartedDate,
				Comparator.nullsLast(Comparator.<Timestamp> naturalOrder())));
		return tasks;
	}

	/**
	 * The tasks of list in the order of the dependency paths: from each task without a
	 * predecessor (in list order), its successors depth first. Only the tasks of list are given;
	 * the other tasks of allTasks only lead the way. Tasks no path reaches keep their place at the
	 * end.
	 */
	public static Vector<ProjectWcTaskView> groupTaskListByPredecessorPath(Vector<ProjectWcTaskView> list,
			Map<String, ProjectWcTaskView> allTasks, Map<String, Vector<String>> predecessorIDs,
			Map<String, Vector<String>> successorIDs) {
		Map<String, ProjectWcTaskView> wanted = byID(list);
		Set<String> visited = new HashSet<String>();
		Vector<ProjectWcTaskView> out = new Vector<ProjectWcTaskView>();
		Vector<String> roots = new Vector<String>();
		for (ProjectWcTaskView task : list)
			roots.add(rootOf(task.getObjectID(), predecessorIDs, allTasks, new HashSet<String>()));
		for (String root : roots)
			visit(root, successorIDs, wanted, visited, out);
		for (ProjectWcTaskView task : list)
			if (!out.contains(task))
				out.add(task);
		return out;
	}

	/** The first task without a predecessor on the way back from taskID. */
	private static String rootOf(String taskID, Map<String, Vector<String>> predecessorIDs,
			Map<String, ProjectWcTaskView> allTasks, Set<String> seen) {
		seen.add(taskID);
		Vector<String> predecessors = predecessorIDs.get(taskID);
		if (null != predecessors)
			for (String predecessor : predecessors)
				if (allTasks.containsKey(predecessor) && !seen.contains(predecessor))
					return rootOf(predecessor, predecessorIDs, allTasks, seen);
		return taskID;
	}

	private static void visit(String taskID, Map<String, Vector<String>> successorIDs,
			Map<String, ProjectWcTaskView> wanted, Set<String> visited, List<ProjectWcTaskView> out) {
		if (!visited.add(taskID))
			return;
		if (wanted.containsKey(taskID))
			out.add(wanted.get(taskID));
		Vector<String> successors = successorIDs.get(taskID);
		if (null != successors)
			for (String successor : successors)
				visit(successor, successorIDs, wanted, visited, out);
	}

	/**
	 * Adds the master task of each sub task in list that is not in list itself, taken from
	 * allTasks, right before the first of its sub tasks.
	 */
	public static Vector<ProjectWcTaskView> addMissingMasterTasks(Vector<ProjectWcTaskView> list,
			Map<String, ProjectWcTaskView> allTasks) {
		Set<String> present = new HashSet<String>(byID(list).keySet());
		Vector<ProjectWcTaskView> out = new Vector<ProjectWcTaskView>();
		for (ProjectWcTaskView task : list) {
			String masterID = task.getMasterID();
			if (IdGenerator.isIDFormat(masterID) && !present.contains(masterID) && allTasks.containsKey(masterID)) {
				out.add(allTasks.get(masterID));
				present.add(masterID);
			}
			out.add(task);
		}
		return out;
	}

	/**
	 * The tasks in tree order: each task followed by its sub tasks (the tasks in list whose master
	 * it is), in list order; sub tasks whose master is not in list stay where they are.
	 */
	public static Vector<ProjectWcTaskView> reorderToTaskTree(Vector<ProjectWcTaskView> list) {
		Map<String, ProjectWcTaskView> tasks = byID(list);
		Map<String, Vector<ProjectWcTaskView>> children = new LinkedHashMap<String, Vector<ProjectWcTaskView>>();
		Vector<ProjectWcTaskView> top = new Vector<ProjectWcTaskView>();
		for (ProjectWcTaskView task : list) {
			String masterID = task.getMasterID();
			if (IdGenerator.isIDFormat(masterID) && tasks.containsKey(masterID) && !masterID.equals(task.getObjectID()))
				children.computeIfAbsent(masterID, id -> new Vector<ProjectWcTaskView>()).add(task);
			else
				top.add(task);
		}
		Vector<ProjectWcTaskView> out = new Vector<ProjectWcTaskView>();
		Set<String> added = new HashSet<String>();
		for (ProjectWcTaskView task : top)
			addWithChildren(task, children, added, out);
		// sub tasks of a cycle of masters
		for (ProjectWcTaskView task : list)
			addWithChildren(task, children, added, out);
		return out;
	}

	private static void addWithChildren(ProjectWcTaskView task, Map<String, Vector<ProjectWcTaskView>> children,
			Set<String> added, List<ProjectWcTaskView> out) {
		if (!added.add(task.getObjectID()))
			return;
		out.add(task);
		Vector<ProjectWcTaskView> subTasks = children.get(task.getObjectID());
		if (null != subTasks)
			for (ProjectWcTaskView subTask : subTasks)
				addWithChildren(subTask, children, added, out);
	}

	private static Map<String, ProjectWcTaskView> byID(List<ProjectWcTaskView> list) {
		Map<String, ProjectWcTaskView> map = new LinkedHashMap<String, ProjectWcTaskView>();
		for (ProjectWcTaskView task : list)
			map.put(task.getObjectID(), task);
		return map;
	}
}
