/*
 * Builds dependency edges for projects and rewrites project identifiers when a project graph is
 * imported into a target system. indexDependencies reads the project's own ID fields and the
 * children loaded through projectLoader. It links each valid ID from the project's reference to a
 * user, group, role, template, status, category, attribute, company, location, characteristic,
 * folder, task, file pointer or render-XML target. On import, beforeImportDependents matches the
 * source graph's folder, task and document-version children by name against the same-named objects
 * of the project already in the target. afterImportDependents then converts the project's source
 * IDs to target IDs in place, taking folders from the import audit store rather than from the
 * imported data.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.StreamUtils;
import com.dorviza.webcenter.configuration.migration.ImportAuditStore;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.configuration.migration.ProjectThumbnailFileImporter;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlImporter;
import com.dorviza.webcenter.configuration.xml.docrender.DocumentRenderXmlIndexer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.graph.utils.IsGhostValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generic over the project subtype so concrete project indexers share this logic; the class is
 * abstract, so a subclass completes IIndex and IImport.
 */
public abstract class GenericProjectIndexer<T extends Project> implements IIndex<T>, IImport<T> {

	/**
	 * Loads a project's characteristics, attributes, folders, tasks, documents, members and
	 * permissions; protected so subclasses can reach it.
	 */
	@Inject
	protected IProjectLoader projectLoader;
	
	/**
	 * Provider.get() is called at each use rather than once at injection.
	 */
	@Inject
	private Provider<DocumentRenderXmlImporter> importRenderXml;

	@Inject
	private Provider<DocumentRenderXmlIndexer> indexRenderXml;

	/**
	 * Every scalar ID below is checked with IdGenerator.isIDFormat first, so empty or malformed
	 * values add no edge; for example, a project without a salesperson gets no SALESPERSON edge.
	 */
	@Override
	public void indexDependencies(T data, EntityReference ref, DependencyIndexer indexer) {
		if (IdGenerator.isIDFormat(data.getCreatorID())) {
			EntityTypes.user.linkTargetByID(ref, data.getCreatorID(), EdgeType.CREATOR, indexer);
		}
		if (IdGenerator.isIDFormat(data.getCreatorDelegateID())) {
			EntityTypes.user.linkTargetByID(ref, data.getCreatorDelegateID(), EdgeType.CREATOR_DELEGATE, indexer);
		}

		if (IdGenerator.isIDFormat(data.getSalespersonID())) {
			EntityTypes.user.linkTargetByID(ref, data.getSalespersonID(), EdgeType.SALESPERSON, indexer);
		}

		if (IdGenerator.isIDFormat(data.getManagerID())) {
			// The manager ID points at a group when isGroupPM is set and at a user otherwise, both
			// under the MANAGER edge.
			if (data.isGroupPM()) {
				EntityTypes.group.linkTargetByID(ref, data.getManagerID(), EdgeType.MANAGER, indexer);
			} else {
				EntityTypes.user.linkTargetByID(ref, data.getManagerID(), EdgeType.MANAGER, indexer);
			}
		}

		// The source project ID is kept only when it equals the source template ID. Otherwise it
		// is blanked on the project object itself, so source project "P" with template "T" becomes
		// "". No edge is made for it either way.
		if (IdGenerator.isIDFormat(data.getSrcProjectID()) && !data.getSrcProjectID().equals(data.getSrcTemplateID())) {
			data.setSrcProjectID("");
		}
		// IDs equal to the project's own object ID are skipped so a project never links to itself;
		// the target may be a template or a project, so both entity types are passed.
		if (IdGenerator.isIDFormat(data.getSrcTemplateID()) && !data.getSrcTemplateID().equals(data.getObjectID())) {
			IndexUtils.linkTargetByID(ref, data.getSrcTemplateID(), indexer, EntityTypes.template, EntityTypes.project);
		}
		if (IdGenerator.isIDFormat(data.getTemplateConfigID()) && !data.getTemplateConfigID().equals(data.getObjectID())) {
			IndexUtils.linkTargetByID(ref, data.getTemplateConfigID(), indexer, EntityTypes.template, EntityTypes.project);
		}
		if (IdGenerator.isIDFormat(data.getDocTemplateLibraryID()) && !data.getDocTemplateLibraryID().equals(data.getObjectID())) {
			IndexUtils.linkTargetByID(ref, data.getDocTemplateLibraryID(), indexer, EntityTypes.template, EntityTypes.project);
		}

		if (IdGenerator.isIDFormat(data.getStatusID())) {
			EntityTypes.projectStatus.linkTargetByID(ref, data.getStatusID(), indexer);
		}

		// Kept so the attribute filter below can judge ghost values against the linked category;
		// it stays empty when the project has no category ID.
		Optional<EntityReference> categoryReference = Optional.empty();
		if (IdGenerator.isIDFormat(data.getCategoryID())) {
			categoryReference = EntityTypes.category.linkTargetByID(ref, data.getCategoryID(), indexer);
		}
		if (IdGenerator.isIDFormat(data.getDueDateAttributeID())) {
			EntityTypes.attribute.linkTargetByID(ref, data.getDueDateAttributeID(), EdgeType.DUEDATE, indexer);
		}

		if (IdGenerator.isIDFormat(data.getCustomerID())) {
			EntityTypes.company.linkTargetByID(ref, data.getCustomerID(), indexer);
		}
		if (IdGenerator.isIDFormat(data.getLocationID())) {
			EntityTypes.location.linkTargetByID(ref, data.getLocationID(), indexer);
		}

		// Each characteristic is linked without an ID check, and its own customer and salesperson
		// add company and SALESPERSON user edges.
		for (ProjectCharacteristic pc : projectLoader.loadProjectCharacteristics(data)) {
			EntityTypes.characteristic.linkTargetByID(ref, pc.getCharacteristicID(), indexer);
			if (IdGenerator.isIDFormat(pc.getCustomerID())) {
				EntityTypes.company.linkTargetByID(ref, pc.getCustomerID(), indexer);
			}
			if (IdGenerator.isIDFormat(pc.getSalespersonID())) {
				EntityTypes.user.linkTargetByID(ref, pc.getSalespersonID(), EdgeType.SALESPERSON, indexer);
			}
		}
		// Attributes the predicate marks as ghost values are left out by the negated filter, so
		// only real values get ATTRIBUTE edges.
		Predicate<ProjectAttribute> isGhostValue = IsGhostValue.fromCategory(categoryReference, indexer);
		for (ProjectAttribute att : projectLoader.loadProjectAttributes(data, isGhostValue.negate())) {
			EntityTypes.attribute.linkTargetByID(ref, att.getAttributeID(), EdgeType.ATTRIBUTE, indexer);
		}

		for (Folder f : projectLoader.loadProjectFolders(data)) {
			EntityTypes.folder.linkTargetByID(ref, f.getObjectID(), indexer);
		}

		// Only tasks that have not started are linked, and they are linked by object rather than
		// by ID.
		Collection<ProjectWcTask> tasks = projectLoader.loadNonStartedTasks(data);
		for (ProjectWcTask task : tasks) {
			EntityTypes.task.linkTarget(ref, task, indexer);
		}
		
		// Document links are delegated to the IndexDocumentStore instance supplied by the indexer.
		indexer.getInstance(IndexDocumentStore.class).indexDocuments(ref, data);

		// The render configuration XML is optional; each reference its indexer returns is linked
		// with tryLinkTarget rather than a required link.
		if (data.getDocumentRenderingConfigXML() != null ) {
			for (EntityReference target : indexRenderXml.get().indexData(data.getDocumentRenderingConfigXML())) {
				IndexUtils.tryLinkTarget(ref, target, indexer);		
			}
		}
		
		if (IdGenerator.isIDFormat(data.getThumbnailRemoteID())) {
			EntityTypes.filePointer.linkTargetByID(ref, data.getThumbnailRemoteID(), EdgeType.THUMBNAIL, indexer);
		}

		// A group member ID may name either a group or a role, so both types are offered; the role
		// and the assignee each add their own MEMBER edge.
		for (ProjectGroupMember grpMmbr : projectLoader.loadProjectGroupMembers(data)) {
			if (IdGenerator.isIDFormat(grpMmbr.getGroupMemberID())) {
				IndexUtils.linkTargetByID(ref, grpMmbr.getGroupMemberID(), indexer, EdgeType.MEMBER, EntityTypes.group, EntityTypes.role);
			}
			if (IdGenerator.isIDFormat(grpMmbr.getRoleID())) {
				EntityTypes.role.linkTargetByID(ref, grpMmbr.getRoleID(), EdgeType.MEMBER, indexer);
			}
			if (IdGenerator.isIDFormat(grpMmbr.getAssigneeID())) {
				EntityTypes.user.linkTargetByID(ref, grpMmbr.getAssigneeID(), EdgeType.MEMBER, indexer);
			}
		}

		for (ProjectUserMember usrMmbr : projectLoader.loadProjectUserMembers(data)) {
			if (IdGenerator.isIDFormat(usrMmbr.getUserMemberID())) {
				EntityTypes.user.linkTargetByID(ref, usrMmbr.getUserMemberID(), EdgeType.MEMBER, indexer);
			}
			if (IdGenerator.isIDFormat(usrMmbr.getRoleID())) {
				EntityTypes.role.linkTargetByID(ref, usrMmbr.getRoleID(), EdgeType.MEMBER, indexer);
			}
		}

		// Permissions are loaded but produce no edges here, and the return values are discarded.
		projectLoader.loadUserPermissions(data);
		projectLoader.loadGroupPermissions(data);
	}

	/**
	 * existingData is the project already present in the target system, if any. Four maps from
	 * name to existing object are filled from it; with a duplicate name, the later entry
	 * overwrites the earlier one.
	 */
	@Override
	public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<T>> existingData, DependencyImporter importer) {
		Map<String, Folder> existingFolders = new HashMap<>();
		Map<String, ProjectWcTask> existingTasks = new HashMap<>();
		Map<String, DocVersion> existingDocumentVersions = new HashMap<>();
		Map<String, Document> existingDocuments = new HashMap<>();

		existingData
			.map(ImportData::getData)
			.ifPresent(existingProject -> {
				// Attributes are loaded unfiltered here (attr -> true), unlike the ghost-value
				// filter used while indexing; only folders and tasks are kept, keyed by name.
				projectLoader.loadProjectAttributes(existingProject, attr -> true);
				projectLoader.loadProjectCharacteristics(existingProject);
				projectLoader.loadProjectFolders(existingProject)
					.forEach(f -> existingFolders.put(f.getName(), f));
				projectLoader.loadProjectDocuments(existingProject);
				projectLoader.loadAllTasks(existingProject)
					.forEach(t -> existingTasks.put(t.getName(), t));
				projectLoader.loadProjectGroupMembers(existingProject);
			});
		
		// Each document entry of the existing project must resolve to both a version and a
		// document in the target, or the import fails with WebCenterRemoteException. Both maps are
		// keyed by the document's name, so a version is found through its document.
		if (existingData.isPresent()) {
			T existingProject = existingData.get().getData();
			IDocumentLoader docLoader = importer.getInstance(IDocumentLoader.class);
			IDocumentVersionLoader docVersionLoader = importer.getInstance(IDocumentVersionLoader.class);
			for (ProjectDoc doc : existingProject.getDocumentList()) {
				DocVersion actualVersion = docVersionLoader.loadId(doc.getVersionID())
					.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Could not load a documentversion referred by %s from the target system", sourceReference)));
				Document actualDocument = docLoader.loadId(doc.getDocumentID())
		  			.orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Could not load the document for a document version referred by %s from the target system", sourceReference)));
				existingDocuments.put(actualDocument.getName(), actualDocument);
				existingDocumentVersions.put(actualDocument.getName(), actualVersion);
			}
		}

		// Each child of the source project is paired with its target counterpart by key. Map.get
		// returns null when no same-named object exists, which is the case for every child when
		// existingData is empty.
		importer.getSourceGraph().outgoing(sourceReference).forEach(child -> {
			if (child.getType() == EntityType.FOLDER) {
				importer.preloadReference(child, existingFolders.get(child.getKey()));
			} else
			if (child.getType() == EntityType.DOCUMENT_VERSION) {
					// A document version in the source graph must have an outgoing DOCUMENT node;
					// that node's key selects both the existing document and the existing version.
					EntityReference documentRef = importer.getSourceGraph().outgoing(child)
						.filter(EntityType.DOCUMENT)
						.findFirst().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Could not load the document for a document version referred by %s in the import", sourceReference)));
					importer.preloadReference(documentRef, existingDocuments.get(documentRef.getKey()));
					importer.preloadReference(child, existingDocumentVersions.get(documentRef.getKey()));
			} else
			if (child.getType() == EntityType.TASK) {
				importer.preloadReference(child, existingTasks.get(child.getKey()));
			}
		});
	}

	/**
	 * Runs after the project's dependents are imported, so their target IDs are available for
	 * conversion; all changes are made in place on data.
	 */
	@Override
	public void afterImportDependents(EntityReference ref, T data, DependencyImporter importer) {

		// A group manager must map to a target group; a user manager is dropped by setting the ID
		// to null.
		if (data.isGroupPM()) {
			ImportUtils.requireTargetIdentifier(EntityTypes.group, data::getManagerID, data::setManagerID, importer, ref);
		} else {
			data.setManagerID(null);
		}

		// The source ID is captured first because the setter passed in can change the field. When
		// conversion yields nothing and the user exists in the source graph, an INFO event goes to
		// the import listener if one is present. Customer and location below follow the same
		// pattern.
		if (IdGenerator.isIDFormat(data.getSalespersonID())) {
			String salesPerson = data.getSalespersonID();
			if (!ImportUtils.tryConvertTargetIdentifier(EntityTypes.user, data::getSalespersonID, data::setSalespersonID, importer, ref).isPresent()) {
				importer.getSourceGraph()
					.getNode(EntityType.USER, salesPerson)
					.ifPresent(p -> importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, ref,
							String.format("SalesPerson <%s> doesn't exist in target system. Cleared from project %s",
									p.getKey(), ref.getKey()))));
			}
		}

		// Status and category are converted without a format check, unlike salesperson, customer
		// and location.
		ImportUtils.convertTargetIdentifier(EntityTypes.projectStatus, data::getStatusID, data::setStatusID, importer, ref);

		if (IdGenerator.isIDFormat(data.getCustomerID())) {
			String company = data.getCustomerID();
			if (!ImportUtils.tryConvertTargetIdentifier(EntityTypes.company, data::getCustomerID, data::setCustomerID, importer, ref).isPresent()) {
				importer.getSourceGraph()
					.getNode(EntityType.COMPANY, company)
					.ifPresent(p -> importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, ref,
							String.format("Customer-Company <%s> doesn't exist in target system. Cleared from project %s",
									p.getKey(), ref.getKey()))));
			}
		}
		if (IdGenerator.isIDFormat(data.getLocationID())) {
			String location = data.getLocationID();
			if (!ImportUtils.tryConvertTargetIdentifier(EntityTypes.location, data::getLocationID, data::setLocationID, importer, ref).isPresent()) {
				importer.getSourceGraph()
					.getNode(EntityType.LOCATION, location)
					.ifPresent(p -> importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.INFO, ref,
							String.format("Customer-Location <%s> doesn't exist in target system. Cleared from project %s",
									p.getKey(), ref.getKey()))));
			}
		}

		ImportUtils.convertTargetIdentifier(EntityTypes.category, data::getCategoryID, data::setCategoryID, importer, ref);
	
		// Document-reference values are removed from each attribute, with a WARNING event naming
		// the source attribute, before the attribute ID itself is converted.
		for (ProjectAttribute attr : data.getAttributeList()) {
			if (attr.hasDocReferences()) {
				attr.setDocReferences(null);
				importer.getSourceGraph()
					.getNode(EntityType.ATTRIBUTE, attr.getAttributeID())
					.ifPresent(p -> importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.WARNING, ref,
							String.format("Document Reference Attribute Value of %s is cleared from Project '%s'",
									p.getKey(), ref.getKey()))));
			}
			ImportUtils.convertTargetIdentifier(EntityTypes.attribute, attr::getAttributeID, attr::setAttributeID, importer, ref);
		}

		// Each characteristic gets the project's salesperson and customer copied from the values
		// converted above, so this step must stay after that conversion. The characteristic's own
		// values are overwritten.
		Optional<List<ProjectCharacteristic>> charList = data.getCharacteristicList();
		if (charList.isPresent()) {
			for(ProjectCharacteristic charac : charList.get()) {
				ImportUtils.convertTargetIdentifier(EntityTypes.characteristic, charac::getCharacteristicID, charac::setCharacteristicID, importer, ref);
				charac.setSalespersonID(data.getSalespersonID());
				charac.setCustomerID(data.getCustomerID());
			}
		}

		// Role IDs must convert; the assignee is tried with an extra empty-string argument; the
		// member ID may be a group or a role.
		for (ProjectGroupMember m : data.getGroupMemberList()) {
			if (IdGenerator.isIDFormat(m.getRoleID())) {
				ImportUtils.convertTargetIdentifier(EntityTypes.role, m::getRoleID, m::setRoleID, importer, ref);
			} 
			if (IdGenerator.isIDFormat(m.getAssigneeID())) {
				ImportUtils.tryConvertTargetIdentifier(EntityTypes.user, m::getAssigneeID, m::setAssigneeID, importer, "", ref);
			}
			ImportUtils.tryConvertTargetIdentifier(m::getGroupMemberID, m::setGroupMemberID, importer, ref, new EntityTypeHandler[]{EntityTypes.group, EntityTypes.role});
		}

		// Project group permissions may refer to a group or a role, so both types are tried.
		for (ProjectGroupPermission prm : data.getGroupPermissions()) {
			ImportUtils.tryConvertTargetIdentifier(prm::getGroupID, prm::setGroupID, importer, ref, new EntityTypeHandler[]{EntityTypes.group, EntityTypes.role});
		}
		
		// Folders are read from the audit store, not from data, and collected into a Vector that
		// replaces the project's folder list below.
		Vector<Folder> folders = getFoldersFromStore(ref, importer).collect(Collectors.toCollection(Vector::new));

		for (Folder f : folders) {
			// Each folder permission's group ID is tried as a group or a role, and its folder ID
			// is converted to the target folder.
			f.getGroupPermissions().forEach(p -> {
				ImportUtils.tryConvertTargetIdentifier(p::getGroupID, p::setGroupID, importer, ref, new EntityTypeHandler[]{EntityTypes.group, EntityTypes.role});			
				ImportUtils.convertTargetIdentifier(EntityTypes.folder, p::getFolderID, p::setFolderID, importer, ref);			
			});
		}
		// The old folder list is emptied before the new Vector is set.
		data.getFolderList().clear();
		data.setFolderList(folders);
	
		ImportUtils.convertTargetIdentifier(EntityTypes.attribute, data::getDueDateAttributeID, data::setDueDateAttributeID, importer, ref);

		// Template references are converted only when they don't point back at this project; each
		// may resolve to a template or a project.
		if (!data.getObjectID().equals(data.getSrcProjectID())) {
			ImportUtils.tryConvertTargetIdentifier(data::getSrcProjectID, data::setSrcProjectID, importer, ref, new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});
		}
		if (!data.getObjectID().equals(data.getSrcTemplateID())) {
			ImportUtils.tryConvertTargetIdentifier(data::getSrcTemplateID, data::setSrcTemplateID, importer, ref, new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});
		}
		if (!data.getObjectID().equals(data.getTemplateConfigID())) {
			ImportUtils.tryConvertTargetIdentifier(data::getTemplateConfigID, data::setTemplateConfigID, importer, ref, new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});
		}
		if (!data.getObjectID().equals(data.getDocTemplateLibraryID())) {
			ImportUtils.tryConvertTargetIdentifier(data::getDocTemplateLibraryID, data::setDocLibTemplateID, importer, ref, new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});
		}

		// A folder ID of "0" is set to null before conversion; document and version IDs must both
		// resolve in the target.
		if (!data.getDocumentList().isEmpty()) {
			List<ProjectDoc> docs = data.getDocumentList();
			for(ProjectDoc doc : docs) {
				if ("0".equals(doc.getFolderID())) {
					doc.setFolderID(null);
				}
				ImportUtils.convertTargetIdentifier(EntityTypes.folder, doc::getFolderID, doc::setFolderID, importer, ref);
				ImportUtils.requireTargetIdentifier(EntityTypes.document, doc::getDocumentID, doc::setDocumentID, importer, ref);
				ImportUtils.requireTargetIdentifier(EntityTypes.documentVersion, doc::getVersionID, doc::setVersionID, importer, ref);
			}
		}
		// File and render-XML imports run last, after the project's identifiers on data have been
		// converted.
		importer.getInstance(ProjectThumbnailFileImporter.class).importFile(ref, data);
		importRenderXml.get().importData(ref, data::getDocumentRenderingConfigXML, data::setDocumentRenderingConfigXML, importer);
	}

	/**
	 * Lazily maps each FOLDER child of the project in the source graph to its Folder from the
	 * audit store, flattened through StreamUtils::filter; the stream is evaluated when collected
	 * in afterImportDependents.
	 */
	private Stream<Folder> getFoldersFromStore(EntityReference project, DependencyImporter importer) {
		ImportAuditStore auditStore = importer.getInstance(ImportAuditStore.class);

		return importer.getSourceGraph().outgoing(project)
				.filter(EntityType.FOLDER)
				.map(folderRef -> auditStore.getEvent(folderRef, Folder.class))
				.flatMap(StreamUtils::filter);
	}

}
