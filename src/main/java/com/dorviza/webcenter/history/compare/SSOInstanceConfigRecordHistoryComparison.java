/*
 * Writes the history lines for an edited SSO instance configuration record into the inherited
 * builder hsb, one dashed line per handled field. Name and priority show both the old and new
 * values through HistoryUtil.getGenericFieldChangeString. The boolean flags are described only by
 * their new state, and a configuration change is reported without details. getName and isPlural
 * give HistoryComparison the record's display name and singular wording.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.comparator.SSOInstanceConfigRecordComparator;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class SSOInstanceConfigRecordHistoryComparison extends HistoryComparison<SSOInstanceConfigRecord> implements SSOInstanceConfigRecordComparator
{
  //===========================================================  
  public SSOInstanceConfigRecordHistoryComparison(SSOInstanceConfigRecord _oldValue, 
                                                  SSOInstanceConfigRecord _newValue,
                                                  boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
  }//SSOInstanceConfigRecord History Comparison
    
  public void handleNameDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldInstance::getName, newInstance::getName));
  }//Handle Name Difference

  public void handlePriorityDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    // Appending an empty string turns each priority into text for the string suppliers.
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Priority", () -> oldInstance.getPriority() + "", () -> newInstance.getPriority() + ""));
  }//Handle Priority Difference

  public void handleEnabledDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    // Only the new flag is read: true yields "The SSO Instance is enabled" and false yields "The
    // SSO Instance is not enabled". The listed handler below works the same way.
    hsb.addNewLineWithDash().append("The SSO Instance is ").append(newInstance.isEnabled() ? "" : "not ").append("enabled");
  }//Handle Enabled Difference

  public void handleListedDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    hsb.addNewLineWithDash().append("The SSO Instance is ").append(newInstance.isListed() ? "" : "not ").append("listed");
  }//Handle Listed Difference

  public void handleBypassDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    // A true bypass flag is worded as the next SSO instance being tried, and a false one as it not
    // being tried.
    hsb.addNewLineWithDash().append("The next SSO Instance is ").append(newInstance.isBypass() ? "" : "not ").append("tried");
  }//Handle Bypass Difference

  public void handleAllowDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    // If getAllow is true the line reads "allowed by default"; if it is false it reads "denied by
    // default".
    hsb.addNewLineWithDash().append("The SSO Instance is ").append(newInstance.getAllow() ? "allowed" : "denied").append(" by default");
  }//Handle Allow Difference

  public void handleConfigDifference(SSOInstanceConfigRecord oldInstance, SSOInstanceConfigRecord newInstance)
  {
    // The configuration contents are neither compared nor shown here, so any change yields the
    // same fixed line.
    hsb.addNewLineWithDash().append("The configuration was changed");
  }//Handle Config Difference

  //===========================================================  
  @Override
  protected Optional<String> getName() 
  {    
    // A null name becomes an empty Optional.
    return Optional.ofNullable(newValue.getName());
  }//getName
  
  @Override
  protected boolean isPlural() 
  {    
    return false;
  }//isPlural  
}//SSOInstanceConfigRecord History Comparison
