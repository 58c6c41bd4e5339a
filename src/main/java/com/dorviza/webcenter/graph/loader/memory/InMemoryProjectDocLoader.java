/*
 * Answers project document queries from the in-memory model by reading the document lists held on
 * Project objects, and treats templates as projects. The two by-project lookups share projectDocs,
 * which resolves the id first as a project and then as a template. loadByVersionIds instead scans
 * every project and template node in the graph.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the documents of the projects and templates of the in-memory model.
 */
public class InMemoryProjectDocLoader implements IProjectDocLoader {

	@Inject
	protected IMemoryModel datamodel;

	private Stream<ProjectDoc> projectDocs(String projectId) {
		// If an id exists under both types, the PROJECT entry wins. The TEMPLATE lookup runs only
		// when the PROJECT lookup is empty.
		Optional<Project> project = datamodel.<Project>getByID(EntityType.PROJECT, projectId)
				.or(() -> datamodel.getByID(EntityType.TEMPLATE, projectId));
		return project.stream().flatMap(p -> p.getDocumentList().stream());
	}

	@Override
	public Optional<ProjectDoc> loadByProjectIdAndVersionId(String projectId, String versionId) {
		return projectDocs(projectId).filter(doc -> Objects.equals(doc.getVersionID(), versionId)).findFirst();
	}

	@Override
	public Optional<ProjectDoc> loadByProjectIdAndName(String projectId, String documentName) {
		// Names are read from the DOCUMENT entity that each link points to. A link whose document
		// is absent from the model never matches.
		return projectDocs(projectId)
				.filter(doc -> datamodel.<Document>getByID(EntityType.DOCUMENT, doc.getDocumentID())
						.map(d -> Objects.equals(d.getName(), documentName)).orElse(false))
				.findFirst();
	}

	/**
	 * Versions that no project document holds get no map entry.
	 */
	@Override
	public Map<String, Collection<ProjectDoc>> loadByVersionIds(Collection<String> versionIds) {
		List<ProjectDoc> all = Stream.concat(datamodel.getGraph().nodes(EntityType.PROJECT), datamodel.getGraph().nodes(EntityType.TEMPLATE))
				.map(ref -> datamodel.<Project>getReference(ref))
				.flatMap(Optional::stream)
				.flatMap(p -> p.getDocumentList().stream())
				.collect(Collectors.toList());
		Map<String, Collection<ProjectDoc>> result = new HashMap<>();
		for (String versionId : versionIds) {
			// Example: for versions v1 and v2, with two documents on v1 and none on v2, the result
			// is {v1=[both]}. A repeated id just rewrites its own entry.
			List<ProjectDoc> docs = all.stream().filter(doc -> Objects.equals(doc.getVersionID(), versionId)).collect(Collectors.toList());
			if (!docs.isEmpty()) {
				result.put(versionId, docs);
			}
		}
		return result;
	}
}
