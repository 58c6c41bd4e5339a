/*
 * Mutable working state for editing one named configuration: its graph, its root reference, its
 * boundaries and the additions, removals and failed lookups gathered so far. `addAddition` and
 * `addRemoval` update the graph as well and keep the two sets apart, so a reference is never in
 * both. Boundary changes are mirrored into the configuration's link map, so every boundary is also
 * a link. The getters for removals, additions and boundaries return an empty set while the field
 * is still null.
 */
package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NamedConfigurationInfo
{
  private EntityGraph graph;
  private EntityReference configuration;
  private Set<EntityReference> removals;
  private LinkedHashSet<EntityReference> additions;
  private Set<EntityReference> boundaries;
  private NamedConfiguration namedConfiguration;
  private List<FailedLookup> failedLookups = new ArrayList<>();
  
  protected NamedConfigurationInfo()
  {
  }
  
  public NamedConfigurationInfo(EntityGraph graph, NamedConfiguration config)
  {
    this.graph = graph;
    this.namedConfiguration = config;
    // The root is the graph reference of the named configuration itself. `findRemovedNodes` starts
    // its walk from it.
    this.configuration = EntityTypes.namedConfiguration.reference(config);
  }

  /**
   * Starts from the lookups that failed while the graph was built; a null list counts as none.
   */
  public NamedConfigurationInfo(EntityGraph graph, NamedConfiguration config, Collection<FailedLookup> failedLookups)
  {
    this(graph, config);
    if(failedLookups != null)
      this.failedLookups.addAll(failedLookups);
  }

  public List<FailedLookup> getFailedLookups()
  {
    return failedLookups;
  }

  public void addFailedLookups(Collection<FailedLookup> lookups)
  {
    // The stream checks each lookup against the growing list as it adds, so duplicates within
    // `lookups` itself are skipped too; matching uses `equals`.
    lookups.stream().filter(lookup -> !failedLookups.contains(lookup)).forEach(failedLookups::add);
  }
  
  public EntityReference getRoot()
  {
    return configuration;
  }
  
  public NamedConfiguration getNamedConfiguration()
  {
    return this.namedConfiguration;
  }
  
  public EntityGraph getGraph()
  {
    return graph;
  }
  
  public Set<EntityReference> getRemovals()
  {
    if(removals == null)
      return Collections.emptySet();
    else
      return removals;
  }
  
  public void setRemovals(Set<EntityReference> removals)
  {
    // Keeps the caller's set rather than a copy, so a later `addRemoval` also changes that set.
    this.removals = removals;
  }
  
  public Set<EntityReference> getAdditions()
  {
    if(additions == null)
      return Collections.emptySet();
    else
      return additions;
  }
  
  public void setAdditions(Set<EntityReference> additions)
  {
    // Copies into a new `LinkedHashSet`, which keeps the caller's order.
    this.additions = Sets.newLinkedHashSet(additions);
  }
  
  public void addBoundary(EntityReference ref)
  {
    if(boundaries == null)
      boundaries = new HashSet<>();
    
    boundaries.add(ref);
    // Creates a link only if none exists for this type and ID.
    namedConfiguration.getNamedConfigurationLinks().add(ref.getType(), ref.getId());
  }
  
  public void removeBoundary(EntityReference ref)
  {
    if(boundaries != null)
      boundaries.remove(ref);
    
    namedConfiguration.getNamedConfigurationLinks()
      .get(ref.getType(), ref.getId())
      .ifPresent(link -> namedConfiguration.getNamedConfigurationLinks().remove(ref.getType(), link));
  }
  
  public Set<EntityReference> getBoundaries()
  {
    if(boundaries == null)
      return Collections.emptySet();
    else
      return boundaries;
  }
  
  public void addAddition(EntityReference addition)
  {
    if(additions == null)
      additions = new LinkedHashSet<>();
    
    // The node is put in the graph, and it leaves `removals` so that a node that was removed and
    // then brought back counts only as an addition.
    graph.addNode(addition);
    additions.add(addition);
    
    if(removals != null)
      removals.remove(addition);
  }
  
  public void addRemoval(EntityReference removal)
  {
    if(removals == null)
      removals = new HashSet<>();
    
    removals.add(removal);
    // The mirror of `addAddition`: the node leaves the graph and is dropped from `additions`.
    graph.removeNode(removal);
    
    if(additions != null)
      additions.remove(removal);
  }
}
