/*
 * Holds tasks through the InMemorySaver base and acts as both loader and saver for the task entity
 * type. Every load method reads straight from the task object passed in and does not look anything
 * up. Insert and update share one order of steps. First updateCreator and updateOwner run, then
 * the base class stores the task. Next the injected specification saver handles the task's
 * specifications. Last, each predecessor relation is stamped with the task's object ID.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.ITaskLoader;
import com.dorviza.webcenter.graph.saver.ITaskSaver;
import com.dorviza.webcenter.graph.saver.impl.TaskSpecificationSaver;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class InMemoryTaskLoader extends InMemorySaver<ProjectWcTask> implements ITaskLoader, ITaskSaver {
	@Inject
	TaskSpecificationSaver specificationSaver;
	
	@Override
	protected EntityType getType() {
		return EntityType.TASK;
	}

	@Override
	public Collection<ProjectWcTaskSpecification> loadAttributes(ProjectWcTask data, Predicate<ProjectWcTaskSpecification> filter) {
		// Filters the task's specifications and also replaces the task's own list with the result.
		// Later reads of data therefore see only the matching entries, and the rejected ones are
		// gone from the object.
		Vector <ProjectWcTaskSpecification> result = data.getSpecifications().stream().filter(filter).collect(Collectors.toCollection(Vector::new));
		data.setSpecifications(result);
		return result;
	}

	@Override
	public Collection<WcTaskRelation> loadPredecessors(ProjectWcTask task) {
		Collection<WcTaskRelation> predecessors = task.getPredecessors();
		// A null predecessor list becomes an empty list, so callers can iterate without a null
		// check. The document and checklist loaders below return the task's list as it is and do
		// no such check.
		return predecessors != null ? predecessors : Collections.emptyList();
	}

	@Override
	public Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task) {
		return task.getProjectWcTaskDocList();
	}

	@Override
	public Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task, boolean excludeDeleted) {
		// When excludeDeleted is true, a new list is built from the documents whose isDeleted is
		// false. When it is false, the task's own list is returned, so changes to it reach the
		// task.
		return excludeDeleted
				? task.getProjectWcTaskDocList().stream().filter(doc -> !doc.isDeleted()).collect(Collectors.toList())
				: task.getProjectWcTaskDocList();
	}

	@Override
	protected void copy(ProjectWcTask source, ProjectWcTask target) {
		target.copy(source);
		// After target.copy(source), the owner ID and the owner-group flag are set explicitly on
		// the target.
		target.setOwner(source.getOwnerID(), source.isOwnerGroup());
	}

	private void updatePredecessors(ProjectWcTask data) throws Exception {
		if(data.getPredecessors()!=null) {
			// This is called after the base insert or update. Each relation therefore gets the
			// object ID the task holds at that point, not whatever it carried before saving.
			data.getPredecessors().forEach(rel -> rel.setTaskID(data.getObjectID()));
		}
	}
	
	@Override
	public ProjectWcTask update(ProjectWcTask data, ImportData<ProjectWcTask> existing) throws Exception {
		// A placeholder counts as having no previous data. Creator, owner and specification
		// handling then get null, just as they do in insert.
		ProjectWcTask existingData = existing.isPlaceHolder() ? null : existing.getData();
		updateCreator(data, existingData, operator);
		updateOwner(data, existingData, operator);
		ProjectWcTask result =  super.update(data, existing);
		specificationSaver.saveTaskSpecifications(data, existingData);
		// The base update can return an instance other than data. Only data carries the
		// specifications just saved, so they are copied onto the returned object for callers.
		if(result!=data) {
			result.setSpecifications(data.getSpecifications());
		}
		updatePredecessors(data);
		return result;
	}

	@Override
	public ProjectWcTask insert(ProjectWcTask data) throws Exception {
		updateCreator(data,null, operator);
		updateOwner(data, null, operator);
		ProjectWcTask result = super.insert(data);
		specificationSaver.saveTaskSpecifications(data, null);
		updatePredecessors(data);
		return result;
	}

	@Override
	public Collection<ProjectWcTaskChecklistItem> loadTaskChecklist(ProjectWcTask task) {
		return task.getChecklist();
	}
}
