/*
 * Answers project queries from the in-memory model and saves imported projects through
 * InMemorySaver. After each insert or update it passes the source reference and the saved
 * project's object ID to onObjectIDChange. Statuses, notifications, workflow connection and
 * creation role setup are read from the object's resolved project form; if it has no resolved
 * project form, the resolved template form is used instead. Folder and task lookups walk the
 * project's outgoing graph links and resolve each target in the datamodel.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IProjectSaver;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * In-memory project loader. Most collections come straight from the Project object. Folders and
 * tasks come from the project's outgoing graph links. Imported projects are saved into the model,
 * as InMemoryTemplateLoader saves templates.
 */
public class InMemoryProjectLoader extends InMemorySaver<Project> implements IProjectLoader, IProjectSaver {

	@Override
	protected EntityType getType() {
		return EntityType.PROJECT;
	}

	@Override
	protected void copy(Project source, Project target) {
		target.copy(source);
	}

	@Override
	public Project update(EntityReference sourceReference, Project data, ImportData<Project> existing) throws Exception {
		// The save runs first; if super.update throws, the ID change is never reported.
		Project result = super.update(data, existing);
		onObjectIDChange(sourceReference, data.getObjectID(), data);
		return result;
	}

	@Override
	public Project insert(EntityReference sourceReference, Project data) throws Exception {
		Project result = super.insert(data);
		// As with update, the ID change is reported only after the insert succeeds.
		onObjectIDChange(sourceReference, data.getObjectID(), data);
		return result;
	}

	@Override
	public Collection<ProjectAttribute> loadProjectAttributes(Project project, Predicate<ProjectAttribute> filter) {
		// The filtered list replaces the project's own attribute list, so the project object
		// itself changes: for example, with 5 attributes and a filter keeping 2, the project then
		// holds only those 2, and a later call with a wider filter cannot get the other 3 back.
		Vector<ProjectAttribute> result=project.getAttributeList().stream().filter(filter).collect(Collectors.toCollection(Vector::new));
		project.setAttributeList(result);
		return project.getAttributeList();
	}

	@Override
	public Collection<ProjectCharacteristic> loadProjectCharacteristics(Project project) {
		// The characteristic list is optional; when it is absent the caller gets an empty list,
		// never null.
		return project.getCharacteristicList().orElse(Collections.emptyList());
	}

	@Override
	public Collection<Folder> loadProjectFolders(Project project) {
		// Each outgoing FOLDER link is resolved in the datamodel; a link whose entity is not
		// stored throws the noSuchEntity exception instead of being skipped.
		return datamodel.getGraph()
			.outgoing(EntityTypes.getHandler(project).reference(project))
			.filter(EntityType.FOLDER)
			.map(l -> (Folder) datamodel.getReference(l).orElseThrow(()-> IndexUtils.noSuchEntityException(l)))
			.collect(Collectors.toList());
	}

	@Override
	public Collection<ProjectDoc> loadProjectDocuments(Project project) {
		return project.getDocumentList();
	}

	@Override
	public Collection<ProjectWcTask> loadNonStartedTasks(Project project) {
		// Runs the same graph walk as loadAllTasks, so every task linked from the project is
		// returned; tasks are not filtered by state here.
		return datamodel.getGraph()
			.outgoing(EntityTypes.getHandler(project).reference(project))
			.filter(EntityType.TASK)
			.map(l -> (ProjectWcTask) datamodel.getReference(l).orElseThrow(()-> IndexUtils.noSuchEntityException(l)))
			.collect(Collectors.toList());
	}

	@Override
	public Collection<ProjectWcTask> loadAllTasks(Project project) {
		return datamodel.getGraph()
			.outgoing(EntityTypes.getHandler(project).reference(project))
			.filter(EntityType.TASK)
			.map(l -> (ProjectWcTask) datamodel.getReference(l).orElseThrow(()-> IndexUtils.noSuchEntityException(l)))
			.collect(Collectors.toList());
	}

	@Override
	public Collection<ProjectGroupMember> loadProjectGroupMembers(Project project) {
		return project.getGroupMemberList();
	}

	@Override
	public Collection<ProjectUserMember> loadProjectUserMembers(Project project) {
		return project.getUserMemberList();
	}

	@Override
	public Collection<ProjectUserPermission> loadUserPermissions(Project project) {
		return project.getUserPermissions();
	}

	@Override
	public Collection<ProjectGroupPermission> loadGroupPermissions(Project project) {
		return project.getGroupPermissions();
	}


	@Override
	public Collection<DocTypeAutonaming> loadAllDoctypes(Project project) {
		return clearAutonamingSettingsOnDefault(project.getDocTypeAutonamingSettingsList());
	}

	@Override
	public Collection<ProjectStatusesList> loadProjectStatuses(Project project) {
		// orElse evaluates its argument eagerly, so the template cast runs even when the project
		// cast succeeds. The result is the resolved project's statuses, otherwise the resolved
		// template's, otherwise null.
		return EntityTypes.project.castResolved(project).map(ResolvedProject::getProjectStatuses).orElse(
			EntityTypes.template.castResolved(project).map(ResolvedTemplate::getProjectStatuses).orElse(null));
	}

	@Override
	public Collection<ProjectWcEvent> loadProjectNotifications(Project project) {
		// The getter returns an Optional, hence flatMap. A resolved project whose event list is
		// empty also falls through to the template branch, and the result is null if that branch
		// yields nothing too.
		return EntityTypes.project.castResolved(project).flatMap(ResolvedProject::getProjectWcEventsList).orElse(
			EntityTypes.template.castResolved(project).flatMap(ResolvedTemplate::getProjectWcEventsList).orElse(null));
	}

	@Override
	public Optional<ProjectWorkflow> loadProjectWorkflowConnection(Project project, boolean loadDeleted) {
		// When neither resolved form applies, the result is an empty Optional rather than null.
		return EntityTypes.project.castResolved(project).map(ResolvedProject::getWorkflowConnection).orElse(
			EntityTypes.template.castResolved(project).map(ResolvedTemplate::getWorkflowConnection).orElse(Optional.empty()));
	}

	@Override
	public Collection<ProjectCreationRolesSetup> loadProjectCreationRolesSetup(Project project, Set<String> roleIDs) {
		// Same fallback as the statuses: resolved project, then resolved template, then null.
		return EntityTypes.project.castResolved(project).map(ResolvedProject::getProjectCreationRoleSetup).orElse(
			EntityTypes.template.castResolved(project).map(ResolvedTemplate::getProjectCreationRoleSetup).orElse(null));
	}

	@Override
	public List<ProjectDoc> fetchProjectDocsWithVersionID(String versionId) {
			// Scans every PROJECT node, skips nodes with no stored object, and collects the
			// documents whose version ID equals versionId. equals is called on each document's
			// version ID, so none may be null; a null versionId argument matches nothing.
			return datamodel.getGraph().nodes(EntityType.PROJECT)
				.map(project -> datamodel.<Project>getReference(project))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.flatMap(project -> project.getDocumentList().stream())
				.filter(doc -> doc.getVersionID().equals(versionId)).collect(Collectors.toList());
	}
}
