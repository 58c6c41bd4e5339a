/*
 * Builds human-readable history text for a change to a RegistrationOption. Each handle method
 * writes one dashed line into the inherited builder hsb, describing how a single field moved from
 * the old record to the new one. Most fields go through HistoryUtil.getGenericFieldChangeString,
 * which gets suppliers for the old and new values, while priority is formatted by hand. getName
 * and isPlural give the inherited HistoryComparison the record's display name and its singular
 * wording.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.RegistrationOptionComparator;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class RegistrationOptionHistoryComparison extends HistoryComparison<RegistrationOption> implements RegistrationOptionComparator
{
  //===========================================================  
  public RegistrationOptionHistoryComparison(RegistrationOption _oldValue, 
                                          RegistrationOption _newValue,
                                          boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
  }//RegistrationOption History Comparison
    
  public void handleNameDifference(RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption) 
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", oldRegistrationOption::getName, newRegistrationOption::getName));
  }//Handle Name Difference

  public void handleDocTypeDifference(RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption)
  {
    // The doc type id is turned into its type name when DocumentTypes knows it; otherwise the raw
    // id is shown. Both values are resolved here and held in final locals so that the lambdas
    // below can capture them.
    final String oldDocType = DocumentTypes.getByID(oldRegistrationOption.getDocTypeId()).map(DocumentTypes::getTypeName).orElse(oldRegistrationOption.getDocTypeId());
    final String newDocType = DocumentTypes.getByID(newRegistrationOption.getDocTypeId()).map(DocumentTypes::getTypeName).orElse(newRegistrationOption.getDocTypeId());
        
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Doc Type", () -> oldDocType, () -> newDocType));
  }//Handle Doc Type Difference

  public void handleExtensionDifference(RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Extension(s)", oldRegistrationOption::getExtensions, newRegistrationOption::getExtensions));
  }//Handle File Extension Difference

  public void handleMetadataDifference(RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Metadata", oldRegistrationOption::getMetadata, newRegistrationOption::getMetadata));
  }//Handle Metadata Difference

  public void handlePriorityDifference(RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption)
  {
    final short oldPriority = oldRegistrationOption.getPriority();
    final short newPriority = newRegistrationOption.getPriority();
    
    // Only this handler checks for a difference itself and writes nothing when the priorities are
    // equal; the other handlers append a line on every call.
    if (oldPriority != newPriority)
    {
      // A larger number is reported as a decrease: old 2 and new 5 gives "Priority Decreased from
      // 2 to 5", while old 5 and new 2 gives "Priority Increased from 5 to 2".
      final String state = (newPriority > oldPriority) ? "Decreased" : "Increased";
      
      hsb.addNewLineWithDash().append("Priority ").append(state).append(" from ").append(oldPriority).append(" to ").append(newPriority);
    }//If the value has changed
  }//Handle Priority Difference
  
  //===========================================================  
  @Override
  protected Optional<String> getName() 
  {    
    // Takes the name from the new record; a null name becomes an empty Optional.
    return Optional.ofNullable(newValue.getName());
  }//getName
  
  @Override
  protected boolean isPlural() 
  {    
    return false;
  }//isPlural
}//RegistrationOption History Comparison
