package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.DocVersion;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The version counters the document versions of an import had in their source system, kept for
 * one import so a version can be imported after the version it was made from.
 */
@Singleton
public class ImportDocumentVersionStore {

	/** Per document, its source versions by their original counter. */
	private final Map<String, TreeMap<Short, EntityReference>> versionsByDocument = new HashMap<>();
	private final Map<EntityReference, DocVersion> versions = new HashMap<>();
	private final Map<EntityReference, Short> originalCounters = new HashMap<>();

	public void storeOriginalVersionCounter(DocVersion version) {
		EntityReference reference = EntityTypes.documentVersion.reference(version);
		versions.put(reference, version);
		originalCounters.put(reference, version.getVersionCounter());
		versionsByDocument.computeIfAbsent(version.getDocumentID(), d -> new TreeMap<>())
				.put(version.getVersionCounter(), reference);
	}

	/** The version of the same document with the next lower original counter, if the import holds one. */
	public Optional<EntityReference> getLowerVersion(EntityReference versionReference) {
		DocVersion version = versions.get(versionReference);
		if (version == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(versionsByDocument.get(version.getDocumentID())
				.lowerEntry(originalCounters.get(versionReference))).map(Map.Entry::getValue);
	}
}
