package com.dorviza.webcenter.inject.loader;

import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * Loads the links of documents to projects for the dependency indexers.
 */
public interface IProjectDocLoader {

	/** The link of the document version to the project, empty if there is none. */
	Optional<ProjectDoc> loadByProjectIdAndVersionId(String projectId, String versionId);

	/** The link of the project's document with the name, empty if there is none. */
	Optional<ProjectDoc> loadByProjectIdAndName(String projectId, String documentName);

	/** The links of each document version, by version ID. */
	Map<String, Collection<ProjectDoc>> loadByVersionIds(Collection<String> versionIds);
}
