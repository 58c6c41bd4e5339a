package com.dorviza.webcenter.graph.options;

import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.enums.NamedConfigurationMode;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

/**
 * Options of a dependency indexer: how failed lookups are treated (a lenient indexer records a
 * severe miss instead of failing), which types have their dependencies followed, and the
 * boundaries where indexing stops: the targets a named configuration excludes, and the document
 * versions the indexer excludes on its own.
 */
public class Options {

	private static final int NO_LIMIT = -1;

	private boolean strict = false;
	private boolean lenient = false;
	private NamedConfigurationMode mode;
	private BiPredicate<EntityReference, EntityType> edgeTypeFilter;
	/** When not empty, only references of these types have their dependencies followed. */
	private final Set<EntityType> limitedDependencies = EnumSet.noneOf(EntityType.class);
	private final Multimap<EntityType, String> boundaries = HashMultimap.create();
	private final BoundaryData boundaryData = new BoundaryData();
	private Map<String, ? extends Collection<String>> projectToAutoBoundaryDocMap;

	public boolean isStrict() {
		return strict;
	}

	public boolean isLenient() {
		return lenient;
	}

	public Options setLenient() {
		lenient = true;
		return this;
	}

	public Options setMode(NamedConfigurationMode mode) {
		this.mode = mode;
		return this;
	}

	/** The most nodes of a type the indexer loads; negative means no limit. */
	public Integer getLimit(EntityType type) {
		return NO_LIMIT;
	}

	/** Null when every edge is accepted. */
	public BiPredicate<EntityReference, EntityType> getEdgeTypeFilter() {
		return edgeTypeFilter;
	}

	public Options addLimitedDependencies(EntityType... types) {
		for (EntityType type : types) {
			limitedDependencies.add(type);
		}
		return this;
	}

	public Options addLimitedDependencies(EntityTypeHandler<?>... handlers) {
		for (EntityTypeHandler<?> handler : handlers) {
			limitedDependencies.add(handler.type());
		}
		return this;
	}

	/** Dependencies are followed neither past a boundary nor for a type outside the limited ones. */
	public boolean shouldHandleDependencies(EntityReference ref) {
		if (isBoundary(ref)) {
			return false;
		}
		return limitedDependencies.isEmpty() || limitedDependencies.contains(ref.getType());
	}

	/** The exclusion links of the map become boundaries; other links are not. */
	public void configureLinkMap(NamedConfigurationLinkMap linkMap) {
		if (linkMap == null) {
			return;
		}
		for (Map.Entry<EntityType, Set<NamedConfigurationLink>> entry : linkMap.entrySet()) {
			for (NamedConfigurationLink link : entry.getValue()) {
				if (link.isExclusion()) {
					boundaries.put(entry.getKey(), link.getTargetID());
				}
			}
		}
	}

	public void configureLinkMaps(Stream<NamedConfigurationLinkMap> linkMaps) {
		linkMaps.forEach(this::configureLinkMap);
	}

	/** A boundary is matched on type and id; automatically excluded references are boundaries too. */
	public boolean isBoundary(EntityReference ref) {
		return boundaries.containsEntry(ref.getType(), ref.getId()) || isAutomaticallyExcluded(ref);
	}

	public boolean isAutomaticallyExcluded(EntityReference ref) {
		return boundaryData.autoExcludedBoundaries.contains(ref);
	}

	public void addAutomaticallyExcludedBoundary(EntityReference ref) {
		boundaryData.autoExcludedBoundaries.add(ref);
	}

	public void addAutomaticallyExcludedBoundaries(Collection<EntityReference> refs) {
		if (refs != null) {
			boundaryData.autoExcludedBoundaries.addAll(refs);
		}
	}

	public BoundaryData getBoundaryData() {
		return boundaryData;
	}

	public void setProjectToAutoBoundaryDocMap(Map<String, ? extends Collection<String>> projectToAutoBoundaryDocMap) {
		this.projectToAutoBoundaryDocMap = projectToAutoBoundaryDocMap;
	}

	/** The boundaries the indexer added itself while indexing. */
	public static class BoundaryData {
		private final Set<EntityReference> autoExcludedBoundaries = new HashSet<>();

		public Set<EntityReference> getAutoExcludedBoundaries() {
			return autoExcludedBoundaries;
		}
	}
}
