/*
 * Produces the history line for a change to the system-wide SSO setting that lets project managers
 * change their users' access to SSO instances. Only the new setting is stated, in an
 * arrow-prefixed line in the inherited builder hsb.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.wcr.sso.mgmt.SSOSystemConfig;
import com.dorviza.webcenter.comparator.SSOSystemConfigComparator;

import java.util.Optional;

public class SSOSystemConfigHistoryComparison extends HistoryComparison<SSOSystemConfig> implements SSOSystemConfigComparator
{
  //===========================================================  
  public SSOSystemConfigHistoryComparison(SSOSystemConfig _oldValue, 
                                          SSOSystemConfig _newValue,
                                          boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
  }//SSOSystemConfig History Comparison
    
  public void handleAllowPmChangeDifference(SSOSystemConfig oldConfig, SSOSystemConfig newConfig)  
  {    
    // Unlike the per-record comparisons, this line starts with an arrow rather than a dash.
    hsb.addNewLineWithArrow().append("Project Managers are ").append(newConfig.isAllowPmChange() ? "" : "not ").append("allowed to change their Users' access to SSO Instances");
  }//Handle Allow PM Change Difference

  //===========================================================  
  @Override
  protected Optional<String> getName() 
  {    
    // No name is supplied for the system-wide config, and isPlural below returns true where the
    // record comparisons return false.
    return Optional.empty();
  }//getName
  
  @Override
  protected boolean isPlural() 
  {    
    return true;
  }//isPlural  
}//SSOSystemConfig History Comparison
