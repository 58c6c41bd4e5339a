/*
 * Groups named configuration links by entity type and keeps at most one link per target ID within
 * a type. `add` looks for an existing link with the same target ID before it creates one, so
 * repeated adds return the same instance. Each type's links sit in a `LinkedHashSet`, which keeps
 * them in insertion order. `entrySet` and `getValues` hand out the live collections, so a caller
 * that changes them changes this map.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.configuration.json.NamedConfigurationLinkMapAdapter;
import com.dorviza.webcenter.graph.EntityType;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

@JsonAdapter(NamedConfigurationLinkMapAdapter.class)
public class NamedConfigurationLinkMap implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  /**
   * `EnumMap` iterates keys in enum declaration order. A type gets its entry on the first `add`
   * for it and keeps that entry, possibly with an empty set, after its links are removed.
   */
  protected Map<EntityType, Set<NamedConfigurationLink>> data = new EnumMap<EntityType, Set<NamedConfigurationLink>>(EntityType.class);

  public Set<Map.Entry<EntityType, Set<NamedConfigurationLink>>> entrySet()
  {
    return data.entrySet();
  }
  
  public Set<EntityType> getTypes()
  {
    // Types whose set fails `CollectionUtils.checkForValue` are left out. The `TreeSet` sorts the
    // rest in the enum's natural (ordinal) order.
    return data.entrySet().stream().filter(entry -> CollectionUtils.checkForValue(entry.getValue())).
                                    map(Map.Entry::getKey).
                                    collect(Collectors.toCollection(TreeSet::new));
  }
  
  public Optional<NamedConfigurationLink> get(EntityType type, String targetId)
  {
    Set<NamedConfigurationLink> links = data.get(type);
    if(links == null)
    {
      return Optional.empty();
    }
    else
    {
      return links.stream().filter(n -> n.getTargetID().equals(targetId)).findFirst();
    }
  }
  
  public NamedConfigurationLink add(EntityType type, String targetId, Consumer<NamedConfigurationLink> onCreate)
  {
    // Creates the type's set on first use, then matches by target ID with a linear scan rather
    // than by set membership. `onCreate` runs only for a new link, after it is already in the set.
    Set<NamedConfigurationLink> configs = data.computeIfAbsent(type, k -> new LinkedHashSet<>());
    return configs.stream().filter(n -> n.getTargetID().equals(targetId)).findFirst().orElseGet(() -> {
      NamedConfigurationLink link = new NamedConfigurationLink(targetId);
      configs.add(link);
      if(onCreate != null)
        onCreate.accept(link);
      return link;
    });
  }
  
  public NamedConfigurationLink add(EntityType type, String targetId)
  {
    return add(type, targetId, null);
  }
  
  public void remove(EntityType type, NamedConfigurationLink link)
  {
    // Precondition: a link of this type was added before, since the set is fetched without a null
    // check.
    data.get(type).remove(link);
  }
  
  public void remove(EntityType type, Set<NamedConfigurationLink> links)
  {
    links.forEach(l -> remove(type, l));
  }
  
  public Set<NamedConfigurationLink> getValues(EntityType type)
  {
    Set<NamedConfigurationLink> values = data.get(type);
    // Unknown types get an immutable empty set. Known types get the live set.
    return values == null ? Collections.emptySet() : values;
  }  
}
