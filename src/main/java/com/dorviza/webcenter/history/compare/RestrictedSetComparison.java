package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.RestrictedSetComparator;
import com.dorviza.webcenter.history.util.RestrictedSetHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.util.Optional;

/**
 * Writes the history lines for a changed restricted set.
 */
public class RestrictedSetComparison extends HistoryComparison<RestrictedSet> implements RestrictedSetComparator
{
  //===========================================================  
  public RestrictedSetComparison(RestrictedSet _oldValue, 
                                 RestrictedSet _newValue,
                                 boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
  }//RestrictedSet History Comparison
    
 
  public void handleNameDifference(RestrictedSet oldRS, RestrictedSet newRS)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", 
                                                                            () -> oldRS.getName(), 
                                                                            () -> newRS.getName()));
  }//Handle Name Difference

  public void handleValueDifference(RestrictedSet oldRS, RestrictedSet newRS) 
  {
    // Not a diff: the whole old list is written, then the whole new list. An empty list leaves
    // just its header line.
    hsb.addNewLineWithDash().append("The possible values were changed from:");

    for (RestrictedSetValue rsv : oldRS.getValuesList())
    {
      hsb.addNewLineWithArrow();
      // Each value is formatted with the attribute type of the set it came from, so old values use
      // the old type.
      RestrictedSetHistoryWriterUtil.get().appendRestrictedSetValue(hsb, rsv, oldRS.getAttributeTypeID());//Pretty write the restricted set value
    }//For each value
    
    hsb.addNewLineWithDash().append("To:");

    for (RestrictedSetValue rsv : newRS.getValuesList())
    {
      hsb.addNewLineWithArrow();      
      // Uses the new set's attribute type, which may differ from the old one.
      RestrictedSetHistoryWriterUtil.get().appendRestrictedSetValue(hsb, rsv, newRS.getAttributeTypeID());//Pretty write the restricted set value
    }//For each value
  }//Handle Value Difference
  
  public void handleRightToLeftDifference(RestrictedSet oldRS, RestrictedSet newRS)
  {
    // Only the new state is read. The caller is expected to call this when the flag actually
    // differs.
    if (newRS.isRightToLeft())
    {
      hsb.addNewLineWithDash().append("The Restricted Set is now in \"Right to Left\" Order");                    
    }//If the Restricted Set is now right to Left      
    else
    {
      hsb.addNewLineWithDash().append("The Restricted Set is no longer in \"Right to Left\" Order");
    }//Else it is no longer right to left      
  }//Right to Left Difference
  
  public void handleUnitTypeDifference(RestrictedSet oldRS, RestrictedSet newRS)
  {
  }//Handle Unit Type Difference  
  
  //===========================================================  
  @Override
  protected Optional<String> getName() 
  {
    // Optional.of throws NullPointerException on a null name, so the new set must have a name
    // here.
    return Optional.of(newValue.getName());
  }//getName
  
  @Override
  protected boolean isPlural() 
  {    
    return false;
  }//isPlural
}//RestrictedSet History Comparison
