/*
 * Applies edits to a named configuration's dependency graph and works out which entities each edit
 * brings in or drops. Removing a reference or adding a boundary triggers a reachability walk from
 * the root (`findRemovedNodes`), and the nodes it can no longer reach become removals. Adding a
 * reference or removing a boundary re-runs a `DependencyIndexer`, and nodes new to its graph are
 * copied, with their outgoing edges, into the working graph as additions. All state (graph, link
 * map, boundaries, additions, removals, failed lookups) lives in the `NamedConfigurationInfo`
 * passed in and is changed in place. `calculateChanges` builds that state by diffing two graphs.
 */
package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityEdge;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class EditConfiguration 
{
  private EditConfiguration()
  {
  }  
  
  /**
   * The response holds the changed graph and named configuration, the references the action
   * changed and the failed lookups that remain.
   */
  public static NamedConfigurationEditResponse applyAction(NamedConfigurationInfo data, NamedConfigurationAction action, Supplier<DependencyIndexer> indexerProvider)
  {
    // The response is filled from `data` after the action ran, so it carries the already edited
    // graph and configuration.
    Set<EntityReference> changes = applyAction(data, action.getType(), action.getReference(), indexerProvider);
    NamedConfigurationEditResponse response = new NamedConfigurationEditResponse();
    response.setGraph(data.getGraph());
    response.setNamedConfiguration(data.getNamedConfiguration());
    response.addResult(new NamedConfigurationActionResult(action, changes));
    response.setFailedLookups(data.getFailedLookups());
    return response;
  }
  
  public static Set<EntityReference> applyAction(NamedConfigurationInfo data, NamedConfigurationActionType action, EntityReference reference, Supplier<DependencyIndexer> indexerProvider)
  {
    switch(action)
    {
      case ADD_BOUNDARY:
        return addBoundary(data, reference);
      case ADD_REFERENCE:
        return addRootReference(data, reference, indexerProvider);
      case REMOVE_BOUNDARY:
        return removeBoundary(data, reference, indexerProvider);
      case REMOVE_REFERENCE:
        return removeRootReference(data, reference);
      default:
        return Collections.emptySet();
    }
  }

  /**
   * The single reference becomes a boundary and gets a link through
   * `NamedConfigurationInfo.addBoundary`. Nodes reachable only through it are then dropped.
   */
  public static Set<EntityReference> addBoundary(NamedConfigurationInfo data, EntityReference reference)
  {
    return applyBoundaries(data, Collections.singleton(reference));
  }
  
  public static Set<EntityReference> removeRootReference(NamedConfigurationInfo data, EntityReference reference)
  {
    Optional<NamedConfigurationLink> link = data.getNamedConfiguration()
      .getNamedConfigurationLinks()
      .get(reference.getType(), reference.getId());
    
    // Without a link for this type and ID nothing is changed and no changes are reported.
    if(!link.isPresent())
      return Collections.emptySet();
    
    data.getNamedConfiguration()
      .getNamedConfigurationLinks()
      .remove(reference.getType(), link.get());
    // The node leaves the graph before the walk, so it is not among the nodes the walk can return;
    // it is added to the result explicitly below.
    data.addRemoval(reference);
    
    // Boundaries are passed, so the walk stops at boundary nodes.
    Set<EntityReference> removals = findRemovedNodes(data.getRoot(), data.getBoundaries(), data.getGraph());
    removals.forEach(data::addRemoval);
    
    // Example: unlinking X leaves Y and Z unreachable, so the result is {Y, Z, X}; if nothing else
    // becomes unreachable it is just {X}.
    if(removals.isEmpty())
      return Collections.singleton(reference);
    else
    {
      removals.add(reference);
      return removals;
    }
  }
  
  public static Set<EntityReference> removeBoundary(NamedConfigurationInfo data, EntityReference reference, Supplier<DependencyIndexer> indexerProvider)
  {
    // Also drops the reference's link. A node not in the graph triggers no reindexing.
    data.removeBoundary(reference);    
    if(data.getGraph().getNode(reference).isPresent())
    {
      // The root is null, so no root edge is added; the node is reindexed only to restore the
      // dependencies the boundary had cut off.
      return calculateAdditions(data, indexerProvider, Collections.singleton(reference), null);
    }
    else
    {
      return Collections.emptySet();
    }
  }
  
  public static Set<EntityReference> addRootReference(NamedConfigurationInfo data, EntityReference reference, Supplier<DependencyIndexer> indexerProvider)
  {
    // Clearing the boundary first also removes any old link, so the `add` below creates a fresh
    // plain link.
    data.removeBoundary(reference);
    data.getNamedConfiguration().getNamedConfigurationLinks().add(reference.getType(), reference.getId());
    return calculateAdditions(data, indexerProvider, Collections.singleton(reference), data.getRoot());
  }
  
  public static Set<EntityReference> applyBoundaries(NamedConfigurationInfo data, Collection<EntityReference> boundaries)
  {
    if(boundaries.isEmpty())
      return Collections.emptySet();
    
    boundaries.forEach(data::addBoundary);
    
    // The walk reaches boundary nodes but does not expand them. Example: root → A → B with A a
    // boundary keeps A and returns {B}.
    Set<EntityReference> removals = findRemovedNodes(data.getRoot(), data.getBoundaries(), data.getGraph());
    removals.forEach(data::addRemoval);
    return removals;
  }
  
  public static Set<EntityReference> calculateAdditions(NamedConfigurationInfo data, Supplier<DependencyIndexer> indexerProvider, 
    Collection<EntityReference> additions, EntityReference root)
  {
    if(additions.isEmpty())
      return Collections.emptySet();
    
    // A fresh indexer comes from the supplier on each call.
    DependencyIndexer indexer = indexerProvider.get();
    // The additions are left out of the base graph so the indexer visits them again instead of
    // treating them as already known.
    indexer.loadBaseGraph(data.getGraph().nodes().filter(n -> !additions.contains(n)));
    indexer.getOptions().configureLinkMap(data.getNamedConfiguration().getNamedConfigurationLinks());
    
    for(EntityReference addition : additions)
    {
      EntityTypeHandler<?> handler = EntityTypes.getHandler(addition.getType());
      
      Optional<EntityReference> target = handler.tryVisit(addition, indexer);      
      
      // The root edge is added only when a root is given and `tryVisit` resolved a target.
      if(root != null && target.isPresent())
      {
        indexer.getGraph().addEdge(root, target.get());
      }
    }    
 
    // `addFailedLookups` skips lookups already recorded, so repeated runs do not pile up
    // duplicates.
    data.addFailedLookups(indexer.getFailedLookupsAsList());
    Set<EntityReference> results = new LinkedHashSet<>();
    // Nodes present in the indexer graph but not in `data`'s graph are copied in with their
    // outgoing edges and recorded through `addAddition`.
    includeAdditions(data.getGraph(), indexer.getGraph(), results::add);
    results.forEach(data::addAddition);
    
    // Requested nodes that were already in the graph are not in `results`, so their outgoing edges
    // are copied here; this links them to the dependencies the indexer just found.
    additions.stream().filter(a -> !results.contains(a)).forEach(originalAddition -> copyEdges(originalAddition, data.getGraph(), indexer.getGraph()));

    return results;
  }
  
  public static void calculateAdditions(NamedConfigurationInfo data, Supplier<DependencyIndexer> indexerProvider, Collection<EntityReference> additions)
  {
    calculateAdditions(data, indexerProvider, additions, data.getRoot());
  }
  
  public static NamedConfigurationInfo calculateChanges(EntityGraph graph, NamedConfiguration config, EntityGraph otherGraph)
  {
    NamedConfigurationInfo diff = new NamedConfigurationInfo(graph, config);    
    // Removals are nodes of `graph` missing from `otherGraph`. Example: {R, A, B} against {R, A,
    // C} gives removals {B} and additions {C}.
    Set<EntityReference> removedNodes = graph.nodes().collect(Collectors.toSet());
    otherGraph.nodes().forEach(removedNodes::remove);
    
    if(!removedNodes.isEmpty())
    {
      // The same set is stored and then used below, so `diff` sees the graph after these nodes are
      // deleted.
      diff.setRemovals(removedNodes);
    }
    
    LinkedHashSet<EntityReference> additions = new LinkedHashSet<>();
    includeAdditions(graph, otherGraph, additions::add);
    
    // Remove the nodes afterwards (if we do it above, then any additions don't have any dependencies).
    for(EntityReference node : removedNodes)
    {
      graph.removeNode(node);
    }    
    
    if(!additions.isEmpty())
      diff.setAdditions(additions);
    
    return diff;
  }
  
  private static void copyEdges(EntityReference reference, EntityGraph graph, EntityGraph otherGraph)
  {
    // Copies every outgoing edge of `reference` from `otherGraph` onto `graph`, together with all
    // of its edge types.
    otherGraph.outgoingEdges(reference).forEach(edge -> {
      EntityEdge newedge = graph.addEdge(reference, edge.getTarget());
      edge.getTypes().forEach(newedge::addType);
    });
  }
  
  private static void includeAdditions(EntityGraph graph, EntityGraph otherGraph, Consumer<EntityReference> addedReference)
  {
    // A `HashSet` is used, so the order of added nodes, and therefore of any result set built from
    // them, is not defined.
    Set<EntityReference> addedNodes = findAddedNodes(graph, otherGraph);
    
    for(EntityReference node : addedNodes)
    {
      if(addedReference != null)
        addedReference.accept(node);
      copyEdges(node, graph, otherGraph);
    }
  }
  
  private static Set<EntityReference> findAddedNodes(EntityGraph graph, EntityGraph otherGraph)
  {
    return otherGraph.nodes()
      .filter(node -> !graph.getNode(node).isPresent())
      .collect(Collectors.toSet());
  } 
  
  /**
   * Returns the graph nodes that cannot be reached from `root` without passing through a boundary.
   * The root itself is never returned.
   */
  public static Set<EntityReference> findRemovedNodes(EntityReference root, Collection<EntityReference> boundaries, EntityGraph graph)
  {
    Set<EntityReference> allNodes = graph.nodes().collect(Collectors.toSet());
    // `poll` takes from the head and `add` appends to the tail, so the walk is breadth-first.
    LinkedList<EntityReference> stack = new LinkedList<>(); 
    
    allNodes.remove(root);
    stack.add(root);
    
    while(!stack.isEmpty())
    {
      EntityReference ref = stack.poll();
      
      if(boundaries.contains(ref))
        continue;
      
      graph.outgoing(ref).forEach(out -> {
        // `remove` is true only the first time a node is met, so each node is queued at most once
        // even in a cyclic graph.
        if(allNodes.remove(out))
          stack.add(out);
      });
    }
    
    return allNodes;
  }
}
