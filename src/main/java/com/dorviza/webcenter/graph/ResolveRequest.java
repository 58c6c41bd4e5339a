/*
 * Carries the parameters of a graph resolve request: the entity references to resolve, link maps,
 * boundary data, an optional mode and the project documents to index. It is read from JSON through
 * fromJSON, with the class-level JsonAdapter deciding how fields are mapped, or filled through its
 * setters. Getters for the collection and map fields return empty values when the field is null,
 * so callers can iterate without null checks. The automatic boundaries map is instead wrapped in
 * an Optional, and the mode is returned as is.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.enums.NamedConfigurationMode;
import com.dorviza.webcenter.graph.json.ResolveRequestAdapter;
import com.dorviza.webcenter.gson.GSONObject;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@JsonAdapter(ResolveRequestAdapter.class)
public class ResolveRequest extends GSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection<EntityReference> references;
	/**
	 * Defaults to false when never set.
	 */
	private boolean tolerateMissingEntries;
	private Collection<NamedConfigurationLinkMap> linkMaps;
	private Map<String, List<String>> automaticBoundariesMap;
	private Collection<EntityReference> autoBoundaries;
	/**
	 * Null leaves the indexer's default mode.
	 */
	private NamedConfigurationMode mode;
	/**
	 * Version ids of the project documents to index, keyed by project id.
	 */
	private Map<String, Set<String>> projectDocsToIndex;

	/**
	 * Uses the shared GSONProvider.gson instance; because of the class-level JsonAdapter
	 * annotation, Gson hands the parsing of this type to ResolveRequestAdapter.
	 */
	public static ResolveRequest fromJSON(String json)
	{
		return GSONProvider.gson.fromJson(json, ResolveRequest.class);
	}

	public void setReferences(Collection<EntityReference> references) {
		this.references = references;
	}
	
	public Collection<EntityReference> getReferences()
	{
		if (references == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return references;
		}
	}
	public void setTolerateMissingEntries(boolean tolerateMissingEntries) {
		this.tolerateMissingEntries = tolerateMissingEntries;
	}
	public void setLinkMaps(Collection<NamedConfigurationLinkMap> linkMaps) {
		this.linkMaps = linkMaps;
	}

	public boolean isTolerateMissingEntries() {
		return tolerateMissingEntries;
	}

	public Collection<NamedConfigurationLinkMap> getLinkMaps() {
		if (linkMaps == null) {
			return Collections.emptyList();
		}
		return linkMaps;
	}

	/**
	 * Returns the map set through setAutomaticBoundariesMap; an empty Optional means no map was
	 * given, which callers can tell apart from a given but empty map.
	 */
	public Optional<Map<String, List<String>>> getProjectToAutoBoundaryDocMap() {
		return Optional.ofNullable(automaticBoundariesMap);
	}

	public void setAutomaticBoundariesMap(Map<String, List<String>> boundaryMap) {
		this.automaticBoundariesMap = boundaryMap;
	}

	public Collection<EntityReference> getAutoBoundaries() {
		return autoBoundaries == null ? Collections.emptyList() : autoBoundaries;
	}

	public void setAutoBoundaries(Collection<EntityReference> autoBoundaries) {
		this.autoBoundaries = autoBoundaries;
	}

	public NamedConfigurationMode getMode() {
		return mode;
	}

	public void setMode(NamedConfigurationMode mode) {
		this.mode = mode;
	}

	/**
	 * Never returns null. A request without documents yields an empty map.
	 */
	public Map<String, Set<String>> getProjectDocsToIndex() {
		return projectDocsToIndex == null ? Collections.emptyMap() : projectDocsToIndex;
	}

	public void setProjectDocsToIndex(Map<String, Set<String>> projectDocsToIndex) {
		this.projectDocsToIndex = projectDocsToIndex;
	}
}
