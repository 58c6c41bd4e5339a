/*
 * JSON-bound request that carries the actions to apply together with the graph, named
 * configuration and failed lookups they apply to. The graph and the failed lookups use their own
 * Gson adapters. `toJSON` writes with `GSONProvider.gson`, while `fromJSON` reads with
 * `GSONProvider.graphJson`, so the two directions use different Gson instances.
 */
package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.json.EntityGraphJsonAdapter;
import com.dorviza.webcenter.graph.json.FailedLookupListAdapter;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.annotations.JsonAdapter;

import java.util.Collections;
import java.util.List;

public class NamedConfigurationEditRequest
{
  private List<NamedConfigurationAction> actions;
  @JsonAdapter(EntityGraphJsonAdapter.class)
  private EntityGraph graph;
  private NamedConfiguration namedConfiguration;
  @JsonAdapter(FailedLookupListAdapter.class)
  private List<FailedLookup> failedLookups;
  
  public List<NamedConfigurationAction> getActions()
  {
    // A request without actions reads as an empty list, so callers can iterate without a null
    // check. `failedLookups` has no such default.
    if(actions == null)
      return Collections.emptyList();
    else
      return actions;
  }

  public EntityGraph getGraph()
  {
    return graph;
  }

  public void setGraph(EntityGraph graph)
  {
    this.graph = graph;
  }

  public NamedConfiguration getNamedConfiguration()
  {
    return namedConfiguration;
  }

  public void setNamedConfiguration(NamedConfiguration namedConfiguration)
  {
    this.namedConfiguration = namedConfiguration;
  }

  public List<FailedLookup> getFailedLookups()
  {
    return failedLookups;
  }

  public void setFailedLookups(List<FailedLookup> failedLookups)
  {
    this.failedLookups = failedLookups;
  }

  public String toJSON()
  {
    return GSONProvider.gson.toJson(this);
  }
  
  public static NamedConfigurationEditRequest fromJSON(String json)
  {
    return GSONProvider.graphJson.fromJson(json, NamedConfigurationEditRequest.class);
  }
}
