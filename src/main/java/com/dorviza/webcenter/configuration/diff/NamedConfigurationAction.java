package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.graph.EntityReference;

/**
 * One edit of a named configuration, as an edit request carries it: what to do and the reference
 * it is done to.
 */
public class NamedConfigurationAction
{
  private NamedConfigurationActionType type;
  private EntityReference reference;

  public NamedConfigurationActionType getType()
  {
    return type;
  }

  public EntityReference getReference()
  {
    return reference;
  }
}
