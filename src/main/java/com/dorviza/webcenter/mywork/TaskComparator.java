/*
 * Sorts project tasks by the name of their task owner, with the direction chosen by a numeric
 * sorting code looked up in a shared static table.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskComparator implements Comparator<ProjectWcTaskView> {

	/**
	 * Codes 7 and 8 are the only entries: 7 negates the name comparison for descending order and 8
	 * keeps it ascending.
	 */
	private static final Map<Integer, CompareImpl<ProjectWcTaskView, ProjectWcTaskView>> comparators = new HashMap<Integer, CompareImpl<ProjectWcTaskView, ProjectWcTaskView>>();
	private CompareImpl<ProjectWcTaskView, ProjectWcTaskView> comparator;
	
	static {
		comparators.put(7, new CompareImpl<ProjectWcTaskView, ProjectWcTaskView>() { 
			public int compare(ProjectWcTaskView task1, ProjectWcTaskView task2) { return task1.getTaskOwner().getName().compareTo(task2.getTaskOwner().getName()) * -1; }});
		comparators.put(8, new CompareImpl<ProjectWcTaskView, ProjectWcTaskView>() { 
			public int compare(ProjectWcTaskView task1, ProjectWcTaskView task2) { return task1.getTaskOwner().getName().compareTo(task2.getTaskOwner().getName()); }});
	}
	
	public TaskComparator(short sortingCode) {
		// An unknown code leaves comparator null, which turns sortTask into a no-op.
		comparator = comparators.get((int) sortingCode);
	}
	
	@Override
	public int compare(ProjectWcTaskView o1, ProjectWcTaskView o2) {
		return comparator.compare(o1, o2);
	}

	public void sortTask(List<ProjectWcTaskView> tasks) {
		if(comparator != null) {
			// Collections.sort calls back into compare, which delegates to the chosen entry; the
			// sort is stable, so tasks with equal owner names keep their order.
			Collections.sort(tasks, this);
		}
	}
}
