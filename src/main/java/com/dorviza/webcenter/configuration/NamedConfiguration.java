/*
 * Holds a named, described set of links to entities, grouped by EntityType in a
 * NamedConfigurationLinkMap, and marks itself modified when its name or description actually
 * changes. Links are added per type and target ID, read back as sets of target IDs, and resolved
 * against an EntityGraph into lists of EntityReference per type.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class NamedConfiguration extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String description = "";
	private NamedConfigurationLinkMap namedConfigurations = new NamedConfigurationLinkMap();

	public void setName(String name) {
		// A value is stored only if it passes StringUtils.checkForValue and differs from the
		// current one, so rejected or repeated values leave both the field and the modified flag
		// unchanged.
		if (StringUtils.checkForValue(name) && !Objects.equals(this.name, name)) {
			this.name = name;
			setModified(true);
		}
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		if (StringUtils.checkForValue(description) && !Objects.equals(this.description, description)) {
			this.description = description;
			setModified(true);
		}
	}

	public String getDescription() {
		return description;
	}

	public NamedConfigurationLinkMap getNamedConfigurationLinks() {
		return namedConfigurations;
	}

	public NamedConfigurationLink addLink(EntityType type, String targetId) {
		return namedConfigurations.add(type, targetId);
	}

	public Set<EntityType> getNamedConfigurationTypes() {
		return namedConfigurations.getTypes();
	}

	public Set<String> getNamedConfigurationIDsFor(EntityType type) {
		// Collecting into a set merges links that share a target ID.
		return namedConfigurations.getValues(type).stream().map(NamedConfigurationLink::getTargetID)
				.collect(Collectors.toSet());
	}

	public Map<EntityType, List<EntityReference>> calculateReferenceMap(EntityGraph graph) {
		Map<EntityType, List<EntityReference>> referenceMap = new EnumMap<>(EntityType.class);
		for (EntityType type : namedConfigurations.getTypes()) {
			for (NamedConfigurationLink link : namedConfigurations.getValues(type)) {
				// If the graph has no node for the target, a placeholder reference is built with
				// the target ID as both its first and third arguments, so unresolved links still
				// appear in the result.
				EntityReference ref = graph.getNode(type, link.getTargetID()).orElseGet(() -> new EntityReference(link.getTargetID(), type, link.getTargetID()));
				// A type gets a list only when its first link is processed, so types without links
				// are absent from the map.
				referenceMap.computeIfAbsent(type, t -> new ArrayList<>()).add(ref);
			}
		}

		return referenceMap;
	}
}
