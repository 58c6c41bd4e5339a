/*
 * Declares dependency analysis over entity references. It calculates dependencies and builds raw,
 * resolved, unmodified and export dependency graphs. It also resolves a graph already in memory,
 * computes editing impact for a placed XML id, and derives pre-import warnings and custom list
 * blockings from a resolved graph.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.graph.CustomListWarning;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.ResolveRequest;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface DependencyIndexerTM {
	
	public final static String JNDI_NAME = "DependencyIndexerTM";

	public abstract String calculateDependencies(String paramsId, Collection<EntityReference> selectedEntities) throws WebCenterRemoteException;
	public abstract EntityGraph getDependencyGraph(String pSessionId, Collection<EntityReference> selectedIds) throws WebCenterRemoteException;
	public abstract ResolvedEntityGraph getResolvedDependencyGraph (String sessionId, ResolveRequest request);
	public abstract ResolvedEntityGraph getUnmodifiedDependencyGraph(String sessionId, Collection<EntityReference> selectedEntities, boolean resolve);
	public abstract ResolvedEntityGraph getExportDependencyGraph(String sessionId, Collection<EntityReference> selectedEntites);
	/**
	 * Takes and returns a ResolvedEntityGraph with no session id, so it works on a graph the
	 * caller already holds.
	 */
	public abstract ResolvedEntityGraph resolveInMemoryDependencyGraph(ResolvedEntityGraph resolvedEntityGraph);
	public String calculateEditingImpact(String sessionId, String placedXmlId);
	/**
	 * Both warning calls take an already built ResolvedEntityGraph, so they run after one of the
	 * graph calls above.
	 */
	public Map<String, Set<EntityReference>> getImpactedListPreImportWarnings(ResolvedEntityGraph graph);
	public Set<CustomListWarning> getCustomListDatabaseBlockings(ResolvedEntityGraph graph);
}
