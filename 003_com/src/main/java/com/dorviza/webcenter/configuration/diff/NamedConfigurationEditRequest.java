package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.gson.GSONProvider;

import java.util.Collections;
import java.util.List;

public class NamedConfigurationEditRequest
{
  private List<NamedConfigurationAction> actions;
  private EntityGraph graph;
  private NamedConfiguration namedConfiguration;
  
  public List<NamedConfigurationAction> getActions()
  {
    // A missing list reads as an immutable empty one.
    if(actions == null)
      return Collections.emptyList();
    else
      return actions;
  }

  public EntityGraph getGraph()
  {
    return graph;
  }

  public NamedConfiguration getNamedConfiguration()
  {
    return namedConfiguration;
  }

  public String toJSON()
  {
    return GSONProvider.gson.toJson(this);
  }
  
  /**
   * Reading uses graphJson, while toJSON writes with GSONProvider.gson.
   */
  public static NamedConfigurationEditRequest fromJSON(String json)
  {
    return GSONProvider.graphJson.fromJson(json, NamedConfigurationEditRequest.class);
  }
}
