/*
 * JSON-bound reply to an edit, carrying the edited graph, the named configuration, one result per
 * applied action and the failed lookups that remain. Like the request, it writes with
 * `GSONProvider.gson` and reads with `GSONProvider.graphJson`.
 */
package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.json.EntityGraphJsonAdapter;
import com.dorviza.webcenter.graph.json.FailedLookupListAdapter;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamedConfigurationEditResponse
{
  @JsonAdapter(EntityGraphJsonAdapter.class)
  private EntityGraph graph;
  private NamedConfiguration namedConfiguration;
  private List<NamedConfigurationActionResult> results;
  @JsonAdapter(FailedLookupListAdapter.class)
  private List<FailedLookup> failedLookups;
  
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

  public List<NamedConfigurationActionResult> getResults()
  {
    // Before the first `addResult` the list is null, so an empty list is returned instead.
    if(results == null)
      return Collections.emptyList();
    else
      return results;
  }
  
  public void addResult(NamedConfigurationActionResult result)
  {
    // The list is created lazily, and results stay in the order the actions were applied.
    if(results == null)
    {
      results = new ArrayList<>();
    }
    
    results.add(result);
  }
  
  public String toJSON()
  {
    return GSONProvider.gson.toJson(this);
  }

  public static NamedConfigurationEditResponse fromJSON(String json)
  {
    return GSONProvider.graphJson.fromJson(json, NamedConfigurationEditResponse.class);
  }
}
