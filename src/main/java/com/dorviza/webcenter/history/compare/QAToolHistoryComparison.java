package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.QAToolComparator;
import com.dorviza.webcenter.history.util.QAToolHumanRedableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.qatools.QATool;

import java.util.Optional;

/**
 * Writes the history lines for a changed QA tool. Each handler adds one dash line to hsb.
 */
public class QAToolHistoryComparison extends HistoryComparison<QATool> implements QAToolComparator
{
  //===========================================================  
  public QAToolHistoryComparison(QATool _oldValue, 
                                  QATool _newValue,
                                  boolean _isImport)
  {
    super(_oldValue, _newValue, _isImport);
  }//QATool History Comparison
    

  public void handleNameDifference(QATool oldQATool, QATool newQATool) 
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldQATool::getName, newQATool::getName));
  }//Handle Name Difference for QA Tool

  public void handleUrlDifference(QATool oldQATool, QATool newQATool)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The URL", oldQATool::getUrl, newQATool::getUrl));
  }//Handle URL Difference for QA Tool

  public void handleProviderDifference(QATool oldQATool, QATool newQATool)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Provider", oldQATool::getProvider, newQATool::getProvider));
  }//Handle Provider Difference for QA Tool

  public void handleReportSuffixDifference(QATool oldQATool, QATool newQATool)
  {
    hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Report Suffix", oldQATool::getReportSuffix, newQATool::getReportSuffix));
  }//Handle Report Suffix Difference for QA Tool

  public void handleReportFolderDifference(QATool oldQATool, QATool newQATool)
  {
    // The report folder text comes from QAToolHumanRedableUtil for both sides, not from the
    // generic field-change string.
    hsb.addNewLineWithDash().append("The Report Folder was changed from ").append(QAToolHumanRedableUtil.getReportFolderString(oldQATool)).append(" to ").append(QAToolHumanRedableUtil.getReportFolderString(newQATool));
  }//Handle Report Folder Difference for QA Tool

  public void handleDataAsJsonDifference(QATool oldQATool, QATool newQATool)
  {
    // Only the fact of a change is recorded. The old and new configuration contents are not
    // written.
    hsb.addNewLineWithDash().append("The Configuration was changed");
  }//Handle Data As Json for QA Tool

  @Override
  protected Optional<String> getName() 
  {    
    // Named after the new value. A null name gives an empty Optional rather than an exception.
    return Optional.ofNullable(newValue.getName());
  }//getName

  @Override
  protected boolean isPlural() 
  {    
    return false;
  }//isPlural  
}//QA Tool History Comparison
