package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.SavedSearchComparator;
import com.dorviza.webcenter.history.util.SavedSearchHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Optional;

/**
 * Writes the history lines for a changed saved search. It can also note the saved search the
 * changes came from.
 */
public class SavedSearchHistoryComparison extends HistoryComparison<SavedSearch> implements SavedSearchComparator
{
  //Name of the saved search that was used to generate this new saved search, if any.
  //That way the log can say that the changes were based on that saved search.
  private final Optional<String> sourceSavedSearchName;

  //===========================================================  
  public SavedSearchHistoryComparison(Optional<String> _sourceSSNameOpt,
                                      SavedSearch _oldValue, 
                                      SavedSearch _newValue,
                                      boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
    // Stored as given. A null here would throw in handleSourceSavedSearchName, so callers pass
    // Optional.empty() when there is no source.
    this.sourceSavedSearchName = _sourceSSNameOpt;      
  }//Saved Search History Comparison

  //===========================================================  
  public void handleSourceSavedSearchName()
  {
    // Without a source, nothing is written.
    if (this.sourceSavedSearchName.isPresent())
    {
      hsb.addNewLineWithDash().append("The changes were based on Saved Search '").append(sourceSavedSearchName.get()).append("'"); 
    }//If this saved search was based off of another saved search
  }//Handle Source Saved Search Name
  
  /**
   * A fixed line is written whatever the criteria are. The two config strings are not read.
   */
  public void handleXmlCriteriaDifference(SavedSearch oldSavedSearch, SavedSearch newSavedSearch, String config1, String config2) 
  {
    hsb.addNewLineWithDash().append("The Saved Search setup was modified");
  }//Handle XmlCriteria Difference

  public void handleScopeTypeDifference(SavedSearch oldSavedSearch, SavedSearch newSavedSearch)
  {
    // Both scope types go through SavedSearchHistoryWriterUtil so the log shows readable scope
    // text.
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Saved Search scope", 
                                                                            () -> SavedSearchHistoryWriterUtil.getSavedSearchScope(oldSavedSearch.getScopeType()), 
                                                                            () -> SavedSearchHistoryWriterUtil.getSavedSearchScope(newSavedSearch.getScopeType())));
  }//Handle ScopeType Difference
  
  public void handleSmartNameContextDifference(SavedSearch oldSavedSearch, SavedSearch newSavedSearch) 
  {
  }//Handle Smart Name Context Difference
  
  public void handleConditionalFormattingDifference(SavedSearch oldSavedSearch, SavedSearch newSavedSearch)
  {
  }//Handle Conditional Formatting Difference
  
  //===========================================================  
  public void handleTypeDifference(SavedSearch oldSavedSearch, SavedSearch newSavedSearch) 
  {
  }//Handle Type Difference
  
  //===========================================================  
  @Override
  protected Optional<String> getName() 
  {    
    // Optional.of throws NullPointerException on a null name, so the new saved search must have a
    // name.
    return Optional.of(newValue.getName());
  }//getName
  
  @Override
  protected boolean isPlural() 
  {    
    return false;
  }//isPlural

  public void compareVisibility(Optional<SavedSearchVisibility> oldVisibility, Optional<SavedSearchVisibility> newVisibility) 
  {
  }//Compare Visibility
}//Saved Search History Comparison
