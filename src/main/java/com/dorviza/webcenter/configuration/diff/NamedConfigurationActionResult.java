/*
 * Records one action together with the references it changed, and flags whether those changes were
 * removals. `getChanges` returns an empty set when none were stored.
 */
package com.dorviza.webcenter.configuration.diff;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.Collections;
import java.util.Set;

public class NamedConfigurationActionResult
{
  private NamedConfigurationAction action;
  private Set<EntityReference> changes;
  private boolean removal = false;
  
  protected NamedConfigurationActionResult()
  {    
  }
  
  public NamedConfigurationActionResult(NamedConfigurationAction action, Set<EntityReference> changes)
  {
    this.action = action;
    this.changes = changes;
    // Only `REMOVE_REFERENCE` and `ADD_BOUNDARY` make `EditConfiguration` drop nodes; the other
    // two actions report added nodes.
    removal = action.getType() == NamedConfigurationActionType.REMOVE_REFERENCE || 
              action.getType() == NamedConfigurationActionType.ADD_BOUNDARY;
  }
  
  public NamedConfigurationAction getAction()
  {
    return action;
  }
  
  public Set<EntityReference> getChanges()
  {
    if(changes == null)
      return Collections.emptySet();
    else
      return changes;
  }

  public boolean isRemoval()
  {
    return removal;
  }  
}
