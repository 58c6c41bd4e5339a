/*
 * Loads project tasks and their dependent parts from the database and attaches each part back onto
 * the task it belongs to. loadById builds the task itself. The other methods each run one query
 * keyed by the task's IDs, store the result on the task through its setter, and also return it.
 * Every failure is rethrown as a WebCenterRemoteException with the unknown-SQL tag, so callers see
 * one unchecked exception type. The ctx passed to every query is inherited from the parent loader
 * class.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.data.ResolvedProjectTask;
import com.dorviza.webcenter.graph.loader.ITaskLoader;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskDocDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTasksRelationsDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TaskDBLoader extends AbstractDependentDBLoader<ProjectWcTask> implements ITaskLoader {

	@Inject
	private ProjectWcTaskDB						db;

	@Inject
	private ProjectWcTaskSpecificationMgrDB		specificationMgrDB;

	@Inject
	private WcTasksRelationsDB					relDB;

	@Inject
	private ProjectWcTaskDocDB					docDB;

	@Override
	public ProjectWcTask loadById(String id) {
		// The task is created as a ResolvedProjectTask, so the returned object is the resolved
		// subtype, and db.load fills it in place.
		ProjectWcTask result = new ResolvedProjectTask();
		try {
			// A false return from load is treated as a failure rather than an empty result, so
			// this method never returns null.
			if (!db.load(ctx, id, result)) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Issue when loading task: " + id);
			}

			// The workflow XML is fetched in a second query only for workflow tasks, so other
			// tasks leave it unset.
			if (result.isWorkflowTask()) {
				byte[] workflowXML = db.loadWorkflowXML(ctx, id);
				result.setWorkflowXML(workflowXML);
			}
			return result;
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Loads the task's specifications by project ID and object ID, keeps only those the filter
	 * accepts, and sets that filtered set on the task. A filter that rejects everything leaves the
	 * task with an empty Vector, not null.
	 */
	public Collection<ProjectWcTaskSpecification> loadAttributes(ProjectWcTask data, Predicate<ProjectWcTaskSpecification> filter) {
		List<ProjectWcTaskSpecification> results = new ArrayList<>();
		try {
			specificationMgrDB.loadTaskSpecifications(ctx, data.getProjectID(), data.getObjectID(), results, false);
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		// Filtering happens after the query, so the database call always fetches every
		// specification of the task, whatever the filter.
		Vector<ProjectWcTaskSpecification> specs = results.stream().filter(filter).collect(Collectors.toCollection(Vector::new));
		data.setSpecifications(specs);
		return specs;
	}

	/**
	 * Predecessors are the relations in which this task is the successor, found by the task's
	 * object ID.
	 */
	public Collection<WcTaskRelation> loadPredecessors(ProjectWcTask task) {
		try {
			Vector<WcTaskRelation> results = relDB.findTaskRelationsBySuccessorID(ctx, task.getObjectID());
			task.setPredecessors(results);
			return results;
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Convenience overload that passes true for excludeDeleted.
	 */
	public Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task) {
		try {
			return loadTaskDocuments(task, true);
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	@Override
	public Collection<ProjectWcTaskDoc> loadTaskDocuments(ProjectWcTask task, boolean excludeDeleted) {
		try {
			Vector<ProjectWcTaskDoc> results = docDB.findDocsFromProjectTask(ctx, task.getObjectID(), excludeDeleted);
			task.setProjectWcTaskDocList(results);
			return results;
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * The checklist is looked up through a static call by the task's type ID and project ID, not
	 * by the task's own ID.
	 */
	public Collection<ProjectWcTaskChecklistItem> loadTaskChecklist(ProjectWcTask task) {
		try {
			Vector<ProjectWcTaskChecklistItem> results = ProjectWcTaskMgrDB.getChecklist(ctx, task.getTaskTypeID(), task.getProjectID());
			task.setChecklist(results);
			return results;
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
}
