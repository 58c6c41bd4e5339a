package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An indexing class that stores ProjectDocument line entries. As the documents are indexed, the projects are scanned and a filter of accepted documents created. When a document is
 * requested, only the filtered subset is checked.
 */
@Singleton
public class IndexDocumentStore {

	private final static Logger logger = LogMgr.getLogger(IndexDocumentStore.class);

	@Inject
	protected IProjectLoader projectLoader;

	@Inject
	protected DependencyIndexer indexer;

	/**
	 * Unpruned copy of each project's documents, keyed by project object id. It is used to add
	 * documents included after the project was indexed.
	 */
	private Map<String, Collection<ProjectDoc>> allProjectDocuments = new HashMap<>();
	private Map<String, Collection<ProjectDoc>> filteredProjectDocuments = new HashMap<>();
	private Map<String, EntityReference> projectReferences = new HashMap<>();
	/**
	 * Version ids referenced before their project was indexed, keyed by project id. These
	 * documents survive pruning in indexDocuments.
	 */
	private Multimap<String, String> retainedDocuments = HashMultimap.create();

	private Consumer<ProjectDoc> onProjectDocAddition;

	public void onProjectDocAddition(Consumer<ProjectDoc> onProjectDocAddition) {
		this.onProjectDocAddition = onProjectDocAddition;
	}

	/**
	 * This method indexes all the project documents for certain project.
	 * 
	 * @param ref
	 *            The reference of the Project that the documents are linked to.
	 * @param project
	 *            The Project entity data.
	 */
	public void indexDocuments(EntityReference ref, Project project) {
		projectReferences.put(ref.getId(), ref);
		Collection<ProjectDoc> docs = projectLoader.loadProjectDocuments(project);
		// This map holds the same collection that the loop below prunes. The copy for
		// allProjectDocuments must therefore be taken first. The collection must support
		// Iterator.remove.
		filteredProjectDocuments.put(project.getObjectID(), docs); // store the filtered list for version accumulation
		allProjectDocuments.put(project.getObjectID(), Lists.newArrayList(docs)); // store a copy of the original list.
		// If the project accepts document-version edges, every document is kept. Otherwise only
		// retained ones are kept.
		boolean acceptDocs = indexer.acceptEdge(ref, EntityType.DOCUMENT_VERSION);
		for (Iterator<ProjectDoc> it = docs.iterator(); it.hasNext();) {
			ProjectDoc document = it.next();
			if (acceptDocs || retainedDocuments.containsEntry(document.getProjectID(), document.getVersionID())) {
				linkDocument(ref, document);
			} else {
				it.remove();
			}
		}
	}

	/**
	 * The method can be called when indexing any entity that may include a ProjectDocument. It stores a single document that will be linked if the ProjectDocument is encountered later.
	 * 
	 * @param source
	 *            The source entity reference.
	 * @param projectId
	 *            The ID of the Project.
	 * @param versionId
	 *            The ID of the DocumentVersion.
	 */
	public void includeDocumentVersion(EntityReference source, String projectId, String versionId) {
		// We must check during the indexing process if the edge exists. If not, we do not keep the references.
		// It is assumed that not all projects will have documents associated to them.
		Optional<EntityReference> documentVersion = EntityTypes.documentVersion.linkTargetByID(source, versionId, indexer);
		if (!documentVersion.isPresent()) {
			return;
		}
		// Documents are tracked per project only once indexDocuments has run for that project.
		boolean projectVisited = filteredProjectDocuments.containsKey(projectId);
		if (!projectVisited) {
			// we have not yet reached the project entry so we track the document id.
			retainedDocuments.put(projectId, versionId);
		} else {
			// we check if the document has already been stored
			boolean documentisLinked = filteredProjectDocuments.get(projectId).stream().anyMatch(p -> versionId.equals(p.getVersionID()));
			if (!documentisLinked) {
				// Project references are keyed by reference id, while the document maps use the
				// project object id. A missing reference skips the document with a warning.
				EntityReference targetProject = projectReferences.get(projectId);
				if (targetProject == null) {
					logger.log(Level.WARNING, String.format("The project with id %s was not mapped", projectId)); //$NON-NLS-1$
					return;
				}
				Optional<ProjectDoc> targetDoc = allProjectDocuments.get(projectId).stream().filter(p -> versionId.equals(p.getVersionID())).findFirst();
				if (!targetDoc.isPresent()) {
					// the version is not among the project documents
					indexer.failedIdLookup(versionId, EntityType.DOCUMENT_VERSION, targetProject, FailedLookup.Level.WARNING);
				} else {
					linkDocument(targetProject, targetDoc.get());
					// track the document entry
					filteredProjectDocuments.get(projectId).add(targetDoc.get());
					if (onProjectDocAddition != null) {
						onProjectDocAddition.accept(targetDoc.get());
					}
				}
			}
		}
	}

	/**
	 * As includeDocumentVersion above; the document of the version is not needed to include it.
	 */
	public void includeDocumentVersion(EntityReference source, String projectId, String versionId, String documentId) {
		includeDocumentVersion(source, projectId, versionId);
	}

	/**
	 * Keeps the version among the documents of the project when the project is indexed later.
	 */
	public void retainDocs(String projectId, String versionId) {
		retainedDocuments.put(projectId, versionId);
	}

	/**
	 * Keeps the given versions, keyed by project id, among the documents of their projects, as
	 * the source graph holds them.
	 */
	public void setDocsFromSource(Map<String, ? extends Collection<String>> projectDocs) {
		projectDocs.forEach(retainedDocuments::putAll);
	}

	/**
	 * The version ids of every project document kept so far, and of those retained for projects
	 * still to be indexed.
	 */
	public Set<String> getAllReferencedDocVersionIDs() {
		Set<String> ids = new HashSet<>(retainedDocuments.values());
		filteredProjectDocuments.values().forEach(docs -> docs.forEach(doc -> ids.add(doc.getVersionID())));
		return ids;
	}

	/**
	 * The folder link is attempted only when the version link succeeds and the folder id is in ID
	 * format.
	 */
	private void linkDocument(EntityReference ref, ProjectDoc document) {
		Optional<EntityReference> documentVersionReference = EntityTypes.documentVersion.linkTargetByID(ref, document.getVersionID(), indexer);
		documentVersionReference.ifPresent(docRef -> {
			if (IdGenerator.isIDFormat(document.getFolderID())) {
				EntityTypes.folder.linkSourceByID(document.getFolderID(), docRef, indexer);
			}
		});
	}
}
