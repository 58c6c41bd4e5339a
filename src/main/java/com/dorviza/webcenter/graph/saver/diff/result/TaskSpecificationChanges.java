package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The task specifications an import changed, as old and new values, recorded step by step from their diff
 * for the audit trail. An initial change is the one of an object the import created.
 */
public class TaskSpecificationChanges {

	private final boolean initialEvent;
	private final List<ProjectWcTaskSpecification> oldValues = new ArrayList<>();
	private final List<ProjectWcTaskSpecification> newValues = new ArrayList<>();

	public TaskSpecificationChanges(boolean initialEvent) {
		this.initialEvent = initialEvent;
	}

	public void onInsert(ProjectWcTaskSpecification data) {
		newValues.add(data);
	}

	public void onRemove(ProjectWcTaskSpecification existing) {
		oldValues.add(existing);
	}

	public void onUpdate(ProjectWcTaskSpecification source, ProjectWcTaskSpecification existing) {
		oldValues.add(existing);
		newValues.add(source);
	}

	public boolean isInitialEvent() {
		return initialEvent;
	}

	public List<ProjectWcTaskSpecification> getOldValues() {
		return oldValues;
	}

	public List<ProjectWcTaskSpecification> getNewValues() {
		return newValues;
	}
}
